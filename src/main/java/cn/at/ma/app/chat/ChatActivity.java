/*
 * Shows one reply thread: a header with icon, text, author, time, place, images and recommend
 * count above the message list, plus a send bar for the owner or replier. The item field stays
 * null until the itemrepo response arrives; CommentsResponseHandler then rebuilds it and runs
 * bindViews, refreshList and scrollToBottom, and only after that can polling start. Focusing the
 * input collapses the header so the list fills the screen, and listExpanded records that mode
 * until a tap restores it. A sent message enters the list at once, and its status is set when the
 * delayed chatadd request answers.
 */
package cn.at.ma.app.chat;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.app.receiver.ChatInterceptor;
import cn.at.ma.app.receiver.PushDispatcher;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.util.FormatUtils;
import cn.at.ma.util.ViewUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ImageHelper;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.TimeUtils;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.ToastUtils;
import org.json.JSONObject;

/**
 * Chat screen for one reply id. It loads the thread's comments, sends the user's messages, and
 * takes pushed replies through PushDispatcher. Users who are neither replier nor owner are also
 * polled.
 */
public class ChatActivity extends MaToolbarActivity implements View.OnClickListener,ChatInterceptor{

    ListView listView;
    ChatAdapter adapter;

    /**
     * Replaced on each itemrepo response and null before the first one, which is why startPolling,
     * stopPolling, consume and bindViews check it.
     */
    Post item = null;
    /**
     * Page number sent with each itemrepo load.
     */
    private int page = 1;

    private View detailView = null;
    private EditText messageInput = null;

    LinearLayout rootView = null;

    View commentDivider = null;
    View listHead = null;

    TextView labelText = null;
    TextView titleText = null;


    LinearLayout mainView = null;
    LinearLayout barView = null;
    LinearLayout sendView = null;

    private static final int MSG_POLLING = 1;

    /**
     * Read from the reply_id extra; kept unchanged when an intent carries no extras.
     */
    private String replyId = null;


    /**
     * listExpanded is true while the header is collapsed and the list fills the screen; the focus
     * listener sets it and the empty-view click clears it.
     */
    boolean pendingRefresh = false;
    boolean listExpanded = false;


    /**
     * Room kept under the list and the empty text for the send bar, set to 44 dp in bindViews for
     * the owner or the replier.
     */
    private int bottomPadding = 0;
    protected boolean shouldShowBack() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_title){
            // Toggles the title between 6 lines and an effectively unlimited 100.
            titleText.setMaxLines(titleText.getMaxLines()==6?100:6);
        }else if(v.getId() == R.id.view_empty){
            if(listExpanded) {
                setListMode(false);

                // Asks for focus on the divider so it can leave the input; the focus listener
                // reacts only to a gain, so the input has to lose focus before it can collapse the
                // header again.
                commentDivider.requestFocus();
                listExpanded = false;

                pendingRefresh = false;
            }
        }else if(v.getId() == R.id.container_edit){
            // This listener is attached only in bindViews once item is loaded, so item is non-null
            // here. Owner or replier get the menu; anyone else sends a recommend after a login
            // check.
            if(item.isItemSelf || item.isSelf){
                new ItemMenuDialog(this, getReplyId(), item.isItemSelf, item.isSelf)
                        .show(findViewById(R.id.container_edit));
            }else {
                if(UserManager.getInstance().ensureLogin(this)) {
                    String query = "?rid=" + getReplyId();
                    HttpHelper.asyncGet("https://api.app.example/itemtui" + query, null, new RecommendResponseHandler(this));
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizing the window for the soft keyboard keeps the input and the end of the list above
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getToolbar().setVisibility(View.GONE);
        rootView = (LinearLayout) findViewById(R.id.root);
        commentDivider = findViewById(R.id.comment_divider);
        listHead = findViewById(R.id.list_head);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        labelText = (TextView) findViewById(R.id.tv_label);
        messageInput = (EditText) findViewById(R.id.et_message);
        listView = (ListView) findViewById(R.id.listview);
        mainView = (LinearLayout) findViewById(R.id.view_main);
        barView = (LinearLayout) findViewById(R.id.view_bar);
        emptyView = (LinearLayout) findViewById(R.id.view_empty);
        sendView = (LinearLayout) findViewById(R.id.view_send);
        // From onCreate, item is still null, so this first bindViews only sets paddings and hides
        // the send bar and images; the full header follows the load.
        initData();
        PushDispatcher.addChatInterceptor(this);
        // item is null at this point, so no poll is queued here; CommentsResponseHandler starts
        // polling after the load.
        startPolling();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregistering keeps pushed messages from reaching a destroyed screen.
        PushDispatcher.removeChatInterceptor(this);
        stopPolling();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes initData read the new intent's reply_id instead of the old one.
        setIntent(intent);
        initData();
    }

    /**
     * showOne true collapses the header for typing, and false restores it. Top padding is 10 dp
     * rounded to pixels, e.g. density 1.5 gives (int)(15 + 0.5) = 15 px; bottomPadding stays as
     * bindViews set it.
     */
    private void setListMode(boolean showOne){
        float density = getResources().getDisplayMetrics().density;
        int listPaddingTop = 0;
        if(showOne){
            labelText.setText(R.string.chat_title);
            // Clearing the text and background and disabling the click hides the edit or recommend
            // button while collapsed; updateRecommendButton puts it back.
            toolEdit.setText("");
            toolEdit.setBackgroundResource(0);
            editContainer.setClickable(false);
            mainView.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
            barView.setVisibility(View.GONE);
            commentDivider.setVisibility(View.GONE);
            listHead.setVisibility(View.GONE);
            listPaddingTop = 0;
        }else {
            labelText.setText(R.string.chat);
            updateRecommendButton();
            mainView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.VISIBLE);
            barView.setVisibility(View.VISIBLE);
            commentDivider.setVisibility(View.VISIBLE);
            listHead.setVisibility(View.VISIBLE);
            listPaddingTop = (int) (10 * density + 0.5f);
        }
        listView.setPadding(0, listPaddingTop, 0, bottomPadding);
        listView.invalidate();
    }

    private void initData(){
        Bundle extras = getIntent().getExtras();
        // Without extras the earlier replyId is kept; with extras but no reply_id the screen
        // closes and nothing loads.
        if(extras!=null) {
            Object rid = extras.get("reply_id");
            if(rid==null){
                finish();
                return;
            }
            replyId = extras.getString("reply_id");
        }
        // Clears this conversation's unread count before loading it.
        PushDispatcher.clearChatCount(getReplyId());
        bindViews();
        loadComments();
        setupInput();
    }

    private void updateImages() {
        if (item != null && item.imageCount > 0) {
            View view = findViewById(R.id.view_image);
            view.setVisibility(View.VISIBLE);
            List<ImageView> imageViews = new ArrayList<>();
            ImageView image1 = (ImageView) findViewById(R.id.iv_image1);
            ImageView image2 = (ImageView) findViewById(R.id.iv_image2);
            ImageView image3 = (ImageView) findViewById(R.id.iv_image3);
            imageViews.add(image1);
            imageViews.add(image2);
            imageViews.add(image3);
            int imageCount = item.imageUrls.size();
            // The header has three image views: further images are left to the photo viewer.
            imageCount = Math.min(imageCount, imageViews.size());
            if (imageCount == 1) {
                imageViews.get(1).setVisibility(View.VISIBLE);
            }
            // thumbnail size folder depends on the image count
            String imgTag = "2/";
            if (imageCount >= 3) {
                imgTag = "3/";
            }
            for (int k = 0; k < imageCount; k++) {
                imageViews.get(k).setVisibility(View.VISIBLE);
                Display display = getWindowManager().getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);

                // An image with a caption colour gets it as its placeholder background. A failure
                // there is ignored, and the remote load below still runs.
                if (k < item.imageCaptions.size()) {
                    try {
                        imageViews.get(k).setBackground(ViewUtils.colorFromHex(item.imageCaptions.get(k)));
                    } catch (Exception e) {
                        // ignore
                    }
                }
                // Inserts the size folder after every "upload/": one or two images turn
                // "upload/a.jpg" into "upload/2/a.jpg", and three (the cap) turn it into
                // "upload/3/a.jpg".
                String displayUrl = item.imageUrls.get(k).replace("upload/", "upload/"+imgTag);
                ImageHelper.display(displayUrl, imageViews.get(k), false);

                // Each image opens the viewer at its own index k.
                imageViews.get(k).setOnClickListener(new ImageClickListener(this, k));
            }
        }else{
            findViewById(R.id.view_image).setVisibility(View.GONE);
        }
    }


    TextView toolEdit;
    TextView recommendNum;
    LinearLayout emptyView;
    View editContainer;
    TextView emptyText;
    /**
     * Can be called with item null; then only the send bar, the paddings, the empty-view click and
     * the image area are set.
     */
    final void bindViews(){
        detailView = findViewById(R.id.view_detail);
        float density = getResources().getDisplayMetrics().density;
        int listPaddingTop = (int) (10 * density + 0.5f);
        if(item != null){
            ImageView typeIcon = (ImageView) findViewById(R.id.iv_head);
            typeIcon.setImageResource(FormatUtils.getIconForType(item.sex));

            titleText = (TextView) findViewById(R.id.tv_title);
            titleText.setText(item.desc);
            titleText.setOnClickListener(this);

            TextView nickName = (TextView) findViewById(R.id.tv_nickName);
            // The author name gets the localized "me" string in parentheses when the reply is the
            // user's own.
            nickName.setText(item.ater + (item.isSelf ? " ("+getString(R.string.me) + ")" : ""));

            TextView time = (TextView)findViewById(R.id.tv_time);
            time.setText(TimeUtils.formatFullDate(this, item.time));

            TextView location = (TextView)findViewById(R.id.tv_location);
            location.setText(item.address);

            editContainer = findViewById(R.id.container_edit);
            toolEdit = (TextView)editContainer.findViewById(R.id.tv_tool_edit);
            editContainer.setOnClickListener(this);
            editContainer.setVisibility(View.VISIBLE);
            updateRecommendButton();


            recommendNum = (TextView) findViewById(R.id.has_tui_num);
            recommendNum.setText(getString(R.string.has_recommend_num, item.kpnCount));
        }
        // The send bar and its bottom padding appear only for the owner or the replier; at density
        // 2 the padding is (int)(88 + 0.5) = 88 px.
        if(item!=null && (item.isItemSelf || item.isSelf)){
            sendView.setVisibility(View.VISIBLE);
            sendView.setOnClickListener(this);
            bottomPadding = (int) (44 * density + 0.5f);
        }else{
            sendView.setVisibility(View.GONE);
        }

        listView.setPadding(0, listPaddingTop, 0, bottomPadding);

        // The empty text gets the same paddings as the list, so its text sits in the same area the
        // rows would use.
        emptyText.setPadding(0, listPaddingTop, 0, bottomPadding);
        emptyView.setOnClickListener(this);

        updateImages();
    }

    /**
     * Three states: owner or replier get a clickable more icon, a viewer who has already
     * recommended gets an unclickable done label, and any other viewer gets a clickable recommend
     * label.
     */
    private void updateRecommendButton(){
        if(item.isItemSelf || item.isSelf){
            editContainer.setClickable(true);
            toolEdit.setBackgroundResource(R.drawable.ic_more);
        }else if(item.isTui) {
            editContainer.setClickable(false);
            toolEdit.setText(R.string.recommend_ta_done);
        }else{
            editContainer.setClickable(true);
            toolEdit.setText(R.string.recommend_ta);
        }
    }

    /**
     * The answer goes to CommentsResponseHandler, which replaces item and redraws the screen.
     */
    private void loadComments(){
        RequestParams params = new RequestParams();
        params.put("rid",getReplyId());
        params.put("page",page);
        HttpHelper.asyncGet("https://api.app.example/itemrepo", params, new CommentsResponseHandler(this));
    }

    /**
     * Needs item loaded. The adapter, the list touch listener and the empty view are set up on the
     * first call only; later calls hand the new comment list to the same adapter.
     */
    final void refreshList(){
        labelText.setText(R.string.chat);
        // For the empty text, isItemSelf wins over isSelf, and viewers who are neither get the
        // third text.
        emptyText.setText(item.isItemSelf ? R.string.empty_wo : item.isSelf ? R.string.empty_ni : R.string.empty_ta);
        if(adapter==null) {
            adapter = new ChatAdapter(this, item.comments);
            listView.setOnTouchListener(new ListTouchListener(this));
            listView.setEmptyView(emptyView);
            listView.setAdapter(adapter);
        }else{
            adapter.setItems(item.comments);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupInput(){
        // Long messages wrap onto new lines, up to 4 visible lines, instead of scrolling sideways.
        messageInput.setHorizontallyScrolling(false);
        messageInput.setMaxLines(4);
        messageInput.setOnEditorActionListener(new MessageEditorActionListener(this));
        messageInput.setOnFocusChangeListener(new MessageFocusChangeListener(this));
    }

    /**
     * Blank input does nothing. Otherwise the message is shown at once as the user's own, then
     * sent, and the input is cleared for the next one.
     */
    final void submitComment(){
        String content = messageInput.getText().toString();
        if(StringUtils.isNotEmpty(content)){
            // The nickname is the reply's author when isSelf, the asker when isItemSelf and the
            // asker is known, and otherwise empty.
            String nickName = "";
            if(item.isSelf){
                nickName = item.ater;
            }else if(item.isItemSelf && item.asker != null) {
                nickName = item.asker;
            }
            ChatMessage message = new ChatMessage(getReplyId(), 1, 0, nickName,content, true,System.currentTimeMillis());
            message.setSent(true);
            message.isSelf = true;
            message.isAsker = item.isItemSelf;
            addMessage(message);
            sendMessage(content, message);
            messageInput.setText("");
        }
    }

    final void scrollToBottom(){
        listView.setSelection(adapter.getCount()-1);
    }


    private String getReplyId(){
        return replyId;
    }


    /**
     * The request waits 500 ms on a Handler tied to the calling thread's looper;
     * SendMessageRunnable then posts it and updates this same message object's status.
     */
    private void sendMessage(final String content, final ChatMessage message){
        RequestParams params = new RequestParams();
        params.put("pid", item.pid);
        params.put("rid", getReplyId());
        params.put("body", content);
        new Handler().postDelayed(new SendMessageRunnable(this,params, message),500);

    }

    /**
     * Appends to the thread's comment list, redraws and scrolls so the new line is visible.
     */
    private void addMessage(ChatMessage message){
            item.comments.add(message);
            adapter.notifyDataSetChanged();
            scrollToBottom();
    }


    /**
     * Queue for the presence polls; stopPolling removes pending ones.
     */
    Handler handler = new ChatHandler(this);

    /**
     * Only viewers who are neither owner nor replier are polled, so only they send the leaving
     * notice (out=1) here.
     */
    private void stopPolling(){
        if(item!=null && !item.isItemSelf && !item.isSelf) {
            handler.removeMessages(MSG_POLLING);
            RequestParams params = new RequestParams();
            params.put("rid", item.rid);
            params.put("out", 1);
            HttpHelper.asyncGet("https://api.app.example/itemrepo", params, new ExitResponseHandler(this));
        }
    }

    public void startPolling(){
        if(item!=null && !item.isItemSelf && !item.isSelf) {
            // The first poll goes out right away; ChatHandler then re-queues itself.
            handler.sendEmptyMessage(MSG_POLLING);
        }
    }


    @Override
    public boolean consume(ChatMessage message) {
        boolean done = false;
        // Until the thread has loaded it has no list to add to: the load brings the line.
        if (item == null) return false;
        if(message.rid!=null && message.rid.equals(getReplyId())){
            addMessage(message);
            done = true;
        }
        return done;
    }

    /**
     * Straight-line distance truncated to int; e.g. (0,0) to (3,4) gives 5, and (0,0) to (12,16)
     * gives exactly 20.
     */
    static int distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (int)Math.sqrt(x * x + y * y);
    }



    @Override
    protected void onResume() {
        super.onResume();
    }


    // The chat content goes into the toolbar frame of the layout above.
    @Override
    protected int getContentLayoutId() {
        return R.layout.chat_content;
    }

    @Override
    protected boolean usesScrollView() {
        return false;
    }

    /** The toolbar row of the base layout. */
    View getToolbar() {
        // The toolbar row is taken as the parent of the title view; onCreate hides it.
        return (View) findViewById(R.id.toolbar_title).getParent();
    }

    // The listeners and response handlers of this screen.

    /** Owner or replier menu: deleting or banning the reply closes the chat. */
    static final class ItemMenuDialog extends cn.at.ma.app.menu.ActionDialog {
        private final ChatActivity activity;

        /**
         * showBan follows isItemSelf and showDelete follows isSelf, as onClick passes them.
         */
        ItemMenuDialog(ChatActivity activity, String rid, boolean showBan, boolean showDelete) {
            super(activity, rid, showBan, showDelete, false);
            this.activity = activity;
        }

        @Override
        protected void onDeleteSuccess() {
            // Reports RESULT_OK to the starting activity before closing.
            activity.setResult(RESULT_OK);
            activity.finish();
        }

        @Override
        protected void onBanSuccess() {
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    /** itemrepo: the thread; 40077 shows its message and closes. */
    static final class CommentsResponseHandler extends CachedJsonHandler {
        private final ChatActivity activity;

        CommentsResponseHandler(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onJsonSuccess(JSONObject json) {
            activity.item = Post.fromJson(json);
            activity.bindViews();
            activity.refreshList();
            activity.scrollToBottom();
            // A reload through onNewIntent also lands here; the hasMessages check keeps a second
            // poll chain from starting beside one that is already running.
            if (!activity.handler.hasMessages(MSG_POLLING)) activity.startPolling();
        }

        @Override
        protected void onError(int errorCode, String msg) {
            // Other error codes leave the screen as it is.
            if (errorCode == 40077) {
                ToastUtils.showResourceToast(msg);
                activity.finish();
            }
        }
    }

    /** itemtui: the recommend is kept and counted. */
    static final class RecommendResponseHandler extends CachedJsonHandler {
        private final ChatActivity activity;

        RecommendResponseHandler(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onJsonSuccess(JSONObject json) {
            ToastUtils.showErrorToast(json);
            // The screen is updated locally rather than reloaded: the flag makes
            // updateRecommendButton show the done label, and the count goes up by one, e.g. 4
            // becomes 5.
            activity.item.isTui = true;
            activity.item.kpnCount++;
            activity.updateRecommendButton();
            activity.recommendNum.setText(activity.getString(R.string.has_recommend_num, activity.item.kpnCount));
            activity.setResult(RESULT_OK);
        }

        @Override
        protected void onError(int errorCode, String msg) {
            ToastUtils.showResourceToast(msg);
        }
    }

    /** itemrepo out=1: the answer is not used. */
    static final class ExitResponseHandler extends CachedJsonHandler {
        ExitResponseHandler(ChatActivity activity) {
        }

        @Override
        protected void onJsonSuccess(JSONObject json) {
        }

        @Override
        protected void onError(int errorCode, String msg) {
        }
    }

    /** A short tap on the list, while the input has the list expanded, restores the header. */
    static final class ListTouchListener implements View.OnTouchListener {
        private final ChatActivity activity;
        private float downX, downY;
        private long downTime;

        ListTouchListener(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Records where and when a touch starts, so ACTION_UP can tell a tap from a scroll.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
                downX = e.getX();
                downY = e.getY();
            } else if (e.getAction() == MotionEvent.ACTION_UP
                    && System.currentTimeMillis() - downTime < 200
                    && distance(downX, downY, e.getX(), e.getY()) < 20 && activity.listExpanded) {
                // A tap is an up within 200 ms and 20 px of the down; only then, and only while
                // the list is expanded, is the header restored through the same path as the
                // empty-view click.
                activity.onClick(activity.emptyView);
            }
            // Returning false leaves scrolling and row handling to the list.
            return false;
        }
    }

    /** IME send submits the input. */
    static final class MessageEditorActionListener implements TextView.OnEditorActionListener {
        private final ChatActivity activity;

        MessageEditorActionListener(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the send action submits; returning false for other actions leaves them to the
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                activity.submitComment();
                return true;
            }
            return false;
        }
    }

    /** Focus on the input shows the list alone. */
    static final class MessageFocusChangeListener implements View.OnFocusChangeListener {
        private final ChatActivity activity;

        MessageFocusChangeListener(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Acts only on gaining focus while not yet expanded, so repeated focus events don't
            // run setListMode again.
            if (hasFocus && !activity.listExpanded) {
                activity.setListMode(true);
                activity.listExpanded = true;
                activity.pendingRefresh = true;
            }
        }
    }

    /** A header image opens the photo viewer at its index. */
    static final class ImageClickListener implements View.OnClickListener {
        private final ChatActivity activity;
        private final int index;

        ImageClickListener(ChatActivity activity, int index) {
            this.activity = activity;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, cn.at.ma.app.PhotoActivity.class);
            // Passes the full image list, including any images beyond the three shown in the
            // header.
            intent.putStringArrayListExtra("img_urls", activity.item.imageUrls);
            intent.putExtra("img_index", index);
            activity.startActivity(intent);
        }
    }

    /** chatadd: marks the message delivered (status 1) or failed (status 2, retry icon). */
    static final class SendMessageRunnable implements Runnable {
        private final ChatActivity activity;
        private final RequestParams params;
        private final ChatMessage message;

        SendMessageRunnable(ChatActivity activity, RequestParams params, ChatMessage message) {
            this.activity = activity;
            this.params = params;
            this.message = message;
        }

        @Override
        public void run() {
            HttpHelper.asyncPost("https://api.app.example/chatadd", params, new CachedJsonHandler() {
                @Override
                protected void onJsonSuccess(JSONObject json) {
                    message.setPlayed(true);
                    message.setStatus(1);
                    activity.adapter.notifyDataSetChanged();
                    // Reports RESULT_OK to the starting activity once a message is delivered.
                    activity.setResult(RESULT_OK);
                }

                @Override
                protected void onError(int errorCode, String msg) {
                    message.setPlayed(false);
                    message.setStatus(2);
                    activity.adapter.notifyDataSetChanged();
                    ToastUtils.showResourceToast("msg_send_fail");
                }
            });
        }
    }

    /** Presence for viewers who are neither replier nor owner: itemrepo in=1 every 740 s. */
    static final class ChatHandler extends Handler {
        /**
         * A weak reference, so a queued poll does not keep a closed activity alive; once the
         * reference is cleared, the chain ends without re-queuing.
         */
        private final java.lang.ref.WeakReference<ChatActivity> ref;

        ChatHandler(ChatActivity activity) {
            ref = new java.lang.ref.WeakReference<ChatActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            ChatActivity activity = ref.get();
            if (activity == null || msg.what != MSG_POLLING) {
                return;
            }
            RequestParams params = new RequestParams();
            // item is non-null here because polls are queued only after item has loaded.
            params.put("rid", activity.item.rid);
            params.put("in", 1);
            HttpHelper.asyncGet("https://api.app.example/itemrepo", params, new ExitResponseHandler(activity));
            // Re-queues itself, so polling repeats until stopPolling removes the message.
            sendEmptyMessageDelayed(MSG_POLLING, 740000);
        }
    }
}
