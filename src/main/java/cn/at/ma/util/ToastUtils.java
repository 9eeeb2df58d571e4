/*
 * Shows plain text toasts, and centred status toasts that carry a red or black icon. Two Toast
 * objects and one message view are built once by init from the given Context and reused by every
 * show call. init must run first; until it has, the methods that catch exceptions show nothing.
 * Text can also be given as a string resource name, which falls back to the name itself when no
 * such resource exists.
 */
package cn.at.ma.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.at.ma.R;

import org.json.JSONObject;

public final class ToastUtils {

	private static Toast shortToast = null;	
	private static Toast customToast = null;
	private static TextView messageView = null;
	
	/**
	 * Used by the resource-id and resource-name methods to load text.
	 */
	private static Context context = null;
	
	@SuppressLint("ShowToast")
	public static void init(Context ctx) {
		context = ctx;
		// A failure during setup is swallowed, leaving any field not yet set as null. Later show
		// calls that catch exceptions then display nothing.
		try {
			// 实例化其他对象
			shortToast = android.widget.Toast.makeText(context, "",
                    Toast.LENGTH_SHORT);
			// A separate toast for status messages, so its custom view never replaces the plain
			// toast's text.
			customToast = android.widget.Toast.makeText(context, "",	                    Toast.LENGTH_SHORT);
	
			LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View toastLayout = inflater.inflate(R.layout.layout_toast, null);
			messageView = (TextView) toastLayout
                    .findViewById(R.id.toast_text_view);
	
			// 使用自建的提示框，并居中显示
			customToast.setGravity(Gravity.CENTER, 0, 0);
			customToast.setView(toastLayout);
		} catch (Throwable t) {

		}
	}

	/**
	 * Uses the same shared toast as short messages, only with the long duration.
	 */
	public static void showLongToast(final CharSequence text) {
		showToastWithDuration(text, Toast.LENGTH_LONG);
	}

	public static void showToast(int resId) {
		try {
			showToastWithDuration(context.getText(resId), Toast.LENGTH_SHORT);
		} catch (Exception e) {			
		}

	}
	
	public static void showToastWithDuration(final CharSequence text,
			final int duration) {
		try {
			shortToast.setText(text);
			shortToast.setDuration(duration);
			shortToast.show();
		} catch (final Exception e) {
		}
	}

	public static void showToastWithIcon(int resId, boolean redFlag) {
		try {
			showStatusToast(context.getText(resId), redFlag);
		} catch (Exception e) {		
		}
	}

	
	/**
	 * redFlag picks the red icon, otherwise the black one; the icon is placed above the text.
	 */
	public static void showStatusToast(final CharSequence text, boolean redFlag) {
		try {
			// 显示toast
			if (redFlag) {
				messageView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.question_red, 0, 0);
			} else {
				messageView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.question_black, 0, 0);
			}
	
			messageView.setText(text);
			customToast.show();
		} catch (final Exception e) {
		}
	}
	
	public static void showResourceToast(String name) {
        showToastWithDuration(getStringByName(name), Toast.LENGTH_SHORT);
    }

    /**
     * Treats errmsg as a resource name, so a known key shows its local string and other text shows
     * as is. A missing errmsg gives an empty name and so an empty message.
     */
    public static void showErrorToast(JSONObject response) {
        showStatusToast(getStringByName(response.optString("errmsg")), true);
    }

    public static void showResourceStatusToast(String name) {
        showStatusToast(getStringByName(name), true);
    }   	
    
    /**
     * Returns the string resource with the given name, such as "item". When getIdentifier finds no
     * such resource it returns 0, and the name itself is returned instead.
     */
    private static String getStringByName(String name) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "string", packageName);
        if (resId != 0) {
            return context.getResources().getString(resId);
        }
        return name;
    }
}
