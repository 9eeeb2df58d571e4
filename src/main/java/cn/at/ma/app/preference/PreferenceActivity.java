/*
 * Settings screen: three switches (push, multi, silent) save on toggle, and five distance rows
 * save a distance value. Other rows open ContactActivity or AboutActivity or confirm a logout.
 * Every save goes through one SettingsPage as key, value, view and activity. instance holds the
 * most recently created activity; the toggle listeners pass it to saveSetting and getInstance
 * returns it. A shared touch listener turns off swiping while a switch is pressed.
 */
package cn.at.ma.app.preference;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import cn.at.ma.R;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.atclass.OnToggleListener;
import cn.at.ma.atclass.SwitchButton;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.DialogUtils;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.SettingsPage;
import cn.at.ma.util.ToastUtils;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * 设定
 */
public class PreferenceActivity extends MaToolbarActivity implements View.OnClickListener {

  /**
   * Key and value of the latest saveSetting call.
   */
  String settingKey, settingValue;
  SettingsPage settings;
  /**
   * Static; set in onCreate and not cleared here, so it refers to the last activity created.
   */
  static PreferenceActivity instance;
  private SwitchButton pushSwitch;
  private SwitchButton multiSwitch;
  private SwitchButton silentSwitch;

  @Override
  protected final int getContentLayoutId() {
    return R.layout.preference;
  }

  @Override
  protected final boolean usesScrollView() {
    return true;
  }

  private void reenableAfterDelay(final View view) {
    settings.handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        view.setEnabled(true);
      }
    }, 800);
  }

  @Override
  public void onClick(final View v) {
    v.setEnabled(false);

    switch (v.getId()) {
      case R.id.contact:
        startActivity(new Intent(PreferenceActivity.this, ContactActivity.class));
        reenableAfterDelay(v);
        break;
      case R.id.about:
        startActivity(new Intent(PreferenceActivity.this, AboutActivity.class));
        reenableAfterDelay(v);
        break;
      case R.id.exit:
        // On confirm, the logout request is sent. Only a JSON success logs out locally, shows a
        // toast and closes this screen; errors are ignored, so the user stays logged in and on
        // this screen.
        DialogUtils.showConfirmDialog(this, getString(R.string.logout_message), new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
            HttpHelper.asyncGet("https://api.app.example/userlogout", null, new CachedJsonHandler() {
              @Override
              protected void onError(int code, String message) {
              }

              @Override
              protected void onJsonSuccess(JSONObject responseJson) {
                UserManager.getInstance().logout(); // 帐户登出
                ToastUtils.showToast(R.string.logout_succeeded);
                PreferenceActivity.this.finish();
              }
            });
          }
        }, null, true);
        // Re-enabled on the timer after the dialog is shown, not after the request finishes.
        reenableAfterDelay(v);
        break;
      default:
        // A matching id at index i selects distances[i]; ids not in viewIds fall through without
        // saving.
        int index = Arrays.asList(settings.viewIds).indexOf(v.getId());
        if (index != -1) {
          settingKey = "dist";
          settingValue = Integer.toString(settings.distances[index]);
          // Picking the distance already stored returns before anything is disabled further or
          // saved.
          if (settings.distances[index] == settings.getUserInfo().distance) return;
          settings.disableItems(this);
          settings.saveSetting(settingKey, settingValue, v, this);
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.action_settings);
    instance = this;
    settings = new SettingsPage();

    pushSwitch = (SwitchButton) findViewById(R.id.push_switch);
    multiSwitch = (SwitchButton) findViewById(R.id.multi_switch);
    silentSwitch = (SwitchButton) findViewById(R.id.silent_switch);
    // 开关
    pushSwitch.setChecked(settings.getUserInfo().push);
    multiSwitch.setChecked(settings.getUserInfo().multi);
    silentSwitch.setChecked(settings.getUserInfo().silent);
    pushSwitch.setOnToggleListener(new OnToggleListener() {
      @Override
      public void onToggle(SwitchButton button, boolean on) {
        // 保存设置
        settingKey = "push";
        settingValue = on ? "1" : "0";
        settings.saveSetting(settingKey, settingValue, button, instance);
      }
    });
    pushSwitch.setOnTouchListener(touchListener);
    multiSwitch.setOnToggleListener(new OnToggleListener() {
      @Override
      public void onToggle(SwitchButton button, boolean on) {
        settingKey = "multi";
        settingValue = on ? "1" : "0";
        settings.saveSetting(settingKey, settingValue, button, instance);
      }
    });
    multiSwitch.setOnTouchListener(touchListener);
    silentSwitch.setOnToggleListener(new OnToggleListener() {
      @Override
      public void onToggle(SwitchButton button, boolean on) {
        // 静音开关
        settingKey = "silent";
        settingValue = on ? "1" : "0";
        settings.saveSetting(settingKey, settingValue, button, instance);
      }
    });
    silentSwitch.setOnTouchListener(touchListener);

    // Called once settings exists, before the row listeners are attached.
    settings.refreshSelection(this);
    findViewById(R.id.contact).setOnClickListener(this);
    findViewById(R.id.dist1).setOnClickListener(this);
    findViewById(R.id.dist2).setOnClickListener(this);
    findViewById(R.id.dist3).setOnClickListener(this);
    findViewById(R.id.dist4).setOnClickListener(this);
    findViewById(R.id.dist5).setOnClickListener(this);
    findViewById(R.id.about).setOnClickListener(this);
    findViewById(R.id.exit).setOnClickListener(this);
  }

  // 按住开关时停用滑动
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          setSwipeEnabled(false);
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          setSwipeEnabled(true);
          break;
      }
      return false;
    }
  };

  /**
   * Null until the first onCreate runs.
   */
  public static PreferenceActivity getInstance() { return instance; }
}
