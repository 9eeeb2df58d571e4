package cn.at.ma.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.at.ma.model.AtDraft;

/** A tap on a reply row of DetailActivity opens that reply's chat. Header rows hold no reply. */
final class DetailItemClickListener implements AdapterView.OnItemClickListener {
    private final DetailActivity activity;

    DetailItemClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object reply = parent.getItemAtPosition(position);
        if (reply instanceof AtDraft) {
            Intent it = new Intent(activity, cn.at.ma.app.chat.ChatActivity.class);
            it.putExtra("reply_id", ((AtDraft) reply).rid);
            activity.startActivity(it);
        }
    }
}
