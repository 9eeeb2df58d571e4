/*
 * Shows the user level page from its layout alone, setting the screen and toolbar titles; it loads
 * no data and attaches no listeners.
 */
package cn.at.ma.app.user;

import android.os.Bundle;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;

public class UserLevelActivity extends MaToolbarActivity {
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_user_level;
    }

    @Override
    protected boolean usesScrollView() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user_level);
        setToolbarTitle(R.string.user);
    }
}
