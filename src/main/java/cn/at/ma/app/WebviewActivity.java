/*
 * Displays a web page whose URL and title come from intent extras, inside the toolbar layout that
 * MaToolbarActivity builds from getContentLayoutId and usesScrollView. The WebView is set up with
 * JavaScript and zoom off. A WebViewClient shows the progress bar when a page starts, hides it
 * when the page finishes, and toasts load errors. A WebChromeClient feeds load progress into the
 * same bar.
 */
package cn.at.ma.app;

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
import android.os.Build;
import cn.at.ma.util.ToastUtils;

public class WebviewActivity extends MaToolbarActivity
{
    @Override
    protected final int getContentLayoutId()
    {
        return R.layout.activity_web_view;
    }
    @Override
    protected final boolean usesScrollView()
    {
        return true;
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String url = null;
        if (extras != null)
        {
            // With no extras, the title is left as it is and url stays null.
            setTitle(extras.getString("title"));
            url = extras.getString("url");
        }
        WebView webView = (WebView) findViewById(R.id.webview);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(false);
        // A wide viewport together with overview mode below lets pages use their declared viewport
        // width and open zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        // These settings are applied only from API level 7 (Android 2.1) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
        	settings.setLoadWithOverviewMode(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
        	// DOM storage is enabled under the same API-level check as overview mode.
        	settings.setDomStorageEnabled(true);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String pageUrl)
            {
                // Returning false lets the WebView load each followed link itself, so navigation
                // stays on this screen.
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String pageUrl)
            {
                super.onPageFinished(view, pageUrl);
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon)
            {
                super.onPageStarted(view, pageUrl, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Errors only show the description as a toast, and onPageFinished is left to hide
                // the bar.
                ToastUtils.showToastWithDuration(description, Toast.LENGTH_SHORT);
            }
        });
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                // The bar receives the raw percentage, 0 to 100, that WebChromeClient reports.
                progressBar.setProgress(newProgress);
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                // Returning true consumes every long press, so the WebView's default long-press
                // handling, such as text selection, does not start.
                return true;
            }
        });
        webView.loadUrl(url);
    }
}
