/*
 * Main screen of the app. On creation it does one of two things: it shows a splash with a loading
 * fragment (and, on a first launch, a guide overlay) and sends a delayed message 1 to its handler,
 * or it builds the pager at once through setupPages(false). The pager holds a profile page at
 * index 0 and the home feed at index 1, and several methods reach the feed by casting
 * pages.get(1). Further work is queued to MainActivityHandler as message codes 2, 4 and 5 from
 * sendInitMessage and sendRefreshMessage. A static instance lets other classes, such as
 * HomeListView, reach the activity through getInstance.
 */
package cn.at.ma.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.model.AskDraft;
import cn.at.ma.app.receiver.PushReceiver;
import cn.at.ma.atclass.BluredLayout;
import cn.at.ma.atclass.MaSwipeBackActivity;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.ConfigUpdater;
import cn.at.ma.settings.location.LocationHelper;

import com.igexin.sdk.PushManager;

import java.util.ArrayList;

public class MainActivity extends MaSwipeBackActivity {
   private static MainActivity instance;
   /**
    * Receives message 1, sent with a delay from onCreate after the splash, and messages 2, 4 and
    * 5.
    */
   private final MainActivityHandler handler = new MainActivityHandler(this);
   private final String tag;
   private FragmentManager fragmentManager;
   /**
    * Created once in the constructor and committed once in the shown paths: in onCreate's splash
    * branch or in setupPages(false); setupPages(true) leaves it untouched.
    */
   private FragmentTransaction fragmentTransaction;
   private boolean needResumeRefresh;
   private ViewPager pager;
   private LoadingFragment loadingFragment;
   private OverlayFragment overlayFragment;
   private View loadingView;
   View splashView;
   View guideView;
   ArrayList<android.support.v4.app.Fragment> pages;

   public MainActivity() {
      this.tag = MainActivity.class.getName();
      this.fragmentManager = this.getSupportFragmentManager();
      this.fragmentTransaction = this.fragmentManager.beginTransaction();
      this.needResumeRefresh = false;
      this.pages = new ArrayList<>();
   }

   /**
    * With false, the loading fragment is added without a container through the shared transaction;
    * with true, the splash view fades out over 400 ms and is hidden when the fade ends.
    */
   final void setupPages(boolean afterSplash) {
      if(!afterSplash) {
         this.loadingFragment = new LoadingFragment();
         this.loadingFragment.setAutoShow(false);
         this.fragmentTransaction.add(this.loadingFragment, null);
         this.fragmentTransaction.commit();
      }

      ProfileFragment profileFrag = new ProfileFragment();
      HomeFragment homeFrag = new HomeFragment();
      // This order fixes the indexes that refreshFragment, updateHomeFab and onActivityResult rely
      // on: 0 for profile, 1 for home.
      this.pages.add(profileFrag);
      this.pages.add(homeFrag);
      this.pager.removeAllViews();
      this.pager.setAdapter(new MainPagerAdapter(this, this.getSupportFragmentManager()));
      this.pager.setCurrentItem(1);
      AppPrefs.getInstance();
      // Before the guide has been shown, the loading view is hidden and message 2 is sent; the
      // saved flag makes later starts send message 4 instead.
      if(!AppPrefs.isGuideDisplayed()) {
         this.hideLoadingView();
         this.sendInitMessage();
         AppPrefs.getInstance().setGuideDisplayed();
      } else {
         this.sendRefreshMessage(true);
      }

      if(afterSplash) {
         ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this.splashView, "alpha", 1.0F, 0.0F);
         fadeOut.setDuration(400L).addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
               MainActivity.this.splashView.setVisibility(View.GONE);
            }
         });
         fadeOut.start();
      }

      this.setFullscreenFlags();
   }

   public static MainActivity getInstance() {
      return instance;
   }

   private void sendInitMessage() {
      Message msg = new Message();
      msg.what = 2;
      this.handler.sendMessage(msg);
   }

   /**
    * An intent with a pid extra opens the detail screen for that id, passing reply_id along when
    * present.
    */
   private void handleDetailIntent() {
      Bundle extras = this.getIntent().getExtras();
      if(extras != null && extras.containsKey("pid")) {
         Intent intent = new Intent(this, ShowDetailActivity.class);
         intent.putExtra("pid", extras.getString("pid"));
         if(extras.containsKey("reply_id")) {
            intent.putExtra("reply_id", extras.getString("reply_id"));
         }

         this.startActivity(intent);
      }

   }

   // leaves fullscreen mode
   private void setFullscreenFlags() {
      Window window = this.getWindow();
      WindowManager.LayoutParams params = window.getAttributes();
      params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
      window.setAttributes(params);
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
   }

   protected final void hideLoadingView() {
      this.loadingView.setVisibility(View.GONE);
   }

   protected final void hideGuideView() {
      this.guideView.setVisibility(View.GONE);
   }

   public final void showFirstPage() {
      this.pager.setCurrentItem(0);
   }

   public final void blurBackground() {
      ((BluredLayout)this.findViewById(R.id.blur_main)).advanceBlur();
   }

   public final void refreshFragment() {
      // Requires setupPages to have filled pages; before that, get(1) throws.
      HomeFragment homeFrag = (HomeFragment)this.pages.get(1);
      homeFrag.refreshList();
   }

   public final void updateHomeFab() {
      try {
         HomeFragment homeFrag = (HomeFragment)this.pages.get(1);
         homeFrag.updateFab();
      } catch (Exception e){
    	  e.printStackTrace();
      }

   }

   public final void markResumeRefresh() {
      this.needResumeRefresh = true;
   }

   public final void sendRefreshMessage(boolean force) {
      int messageId;
      // true selects message 4 and false message 5; HomeListView sends 5 after each successful
      // refresh.
      if(force) {
         messageId = 4;
      } else {
         messageId = 5;
      }

      Message msg = new Message();
      msg.what = messageId;
      this.handler.sendMessage(msg);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      try {
		HomeFragment home = (HomeFragment)this.pages.get(1);
		// Request 2 also refreshes the post count, while request 1 comes from the
		// load error screen in HomeListView.
		if(requestCode == 2 && resultCode == RESULT_OK) {
		   ProfileFragment profile = ProfileFragment.getInstance();
		   profile.fetchPostCount();
		   home.scrollListToTop();
		}

		if(requestCode == 1 && resultCode == RESULT_OK) {
		   home.scrollListToTop();
		}

		// Result codes 4 and 5 are handled for any request code and remove the item returned in
		// extra obj from the feed; a null intent ends in the catch below.
		if(resultCode == 4 || resultCode == 5) {
		   ProfileFragment profile = ProfileFragment.getInstance();
		   profile.fetchPostCount();
		   home.removeItem((AskDraft)data.getExtras().get("obj"));
		}
      } catch (Exception e){
    	  e.printStackTrace();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      boolean showSplash = false;
      Bundle extras = this.getIntent().getExtras();
      // The splash is shown unless the intent has no_slogan set to true, and only while
      // ProfileFragment has no instance.
      if((extras == null || !extras.containsKey("no_slogan") || !extras.getBoolean("no_slogan")) && ProfileFragment.getInstance() == null) {
         showSplash = true;
      }

      AppPrefs.getInstance();
      // Read before the layout is built, because the splash timing, the guide overlay and the
      // back-key handling depend on it.
      AppConfig.firstLaunch = AppPrefs.isFirstLaunch();
      if(!showSplash) {
         // Without a splash, the fullscreen flags are cleared before super.onCreate.
         this.setFullscreenFlags();
      }

      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_main);
      this.pager = (ViewPager)this.findViewById(R.id.viewpager);
      this.splashView = this.findViewById(R.id.slogan);
      this.loadingView = this.findViewById(R.id.load);
      this.guideView = this.findViewById(R.id.guide);
      if(showSplash) {
         boolean firstLaunch = AppConfig.firstLaunch;
         FadeInFragment fadeInFragment = new FadeInFragment();
         fadeInFragment.slowEntrance = firstLaunch;
         this.loadingFragment = new LoadingFragment();
         this.loadingFragment.setAutoShow(firstLaunch);
         this.fragmentTransaction.add(R.id.slogan, fadeInFragment);
         this.fragmentTransaction.add(R.id.load, this.loadingFragment);
         if(firstLaunch) {
            this.overlayFragment = new OverlayFragment();
            this.fragmentTransaction.add(R.id.guide, this.overlayFragment);
         }

         this.fragmentTransaction.commit();
         this.splashView.setVisibility(View.VISIBLE);
         long timeout;
         // A first launch keeps the splash for 5000 ms, otherwise 2500 ms, before message 1 is
         // delivered.
         if(AppConfig.firstLaunch) {
        	 timeout = 5000L;
         } else {
        	 timeout = 2500L;
         }

         this.handler.sendEmptyMessageDelayed(1, timeout);
      } else {
         this.setupPages(false);
      }

      this.setSwipeBackEnable(false);
      // Each new instance replaces the static reference, and onDestroy does not clear it.
      instance = this;
      this.handleDetailIntent();
      com.g.a.b_2.a(AppConfig.appKey);
      com.g.a.b_2.b();
      com.g.a.b_2.a();
   }

   @Override
   public void onDestroy() {
      LocationHelper.stopLocation();
      // The receiver's log buffer is emptied, and the pending message 1 is removed so it is not
      // handled after the activity is gone.
      PushReceiver.log.delete(0, PushReceiver.log.length());
      this.handler.removeMessages(1);
      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled;
      // During a first launch the key is consumed and Back does nothing.
      if(keyCode == KeyEvent.KEYCODE_BACK && AppConfig.firstLaunch) {
         handled = true;
      } else {
         handled = super.onKeyDown(keyCode, event);
      }

      return handled;
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      this.setIntent(intent);
      this.handleDetailIntent();
   }

   @Override
   public void onPause() {
      super.onPause();
      com.g.a.b_2.b(this.tag);
      com.g.a.b_2.a(this);
   }

   @Override
   protected void onPostCreate(Bundle savedInstanceState) {
      super.onPostCreate(savedInstanceState);
      // Location, push and the config check are started with the application context rather than
      // the activity.
      LocationHelper.startLocation(this.getApplicationContext());
      PushManager.getInstance().initialize(this.getApplicationContext());
      ConfigUpdater.checkUpdate(this);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Runs only after markResumeRefresh, when the guide overlay was created on this launch and
      // the home page is showing; the flag is then cleared, so message 2 is sent once per mark.
      if(this.needResumeRefresh && this.overlayFragment != null && this.pager.getCurrentItem() == 1) {
         this.sendInitMessage();
         this.needResumeRefresh = false;
      }

      com.g.a.b_2.a(this.tag);
      com.g.a.b_2.b(this);
   }
}
