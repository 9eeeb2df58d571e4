package cn.at.ma.app.user;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;

/**
 * 绑定身份证
 */
public class IDCBindActivity extends MaToolbarActivity implements View.OnClickListener {

    /**
     * Set to the most recently created screen at the end of onCreate and never cleared in this
     * class.
     */
    public static IDCBindActivity instance = null;

    private View editContainer;
    private BindPresenter bindPresenter;
    private int bindType = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_idc_bind;
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.bind_idc);
        // 输入框默认不弹出键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        editContainer = findViewById(R.id.container_edit);
        editContainer.setVisibility(View.VISIBLE);
        ((TextView) editContainer.findViewById(R.id.tv_tool_edit)).setText(R.string.ok);
        editContainer.setOnClickListener(this);

        // The read-only labels are hidden and the edit fields shown, so this screen always opens
        // ready for input.
        findViewById(R.id.tv_idcname).setVisibility(View.GONE);
        findViewById(R.id.tv_idcno).setVisibility(View.GONE);
        findViewById(R.id.et_idcname).setVisibility(View.VISIBLE);
        findViewById(R.id.et_idcno).setVisibility(View.VISIBLE);

        bindPresenter = new BindPresenter();

        // Assigned last, once the views and presenter exist.
        instance = this;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.container_edit && view.getId() != R.id.btn_code) {
            view.getId();
        }
    }
}
