/*
 * Backs the settings screen: a row of five distance views, each standing for one entry of
 * distances, and saveSetting, which sends one item/value pair to the server. On success the user
 * record in UserManager is updated. On error the changed view is put back to the value stored
 * there and the server's message is shown in a toast. highlight, disableItems, enableItems and
 * refreshSelection restyle and re-enable the distance row by its view ids.
 */
package cn.at.ma.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.app.preference.PreferenceActivity;
import cn.at.ma.app.user.UserManager;
import cn.at.ma.atclass.SwitchButton;
import cn.at.ma.model.UserInfo2;
import cn.at.ma.response.CachedJsonHandler;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import java.util.Arrays;

public final class SettingsPage
{
    public Handler handler = new Handler();

    PreferenceActivity activity;

    UserManager userManager = UserManager.getInstance();

    /**
     * viewIds[i] is the view for distances[i], for example R.id.dist4 for 10. enableItems and
     * disableItems loop over exactly five, so both arrays must keep five entries.
     */
    public final Integer[] viewIds = {R.id.dist1, R.id.dist2, R.id.dist3, R.id.dist4, R.id.dist5};
    public final Integer[] distances = {1, 2, 5, 10, 20};

    public SettingsPage()
    {
        // Takes the activity instance current at construction; the "dist" error path restyles that
        // one, not the activity passed to saveSetting.
        activity = PreferenceActivity.getInstance();
    }

    static void highlight(View view)
    {
        styleView(view, "#FF4D40", R.drawable.distance_circle_selected);
    }

    /**
     * Text colour and the top compound drawable mark selection. highlight uses #FF4D40 with the
     * selected circle, while disableItems resets to #000000 with the plain background.
     */
    private static void styleView(View view, String color, int drawableId)
    {
        TextView textView = (TextView)view;
        textView.setTextColor(Color.parseColor(color));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
    }

    public final UserInfo2 getUserInfo()
    {
        return userManager.getUser();
    }

    final void enableItems(PreferenceActivity preferenceActivity)
    {
        for (int i = 0; i < 5; i++)
        {
            preferenceActivity.findViewById(viewIds[i].intValue()).setEnabled(true);
        }
    }

    /**
     * For item "dist" the activity argument must be a PreferenceActivity, since both outcomes cast
     * it to one to re-enable the row.
     */
    public final void saveSetting(final String item, final String value, final View target, final Activity activity)
    {
        RequestParams params = new RequestParams();
        params.add("item", item);
        params.add("value", value);
        HttpHelper.asyncGet("https://api.at.cn/userset", params, new CachedJsonHandler() {

            @Override
            protected final void onError(int code, String message)
            {
                if (item == "dist")
                {
                    enableItems((PreferenceActivity) activity);
                } else
                {
                    target.setEnabled(true);
                }
                ToastUtils.showResourceToast(message);

                // restore the view to the stored value
                switch (item)
                {
                    case "mobile":
                        ((EditText)target).setText(userManager.getUser().mobile);
                        break;
                    case "wechat":
                        ((EditText)target).setText(userManager.getUser().wechat);
                        break;
                    case "mcheck":
                        ((CheckBox)target).setChecked(userManager.getUser().mobileCheck);
                        break;
                    case "wcheck":
                        ((CheckBox)target).setChecked(userManager.getUser().wechatCheck);
                        break;
                    case "push":
                        ((SwitchButton)target).setChecked(userManager.getUser().push);
                        break;
                    case "multi":
                        ((SwitchButton)target).setChecked(userManager.getUser().multi);
                        break;
                    case "silent":
                        ((SwitchButton)target).setChecked(userManager.getUser().silent);
                        break;
                    case "dist":
                        // disableItems clears every highlight and disables the row;
                        // refreshSelection then marks the stored distance and enables the row
                        // again.
                        disableItems(SettingsPage.this.activity);
                        refreshSelection(SettingsPage.this.activity);
                        break;
                    default:
                        break;
                }
            }

            @Override
            protected final void onJsonSuccess(JSONObject response)
            {
                if (item == "dist")
                {
                    highlight(target);
                    enableItems((PreferenceActivity) activity);
                } else
                {
                    target.setEnabled(true);
                }
                // The local user record changes only after the server accepts the value, so the
                // error path can restore views from it.
                userManager.updateField(item, value);
            }

        });
    }


    public final void disableItems(PreferenceActivity preferenceActivity)
    {
        for (int i = 0; i < 5; i++)
        {
            View view = preferenceActivity.findViewById(viewIds[i].intValue());
            styleView(view, "#000000", R.drawable.distance_circle_bg);
            view.setEnabled(false);
        }

    }

    public final void refreshSelection(PreferenceActivity preferenceActivity)
    {
        // indexOf compares boxed Integers with equals, so the user's distance matches by value. A
        // distance not in distances, such as 3, highlights viewIds[2], the view for 5.
        int i = Arrays.asList(distances).indexOf(userManager.getUser().distance);
        if (i != -1)
        {
            highlight(preferenceActivity.findViewById(viewIds[i].intValue()));
        } else
        {
            highlight(preferenceActivity.findViewById(viewIds[2].intValue()));
        }
        enableItems(preferenceActivity);
    }
}
