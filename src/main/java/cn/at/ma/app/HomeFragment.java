/*
 * Builds the home screen: a HomeListView inside a blurred root, a top bar, a bottom bar, a message
 * line that swaps with a progress view, a pulsing button and a back-to-top button. onCreateView
 * sets up the animations and wires the list, scroll and touch listeners. If the user is logged in,
 * it also requests update counts, shows a summary message and starts the pulse. Scroll callbacks
 * keep atTop, firstVisibleItem and backToTopShown current. Finger moves send message 1 or 2 to
 * HomeHandler, which reads those same fields to slide the bars in or out. The delayed runnables in
 * showMessage set and clear messageShowing.
 */
package cn.at.ma.app;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.model.AskDraft;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.atclass.BluredLayout;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.HttpHelper;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public final class HomeFragment extends Fragment {
	HomeListView listView;

	View topBar;
	View bottomBar;
	View messageView;
	View progressView;
	View fabView;
	View backToTopView;

	TranslateAnimation slideInTop;
	TranslateAnimation slideOutTop;
	TranslateAnimation slideInBottom;
	TranslateAnimation slideOutBottom;

	ValueAnimator expandAnimator;
	ValueAnimator shrinkAnimator;

	AlphaAnimation fadeInPulse;
	AlphaAnimation fadeOutPulse;
	AlphaAnimation fadeInQuick;
	AlphaAnimation fadeOutQuick;

	UserInfo2 userStats;

	/* states */
	boolean atTop = true; // whether list scrolled at top
	/**
	 * Set by showMessage until its second delayed step. While it is true, the finish message is
	 * skipped and scrolling to the top does not hide the top bar.
	 */
	boolean messageShowing = false;
	
	/**
	 * The first onFinish that is not for an empty list, or any onFinish while a message is showing
	 * or userStats is null, clears this instead of showing a message.
	 */
	boolean firstRun = true;
	boolean backToTopShown = false;
	/**
	 * Set when HomeHandler slides the top bar in on a swipe. It lets reaching the top hide the bar
	 * again.
	 */
	boolean topBarShown = false;

	/**
	 * A swipe that comes within 100 ms of the last accepted one is ignored.
	 */
	long lastSwipeTime;

	int firstVisibleItem;
	/**
	 * -1 means there is no earlier move event in the current gesture.
	 */
	int lastTouchY; // last position of swipe action

	/**
	 * HomeHandler holds this fragment only through a weak reference.
	 */
	final HomeHandler handler = new HomeHandler(this); // UI handler
	Handler delayHandler = new Handler(); // delayed posting handler
	UserManager account = UserManager.getInstance(); // get account manager

	private int topPadding;
	int bottomInset;
	
	/**
	 * The bottom bar height (44 dp) plus the navigation bar inset. The back-to-top button animates
	 * between this value and bottomInset.
	 */
	private int bottomBarPadding;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(
				R.layout.fragment_home, container, false);

		// Built in code. Its root view is added to the blurred layout further down.
		listView = new HomeListView(getActivity());

		BluredLayout root = (BluredLayout) rootView.findViewById(R.id.blur_main);
		topBar = rootView.findViewById(R.id.top_bar);
		bottomBar = rootView.findViewById(R.id.bottom_bar);
		messageView = rootView.findViewById(R.id.message);
		progressView = rootView.findViewById(R.id.list_progress);

		fabView = rootView.findViewById(R.id.fab);
		backToTopView = rootView.findViewById(R.id.back_to_top);

		/* top bar sliding animation */
		slideInTop = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		// A RELATIVE_TO_SELF offset of -1 is one full own height above; the bar slides from there
		// into place. All four slides last 200 ms.
		slideInTop.setDuration(200);

		slideOutTop = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1);
		slideOutTop.setDuration(200);

		/* bottom bar sliding animation */
		slideInBottom = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		// The bottom slides use +1, one full own height below the resting position.
		slideInBottom.setDuration(200);

		slideOutBottom = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1);
		slideOutBottom.setDuration(200);

		// The top and bottom insets apply only with transparent bars, so the bars' contents stay
		// clear of the system bars.
		topPadding = (AppConfig.transparentBars?AppConfig.statusBarHeight:0);
		bottomInset = (AppConfig.transparentBars?AppConfig.navigationBarHeight:0);
		// The +0.5f rounds to the nearest pixel. For example, density 2 with inset 96 gives
		// (int)88.5 = 88, plus 96 = 184.
		bottomBarPadding = bottomInset + (int)(44*AppConfig.density + 0.5f);
		
		topBar.setPadding(0, topPadding, 0, 0);
		bottomBar.setPadding(0, 0, 0, bottomInset);

		// The top bar starts hidden. It appears for messages, downward swipes, or when the list is
		// empty.
		topBar.setVisibility(View.INVISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		backToTopView.setVisibility(View.INVISIBLE); // initialize back to top button

		/* pulsing animation */
		fadeInPulse = new AlphaAnimation(0, 1);
		// Fade in over 400 ms after an 800 ms delay, then fade out over 1200 ms after a 1600 ms
		// delay. showFab chains the two into a loop.
		fadeInPulse.setDuration(400);
		fadeInPulse.setStartOffset(800);

		fadeOutPulse = new AlphaAnimation(1, 0);
		fadeOutPulse.setDuration(1200);
		fadeOutPulse.setStartOffset(1600);

		// The cast requires the host activity to be a MainActivity; any other activity throws
		// ClassCastException.
		fabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showFirstPage();
			}
		});

		/* show/hide animation */
		fadeInQuick = new AlphaAnimation(0, 1);
		fadeInQuick.setDuration(200);
		fadeOutQuick = new AlphaAnimation(1, 0);
		fadeOutQuick.setDuration(200);

		/* slide animation */
		expandAnimator = ValueAnimator.ofInt(bottomInset, bottomBarPadding);
		// Both animators feed paddingUpdater. Expand lifts the back-to-top button above a bottom
		// bar that is appearing; shrink lowers it as the bar leaves.
		expandAnimator.addUpdateListener(paddingUpdater);
		expandAnimator.setDuration(200);

		shrinkAnimator = ValueAnimator.ofInt(bottomBarPadding, bottomInset);
		shrinkAnimator.addUpdateListener(paddingUpdater);
		shrinkAnimator.setDuration(200);

		root.addView(listView.getRootView());

		listView.listener = new ItemClickListener() {
			public void onItemClick(final View v, final AskDraft topic) {
				// The tapped view stays disabled for 800 ms, so repeated taps cannot start the
				// detail screen (request code 3) twice.
				v.setEnabled(false);

				Intent intent = new Intent(getActivity(), ShowDetailActivity.class);
				intent.putExtra("obj", topic);
				getActivity().startActivityForResult(intent, 3);

				delayHandler.postDelayed(new Runnable() {
					public void run() {
						v.setEnabled(true);
					}
				}, 800);
			}
		};

		listView.finishListener = new FinishListener() {
			public void onFinish() {
				// An empty list keeps the top bar visible. Otherwise a finish message appears,
				// using the count form when getLoadedTotal is above 0 (for example 5) and the
				// plain text when it is 0. It lasts 4 units, which is 1600 ms.
				if (listView.isEmptyVisible()) {
					topBar.setVisibility(View.VISIBLE);
				} else if (!messageShowing && !firstRun && userStats!=null) {
					int newCount = listView.getLoadedTotal();
					
					String finishText = getString(R.string.text_load_finish);
					String text = newCount>0?getString(R.string.text_load_finish_with_count, newCount):finishText;
					
					showMessage(text, true, 4);
				} else {
					firstRun = false;
				}
			}
		};

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// check position of list
				if (firstVisibleItem == 0) {
					// At position 0, the first child must sit more than 8 px above the list's top
					// to count as scrolled. A top of -5 still counts as at the top.
					View firstChild = listView.getFirstChild();
					int top = (firstChild == null) ? 0 : firstChild.getTop();

					if (top < -8) {
						atTop = false;
					} else {
						atTop = true;
						// Reaching the top hides a swipe-shown top bar, unless the empty view or a
						// message needs it.
						if (!listView.isEmptyVisible() && !messageShowing && topBarShown) {
							topBarShown = false;
							topBar.setVisibility(View.INVISIBLE);
							topBar.startAnimation(slideOutTop);
						}
					}

				} else {
					atTop = false;
				}

				HomeFragment.this.firstVisibleItem = firstVisibleItem;
				
				// invalidate root view
				if(AppConfig.blurEnabled){
					// The blurred root is redrawn on every scroll callback while blur is on.
					// OverlayFragment.dismiss turns blur off.
					root.invalidate();
				}
				
				// backToTopShown makes each fade run only once per crossing of the threshold. The
				// padding is reset to the inset before the button is shown.
				if (firstVisibleItem > AppConfig.backToTopThreshold) {
					if (!backToTopShown) {
						backToTopShown = true;
						backToTopView.setPadding(0, 0, 0, bottomInset);
						backToTopView.setVisibility(View.VISIBLE);
						backToTopView.startAnimation(fadeInQuick);
					}
				} else {
					if (backToTopShown) {
						backToTopShown = false;
						backToTopView.setVisibility(View.INVISIBLE);
						backToTopView.startAnimation(fadeOutQuick);
					}
				}
			}

		});
		
		// handle scroll action
		lastTouchY = -1;
		// Attached to the RecyclerView inside the list's root view rather than to the list
		// wrapper.
		listView.getRootView().findViewById(R.id.recycler_view).setOnTouchListener(
				new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						final int action = event.getAction();

						switch (action & MotionEvent.ACTION_MASK) {

						case MotionEvent.ACTION_MOVE: {

							// A downward finger move of more than 5 px sends 1 (show the bars); an
							// upward move sends 2 (hide them). For example, with lastTouchY 300
							// and y 310, the difference is 10, so the bars show if more than 100
							// ms has passed.
							int y = (int) event.getY();

							if (-1 != lastTouchY) {
								if (y > lastTouchY) {
									if (System.currentTimeMillis()
											- lastSwipeTime > 100
											&& y - lastTouchY > 5) {
										lastSwipeTime = System
												.currentTimeMillis();

										if (!listView.isEmptyVisible()) {
											handler.sendEmptyMessage(1); // show bars
										}
									}
								} else {
									if (System.currentTimeMillis()
											- lastSwipeTime > 100
											&& lastTouchY - y > 5) {
										lastSwipeTime = System
												.currentTimeMillis();

										if (!listView.isEmptyVisible()) {
											handler.sendEmptyMessage(2); // hide bars
										}
									}
								}

							}

							// Updated on every move, including ignored ones, so each check
							// compares only two consecutive move events.
							lastTouchY = y;

							break;
						}
						case MotionEvent.ACTION_UP:
							// Reset on release so the next gesture's first move is not measured
							// against this gesture.
							lastTouchY = -1;
							break;

						}
						// Returning false lets the RecyclerView still scroll on these events.
						return false;
					}
				});

		topBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/* do action to refresh */
				listView.refresh();

				topBar.setVisibility(View.INVISIBLE);
			}
		});

		bottomBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Create (request code 2) opens only when both checks pass. The bar is re-enabled
				// after 800 ms either way.
				v.setEnabled(false);

				/* do action to create topic */
				if (account.ensureLogin(getActivity())
						&& account.ensureSexSet(getActivity())) {

					Intent intent = new Intent(getActivity(), CreateAskActivity.class);
					getActivity().startActivityForResult(intent, 2);
				}

				delayHandler.postDelayed(new Runnable() {
					public void run() {
						v.setEnabled(true);
					}
				}, 800);
			}
		});

		backToTopView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listView.scrollToTop(true, firstVisibleItem);
			}
		});

		// get user info and show fab if necessary
		if (account.isLoggedIn()) {
			RequestParams params = new RequestParams();
			params.put("check", 1);

			HttpHelper.asyncGet("https://api.app.example/userdetail", params,
					new CachedJsonHandler() {

						protected void onJsonSuccess(JSONObject response) {
							int newPost = response.optInt("posted");
							int newAnswer = response.optInt("repoed");
							int newNotice = response.optInt("pushed");
							int newMessage = response.optInt("msg");

							if (newPost > 0 || newAnswer > 0 || newNotice > 0
									|| newMessage > 0) {
								// Posts, answers and notices add up to tips, and messages are
								// counted apart. For example, 2, 1, 0 and 3 messages give prefix +
								// tips(3) + "and" + messages(3) + suffix, shown for 6 units (2400
								// ms) without the slide-in.
								int tips = newPost + newAnswer + newNotice;

								showFab(); // start pulsing fab

								// generate message
								String message = "";

								message += getString(R.string.text_prefix_update);
								
								if (tips > 0) {
									message += getString(R.string.text_tips_update, tips);
								}
								if (tips > 0 && newMessage > 0) {
									message += getString(R.string.text_and);
								}
								if (newMessage > 0) {
									message += getString(R.string.text_message_update, newMessage);
								}
								
								message += getString(R.string.text_suffix_update);

								// show info
								showMessage(message, false, 6);
							}
						}

						// Errors are ignored, so no fab and no message appear.
						protected void onError(int res, String text) {
						}
					});
		}

		return rootView;
	}

	/**
	 * Shared by expandAnimator and shrinkAnimator. It applies each animated int as the back-to-top
	 * button's bottom padding.
	 */
	private ValueAnimator.AnimatorUpdateListener paddingUpdater = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			int paddingBottom = (Integer) animation.getAnimatedValue();

			backToTopView.setPadding(0, 0, 0, paddingBottom);
		}
	};

	public final void removeItem(AskDraft topic) {
		listView.removeItem(topic);
	}

	/**
	 * The top bar becomes visible in every case; showTopBar only adds the slide-in animation. With
	 * wait 4, the bar slides out at 1600 ms, and the progress view returns at 2000 ms, after the
	 * slide-out.
	 */
	public final void showMessage(String text, final boolean showTopBar, int wait) {
		((TextView) messageView).setText(text);

		progressView.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		topBar.setVisibility(View.VISIBLE);

		if (showTopBar) {
			topBar.startAnimation(slideInTop);
		}

		messageShowing = true;
		wait *= 400; // 1 unit = 400 ms
		delayHandler.postDelayed(new Runnable() {
			public void run() {
				topBar.setVisibility(View.INVISIBLE);
				topBar.startAnimation(slideOutTop);
			}
		}, wait);
		delayHandler.postDelayed(new Runnable() {
			public void run() {
				messageView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);

				messageShowing = false;
			}
		}, wait + 400);
	}

	/**
	 * Each pulse's end listener starts the other pulse, so the button keeps pulsing until
	 * updateFab removes the listeners.
	 */
	public final void showFab() {
		if (fabView != null) {
			fabView.setVisibility(View.VISIBLE);
			fadeInPulse.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					fabView.startAnimation(fadeOutPulse);
				}
			});
			fadeOutPulse
					.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							fabView.startAnimation(fadeInPulse);
						}
					});

			fabView.startAnimation(fadeInPulse);
		}
	}

	/**
	 * If getUser returns null, the check runs again every 200 ms until it returns a user.
	 */
	public final void updateFab() {
		userStats = account.getUser();

		if (userStats != null) {
			if (userStats.newPostCount > 0 || userStats.newRepoCount > 0 || userStats.newPushCount > 0 || userStats.newMsgCount > 0) {
				showFab();
			} else {
				if (fabView != null) {
					// The listeners are cleared before clearAnimation, so ending the current pulse
					// cannot start the next one.
					fadeInPulse.setAnimationListener(null);
					fadeOutPulse.setAnimationListener(null);

					fabView.clearAnimation();

					fabView.setVisibility(View.GONE);
				}
			}
		} else {
			delayHandler.postDelayed(new Runnable() {
				public void run() {
					updateFab();
				};
			}, 200);
		}
	}

	public final void refreshList() {
		listView.refresh();
	}

	/**
	 * Calls refresh, the same as refreshList.
	 */
	public final void scrollListToTop() {
		listView.refresh();
	}
}
