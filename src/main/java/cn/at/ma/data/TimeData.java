package cn.at.ma.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date parts for PickChooseActivity's wheels: the months, days and hours that lie from now on
 * (months are 1-12, days 1-31, hours 0-23). getInstance() takes a fresh "now" on every call.
 */
public final class TimeData {

    private static TimeData instance = null;

    public int currentYear;
    public int currentMonth;
    public int currentDay;
    public int currentHour;
    public int currentMinute;

    public static synchronized TimeData getInstance() {
        if (instance == null) {
            instance = new TimeData();
        }
        instance.refresh();
        return instance;
    }

    private void refresh() {
        Calendar now = Calendar.getInstance();
        currentYear = now.get(Calendar.YEAR);
        currentMonth = now.get(Calendar.MONTH) + 1;
        currentDay = now.get(Calendar.DAY_OF_MONTH);
        currentHour = now.get(Calendar.HOUR_OF_DAY);
        currentMinute = now.get(Calendar.MINUTE);
    }

    private static Integer[] range(int from, int to) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list.toArray(new Integer[list.size()]);
    }

    // Index of value in values; a value before the first gives 0, one after the last the last index.
    private static int indexOf(Integer[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] >= value) {
                return values[i] == value ? i : Math.max(i - 1, 0);
            }
        }
        return values.length - 1;
    }

    public Integer[] getMonths(int year) {
        return range(year == currentYear ? currentMonth : 1, 12);
    }

    public Integer[] getDays(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        int last = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean thisMonth = year == currentYear && month == currentMonth;
        return range(thisMonth ? currentDay : 1, last);
    }

    public Integer[] getHours(int year, int month, int day) {
        boolean today = year == currentYear && month == currentMonth && day == currentDay;
        return range(today ? currentHour : 0, 23);
    }

    public int getMonthIndex(int year, int month) {
        return indexOf(getMonths(year), month);
    }

    public int getDayIndex(int year, int month, int day) {
        return indexOf(getDays(year, month), day);
    }

    public int getHourIndex(int year, int month, int day, int hour) {
        return indexOf(getHours(year, month, day), hour);
    }

    /**
     * Milliseconds since the epoch of the given local date and time.
     */
    public long toTimestamp(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, 0);
        return cal.getTimeInMillis();
    }
}
