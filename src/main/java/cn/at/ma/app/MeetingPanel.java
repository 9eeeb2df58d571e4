/*
 * Drives the sliding chat panel of a meeting: it shows the message list, records and uploads voice
 * and place messages, and moves the meeting through numbered states. bindPanel must run once,
 * after postItem is set. It looks up the views, wires the listeners, creates the animators, calls
 * refreshState and publishes the instance. refreshState lays the panel out from postItem.meet, and
 * onPrimaryAction posts the step for that state; on success it advances postItem.meet and lays the
 * panel out again. Outgoing messages go through addMessage into the messages list behind
 * chatsAdapter, then to uploadAudio or uploadImage, whose callbacks set status 1 on success or 2
 * on failure.
 */
package cn.at.ma.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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
import cn.at.ma.app.meet.LocationSourceActivity;
import cn.at.ma.app.meet.MeetingCode;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.settings.location.LocationInfo;
import cn.at.ma.util.AudioUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ToastUtils;
import cn.at.ma.util.ViewUtils;
import cn.at.ma.zxing.android.CaptureActivity;

import com.loopj.android.http.RequestParams;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;

import org.json.JSONObject;

public class MeetingPanel extends LinearLayout {

    private final static float density = AppConfig.density;
    /**
     * panelHeight is 80 dp in pixels, rounded by adding 0.5 before the cast; at density 2 it is
     * 160. It is the travel distance of both list animators and the spacer's full height.
     */
    final static int panelHeight = (int) (density * 80 + 0.5f);
    /**
     * marginThreshold is 10 dp in pixels, 20 at density 2; at or below it the animation update
     * listener stops resizing the spacer.
     */
    final static int marginThreshold = (int) (density * 10 + 0.5f);

    LinearLayout linkButton;
    LinearLayout secondLinkButton;
    LinearLayout volumeBar;
    LinearLayout actionButton;
    LinearLayout listContainer;
    LinearLayout rateContainer;

    ImageView expandIcon;
    ImageView closeButton;
    ImageView recordButton;
    ImageView linkIcon;
    ImageView secondLinkIcon;
    ImageView volumeIcon;
    ImageView statusIcon;

    View placeholderView;
    View bottomSpacer;

    TextView titleText;
    TextView hintText;
    TextView statusText;
    TextView headerText;
    TextView footerText;

    AlphaAnimation fadeOutAnimation;
    AlphaAnimation fadeInAnimation;
    ValueAnimator expandAnimator;
    ValueAnimator collapseAnimator;

    ChatAdapter chatsAdapter;

    ListView chatsListView;
    View footer;
    SlidingUpPanelLayout panelLayout;

    /**
     * isBound makes bindPanel a one-time call. isReady turns true only when the state-2 list
     * request succeeds; until then, releasing the record button cancels instead of sending.
     * isCancelled, set by markCancelled, makes the next release do nothing and stops the volume
     * animation.
     */
    boolean isBound = false;
    boolean isReady = false;
    boolean isCancelled = false;
    /**
     * When isVolumeLocked is true, onVolumeChanged ignores readings. canToggleList blocks list
     * toggles during the 300 ms lockout set by toggleList.
     */
    boolean isVolumeLocked = false;
    boolean canToggleList = true;

    /**
     * evalGood is the rating posted in state 8, 1 for good and 0 for bad. volumeLevel is the last
     * level shown, kept in 1..10. volumeStep is the distance of the current volume animation.
     */
    int evalGood = 1;
    int volumeLevel = 1;
    int volumeStep;

    /**
     * Indexed by level minus one, so levels 1 to 10 map to these ten icons in order.
     */
    private static int[] volumeIcons = new int[]{
            R.drawable.icon_volume_0, R.drawable.icon_volume_1, R.drawable.icon_volume_2,
            R.drawable.icon_volume_3, R.drawable.icon_volume_4, R.drawable.icon_volume_5,
            R.drawable.icon_volume_6, R.drawable.icon_volume_7, R.drawable.icon_volume_8,
            R.drawable.icon_volume_9};
    /**
     * Assigned only at the end of bindPanel, so getInstance returns null until a panel is bound,
     * and the most recently bound panel afterwards.
     */
    static MeetingPanel instance;
    /**
     * Backing list shared with chatsAdapter; messages are appended through addMessage so the
     * adapter is notified and the list scrolls.
     */
    LinkedList<ChatMessage> messages = new LinkedList<ChatMessage>();
    Post postItem;
    /**
     * Field initializers run after the LinearLayout constructor, so getContext already returns the
     * view's context here.
     */
    int colorNormal = ContextCompat.getColor(getContext(), R.color.purple);
    int colorHighlight = ContextCompat.getColor(getContext(), R.color.orange);

    public MeetingPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MeetingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetingPanel(Context context) {
        super(context);
    }

    /**
     * Delegates to the activity singleton. The list's touch listener turns swiping off on press
     * and on again at release. The record listener turns it on for every event after the press.
     */
    public static void setSwipeEnabled(boolean enabled) {
        ShowChatActivity.getInstance().setSwipeEnabled(enabled);
    }

    public static MeetingPanel getInstance() {
        return instance;
    }

    /**
     * Hold to record: a press starts recording in the host activity, which must be a
     * ShowChatActivity. A release or cancel then either drops the recording or sends it.
     */
    private OnTouchListener recordTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // On press the button is highlighted and any earlier cancel mark is cleared, so only a
            // cancel made during this gesture counts.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                recordButton.setBackgroundColor(colorHighlight);
                ((ShowChatActivity) getContext()).startRecord();
                isCancelled = false;
                return false;
            }

            // Every event after the press, moves included, re-enables swiping.
            setSwipeEnabled(true);

            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancel marked during the gesture through markCancelled consumes this one
                // release and resets the flag, so nothing is sent or stopped here.
                if (isCancelled) {
                    isCancelled = false;
                    return false;
                }
                // Until the state-2 list request has succeeded, a release discards the recording
                // through cancelRecord.
                if (!isReady) {
                    ((ShowChatActivity) getContext()).cancelRecord();
                    return false;
                }
                // Only this path restores the normal colour, asks the activity to stop and send,
                // and returns true.
                recordButton.setBackgroundColor(colorNormal);
                ((ShowChatActivity) getContext()).stopRecordAndSend();
                return true;
            }

            return false;

        }
    };

    // Creates an own audio message for a finished recording and uploads it
    void sendAudioMessage(String audioPath, int length) {
        // A length of zero or less creates nothing. The sender is ater when isSelf is true;
        // otherwise asker when isItemSelf is true and asker is set; otherwise empty. Type 2 is the
        // type that sendMessage routes to uploadAudio.
        if (length > 0) {
            String sender = "";
            if (postItem.isSelf) {
                sender = postItem.ater;
            } else if (postItem.isItemSelf && postItem.asker != null) {
                sender = postItem.asker;
            }
            ChatMessage message = new ChatMessage(postItem.rid, 2, 0, sender, null, true, System.currentTimeMillis());
            message.setSent(true);
            message.isSelf = true;
            message.sex = postItem.sex;
            message.isAsker = postItem.isItemSelf;
            message.file = audioPath;
            message.length = length;
            message.setHeard(true);
            // The message is listed before the upload starts, so it shows at once; the upload
            // callbacks then update its status in place.
            addMessage(message);
            uploadAudio(message);
        }
    }

    // Enables the two link buttons when the matching link is available for the current viewer
    private void setupLinks(String selfFirst, String selfSecond, String askerFirst, String askerSecond) {
        // canToggleList is false for 300 ms after each toggle, so taps during an animation are
        // ignored. The argument passed is whether the container is shown now.
        findViewById(R.id.meet_place).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canToggleList) {
                    toggleList(listContainer.getVisibility() == View.VISIBLE);
                }
            }
        });
        // The first link survives only when isItemSelf is true and it is non-empty; a non-empty
        // self link then replaces it when isSelf is true. Example: isSelf true, selfFirst "a",
        // askerFirst "b" gives "a". isSelf and isItemSelf both false give "", which disables the
        // button. The inputs come from optString, which yields "" for absent keys.
        if (!postItem.isItemSelf || askerFirst.equals("")) {
            askerFirst = "";
        }
        if (postItem.isSelf && !selfFirst.equals("")) {
            askerFirst = selfFirst;
        }
        // A non-empty link makes the button open it with ACTION_VIEW and gives it the active look.
        // Otherwise the click listener is removed and the button is greyed out.
        if (!askerFirst.equals("")) {
            final String firstLink = askerFirst;
            linkButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(firstLink)));
                }
            });
            linkButton.setBackgroundResource(R.drawable.button_meet);
            linkIcon.setImageResource(R.drawable.meet_mobile_c);
            ((TextView) findViewById(R.id.meet_mobile_text))
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
        } else {
            linkButton.setOnClickListener(null);
            linkButton.setBackgroundResource(R.color.white);
            linkIcon.setImageResource(R.drawable.meet_mobile);
            ((TextView) findViewById(R.id.meet_mobile_text))
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.grey_hint));
        }
        // Same rule as for the first link, applied to the second pair of links.
        if (!postItem.isItemSelf || askerSecond.equals("")) {
            askerSecond = "";
        }
        if (postItem.isSelf && !selfSecond.equals("")) {
            askerSecond = selfSecond;
        }
        if (!askerSecond.equals("")) {
            final String secondLink = askerSecond;
            secondLinkButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(secondLink)));
                }
            });
            secondLinkButton.setBackgroundResource(R.drawable.button_meet);
            secondLinkIcon.setImageResource(R.drawable.meet_wechat_c);
            ((TextView) findViewById(R.id.meet_wechat_text))
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
        } else {
            secondLinkButton.setOnClickListener(null);
            secondLinkButton.setBackgroundResource(R.color.white);
            secondLinkIcon.setImageResource(R.drawable.meet_wechat);
            ((TextView) findViewById(R.id.meet_wechat_text))
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.grey_hint));
        }
        // Swiping is off while a finger is on the list and back on at release or cancel. Returning
        // false leaves scrolling to the list itself.
        chatsListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    setSwipeEnabled(false);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    setSwipeEnabled(true);
                }
                return false;
            }
        });
    }

    // Hides or shows the message container; further toggles are blocked for 300 ms
    private void toggleList(boolean hide) {
        // hide true runs expandAnimator, which pushes the container up and hides it at the end;
        // false runs collapseAnimator, which shows the container and slides it back down. The
        // lockout is lifted 300 ms later by a Handler on the calling thread, after the 200 ms
        // animations have finished.
        canToggleList = false;
        if (hide) {
            expandAnimator.start();
        } else {
            collapseAnimator.start();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canToggleList = true;
            }
        }, 300L);
    }

    /**
     * Posts the recorded file with the message's rid, its length and, when a location is known,
     * the longitude as x and latitude as y. If the file no longer exists, nothing is sent and the
     * message keeps its current status.
     */
    final void uploadAudio(final ChatMessage message) {
        final String audioPath = message.file;
        final int length = message.length;

        RequestParams params = new RequestParams();
        params.put("rid", postItem.rid);
        params.put("type", "audio");
        params.put("length", length);

        LocationInfo location = LocationHelper.getLocationInfo();
        if (location != null) {
            params.put("x", location.location.getLongitude());
            params.put("y", location.location.getLatitude());
        }

        final File uploadFile = new File(audioPath);
        if (uploadFile.exists()) {
            try {
                params.put("mainaudio", uploadFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            HttpHelper.asyncPost("https://api.meeting.example/meeting", params, new CachedJsonHandler() {
                @Override
                protected void onError(int errcode, String errmsg) {
                    // On failure the message is marked status 2 and not played; the adapter
                    // redraws it and a toast reports the failure.
                    message.setPlayed(false);
                    message.setStatus(2);
                    chatsAdapter.notifyDataSetChanged();
                    ToastUtils.showResourceToast("msg_send_fail");
                }

                @Override
                protected void onJsonSuccess(JSONObject json) {
                    message.setPlayed(true);
                    message.setStatus(1);
                    // storedPath always takes the response's errmsg, which is empty if absent. The local
                    // file is moved to the cache path derived from it only when it is non-empty.
                    String storedPath = json.optString("errmsg");
                    message.file = storedPath;
                    if (!TextUtils.isEmpty(storedPath)) {
                        // The local recording is moved to the path AudioUtils derives from the
                        // audio URL built on the server's path, so the file sits under the name
                        // tied to the new message.file.
                        String audioUrl = AudioUtils.buildAudioUrl(storedPath);
                        String filePath = AudioUtils.getAudioPath(audioUrl);
                        File cachedFile = new File(filePath);
                        uploadFile.renameTo(cachedFile);
                    }

                    // Notified after both outcomes of the path check, so the new status and path
                    // are shown either way.
                    chatsAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    private void uploadImage(final ChatMessage message) {
        final String photoPath = message.file.replace("file://", "");
        final String place = message.place;

        RequestParams params = new RequestParams();
        params.put("rid", postItem.rid);
        params.put("type", "place");

        LocationInfo location = LocationHelper.getLocationInfo();
        if (location != null) {
            params.put("x", location.location.getLongitude());
            params.put("y", location.location.getLatitude());
            params.put("place", place);
        }

        final File uploadFile = new File(photoPath);
        if (uploadFile.exists()) {
            try {
                params.put("mainimage", uploadFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            HttpHelper.asyncPost("https://api.meeting.example/meeting", params, new CachedJsonHandler() {
                @Override
                protected void onError(int errcode, String errmsg) {
                    message.setPlayed(false);
                    message.setStatus(2);
                    message.file = "file://" + photoPath;
                    chatsAdapter.notifyDataSetChanged();
                    ToastUtils.showResourceToast("msg_send_fail");
                }

                @Override
                protected void onJsonSuccess(JSONObject json) {
                    message.setPlayed(true);
                    message.setStatus(1);
                    message.file = "file://" + photoPath;
                    chatsAdapter.notifyDataSetChanged();
                }

            });


        }

    }

    /**
     * Selects the last row, count minus one, so the newest message is in view; addMessage calls
     * this after every append.
     */
    final void scrollToBottom() {
        int count = chatsAdapter.getCount();
        chatsListView.setSelection(count - 1);
    }

    /**
     * Discards the recording in progress from outside the panel. The record listener then skips
     * the next release, and animateVolumeStep stops at its next step.
     */
    public final void markCancelled() {
        isCancelled = true;
    }

    /**
     * Acts only while the volume bar is visible and not locked. A reading of -1 shows the silence
     * icon and an orange overload text. Any other reading becomes 2 * db - 80, is truncated toward
     * zero and divided by 10, then clamped to 1..10. Examples: 70 gives 60 and level 6; 30 gives
     * -20, then -2, then 1; 100 gives 120, then 12, then 10.
     */
    public final void onVolumeChanged(double db) {
        if (volumeBar.getVisibility() == View.VISIBLE && !isVolumeLocked) {
            if (db != -1) {
                db = 2 * db - 80;
                int level = (int) db / 10;
                level = level > 1 ? level : 1;
                level = level < 10 ? level : 10;
                // Only a change of level animates. volumeStep is the distance, for example 4 for a
                // move from 2 to 6. volumeLevel is updated at once while the icons catch up over
                // time.
                if (volumeLevel != level) {
                    volumeStep = Math.abs(level - volumeLevel);
                    animateVolumeStep(volumeLevel, level, volumeStep);
                    volumeLevel = level;
                }
            } else {
                volumeIcon.setImageResource(R.drawable.icon_silence);
                statusText.setText(R.string.playing_overload);
                statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
            }
        }
    }

    /**
     * Changes postItem.meet only; the layout follows on the next refreshState.
     */
    public final void setMeetingState(int state) {
        postItem.meet = state;
    }

    /**
     * Shows the icon for level from, then after 360 / step ms moves one level toward to and
     * repeats, so a whole change takes about 360 ms. Example: 2 to 6 with step 4 shows icons 2, 3,
     * 4, 5 and 6 at 90 ms intervals. step must be non-zero, which holds because onVolumeChanged
     * calls this only when levels differ. from must stay within 1..10 to index volumeIcons.
     */
    public final void animateVolumeStep(final int from, final int to, final int step) {
        if (isCancelled) return;
        volumeIcon.setImageResource(volumeIcons[from - 1]);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (to < from) {
                    animateVolumeStep(from - 1, to, step);
                } else if (to > from) {
                    animateVolumeStep(from + 1, to, step);
                }
            }
        }, 360 / step);
    }

    /**
     * Resends an existing message: it is removed from its position, set to status 0 and appended
     * at the end. It is then uploaded again by type, 2 for audio and 3 for a place image. Messages
     * of other types are only moved to the end.
     */
    public final void sendMessage(ChatMessage message) {
        messages.remove(message);
        message.setStatus(0);
        addMessage(message);
        switch (message.getType()) {
            case 2:
                uploadAudio(message);
                break;
            case 3:
                uploadImage(message);
                break;
            default:
                break;
        }
    }

    /**
     * A second call returns at once. postItem must already be set, because refreshState reads it
     * during this call.
     */
    public final void bindPanel(SlidingUpPanelLayout panel) {
        if (isBound) return;
        isBound = true;
        panelLayout = panel;

        expandIcon = (ImageView) findViewById(R.id.post_expand);

        // Swaps the expand icon only when the panel settles expanded or collapsed; intermediate
        // states leave it unchanged.
        panelLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panelView, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState state) {
                if (SlidingUpPanelLayout.PanelState.EXPANDED == state) {
                    expandIcon.setImageResource(R.drawable.icon_shrink);
                } else if (SlidingUpPanelLayout.PanelState.COLLAPSED == state) {
                    expandIcon.setImageResource(R.drawable.icon_enlarge);
                }
            }

        });

        closeButton = (ImageView) findViewById(R.id.post_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button acts only when the context is a ShowChatActivity; in any other
                // context a tap does nothing.
                if (getContext() instanceof ShowChatActivity)
                    ((ShowChatActivity) getContext()).showCancelDialog(true);
            }
        });

        actionButton = (LinearLayout) findViewById(R.id.post_action_btn);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrimaryAction();
            }
        });

        recordButton = (ImageView) findViewById(R.id.post_record_msg);
        recordButton.setOnTouchListener(recordTouchListener);
        // The place control: the my-location picker answers the host's request 2 with a map snapshot.
        findViewById(R.id.post_send_place).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).startActivityForResult(new Intent(getContext(), LocationSourceActivity.class), 2);
            }
        });

        // When fadeIn ends it enables both link buttons. When fadeOut ends it hides the status
        // text.
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(200);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                linkButton.setEnabled(true);
                secondLinkButton.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(200);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                statusText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // The remaining views are looked up before refreshState, which uses them.
        statusText = (TextView) findViewById(R.id.post_status_text);

        headerText = (TextView) findViewById(R.id.post_header_text);
        footerText = (TextView) findViewById(R.id.post_footer_text);
        linkIcon = (ImageView) findViewById(R.id.post_link_icon);
        secondLinkIcon = (ImageView) findViewById(R.id.post_second_link_icon);
        volumeIcon = (ImageView) findViewById(R.id.post_volume_icon);
        statusIcon = (ImageView) findViewById(R.id.post_status_icon);
        linkButton = (LinearLayout) findViewById(R.id.post_link_btn);
        secondLinkButton = (LinearLayout) findViewById(R.id.post_second_link_btn);
        listContainer = (LinearLayout) findViewById(R.id.post_messges_container);
        volumeBar = (LinearLayout) findViewById(R.id.post_volume_bar);
        rateContainer = (LinearLayout) findViewById(R.id.rate_slider);

        footer = findViewById(R.id.small_placeholder);
        chatsListView = (ListView) findViewById(R.id.post_messges_list);
        chatsListView.setFocusable(false);

        // The adapter shares the messages list, so appends made by addMessage show after
        // notifyDataSetChanged.
        chatsAdapter = new ChatAdapter(getContext(), messages);
        chatsListView.setAdapter(chatsAdapter);

        titleText = (TextView) findViewById(R.id.main_id_text);
        hintText = (TextView) findViewById(R.id.main_hint_text);
        placeholderView = findViewById(R.id.placeholder_view);

        bottomSpacer = findViewById(R.id.view1);
        // Registers the list as the panel's scrollable view, so a drag inside the list scrolls it
        // before moving the panel.
        panel.setScrollableView(chatsListView);

        // Lays the panel out for the current meeting state. The toggle animators are created only
        // after this call.
        refreshState();

        // collapseAnimator runs the container's top offset from panelHeight down to 0. It makes
        // the container and spacer visible as it starts, so the list slides down into place.
        collapseAnimator = ValueAnimator.ofInt(panelHeight, 0);
        collapseAnimator.addUpdateListener(animationUpdateListener);
        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listContainer.setVisibility(View.VISIBLE);
                bottomSpacer.setVisibility(View.VISIBLE);
            }
        });
        collapseAnimator.setDuration(200);

        // expandAnimator runs the offset from 0 up to panelHeight. At the end it hides the
        // container and spacer and clears the list's padding.
        expandAnimator = ValueAnimator.ofInt(0, panelHeight);
        expandAnimator.addUpdateListener(animationUpdateListener);
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listContainer.setVisibility(View.GONE);
                bottomSpacer.setVisibility(View.GONE);
                chatsListView.setPadding(0, 0, 0, 0);
            }
        });

        expandAnimator.setDuration(200);
        // The instance is published only after all wiring is done, so getInstance returns either
        // null or a fully bound panel.
        instance = this;
    }

    /**
     * Shared by both animators. The animated value becomes a negative top margin on the container,
     * whose parent must be a RelativeLayout for the cast to work. While the value exceeds
     * marginThreshold, the spacer's height is panelHeight minus the value. Example at density 2:
     * 100 gives margin -100 and spacer 60; at 20 or less the spacer keeps its last size.
     */
    private ValueAnimator.AnimatorUpdateListener animationUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int margin = (Integer) animation.getAnimatedValue();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listContainer
                    .getLayoutParams();
            params.setMargins(0, -margin, 0, 0);
            listContainer.setLayoutParams(params);
            if (margin > marginThreshold)
                ViewUtils.setSize(bottomSpacer, 0, panelHeight - margin);
        }
    };

    public final void sendPlaceMessage(String imagePath, double x, double y, String place) {
        String sender = "";
        if (postItem.isSelf) {
            sender = postItem.ater;
        } else if (postItem.isItemSelf && postItem.asker != null) {
            sender = postItem.asker;
        }
        ChatMessage message = new ChatMessage(postItem.rid, 3, 0,
                sender, null, true, System.currentTimeMillis());
        message.setSent(true);
        message.isSelf = true;
        message.sex = postItem.sex;
        message.isAsker = postItem.isItemSelf;
        message.x = x;
        message.y = y;
        message.place = place;
        message.file = imagePath;

        addMessage(message);

        uploadImage(message);

    }

    /**
     * Lays the panel out for postItem.meet. State 2 shows the chat. States 4, 8 and 9 hide it
     * behind the placeholder, with texts that depend on isSelf. Any other value leaves every view
     * as it is. The placeholder click listener is cleared in all cases.
     */
    public final void refreshState() {

        placeholderView.setOnClickListener(null);

        switch (postItem.meet) {
            case 2: {
                chatsListView.setVisibility(View.VISIBLE);
                placeholderView.setVisibility(View.INVISIBLE);
                footer.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.VISIBLE);
                rateContainer.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);

                hintText.setText(R.string.button_meet_confirm);

                actionButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onPrimaryAction();
                    }

                });

                // The list request returns the four links for setupLinks; its success also sets
                // isReady, which lets the record button send. An error shows the server message as
                // a toast.
                RequestParams params = new RequestParams();
                params.put("rid", postItem.rid);
                params.put("type", "list");
                params.put("lang", AppConfig.lang);
                params.put("area", AppConfig.area);
                HttpHelper.asyncPost("https://api.meeting.example/meeting", params,
                        new CachedJsonHandler() {

                            @Override
                            protected void onJsonSuccess(JSONObject jsonObject) {
                                isReady = true;
                                setupLinks(jsonObject.optString("link"), jsonObject.optString("link2"),
                                        jsonObject.optString("asklink"), jsonObject.optString("asklink2"));
                            }

                            @Override
                            protected void onError(int errcode, String errmsg) {
                                ToastUtils.showResourceToast(errmsg);
                            }
                        });
                // The icon and header colour are set at once, without waiting for the link
                // response.
                statusIcon.setImageResource(R.drawable.meet_new);
                headerText.setTextColor(Color.parseColor("#fea5a1"));
                break;
            }

            case 4:
                chatsListView.setVisibility(View.INVISIBLE);
                placeholderView.setVisibility(View.VISIBLE);
                footer.setVisibility(View.GONE);
                listContainer.setVisibility(View.GONE);
                rateContainer.setVisibility(View.GONE);
                // When isSelf is false the action button is hidden, because onPrimaryAction acts
                // in state 4 only when isSelf is true.
                if (postItem.isSelf) {
                    titleText.setText(R.string.text_meet_hand);
                    hintText.setText(R.string.button_meet_done);
                } else {
                    titleText.setText(R.string.text_meet_hand2);
                    actionButton.setVisibility(View.GONE);
                }
                statusIcon.setImageResource(R.drawable.icon_status_ok);
                headerText.setTextColor(Color.parseColor("#ffffff"));
                break;

            case 8:
                chatsListView.setVisibility(View.INVISIBLE);
                placeholderView.setVisibility(View.VISIBLE);
                footer.setVisibility(View.GONE);
                listContainer.setVisibility(View.GONE);
                rateContainer.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                // When isSelf is false the panel offers good and bad choices. evalGood resets to 1
                // with good highlighted each time this state is laid out. Each choice highlights
                // itself and clears the other.
                if (postItem.isSelf) {
                    titleText.setText(R.string.ask_rate);
                    hintText.setText(R.string.manual_close_hint);
                } else {
                    titleText.setText(R.string.text_meet_rate);
                    rateContainer.setVisibility(View.VISIBLE);
                    hintText.setText(R.string.button_meet_rate);
                    final View goodView = findViewById(R.id.rate_good);
                    final View badView = findViewById(R.id.rate_bad);
                    evalGood = 1;
                    goodView.setBackgroundResource(R.drawable.background_rate);
                    goodView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            evalGood = 1;
                            goodView.setBackgroundResource(R.drawable.background_rate);
                            badView.setBackgroundResource(0);
                        }
                    });
                    badView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            evalGood = 0;
                            badView.setBackgroundResource(R.drawable.background_rate);
                            goodView.setBackgroundResource(0);
                        }
                    });
                }
                statusIcon.setImageResource(R.drawable.icon_status_ok);
                headerText.setTextColor(Color.parseColor("#ffffff"));
                break;

            // The close button is hidden in this state. When isSelf is false the texts ask for a
            // scan.
            case 9:
                chatsListView.setVisibility(View.INVISIBLE);
                closeButton.setVisibility(View.INVISIBLE);
                footer.setVisibility(View.GONE);
                placeholderView.setVisibility(View.VISIBLE);
                listContainer.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                rateContainer.setVisibility(View.INVISIBLE);
                if (postItem.isSelf) {
                    titleText.setText(R.string.ask_rate);
                    hintText.setText(R.string.manual_close_hint);
                } else {
                    titleText.setText(R.string.scan_to_meet);
                    hintText.setText(R.string.scan_to_meet_hint);
                }
                statusIcon.setImageResource(R.drawable.icon_status_sent);
                headerText.setTextColor(Color.parseColor("#ffffff"));
                footerText.setTextColor(Color.parseColor("#ffffff"));
                break;

            default:
                break;
        }


    }

    /**
     * Appends the message, notifies the adapter and scrolls to it; used for new and resent
     * messages alike.
     */
    public final void addMessage(ChatMessage message) {
        messages.add(message);
        chatsAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * Runs the action for the current state. In state 2, when isItemSelf is true, it fetches a
     * code and opens MeetingCode with a scan URL built from rid and that code; an empty code opens
     * nothing. Otherwise it starts the scanner for request 1.
     */
    public final void onPrimaryAction() {
        if (postItem.meet == 2) {
            if (postItem.isItemSelf) {
                RequestParams params = new RequestParams();
                params.put("rid", postItem.rid);
                params.put("type", "get");
                HttpHelper.asyncPost("https://api.meeting.example/meethand", params,
                        new CachedJsonHandler() {

                            @Override
                            protected void onJsonSuccess(JSONObject jsonObject) {
                                String code = jsonObject.optString("errmsg");

                                if (!TextUtils.isEmpty(code)) {
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), MeetingCode.class);
                                    intent.putExtra("text_content", "https://api.meeting.example/meethand"
                                            + "?type=scan&rid=" + postItem.rid + "&code="
                                            + code);
                                    getContext().startActivity(intent);
                                }
                            }

                            @Override
                            protected void onError(int errcode, String errmsg) {
                                ToastUtils.showResourceToast(errmsg);
                            }
                        });

            } else {
                Intent intent = new Intent();
                intent.setClass(getContext(), CaptureActivity.class);
                ((Activity) getContext()).startActivityForResult(intent, 1);
            }
        } else if (postItem.meet == 4) {
            // Only when isSelf is true is the meeting marked done; success moves to state 8 and
            // redraws the panel.
            if (postItem.isSelf) {
                RequestParams params = new RequestParams();
                params.put("rid", postItem.rid);
                params.put("type", "done");
                HttpHelper.asyncPost("https://api.meeting.example/meetrate", params,
                        new CachedJsonHandler() {

                            @Override
                            protected void onJsonSuccess(JSONObject jsonObject) {
                                postItem.meet = 8;
                                refreshState();
                            }

                            @Override
                            protected void onError(int errcode, String errmsg) {
                                ToastUtils.showResourceToast(errmsg);
                            }
                        });
            }
        } else if (postItem.meet == 8) {
            // When isItemSelf is true, the chosen evalGood is posted and success moves to state 9.
            // Otherwise the button only collapses the panel.
            if (postItem.isItemSelf) {
                RequestParams params = new RequestParams();
                params.put("rid", postItem.rid);
                params.put("type", "rate");
                params.put("good", evalGood);
                HttpHelper.asyncPost("https://api.meeting.example/meetrate", params,
                        new CachedJsonHandler() {

                            @Override
                            protected void onJsonSuccess(JSONObject jsonObject) {
                                postItem.meet = 9;
                                refreshState();
                            }

                            @Override
                            protected void onError(int errcode, String errmsg) {
                                ToastUtils.showResourceToast(errmsg);
                            }
                        });
            } else {
                panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        } else if (postItem.meet == 9) {
            // In state 9 the button only collapses the panel. In states other than 2, 4, 8 and 9
            // it does nothing.
            panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }
}
