/*
 * Groundwork for the reply-thread tests. Before each test it clears the chat and push classes'
 * static state; JUnit runs the superclass's @Before first, so the server is already up. The
 * helpers read and edit the server's JSON state by reflection and log a user in through both a
 * session cookie and UserManager. Others open ShowChatActivity and wait for its load, press dialog
 * buttons, feed pushes straight to PushReceiver and read the last toast, so the tests work at the
 * level of taps and server records.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.MaApplication;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.app.user.UserManager;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A reply thread's screens against the stub server: users 1 Wang (replier of r1), 2 Lin (asker), 3 Zhou. */
public abstract class ChatTestBase extends AppTestBase {

    /** The chat and push classes keep listeners, counters and screens in static fields: start each test afresh. */
    @Before
    public void resetChatStatics() throws Exception {
        // Each pair names a class and one of its static fields, which is set to null so a screen
        // or manager kept from an earlier test's application is not reused.
        String[][] fields = {
            {"cn.at.ma.app.ShowChatActivity", "instance"}, {"cn.at.ma.app.MeetingPanel", "instance"},
            {"cn.at.ma.app.chat.Notifier", "notificationManager"},
        };
        for (String[] f : fields) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Each field must hold a Map or a List and is emptied in place. Any other type fails the
        // List cast with ClassCastException, and a null field fails with NullPointerException.
        for (String name : new String[] {"repoListeners", "chatInterceptors", "meetInterceptors", "repoCounts",
                "chatCounts", "meetCounts"}) {
            java.lang.reflect.Field field = cn.at.ma.app.receiver.PushDispatcher.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof java.util.Map) ((java.util.Map<?, ?>) value).clear();
            else ((java.util.List<?>) value).clear();
        }
        // Puts DialogUtils' two static tip fields back to false and null so one test's dialog
        // choice does not reach the next.
        cn.at.ma.util.DialogUtils.tipChecked = false;
        cn.at.ma.util.DialogUtils.tipText = null;
    }

    /** The server's state (package-private in StubServer). */
    protected JSONObject data() {
        try {
            // The field is read by reflection and returns the server's own object, not a copy, so
            // puts and removes made through data() change what the server answers next.
            java.lang.reflect.Field field = server.getClass().getDeclaredField("data");
            field.setAccessible(true);
            return (JSONObject) field.get(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in as a seeded user as the app holds a login: the server's session cookie and UserManager's user. */
    protected void login(String uid) throws Exception {
        // The server's "sessions" map ties a token to a uid, and the cookie carries the same
        // token. For uid "3" the token is "t3", and requests sent with sid=t3 count as user 3.
        data().getJSONObject("sessions").put("t" + uid, uid);
        PersistentCookieStore store = new PersistentCookieStore(MaApplication.getInstance());
        // Clears any cookie left from an earlier login so only this user's session goes with
        // requests.
        store.clear();
        BasicClientCookie cookie = new BasicClientCookie("sid", "t" + uid);
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        store.addCookie(cookie);
        // UserManager gets the same seeded record, so the app's logged-in user agrees with the
        // session the server sees.
        UserManager.getInstance().setUser(UserInfo2.fromJson(user(uid)));
    }

    protected JSONObject user(String uid) {
        return find(data().optJSONArray("users"), "uid", uid);
    }

    protected JSONObject reply(String rid) {
        return find(data().optJSONArray("replies"), "rid", rid);
    }

    protected JSONArray lines(String rid) {
        // Threads are keyed by reply id; optJSONArray gives null for an id with no thread.
        return data().optJSONObject("threads").optJSONArray(rid);
    }

    /**
     * Linear search that returns the first object whose key, read with optString, equals the
     * value, or null when none does. A missing array throws NullPointerException at length(), and
     * so does an element that is not an object.
     */
    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optString(key).equals(value)) return array.optJSONObject(i);
        }
        return null;
    }

    /** Opens a reply's thread as the detail screen's reply tap does, and waits for it to load. */
    protected static ActivityController<ShowChatActivity> openThread(String rid, boolean meet) throws Exception {
        // The extras are the ones the detail screen's reply tap sends: the reply id and whether it
        // is a meeting thread.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowChatActivity.class)
                .putExtra("reply_id", rid).putExtra("ismeet", meet);
        ActivityController<ShowChatActivity> controller = Robolectric.buildActivity(ShowChatActivity.class, intent).setup();
        ShowChatActivity activity = controller.get();
        // Waits until the screen has its item or has closed itself, as a refused thread does, for
        // up to runUntil's 20 s of app time. The result is ignored, so a timeout shows up in the
        // caller's assertions instead.
        runUntil(() -> activity.itemInfo != null || activity.isFinishing());
        runFor(300); // the header's animators are built 200 ms after the first layout
        return controller;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses OK on the dialog shown last (util.DialogUtils' dialogs). */
    protected static void confirm() throws Exception {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog has already been dismissed, before any button is
        // looked for.
        assertTrue(dialog.isShowing());
        // The button is found by the platform's OK label; a dialog whose button reads otherwise
        // gives null and a NullPointerException here.
        findButton(dialog.getWindow().getDecorView(), string(android.R.string.ok)).performClick();
        runFor(100);
    }

    /**
     * Depth-first search of the view tree for the first Button whose text equals the label
     * exactly; returns null when there is none.
     */
    private static View findButton(View view, String label) {
        if (view instanceof android.widget.Button && label.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((android.view.ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Hands a push to the app as Getui's broadcast does. */
    protected static void push(String json) throws Exception {
        // The intent carries the extras the push broadcast carries: an int "action" and the JSON
        // as UTF-8 bytes in "payload". onReceive is called directly, so the push is handled before
        // this method returns.
        Intent intent = new Intent().putExtra("action", 10001).putExtra("payload", json.getBytes("UTF-8"));
        new cn.at.ma.app.receiver.PushReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    /** The text of the toast shown last, plain or with the app's status icon (a custom view). */
    protected static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown since the last reset.
        if (toast == null) return null;
        CharSequence text = ShadowToast.getTextOfLatestToast();
        // A toast built with a custom view has no text of its own in ShadowToast, so its view is
        // searched for the first TextView.
        return text != null && text.length() > 0 ? text.toString() : textIn(toast.getView());
    }

    /**
     * Depth-first; returns the first TextView found, even one with empty text, or null when the
     * tree has none.
     */
    private static String textIn(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String found = textIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static String string(int id, Object... args) {
        // Formats the string resource with the arguments filling its placeholders, as the app's
        // own messages are built.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
