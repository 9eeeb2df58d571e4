/*
 * Handles the confirm button by checking the entered reward against the user's balance. If the
 * reward fits, it returns the reward, type id and name, subtype id and name, and both switch
 * states as string extras with RESULT_OK, then finishes. Otherwise it hides the keyboard and shows
 * a dialog that offers recharge or cancel.
 */
package cn.at.ma.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.at.ma.R;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.util.DialogUtils;

final class TypeConfirmClickListener implements View.OnClickListener {
    final TypeChooseActivity activity;
    final String[] typeNames;

    TypeConfirmClickListener(TypeChooseActivity activity, String[] typeNames) {
        this.activity = activity;
        this.typeNames = typeNames;
    }

    @Override
    public final void onClick(View view) {
        // Confirm is enabled by the text watcher only after a positive reward or while the field
        // is fixed at "0", so the text is digits here.
        int amount = Integer.parseInt(activity.rewardInput.getText().toString());
        boolean canConfirm = true;
        // The delayed check of the last keystroke is dropped: the balance is checked here.
        activity.checkHandler.removeCallbacksAndMessages(null);
        // Rounds the balance to the nearest whole number; for example, a fee of 29.6 gives 30 and
        // 29.4 gives 29.
        int balance = (int) (0.5 + UserManager.getInstance().getUser().fee);
        // For example, a reward of 50 against a balance of 30 shows 30 and a shortfall of 20, and
        // recharge asks for 20.
        if (amount > balance) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.rewardInput.getWindowToken(), 0);
            DialogUtils.showConfirmDialog(activity, activity.getString(R.string.not_enough_credits, Integer.valueOf(balance), Integer.valueOf(amount - balance)), new RechargeClickListener(activity, amount, balance), new RechargeCancelClickListener(activity), false);
            canConfirm = false;
        }
        if (canConfirm) {
            Intent intent = new Intent();
            intent.putExtra("reward", activity.rewardInput.getText().toString());
            // Indices are turned back into ids and names here; every value is sent as a string.
            intent.putExtra("typeid", "" + activity.typeData.typeIds[activity.typeIndex]);
            intent.putExtra("typename", typeNames[activity.typeIndex]);
            intent.putExtra("subtypeid", "" + activity.typeData.subtypeIds[activity.typeIndex][activity.subtypeIndex]);
            intent.putExtra("subtypename", activity.typeData.subtypeNames[activity.typeIndex][activity.subtypeIndex]);
            intent.putExtra("award", "" + activity.awardSwitch.isChecked());
            intent.putExtra("multi", "" + activity.multiSwitch.isChecked());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
