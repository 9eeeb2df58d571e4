package cn.at.ma.app;

import android.app.Activity;

import cn.at.ma.app.menu.ItemActionDialog;
import cn.at.ma.model.AskDraft;

/** DetailActivity's edit menu: after a delete (result 4) or a ban (result 5) the screen closes with the item. */
final class ReplyDialogAction extends ItemActionDialog {
    private final DetailActivity detail;

    ReplyDialogAction(DetailActivity detail, Activity activity, String pid, AskDraft item) {
        super(activity, pid, item);
        this.detail = detail;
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
