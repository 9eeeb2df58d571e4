/*
 * Robolectric tests host UserCenterFragment in a bare FragmentActivity against the fake server.
 * The first signs in through a server session and sid cookie for uid 3, then checks the profile,
 * the my-replies link, and that a view made again after detach and attach is bound again. The
 * second feeds a WeChat auth code through the static WXAPIFactory.testAuthCode, runs
 * WXEntryActivity on the intent the login button fires, and expects the mobile auth screen and the
 * new user's name. The @After method clears that static code so it cannot reach other tests.
 */
package cn.at.ma.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;
import cn.at.ma.app.user.UserManager;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.impl.cookie.BasicClientCookie;

import cn.at.ma.app.user.MobileAuthActivity;
import cn.at.ma.wxapi.WXEntryActivity;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UserCenterOldTest extends AppTestBase {

    @Test
    public void signedInUserShowsAndOpensMyReplies() throws Exception {
        // The token t3 maps to uid 3 on the server, and the cookie carries the same token.
        server.data.getJSONObject("sessions").put("t3", "3");
        BasicClientCookie cookie = new BasicClientCookie("sid", "t3");
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        new PersistentCookieStore(RuntimeEnvironment.getApplication()).addCookie(cookie);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterFragment page = new UserCenterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View root = page.getView();
        // The user loads asynchronously through the cookie session; the wait holds until
        // UserManager has it and the name Zhou is shown.
        assertTrue(runUntil(() -> UserManager.getInstance().getUser() != null
                && "Zhou".equals(((TextView) root.findViewById(R.id.nickname)).getText().toString())));
        assertEquals(View.VISIBLE, root.findViewById(R.id.user_center_view).getVisibility());
        assertEquals("40", ((TextView) root.findViewById(R.id.xin)).getText().toString());
        // Only the mobile binding icon shows for this user; the WeChat one is gone.
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_mobile).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.iv_weixin).getVisibility());

        root.findViewById(R.id.my_reply).performClick();
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(MyListActivity.class.getName(), list.getComponent().getClassName());
        // The my-replies entry opens MyListActivity with list_type "repo".
        assertEquals("repo", list.getStringExtra("list_type"));

        // The view is made again, the fragment kept (as on return from the back stack): it shows the user too.
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        View again = page.getView();
        assertTrue(again != root);
        assertTrue(runUntil(() -> "Zhou".equals(((TextView) again.findViewById(R.id.nickname)).getText().toString())));
        assertEquals("40", ((TextView) again.findViewById(R.id.xin)).getText().toString());
    }

    @After
    public void noWeChatCode() {
        // testAuthCode is static, so it is reset after every test.
        WXAPIFactory.testAuthCode = null;
    }

    @Test
    public void weChatSignInShowsTheUserAndAsksForTheMobile() throws Exception {
        // The server's wxcodes map turns the code code-7 into a WeChat profile for the user Mei.
        server.data.put("wxcodes", new JSONObject().put("code-7", new JSONObject().put("openid", "oid-7")
                .put("nickname", "Mei").put("sex", 2).put("headimgurl", "http://wx.qlogo.cn/mmopen/mei/0")));
        WXAPIFactory.testAuthCode = "code-7";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterFragment page = new UserCenterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View root = page.getView();
        // Before the sign-in the fragment shows its logged-out view.
        assertTrue(runUntil(() -> root.findViewById(R.id.logout_view).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.user_center_view).getVisibility() == View.GONE));

        root.findViewById(R.id.wx_login).performClick();
        Intent wx = shadowOf(host).getNextStartedActivity();
        // WXEntryActivity takes the recorded intent and handles the code, and the sign-in then
        // starts MobileAuthActivity from the host.
        Robolectric.buildActivity(WXEntryActivity.class, wx).setup();
        // The auth screen starts asynchronously, so the test waits for it before taking it.
        assertTrue(runUntil(() -> shadowOf(host).peekNextStartedActivity() != null));
        Intent auth = shadowOf(host).getNextStartedActivity();
        assertEquals(MobileAuthActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("Mei", auth.getStringExtra("nickname"));
        assertEquals("Mei", ((TextView) root.findViewById(R.id.nickname)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.user_center_view).getVisibility());
    }
}
