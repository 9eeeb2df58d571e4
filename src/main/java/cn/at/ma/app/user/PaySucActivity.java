package cn.at.ma.app.user;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import cn.at.ma.atclass.MaToolbarActivity;

/**
 * Success screen that reads the "action", "from" and "fee" extras.
 */
public class PaySucActivity extends MaToolbarActivity {
    @Override
    protected int getContentLayoutId() {
        return 2130903062;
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

        setTitle(2131231016);

        headerText = (TextView) findViewById(2131427464);
        descText = (TextView) findViewById(2131427465);
        fromText = (TextView) findViewById(2131427466);
        extraText = (TextView) findViewById(2131427467);
        feeText = (TextView) findViewById(2131427468);

        doneButton = (Button) findViewById(2131427469);
        // Attached before the extras check, so the done button works even when no action matches.
        doneButton.setOnClickListener(new PaySucDoneClickListener(this));

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // Without extras there is nothing to show.
            finish();
            return;
        }

        String action = bundle.getString("action");
        if (action == null)
            return;
        // Only "recharge" and "buyzan" fill in details. Other actions keep the layout defaults.
        switch (action) {
            case "recharge":
                fromText.setText(bundle.getString("from"));
                feeText.setText("￥" + bundle.getInt("fee"));
                break;
            case "buyzan":
                setTitle(2131230799);
                headerText.setCompoundDrawablesWithIntrinsicBounds(0, 2130837562, 0, 0);
                headerText.setText(2131231170);
                descText.setText(2131231167);
                extraText.setText(2131231168);
                String fee = "" + bundle.getInt("fee");
                fromText.setText(fee);
                // Appending "0" shows ten times the count, e.g. fee 5 shows "￥50", matching ten
                // per zan in PayActivity.
                feeText.setText("￥" + fee + "0");
                doneButton.setBackgroundResource(2130837551);

                break;
        }
    }
}
