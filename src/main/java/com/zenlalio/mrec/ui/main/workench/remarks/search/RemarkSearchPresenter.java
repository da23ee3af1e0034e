/*
 * Loads remarks from the schedule cache and hands them to the attached view, filters a remark list
 * by keyword, and deletes or updates remarks in the cache. loadRemarks does its work on a one-shot
 * Timer thread, so its result reaches the view only as an EventPoster message with a map holding
 * the list under "data". The other methods run on the caller's thread and change only the cache,
 * not the lists passed in. The remarks field keeps the last full load, reversed.
 */
package com.zenlalio.mrec.ui.main.workench.remarks.search;

import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.database.greendao.b.ScheduleCache;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RemarkSearchPresenter<V extends RemarkSearchView> extends Presenter<V> {

    private ArrayList<Schedule> remarks = null;

    public RemarkSearchPresenter() {
    }


    // Loads the remarks (sort order 0) in the background and posts them to the view
    public void loadRemarks() {
        // A new Timer for each call gives each load its own background thread, and a delay of 0
        // starts the task at once.
        final Timer timer = new Timer();
        String account_name = ParamStore.getInstance().getParam().mUsername;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling first lets the timer's thread end after this single run.
                timer.cancel();
                // Locking on the view object makes loads started by repeated calls run one at a
                // time.
                synchronized (getView()) {
                    remarks = ((ArrayList) ScheduleCache.getInstance().loadAll());
                    // Reversal flips the cache order: if loadAll yields A, B, C, the view gets C,
                    // B, A, before the sort-order filter.
                    Collections.reverse(remarks);
                    List<Schedule> newDataList = new ArrayList<>();

                    for (Schedule remark : remarks) {
                        if (remark.getSortOrder() == 0) {
                            newDataList.add(remark);
                        }
                    }

                    // The key "data" is the one the activity reads when the message arrives.
                    HashMap listData = new HashMap();
                    listData.put("data", newDataList);
                    LogHelper.logError("newDataList: " + newDataList.size() );
                    EventPoster.post(getView(), EventbusMessage.MSG_SCHEDULE_DATA, listData);
                }
            }
        }, 0);
    }

    /**
     * Matching is a case-sensitive substring test that keeps the input order: keyword "me" keeps
     * "meeting" and "home". An empty keyword matches every remark, since indexOf("") is 0.
     */
    public ArrayList<Schedule> filterRemarks(ArrayList<Schedule> allRemarks, String keyword) {
        ArrayList<Schedule> searchResults = new ArrayList<>();

        for (Schedule remark : allRemarks) {
            if (remark.getCategory().indexOf(keyword) >= 0) {
                searchResults.add(remark);
            }
        }

        return searchResults;
    }


    /**
     * Each true entry in select_status is a position in searchResults whose remark is deleted from
     * the cache. The result is 0 if at least one remark was deleted and -1 if the array is null,
     * empty or has no true entry.
     */
    public int deleteRemarks(ArrayList<Schedule> searchResults, boolean[] select_status) {
        boolean need_delete = false;
        if (select_status != null && select_status.length > 0) {
            for (int i = 0; i < select_status.length; i++) {
                if (select_status[i]) {
                    Schedule searchViewInfo = searchResults.get(i);
                    ScheduleCache.getInstance().delete(searchViewInfo);
                    need_delete = true;
                }
            }
        }

        if (need_delete == false) {
            return -1;
        }
        return 0;
    }

    public void deleteRemark(Schedule remark) {
        ScheduleCache.getInstance().delete(remark);
    }

    /**
     * Writes the changed fields of an existing remark back to the cache.
     */
    public void saveRemark(Schedule remark) {
        ScheduleCache.getInstance().update(remark);
    }


}
