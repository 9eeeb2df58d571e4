package cn.at.ma.app.user;

import android.os.Bundle;

import cn.at.ma.atclass.MaToolbarActivity;

/**
 * Shows a fixed layout. onCreate only sets the two titles.
 */
public class UserLevelActivity extends MaToolbarActivity {
    @Override
    protected int getContentLayoutId() {
        return 2130903066;
    }

    @Override
    protected boolean usesScrollView() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(2131231140);
        setToolbarTitle(2131231136);
    }
}
