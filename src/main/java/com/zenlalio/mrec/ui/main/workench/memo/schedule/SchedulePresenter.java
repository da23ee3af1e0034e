/*
 * Builds, updates and deletes Schedule records in ScheduleCache from the form values
 * AddScheduleActivity passes in. The activity first pushes the remind and repeat picker indexes
 * through the setters. Each save method then returns -1 for an empty name, copies the values into
 * the Schedule, writes the indexes as strings, stores the record and keeps it as currentSchedule.
 * After any result other than -1 the activity reads currentSchedule and returns it to its caller.
 */
package com.zenlalio.mrec.ui.main.workench.memo.schedule;

import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.database.greendao.b.ScheduleCache;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.DateFormatter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SchedulePresenter<V extends AddScheduleView> extends Presenter<V> {
    /**
     * Picker indexes kept until the next save; they stay 0 unless a picker sets them, and are
     * written as decimal strings into startTime and extraThree.
     */
    private int remindIndex = 0;
    private int repeatIndex = 0;

    public void setRemindIndex(int remindIndex) {
        this.remindIndex = remindIndex;
    }

    public void setRepeatIndex(int repeatIndex) {
        this.repeatIndex = repeatIndex;
    }

    /**
     * Record written by the last successful save, update or resave; null before any of them.
     */
    private Schedule currentSchedule = null;

    public void release() {

    }

    /**
     * Creates and inserts a new Schedule owned by the stored user name; the name goes into
     * category and must be non-empty, or -1 is returned and nothing is stored.
     */
    public int saveNewScheduleForDate(String category, String startTime, String endTime, boolean enable, String location, String remark
            , boolean important, ArrayList<String> filePaths, String year, String month, String day) {
        if (category == null || category.length() == 0) {
            return -1;
        }

        Schedule schedule = new Schedule();
        schedule.setOwnerName(ParamStore.getInstance().getParam().mUsername);
        schedule.setExtraFour(startTime);
        schedule.setTeacher(endTime);
        schedule.setSortOrder(1);

        Calendar c = Calendar.getInstance();
        Date date = c.getTime();

        // With a year, weekday becomes the given date followed by the current time: the part of
        // now formatted with minuteFormat from character 10 onward. Month and day are zero-padded,
        // so "3" becomes "03". An empty year stores the full formatted current time.
        if(year != null && year.length() > 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateFormatter.minuteFormat);
            String time = simpleDateFormat.format(date).substring(10, simpleDateFormat.format(date).length());
            if(month.length() < 2) {
                month = "0" + month;
            }
            if(day.length() < 2) {
                day = "0" + day;
            }
            String vodaDate = year + "-" + month + "-" + day + time;
            schedule.setWeekday(vodaDate);
            LogHelper.logError(vodaDate);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateFormatter.minuteFormat);
            schedule.setWeekday(simpleDateFormat.format(date));

        }
        schedule.setEnabled(enable);
        schedule.setExtraEight(location);
        schedule.setCategory(category);
        schedule.setServerId(remark);
        schedule.setReminder(important);
        schedule.setStartTime("" + remindIndex);
        schedule.setExtraThree("" + repeatIndex);

        // A null list leaves participants unset on the new record.
        if (filePaths != null) {
            schedule.setParticipants(filePaths);
        }
        ScheduleCache.getInstance().insert(schedule);
        currentSchedule = schedule;

        return 0;
    }

    /**
     * Same as saveNewScheduleForDate with an empty year, so weekday is the current time.
     */
    public int saveNewSchedule(String category, String startTime, String endTime, boolean enable, String location, String remark
            , boolean important, ArrayList<String> filePaths) {

        return saveNewScheduleForDate(category, startTime, endTime, enable, location, remark, important, filePaths, "", "", "");
    }

    public Schedule getCurrentSchedule() {
        return currentSchedule;
    }

    /**
     * Overwrites the fields of the given Schedule in place and updates it in the cache; owner and
     * weekday are left as they were.
     */
    public int updateSchedule(String category, String startTime, String endTime, boolean enable, String location, String remark
            , boolean important, Schedule schedule, ArrayList<String> filePaths) {
        if (category == null || category.length() == 0) {
            return -1;
        }

        schedule.setExtraFour(startTime);
        schedule.setTeacher(endTime);
        schedule.setSortOrder(1);
        schedule.setEnabled(enable);
        schedule.setExtraEight(location);
        schedule.setCategory(category);
        schedule.setServerId(remark);
        schedule.setReminder(important);
        schedule.setStartTime("" + remindIndex);
        schedule.setExtraThree("" + repeatIndex);
        currentSchedule = schedule;

        if (filePaths != null) {
            currentSchedule.setParticipants(filePaths);
        }
        ScheduleCache.getInstance().update(currentSchedule);

        return 0;
    }

    /**
     * Like updateSchedule, but it also resets weekday to the current time.
     */
    public int resaveSchedule(String category, String startTime, String endTime, boolean enable, String location, String remark
            , boolean important, Schedule schedule, ArrayList<String> filePaths) {
        if (category == null || category.length() == 0) {
            return -1;
        }

        schedule.setExtraFour(startTime);
        schedule.setTeacher(endTime);
        schedule.setSortOrder(1);

        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateFormatter.minuteFormat);
        schedule.setWeekday(simpleDateFormat.format(date));

        schedule.setEnabled(enable);
        schedule.setExtraEight(location);
        schedule.setCategory(category);
        schedule.setServerId(remark);
        schedule.setReminder(important);
        schedule.setStartTime("" + remindIndex);
        schedule.setExtraThree("" + repeatIndex);
        currentSchedule = schedule;

        if (filePaths != null) {
            currentSchedule.setParticipants(filePaths);
        }
        ScheduleCache.getInstance().update(currentSchedule);

        return 0;
    }

    /**
     * Removes the record from the cache, returning -1 for null and 0 otherwise; the activity does
     * not check the result.
     */
    public int deleteSchedule(Schedule schedule) {
        if (schedule == null) {
            return -1;
        }

        ScheduleCache.getInstance().delete(schedule);

        return 0;
    }
}
