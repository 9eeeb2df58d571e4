/*
 * Lets the user pick a year, month, day and hour on four cascading wheels plus two switches, and
 * returns the choice when the toolbar action is tapped. The year list holds only the current year
 * and the next one, while months, days and hours come from TimeData for the fields above them. A
 * change on a higher wheel therefore reloads the lower lists through selectMonth, selectDay and
 * selectHour in that order. Extras may preset both switches and a "y-m-d h:m" date. The now switch
 * saves the selection, moves the wheels to the current month, day and hour of next year and locks
 * them, and turning it off restores the saved values.
 */
package cn.at.ma.app.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.at.ma.R;
import cn.at.ma.atclass.MaToolbarActivity;
import cn.at.ma.atclass.OnToggleListener;
import cn.at.ma.atclass.SwitchButton;
import cn.at.ma.atclass.WheelSelectListener;
import cn.at.ma.atclass.WheelView;
import cn.at.ma.data.TimeData;
import cn.at.ma.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PickChooseActivity extends MaToolbarActivity {
    /**
     * Backing lists for the wheels; the index fields below point into these, not into wheel
     * positions.
     */
    Integer[] years, months,
            days, hours;
    /**
     * The chosen values that go into the result; minute is never changed by a wheel, only by the
     * current time or a parsed date string.
     */
    int year, month, day, hour, minute;
    // Offset between a wheel's reported index and the list index.
    int wheelOffset = WheelView.getOffset();
    int yearIndex = 0;
    int monthIndex = 0;
    private int dayIndex = 0;
    private int hourIndex = 0;

    private WheelView yearWheel;
    WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    SwitchButton timeSwitch;
    SwitchButton pickSwitch;
    /**
     * The selection from before now mode was switched on, restored when it is switched off.
     */
    private int savedYear, savedMonth, savedDay, savedHour;

    private TimeData timeData;

    //传过来的参数
    private String subtypeId;
    private String pickState;
    private String timeState;
    private String dateString;

    @Override
    protected final int getContentLayoutId() {
        return R.layout.activity_pick_choose;
    }

    @Override
    protected final boolean usesScrollView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.select_pick_alert_title);
        setToolbarTitle(R.string.cancel);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            subtypeId = extras.getString("subtypeid");
            pickState = extras.getString("pick");
            timeState = extras.getString("time");
            dateString = extras.getString("date");
        }
        // 显示菜单
        View doneButton = findViewById(R.id.toolbar_action);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the field of the same name and has no zero padding, so month
                // 3, day 5, hour 9 and minute 7 give "Y-3-5 9:7" after year Y.
                String dateString = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                TimeData currentTime = TimeData.getInstance();
                long ts = currentTime.toTimestamp(year, month, day, hour, minute);
                Intent intent = new Intent();
                // The booleans are sent as the strings "true" or "false", the same form onCreate
                // reads back with Boolean.valueOf.
                intent.putExtra("pick", pickSwitch.isChecked() + "");
                intent.putExtra("time", timeSwitch.isChecked() + "");
                intent.putExtra("date", dateString);
                intent.putExtra("ts", ts);
                PickChooseActivity.this.setResult(RESULT_OK, intent);
                PickChooseActivity.this.finish();
            }
        });
        TextView doneText = (TextView) doneButton.findViewById(R.id.toolbar_action_text);
        doneText.setText(R.string.toolbar_complete_menu);
        // 初始化数据对象
        timeData = TimeData.getInstance();
        // Get views
        yearWheel = (WheelView) findViewById(R.id.yearWheelView);
        monthWheel = (WheelView) findViewById(R.id.monthWheelView);
        dayWheel = (WheelView) findViewById(R.id.dayWheelView);
        hourWheel = (WheelView) findViewById(R.id.hourMinWheelView);
        // set current date and time
        year = timeData.currentYear;
        month = timeData.currentMonth;
        day = timeData.currentDay;
        hour = timeData.currentHour;
        minute = timeData.currentMinute;
        // Only two years are offered.
        List<Integer> yearsList = new ArrayList<Integer>();
        yearsList.add(timeData.currentYear);
        yearsList.add(timeData.currentYear + 1);
        years = yearsList.toArray(new Integer[yearsList.size()]);
        months = timeData.getMonths(year);
        days = timeData.getDays(year, month);
        hours = timeData.getHours(year, month, day);
        // Fill the wheels
        yearWheel.setItems(Arrays.asList(years));
        monthWheel.setItems(Arrays.asList(months));
        dayWheel.setItems(Arrays.asList(days));
        hourWheel.setItems(Arrays.asList(hours));
        yearWheel.setCurrentItem(yearIndex);
        monthWheel.setCurrentItem(monthIndex);
        dayWheel.setCurrentItem(dayIndex);
        hourWheel.setCurrentItem(hourIndex);
        yearWheel.setOnItemSelectedListener(new WheelSelectListener() {
            @Override
            public void onItemSelected(int index) {
                // Changing the year reloads the month list, looks up the previous month's position
                // in it and then cascades down to days and hours.
                yearIndex = index - wheelOffset;
                year = years[yearIndex];
                months = timeData.getMonths(year);
                monthWheel.setItems(Arrays.asList(months));
                monthIndex = timeData.getMonthIndex(year, month);
                monthWheel.setCurrentItem(monthIndex);
                selectMonth(monthIndex);
            }
        });
        monthWheel.setOnItemSelectedListener(new WheelSelectListener() {
            @Override
            public void onItemSelected(int index) {
                selectMonth(index - wheelOffset);
            }
        });
        dayWheel.setOnItemSelectedListener(new WheelSelectListener() {
            @Override
            public void onItemSelected(int index) {
                selectDay(index - wheelOffset);
            }
        });
        hourWheel.setOnItemSelectedListener(new WheelSelectListener() {
            @Override
            public void onItemSelected(int index) {
                selectHour(index - wheelOffset);
            }
        });
        // The string must hold a space and both separators; "Y-3-5 9:7" splits into month 3, day
        // 5, hour 9 and minute 7, while a string lacking the space makes fullArr[1] throw.
        if (!StringUtils.isEmpty(dateString)) {
            String[] fullArr = dateString.split(" ");
            String[] ymdArr = fullArr[0].split("-");
            String[] hmArr = fullArr[1].split(":");
            year = Integer.parseInt(ymdArr[0]);
            month = Integer.parseInt(ymdArr[1]);
            day = Integer.parseInt(ymdArr[2]);
            hour = Integer.parseInt(hmArr[0]);
            minute = Integer.parseInt(hmArr[1]);
            updateWheels(year, month, day, hour);
        }
        // The saved values start as the initial selection, so switching now mode off restores what
        // the dialog opened with.
        savedYear = year;
        savedMonth = month;
        savedDay = day;
        savedHour = hour;
        timeData.toTimestamp(year, month, day, hour, minute);
        pickSwitch = (SwitchButton) findViewById(R.id.pickchoose_pickSwitch);
        timeSwitch = (SwitchButton) findViewById(R.id.pickchoose_nowSwitch);
        pickSwitch.setOnTouchListener(touchListener);
        timeSwitch.setOnTouchListener(touchListener);
        timeSwitch.setOnToggleListener(new OnToggleListener() {
            @Override
            public void onToggle(SwitchButton view, boolean on) {
                setNowMode(on);
            }
        });
        // With no preset, the pick switch starts off only when subtypeid parses to 110; a
        // non-numeric subtypeid makes parseInt throw.
        if (!StringUtils.isEmpty(pickState)) {
            pickSwitch.setChecked(Boolean.valueOf(pickState));
        } else {
            if (!StringUtils.isEmpty(subtypeId) && Integer.parseInt(subtypeId) == 110) {
                pickSwitch.setChecked(false);
            } else {
                pickSwitch.setChecked(true);
            }
        }
        if (!StringUtils.isEmpty(timeState)) {
            timeSwitch.setChecked(Boolean.valueOf(timeState));
        } else {
            timeSwitch.setChecked(false);
        }
        // Called directly so the wheels match the switch's initial state whether or not setChecked
        // notifies the toggle listener.
        setNowMode(timeSwitch.isChecked());
    }

    // Disables the activity's swipe gesture while a switch is being touched.
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setSwipeEnabled(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setSwipeEnabled(true);
                    break;
            }
            // Returning false leaves the touch to the switch itself; this listener only toggles
            // swipe around it.
            return false;
        }
    };

    /**
     * Rebuilds the lists from top to bottom, because each list depends on the fields above it;
     * indexOf gives -1 when the year is not one of the two offered.
     */
    private void updateWheels(int year, int month, int day, int hour) {
        yearIndex = Arrays.asList(years).indexOf(year);
        yearWheel.setCurrentItem(yearIndex);
        months = timeData.getMonths(year);
        monthWheel.setItems(Arrays.asList(months));
        monthIndex = timeData.getMonthIndex(year, month);
        monthWheel.setCurrentItem(monthIndex);
        days = timeData.getDays(year, month);
        dayWheel.setItems(Arrays.asList(days));
        dayIndex = timeData.getDayIndex(year, month, day);
        dayWheel.setCurrentItem(dayIndex);
        hours = timeData.getHours(year, month, day);
        hourWheel.setItems(Arrays.asList(hours));
        hourIndex = timeData.getHourIndex(year, month, day, hour);
        hourWheel.setCurrentItem(hourIndex);
    }

    /**
     * Switching on stores the current selection before overwriting it, and switching off writes
     * that stored selection back; in both cases the wheels are redrawn through updateWheels.
     */
    private void setNowMode(boolean isChecked) {
        if (isChecked) {
            savedYear = year;
            savedMonth = month;
            savedDay = day;
            savedHour = hour;
            // Now mode picks the current month, day and hour of next year, and the locked wheels
            // keep the user from changing it.
            year = timeData.currentYear + 1;
            month = timeData.currentMonth;
            day = timeData.currentDay;
            hour = timeData.currentHour;
            updateWheels(year, month, day, hour);
            yearWheel.setScrollEnabled(false);
            monthWheel.setScrollEnabled(false);
            dayWheel.setScrollEnabled(false);
            hourWheel.setScrollEnabled(false);
        } else {
            year = savedYear;
            month = savedMonth;
            day = savedDay;
            hour = savedHour;
            updateWheels(year, month, day, hour);
            yearWheel.setScrollEnabled(true);
            monthWheel.setScrollEnabled(true);
            dayWheel.setScrollEnabled(true);
            hourWheel.setScrollEnabled(true);
        }
    }

    /**
     * Takes a list index, sets the month from it, reloads the days and keeps the previous day's
     * position via getDayIndex before cascading into selectDay.
     */
    private void selectMonth(int index) {
        monthIndex = index;
        month = months[monthIndex];
        days = timeData.getDays(year, month);
        dayWheel.setItems(Arrays.asList(days));
        dayIndex = timeData.getDayIndex(year, month, day);
        dayWheel.setCurrentItem(dayIndex);
        selectDay(dayIndex);
    }

    private void selectDay(int index) {
        // An index at or past the end is clamped to the last day, so with 28 days an index of 30
        // gives dayIndex 27 and day days[27].
        dayIndex = (days.length - 1 <= index) ? days.length - 1 : (index);
        day = days[dayIndex];
        hours = timeData.getHours(year, month, day);
        hourWheel.setItems(Arrays.asList(hours));
        // Keeps the previously chosen hour's position in the new hour list and then applies it
        // through selectHour.
        hourIndex = timeData.getHourIndex(year, month, day, hour);
        hourWheel.setCurrentItem(hourIndex);
        selectHour(hourIndex);
    }

    /**
     * End of the cascade; no clamping is done here, so the index must already lie within hours.
     */
    private void selectHour(int index) {
        hourIndex = index;
        hour = hours[hourIndex];
    }
}
