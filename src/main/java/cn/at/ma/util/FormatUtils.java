/*
 * Formats values for display. It maps type and count values to drawable or string resource ids,
 * builds a localized item count, masks a phone number, splits a pipe-separated pair and builds the
 * file cache path. Every method is static and independent of the others.
 */
package cn.at.ma.util;

import android.content.Context;

import cn.at.ma.MaApplication;
import cn.at.ma.R;

import java.text.DecimalFormat;

public final class FormatUtils {
	
	/**
	 * Keeps at most one decimal place and drops a trailing zero, so 2.0 prints as "2".
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("#.#");

	/**
	 * Type 1 picks the blue icon; every other value picks red.
	 */
	public static int getIconForType(int type) {
        return type == 1 ? R.drawable.list_item_icn_blue : R.drawable.list_item_icn_red;
    }

    /**
     * Makes sure a single slash comes before "fc/", giving "<cache>/fc/".
     */
    public static String getFileCacheDir() {
        String cacheDir = MaApplication.getInstance().getCacheDir().getAbsolutePath();
        if (!cacheDir.endsWith("/")) {
            cacheDir += "/";
        }
        cacheDir += "fc/";
        return cacheDir;
    }

    /**
     * Below 1000 the count itself is printed. From 1000 to 9999 it prints thousands with one
     * decimal (2500 gives 2.5), and from 10000 the thousands are rounded (12600 gives 13). Each
     * form is wrapped in the number_tip prefix and the item or thousand suffix.
     */
    public static String formatCount(Context context, int count) {
        String result;
        if (count < 1000) {
            result = context.getString(R.string.number_tip);
            result += count;
            result += context.getString(R.string.item);
        } else {
            float thousands = 0.001f * count;
            if (count < 10000) {
                result = context.getString(R.string.number_tip);          	
                result += decimalFormat.format(thousands);
                result += context.getString(R.string.thousand);
            } else {
            	result = context.getString(R.string.number_tip);
            	result += Math.round(thousands);
            	result += context.getString(R.string.thousand);
            }
        }
        return result;
    }

    /**
     * Returns the two halves only when the split yields exactly two parts: "a|b" gives {"a","b"}.
     * Null, "a|b|c", or "a|" (split drops trailing empties) all give two empty strings.
     */
    public static String[] splitPair(String value) {
        if(value != null) {
            String[] split = value.split("\\|");
            if (split.length == 2) {
                return split;
            }
        }
        return new String[]{"", ""};
    }

    public static int getSecondaryIconForType(int type) {
        return type == 1 ? R.drawable.event_small_icon_blue : R.drawable.event_small_icon_red;
    }

    /**
     * A value of 11 or more characters keeps all but its last 8, then "****", then its last 4:
     * "12345678901" becomes "123****8901". Shorter or null input is returned unchanged.
     */
    public static String maskPhone(String phone) {
        if (phone != null) {
            int len = phone.length();
            if (len >= 11) {
                phone = phone.substring(0, len - 8) + "****" + phone.substring(len - 4);
            }
        }
        return phone;        
    }

    /**
     * 1 maps to approved, 2 to certified, and any other value to basic.
     */
    public static int getBadgeRes(int type) {
        return type == 1 ? R.string.icon_approved : type == 2 ? R.string.icon_certified : R.string.icon_basic;
    }

    /**
     * Bands are: up to 10 is g_1, 11–30 g_2, 31–80 g_3, 81–150 g_4, 151–300 g_5, 301–500 g_6,
     * 501–1000 g_7, and above 1000 g_8. Zero and negatives fall in g_1.
     */
    public static int getRankRes(int count) {
        return count <= 10 ? R.string.g_1 : 
            (count > 10 && count <= 30 ? R.string.g_2 : 
                (count > 30 && count <= 80 ? R.string.g_3 : 
                    (count > 80 && count <= 150 ? R.string.g_4 : 
                        (count > 150 && count <= 300 ? R.string.g_5 : 
                            (count > 300 && count <= 500 ? R.string.g_6 : 
                                (count > 500 && count <= 1000 ? R.string.g_7 : R.string.g_8))))));
    }
}
