/*
 * Shows either one zoomable image or a swipeable gallery, chosen by which intent extras arrive.
 * With "img_url", the layout's single PhotoView gets a PhotoViewAttacher that closes the screen on
 * tap and is refreshed once the bitmap loads. Otherwise the pager is shown at "img_index", backed
 * by a PhotoPagerAdapter over "img_urls". Each mode hides the other mode's view, and onDestroy
 * releases the attacher only in single mode.
 */
package cn.at.ma.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.at.ma.R;
import cn.at.ma.atclass.MaSwipeBackActivity;
import cn.at.ma.atclass.PhotoViewPager;
import cn.at.ma.util.ImageHelper;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PhotoActivity extends MaSwipeBackActivity {
	uk.co.senab.photoview.PhotoViewAttacher attacher;
	ProgressBar progressBar;
	private ViewPager viewPager;
	/**
	 * 是否为单张图片浏览
	 */
	private boolean singleImage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		Bundle bundle = getIntent().getExtras();
		String imageUrl = null;
		ArrayList<String> imageUrls = null;
		if(bundle != null) {
			imageUrl = bundle.getString("img_url");
			imageUrls = bundle.getStringArrayList("img_urls");
		}
		progressBar = (ProgressBar) findViewById(R.id.loading);
		// A present "img_url" wins even when "img_urls" is also supplied, and the list is then
		// ignored.
		singleImage = imageUrl != null;
		if(singleImage) {
			final PhotoView photoView = (PhotoView) findViewById(R.id.iv_photo);
			findViewById(R.id.vp_photos).setVisibility(View.GONE);
			attacher = new uk.co.senab.photoview.PhotoViewAttacher(photoView);
			attacher.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
			if(imageUrl != null) {
				// The listener drives the shared progress bar: it is reset to 0 and shown when
				// loading starts, and hidden on success or failure.
				ImageHelper.display(imageUrl, photoView, false, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						progressBar.setVisibility(View.GONE);
						// The bitmap arrives after the attacher was created, so update() makes it
						// recompute its zoom and scaling for the new drawable.
						attacher.update();
					}
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setProgress(0);
						progressBar.setVisibility(View.VISIBLE);
					}
				});
			}
		} else {
			int pos = bundle.getInt("img_index");
			viewPager = (PhotoViewPager) findViewById(R.id.vp_photos);
			findViewById(R.id.iv_photo).setVisibility(View.GONE);
			viewPager.setAdapter(new PhotoPagerAdapter(imageUrls));
			// The current item is set after the adapter so the index is resolved against the list;
			// for example, img_index 2 opens the third URL.
			viewPager.setCurrentItem(pos);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The attacher is only created in single mode, so this flag keeps cleanup from running on
		// a null field in gallery mode.
		if(singleImage) {
			attacher.cleanup();
		}
	}

	/**
	 * Each page is a new PhotoView built on demand and returned as the page key. That is why
	 * isViewFromObject compares identity and destroyItem removes that same object.
	 */
	final class PhotoPagerAdapter extends PagerAdapter {

		ArrayList<String> urls;

		PhotoPagerAdapter(ArrayList<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Pages only ever hide the shared progress bar and never show it.
			ImageHelper.display(urls.get(position), photoView, false, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					progressBar.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					progressBar.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
			});
			// The view is attached at full size before it is returned, because PagerAdapter
			// expects instantiateItem to add the page to the container itself.
			container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
			return photoView;
		}
	}

}
