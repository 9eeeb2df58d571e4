/*
 * Maps each of the three IUiListener outcomes to one fixed toast, without looking at the response
 * or the error details.
 */
package cn.at.ma.share;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import cn.at.ma.R;
import cn.at.ma.util.ToastUtils;

/**
 * Tells the user how a QQ / QZone share ended.
 */
public class QqShareListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        ToastUtils.showToast(R.string.msg_share_success);
    }

    @Override
    public void onError(UiError error) {
        // The UiError's message is not shown.
        ToastUtils.showToast(R.string.msg_share_failed);
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast(R.string.msg_share_canceled);
    }
}
