/*
 * Shows an about screen with the app version and four rows: terms open a web page in
 * WebviewActivity, the score row opens the market entry for this package, feedback opens
 * FeedbackActivity, and the group row shows a dialog of join buttons. The group row is wired only
 * when AppConfig.lang is "zh". onClick disables the tapped view and re-enables it 800 ms later
 * through handler, which onCreate creates. openQqScanner turns a stored token into a deep-link
 * intent.
 */
package cn.at.ma.app.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.AppConfig;
import cn.at.ma.R;
import cn.at.ma.atclass.AlertDialogBuilder;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.share.WeChatShare;
import cn.at.ma.util.DeviceUtils;
import cn.at.ma.util.ToastUtils;

public class AboutActivity extends MaToolbarActivity implements View.OnClickListener {

  /**
   * Created at the end of onCreate; onClick posts the re-enable runnable on it for every click.
   */
  Handler handler;
  /**
   * One token per group button in the dialog; openQqScanner appends it unchanged to the end of the
   * scanner URI.
   */
  String firstQrToken = "VArWgjb44aMiut1DBZXHaoebKq1gvk0v",
          secondQrToken = "z1OTIDCKH7-nLg1GlX01GylDJFyX-mBe",
          thirdQrToken = "cdAAp3Qpk8B1f3Ur5ojgt2E0IYNn5q_Y",
          fourthQrToken = "pQHhKu1rXMZ8rYZZOoXEBCa0kdXzdxk-";

  @Override
  protected final int getContentLayoutId() {
    return R.layout.about;
  }

  @Override
  protected final boolean usesScrollView() {
    return true;
  }

  // 点击事件
  @Override
  public void onClick(final View v) {
    // Disabled first so a double tap cannot open the same screen or dialog twice; the delayed
    // runnable at the end undoes this for every branch, including ids that match none.
    v.setEnabled(false);

    if (v.getId() == R.id.terms) {
      // 使用协议
      String url = "https://app.example/agree"
          + "?format=html"
          + "&lang=" + AppConfig.lang
          + "&coun=" + AppConfig.area;
      Intent intent = new Intent(this, WebviewActivity.class);
      intent.putExtra("title", getString(R.string.terms));
      intent.putExtra("url", url);
      startActivity(intent);

    } else if (v.getId() == R.id.market_score) { // 评分
      DeviceUtils.openMarket(this, getPackageName());

    } else if (v.getId() == R.id.feedback) { // 意见反馈
      Intent intent = new Intent(this, FeedbackActivity.class);
      startActivity(intent);

    } else if (v.getId() == R.id.qq_group) { // 加入 QQ 群
      AlertDialogBuilder dialog = new AlertDialogBuilder(this);
      LayoutInflater inflater = LayoutInflater.from(AboutActivity.this);
      // Inflated with a null parent because the dialog builder hosts the view; each button below
      // calls back into this activity.
      View view = inflater.inflate(R.layout.dialog_qq_group, null);
      view.findViewById(R.id.first_group).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openQqScanner(firstQrToken);
        }
      });
      view.findViewById(R.id.second_group).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openQqScanner(secondQrToken);
        }
      });
      view.findViewById(R.id.third_group).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openQqScanner(thirdQrToken);
        }
      });
      view.findViewById(R.id.fourth_group).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openQqScanner(fourthQrToken);
        }
      });
      view.findViewById(R.id.wechat_group).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          WeChatShare.getInstance(AboutActivity.this).openOfficialAccount();
        }
      });
      // Cancelable, so the user can close it without choosing a group.
      dialog.setView(view).setCancelable(true).show();
    }

    // 防止重复点击
    handler.postDelayed(new Runnable() {
      public void run() {
        v.setEnabled(true);
      }
    }, 800);
  }

  // 调用 QQ 扫一扫
  public final boolean openQqScanner(String token) {
    Intent intent = new Intent();
    intent.setData(
        Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
            + token));
    try {
      startActivity(intent);
      return true;
    } catch (Exception e) {
      ToastUtils.showToastWithDuration(getString(R.string.qq_scan_tips), 0);
      return false;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.about);
    setToolbarTitle(R.string.settings);

    // 版本号
    String version = getString(R.string.version) + " " + DeviceUtils.getVersionName(this);
    ((TextView) findViewById(R.id.version)).setText(version);

    findViewById(R.id.terms).setOnClickListener(this);
    findViewById(R.id.market_score).setOnClickListener(this);
    findViewById(R.id.feedback).setOnClickListener(this);

    // Outside Chinese, the row and its separator are both hidden, so no stray divider remains.
    if (AppConfig.lang.equals("zh")) {
      findViewById(R.id.qq_group).setOnClickListener(this);
    } else {
      findViewById(R.id.qq_group).setVisibility(View.GONE);
      findViewById(R.id.qq_seprator).setVisibility(View.GONE);
    }

    handler = new Handler();
  }
}
