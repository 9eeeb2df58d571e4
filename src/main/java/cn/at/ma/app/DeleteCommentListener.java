/*
 * When tapped, sends an itemdelete GET for the detail's pinned comment. On success it clears the
 * draft's pinned comment, then hides both the swipe row and the comment divider in the detail
 * header. On error it only shows the message, so the comment and the row stay.
 */
package cn.at.ma.app;

import android.view.View;

import cn.at.ma.R;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ToastUtils;

import com.daimajia.swipe.SwipeLayout;

import org.json.JSONObject;

/** The delete behind the author's own comment in DetailActivity: itemdelete with its rid, then the comment goes. */
final class DeleteCommentListener implements View.OnClickListener {
    private final DetailActivity activity;
    private final SwipeLayout swipeLayout;

    DeleteCommentListener(DetailActivity activity, SwipeLayout swipeLayout) {
        this.activity = activity;
        this.swipeLayout = swipeLayout;
    }

    @Override
    public void onClick(View v) {
        // The rid is read at click time, so draft.pinned must still be set when the row is tapped.
        HttpHelper.asyncGet("http://api.service.example/itemdelete?rid=" + activity.draft.pinned.rid, null, new CachedJsonHandler() {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                ToastUtils.showErrorToast(json);
                // Cleared before the views are hidden, so later code that reads draft.pinned sees
                // that there is no comment.
                activity.draft.pinned = null;
                swipeLayout.setVisibility(View.GONE);
                activity.detailView.findViewById(R.id.comment_divider).setVisibility(View.GONE);
            }

            @Override
            protected void onError(int errorCode, String msg) {
                ToastUtils.showResourceToast(msg);
            }
        });
    }
}
