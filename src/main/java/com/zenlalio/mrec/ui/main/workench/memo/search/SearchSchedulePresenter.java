/*
 * Loads, filters, updates and deletes the schedules kept in ScheduleCache for the search screen.
 * loadSchedules reads every cached schedule on a one-shot Timer thread and orders them by weekday.
 * It keeps the whole sorted list in scheduleList and posts only the entries with the requested
 * sort order to the attached view as MSG_SCHEDULE_DATA. updateSchedule and deleteSchedule work on
 * that kept list together with the cache, so they return false until a load has finished.
 */
package com.zenlalio.mrec.ui.main.workench.memo.search;

import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.database.greendao.b.ScheduleCache;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchSchedulePresenter<V extends SearchScheduleView> extends Presenter<V> {

    /**
     * Volatile because it is assigned on the timer thread and read by update and delete calls from
     * the UI thread. It stays null until the first load finishes.
     */
    private volatile ArrayList<Schedule> scheduleList = null;

    public void loadSchedules(final int sortOrder) {
        synchronized (this) {
            // A delay of 0 runs the task at once on the Timer's own thread. Cancelling the timer
            // as the task's first step lets that thread end after this single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // Tasks lock on the view, so loads for the same attached view run one after
                    // another.
                    synchronized (getView()) {
                        LogHelper.logError("11111111111111111111111111111111111111111");
                        List<Schedule> tempScheduleList = ScheduleCache.getInstance().loadAll();
                        ArrayList<Schedule> sortedList = new ArrayList<>(tempScheduleList);
                        LogHelper.logError("2222222222222222222222222222222222222222");
                        // Reversing before a stable sort keeps entries with equal weekdays in
                        // reversed load order.
                        Collections.reverse(sortedList);
                        LogHelper.logError("33333333333333333333333333333333333333333");
                        Collections.sort(sortedList, new Comparator<Object>() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                Schedule schedule1 = (Schedule) o1;
                                Schedule schedule2 = (Schedule) o2;

                                return compareSchedules(schedule1, schedule2);
                            }

                            // Null schedules or null weekdays come first and compare equal to each
                            // other. The rest are ordered by weekday descending, so weekdays 2 and
                            // 5 sort as 5 then 2.
                            public int compareSchedules(Schedule schedule1, Schedule schedule2) {
                                boolean missing1 = null == schedule1 || null == schedule1.getWeekday();
                                boolean missing2 = null == schedule2 || null == schedule2.getWeekday();
                                if (missing1 || missing2) {
                                    return missing1 == missing2 ? 0 : (missing1 ? -1 : 1);
                                }
                                return schedule2.getWeekday().compareTo(schedule1.getWeekday());
                            }
                        });

                        scheduleList = sortedList;
                        List<Schedule> tempSchedule = new ArrayList<>();
                        for (Schedule schedule : sortedList) {
                            if (schedule.getSortOrder() == sortOrder) {
                                tempSchedule.add(schedule);
                            }
                        }

                        HashMap<String, Object> map = new HashMap<>();
                        map.put("data", tempSchedule);
                        // The view is passed as the event target, which the activity's handler
                        // accepts as its own.
                        EventPoster.post(getView(), EventbusMessage.MSG_SCHEDULE_DATA, map);
                    }
                }
            }, 0);
        }
    }

    /**
     * Returns, in a new list and in input order, the entries whose category contains the keyword
     * as a case-sensitive substring. Category "Team meeting" matches "meet" but not "Meet".
     */
    public ArrayList<Schedule> filterSchedules(ArrayList<Schedule> infoDataList, String keyword) {
        ArrayList<Schedule> filterDataList = new ArrayList<>();
        for (Schedule info : infoDataList) {
            if (info.getCategory().indexOf(keyword) >= 0) {
                filterDataList.add(info);
            }
        }
        return filterDataList;
    }

    /**
     * Copies the listed fields onto the first loaded entry with the same rowId and writes that
     * entry to the cache. Returns true even when no entry matched, and false only when nothing is
     * loaded or the argument is null.
     */
    public boolean updateSchedule(Schedule schedule) {
        if (scheduleList == null || schedule == null) {
            return false;
        }

        for (Schedule historySchedule : scheduleList) {
            if (historySchedule.getRowId() == schedule.getRowId()) {
                historySchedule.setEnabled(schedule.isEnabled());
                historySchedule.setExtraEight(schedule.getExtraEight());
                historySchedule.setCategory(schedule.getCategory());
                historySchedule.setServerId(schedule.getServerId());
                historySchedule.setReminder(schedule.isReminder());
                historySchedule.setStartTime(schedule.getStartTime());
                historySchedule.setExtraThree(schedule.getExtraThree());
                ScheduleCache.getInstance().update(historySchedule);
                break;
            }
        }
        return true;
    }

    public boolean deleteSchedule(Schedule schedule) {
        if (scheduleList == null || schedule == null) {
            return false;
        }

        // Removal from the loaded list goes by the list's equals match, while the cache delete
        // takes the object as given.
        scheduleList.remove(schedule);
        ScheduleCache.getInstance().delete(schedule);
        return true;
    }

    /**
     * Flag i is adapter row i of the shown list, whose row 0 is the section header, so it deletes
     * shown.get(i - 1).
     */
    public int deleteSelectedSchedules(ArrayList<Schedule> shown, boolean[] selectAllStatus) {

        boolean[] selectStatus = selectAllStatus;
        boolean hitSelectedItem = false;
        if (selectStatus != null && selectStatus.length > 0) {
            for (int i = 0; i < selectStatus.length; i++) {
                if (selectStatus[i] == true) {
                    Schedule schedule = shown.get(i - 1);
                    ScheduleCache.getInstance().delete(schedule);
                    hitSelectedItem = true;
                }
            }
        }

        // Returns 0 when at least one flag was set and -1 otherwise, including for a null or empty
        // flag array.
        return hitSelectedItem ? 0 : -1;
    }
}
