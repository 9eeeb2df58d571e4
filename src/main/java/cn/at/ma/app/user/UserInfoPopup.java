package cn.at.ma.app.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.AlertDialogBuilder;

/**
 * Holds the user's nickname, level, key and tag, plus a cancelable dialog with popup_avatar
 * content. The view fields stay null until UserInfoHandler first fills them.
 */
public final class UserInfoPopup {
    int level;
    String nickname;
    String userTag;
    String userKey;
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

    public UserInfoPopup(Context context, String nickname, int level, String key,
                         String tag) {
        this.context = context;
        this.nickname = nickname;
        this.userKey = key;
        this.userTag = tag;
        this.level = level;

        // Inflated once here; the dialog shows this same view.
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_avatar, null);
        dialog = new AlertDialogBuilder(context);
        dialog.setView(contentView);
        dialog.setCancelable(true);
    }
}
