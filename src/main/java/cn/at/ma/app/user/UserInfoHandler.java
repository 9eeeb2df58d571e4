/*
 * Fills a UserInfoPopup from a JSON response about a user. On the first success it looks up the
 * popup's views in its content view and stores them on the popup. Every success sets the type icon
 * and nickname; the statistics and the address are set only when the response is non-null. Errors
 * are ignored, so the popup keeps whatever it showed before.
 */
package cn.at.ma.app.user;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.response.CachedJsonHandler;
import cn.at.ma.settings.location.LocationHelper;
import cn.at.ma.util.FormatUtils;

import org.json.JSONObject;

final class UserInfoHandler extends CachedJsonHandler {
    final UserInfoPopup popup;
    final Context context;


    UserInfoHandler(UserInfoPopup popup, Context context) {
        this.popup = popup;
        this.context = context;
    }

    @Override
    protected void onJsonSuccess(JSONObject response) {
        // titleText doubles as the "views already looked up" flag, so the lookups run only on the
        // first success for a popup.
        if (popup.titleText == null) {
            popup.avatarView = (ImageView) popup.contentView.findViewById
                    (R.id.popup_avatar);
            popup.titleText = (TextView) popup.contentView.findViewById
                    (R.id.popup_title);
            popup.locationText = (TextView) popup.contentView.findViewById
                    (R.id.popup_location);
            popup.likeLevelText = (TextView) popup.contentView.findViewById
                    (R.id.popup_like_level);
            popup.askedText = (TextView) popup.contentView.findViewById
                    (R.id.popup_asked);
            popup.atedText = (TextView) popup.contentView.findViewById
                    (R.id.popup_ated);
            popup.likeCountText = (TextView) popup.contentView.findViewById
                    (R.id.popup_like);
        }
        // Icon and nickname come from the popup itself, so they are set even when the response is
        // null.
        popup.avatarView.setImageResource(FormatUtils.getSecondaryIconForType(popup.type));
        popup.titleText.setText(popup.nickname);
        if (response != null) {
            // "hao" feeds both the rank label and the like count; optInt yields 0 for a missing
            // key, so a missing "hao" shows count 0.
            popup.likeLevelText.setText(FormatUtils.getRankRes(response.optInt("hao")));
            popup.askedText.setText("" + response.optInt("asked"));
            popup.atedText.setText("" + response.optInt("ated"));
            popup.likeCountText.setText("" + response.optInt("hao"));
        }
        if (response == null) return;
        // optDouble yields NaN for a missing lat or lng, and that value is passed on to
        // loadAddress, which writes into locationText.
        LocationHelper.loadAddress(context, popup.locationText,
                response.optDouble("lat"),
                response.optDouble("lng"),
                false);
    }

    @Override
    protected void onError(int error, String errorMsg) {
        /* Do-nothing */
    }
}
