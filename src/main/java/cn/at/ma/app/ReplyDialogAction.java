package cn.at.ma.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.at.ma.R;
import cn.at.ma.app.menu.ItemActionDialog;
import cn.at.ma.model.AskDraft;

/**
 * DetailActivity's edit menu: the author's comment entry opens CreateReplyActivity (request 2); after a delete
 * (result 4) or a ban (result 5) the screen closes with the item.
 */
final class ReplyDialogAction extends ItemActionDialog {
    private final DetailActivity detail;

    ReplyDialogAction(DetailActivity detail, Activity activity, String pid, AskDraft item) {
        super(activity, pid, item);
        this.detail = detail;
        // The author's comment entry opens the older reply screen in comment mode; its result is request 2.
        findView(R.id.report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                detail.startActivityForResult(new Intent(detail, CreateReplyActivity.class).putExtra("pid", pid)
                        .putExtra("comment", true), 2);
            }
        });
    }

    @Override
    protected void onDeleteSuccess() {
        detail.setResult(4, detail.buildMainIntent());
        detail.finish();
    }

    @Override
    protected void onBanSuccess() {
        detail.setResult(5, detail.buildMainIntent());
        detail.finish();
    }
}
