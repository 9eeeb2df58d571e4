package cn.at.ma.util;

import android.content.Context;
import android.text.format.DateFormat;

import cn.at.ma.AppConfig;
import cn.at.ma.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeUtils {

    /**
     * Epoch seconds narrowed to int.
     */
    public static int nowSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Adds the zone's offset at that instant, daylight saving included. In a UTC+8 zone this adds
     * 28,800,000 ms.
     */
    private static long toLocalMillis(Calendar cal, long ms) {
        return cal.getTimeZone().getOffset(ms) + ms;
    }

    public static String formatRelativeTime(Context context, long time) {
        Date d = toDate(time);
        String moreStr = "";
        String agoStr = "";
        if (AppConfig.lang.equalsIgnoreCase("en")) {
            moreStr = "s";
            agoStr = " ago";
        }
        Calendar now = Calendar.getInstance();
        long tms = d.getTime();
        long dst = toLocalMillis(now, tms);
        long src = toLocalMillis(now, now.getTimeInMillis());
        // Whole local days since the epoch. delta counts calendar-day boundaries, not 24-hour
        // spans, so 23:50 yesterday against 00:10 today gives 1.
        long dstMilliWrap = dst / (3600 * 24 * 1000);
        long srcMilliWrap = src / (3600 * 24 * 1000);
        int delta = (int) (Math.floor(srcMilliWrap) - Math.floor(dstMilliWrap));
        String string;
        int h = 0;
        int min = 0;
        if (delta == 0) {
            h = (int) ((src - dst) / 3600000);
            if (h == 0) {
                // Same-day times under a minute old still show as 1 minute.
                min = (int) Math.max((src - dst) / 60000, 1);
                string = min
                        + context.getString(R.string.minute);
            } else {
                string = h
                        + context.getString(R.string.hour);
            }
        } else if (delta == 1) {
            string = context.getString(R.string.yesterday);
        } else if (delta == 2) {
            string = context.getString(R.string.day_before_yesterday);
        } else if ((delta > 2) && (delta < 30)) {
            string = delta
                    + context.getString(R.string.day);
        } else if ((delta >= 30) && (delta < 60)) {
            string = context.getString(R.string.month);
        } else if ((delta >= 60) && (delta < 90)) {
            string = context.getString(R.string.month2);
        } else if ((delta >= 90) && (delta < 180)) {
            string = context.getString(R.string.month3);
        } else if ((delta >= 180) && (delta < 365)) {
            string = context.getString(R.string.month6);
        } else {
            // Also reached for a negative delta, that is, a time on a later day.
            string = context.getString(R.string.year);
        }
        // English plural "s" is added only for counts above 1: over 1 minute, over 1 hour, or 3 to
        // 29 days.
        if ((delta == 0 && ((h == 0 && min > 1) || h > 1))
                || (delta > 2 && delta < 30)) {
            string = string + moreStr;
        }
        // " ago" is added only to same-day and 3 to 29 day results. Yesterday, the day before and
        // the month or year labels stay bare.
        if (delta == 0 || (delta > 2 && delta < 30)) {
            string = string + agoStr;
        }
        return string;
    }

    private static Date toDate(long time) {
        return new Date(time);
    }

    public static String formatFullDate(Context context, long time) {
        Date d = toDate(time);
        Locale locale = new Locale(AppConfig.lang, AppConfig.area);
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.full_date_format), locale);
        return sdf.format(d);
    }

    /**
     * Today shows HH:mm. Earlier this year shows a short date for yesterday, a weekday form up to
     * 7 days and a full date beyond that. Other years use short_date_format2.
     */
    public static String formatSmartDate(Context context, long time) {
        Date d = toDate(time);
        Locale locale = new Locale(AppConfig.lang, AppConfig.area);
        Calendar cal = Calendar.getInstance();
        long tms = d.getTime();
        long dst = toLocalMillis(cal, tms);
        long src = toLocalMillis(cal, cal.getTimeInMillis());
        long dstMilliWrap = dst / (3600 * 24 * 1000);
        long srcMilliWrap = src / (3600 * 24 * 1000);
        int delta = (int) (Math.floor(srcMilliWrap) - Math.floor(dstMilliWrap));
        String result = "";
        if (delta == 0) {
            result = DateFormat.format("HH:mm", d).toString();
        } else {
            int y = cal.get(Calendar.YEAR);
            // The current year is read before setTime overwrites cal with the target date.
            cal.setTime(d);
            int thatY = cal.get(Calendar.YEAR);
            if (y == thatY) {
                if (delta <= 1) {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.short_date_format), locale);
                    result = sdf.format(d);
                } else if (delta <= 7) {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.week_day_time_format), locale);
                    result = sdf.format(d);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.full_date_format), locale);
                    result = sdf.format(d);
                }
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.short_date_format2), locale);
                result = sdf.format(d);
            }

        }
        return result;
    }

}
