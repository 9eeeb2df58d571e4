package cn.at.ma.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Pattern;

/**
 * Null-safe string tests.
 */
public final class StringUtils {

    /** A mainland mobile number: 11 digits starting with 1. */
    private static final Pattern PHONE_NUMBER = Pattern.compile("1\\d{10}");

    /** True for null, "" and text of spaces only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** True for null and "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** The text, or "" for null. */
    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The trimmed text, or "" for null. */
    public static String trimOrEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE_NUMBER.matcher(s.trim()).matches();
    }

    /** The older name of isPhoneNumber (MobileBindActivity). */
    public static boolean isMobileNumber(String s) {
        return isPhoneNumber(s);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    private StringUtils() {
    }
}
