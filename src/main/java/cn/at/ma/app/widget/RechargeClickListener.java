/*
 * Opens PayActivity to top up the shortfall when the user accepts the not-enough-credits dialog,
 * sending action "recharge" and fee as requested minus balance. For example, reward 50 with
 * balance 30 sends fee 20.
 */
package cn.at.ma.app.widget;

import android.content.Intent;
import android.view.View;

import cn.at.ma.app.user.PayActivity;

final class RechargeClickListener implements View.OnClickListener {
    final TypeChooseActivity activity;
    final int requested;
    final int balance;

    RechargeClickListener(TypeChooseActivity activity, int requested, int balance) {
        this.activity = activity;
        this.requested = requested;
        this.balance = balance;
    }

    @Override
    public final void onClick(View view) {
        Intent goIntent = new Intent(activity.getBaseContext(), PayActivity.class);
        goIntent.putExtra("action", "recharge");
        goIntent.putExtra("fee", requested - balance);
        activity.startActivity(goIntent);
    }
}
