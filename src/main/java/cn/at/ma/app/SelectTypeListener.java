package cn.at.ma.app;

import android.content.Intent;
import android.view.View;

import cn.at.ma.app.widget.TypeChooseActivity;

/** CreateActivity's type row: the live type picker, answered as request 3. */
final class SelectTypeListener implements View.OnClickListener {
    final CreateActivity activity;

    SelectTypeListener(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The chooser reads the stored post type only when started with extras, as CreateAskActivity starts it;
        // with no reward kept here, it starts from that type.
        activity.startActivityForResult(new Intent(activity, TypeChooseActivity.class).putExtra("reward", (String) null), 3);
    }
}
