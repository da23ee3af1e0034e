// Stand-in for haibin CalendarView (com.haibin.calendarview, not served by any registry): a month
// calendar drawn by Android's own CalendarView; a tap selects a day and tells the listeners. The
// marked days are kept but not drawn.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps Android's month view: each tapped date becomes the selected Calendar, the year listener
 * fires only when the year differs from the previous selection, and then the select listener
 * always gets isClick true.
 */
public class CalendarView extends FrameLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    private final Calendar today;
    private Calendar selected;
    private final Map<String, Calendar> schemeDates = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today = day(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
        selected = today;
        android.widget.CalendarView month = new android.widget.CalendarView(context);
        month.setOnDateChangeListener(new android.widget.CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth) {
                boolean yearChanged = year != selected.getYear();
                // Android's CalendarView counts months from 0, so its 0 for January becomes 1
                // here, matching today's month and the yyyyMMdd keys.
                selected = day(year, month + 1, dayOfMonth);
                if (yearChanged && yearChangeListener != null) {
                    yearChangeListener.onYearChange(year);
                }
                if (selectListener != null) {
                    selectListener.onCalendarSelect(selected, true);
                }
            }
        });
        addView(month, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    /** Replaces the marked days by those of the map, keyed by yyyyMMdd. */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        this.schemeDates.clear();
        this.schemeDates.putAll(schemeDates);
    }

    public void addSchemeDate(Calendar calendar) {
        schemeDates.put(calendar.toString(), calendar);
    }

    public void removeSchemeDate(Calendar calendar) {
        schemeDates.remove(calendar.toString());
    }

    public void clearSchemeDate() {
        schemeDates.clear();
    }
}
