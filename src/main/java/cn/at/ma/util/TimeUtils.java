/*
 * Formats millisecond timestamps for display, taking the locale from AppConfig.lang and area.
 * English also gets plural and "ago" suffixes. formatRelativeTime and formatSmartDate count the
 * difference in calendar days the same way: both instants are shifted to local time with
 * toLocalMillis and divided by the length of a day. Each then picks its text from that count. The
 * text patterns come from string resources.
 */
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

    public static int nowSeconds() {
        // The cast to int wraps to a negative value once the seconds pass Integer.MAX_VALUE.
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
        Date date = toDate(time);
        String pluralSuffix = "";
        String agoSuffix = "";
        if (AppConfig.lang.equalsIgnoreCase("en")) {
            pluralSuffix = "s";
            agoSuffix = " ago";
        }
        Calendar now = Calendar.getInstance();
        long timeMillis = date.getTime();
        long thenLocal = toLocalMillis(now, timeMillis);
        long nowLocal = toLocalMillis(now, now.getTimeInMillis());
        // Day index in local time. Example in UTC+8: 23:30 yesterday and 00:10 today have
        // different indexes, so delta is 1 and the result is "yesterday", although only 40 minutes
        // passed.
        long thenDay = thenLocal / (3600 * 24 * 1000);
        long nowDay = nowLocal / (3600 * 24 * 1000);
        int delta = (int) (Math.floor(nowDay) - Math.floor(thenDay));
        String text;
        int hours = 0;
        int minutes = 0;
        // Hours are truncated, and under one hour the minutes are at least 1. Example: 90 minutes
        // gives hours 1 and the text "1" plus the hour string; 20 seconds gives minutes 1.
        if (delta == 0) {
            hours = (int) ((nowLocal - thenLocal) / 3600000);
            if (hours == 0) {
                minutes = (int) Math.max((nowLocal - thenLocal) / 60000, 1);
                text = minutes
                        + context.getString(R.string.minute);
            } else {
                text = hours
                        + context.getString(R.string.hour);
            }
        } else if (delta == 1) {
            text = context.getString(R.string.yesterday);
        } else if (delta == 2) {
            text = context.getString(R.string.day_before_yesterday);
        } else if ((delta > 2) && (delta < 30)) {
            text = delta
                    + context.getString(R.string.day);
        } else if ((delta >= 30) && (delta < 60)) {
            text = context.getString(R.string.month);
        } else if ((delta >= 60) && (delta < 90)) {
            text = context.getString(R.string.month2);
        } else if ((delta >= 90) && (delta < 180)) {
            text = context.getString(R.string.month3);
        } else if ((delta >= 180) && (delta < 365)) {
            text = context.getString(R.string.month6);
        } else {
            // A negative delta, for a time in the future, matches none of the ranges above and
            // lands here.
            text = context.getString(R.string.year);
        }
        // The suffixes are empty unless lang is "en". The plural "s" goes on counts above one on
        // the same day and on 3–29 days. "ago" goes on every same-day result and on 3–29 days. The
        // yesterday and month texts get neither.
        if ((delta == 0 && ((hours == 0 && minutes > 1) || hours > 1))
                || (delta > 2 && delta < 30)) {
            text = text + pluralSuffix;
        }
        if (delta == 0 || (delta > 2 && delta < 30)) {
            text = text + agoSuffix;
        }
        return text;
    }

    private static Date toDate(long time) {
        return new Date(time);
    }

    /**
     * Uses the full_date_format resource pattern with a locale built from AppConfig lang and area,
     * in the default time zone.
     */
    public static String formatFullDate(Context context, long time) {
        Date date = toDate(time);
        Locale locale = new Locale(AppConfig.lang, AppConfig.area);
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.full_date_format), locale);
        return sdf.format(date);
    }

    /**
     * Same local day gives 24-hour "HH:mm". Within the same calendar year, delta 1 uses
     * short_date_format, 2–7 uses week_day_time_format, and larger values use full_date_format.
     * Other years use short_date_format2. A future time in the same year has a negative delta and
     * falls into the short_date_format branch.
     */
    public static String formatSmartDate(Context context, long time) {
        Date date = toDate(time);
        Locale locale = new Locale(AppConfig.lang, AppConfig.area);
        Calendar cal = Calendar.getInstance();
        long timeMillis = date.getTime();
        long thenLocal = toLocalMillis(cal, timeMillis);
        long nowLocal = toLocalMillis(cal, cal.getTimeInMillis());
        long thenDay = thenLocal / (3600 * 24 * 1000);
        long nowDay = nowLocal / (3600 * 24 * 1000);
        int delta = (int) (Math.floor(nowDay) - Math.floor(thenDay));
        String result = "";
        if (delta == 0) {
            result = DateFormat.format("HH:mm", date).toString();
        } else {
            // The current year must be read before setTime overwrites cal with the target date.
            int thisYear = cal.get(Calendar.YEAR);
            cal.setTime(date);
            int thatYear = cal.get(Calendar.YEAR);
            if (thisYear == thatYear) {
                if (delta <= 1) {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.short_date_format), locale);
                    result = sdf.format(date);
                } else if (delta <= 7) {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.week_day_time_format), locale);
                    result = sdf.format(date);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.full_date_format), locale);
                    result = sdf.format(date);
                }
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.short_date_format2), locale);
                result = sdf.format(date);
            }

        }
        return result;
    }

}
