/*
 * Shows one meeting, named by the "reply_id" extra: it fetches the meeting, fills a header
 * (avatar, title, owner, time, description, join count, up to three images) above a chat list, and
 * sets an action button whose label and behaviour depend on whether the user created the meeting,
 * joined it, or neither, and on the meeting status. Server pushes arrive through onMeetingEvent
 * and onChatMessage, which change meeting.status or append messages and then redraw through
 * refreshViews and the chat adapter. The fields meeting, isMeet and statusMessage are shared by
 * the load, the dialogs and the event handlers. Tapping the list or focusing the input slides the
 * header up or down with two animators built after layout. onCreate must bind the views before
 * loadData runs, and addMessage and scrollToBottom need the adapter that the first successful
 * fetch creates.
 */
package cn.at.ma.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.app.action.MeetingActionHandler;
import cn.at.ma.app.adapter.ChatAdapter;
import cn.at.ma.app.receiver.ChatEventListener;
import cn.at.ma.app.receiver.MeetingEventListener;
import cn.at.ma.app.receiver.ReceiverManager;
import cn.at.ma.app.widget.PhotoInfo;
import cn.at.ma.app.widget.PhotoView;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.model.ChatMessage;
import cn.at.ma.model.MeetingEvent;
import cn.at.ma.model.MeetingInfo;
import cn.at.ma.model.UserInfo;
import cn.at.ma.net.JsonResponseHandler;
import cn.at.ma.net.state.AppStatus;
import cn.at.ma.util.ApiClient;
import cn.at.ma.util.AvatarHelper;
import cn.at.ma.util.DialogHelper;
import cn.at.ma.util.ImageLoader;
import cn.at.ma.util.ResultCallback;
import cn.at.ma.util.SessionCleaner;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.TimeFormatter;
import cn.at.ma.util.ToastHelper;
import cn.at.ma.util.UserManager;
import cn.at.ma.util.ViewUtils;
import cn.at.ma.util.location.LocationInfo;
import cn.at.ma.util.location.LocationManager;

import com.loopj.android.http.RequestParams;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself with ReceiverManager in onCreate as both a meeting-event listener and a
 * chat-event listener, and unregisters both in onDestroy.
 */
public class ShowAtActivity extends MaToolbarActivity implements
		android.view.View.OnClickListener, MeetingEventListener,
		ChatEventListener {
	ListView messageList;
	LinearLayout emptyView;
	TextView statusText;
	
	private LinearLayout bottomBar;
	
	ChatAdapter chatAdapter;
	EditText inputBox;
	View actionButton;
	TextView actionLabel;
	TextView countText;
	private LinearLayout imageRow;
	private TextView titleText;
	
	MeetingPanel meetingPanel;
	View panelContainer;
	View panelShadow;
	View actionPanel;
	
	/**
	 * Stays null until the first fetch succeeds; both event callbacks return false while it is
	 * null.
	 */
	MeetingInfo meeting;
	/** The system message that addStatusMessage appended last; the cancel paths remove this one. */
	ChatMessage statusMessage;
	
	/**
	 * Read from the "reply_id" extra; sent as "rid" in every request and compared against incoming
	 * chat messages.
	 */
	private String meetingId;
	/**
	 * Multiplied by meeting.level to get the level a creator needs to open the meeting.
	 */
	private int term;
	
	private final float density = AppConfig.density;
	int bottomPadding = 0;
	/**
	 * Ten density-independent pixels rounded to the nearest pixel, e.g. density 2.0 gives 20.5,
	 * which truncates to 20.
	 */
	int topPadding = (int)(10*density+0.5f);
	/**
	 * Measured in the delayed runnable in showImages; stays 0, and no animators exist, until the
	 * header has a height.
	 */
	int panelHeight;
	/**
	 * Flipped by a quick tap on the list; true means the header is slid away and the list fills
	 * the screen.
	 */
	boolean panelExpanded = false;
	/**
	 * Set on the first focus of the input box; the next list tap or empty-view click uses it to
	 * bring the header back, then clears it.
	 */
	boolean inputFocused = false;
	/**
	 * Set from the "ismeet" extra and whenever addStatusMessage sees a status above 0; it hides
	 * the bottom bar and picks the list's bottom padding.
	 */
	boolean isMeet=false;
	
	/**
	 * Cleared for 300 ms by switchPanel, longer than the 200 ms animation, so a second tap cannot
	 * start an animation that overlaps the first.
	 */
	boolean canToggle = true;
	ValueAnimator collapseAnimator;
	ValueAnimator expandAnimator;
	
	/**
	 * Kept index-aligned with the image slots so the photo viewer can open at the tapped position.
	 */
	ArrayList<String> imageUrls = new ArrayList<String>();
	ArrayList<PhotoInfo> imageInfos = new ArrayList<PhotoInfo>();

	/**
	 * Returns the most recently created instance through the weak reference set at the end of
	 * onCreate, or null if none has been set or it has been collected.
	 */
	public static ShowAtActivity current() {
		ShowAtActivity activity = ActivityHolder.activityRef != null ? ActivityHolder.activityRef
				.get() : null;
		return activity;
	}
	
	final UiHandler uiHandler = new UiHandler(this);
	
	/**
	 * Treats a press as a tap when it lasts under 200 ms and moves less than 20 by
	 * ViewUtils.distance; e.g. down at (100,100) and up at (110,105) after 150 ms toggles the
	 * header.
	 */
	OnTouchListener messageListTouchListener = new OnTouchListener() {
		private long downTime;
		private float downX;
		private float downY;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downTime = System.currentTimeMillis();
				downX = event.getX();
				downY = event.getY();				
				break;
				
			case MotionEvent.ACTION_MOVE:
				break;	
				
			case MotionEvent.ACTION_UP:
				long clickTime = System.currentTimeMillis() - downTime;
				int distance = ViewUtils.distance(downX, downY, event.getX(), event.getY());
				
				if (clickTime < 200
					&& distance < 20
					&& ShowAtActivity.this.canToggle) {
					messageList.requestFocus();
					
					// When the input box had focus, panelExpanded is left false, so the tap runs
					// switchPanel(false) and restores the header that the focus change hid.
					if (!ShowAtActivity.this.inputFocused) {
						messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						ShowAtActivity.this.panelExpanded = !ShowAtActivity.this.panelExpanded;
					}
					
					// Prevent animation from triggering inner view's onClick event.
					messageList.setEnabled(false);
					switchPanel(ShowAtActivity.this.panelExpanded);
					
					ShowAtActivity.this.inputFocused = false;
					
					// Re-enables the list after 400 ms, once the 200 ms animation has finished.
					ShowAtActivity.this.uiHandler.postDelayed(new Runnable() {
						public void run() {
							messageList.setEnabled(true);
						}
					}, 400);						
				}
				
				break;
			}
			
			// Every event, tap or not, is also passed to the activity's onTouchEvent, whose result
			// decides whether the list consumes it.
			return ShowAtActivity.this.onTouchEvent(event);
		}
	};
	
	/**
	 * Runs the login check against current(); on success it only changes the label, listener, menu
	 * and toast, and sends no request.
	 */
	private OnClickListener actionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (UserManager.getInstance().checkLogin(
					ShowAtActivity.current())) {
				actionLabel.setText(R.string.ma_meeting_state_over);
				actionButton.setOnClickListener(null);
				setMenuEnabled(false);
				
				ToastHelper.show(R.string.ma_chat_msg_camp_joined);
			}
		}
	};
	
	/**
	 * Sends the collapsed header's button to the same handler as a click on action_btn_merged.
	 */
	private OnClickListener collapseClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {			
			handleMeetingAction();
		}
	};
	
	/**
	 * Sets the header's top margin to minus the animated value, sliding it up by that many pixels;
	 * e.g. panelHeight 300, topPadding 20 and value 150 give margin -150 and shadow offset 150.
	 */
	AnimatorUpdateListener animatorUpdateListener = new AnimatorUpdateListener() {
		@Override
        public void onAnimationUpdate(ValueAnimator animator) {
			int currentValue = (Integer) animator.getAnimatedValue();
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelContainer.getLayoutParams();
			layoutParams.setMargins(0, -currentValue, 0, 0);
			panelContainer.setLayoutParams(layoutParams);
			
			if (currentValue > topPadding) {
				ViewUtils.setMargins(panelShadow, 0, panelHeight - currentValue);
			}
	   }
	};
	
	/**
	 * true slides the header away with expandAnimator; false brings it back with collapseAnimator;
	 * both animators are built in showImages.
	 */
	final void switchPanel(boolean visible) {
		canToggle = false;
		
		if (visible) {
			setTitle(R.string.ma_show_title);
			
			actionLabel.setBackgroundResource(0);
			actionLabel.setVisibility(View.INVISIBLE);

			// If the signed-in user's id equals meeting.replyId, the button shows the finished
			// state and the menu is disabled; otherwise it offers joining.
			UserInfo user = UserManager.getInstance().getCurrentUser();
			
			if (user != null
				&& user.userId != null
				&& user.userId.equals(meeting.replyId)) {
				actionLabel.setText(R.string.ma_meeting_state_over);
				actionButton.setOnClickListener(null);
				setMenuEnabled(false);
			} else {
				actionLabel.setText(R.string.ma_button_join);
				actionButton.setOnClickListener(actionClickListener);
				setMenuEnabled(true);
			}
			
			actionButton.setOnClickListener(null);

			expandAnimator.start();
		} else {
			setTitle(R.string.ma_chat_title);
			
			updateActionButton();
			actionButton.setOnClickListener(collapseClickListener);
				
			collapseAnimator.start();
		}
		
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				canToggle = true;
			}
		}, 300);
	}
	
	/**
	 * Reads the extras, finishes at once when "reply_id" is missing, clears the notification and
	 * unread count, starts the fetch and wires the input box; onNewIntent runs it again.
	 */
	private void loadData() {
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			
			if(bundle.get("reply_id") == null) {
				finish();
				return;
			}
			
			meetingId  = bundle.getString("reply_id");
			term       = bundle.getInt("term");
			isMeet = bundle.getBoolean("ismeet");
		}
		
		ReceiverManager.cancelNotification(meetingId);
		ReceiverManager.clearUnread(meetingId);
		// Runs before the fetch result, so on the first call meeting is null and only the bottom
		// bar is hidden and the default subtitle set.
		this.refreshViews();
		RequestParams requestParams = new RequestParams();
		requestParams.put("rid", meetingId);
		requestParams.put("page", 1);
		requestParams.put("lang", AppConfig.language);
		requestParams.put("area", AppConfig.area);
		ApiClient.get("https://api.service.example/itemrepo", requestParams, new JsonResponseHandler() {
			@Override
			protected void onFailure(int code, String msg) {
				ToastHelper.show(msg);
				ShowAtActivity.this.close();
			}
			@Override
			protected void onSuccess(JSONObject response) {
				// addStatusMessage appends the system line and calls refreshViews, so the header
				// is redrawn before the adapter is bound.
				meeting = MeetingInfo.fromJson(response);
				
				addStatusMessage();
				setTitle(R.string.ma_chat_title);
				setToolbarSubtitle(R.string.ma_chat_subtitle);
				// Creator gets the waiting text, joiner the done text, anyone else the current
				// text.
				statusText.setText(meeting.isCreator?R.string.ma_show_wait
					:meeting.isJoiner?R.string.ma_show_done
					:R.string.ma_show_now);
				
				// The adapter and list listeners are set up once; later loads hand the new message
				// list to the same adapter.
				if(chatAdapter == null) {
					chatAdapter = new ChatAdapter(ShowAtActivity.this, meeting.messages);
					messageList.setOnTouchListener(messageListTouchListener);
					messageList.setEmptyView(emptyView);
					messageList.setAdapter(chatAdapter);
				}
				else {
					chatAdapter.setMessages(meeting.messages);
					chatAdapter.notifyDataSetChanged();
				}
				
				scrollToBottom();
			}
		});
		
		inputBox.setHorizontallyScrolling(false);
		inputBox.setMaxLines(4);
		inputBox.setHint(R.string.ma_chat_action_hint);
		inputBox.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				  // Editor action id 4 sends the typed text and consumes the action; other actions
				  // fall through to the default handling.
				  if (actionId == 4) {
					  sendInput();
				      return true;
				  }
				return false;
			}
		});
		
		inputBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean b) {
				if (b) {
					inputBox.setHint("");
					
					if (!inputFocused) {
						messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						
						if (!panelExpanded) {
							switchPanel(true);
						}
						
						inputFocused = true;
					} else {
						inputBox.setHint(R.string.ma_chat_action_hint);
					}
				}				
			}
		});
	}
	
	DialogHelper dialogHelper = new DialogHelper();
	
	/**
	 * Rebinds the whole header from meeting and may run many times, from the load, status changes
	 * and confirmations; with meeting null it only hides the bottom bar and applies padding and
	 * the default subtitle.
	 */
	final void refreshViews()
	{
		if(meeting != null) {
			ImageView img = (ImageView)findViewById(R.id.avatar);
			img.setImageResource(AvatarHelper.getResource(meeting.avatar));
			
			titleText = (TextView)findViewById(R.id.user_name);  
			titleText.setText(meeting.title);
		  
			titleText.setOnClickListener(this);
		  
			((TextView)findViewById(R.id.user_age))
			.setText(meeting.ownerName + (meeting.isJoiner ? " (" + getString(R.string.ma_show_other_absence) + ")" : ""));
			((TextView)findViewById(R.id.user_sex)).setText(TimeFormatter.format(getBaseContext(),meeting.time));
			
			
			((TextView)findViewById(R.id.description)).setText(meeting.description);
			
			// actionButton and actionLabel are first bound here, so updateActionButton and
			// switchPanel work only after a refresh with a loaded meeting.
			actionButton = findViewById(R.id.action_btn_merged);
			actionLabel = (TextView)actionButton.findViewById(R.id.action_text);
			actionButton.setOnClickListener(this);
			actionButton.setVisibility(View.VISIBLE);
			updateActionButton();
			
			countText = (TextView)findViewById(R.id.camp_count);
			String strCount = String.valueOf(meeting.joinCount);
			// Adds an English plural "s" when more than one person joined, e.g. a count of 3 with
			// language "en" yields the joined text for "3" plus "s".
			String strEnds = (meeting.joinCount > 1 && AppConfig.language.equalsIgnoreCase("en")) ? "s" : "";
			strEnds = this.getString(R.string.ma_show_people_joined, strCount) + strEnds;
			countText.setText(strEnds);
			
			// The bottom bar, and its 44 dp padding, appears only for the creator or a joiner
			// while isMeet is false; otherwise bottomPadding keeps whatever value it last had
			// unless the isMeet branch below resets it.
			if ((meeting.isCreator || meeting.isJoiner) && !isMeet) {
				bottomBar.setVisibility(View.VISIBLE);
				bottomBar.setOnClickListener(this);
				bottomPadding=(int)(44*density+0.5f);
			}
			else {
				this.bottomBar.setVisibility(View.GONE);
			}
			
			findViewById(R.id.meeting_panel).setVisibility(View.GONE);
			findViewById(R.id.meeting_overlay).setVisibility(View.GONE);
			
			// Status 1 shows the action panel (a waiting note for the creator, a cancel link plus
			// agree button for a joiner); status above 1 shows the meeting panel instead; status 0
			// and non-participants get no action panel.
			if (meeting.isCreator || meeting.isJoiner) {
				
				if(meeting.status == 1) {
					
					if(meeting.isCreator) {						
					    
						actionPanel.setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.message)).setText(R.string.ma_show_meet_wait);
					}
					else if (meeting.isJoiner) {
						String textRes = this.getString(R.string.ma_btn_cancel_absence);
						OnClickListener showCancelASClickListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								showCancelDialog(false);
							}
						};
						String btn2Res = this.getString(R.string.ma_button_agree);
						OnClickListener agreeClickListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								ShowAtActivity.this.agreeMeeting();
							}
						};
						
						actionPanel.setVisibility(View.VISIBLE);
						TextView msg = (TextView)findViewById(R.id.message);
						msg.setText(textRes);
						msg.setOnClickListener(showCancelASClickListener);
						
						if (btn2Res != null) {
							TextView btn = (TextView)findViewById(R.id.action_button);
							btn.setVisibility(View.VISIBLE);
							btn.setText(btn2Res);
							btn.setOnClickListener(agreeClickListener);
						}
					}
				
				}
				else if(meeting.status > 1) {
					actionPanel.setVisibility(View.GONE);
					
					// The meeting panel is looked up and attached to the sliding layout once, and
					// keeps the meeting object it was first given.
					if (this.meetingPanel == null) {
						this.meetingPanel = (MeetingPanel)findViewById(R.id.meeting_panel);
						this.meetingPanel.meeting = meeting;
						meetingPanel.attach((SlidingUpPanelLayout) findViewById(R.id.sliding_layout));
					}
					
					bottomBar.setVisibility(View.GONE);
					
					findViewById(R.id.meeting_panel).setVisibility(View.VISIBLE);
					findViewById(R.id.meeting_overlay).setVisibility(View.VISIBLE);
					
					// Only status 4 asks the panel to refresh here; the event and dialog paths
					// refresh it themselves.
					if (meeting.status == 4) {
						this.meetingPanel.refresh();
					}
				}
				else if(meeting.status==0) {
					actionPanel.setVisibility(View.GONE);
				}
			}
			else {
				actionPanel.setVisibility(View.GONE);
			}
			
			// A meeting in progress uses 10 dp bottom padding, overriding the 44 dp set above.
			if(isMeet) bottomPadding=(int)(10*density+0.5f);
		}
		else {
			this.bottomBar.setVisibility(View.GONE);
		}
		messageList.setPadding(0, topPadding, 0, bottomPadding);
		statusText.setPadding(0, topPadding, 0, bottomPadding);
		
		emptyView.setOnClickListener(this);
		
		// Also schedules the header animators to be rebuilt, so each refresh replaces them.
		showImages();
		
		// Rows are meeting types, columns follow the category code (121, other, 122).
		int[][] bg = new int[][] {
		        new int[] {R.string.ma_bg_venue_common, R.string.ma_bg_venue_common_l, R.string.ma_bg_venue_common_p},
		        new int[] {R.string.ma_bg_venue_hikes, R.string.ma_bg_venue_hikes_l, R.string.ma_bg_venue_hikes_p},
		        new int[] {R.string.ma_bg_venue_movies, R.string.ma_bg_venue_movies_l, R.string.ma_bg_venue_movies_p},
		        new int[] {R.string.ma_bg_venue_family,R.string.ma_bg_venue_family_l, R.string.ma_bg_venue_family_p},
		        new int[] {R.string.ma_bg_venue_nightlife, R.string.ma_bg_venue_nightlife_l, R.string.ma_bg_venue_nightlife_p}
		};
		
		int typeText = R.string.ma_show_type;
		int venueText = R.string.ma_bg_venue_common_l;
		
		if (meeting != null) {
			// category must hold a second "|"-separated field that parses as an integer; 122 picks
			// column 2, 121 column 0, anything else column 1.
			String[] categoryParts = meeting.category.split("\\|");
			int right;
			
			int categoryCode = Integer.parseInt(categoryParts[1]);
			
			if (categoryCode == 122) {
				right = 2;
			} else if (categoryCode == 121) {
				right = 0;
			} else {
				right = 1;
			}
			
			// Levels 3, 5, 7 and 9 select rows 1 to 4; any other level uses row 0, e.g. level 5
			// with code 121 gives the sport type and bg[2][0].
			switch (meeting.level) {
			case 3:
				typeText=R.string.ma_life_type;
				venueText=bg[1][right];
				break;
			case 5:
				typeText=R.string.ma_sport_type;
				venueText=bg[2][right];
				break;
			case 7:
				typeText=R.string.ma_event_type;
				venueText=bg[3][right];
				break;
			case 9:
				typeText=R.string.ma_child_type;
				venueText=bg[4][right];
				break;
			default:
				typeText=R.string.ma_show_type;
				venueText=bg[0][right];
				break;
			}
		}
		
		this.subtitleText.setText(getString(typeText)+"・"+getString(venueText));		
	}
	
	/**
	 * Fills up to three image slots from meeting.imageUrls and meeting.imageColors, which must
	 * hold at least imageCount entries each.
	 */
	private void showImages() {
		if(meeting != null &&  meeting.imageCount > 0) {
			imageRow.setVisibility(View.VISIBLE);
			// Rebuilt on every refresh, so drop the previous URLs first.
			imageUrls.clear();
			final List<ImageView> list = new ArrayList<ImageView>();
			list.add((ImageView)findViewById(R.id.attach_img1));
			list.add((ImageView)findViewById(R.id.attach_img2));
			list.add((ImageView)findViewById(R.id.attach_img3));
			int n = meeting.imageCount;
			
			// With a single image the second slot's frame is also made visible, though only the
			// first is loaded.
			if (n == 1) {
				FrameLayout conImg = (FrameLayout) list.get(1).getParent();
				conImg.setVisibility(View.VISIBLE);
			}
			
			for (int i = 0; i < n; i++) {
				FrameLayout conImg = (FrameLayout) list.get(i).getParent();
				conImg.setVisibility(View.VISIBLE);
				String color = meeting.imageColors.get(i);
				String url;
				
				if(color!= null) { 					
					conImg.setBackground(ViewUtils.colorDrawable(color));
				}
				
				url = meeting.imageUrls.get(i);
				// Insertion at i after the clear keeps each URL at its slot index.
				imageUrls.add(i, url);
				ImageLoader.load(ImageLoader.buildUrl(url, "ShowChat"), list.get(i), true);
				final int k = i;
				
				list.get(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							// Disables gestures before the full-screen viewer opens, then collects
							// a PhotoInfo for every slot so the viewer knows where each image sits
							// on screen.
							ShowAtActivity.this.onChatStatusChanged(false);
							PhotoInfo phto = PhotoView.createInfo(list.get(k));
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("imageUrls", imageUrls); 
							bundle.putParcelable("clickImageInfo", phto); 
							bundle.putString("back", "ShowChat"); 
							bundle.putInt("preImagePosition", k); 
							imageInfos.clear();
							for (int i=0;i<imageUrls.size();i++){
								PhotoInfo info=PhotoView.createInfo(list.get(i));
								imageInfos.add(info);
							}
							bundle.putParcelableArrayList("imageInfos", imageInfos); 
							b().a().b(android.R.id.content, PhotoFragment.newInstance(bundle), "PhotoFragment").a().b();
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		}
		else {
			imageRow.setVisibility(View.GONE);
		}
		
		// Build the panel animators once the header has been laid out.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 200 ms later so the header has a measured height; a height of 0 leaves the
				// previous animators in place.
				panelHeight = panelContainer.getHeight();

				if (panelHeight > 0) {
					// Runs from panelHeight down to 0 to bring the header back, making it visible
					// and restoring the list's top padding when it starts.
					collapseAnimator = ValueAnimator.ofInt(panelHeight, 0);
					collapseAnimator.addUpdateListener(animatorUpdateListener);
					collapseAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							messageList.setPadding(0, topPadding, 0, bottomPadding);
							panelContainer.setVisibility(View.VISIBLE);
							panelShadow.setVisibility(View.VISIBLE);
						}
					
						@Override
						public void onAnimationEnd(Animator animation) {
							ViewUtils.setMargins(panelShadow, 0, panelHeight - topPadding);
						}
					});
					
					collapseAnimator.setDuration(200);
					
					// Runs from 0 up to panelHeight to slide the header off, then hides it and
					// drops the list's top padding to 0.
					expandAnimator = ValueAnimator.ofInt(0, panelHeight);
					expandAnimator.addUpdateListener(animatorUpdateListener);
					expandAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							panelContainer.setVisibility(View.GONE);
							panelShadow.setVisibility(View.GONE);
							messageList.setPadding(0, 0, 0, bottomPadding);
						}
					});
					
					expandAnimator.setDuration(200);
					
					// Places the shadow under the header's resting position.
					ViewUtils.setMargins(panelShadow, 0, panelHeight - topPadding);
				}
			}
		}, 200);
	}
	
	/**
	 * When the status is above 0, this sets isMeet and appends one system message, worded for
	 * creator, joiner or others, kept in statusMessage. Every call appends another one, and the
	 * cancel paths remove the one kept, wherever later messages have left it.
	 */
	final void addStatusMessage()
	{
		if(meeting != null) {
			if(meeting.status>0)
			{
				isMeet=true;
				if (meeting.isCreator) {
					String strStatus = getString(R.string.ma_msg_system_msg, meeting.ownerName);
					ChatMessage chatMessage = new ChatMessage(0, strStatus);
					meeting.messages.addLast(chatMessage);
				}
				else if (meeting.isJoiner) {
					String strStatus = getString(R.string.ma_msg_system_msg_absent, meeting.partnerName);
					ChatMessage chatMessage = new ChatMessage(0, strStatus);
					meeting.messages.addLast(chatMessage);
				} else {
					String strStatus = getString(R.string.ma_msg_system_msg_absent2, meeting.partnerName, meeting.ownerName);
					ChatMessage chatMessage = new ChatMessage(0, strStatus);
					meeting.messages.addLast(chatMessage);
				}
				statusMessage = meeting.messages.getLast();
			}
			else isMeet=false;
		}
		// Redraws even when meeting is null or the status is 0.
		refreshViews();
	}
	
	/**
	 * Needs a loaded meeting and the views bound in refreshViews; it resets clickability first
	 * because the last branch turns it off.
	 */
	private void updateActionButton() {
		actionButton.setClickable(true);
		
		// Creator: status 0 offers cancelling, status 1 closing, any other status hides the label.
		if (meeting.isCreator) {
			actionLabel.setVisibility(View.VISIBLE);
			
			if(meeting.status == 0) {
				actionLabel.setText(R.string.ma_button_cancel);
			}
			else if(meeting.status == 1) {
				actionLabel.setText(R.string.ma_button_close);
			}
			else {
				actionLabel.setVisibility(View.INVISIBLE);
			}
		}
		else if (meeting.isJoiner) {
			actionLabel.setText("");
			actionLabel.setBackgroundResource(R.drawable.ma_btn_join);
		}
		else if(!isMeet){
			
			if(meeting.joined) {
				setMenuEnabled(false);
				actionLabel.setText(R.string.ma_meeting_state_joined);
			}
			else {
				setMenuEnabled(true);
				actionLabel.setText(R.string.ma_button_attend);
			}
		}
		else {
			actionLabel.setVisibility(View.INVISIBLE);
			actionButton.setClickable(false);
		}
	}
	
	final void scrollToBottom() {
		// With an empty adapter this selects position -1.
		messageList.setSelection(chatAdapter.getCount() - 1);
	}
	
	final void markRead() {
		// Tells the server the chat was read; both results are ignored.
		RequestParams requestParams = new RequestParams();
		requestParams.put("rid", meetingId);
		requestParams.put("read", 1);
		ApiClient.get("https://api.service.example/chatmsg", requestParams, new JsonResponseHandler() {
			
			@Override
			protected void onSuccess(JSONObject response) {
				
			}
			
			@Override
			protected void onFailure(int code, String msg) {
			}
		});
	}
	
	/**
	 * Dispatches the action button by role and status; a creator with status other than 0 or 1
	 * gets no action.
	 */
	final void handleMeetingAction() {
		if (meeting.isCreator) {
			if(meeting.status == 0) {
				int cost = meeting.level;
				// e.g. level 3 and term 2 require level 6, so a user at level 5 sees the
				// not-enough text.
				int requiredLevel = cost*term;
				
				UserInfo user = UserManager.getInstance().getCurrentUser();
				boolean enough = user.level >= (cost*term);
				String levelText = getString(R.string.ma_show_lv) + (enough? getString(R.string.ma_show_lv_enough) : getString(R.string.ma_show_lv_not_enough));
				
				String requiredText = getString(R.string.ma_dlg_new_msg, cost, term);
				
				dialogHelper.showConfirmDialog(this, meeting, requiredText, requiredLevel, enough, levelText, "new", new ResultCallback() {
					@Override
					public void onResult(boolean confirmed) {
						// On confirmation the meeting moves to status 1 locally and gains its
						// system message; the activity result tells the caller something changed.
						if (confirmed) {
							meeting.status = 1;
							isMeet = true;
							ShowAtActivity.this.setResult(RESULT_OK);
							addStatusMessage();
							chatAdapter.notifyDataSetChanged();
							ToastHelper.show(R.string.ma_chat_msg_camp_join);
						}
					}
				});
			}
			else if(meeting.status == 1) {
				showCancelDialog(false);
			}
		}
		else if (meeting.isJoiner) {
			// A joiner gets a popup anchored to the button; both outcomes report RESULT_OK and
			// close the screen.
			MeetingActionHandler actionHandler = new MeetingActionHandler(ShowAtActivity.this, meetingId, meeting.isCreator, meeting.isJoiner, isMeet) {

				@Override
				protected void onFinished() {
					ShowAtActivity.this.setResult(RESULT_OK);
					ShowAtActivity.this.close();
				}

				@Override
				protected void onClosed() {
					ShowAtActivity.this.setResult(RESULT_OK);
					ShowAtActivity.this.close();
				}
				
			};
			actionHandler.showAt(this.findViewById(R.id.action_btn_merged));
		}
		else {
			// Everyone else joins after the login check; on success the joined flag, count and
			// label are updated locally instead of reloading.
			if (UserManager.getInstance()
				.checkLogin(ShowAtActivity.this)) {
				String params = "?rid="+meetingId;
				
				ApiClient.get("https://api.service.example/itemtui" + params, null, new JsonResponseHandler() {
					@Override
					protected void onFailure(int code, String msg) {
						ToastHelper.show(msg);
					}
					@Override
					protected void onSuccess(JSONObject response) {
						ToastHelper.show(response);
						
						meeting.joined=true;
						meeting.joinCount++;
						ShowAtActivity.this.setMenuEnabled(false);
						
						actionLabel.setText(getString(R.string.ma_meeting_state_joined));
						String strCount = String.valueOf(meeting.joinCount);
						String strEnds = (meeting.joinCount > 1 && AppConfig.language.equalsIgnoreCase("en")) ? "s" : "";
						strEnds = ShowAtActivity.this.getString(R.string.ma_show_people_joined, strCount)+strEnds;
						countText.setText(strEnds);
						
						setResult(RESULT_OK);
					}
				});
			}				
		}
	}
	
	@Override
	public final boolean onMeetingEvent(MeetingEvent e) {
		boolean status=false;
		// Until the meeting has loaded there is nothing to update: the load brings the new state.
		if (meeting == null) return false;
		
		if(meeting.replyId.equals(e.replyId) && meeting.postId.equals(e.postId)) {
			ChatMessage chatMessage;
			
			status=true;
			switch(e.type) {
			// "new", "agree", "roger" and "done" set status 1, 2, 4 and 8; "cancel" sets 0 and
			// removes the system message addStatusMessage appended last.
			case "new":
				meeting.status = 1;
				isMeet = true;
				addStatusMessage();
				break;
			
			case "agree":
				meeting.status = 2;
				break;
			
			case "cancel":
				meeting.status = 0;
				
				meeting.messages.remove(statusMessage);
				isMeet = false;
				break;
				
			case "text":
				// Chat content events go straight to the meeting panel and return before the
				// header redraw below.
				chatMessage = ChatMessage.fromEvent(e);
				meetingPanel.addMessage(chatMessage);
				markRead();
				return status;
				
			case "audio":				
				chatMessage = ChatMessage.fromEvent(e);
				meetingPanel.addMessage(chatMessage);
				markRead();
				return status;
			
			case "place":		
				chatMessage = ChatMessage.fromEvent(e);
				meetingPanel.addMessage(chatMessage);
				markRead();
				return status;
				
			case "roger":
				meeting.status = 4;
				break;
			
			case "done":
				meeting.status = 8;
				
				// A finished meeting also marks the app status and the list state as changed.
				AppStatus.markChanged();
				ListState.getInstance().setDirty(true);
				break;
			
			default:
				return status;
			}
			
			// Every status change reaches the panel, the caller's result, the header and the chat
			// list.
			if(meetingPanel != null) {
				meetingPanel.setStatus(meeting.status);
				meetingPanel.refresh();
			}
			
			setResult(RESULT_OK);
			
			refreshViews();
			chatAdapter.notifyDataSetChanged();
		}
		else {
			status=false;
		}
		return status;
	}
	
	@Override
	public final boolean onChatMessage(final ChatMessage message) {
		boolean status;
		// Until the meeting has loaded it has no list to add to: the load brings the line.
		if (meeting == null) return false;
		
		if(message.replyId == null || !message.replyId.equals(meetingId)) {
			status = false;
		}
		else {
			status = true;
			
			// For a message flagged needsLoad the text is fetched first, taken from the response's
			// "errmsg" field, and only then is the message added and marked read.
			if(message.needsLoad) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("rid", meetingId);
				requestParams.put("cid", message.chatId);
				requestParams.put("read", 2);
				
				ApiClient.get("https://api.service.example/chatmsg", requestParams, new JsonResponseHandler() {
					
					@Override
					protected void onFailure(int code, String msg) {
					}

					@Override
					protected void onSuccess(JSONObject response) {
						String cid = response.optString("errmsg");
						
						message.setText(cid);
						
						ShowAtActivity.this.addMessage(message);
						markRead();
					}
				});
			}
			else {
				addMessage(message);
				markRead();
			}
		}
		
		return status; 
	}
	
	/**
	 * Moves a failed message to the end of the list, resets its state to 0 and posts it again.
	 */
	public final void resendMessage(ChatMessage baseMessage) {
		meeting.messages.remove(baseMessage);
		baseMessage.setState(0);
		addMessage(baseMessage);
		postChatMessage(baseMessage);
	}
	
	@Override
	public final void onChatStatusChanged(boolean isTyping) {
		gestureEnabled = isTyping;
	}
	
	public final void addMessage(ChatMessage baseMessage) {
		// Appends, redraws and scrolls; needs the adapter created by the first successful fetch.
		meeting.messages.add(baseMessage);
		chatAdapter.notifyDataSetChanged();
		scrollToBottom();
	}
	
	/**
	 * flag true adds the tip text and "ban" description to the dialog; every caller here passes
	 * false.
	 */
	public final void showCancelDialog(boolean flag) {
		String strTip = flag ? this.getString(R.string.ma_dlg_cancel_tip) : null;
		String strDesc = flag ? "ban" : "";
		
		DialogHelper.showReasonDialog(this, null, getString(R.string.ma_dlg_cancel_msg), strTip, strDesc, new OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams requestParams = new RequestParams();
				// When the dialog's tip box is checked, the request carries tip=1 and the entered
				// text and goes to the second endpoint.
				boolean ban = DialogHelper.tipChecked;
				String strDesc;
				String url = "https://api.service.example/meetnew";
				
				requestParams.put("rid", meeting.replyId);
				requestParams.put("type", "cancel");

				if (ban) {
					requestParams.put("tip", 1);
					strDesc = DialogHelper.tipText;
					requestParams.put("desc", strDesc);
					
					url = "https://api.service.example/meeting";
				}
				
				ApiClient.post(url, requestParams, new JsonResponseHandler() {
					@Override
					protected void onFailure(int code, String msg) {
						new StringBuilder("ssssssssssssssssss ").append(String.valueOf(code));
						ToastHelper.show(msg);
					}
					@Override
					protected void onSuccess(JSONObject response) {
						new StringBuilder("ssssssssssssssssss ").append(response.toString());
						// A successful cancel mirrors the "cancel" event: status 0, system message
						// removed, isMeet cleared, panel and header redrawn.
						meeting.status=0;
						meeting.messages.remove(statusMessage);
						isMeet = false;
						
						if (meetingPanel != null) {
							meetingPanel.setStatus(meeting.status);
							meetingPanel.refresh();
						}
						
						setResult(RESULT_OK);
						ShowAtActivity.this.refreshViews();
						chatAdapter.notifyDataSetChanged();
						
						actionPanel.setVisibility(View.GONE);
						ToastHelper.show(R.string.ma_chat_msg_camp_join);
						AppStatus.markChanged();
					}								
				});
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		this.n().b(AppConfig.actionBarSetting);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);		
		
		panelContainer = findViewById(R.id.panel_container);
		panelShadow = findViewById(R.id.panel_shadow);
		actionPanel = findViewById(R.id.action_panel);
		statusText  = (TextView)findViewById(R.id.status_text);
		subtitleText  = (TextView)findViewById(R.id.user_info);
		inputBox = (EditText)findViewById(R.id.edit_text);
		messageList = (ListView)findViewById(R.id.list);
		imageRow = (LinearLayout) findViewById(R.id.camp_images_row);
		emptyView = (LinearLayout)findViewById(R.id.empty_view);
		bottomBar = (LinearLayout)findViewById(R.id.bottom_bar);
		
		loadData();
		
		ReceiverManager.register((MeetingEventListener) this);
		ReceiverManager.register((ChatEventListener) this);
		
		// For a viewer who is neither creator nor joiner, message 1 is sent to uiHandler;
		// onDestroy removes it for the same users.
		if(meeting!=null && !meeting.isCreator && !meeting.isJoiner) {
			uiHandler.sendEmptyMessage(1);
		}
		ActivityHolder.activityRef = new WeakReference<ShowAtActivity>(this);		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		ReceiverManager.unregister((MeetingEventListener) this);
		ReceiverManager.unregister((ChatEventListener) this);
		
		if(meeting!=null && !meeting.isCreator && !meeting.isJoiner) {
			uiHandler.removeMessages(1);
			RequestParams requestParams = new RequestParams();
			requestParams.put("rid", meeting.replyId);
			requestParams.put("out", 1);
			ApiClient.get("https://api.service.example/itemrepo", requestParams, new JsonResponseHandler() {				
				@Override
				protected void onFailure(int code, String msg) {
				}

				@Override
				protected void onSuccess(JSONObject response) {
				}
			});
		}
			
		SessionCleaner.clear();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);		
		this.setIntent(intent);		
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (AppStatus.hasChanged()) {
			dialogHelper.refresh();
		}
		DialogHelper.reset();
	}
	
	@Override
	protected final int getToolbarLayoutId() {
		return R.layout.ma_show;
	}
	
	@Override
	protected final boolean isOverlayToolbar() {
		return false;
	}
	
	@Override
	protected final int getContentLayoutId() {
		return R.layout.ma_activity_chat;
	}
	
	private TextView subtitleText;
	
	/**
	 * Ignores input without text; the message is shown at once, posted, and the box cleared.
	 */
	public final void sendInput(){
		String txt = inputBox.getText().toString();
		
		if (!StringUtils.hasText(txt)) {
			return;
		}
		String sender = "";

		// Sender name: a joiner uses ownerName, a creator with a partner uses partnerName, anyone
		// else an empty string.
		if (meeting.isJoiner) {
			sender = meeting.ownerName;
		}
		else {
			if (meeting.isCreator && meeting.partnerName != null) {
				sender = meeting.partnerName;
			}
		}
		
		ChatMessage chatMessage = new ChatMessage(meetingId, 1, 0, sender, txt, true, System.currentTimeMillis());
		chatMessage.setOutgoing(true);
		chatMessage.mine = true;
		chatMessage.avatar = meeting.avatar;
		chatMessage.fromCreator = meeting.isCreator;
		
		addMessage(chatMessage);
		postChatMessage(chatMessage);
		
		inputBox.setText("");
	}
	
	/**
	 * Success sets the message's state to 1 and failure to 2, redrawing the list either way so its
	 * row shows the result.
	 */
	private void postChatMessage(final ChatMessage chatMessage) {
		String txt = chatMessage.getBody();
		
		RequestParams requestParams = new RequestParams();
		requestParams.put("pid", meeting.postId);
		requestParams.put("rid", meetingId);
		requestParams.put("body", txt);
		
		ApiClient.post("https://api.service.example/chatadd", requestParams, new JsonResponseHandler() {
			@Override
			protected void onFailure(int code, String msg) {
				chatMessage.setSent(false);
				chatMessage.setState(2);
				chatAdapter.notifyDataSetChanged();
				
				ToastHelper.show("msg_send_fail");
			}

			@Override
			protected void onSuccess(JSONObject response) {								
				chatMessage.setSent(true);
				chatMessage.setState(1);
				chatAdapter.notifyDataSetChanged();
				
				setResult(RESULT_OK);
			}
		});
	}
	
	/**
	 * After confirmation the status becomes 2 only locally, then the panel and header are redrawn.
	 */
	public final void agreeMeeting(){
		String confirmText = getString(R.string.ma_dlg_agree_msg, meeting.partnerName);
		
		dialogHelper.showConfirmDialog(this, meeting, confirmText, 0, true, "", "agree", new ResultCallback() {
			@Override
			public void onResult(boolean confirmed) {
				if (confirmed) {
					meeting.status = 2;
					
					if (meetingPanel != null) {
						meetingPanel.setStatus(meeting.status);
						meetingPanel.refresh();
					}
					ShowAtActivity.this.refreshViews();
					ToastHelper.show(R.string.ma_chat_msg_camp_join);
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);	    
	    if (requestCode == 2) {
	  
	        if(resultCode == RESULT_OK && data != null){      
	            String result = data.getStringExtra("mapFile");
	            double x = data.getDoubleExtra("x", 0.0);
	            double y = data.getDoubleExtra("y", 0.0);
	            LocationInfo location = LocationManager.getLastLocation();
	            String title = location.place.getName();
	            
	            if (StringUtils.isEmpty(title)) {
	               title = location.place.getAddress();
	            }
	            
	            meetingPanel.sendPlace(result, x, y, title);
	        }
	    }
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.action_btn_merged:
			handleMeetingAction();
			break;
			
		// A click on the empty view brings the header back only when the input had focus, and then
		// clears both flags.
		case R.id.empty_view:
			emptyView.requestFocus();
			
			if (this.inputFocused) {
				this.switchPanel(false);
				this.inputFocused = false;
				this.panelExpanded = false;
			}
			break;
			
		case R.id.user_name:
			// When titleExpandable is set, each click toggles the title between 6 and 100 lines.
			if(AppConfig.titleExpandable)
			 titleText.setMaxLines(titleText.getMaxLines() == 6 ? 100 : 6);
			break;
		}
	}
}
