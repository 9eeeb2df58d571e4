package cn.at.ma.app.preference;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.util.ToastUtils;

/**
 * Webview Activity
 * 
 */
public class WebviewActivity extends MaToolbarActivity {

	/**
	 * The layout must contain a WebView with id mWebView and a ProgressBar with id bar_progress.
	 */
	@Override
	protected final int getContentLayoutId() {
		return R.layout.activity_webview;
	}

	@Override
	protected final boolean usesScrollView() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get data
		Bundle extras = getIntent().getExtras();
		String url;
		// "title" and "url" are optional. Without extras the title is left unchanged and url stays
		// null.
		if (extras != null) {
			setTitle(extras.getString("title"));
			url = extras.getString("url");
		} else {
			url = null;
		}

		// init views
		WebView webView = (WebView) findViewById(R.id.mWebView);
		final ProgressBar bar = (ProgressBar) findViewById(R.id.bar_progress);

		// set default WebSettings
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(false);
		webSettings.setUseWideViewPort(true);
		// Wide viewport with overview mode fits the page width to the screen, because user zoom is
		// turned off above.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// set WebViewClients
		// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				bar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shown again on every page start, including redirects. Between start and finish,
				// onProgressChanged feeds it values from 0 to 100.
				bar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
				// Only shows the error text. The bar is hidden by onPageFinished, not here.
				ToastUtils.showToastWithDuration(description, Toast.LENGTH_SHORT);
			}

		});

		// set WebChromeClient
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				bar.setProgress(progress);
			}
		});

		// 设置setOnLongClickListener,用来响应长按事件,其中返回true表示屏蔽系统的复制
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.loadUrl(url);
	}
}
