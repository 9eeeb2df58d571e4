/*
 * Binds a mobile number and a new password to signed-in account "4" through MobileBindActivity.
 * The test enters a number and asks for an SMS code, then reads the code that the server stored in
 * server.data's sms object under that number and submits it. Afterwards both the server's user
 * record and UserManager's user must carry the new mobile.
 */
package cn.at.ma.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import cn.at.ma.AppTestBase;
import cn.at.ma.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MobileBindTest extends AppTestBase {

    @Test
    public void bindsTheMobileWithTheSmsCodeAndCloses() throws Exception {
        SignedIn.start(server, "4");
        // Built without an intent, so the screen works from the signed-in user alone.
        MobileBindActivity bind = Robolectric.buildActivity(MobileBindActivity.class).setup().get();
        assertEquals(bind.getString(R.string.bind_mobile), ((TextView) bind.findViewById(R.id.toolbar_title)).getText().toString());
        ((EditText) bind.findViewById(R.id.et_mobile)).setText("13900000004");
        bind.findViewById(R.id.btn_code).performClick();
        JSONObject state = server.data;
        assertTrue(runUntil(() -> state.optJSONObject("sms") != null && state.optJSONObject("sms").has("13900000004")));
        ((EditText) bind.findViewById(R.id.et_code)).setText(state.getJSONObject("sms").getString("13900000004"));
        ((EditText) bind.findViewById(R.id.et_pass)).setText("newpass4");
        bind.findViewById(R.id.container_edit).performClick();
        assertTrue(runUntil(() -> bind.isFinishing()));
        // Finds the record by uid; if none has uid "4", qian stays null and the next assertion
        // throws.
        JSONObject qian = null;
        for (int i = 0; i < state.getJSONArray("users").length(); i++) {
            if ("4".equals(state.getJSONArray("users").getJSONObject(i).optString("uid"))) qian = state.getJSONArray("users").getJSONObject(i);
        }
        assertEquals("13900000004", qian.getString("mobile"));
        assertEquals("newpass4", qian.getString("pass"));
        assertEquals("13900000004", UserManager.getInstance().getUser().mobile);
    }
}
