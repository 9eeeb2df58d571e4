/*
 * Lets the user pick male or female and save the choice. Tapping a row records its code, "1" or
 * "2", and moves the check mark to that row. Tapping save sends item "sex" with that code to the
 * server, and SexSaveCallback stores it locally and closes the screen with the result. Every tap
 * disables the tapped view and re-enables it 200 ms later through the handler created in onCreate.
 */
package cn.at.ma.app.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ToastUtils;

import com.loopj.android.http.RequestParams;

public class UserSexActivity extends MaToolbarActivity implements View.OnClickListener {
    private String selectedValue; // 请求接口使用code
    private String itemName; // 更新那个字段，调用用到
    private TextView maleText, femaleText;
    private View saveButton;
    private TextView hintText;
    private Handler handler;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_my_sex;
    }

    @Override
    protected boolean usesScrollView() {
        return false;
    }

    /**
     * A source of 0 removes the right drawable, which clears the mark from the row not chosen.
     */
    private static void setDrawableRight(TextView view, int source) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, source, 0);
    }

    @Override
    public void onClick(final View view) {
        // Disabled first, so further taps on the same view are ignored until the delayed re-enable
        // below or SexSaveCallback's error path.
        view.setEnabled(false);
        itemName = "sex";
        if (view.getId() == R.id.male) {
            selectedValue = "1";
            setDrawableRight(maleText, R.drawable.indicator_selected);
            setDrawableRight(femaleText, 0);
        } else if (view.getId() == R.id.female) {
            selectedValue = "2";
            setDrawableRight(femaleText, R.drawable.indicator_selected);
            setDrawableRight(maleText, 0);
        }else if(view.getId() == R.id.container_send){
            // selectedValue stays null until a row is tapped, so saving before that only shows an
            // error toast and sends nothing.
            if (selectedValue != null) {
                final String key = itemName;
                final String value = selectedValue;
                RequestParams params = new RequestParams();
                params.add("item", key);
                params.add("value", value);

                HttpHelper.asyncGet("https://api.payapp.example/userset", params, new SexSaveCallback(this, key, value, view));
            } else {
                ToastUtils.showToastWithDuration(getString(R.string.err_sex_missing), 0);
            }
        }



        // Runs on every branch, save included, so the save view becomes tappable again even while
        // its request is pending.
        handler.postDelayed(new ReenableViewRunnable(this, view), 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.user_sex);
        setToolbarTitle(R.string.user);

        maleText = (TextView) findViewById(R.id.male);
        femaleText = (TextView) findViewById(R.id.female);

        saveButton = findViewById(R.id.container_send);

        saveButton.setVisibility(View.VISIBLE);

        // The label is looked up inside the save container rather than the whole layout.
        hintText = (TextView) saveButton.findViewById(R.id.tv_send);
        hintText.setText(R.string.button_save);


        saveButton.setOnClickListener(this);
        maleText.setOnClickListener(this);
        femaleText.setOnClickListener(this);
        // Created after the listeners are set; clicks are dispatched only after onCreate returns,
        // so onClick always finds it set.
        handler = new Handler();

    }
}
