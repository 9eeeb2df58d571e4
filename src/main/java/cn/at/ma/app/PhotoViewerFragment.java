/*
 * Full-screen image pager that opens from a tapped image and animates back to it on close.
 * onViewCreated reads from the arguments the image URLs, the clicked image's PhotoViewState, one
 * return state per image, the start index and a back-action name. It then builds pages that show a
 * placeholder image until the full image loads. Tap and the back key share one exit path:
 * re-enable swipe on the screen named by backAction, then either pop the fragment at once, or fade
 * the mask while the image shrinks back and pop when that ends. Closing pops the fragment
 * manager's back stack.
 */
package cn.at.ma.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import cn.at.ma.R;

import cn.at.ma.app.widget.MaterialProgressBar;
import cn.at.ma.app.widget.PhotoView;
import cn.at.ma.app.widget.PhotoViewState;
import cn.at.ma.util.ImageHelper;

import java.util.ArrayList;

public final class PhotoViewerFragment extends Fragment {

  ArrayList<String> imageUrls;
  PhotoViewState clickImageInfo;
  String backAction;
  /**
   * Target state per page for the closing animation, indexed by the page number kept in each image
   * view's tag.
   */
  ArrayList<PhotoViewState> imageInfos;
  int currentPosition;
  int pageCount;
  int[] indicatorIds;
  View maskView;
  /**
   * Set once the opening animation has run, so the clicked page animates from its source state
   * only on first display.
   */
  boolean initialized = false;
  /**
   * Guards the back key so a second release doesn't start another exit.
   */
  boolean exiting = false;

  /**
   * The bundle must hold imageUrls, clickImageInfo, back and imageInfos, and may hold
   * preImagePosition (default 0); all are read in onViewCreated.
   */
  public static PhotoViewerFragment newInstance(Bundle bundle) {
    PhotoViewerFragment fragment = new PhotoViewerFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * A detached fragment or absent manager makes this a no-op.
   */
  final void closeViewer() {
    if (isAdded()) {
      FragmentManager fragmentManager = getFragmentManager();
      if (fragmentManager != null) {
        fragmentManager.popBackStack();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_photo_viewer, container, false);
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ViewPager viewPager = (ViewPager) view.findViewById(R.id.photoviewer_view_pager);

    ImageView indicator1 = (ImageView) view.findViewById(R.id.indicator1);
    ImageView indicator2 = (ImageView) view.findViewById(R.id.indicator2);
    ImageView indicator3 = (ImageView) view.findViewById(R.id.indicator3);
    indicatorIds = new int[] { R.id.indicator1, R.id.indicator2, R.id.indicator3 };

    maskView = view.findViewById(R.id.photoviewer_mask);
    maskView.setVisibility(View.VISIBLE);
    // The mask fades from 0.7 to full opacity over 113 ms as the viewer opens.
    AlphaAnimation animation = new AlphaAnimation(0.7f, 1);
    animation.setDuration(113);
    animation.setInterpolator(new AccelerateInterpolator());
    maskView.startAnimation(animation);

    Bundle parameters = getArguments();
    imageUrls = parameters.getStringArrayList("imageUrls");
    clickImageInfo = parameters.getParcelable("clickImageInfo");
    backAction = parameters.getString("back");

    imageInfos = parameters.getParcelableArrayList("imageInfos");
    currentPosition = parameters.getInt("preImagePosition", 0);

    pageCount = imageUrls.size();
    // Dots show only for more than one page: two pages hide the third dot, and one page hides all
    // three.
    if (pageCount > 1) {
      ((ImageView) view.findViewById(indicatorIds[currentPosition])).setImageResource(R.drawable.photo_viewer_indicator_focused);
      if (pageCount == 2) {
        indicator3.setVisibility(View.GONE);
      }
    } else {
      indicator1.setVisibility(View.GONE);
      indicator2.setVisibility(View.GONE);
      indicator3.setVisibility(View.GONE);
    }

    viewPager.setAdapter(new PagerAdapter() {
      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(PhotoViewerFragment.this.getActivity());
        View photoLayout = inflater.inflate(R.layout.view_photoviewer_image, container, false);

        final PhotoView imageView = (PhotoView) photoLayout.findViewById(R.id.photoview_imageview);
        final PhotoView placeholderImageView = (PhotoView) photoLayout.findViewById(R.id.photoview_placeholder);
        final MaterialProgressBar progressBar = (MaterialProgressBar) photoLayout.findViewById(R.id.loading_progress);

        String imageUrl = imageUrls.get(position);
        String thumbImageUrl = ImageHelper.subDirPath(imageUrl, backAction);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // When ImageHelper.isCached reports the full image, it shows at once and the placeholder
        // is hidden; the clicked page also runs its opening animation from clickImageInfo, once.
        if (ImageHelper.isCached(imageUrl)) {
          if (position == currentPosition && !initialized) {
            initialized = true;
            imageView.animateFrom(clickImageInfo);
          }
          placeholderImageView.setVisibility(View.GONE);
          ImageHelper.displayWithListener(imageUrl, imageView, null);
        } else {
          // Otherwise the placeholder is visible at once only if its image is cached, and the
          // progress bar appears when the placeholder finishes loading.
          if (ImageHelper.isCached(thumbImageUrl)) {
            placeholderImageView.setVisibility(View.VISIBLE);
          }
          ImageHelper.displayWithListener(thumbImageUrl, placeholderImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
              progressBar.setVisibility(View.VISIBLE);
            }
          });
          // When the full image arrives, the bar and placeholder go and the image animates from
          // the placeholder's state. initialized is set, so a later cached clicked page doesn't
          // repeat the opening.
          ImageHelper.displayWithListener(imageUrl, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
              progressBar.setVisibility(View.GONE);
              placeholderImageView.setVisibility(View.GONE);
              imageView.animateFrom(placeholderImageView.getInfo());
              initialized = true;
            }
          });
        }

        // Focus lets this view receive the back key through keyListener.
        imageView.setFocusableInTouchMode(true);
        imageView.requestFocus();
        imageView.setOnKeyListener(keyListener);
        imageView.setOnClickListener(clickListener);
        imageView.setOnLongClickListener(longClickListener);
        // The page index travels in the tag; the listeners use it to pick the closing target from
        // imageInfos.
        imageView.setTag(position);
        imageView.enable();

        container.addView(photoLayout);
        return photoLayout;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's root layout is its key object, hence the identity check in isViewFromObject.
        container.removeView((View) object);
      }

      @Override
      public boolean isViewFromObject(View view, Object object) {
        return (view == object);
      }

      @Override
      public int getCount() {
        return imageUrls.size();
      }
    });

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // Marks the selected page's dot focused and every other dot up to pageCount unfocused.
        for (int i = 0; i < pageCount; i++) {
          ImageView imageView = (ImageView) view.findViewById(indicatorIds[i]);
          if (i == position) {
            imageView.setImageResource(R.drawable.photo_viewer_indicator_focused);
          } else {
            imageView.setImageResource(R.drawable.photo_viewer_indicator_unfocused);
          }
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
    });
    viewPager.setCurrentItem(currentPosition);
  }

  /**
   * Tap to close. The switch runs first so the screen below regains its swipe-back before the
   * viewer goes.
   */
  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(final View view) {
      switch (backAction) {
        case "ShowDetail":
          ShowDetailActivity.getInstance().setSwipeEnabled(true);
          break;
        case "ShowChat":
          ShowChatActivity.getInstance().setSwipeEnabled(true);
          break;
      }
      final int currentIndex = (Integer) view.getTag();
      // Child 1 of the page's FrameLayout is taken as the placeholder, so the page layout must
      // keep that child order.
      final View placeholderView = ((FrameLayout) view.getParent()).getChildAt(1);
      // A still-visible placeholder means the full image hasn't loaded, so the viewer closes
      // without the shrink animation.
      if (placeholderView.getVisibility() == View.VISIBLE) {
        closeViewer();
      } else {
        // Otherwise the mask fades out over 340 ms and is hidden along with the image when done,
        // while the image animates to its imageInfos entry and then closes the viewer.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(340);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            maskView.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
          }
        });
        maskView.startAnimation(animation);

        PhotoView imageView = (PhotoView) view;
        imageView.animateTo(imageInfos.get(currentIndex), new Runnable() {
          public void run() {
            closeViewer();
          }
        });
      }
    }
  };

  /**
   * Consumes long presses, so releasing after a hold doesn't also count as a tap.
   */
  View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(final View view) {
      return true;
    }
  };

  View.OnKeyListener keyListener = new View.OnKeyListener() {
    @Override
    public boolean onKey(final View view, int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        // Acts only on key release and only once; the same steps as a tap follow.
        if (event.getAction() == KeyEvent.ACTION_UP && !exiting) {
          exiting = true;
          // Back gives the swipe back to the screen below, as a tap does.
          if ("ShowDetail".equals(backAction)) ShowDetailActivity.getInstance().setSwipeEnabled(true);
          if ("ShowChat".equals(backAction)) ShowChatActivity.getInstance().setSwipeEnabled(true);
          final int currentIndex = (Integer) view.getTag();
          final View placeholderView = ((FrameLayout) view.getParent()).getChildAt(1);
          if (placeholderView.getVisibility() == View.VISIBLE) {
            closeViewer();
          } else {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(340);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationStart(Animation animation) {
              }

              @Override
              public void onAnimationRepeat(Animation animation) {
              }

              @Override
              public void onAnimationEnd(Animation animation) {
                maskView.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
              }
            });
            maskView.startAnimation(animation);

            PhotoView imageView = (PhotoView) view;
            imageView.animateTo(imageInfos.get(currentIndex), new Runnable() {
              public void run() {
                closeViewer();
              }
            });
          }
        }
        // Back is consumed on both press and release, so the activity never handles it while the
        // viewer is up.
        return true;
      }
      return false;
    }
  };
}
