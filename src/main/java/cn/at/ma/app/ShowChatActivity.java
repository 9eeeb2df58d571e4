/*
 * Shows one post with its chat thread and, once a meeting exists, a sliding meeting panel.
 * initFromIntent reads the reply id, clears push counts and loads the post. The load's success
 * builds itemInfo, appends a meeting tip and redraws through refreshView. refreshView derives the
 * header, reply button, meeting bar or panel, and image row from itemInfo.meet and the viewer's
 * role flags. Taps on the list and focus on the input call setInputMode, whose two animators slide
 * the header away or back. PushDispatcher hands live chat lines and meeting events to the two
 * consume methods while the activity is registered, from onCreate until onDestroy.
 */
package cn.at.ma.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.app.chat.ChatAdapter;
import cn.at.ma.app.chat.ChatMessage;
import cn.at.ma.app.chat.Post;
import cn.at.ma.app.meet.MeetEvent;
import cn.at.ma.app.menu.ActionDialog;
import cn.at.ma.app.receiver.ChatInterceptor;
import cn.at.ma.app.receiver.MeetingInterceptor;
import cn.at.ma.app.receiver.PushDispatcher;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.app.widget.PhotoView;
import cn.at.ma.app.widget.PhotoViewState;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.AudioUtils;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.FormatUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.ResultCallback;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.TimeUtils;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.util.ViewUtils;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.settings.location.LocationInfo;

import com.loopj.android.http.RequestParams;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowChatActivity extends MaToolbarActivity implements 
OnClickListener, ChatInterceptor, MeetingInterceptor {

	private final float density = AppConfig.density;

	ChatAdapter adapter;
	private String replyId;
	int headerHeight;
	/**
	 * Extra space below the list and status text, in pixels: 44dp while the action bar shows and
	 * 10dp in meeting mode. refreshView never resets it to 0, so a value set by an earlier call
	 * stays.
	 */
	int bottomPadding = 0;
	/**
	 * 10dp rounded to the nearest pixel: at density 2.75, 27.5 + 0.5 = 28.0, cast to 28.
	 */
	int topPadding = (int) (10 * density + 0.5f);
	/**
	 * Flipped by each qualifying tap on the list and passed as-is to setInputMode; onClick on the
	 * empty area resets it to false.
	 */
	boolean panelOpen = false;
	/**
	 * Set when the edit box gains focus; the next qualifying tap or empty-area click clears it.
	 */
	boolean inputFocused = false;
	boolean isMeet = false;
	/**
	 * False for 300 ms after each setInputMode call, longer than the 200 ms animators, so list
	 * taps during a slide are ignored.
	 */
	boolean canAnimate = true;

	/**
	 * Its what=1 message is queued only for a viewer who is neither side of the thread; onDestroy
	 * removes it again.
	 */
	final ChatHandler handler = new ChatHandler(this);
	Post itemInfo;
	/** The meeting tip that addSystemMessage appended last; the cancel paths remove this one. */
	ChatMessage meetTip;
	ListView listView;
	View slidingHeader, footer, replyButton, meetingBar;
	ValueAnimator hideAnimator, showAnimator;
	LinearLayout emptyView;
	private LinearLayout actionBar;
	TextView statusText, replyText, countText;
	private TextView nameText;
	private LinearLayout imageRow;
	MeetingPanel meetingPanel;
	ArrayList<String> imageUrls = new ArrayList<String>();
	ArrayList<PhotoViewState> imageInfos = new ArrayList<PhotoViewState>();

	/**
	 * Holds the activity whose onCreate finished last; getInstance returns null before any has.
	 */
	private static ShowChatActivity instance;
	private EditText inputEdit;

	public static ShowChatActivity getInstance() {
		return instance;
	}

	/**
	 * Both header animators drive this listener. The value is how far the header is pushed above
	 * its place, applied as a negative top margin. While the value is above topPadding the footer
	 * takes the freed height, so the list content keeps its position: h = 300 and value 120 give
	 * margin -120 and footer 180.
	 */
	ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			int value = (Integer) animation.getAnimatedValue();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slidingHeader
					.getLayoutParams();
			params.setMargins(0, -value, 0, 0);
			slidingHeader.setLayoutParams(params);

			if (value > topPadding) {

				ViewUtils.setSize(footer, 0, headerHeight - value);
			}
		}
	};

	/**
	 * Runs from onCreate and onNewIntent. A bundle without reply_id finishes the activity, while
	 * no bundle at all leaves replyId at its earlier value. The first refreshView here can run
	 * before itemInfo exists; it then only hides the action bar and applies paddings.
	 */
	private void initFromIntent() {
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			if (bundle.get("reply_id") == null) {
				finish();
				return;
			}
			replyId = bundle.getString("reply_id");
			isMeet = bundle.getBoolean("ismeet");
		}
		// Unread counters for this thread are cleared before loading, since the thread is now on
		// screen.
		PushDispatcher.clearChatCount(replyId);
		PushDispatcher.clearMeetCount(replyId);
		refreshView();
		RequestParams rp = new RequestParams();
		rp.put("rid", replyId);
		rp.put("page", 1);
		rp.put("lang", AppConfig.lang);
		rp.put("area", AppConfig.area);
		// Loads page 1 of the thread. Only status 40077 shows the error and closes the screen; any
		// other error leaves the current view unchanged.
		HttpHelper.asyncGet("https://api.meetapp.example/itemrepo", rp,
				new CachedJsonHandler() {

					@Override
					protected void onError(int statusCode, String errmsg) {
						if (statusCode == 40077) {
							ToastUtils.showResourceToast(errmsg);
							closeActivity();
						}
					}

					@Override
					protected void onJsonSuccess(JSONObject rootData) {
						itemInfo = Post.fromJson(rootData);
						// The hasMessages check keeps a second what=1 from being queued when one
						// is already pending, for example when onNewIntent reloads.
						if (!itemInfo.isItemSelf && !itemInfo.isSelf && !handler.hasMessages(1)) handler.sendEmptyMessage(1);

						// The tip enters comments before the adapter is built or refreshed, so it
						// shows as the newest line.
						addSystemMessage();
						refreshView();

						setTitle(R.string.view_post);
						setToolbarTitle(R.string.action_chat);

						statusText
								.setText(itemInfo.isItemSelf ? R.string.notify_contact_ater
										: itemInfo.isSelf ? R.string.status_wait_ater_reply
												: R.string.status_connected_by_time);

						// The adapter and touch listener are created on the first successful load
						// only; later loads swap the list in place.
						if (adapter == null) {
							adapter = new ChatAdapter(ShowChatActivity.this,
									itemInfo.comments);
							listView.setOnTouchListener(new View.OnTouchListener() {
								private float mDownX;
								private float mDownY;
								private long mDownTime;

								public boolean onTouch(View v, MotionEvent e) {
									switch (e.getAction()) {
									case MotionEvent.ACTION_DOWN:
										mDownTime = System.currentTimeMillis();
										mDownX = e.getX();
										mDownY = e.getY();
										break;

									case MotionEvent.ACTION_UP:

										long time = System.currentTimeMillis()
												- mDownTime;
										int distance = ViewUtils.distance(mDownX,
												mDownY, e.getX(), e.getY());

										// a short tap without movement toggles the header panel
										if (time < 200 && distance < 20
												&& canAnimate) {
											// If the input had focus, panelOpen is not flipped, so
											// setInputMode(false) brings the header back after
											// typing. The list then ignores touches for 400 ms, so
											// the same gesture does nothing more to it.
											listView.requestFocus();
											if (!inputFocused) {
												listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
												panelOpen = !panelOpen;
											}
											listView.setEnabled(false);
											setInputMode(panelOpen);
											inputFocused = false;

											handler.postDelayed(
													new Runnable() {

														@Override
														public void run() {
															listView.setEnabled(true);
														}
													}, 400);
										}
										break;
									default:
										break;
									}
									// The activity's onTouchEvent result decides whether the list
									// still handles the event itself.
									return onTouchEvent(e);
								}
							});
							listView.setEmptyView(emptyView);

							listView.setAdapter(adapter);
						} else {
							adapter.setItems(itemInfo.comments);
							adapter.notifyDataSetChanged();
						}

						scrollToBottom();
					}

				});

		// Each setter replaces the previous listener, so calling initFromIntent again does not
		// stack handlers.
		inputEdit.setHorizontallyScrolling(false);
		inputEdit.setMaxLines(4);
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the send action is consumed; other IME actions fall through to the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendTextMessage();
					handled = true;
				}
				return handled;

			}
		});
		inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On first focus the list switches to always scroll to new rows, and the header
				// slides away unless a tap already did that. inputFocused blocks a repeat while
				// focus stays in the box.
				if (hasFocus && !inputFocused) {
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					if (!panelOpen) {
						setInputMode(true);
					}
					inputFocused = true;
				}
			}
		});
	}

	/**
	 * true runs showAnimator (0 to h), which pushes the header out of view, and makes the reply
	 * button unclickable. false runs hideAnimator (h to 0) and restores the button through
	 * updateReplyButton. Both animators come from refreshImages, which builds them 200 ms after a
	 * redraw.
	 */
	final void setInputMode(boolean isInput) {
		canAnimate = false;
		if (isInput) {
			setTitle(R.string.edit_message);
			replyText.setText("");
			replyText.setBackgroundResource(0);
			replyButton.setClickable(false);
			showAnimator.start();
		} else {
			setTitle(R.string.view_post);
			updateReplyButton();
			hideAnimator.start();
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				canAnimate = true;
			}
		}, 300);

	}

	/**
	 * Safe to call repeatedly: each call re-reads itemInfo and resets visibility, listeners and
	 * paddings from it. Callers change itemInfo.meet or isMeet first and then call this.
	 */
	final void refreshView() {

		if (itemInfo != null) {
			((ImageView) findViewById(R.id.image_type))
					.setImageResource(FormatUtils.getIconForType(itemInfo.sex));

			nameText = (TextView) findViewById(R.id.text_name);
			nameText.setText(itemInfo.desc);
			nameText.setOnClickListener(this);

			((TextView) findViewById(R.id.text_ater)).setText(itemInfo.ater
					+ (itemInfo.isSelf ? " (" + getString(R.string.text_self)
							+ ")" : ""));
			((TextView) findViewById(R.id.text_time)).setText(TimeUtils
					.formatFullDate(getBaseContext(), itemInfo.time));
			((TextView) findViewById(R.id.text_place)).setText(itemInfo.address);

			replyButton = findViewById(R.id.reply_button);
			replyText = (TextView) replyButton.findViewById(R.id.text_reply);
			replyButton.setOnClickListener(this);
			replyButton.setVisibility(View.VISIBLE);

			updateReplyButton();

			countText = (TextView) findViewById(R.id.text_count);
			// English adds a plural s: kpnCount 3 gives text_count plus "s", while kpnCount 1
			// gives none.
			String suffix = (itemInfo.kpnCount > 1 && AppConfig.lang
					.equalsIgnoreCase("en")) ? "s" : "";
			String count = getString(R.string.text_count, itemInfo.kpnCount)
					+ suffix;
			countText.setText(count);

			// The action bar shows only to the two sides of the thread outside meeting mode, and
			// it reserves 44dp below the list.
			if (itemInfo.isItemSelf || itemInfo.isSelf) {
				if (isMeet) {
					actionBar.setVisibility(View.GONE);
				} else {
					actionBar.setVisibility(View.VISIBLE);
					actionBar.setOnClickListener(this);
					bottomPadding = (int) (44 * density + 0.5f);
				}
			} else {
				actionBar.setVisibility(View.GONE);
			}

			// The panel and its shadow start hidden on every redraw and are shown again below only
			// when meet is above 1.
			findViewById(R.id.meet_pan).setVisibility(View.GONE);
			findViewById(R.id.meet_shadow).setVisibility(View.GONE);

			// meet 1 is a pending request: the item owner gets a confirm bar, and the other side
			// gets refuse and go buttons. Any value above 1 replaces the bar with the sliding
			// meeting panel.
			if (itemInfo.isItemSelf || itemInfo.isSelf) {
				if (itemInfo.meet == 1) {

					if (itemInfo.isItemSelf) {
						meetingBar.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.text1))
								.setText(R.string.confirm_meeting);
					} else if (itemInfo.isSelf) {
						meetingBar.setVisibility(View.VISIBLE);
						String cancelText = getString(R.string.refuse_meeting);
						OnClickListener cancelListener = new OnClickListener() {

							@Override
							public void onClick(View v) {
								showCancelDialog(false);
							}
						};
						String agreeText = getString(R.string.go_meeting);
						OnClickListener agreeListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								agreeMeeting();
							}
						};

						TextView cancelButton = (TextView) findViewById(R.id.text1);
						cancelButton.setText(cancelText);
						cancelButton.setOnClickListener(cancelListener);
						if (agreeText != null) {
							TextView agreeButton = (TextView) findViewById(R.id.text2);
							agreeButton.setVisibility(View.VISIBLE);
							agreeButton.setText(agreeText);
							agreeButton.setOnClickListener(agreeListener);
						}
					}
				} else if (itemInfo.meet > 1) {
					meetingBar.setVisibility(View.GONE);
					// The panel is bound to the sliding layout once and reused on later redraws.
					if (meetingPanel == null) {
						meetingPanel = (MeetingPanel) findViewById(R.id.meet_pan);
						meetingPanel.postItem = itemInfo;
						meetingPanel
								.bindPanel((SlidingUpPanelLayout) findViewById(R.id.sliding_layout));
					}
					// Another post (onNewIntent) takes the bound panel over, with its own meeting state.
					if (meetingPanel.postItem != itemInfo) {
						meetingPanel.postItem = itemInfo;
						meetingPanel.refreshState();
					}
					actionBar.setVisibility(View.GONE);
					meetingPanel.setVisibility(View.VISIBLE);
					// The sliding layout keeps a panel that was gone at a layout pass hidden until told otherwise.
					if (meetingPanel.panelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) meetingPanel.panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
					findViewById(R.id.meet_shadow).setVisibility(View.VISIBLE);
					// At state 4 the panel redraws itself again even when its post is unchanged.
					if (itemInfo.meet == 4) {
						meetingPanel.refreshState();
					}
				} else if (itemInfo.meet == 0) {
					meetingBar.setVisibility(View.GONE);
				}
			} else {
				meetingBar.setVisibility(View.GONE);
			}

			// Meeting mode sets 10dp and overrides any 44dp set above, since this runs later.
			if (isMeet) {
				bottomPadding = (int) (10 * density + 0.5f);
			}
		} else {
			actionBar.setVisibility(View.GONE);
		}

		// Both views get the same paddings so the empty-state text lines up with the list.
		listView.setPadding(0, topPadding, 0, bottomPadding);
		statusText.setPadding(0, topPadding, 0, bottomPadding);

		emptyView.setOnClickListener(this);

		refreshImages();
	}

	/**
	 * Fills up to three header thumbnails from itemInfo and then schedules building the header
	 * animators.
	 */
	private void refreshImages() {
		if (itemInfo != null && itemInfo.imageCount > 0) {
			imageRow.setVisibility(View.VISIBLE);
			// Cleared and refilled so the viewer gets only the URLs that are shown, in view order.
			imageUrls.clear();
			final List<ImageView> imageViews = new ArrayList<ImageView>();

			imageViews.add((ImageView) findViewById(R.id.image1));
			imageViews.add((ImageView) findViewById(R.id.image2));
			imageViews.add((ImageView) findViewById(R.id.image3));
			int length = itemInfo.imageCount;
			// The header has three image views: further images are not shown here.
			length = Math.min(length, imageViews.size());
			if (length == 1) {
				FrameLayout cont = (FrameLayout) imageViews.get(1)
						.getParent();
				cont.setVisibility(View.VISIBLE);
			}
			// Assumes that imageUrls and imageCaptions hold at least
			// imageCount entries. Otherwise get(i) throws.
			for (int i = 0; i < length; i++) {

				final int index = i;

				FrameLayout cont = (FrameLayout) imageViews.get(i)
						.getParent();
				cont.setVisibility(View.VISIBLE);
				// A non-null caption is used as a hex color for the thumbnail's frame.
				if (itemInfo.imageCaptions.get(i) != null) {
					cont.setBackground(ViewUtils
							.colorFromHex(itemInfo.imageCaptions.get(i)));
				}
				String path = itemInfo.imageUrls.get(i);

				imageUrls.add(i, path);
				ImageHelper.display(
						ImageHelper.subDirPath(path, "ShowChat"),
						imageViews.get(i), true);
				// Swipe-back is turned off before the viewer opens. The screen state of the
				// clicked view and of every shown view is captured so the viewer can start from
				// them.
				imageViews.get(i).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							setSwipeEnabled(false);
							Bundle bundle = new Bundle();
							PhotoViewState clickState = PhotoView
									.captureState(imageViews.get(index));
							bundle.putStringArrayList("imageUrls", imageUrls);
							bundle.putParcelable("clickImageInfo", clickState);
							bundle.putString("back", "ShowChat");
							bundle.putInt("preImagePosition", index);
							imageInfos.clear();
							for (int i = 0; i < imageUrls.size(); i++) {
								PhotoViewState imageState = PhotoView
										.captureState(imageViews.get(i));
								imageInfos.add(imageState);
							}
							bundle.putParcelableArrayList("imageInfos",
									imageInfos);

							PhotoViewerFragment fragment = PhotoViewerFragment
									.newInstance(bundle);

							// The viewer replaces the whole content area on the back stack, so
							// back returns to the chat.
							getSupportFragmentManager().beginTransaction()
									.replace(android.R.id.content, fragment,
											"PhotoFragment").addToBackStack(null).commit();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		} else {
			imageRow.setVisibility(View.GONE);
		}

		// build the header animators once the header has been laid out
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// If the header has no height yet, nothing is built, and animators from an earlier
				// call, if any, stay in use.
				int h = slidingHeader.getHeight();
				headerHeight = h;
				if (h > 0) {
					// Runs the header margin from -h back to 0, bringing it into view; on start it
					// restores the top padding and makes the header and footer visible.
					hideAnimator = ValueAnimator.ofInt(h, 0);
					hideAnimator.addUpdateListener(animatorUpdateListener);
					hideAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animator) {

							listView.setPadding(0, topPadding, 0,
									bottomPadding);
							slidingHeader.setVisibility(View.VISIBLE);
							footer.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animator animator) {
							// At the end the footer is h - topPadding, the same size as right
							// after building.
							ViewUtils.setSize(footer, 0, headerHeight
									- topPadding);
						}
					});
					hideAnimator.setDuration(200);
					// Runs the margin from 0 to -h; at the end the header and footer are gone, and
					// the list drops its top padding so it uses the freed space.
					showAnimator = ValueAnimator.ofInt(0, h);
					showAnimator.addUpdateListener(animatorUpdateListener);
					showAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animator) {

							slidingHeader.setVisibility(View.GONE);
							footer.setVisibility(View.GONE);
							listView.setPadding(0, 0, 0, bottomPadding);

						}
					});
					showAnimator.setDuration(200);

					// Initial footer height: h = 300 and topPadding 20 give 280.
					ViewUtils.setSize(footer, 0, h - topPadding);
				}
			}
		}, 200);
	}

	/**
	 * Sets the reply button by role. The item owner sees ask or cancel meeting for meet 0 or 1 and
	 * nothing after that. The other side sees a forward icon. Any other viewer sees recommend or
	 * recommended outside meeting mode, and in meeting mode the button is hidden and unclickable.
	 */
	private void updateReplyButton() {
		replyButton.setClickable(true);
		if (itemInfo.isItemSelf) {
			replyText.setVisibility(View.VISIBLE);
			if (itemInfo.meet == 0) {
				replyText.setText(R.string.ask_meeting);
			} else if (itemInfo.meet == 1) {
				replyText.setText(R.string.cancel_meeting);
			} else {
				replyText.setVisibility(View.INVISIBLE);
			}
		} else if (itemInfo.isSelf) {
			replyText.setBackgroundResource(R.drawable.ic_forward_dark);
		} else if (!isMeet) {
			if (itemInfo.isTui) {
				setActionEnabled(false);
				replyText.setText(R.string.recommended);
			} else {
				setActionEnabled(true);
				replyText.setText(R.string.recommend);
			}
		} else {
			replyText.setVisibility(View.INVISIBLE);
			replyButton.setClickable(false);
		}
	}

	/**
	 * Appends one tip only when a meeting exists and keeps it in meetTip. Both cancel paths drop
	 * that tip again, wherever later messages have left it in the list.
	 */
	final void addSystemMessage() {
		if (itemInfo != null && itemInfo.meet > 0) {
			if (itemInfo.isItemSelf) {
				ChatMessage tipMessage = new ChatMessage(
						0, getString(
								R.string.notify_meet_item, itemInfo.ater));
				itemInfo.comments.addLast(tipMessage);
			} else if (itemInfo.isSelf) {
				ChatMessage tipMessage = new ChatMessage(
						0, getString(
								R.string.notify_meet_item_self, itemInfo.asker));
				itemInfo.comments.addLast(tipMessage);
			} else {
				ChatMessage tipMessage = new ChatMessage(
						0, getString(
								R.string.notify_meet_pan, itemInfo.asker,
								itemInfo.ater));
				itemInfo.comments.addLast(tipMessage);
			}
			meetTip = itemInfo.comments.getLast();
		}
	}

	final void scrollToBottom() {
		// Selects the last row; it runs after every load and every added message.
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * Reports the thread as read; both callbacks ignore the result.
	 */
	final void markRead() {
		RequestParams rp = new RequestParams();
		rp.put("rid", replyId);
		rp.put("read", 1);
		HttpHelper
				.asyncGet(
						"https://api.meetapp.example/chatmsg",
						rp,
						new CachedJsonHandler() {
							@Override
							protected void onError(final int statusCode,
									String errmsg) {
							}

							@Override
							protected void onJsonSuccess(final JSONObject rootData) {
							}

						});
	}

	/**
	 * Posts the body for this post and thread, then marks the message. Success sets status 1 and
	 * played, while failure sets status 2 and not played; the rows are redrawn either way. Success
	 * also sets RESULT_OK for the starting activity.
	 */
	private void sendMessage(final ChatMessage message) {
		final String content = message.getBody();
		RequestParams rp = new RequestParams();
		rp.put("pid", itemInfo.pid);
		rp.put("rid", replyId);
		rp.put("body", content);
		HttpHelper.asyncPost("https://api.meetapp.example/chatadd", rp,
				new CachedJsonHandler() {
					@Override
					protected void onError(final int statusCode, String errmsg) {
						message.setPlayed(false);
						message.setStatus(2);
						adapter.notifyDataSetChanged();
						ToastUtils.showResourceToast("msg_send_fail");
					}

					@Override
					protected void onJsonSuccess(final JSONObject rootData) {
						message.setPlayed(true);
						message.setStatus(1);
						adapter.notifyDataSetChanged();

						setResult(Activity.RESULT_OK);
					}

				});
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.activity_main_chat;
	}

	@Override
	protected final int getContentLayoutId() {
		return R.layout.view_post_with_chat;
	}

	@Override
	protected final boolean usesScrollView() {
		return false;
	}

	protected final boolean isTopLevel() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSwipeBackLayout().setEdgeSize(AppConfig.swipeEdgeSize);

		// The window resizes for the soft keyboard, so the input and list stay above it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// All views are looked up before initFromIntent, which uses them right away.
		slidingHeader = findViewById(R.id.info_cont);
		footer = findViewById(R.id.footer);
		meetingBar = findViewById(R.id.meet_bar);
		statusText = (TextView) findViewById(R.id.header);
		inputEdit = (EditText) findViewById(R.id.input_edit);

		listView = (ListView) findViewById(R.id.listView);
		imageRow = (LinearLayout) findViewById(R.id.image_row);
		emptyView = (LinearLayout) findViewById(R.id.empty);
		actionBar = (LinearLayout) findViewById(R.id.action_bar);

		initFromIntent();

		PushDispatcher.addChatInterceptor(this);
		PushDispatcher.addMeetInterceptor(this);

		// onCreate queues what=1 only when itemInfo is already set at this point; otherwise the
		// load callback does it.
		if (itemInfo != null && !itemInfo.isItemSelf && !itemInfo.isSelf) {

			handler.sendEmptyMessage(1);

		}

		instance = this;
	}

	/**
	 * The message is removed and added again with status 0, so the retry moves to the bottom
	 * before it is posted again.
	 */
	public final void resendMessage(ChatMessage message) {
		itemInfo.comments.remove(message);
		message.setStatus(0);
		addMessage(message);
		sendMessage(message);
	}

	/**
	 * Appends to the shared comments list that the adapter shows, redraws and scrolls to the new
	 * row.
	 */
	public final void addMessage(ChatMessage message) {
		itemInfo.comments.add(message);
		adapter.notifyDataSetChanged();
		scrollToBottom();
	}

	/**
	 * canBan adds a ban button and passes the dialog key "ban". At confirm time the callback reads
	 * the static DialogUtils.tipChecked and tipText.
	 */
	public final void showCancelDialog(boolean canBan) {
		String rightBtn = canBan ? getString(R.string.text_ban) : null;
		String dialogKey = canBan ? "ban" : "";
		DialogUtils.showConfirmDialog(ShowChatActivity.this, null,
				getString(R.string.confirm_cancel), rightBtn, dialogKey,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean banChecked = DialogUtils.tipChecked;
						String banReason = DialogUtils.tipText;

						String url = "https://api.meetapp.example/meetnew";
						RequestParams rp = new RequestParams();
						rp.put("rid", itemInfo.rid);
						rp.put("type", "cancel");
						// A checked ban switches the endpoint and adds tip=1 with the entered
						// reason.
						if (banChecked) {
							rp.put("tip", 1);
							rp.put("desc", banReason);
							url = "https://api.meetapp.example/meeting";
						}
						HttpHelper.asyncPost(url, rp, new CachedJsonHandler() {
							@Override
							protected void onError(final int statusCode,
									String errmsg) {
								ToastUtils.showResourceToast(errmsg);
							}

							@Override
							protected void onJsonSuccess(
									final JSONObject rootData) {
								// On success the meeting is cleared locally: meet goes to 0, the
								// tip appended by addSystemMessage is removed and meeting mode
								// ends.
								itemInfo.meet = 0;
								itemInfo.comments.remove(meetTip);
								isMeet = false;

								if (meetingPanel != null) {
									meetingPanel.setMeetingState(itemInfo.meet);
									meetingPanel.refreshState();
								}
								setResult(Activity.RESULT_OK);
								refreshView();
								adapter.notifyDataSetChanged();

								meetingBar.setVisibility(View.GONE);

								ToastUtils.showToast(R.string.text_ok);
							}
						});
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 returns a scanned text. It is requested only when isApiUrl accepts it, and
		// success moves the meeting to state 4.
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String result = data.getStringExtra("codedContent");
				if (!TextUtils.isEmpty(result) && isApiUrl(result)) {
					HttpHelper.asyncGet(result, null,
							new CachedJsonHandler() {
								@Override
								protected void onError(final int statusCode,
										String errmsg) {
									ToastUtils.showResourceToast(errmsg);
								}

								@Override
								protected void onJsonSuccess(
										final JSONObject rootData) {
									ToastUtils.showToast(R.string.text_ok);
									itemInfo.meet = 4;
									refreshView();
								}
							});
				}
			}
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				String picFile = data.getStringExtra("mapFile");
				double x = data.getDoubleExtra("x", 0.0);
				double y = data.getDoubleExtra("y", 0.0);
				LocationInfo locationInfo = LocationHelper.getLocationInfo();
				String placeName = locationInfo.location.getPlaceName();
				// A blank place name falls back to the full address.
				if (StringUtils.isBlank(placeName)) {
					placeName = locationInfo.location.getAddress();
				}
				meetingPanel.sendPlaceMessage(picFile, x, y, placeName);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters from push dispatch. Then, for a viewer who is neither side, it drops the
		// pending what=1 and reports leaving with out=1.
		super.onDestroy();

		PushDispatcher.removeChatInterceptor(this);
		PushDispatcher.removeMeetInterceptor(this);

		if (itemInfo != null && !itemInfo.isItemSelf && !itemInfo.isSelf) {
			handler.removeMessages(1);

			RequestParams rp = new RequestParams();
			rp.put("rid", itemInfo.rid);
			rp.put("out", 1);
			HttpHelper
					.asyncGet(
							"https://api.meetapp.example/itemrepo",
							rp,
							new CachedJsonHandler() {
								@Override
								protected void onError(final int statusCode,
										String errmsg) {
								}

								@Override
								protected void onJsonSuccess(
										final JSONObject rootData) {
								}

							});
		}

		// Releases the shared audio player.
		AudioUtils.releasePlayer();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that initFromIntent reads the new extras.
		setIntent(intent);
		initFromIntent();
	}

	/**
	 * Blank input is ignored. The sender name follows the role: ater for the other side, asker for
	 * the item owner when set, and empty otherwise. The message is shown before it is posted, and
	 * the box is cleared.
	 */
	public final void sendTextMessage() {

		String content = inputEdit.getText().toString();
		if (StringUtils.isNotBlank(content)) {
			String senderName = "";

			if (itemInfo.isSelf) {
				senderName = itemInfo.ater;
			} else if (itemInfo.isItemSelf && itemInfo.asker != null) {
				senderName = itemInfo.asker;
			}

			ChatMessage message = new ChatMessage(replyId,
					1, 0,
					senderName, content, true, System.currentTimeMillis());

			message.setSent(true);
			message.isSelf = true;
			message.sex = itemInfo.sex;
			message.isAsker = itemInfo.isItemSelf;
			addMessage(message);
			sendMessage(message);
			inputEdit.setText("");
		}
	}

	@Override
	public final boolean consume(MeetEvent event) {
		boolean result = false;
		// Until the thread has loaded there is nothing to update: the load brings the new state.
		if (itemInfo == null) return false;
		if (itemInfo.rid.equals(event.rid) && itemInfo.pid.equals(event.pid)) {

			switch (event.type) {
			case "place":
				meetingPanel.addMessage(ChatMessage.fromMeetEvent(event));

				markRead();
				return true;
			case "audio":
				meetingPanel.addMessage(ChatMessage.fromMeetEvent(event));
				markRead();
				return true;
			case "new":
				// A new request also enters meeting mode and appends the tip.
				itemInfo.meet = 1;
				isMeet = true;
				addSystemMessage();
				break;
			case "cancel":
				itemInfo.meet = 0;
				itemInfo.comments.remove(meetTip);
				isMeet = false;
				break;
			case "agree":
				itemInfo.meet = 2;
				break;
			case "scan":
				itemInfo.meet = 4;
				break;
			case "done":
				itemInfo.meet = 8;
				break;
			case "rate":
				itemInfo.meet = 9;
				break;
			case "snap":
				itemInfo.meet = 10;
				break;
			default:
				return true;
			}

			// The panel is null until a redraw has seen meet above 1; refreshView after this binds
			// it when needed.
			if (meetingPanel != null) {
				meetingPanel.setMeetingState(itemInfo.meet);
				meetingPanel.refreshState();
			}

			setResult(Activity.RESULT_OK);
			refreshView();
			adapter.notifyDataSetChanged();
			result = true;
		}
		return result;
	}

	@Override
	public final boolean consume(final ChatMessage message) {
		// Until the thread has loaded it has no list to add to: the load brings the line.
		if (itemInfo == null) return false;

		if (message.rid != null && message.rid.equals(replyId)) {
			if (message.cut) {
				RequestParams rp = new RequestParams();
				rp.put("rid", replyId);
				rp.put("cid", message.chatId);
				rp.put("read", 2);
				HttpHelper.asyncGet("https://api.meetapp.example/chatmsg", rp,
						new CachedJsonHandler() {
							@Override
							protected void onError(final int statusCode,
									String errmsg) {

							}

							@Override
							protected void onJsonSuccess(
									final JSONObject rootData) {

								String bodyStr = rootData.optString("errmsg");
								message.setBody(bodyStr);
								addMessage(message);
								markRead();
							}

						});
			} else {
				addMessage(message);
				markRead();
			}
			return true;
		}
		return false;

	}

	/**
	 * Asks for confirmation through a meeting dialog; a positive result moves the meeting to state
	 * 2 and redraws the panel and view.
	 */
	public final void agreeMeeting() {
		final String text = getString(R.string.operate_agree_meeting,
				itemInfo.asker);
		DialogUtils.showMeetingDialog(ShowChatActivity.this, itemInfo, text,
				"agree", new ResultCallback() {

					@Override
					public void onResult(boolean result) {
						if (result) {
							itemInfo.meet = 2;
							if (meetingPanel != null) {
								meetingPanel.setMeetingState(itemInfo.meet);
								meetingPanel.refreshState();
							}
							refreshView();
							ToastUtils.showToast(R.string.text_ok);
						}

					}
				});
	}

	/** Press on the meeting panel's talk button: starts recording a voice message. */
	public final void startRecord() {
		AudioUtils.startRecording(this);
	}

	/** Release before the meeting list is ready: the recording is stopped and dropped. */
	public final void cancelRecord() {
		new File(AudioUtils.stopRecording()).delete();
	}

	/**
	 * Release: the recording becomes a voice message of the meeting panel and is uploaded. A
	 * recording that left no sound file has no length, and the panel sends nothing for it.
	 */
	public final void stopRecordAndSend() {
		String path = AudioUtils.stopRecording();
		int length = new File(path).length() > 0 ? AudioUtils.getAudioDuration(this, path) : 0;
		meetingPanel.sendAudioMessage(path, length);
	}

	/**
	 * Moves the meeting to state 4 and redraws only the panel, not the rest of the view.
	 */
	public final void startMeeting() {
		itemInfo.meet = 4;
		if (meetingPanel != null) {
			meetingPanel.refreshState();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_name:
			if (AppConfig.expandOnTap) {
				// Toggles the name between 6 and 100 lines: at 6 it becomes 100, and any other
				// count becomes 6.
				int maxLines = nameText.getMaxLines() == 6 ? 100 : 6;
				nameText.setMaxLines(maxLines);
			}
			break;
		case R.id.empty:
			// A click on the empty area leaves typing mode: the header slides back and both flags
			// reset.
			emptyView.requestFocus();
			if (inputFocused) {
				setInputMode(false);
				inputFocused = false;
				panelOpen = false;
			}
			break;
		case R.id.reply_button:
			// The item owner asks for or cancels a meeting, the other side opens the action menu,
			// and any other viewer recommends the post after logging in.
			if (itemInfo.isItemSelf) {

				if (itemInfo.meet == 0) {
					String message = getString(
							R.string.operate_ask_meeting, itemInfo.ater);
					DialogUtils.showMeetingDialog(ShowChatActivity.this, itemInfo, message,
							"new",
							new ResultCallback() {

								@Override
								public void onResult(boolean result) {
									if (result) {
										itemInfo.meet = 1;
										isMeet = true;
										// The view is redrawn before the tip is added, and the
										// adapter refresh then shows the tip as the newest line.
										refreshView();
										setResult(Activity.RESULT_OK);
										addSystemMessage();
										adapter.notifyDataSetChanged();

										ToastUtils.showToast(R.string.text_ok);
									}

								}
							});
				} else if (itemInfo.meet == 1) {
					showCancelDialog(false);
				}

				return;
			} else if (itemInfo.isSelf) {

				new ActionDialog(ShowChatActivity.this, replyId,
						itemInfo.isItemSelf, itemInfo.isSelf, isMeet) {

					@Override
					protected void onDeleteSuccess() {
						setResult(Activity.RESULT_OK);
						closeActivity();
					}

					@Override
					protected void onBanSuccess() {
						setResult(Activity.RESULT_OK);
						closeActivity();
					}
				}.show(findViewById(R.id.reply_button));
				return;
			}

			if (UserManager.getInstance().ensureLogin(
					ShowChatActivity.this)) {

				String params = "?rid=" + replyId;
				HttpHelper.asyncGet("https://api.meetapp.example/itemtui" + params, null,
						new CachedJsonHandler() {

							@Override
							protected void onError(int statusCode,
									String errmsg) {
								ToastUtils.showResourceToast(errmsg);
							}

							// Updates local state instead of reloading. kpnCount goes up by one,
							// so 1 becomes 2 and in English gains the plural s.
							protected void onJsonSuccess(final JSONObject rootData) {
								ToastUtils.showErrorToast(rootData);
								itemInfo.isTui = true;
								itemInfo.kpnCount++;

								replyButton.setClickable(false);
								replyText.setText(getString(R.string.recommended));

								String suffix = (itemInfo.kpnCount > 1 && AppConfig.lang.equalsIgnoreCase("en")) ? "s" : "";
								String count = getString(R.string.text_count, itemInfo.kpnCount) + suffix;
								countText.setText(count);
								setResult(Activity.RESULT_OK);
							}
						});

			}
			break;

		default:
			break;
		}
	}

	@Override
	public final void setSwipeEnabled(boolean swipe) {
		// Turned off before the photo viewer opens, so a swipe in it does not close this activity.
		this.swipeEnabled = swipe;
	}

	/**
	 * Trims the text and accepts it only for scheme https and the expected host, both compared
	 * without case; a text with no scheme gives null and is rejected.
	 */
	private static boolean isApiUrl(String url) {
		Uri uri = Uri.parse(url.trim());
		return "https".equalsIgnoreCase(uri.getScheme())
				&& "api.meeting.example".equalsIgnoreCase(uri.getHost());
	}

	
}
