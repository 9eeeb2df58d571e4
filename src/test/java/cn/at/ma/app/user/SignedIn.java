package cn.at.ma.app.user;

import cn.at.ma.AppTestBase;
import cn.at.ma.app.MainActivity;
import cn.at.ma.app.ProfileFragment;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A signed-in start: the server holds a session for uid, the app's cookie store its cookie, as a login leaves them. */
public final class SignedIn {

    private SignedIn() {
    }

    /** Starts MainActivity signed in as uid and waits until the profile page has loaded the user. */
    public static MainActivity start(StubServer server, String uid) throws Exception {
        // Screens of earlier tests are gone: they take no more pushes.
        for (String listeners : new String[] {"repoListeners", "chatInterceptors", "meetInterceptors"}) {
            java.lang.reflect.Field field = cn.at.ma.app.receiver.PushDispatcher.class.getDeclaredField(listeners);
            field.setAccessible(true);
            ((java.util.List<?>) field.get(null)).clear();
        }
        server.data.getJSONObject("sessions").put("t" + uid, uid);
        BasicClientCookie cookie = new BasicClientCookie("sid", "t" + uid);
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        new PersistentCookieStore(RuntimeEnvironment.getApplication()).addCookie(cookie);
        MainActivity activity = AppTestBase.startMain();
        AppTestBase.runUntil(() -> UserManager.getInstance().getUser() != null
                && ProfileFragment.getInstance().getView().findViewById(cn.at.ma.R.id.button_post_list).hasOnClickListeners());
        return activity;
    }
}
