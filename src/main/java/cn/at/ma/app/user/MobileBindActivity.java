/*
 * Screen where the user binds a phone number. It pre-fills the number field from stored
 * preferences when that value passes StringUtils.isMobileNumber, and it takes the sex from the
 * logged-in user when there is one. The actual work goes to a MobileBindHelper that onCreate
 * creates. The toolbar's edit container acts as the confirm action: its click reads the three
 * fields, runs MobileBindHelper.validateInput and, depending on its result, calls bindMobile. The
 * code button requests an SMS code for a valid number, and the permit view opens the agreement in
 * WebviewActivity. onClick relies on the views and the helper that onCreate sets up.
 */
package cn.at.ma.app.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.app.WebviewActivity;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.StringUtils;

/**
 * 绑定手机号
 */
public class MobileBindActivity extends MaToolbarActivity implements View.OnClickListener {

    /**
     * Set to the most recently created screen at the end of onCreate and cleared by its onDestroy in this
     * class.
     */
    public static MobileBindActivity instance = null;

    /**
     * Toolbar container shown with the R.string.ok text as a confirm action; clicking it starts
     * the bind.
     */
    private View editContainer;
    private Button codeButton;
    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText passEdit;
    /**
     * Created once in onCreate and used by both the confirm action and the code button.
     */
    private MobileBindHelper bindHelper;
    /**
     * Used when no user is logged in; otherwise replaced by the logged-in user's sex in
     * onCreate.
     */
    private int sex = 2;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_mobile_bind;
    }

    @Override
    protected boolean usesScrollView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.bind_mobile);
        // 输入框默认不弹出键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        editContainer = findViewById(R.id.container_edit);
        editContainer.setVisibility(View.VISIBLE);
        ((TextView) editContainer.findViewById(R.id.tv_tool_edit)).setText(R.string.ok);
        editContainer.setOnClickListener(this);

        codeButton = (Button) findViewById(R.id.btn_code);
        codeButton.setOnClickListener(this);

        mobileEdit = ((EditText) findViewById(R.id.et_mobile));
        // The code field also uses TYPE_CLASS_PHONE, so both fields bring up a phone keypad rather
        // than a full keyboard.
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit = ((EditText) findViewById(R.id.et_code));
        codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        passEdit = ((EditText) findViewById(R.id.et_pass));
        findViewById(R.id.permit).setOnClickListener(this);

        String oldMobile = AppPrefs.getPhoneNumber();
        // A stored number that is missing or fails the mobile check is not shown, so the field
        // stays empty in that case.
        if (oldMobile != null && StringUtils.isMobileNumber(oldMobile)) {
            mobileEdit.setText(oldMobile);
        }

        UserInfo2 userInfo = UserManager.getInstance().getUser();
        // With no logged-in user, sex keeps its default of 2.
        if (userInfo != null) {
            sex = userInfo.sex;
        }

        bindHelper = new MobileBindHelper();

        // Set last, after every view and the helper are ready, so anything reaching the screen
        // through instance finds it fully set up.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points to this screen, so destroying an older screen does not
        // wipe out a newer one that has since replaced it.
        if (instance == this) instance = null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.container_edit) {
            // All three fields are read as plain strings. They go to validateInput along with
            // their EditTexts, and to bindMobile along with sex.
            String mobile = mobileEdit.getText().toString();
            String pass = passEdit.getText().toString();
            String code = codeEdit.getText().toString();

            // 检测表单是否填写正确；验证成功就发送Http请求
            if (!MobileBindHelper.validateInput(this, mobileEdit, codeEdit, passEdit, mobile, code, pass, false)) {

                bindHelper.bindMobile(mobile, code, pass, sex, null, editContainer, false);
            }

        } else if (view.getId() == R.id.btn_code) {

            String mobile = mobileEdit.getText().toString();
            // The number is checked locally first. On failure the error goes onto the field and
            // focus moves there, and no SMS request is sent.
            if (!StringUtils.isMobileNumber(mobile)) {
                mobileEdit.setError("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5929\u671d\u624b\u673a\u53f7");
                mobileEdit.requestFocus();
            } else {
                bindHelper.requestSmsCode(mobile, codeButton);
            }

        } else if (view.getId() == R.id.permit) {
            // Opens the agreement page in WebviewActivity, passing the "title" and "url" extras it
            // reads.
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("title", getString(R.string.permit));
            intent.putExtra("url", "https://provider.example/agree?lang=html");
            startActivity(intent);
        }
    }
}
