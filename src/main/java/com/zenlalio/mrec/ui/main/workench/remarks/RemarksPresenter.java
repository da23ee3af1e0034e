/*
 * Reads, adds, updates and deletes remarks, which are Schedule records with sort order 0 kept in
 * ScheduleCache. loadRemarks gathers them off the main thread and posts the list to the view as
 * MSG_SCHEDULE_DATA. It also keeps the list for deleteRemarks, whose selection flags are matched
 * to it by index. Writes go straight to the cache, and the view must call loadRemarks again to see
 * adds and bulk deletes.
 */
package com.zenlalio.mrec.ui.main.workench.remarks;

import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.database.greendao.b.ScheduleCache;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.DateFormatter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RemarksPresenter<V extends RemarksView> extends Presenter<V> {

    /**
     * Holds the remarks of the last load, in the order posted to the view. deleteRemarks indexes
     * into it, so loadRemarks must have run first.
     */
    private ArrayList<Schedule> remarkList = null;
    private Schedule lastAdded = null;

    public void loadRemarks(){
        // A new Timer runs the load once on its own thread with no delay, and is cancelled when
        // the task ends so its thread does not linger.
        final Timer timer = new Timer();
        final String userName = ParamStore.getInstance().getParam().mUsername;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Locking on the view makes overlapping loads for the same view run one after
                // another.
                synchronized (getView()) {
                    List<Schedule> allList = ScheduleCache.getInstance().loadAll();
                    // The order returned by loadAll is reversed in place.
                    Collections.reverse(allList);
                    // only entries with sort order 0 are remarks
                    ArrayList<Schedule> newDataList = new ArrayList<>();
                    for(Schedule chatItem : allList){
                        if(chatItem.getSortOrder() == 0) {
                            newDataList.add(chatItem);
                        }
                    }
                    remarkList = newDataList;
                    HashMap<String, Object> map2 = new HashMap<>();
                    map2.put("data", newDataList);
                    LogHelper.logError("newDataList: " + newDataList.size());
                    EventPoster.post(getView(), EventbusMessage.MSG_SCHEDULE_DATA, map2);
                }
                timer.cancel();
            }
        }, 0);
    }

    /**
     * Returns -1 and stores nothing for null or empty text. Otherwise it inserts a remark whose
     * weekday field holds the creation time in DateFormatter.minuteFormat, and returns 0.
     */
    public int addRemark(String remark, boolean isImportant){
        int result = -1;
        if(remark == null || remark.length() == 0){
        }else {
            Schedule schedule = new Schedule();
            schedule.setCategory(remark);
            schedule.setSortOrder(0);
            Date day = Calendar.getInstance().getTime();
            schedule.setWeekday(new SimpleDateFormat(DateFormatter.minuteFormat).format(day));
            schedule.setReminder(isImportant);
            lastAdded = schedule;
            ScheduleCache.getInstance().insert(schedule);
            result = 0;
        }
        return result;
    }

    public void updateRemark(Schedule schedule){
        ScheduleCache.getInstance().update(schedule);
    }

    public void deleteRemark(Schedule schedule){
        ScheduleCache.getInstance().delete(schedule);
    }

    /**
     * Deletes remarkList[i] for every true flag at index i, so the flags must follow the order of
     * the last load and be no longer than remarkList. Returns 0 if anything was deleted, and -1
     * for null, empty or all-false input. For example, {false, true, true} deletes the second and
     * third remarks and returns 0.
     */
    public int deleteRemarks(boolean[] selectStatus){
        int result = -1;
        boolean hasDeleted = false;
        if (selectStatus != null && selectStatus.length > 0) {
            for (int i = 0; i < selectStatus.length; i++) {
                if (selectStatus[i]) {
                    Schedule remark = remarkList.get(i);
                    ScheduleCache.getInstance().delete(remark);
                    hasDeleted = true;
                }
            }
        }
        if(!hasDeleted) {
            result = -1;
        }else {
            result = 0;
        }

        return result;
    }
}
