package cn.at.ma.app.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.AlertDialogBuilder;

/**
 * Holds the user's nickname, type, pid and userId, plus a cancelable dialog with popup_avatar
 * content. The view fields stay null until UserInfoHandler first fills them.
 */
public final class UserInfoPopup {
    int type;
    String nickname;
    String userId;
    String pid;
    TextView askedText;
    TextView atedText;
    TextView likeCountText;
    TextView titleText;
    TextView locationText;
    TextView likeLevelText;

    ImageView avatarView;
    AlertDialogBuilder dialog;
    Context context;
    View contentView;

    public UserInfoPopup(Context context, String nickname, int type, String pid,
                         String userId) {
        this.context = context;
        this.nickname = nickname;
        this.pid = pid;
        this.userId = userId;
        this.type = type;

        // Inflated once here; the dialog shows this same view.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_avatar, null);
        dialog = new AlertDialogBuilder(context);
        dialog.setView(contentView);
        dialog.setCancelable(true);
    }
}
