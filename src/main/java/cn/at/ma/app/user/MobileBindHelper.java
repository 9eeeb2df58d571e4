/*
 * Validates the mobile, SMS code and password fields, requests an SMS code and binds a mobile
 * number through asynchronous posts. requestSmsCode stores the code button and, on success, starts
 * a SendCodeTimer that reads that button back from this helper, so the timer must only run after
 * the button is set. bindMobile disables either the submit button or the submit view and
 * re-enables it on error. On success it updates UserManager and AppPrefs, then closes one of three
 * screens depending on which control submitted.
 */
package cn.at.ma.app.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.settings.location.LocationInfo;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.ToastUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public final class MobileBindHelper {
    Button submitButton;
    Button codeButton;
    View submitView = null;

    /* Returns true when a field is invalid; that field gets the error and the focus */
    public static boolean validateInput(Context context, EditText mobileEdit, EditText codeEdit, EditText passwordEdit, String mobile, String code, String password, boolean ignorePassword) {
        /* Validate input mobile number */
        if (!StringUtils.isPhoneNumber(mobile)) {
            // Checks run in order (mobile, code, password) and stop at the first failure, so only
            // one field gets an error at a time.
            mobileEdit.setError(context.getString(R.string.error_invalid_phone));
            mobileEdit.requestFocus();
            return true;
        }

        /* Validate input mobile code */
        if (code.length() != 6 && code.length() != 4) {
            // Only lengths 4 and 6 pass; for example "12345" fails here and the password is never
            // checked.
            codeEdit.setError(context.getString(R.string.error_invalid_mobile));
            codeEdit.requestFocus();
            return true;
        }

        /* Validate input mobile password */
        if (password.length() < 6 && !ignorePassword) {
            // When ignorePassword is true, any password passes, including an empty one.
            passwordEdit.setError(context.getString(R.string.error_invalid_password));
            passwordEdit.requestFocus();
            return true;
        }

        // False means every check passed and the caller may submit.
        return false;
    }

    public final void requestSmsCode(String mobile, Button codeButtonView) {
        // Kept in a field because SendCodeTimer reads helper.codeButton on every tick and at the
        // end.
        codeButton = codeButtonView;
        // Disabled until the request fails or the 60-second countdown started on success ends.
        codeButton.setEnabled(false);
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", mobile);
        HttpHelper.asyncPost("https://api.app.example/userauth", requestParams, new CachedJsonHandler() {
            @Override
            protected void onError(int error, String errorMsg) {
                // A failed request re-enables the button right away, with no countdown.
                codeButton.setEnabled(true);
                ToastUtils.showResourceToast(errorMsg);
            }

            @Override
            protected void onJsonSuccess(JSONObject response) {
                ToastUtils.showToast(R.string.notice_sms_send);
                // The timer keeps the button disabled and shows the remaining seconds until it
                // finishes.
                SendCodeTimer timer = new SendCodeTimer(MobileBindHelper.this);
                timer.start();
            }
        });
    }

    public final void bindMobile(final String mobile, String code, String password, int sex, Button submitButton, View submitView, final boolean ignorePassword) {

        // A non-null button takes precedence; the view is stored and disabled only when no button
        // is passed.
        if (submitButton != null) {
            this.submitButton = submitButton;
            this.submitButton.setEnabled(false);
        } else if (submitView != null) {
            this.submitView = submitView;
            this.submitView.setEnabled(false);
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", mobile);
        requestParams.put("code", code);
        requestParams.put("pass", password);
        requestParams.put("sex", sex);
        requestParams.put("lang", AppConfig.lang);
        requestParams.put("area", AppConfig.area);

        if (ignorePassword) {
            // Marks the request as a change of number when the password check is skipped.
            requestParams.put("change", 1);
        }
        // Coordinates are sent only when a location is known; otherwise lat, lng, x and y are left
        // out.
        LocationInfo locInfo = LocationHelper.getLocationInfo();
        if (locInfo != null) {
            requestParams.put("lat", locInfo.location.getLatitude());
            requestParams.put("lng", locInfo.location.getLongitude());
            requestParams.put("x", locInfo.point.getX());
            requestParams.put("y", locInfo.point.getY());
        }
        HttpHelper.asyncPost("https://api.app.example/userauth", requestParams, new CachedJsonHandler() {
            @Override
            protected void onError(int error, String errorMsg) {
                ToastUtils.showResourceToast(errorMsg);
                // Re-enables whichever control was stored, checking submitView first; the fields
                // keep values from earlier calls on the same helper.
                if (MobileBindHelper.this.submitView != null) {
                    MobileBindHelper.this.submitView.setEnabled(true);
                } else {
                    MobileBindHelper.this.submitButton.setEnabled(true);
                }
            }

            @Override
            protected void onJsonSuccess(JSONObject object) {
                UserManager manager = UserManager.getInstance();
                ToastUtils.showErrorToast(object);
                // A user whose mobile is already bound gets null here; otherwise the new number is
                // passed.
                manager.notifyMobileSignIn(manager.getUser() != null && manager.getUser().isMobileBound() ? null : mobile, null);
                // The screens refreshed by the result read the user before the profile's reload answers.
                manager.updateField("mobile", mobile);
                AppPrefs prefs = AppPrefs.getInstance();
                prefs.setPhoneNumber(mobile);
                // MobileBindActivity, the older bind screen, submits from its toolbar's container_edit and just closes.
                if (MobileBindHelper.this.submitView != null && MobileBindHelper.this.submitView.getId() == R.id.container_edit) {
                    if (MobileBindActivity.instance != null) MobileBindActivity.instance.finish();
                    return;
                }
                // A submit view other than container_edit comes from BindMobileActivity, which
                // gets RESULT_OK with the number under "phone"; the button path finishes
                // MobileAuthActivity instead.
                if (MobileBindHelper.this.submitView != null) {
                    Intent intent = new Intent();
                    intent.putExtra("phone", mobile);
                    BindMobileActivity.instance.setResult(Activity.RESULT_OK, intent);
                    BindMobileActivity.instance.closeActivity();
                } else {
                    MobileAuthActivity.instance.finish();
                }
            }
        });
    }

}
