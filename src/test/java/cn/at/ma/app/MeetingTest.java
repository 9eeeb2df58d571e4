/*
 * Exercises the meeting flow of a chat thread under Robolectric, using ChatTestBase's server,
 * login, thread and push helpers. It covers asking, cancelling and agreeing, the agreed panel and
 * its sliding layout, voice and place messages, the QR meeting code and its scan, and the closing
 * rating. The reply's meet field on the server carries the state that each step moves, going from
 * 0 to 1 to 2, then 4, 8 and 9 in these tests. Tests often set that field directly before opening
 * a thread, to start at a given stage. Robolectric draws no frames and has no microphone. So the
 * helpers step the panel's settle animation by hand, and tests plant recording files and
 * MediaPlayer info through reflection on AudioUtils statics.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.at.ma.R;
import cn.at.ma.app.chat.ChatMessage;
import cn.at.ma.app.meet.DriveRouteDetailActivity;
import cn.at.ma.app.meet.LocationSourceActivity;
import cn.at.ma.app.meet.MeetingCode;
import cn.at.ma.app.meet.RouteActivity;
import cn.at.ma.app.meet.WalkRouteDetailActivity;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.zxing.android.CaptureActivity;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MeetingTest extends ChatTestBase {

    /**
     * Gives the resource id the view's drawable was made from, so icon checks compare against
     * R.drawable ids.
     */
    private static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Opens r1 as a party once the meeting has been agreed, and waits for the panel's list. */
    private ShowChatActivity openAgreed(String uid) throws Exception {
        // Setting meet to 2 on the stored reply opens the thread already agreed, skipping the
        // ask-and-agree exchange.
        reply("r1").put("meet", 2);
        login(uid);
        ShowChatActivity activity = openThread("r1", false).get();
        // The panel is created and loads its list after the thread opens. isReady marks that the
        // load is done, so callers can use the panel safely.
        assertTrue(runUntil(() -> activity.meetingPanel != null && activity.meetingPanel.isReady));
        return activity;
    }

    /** Runs the sliding layout's settle animation, which steps on each drawn frame (Robolectric draws none). */
    private static void settle(SlidingUpPanelLayout layout) throws InterruptedException {
        // Thirty 50 ms steps give 1.5 s of clock. Each step calls computeScroll, as a drawn frame
        // would, to move the slide on.
        for (int i = 0; i < 30; i++) {
            runFor(50);
            layout.computeScroll();
        }
    }

    private static void touch(View view, int action) {
        // Sends one event at (5, 5) inside the view with the current uptime. A DOWN and a later UP
        // hold and then release a button.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    @Test
    public void theAskerAsksCancelsAndAsksAgainAndTheReplierAgrees() throws Exception {
        // User 2 is the asker, Lin, and user 1 the replier, Wang.
        login("2");
        ActivityController<ShowChatActivity> linScreen = openThread("r1", false);
        ShowChatActivity lin = linScreen.get();
        assertEquals(string(R.string.ask_meeting), text(lin, R.id.text_reply));
        // Each tap of reply_button goes through a confirmation dialog, which confirm() accepts
        // before the request is sent.
        lin.findViewById(R.id.reply_button).performClick();
        confirm();
        assertTrue(runUntil(() -> lin.itemInfo.meet == 1));
        assertEquals(1, reply("r1").getInt("meet"));
        assertEquals(string(R.string.cancel_meeting), text(lin, R.id.text_reply));
        // Asking adds a notice line to the asker's thread that names the other party.
        assertEquals(string(R.string.notify_meet_item, "Wang"), lin.itemInfo.comments.getLast().getBody());

        lin.findViewById(R.id.reply_button).performClick();
        confirm();
        assertTrue(runUntil(() -> lin.itemInfo.meet == 0));
        assertEquals(0, reply("r1").getInt("meet"));
        assertEquals(string(R.string.ask_meeting), text(lin, R.id.text_reply));
        // Back to two comments: the cancel takes the ask's notice away again.
        assertEquals(2, lin.itemInfo.comments.size());

        lin.findViewById(R.id.reply_button).performClick();
        confirm();
        assertTrue(runUntil(() -> reply("r1").optInt("meet") == 1));
        // The third ask is left pending on the server for the replier to answer.
        linScreen.pause().stop().destroy();

        login("1");
        ShowChatActivity wang = openThread("r1", false).get();
        // Opened as the replier with an ask pending, the screen shows the meeting bar, with
        // go_meeting on text2.
        assertEquals(View.VISIBLE, wang.meetingBar.getVisibility());
        assertEquals(string(R.string.notify_meet_item_self, "Lin"), wang.itemInfo.comments.getLast().getBody());
        assertEquals(string(R.string.go_meeting), text(wang, R.id.text2));
        wang.findViewById(R.id.text2).performClick();
        confirm();
        assertTrue(runUntil(() -> wang.itemInfo.meet == 2));
        assertEquals(2, reply("r1").getInt("meet"));
        // Agreeing moves meet to 2, hides the bar and shows the meeting panel.
        assertEquals(View.GONE, wang.meetingBar.getVisibility());
        assertEquals(View.VISIBLE, wang.meetingPanel.getVisibility());
    }

    @Test
    public void aCancelledMeetingTakesItsTipAwayAndKeepsTheLinesSaidSince() throws Exception {
        // A chat push from the replier. It is reused below, with the name, body and isasker
        // swapped, to make the asker's line.
        String wangSays = "{\"type\":\"item\",\"action\":\"chat\",\"pid\":\"1001\",\"rid\":\"r1\",\"chater\":\"Wang\","
                + "\"body\":\"On my way\",\"sex\":1,\"time\":1797390000000,\"isasker\":0,\"cid\":7}";
        // The asker asks, the replier answers, the asker cancels.
        login("2");
        ActivityController<ShowChatActivity> linScreen = openThread("r1", false);
        ShowChatActivity lin = linScreen.get();
        lin.findViewById(R.id.reply_button).performClick();
        confirm();
        assertTrue(runUntil(() -> lin.itemInfo.meet == 1));
        push(wangSays);
        assertEquals("On my way", lin.itemInfo.comments.getLast().getBody());
        lin.findViewById(R.id.reply_button).performClick();
        confirm();
        assertTrue(runUntil(() -> lin.itemInfo.meet == 0));
        // Three comments: the two earlier lines plus the line said after the ask. The ask's notice
        // is gone and that line stays last.
        assertEquals(3, lin.itemInfo.comments.size());
        assertEquals("On my way", lin.itemInfo.comments.getLast().getBody());
        linScreen.pause().stop().destroy();

        // The replier's screen has the ask, a line and the cancel by push.
        login("1");
        ShowChatActivity wang = openThread("r1", false).get();
        // The replier's screen gets the ask and the cancel as pushes, with the asker's line
        // between them.
        push("{\"type\":\"meet\",\"action\":\"new\",\"pid\":\"1001\",\"rid\":\"r1\"}");
        assertEquals(string(R.string.notify_meet_item_self, "Lin"), wang.itemInfo.comments.getLast().getBody());
        push(wangSays.replace("Wang", "Lin").replace("On my way", "Where are you?").replace("\"isasker\":0", "\"isasker\":1"));
        push("{\"type\":\"meet\",\"action\":\"cancel\",\"pid\":\"1001\",\"rid\":\"r1\"}");
        // Three again: the cancel removes the notice but keeps Where are you?, which was said
        // after it.
        assertEquals(3, wang.itemInfo.comments.size());
        assertEquals("Where are you?", wang.itemInfo.comments.getLast().getBody());
    }

    /** A second thread opened on the same screen (a new intent) takes the bound meeting panel over. */
    @Test
    public void anotherThreadOnTheScreenShowsAndMovesItsOwnMeeting() throws Exception {
        // r1 is agreed and 2002 is at 8, the stage where the rating controls show.
        reply("r1").put("meet", 2);
        reply("2002").put("meet", 8);
        login("2");
        ActivityController<ShowChatActivity> controller = openThread("r1", false);
        ShowChatActivity lin = controller.get();
        assertTrue(runUntil(() -> lin.meetingPanel != null && lin.meetingPanel.isReady));
        assertEquals(View.GONE, lin.meetingPanel.rateContainer.getVisibility());
        // newIntent reuses the same activity and panel. The panel has to rebind to 2002, so the
        // rating goes to that reply and r1 stays at 2.
        controller.newIntent(new Intent(lin, ShowChatActivity.class).putExtra("reply_id", "2002"));
        assertTrue(runUntil(() -> "2002".equals(lin.itemInfo.rid)));
        // The 300 ms lets the panel refresh for the new thread after itemInfo has switched.
        runFor(300);
        assertEquals(View.VISIBLE, lin.meetingPanel.rateContainer.getVisibility());
        lin.meetingPanel.findViewById(R.id.rate_bad).performClick();
        lin.meetingPanel.actionButton.performClick();
        // A bad rating moves 2002 from 8 to 9 and stores good as 0.
        assertTrue(runUntil(() -> reply("2002").optInt("meet") == 9));
        assertEquals(0, reply("2002").getInt("good"));
        assertEquals(2, reply("r1").getInt("meet"));
    }

    @Test
    public void aPartyCancelsAnAgreedMeetingWithAReport() throws Exception {
        ShowChatActivity wang = openAgreed("1");
        // post_close opens a cancel dialog with a report box. Ticking it and typing a reason makes
        // the cancel also file a meet report.
        wang.meetingPanel.findViewById(R.id.post_close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_report)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.et_report)).setText("Did not come");
        confirm();
        assertTrue(runUntil(() -> wang.itemInfo.meet == 0));
        assertEquals(0, reply("r1").getInt("meet"));
        assertEquals("Did not come", data().getJSONArray("meetreports").getJSONObject(0).getString("desc"));
        assertEquals(View.GONE, wang.findViewById(R.id.meet_pan).getVisibility());
        // The thread is back to its two lines: the cancelled agreed meeting leaves no notice
        // behind.
        assertEquals(2, wang.itemInfo.comments.size());

        // Later, Lin asks again and Wang declines: a plain cancel, with no report box, files no report.
        reply("r1").put("meet", 1);
        // With Wang still logged in and meet set to 1, the thread opens as a pending ask that
        // offers refuse_meeting on text1.
        ShowChatActivity again = openThread("r1", false).get();
        assertEquals(string(R.string.refuse_meeting), text(again, R.id.text1));
        again.findViewById(R.id.text1).performClick();
        confirm();
        assertTrue(runUntil(() -> reply("r1").optInt("meet") == 0));
        // Still only one report: declining an ask sends a plain cancel.
        assertEquals(1, data().getJSONArray("meetreports").length());
    }

    @Test
    public void theAgreedPanelLoadsItsLinksAndCollapsesAndExpands() throws Exception {
        ShowChatActivity wang = openAgreed("1");
        MeetingPanel panel = wang.meetingPanel;
        assertEquals(string(R.string.button_meet_confirm), panel.hintText.getText().toString());
        // linkButton starts a tel: intent for the other party's number. In this state the second
        // link button has no click handler.
        panel.linkButton.performClick();
        assertEquals("tel:13800000002", shadowOf(wang).getNextStartedActivity().getData().toString());
        assertFalse(panel.secondLinkButton.hasOnClickListeners());

        // setPanelState only starts the slide. settle runs it to the end so the state listener
        // fires, swapping the icon to shrink when expanded and to enlarge when collapsed.
        panel.panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(panel.panelLayout);
        assertEquals(R.drawable.icon_shrink, drawableOf(panel.expandIcon));
        panel.panelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        settle(panel.panelLayout);
        assertEquals(R.drawable.icon_enlarge, drawableOf(panel.expandIcon));

        // The place strip folds the message list away and back.
        panel.findViewById(R.id.meet_place).performClick();
        // 400 ms covers the fold animation before the list container's visibility is read.
        runFor(400);
        assertEquals(View.GONE, panel.listContainer.getVisibility());
        panel.findViewById(R.id.meet_place).performClick();
        runFor(400);
        assertEquals(View.VISIBLE, panel.listContainer.getVisibility());
    }

    @Test
    public void aHeldTalkButtonRecordsAVoiceMessageThatIsSentAndHeard() throws Exception {
        ShowChatActivity wang = openAgreed("1");
        MeetingPanel panel = wang.meetingPanel;
        // Pressing the talk button starts recording, which sets the private static
        // AudioUtils.recordingPath. The test reads it by reflection.
        touch(panel.recordButton, MotionEvent.ACTION_DOWN);
        // The microphone is a device: the test gives the recording its sound file and length.
        java.lang.reflect.Field pathField = cn.at.ma.util.AudioUtils.class.getDeclaredField("recordingPath");
        pathField.setAccessible(true);
        String path = (String) pathField.get(null);
        byte[] sound = {'#', '!', 'A', 'M', 'R', '\n'};
        // The bytes are written to the recording file, and ShadowMediaPlayer is told the file
        // lasts 3000 ms. The sent message's length therefore comes out as 3 s.
        java.nio.file.Files.write(java.nio.file.Paths.get(path), sound);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // Level 85 shows icon_volume_8 once the 500 ms of clock has let the meter update.
        panel.onVolumeChanged(85); // as the recorder's level poll reports a loud voice
        runFor(500);
        assertEquals(R.drawable.icon_volume_8, drawableOf(panel.volumeIcon));
        touch(panel.recordButton, MotionEvent.ACTION_UP);

        // Releasing sends the clip. It reaches status 1 once the server has it, as the thread's
        // third line (index 2), with type audio, length 3 and the file audio/r1-3.amr.
        ChatMessage voice = panel.messages.getLast();
        assertEquals(3, voice.length);
        assertTrue(runUntil(() -> voice.getStatus() == 1));
        JSONObject line = lines("r1").getJSONObject(2);
        assertEquals("audio", line.getString("type"));
        assertEquals(3, line.getInt("length"));
        assertEquals("audio/r1-3.amr", voice.file);

        // The recording reaches the 61 s limit: the meter shows silence and the release sends nothing.
        touch(panel.recordButton, MotionEvent.ACTION_DOWN);
        // The recorder is fetched by reflection, so its info listener can be fired with
        // MAX_DURATION_REACHED just as the recorder itself would.
        java.lang.reflect.Field recorderField = cn.at.ma.util.AudioUtils.class.getDeclaredField("recorder");
        recorderField.setAccessible(true);
        android.media.MediaRecorder recorder = (android.media.MediaRecorder) recorderField.get(null);
        shadowOf(recorder).getInfoListener().onInfo(recorder, android.media.MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        assertEquals(R.drawable.icon_silence, drawableOf(panel.volumeIcon));
        touch(panel.recordButton, MotionEvent.ACTION_UP);
        runFor(500);
        // Nothing more is sent: the server still holds three lines and the panel one message.
        assertEquals(3, lines("r1").length());
        assertEquals(1, panel.messages.size());

        // Lin plays it on her phone, which has not the sender's cached copy: it is downloaded into her voice cache,
        // the unheard dot goes and the server keeps her hearing it.
        java.io.File cached = new java.io.File(
                cn.at.ma.util.AudioUtils.getAudioPath(cn.at.ma.util.AudioUtils.buildAudioUrl(voice.file)));
        // The sender's cached copy is deleted so that the listener's play has to download the
        // file. The download must hold the same bytes.
        assertTrue(cached.delete());
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                cached.getPath()), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        login("2");
        ShowChatActivity lin = openThread("r1", false).get();
        // Row 2 is the voice line. Tapping its audio icon plays it, marks it heard in the adapter,
        // and adds uid 2 to the line's heard array on the server.
        View row = lin.adapter.getView(2, null, lin.listView);
        ImageView audio = row.findViewById(R.id.chat_audio_icon);
        audio.performClick();
        assertTrue(runUntil(() -> ((ChatMessage) lin.adapter.getItem(2)).getHeard()));
        assertEquals("[\"2\"]", line.getJSONArray("heard").toString());
        assertTrue(runUntil(() -> cached.length() > 0));
        org.junit.Assert.assertArrayEquals(sound, java.nio.file.Files.readAllBytes(cached.toPath()));
    }

    /** The player AudioUtils holds for the voice playing now. */
    private static android.media.MediaPlayer heldPlayer() throws Exception {
        // Reads AudioUtils' private static player, so the test can see which MediaPlayer is held
        // and the state it ends in.
        java.lang.reflect.Field field = cn.at.ma.util.AudioUtils.class.getDeclaredField("player");
        field.setAccessible(true);
        return (android.media.MediaPlayer) field.get(null);
    }

    @Test
    public void aVoicePlayedAgainOrPlayingWhileOneIsRecordedLeavesNoPlayerBehind() throws Exception {
        // Wang's voice message, already in Lin's voice cache.
        lines("r1").put(new JSONObject().put("cid", 3).put("uid", "1").put("type", "audio")
                .put("file", "audio/r1-3.amr").put("length", 3).put("time", 1797381800000L));
        // The voice line is already on the server and its file already cached, so playing needs no
        // download.
        byte[] sound = {'#', '!', 'A', 'M', 'R', '\n'};
        java.io.File cached = new java.io.File(
                cn.at.ma.util.AudioUtils.getAudioPath(cn.at.ma.util.AudioUtils.buildAudioUrl("audio/r1-3.amr")));
        java.nio.file.Files.write(cached.toPath(), sound);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                cached.getPath()), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        reply("r1").put("meet", 2);
        login("2");
        ActivityController<ShowChatActivity> controller = openThread("r1", false);
        ShowChatActivity lin = controller.get();
        assertTrue(runUntil(() -> lin.meetingPanel != null && lin.meetingPanel.isReady));
        ImageView audio = lin.adapter.getView(2, null, lin.listView).findViewById(R.id.chat_audio_icon);

        // She plays it, stops it and plays it again: the first player is let go.
        audio.performClick();
        android.media.MediaPlayer first = heldPlayer();
        audio.performClick();
        audio.performClick();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // While it plays she records an answer; leaving the chat stops the voice.
        android.media.MediaPlayer playing = heldPlayer();
        assertTrue(playing.isPlaying());
        MeetingPanel panel = lin.meetingPanel;
        // A 2000 ms media info on the recording path makes the answer 2 s long, recorded while the
        // voice still plays.
        touch(panel.recordButton, MotionEvent.ACTION_DOWN);
        java.lang.reflect.Field pathField = cn.at.ma.util.AudioUtils.class.getDeclaredField("recordingPath");
        pathField.setAccessible(true);
        String path = (String) pathField.get(null);
        java.nio.file.Files.write(java.nio.file.Paths.get(path), sound);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        runFor(500);
        touch(panel.recordButton, MotionEvent.ACTION_UP);
        assertEquals(2, panel.messages.getLast().length);
        // Destroying the screen must also end the player that is still playing.
        controller.pause().stop().destroy();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void theAskerShowsTheMeetingCodeAndTheScanMovesHerToMet() throws Exception {
        ShowChatActivity lin = openAgreed("2");
        // For the asker in the agreed state, the action button opens MeetingCode. Its text_content
        // is a scan URL holding the rid and the code stored on the reply.
        lin.meetingPanel.actionButton.performClick();
        assertTrue(runUntil(() -> shadowOf(lin).peekNextStartedActivity() != null));
        Intent started = shadowOf(lin).getNextStartedActivity();
        assertEquals(MeetingCode.class.getName(), started.getComponent().getClassName());
        assertEquals("https://api.meeting.example/meethand?type=scan&rid=r1&code=" + reply("r1").getString("code"),
                started.getStringExtra("text_content"));
        MeetingCode code = Robolectric.buildActivity(MeetingCode.class, started).setup().get();
        // MeetingCode draws text_content into img_qr as a bitmap.
        BitmapDrawable qr = (BitmapDrawable) ((ImageView) code.findViewById(R.id.img_qr)).getDrawable();
        assertNotNull(qr.getBitmap());

        // A scan push closes the code screen, toasts wxc_member_joined, and moves the asker to
        // meet 4 with the text_meet_hand2 title.
        push("{\"type\":\"meet\",\"action\":\"scan\",\"pid\":\"1001\",\"rid\":\"r1\",\"member\":\"Wang\"}");
        assertTrue(code.isFinishing());
        assertEquals(string(R.string.wxc_member_joined), lastToast());
        assertEquals(4, lin.itemInfo.meet);
        assertEquals(string(R.string.text_meet_hand2), lin.meetingPanel.titleText.getText().toString());
    }

    @Test
    public void theReplierScansTheCodeFinishesAndTheAskerRates() throws Exception {
        ShowChatActivity wang = openAgreed("1");
        reply("r1").put("code", "123456"); // as the asker's meethand get stored it
        // For the replier, the action button starts CaptureActivity for result with request code
        // 1.
        wang.meetingPanel.actionButton.performClick();
        ShadowActivity.IntentForResult scan = shadowOf(wang).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1, scan.requestCode);

        // A wrong code is refused by the server; the right one moves both to met.
        for (String read : new String[] {"654321", "123456"}) {
            // Each pass builds a fresh capture screen from the same intent and hands handleDecode
            // the scanned URL. The screen returns OK either way, and the server judges the code.
            CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
            capture.handleDecode("https://api.meeting.example/meethand?type=scan&rid=r1&code=" + read, null);
            assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
            shadowOf(wang).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
            if (read.equals("654321")) {
                assertTrue(runUntil(() -> lastToast() != null));
                assertEquals(string(R.string.err_verify_fail), lastToast());
                assertEquals(2, reply("r1").getInt("meet"));
            }
        }
        // Only the matching code moves the reply to 4. The replier's next tap finishes and moves
        // it to 8, where the title asks for a rating.
        assertTrue(runUntil(() -> wang.itemInfo.meet == 4));
        assertEquals(4, reply("r1").getInt("meet"));
        assertEquals(string(R.string.text_meet_hand), wang.meetingPanel.titleText.getText().toString());

        wang.meetingPanel.actionButton.performClick();
        assertTrue(runUntil(() -> wang.itemInfo.meet == 8));
        assertEquals(8, reply("r1").getInt("meet"));
        assertEquals(string(R.string.ask_rate), wang.meetingPanel.titleText.getText().toString());

        // The asker, opening at 8, sees the rating controls. A bad rating moves the reply to 9 and
        // stores good as 0.
        login("2");
        ShowChatActivity lin = openThread("r1", false).get();
        assertEquals(View.VISIBLE, lin.meetingPanel.rateContainer.getVisibility());
        lin.meetingPanel.findViewById(R.id.rate_bad).performClick();
        lin.meetingPanel.actionButton.performClick();
        assertTrue(runUntil(() -> lin.itemInfo.meet == 9));
        assertEquals(9, reply("r1").getInt("meet"));
        assertEquals(0, reply("r1").getInt("good"));
    }

    @Test
    public void thePlaceControlSendsASnapshotOfMyLocation() throws Exception {
        LocationHelper.requestLocation(); // as MainActivity does at start
        ShowChatActivity wang = openAgreed("1");
        // post_send_place starts LocationSourceActivity for result with request code 2. Its addUri
        // control saves a map snapshot and returns the file path as mapFile.
        wang.meetingPanel.findViewById(R.id.post_send_place).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(wang).getNextStartedActivityForResult();
        assertEquals(LocationSourceActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(2, pick.requestCode);

        LocationSourceActivity picker = Robolectric.buildActivity(LocationSourceActivity.class, pick.intent).setup().get();
        runFor(500);
        assertEquals(string(R.string.title_sendLocation), text(picker, R.id.text_title));
        picker.findViewById(R.id.addUri).performClick();
        assertTrue(runUntil(picker::isFinishing));
        Intent result = shadowOf(picker).getResultIntent();
        assertTrue(new java.io.File(result.getStringExtra("mapFile")).length() > 0);
        shadowOf(wang).receiveResult(pick.intent, Activity.RESULT_OK, result);

        // The sent place message reaches status 1. The server line stores the fix as x for
        // longitude and y for latitude, matched to within 1e-6.
        ChatMessage place = wang.meetingPanel.messages.getLast();
        assertTrue(runUntil(() -> place.getStatus() == 1));
        JSONObject line = lines("r1").getJSONObject(2);
        assertEquals("place", line.getString("type"));
        assertEquals(LONGITUDE, line.getDouble("x"), 1e-6);
        assertEquals(LATITUDE, line.getDouble("y"), 1e-6);
    }

    @Test
    public void aNarrowScreensSnapshotIsSentWholeWidth() throws Exception {
        LocationSourceActivity picker = Robolectric.buildActivity(LocationSourceActivity.class).setup().get();
        // A bitmap 200 dp wide and twice as tall, converted to pixels by AppConfig.density, is
        // handed to a. The picker must finish with RESULT_OK and a non-empty mapFile.
        int narrow = (int) (200 * cn.at.ma.AppConfig.density);
        picker.a(android.graphics.Bitmap.createBitmap(narrow, 2 * narrow, android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(new java.io.File(shadowOf(picker).getResultIntent().getStringExtra("mapFile")).length() > 0);
    }

    @Test
    public void aSentPlaceOpensOnTheMapWithDriveWalkAndBusRoutes() throws Exception {
        LocationHelper.requestLocation();
        // A place line is planted in the thread with the current time; its x and y are a longitude
        // and a latitude.
        lines("r1").put(new JSONObject().put("cid", 3).put("uid", "1").put("type", "place").put("place", "East gate")
                .put("file", "place/r1-3.jpg").put("x", 116.4010).put("y", 39.9040).put("time", System.currentTimeMillis()));
        login("2");
        ShowChatActivity lin = openThread("r1", false).get();
        View row = lin.adapter.getView(2, null, lin.listView);
        assertEquals("East gate", text(row, R.id.chat_place_text));
        // Tapping the picture opens the picker in map mode, titled drive. There, addUri starts
        // RouteActivity.
        row.findViewById(R.id.chat_place_picture).performClick();
        Intent map = shadowOf(lin).getNextStartedActivity();
        LocationSourceActivity place = Robolectric.buildActivity(LocationSourceActivity.class, map).setup().get();
        assertEquals(string(R.string.drive), text(place, R.id.text_title));
        place.findViewById(R.id.addUri).performClick();
        Intent routeIntent = shadowOf(place).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), routeIntent.getComponent().getClassName());

        // Drive first: the card gives its time and distance and opens the steps.
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, routeIntent).setup().get();
        runFor(300);
        View card = route.findViewById(R.id.card);
        assertEquals(View.VISIBLE, card.getVisibility());
        // The drive card reads as seconds or minutes, with metres in brackets, such as 45s(300m)
        // or 3min(900m).
        String drive = text(route, R.id.firstline);
        assertTrue(drive, drive.matches("\\d+s\\(\\d+m\\)|\\d+min\\(\\d+m\\)"));
        card.performClick();
        Intent detail = shadowOf(route).getNextStartedActivity();
        assertEquals(DriveRouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        DriveRouteDetailActivity driveDetail = Robolectric.buildActivity(DriveRouteDetailActivity.class, detail).setup().get();
        assertEquals(drive, text(driveDetail, R.id.firstline));
        // The drive detail repeats the card's line and lists one segment.
        assertEquals(1, ((ListView) driveDetail.findViewById(R.id.drive_segment_list)).getAdapter().getCount());

        // Switching to walk and tapping the card opens the walk detail, which carries the same
        // summary line as the card.
        route.findViewById(R.id.route_walk).performClick();
        runFor(300);
        card.performClick();
        Intent walk = shadowOf(route).getNextStartedActivity();
        assertEquals(WalkRouteDetailActivity.class.getName(), walk.getComponent().getClassName());
        WalkRouteDetailActivity walkDetail = Robolectric.buildActivity(WalkRouteDetailActivity.class, walk).setup().get();
        assertEquals(text(route, R.id.firstline), text(walkDetail, R.id.firstline));

        // The bus tab fills bus_segment_list with one entry.
        route.findViewById(R.id.bus).performClick();
        runFor(300);
        assertEquals(1, ((ListView) route.findViewById(R.id.bus_segment_list)).getAdapter().getCount());
    }
}
