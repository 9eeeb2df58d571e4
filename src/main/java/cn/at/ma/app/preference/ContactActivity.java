/*
 * Edits the user's mobile number and WeChat id, each behind a checkbox, and keeps at least one of
 * the two channels checked. When a channel is unchecked, the other checkbox is disabled so it
 * cannot be unchecked too, and the unchecked channel's input is disabled. Checkbox changes are
 * saved at once through SettingsPage.saveSetting. The save button validates the field of each
 * checked channel, saves the valid ones, toasts and finishes. onCreate restores both boxes and
 * fills the inputs from stored user info.
 */
package cn.at.ma.app.preference;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.util.PhoneUtils;
import cn.at.ma.util.SettingsPage;
import cn.at.ma.util.StringUtils;
import cn.at.ma.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系方式
 */
public class ContactActivity extends MaToolbarActivity implements View.OnClickListener {

  /**
   * Key and value of the latest saveSetting call; overwritten before each call.
   */
  private String changedKey;
  private String changedValue;
  private SettingsPage settings;
  private CheckBox mobileCheck;
  private CheckBox wechatCheck;
  private EditText mobileInput;
  private EditText wechatInput;
  private boolean mobileEnabled;
  private boolean wechatEnabled;
  private View submitButton;

  @Override
  protected final int getContentLayoutId() {
    return R.layout.contact;
  }

  @Override
  protected final boolean usesScrollView() {
    return true;
  }

  /**
   * 200 ms lockout, using the handler owned by SettingsPage.
   */
  private void reenableAfterDelay(final View view) {
    settings.handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        view.setEnabled(true);
      }
    }, 200);
  }

  @Override
  public void onClick(final View v) {
    // CheckBox toggles before its click listener runs, so the values read here are already the new
    // states. Every path re-enables v, either at the end or just before an early return.
    v.setEnabled(false);
    boolean mobileChecked = mobileCheck.isChecked();
    boolean wechatChecked = wechatCheck.isChecked();

    switch (v.getId()) {
      case R.id.mcheck:
        // Acts only while WeChat is checked. Example: both checked, user unchecks mobile, so
        // mobileChecked is false; wechatCheck and mobileInput are disabled, WeChat is locked on,
        // and "mcheck" is saved as "0".
        if (wechatChecked) {
          if (mobileChecked) {
            wechatCheck.setEnabled(true);
            mobileInput.setEnabled(true);
          } else {
            wechatCheck.setEnabled(false);
            mobileInput.setEnabled(false);
          }

          // 正式提交
          changedKey = "mcheck";
          changedValue = mobileChecked ? "1" : "0";
          settings.saveSetting(changedKey, changedValue, v, this);
        }
        break;

      case R.id.wcheck:
        if (mobileChecked) {
          if (wechatChecked) {
            mobileCheck.setEnabled(true);
            wechatInput.setEnabled(true);
          } else {
            mobileCheck.setEnabled(false);
            wechatInput.setEnabled(false);
          }

          changedKey = "wcheck";
          changedValue = wechatChecked ? "1" : "0";
          settings.saveSetting(changedKey, changedValue, v, this);
        }
        break;

      case R.id.action_right:
        // 手机和微信验证
        String mobile = mobileInput.getText().toString(), wechat = wechatInput.getText().toString();
        // A letter followed by 5 to 19 letters, digits, underscores or hyphens, so 6 to 20
        // characters in all; "a12345" matches, "1abcde" does not.
        Pattern wechatPattern = Pattern.compile("^[a-zA-Z]{1}[0-9a-zA-Z_-]{5,19}$");
        Matcher matcher = wechatPattern.matcher(wechat);

        // 手机和微信至少一个得有
        if (mobileChecked) {
          if (!StringUtils.isPhoneNumber(mobile)) {
            mobileInput.setError(getString(R.string.not_a_legit_mobile));
            mobileInput.requestFocus();
            reenableAfterDelay(v);
            return;
          } else {
            changedKey = "mobile";
            changedValue = mobile;
            settings.saveSetting(changedKey, changedValue, mobileInput, this);
          }
        }

        if (wechatChecked) {
          if (!matcher.matches()) {
            wechatInput.setError(getString(R.string.format_of_wechat_is_wrong));
            wechatInput.requestFocus();
            reenableAfterDelay(v);
            return;
          } else {
            changedKey = "wechat";
            changedValue = wechat;
            settings.saveSetting(changedKey, changedValue, wechatInput, this);
          }
        }

        // Reached only when every checked field passed its check.
        ToastUtils.showStatusToast(getString(R.string.save_preference_success), true);
        finish();
        break;
      default:
    }
    reenableAfterDelay(v);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.contact_info);
    setToolbarTitle(R.string.settings);
    // Keeps the keyboard closed when the screen opens.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    settings = new SettingsPage();

    // 标题
    submitButton = findViewById(R.id.action_right);
    submitButton.setVisibility(View.VISIBLE);
    ((TextView) submitButton.findViewById(R.id.title)).setText(R.string.save);
    submitButton.setOnClickListener(this);

    // 复选框
    mobileEnabled = settings.getUserInfo().mobileCheck;
    wechatEnabled = settings.getUserInfo().wechatCheck;
    mobileCheck = (CheckBox) findViewById(R.id.mcheck);
    wechatCheck = (CheckBox) findViewById(R.id.wcheck);
    mobileCheck.setChecked(mobileEnabled);
    wechatCheck.setChecked(wechatEnabled);
    mobileCheck.setOnClickListener(this);
    wechatCheck.setOnClickListener(this);

    // 输入框
    mobileInput = (EditText) findViewById(R.id.mobile_text);
    wechatInput = (EditText) findViewById(R.id.wechat_text);
    // Applies the same coupling as onClick to the stored state, so the screen opens consistent
    // with it.
    if (!mobileEnabled) {
      wechatCheck.setEnabled(false);
      mobileInput.setEnabled(false);
    }
    if (!wechatEnabled) {
      mobileCheck.setEnabled(false);
      wechatInput.setEnabled(false);
    }

    // 格式化填充内容
    String inputMobile = settings.getUserInfo().mobile, inputPhone = settings.getUserInfo().phone,
        localMobile = PhoneUtils.getLocalPhoneNumber(this);
    if (!StringUtils.isPhoneNumber(inputMobile)
        && StringUtils.isPhoneNumber(inputPhone)) {
      inputMobile = inputPhone;
    } else if (!StringUtils.isPhoneNumber(inputMobile)
        && StringUtils.isPhoneNumber(localMobile)) {
      inputMobile = localMobile;
    } else if (!StringUtils.isPhoneNumber(inputMobile)) {
      inputMobile = "";
    }
    mobileInput.setText(inputMobile);
    wechatInput.setText(settings.getUserInfo().wechat);
  }
}
