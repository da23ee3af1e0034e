/*
 * Loads schedules from ScheduleCache on a one-shot timer thread, sorts them by weekday text in
 * descending order and keeps the full list. It then posts the ones of the requested type to the
 * view as a MSG_SCHEDULE_DATA event. It also requests holiday data over HTTP and, as its own
 * response listener, posts the parsed date-to-status map as MSG_HOLIDAYDATA. addSchedule,
 * updateSchedule and deleteSchedule change the kept list, so they need a finished load first;
 * until then that list is null.
 */
package com.zenlalio.mrec.ui.main.workench.memo;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.entity.HolidayDataBean;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.comm.transfer.network.okhttp.OkHttpHelper;
import com.zenlalio.mrec.comm.transfer.network.okhttp.OkHttpHelper.HttpParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.database.greendao.b.ScheduleCache;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.CalendarHelper;
import com.zenlalio.mrec.utils.DateFormatter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

public class MemoPresenter<V extends MemoView> extends Presenter<V> implements NetworkRequest.ResponseListener {

    /**
     * The type given to the last loadSchedules call.
     */
    private int scheduleType = -1;
    /**
     * All cached schedules of every type from the last finished load. It is null until the first
     * timer task runs, and add, update and delete return false until then.
     */
    private ArrayList<Schedule> schedules = null;

    public MemoPresenter() {
        super();
    }

    /**
     * Stores the type, then reads, sorts and filters on a timer thread. The call returns at once,
     * and the result arrives later as an event.
     */
    public void loadSchedules(int type) {
        synchronized (this) {
            scheduleType = type;
            // A delay of 0 runs the task right away on the timer's thread; the task cancels the
            // timer first, so that thread ends after this single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // Locks on the view object, so the tasks of two loads do not interleave; this
                    // needs an attached view.
                    synchronized (getView()) {
                        schedules = (ArrayList<Schedule>) ScheduleCache.getInstance().loadAll();
                        // The sort below is stable, so reversing first decides the order of
                        // schedules with equal weekday text: they end up in the opposite order to
                        // the cache.
                        Collections.reverse(schedules);
                        // Latest date first
                        Collections.sort(schedules, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                Schedule schedule1 = (Schedule) o1;
                                Schedule schedule2 = (Schedule) o2;
                                return compareSchedules(schedule1, schedule2);
                            }

                            public int compareSchedules(Schedule schedule1, Schedule schedule2) {
                                // A schedule without a weekday sorts before all the others, and
                                // two such schedules compare as equal.
                                boolean missing1 = schedule1 == null || schedule1.getWeekday() == null;
                                boolean missing2 = schedule2 == null || schedule2.getWeekday() == null;
                                if (missing1 || missing2) {
                                    return missing1 == missing2 ? 0 : (missing1 ? -1 : 1);
                                }
                                // The arguments are swapped to get descending order, so weekday
                                // text "b" sorts before "a".
                                return schedule2.getWeekday().compareTo(schedule1.getWeekday());
                            }
                        });
                        List<Schedule> results = new ArrayList<Schedule>();
                        for (Schedule schedule : schedules) {
                            // Only schedules whose sortOrder equals the requested type are posted,
                            // but the kept list holds all of them.
                            if (schedule.getSortOrder() == type) {
                                results.add(schedule);
                            }
                        }

                        HashMap<String, Object> data = new HashMap<>();
                        data.put("data", results);
                        EventPoster.post(getView(), EventbusMessage.MSG_SCHEDULE_DATA, data);
                    }
                }
            }, 0);
        }
    }

    /**
     * Sends a GET with the current date in the year format as the query, plus fixed resource_id
     * and format parameters. The URL comes from ParamStore unless it is empty, in which case the
     * built-in address is used. The view is cast to Activity, so it must be one.
     */
    public void fetchHolidays() {
        HttpParam[] params = new HttpParam[]{new HttpParam("query", DateFormatter.formatDate(new Date(), DateFormatter.yearFormat)), new HttpParam("resource_id", "6018"), new HttpParam("format", "json")};
        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);
        String url = ParamStore.getInstance().getParam().mHolidayUrl;
        OkHttpHelper.get((Activity) getView(), url.length() > 0 ? url : "https://sp0.baidu.com/8aQDcjqpAAV3otqbppnN2DJv/api.php", params, request);
    }

    /**
     * Inserts at the head of the kept list only; nothing is written to ScheduleCache here.
     */
    public boolean addSchedule(Schedule schedule) {
        if (null == schedules || null == schedule) {
            return false;
        }

        schedules.add(0, schedule);

        return true;
    }

    /**
     * Copies seven fields onto the kept entry with the same rowId, where two null rowIds also
     * match, and writes that entry to ScheduleCache. It returns true even when no entry matches.
     */
    public boolean updateSchedule(Schedule schedule) {
        if (null == schedules || null == schedule) {
            return false;
        }

        for (Schedule entity : schedules) {
            if (entity.getRowId() != null ? entity.getRowId().equals(schedule.getRowId()) : schedule.getRowId() == null) {
                entity.setEnabled(schedule.isEnabled());
                entity.setExtraEight(schedule.getExtraEight());
                entity.setCategory(schedule.getCategory());
                entity.setServerId(schedule.getServerId());
                entity.setReminder(schedule.isReminder());
                entity.setStartTime(schedule.getStartTime());
                entity.setExtraThree(schedule.getExtraThree());

                ScheduleCache.getInstance().update(entity);
                break;
            }
        }
        return true;
    }

    /**
     * Removes the schedule by equals from the kept list, deletes it from ScheduleCache, and
     * deletes system calendar events titled with its category; the view must be a Context.
     */
    public boolean deleteSchedule(Schedule schedule) {
        if (null == schedules || null == schedule) {
            return false;
        }

        schedules.remove(schedule);
        ScheduleCache.getInstance().delete(schedule);

        CalendarHelper.deleteEventsByTitle((Context) getView(), schedule.getCategory());

        return true;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRequest(Request request) {

    }

    @Override
    public void onFailure(Request request, Exception e) {

    }

    /**
     * Flattens the response's data, holiday and list levels into one date-to-status map, where a
     * date listed twice keeps the last status read. The map is then posted to the view as
     * MSG_HOLIDAYDATA.
     */
    @Override
    public void onSuccess(String s) {
        Gson gson = new Gson();
        HolidayDataBean holidays = gson.fromJson(s, HolidayDataBean.class);
        LogHelper.logError("getData().toString: " + holidays.getData().toString());
        HashMap<String, String> holidayData = new HashMap<>();
        for (HolidayDataBean.DataBean dataBean : holidays.getData()) {
            for (HolidayDataBean.DataBean.HolidayBean holidayBean : dataBean.getHoliday()) {
                for (HolidayDataBean.DataBean.HolidayBean.ListBean date : holidayBean.getList()) {
                    holidayData.put(date.getDate(), date.getStatus());
                    LogHelper.logError("date: " + date.getDate() + ", status: " + date.getStatus());
                }
            }
        }

        EventPoster.post(getView(), EventbusMessage.MSG_HOLIDAYDATA, holidayData);
    }
}
