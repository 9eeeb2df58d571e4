/*
 * Shows the result of a payment from the "action", "from" and "fee" extras that PayCheckCallback
 * puts in its intent. For recharge it fills in the channel label and the amount. For buyzan it
 * switches the texts, icon and button background to the buy variant. Any other action keeps the
 * layout defaults, and the done button just finishes the screen.
 */
package cn.at.ma.app.user;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;

public class PaySucActivity extends MaToolbarActivity {
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pay_suc;
    }

    @Override
    protected boolean usesScrollView() {
        return false;
    }

    private TextView headerText, descText, fromText, extraText, feeText;

    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.recharge);

        headerText = (TextView) findViewById(R.id.tv_pay_result);
        descText = (TextView) findViewById(R.id.tv_first_title);
        fromText = (TextView) findViewById(R.id.pay_form);
        extraText = (TextView) findViewById(R.id.tv_second_title);
        feeText = (TextView) findViewById(R.id.pay_fee);

        doneButton = (Button) findViewById(R.id.btn_pay_done);
        // Attached before the extras are checked, so the button also works when the action is
        // null.
        doneButton.setOnClickListener(new PaySucDoneClickListener(this));

        Bundle bundle = getIntent().getExtras();
        // With no extras at all the screen closes at once, while a null action leaves the default
        // layout showing.
        if (bundle == null) {
            finish();
            return;
        }

        String action = bundle.getString("action");
        if (action == null)
            return;
        switch (action) {
            case "recharge":
                fromText.setText(bundle.getString("from"));
                feeText.setText("￥" + bundle.getInt("fee"));
                break;
            case "buyzan":
                setTitle(R.string.buy);
                headerText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.buy_suc, 0, 0);
                headerText.setText(R.string.wallet_buy_suc);
                descText.setText(R.string.wallet_buy_count);
                extraText.setText(R.string.wallet_buy_fee);
                // For buyzan, "fee" holds the number of units bought.
                String fee = "" + bundle.getInt("fee");
                fromText.setText(fee);
                // Appending "0" shows the price at 10 per unit, so a count of 7 is shown as ￥70.
                feeText.setText("￥" + fee + "0");
                doneButton.setBackgroundResource(R.drawable.btn_buy_confirm);

                break;
        }
    }
}
