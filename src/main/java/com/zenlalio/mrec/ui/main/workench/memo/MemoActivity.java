/*
 * Shows a month calendar with marks for schedules, holidays and working days, and lists the
 * selected day's schedules below it. Loading runs through MemoPresenter, and its results come back
 * as EventBus messages handled in onEventbus. Schedule data replaces the full list and rebuilds
 * the day marks, and holiday data adds holiday and working-day marks. schedules holds every loaded
 * schedule, filteredSchedules the ones shown for the selected day, and schemeMap the marks keyed
 * by day; the code keeps all three in step by hand after each add, edit and delete. Adding,
 * editing and searching open other screens for a result, which onActivityResult handles by request
 * code; that is also where added schedules are written to the system calendar.
 */
package com.zenlalio.mrec.ui.main.workench.memo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.preview.storage.player.VideoPalyActivity;
import com.zenlalio.mrec.ui.main.workench.memo.schedule.AddScheduleActivity;
import com.zenlalio.mrec.ui.main.workench.memo.search.SearchScheduleActivity;
import com.zenlalio.mrec.ui.view.adapter.ScheduleAdapter;
import com.zenlalio.mrec.ui.view.adapter.ScheduleAdapter.ScheduleListener;
import com.zenlalio.mrec.ui.view.calendar.group.GroupRecyclerView;
import com.zenlalio.mrec.ui.view.calendar.group.StickyHeaderDecoration;
import com.zenlalio.mrec.ui.view.PicturePreviewManager;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.CalendarHelper;
import com.zenlalio.mrec.utils.DateFormatter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemoActivity extends BaseActivity
        implements View.OnClickListener, CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener, MemoView, ScheduleListener {

    private CalendarView calendarView = null;
    private GroupRecyclerView recyclerView = null;
    private ScheduleAdapter adapter = null;
    /**
     * Every schedule from the last MSG_SCHEDULE_DATA event plus those added since. It is a
     * separate list from the presenter's, so adds and edits are applied to both.
     */
    private ArrayList<Schedule> schedules = new ArrayList<>();
    /**
     * The selected day's schedules; filterByDate clears and refills it and hands it to the
     * adapter.
     */
    private ArrayList<Schedule> filteredSchedules = new ArrayList<>();
    /**
     * Day marks keyed by formatDateKey text. Each value holds one scheme per mark: type sortOrder
     * + 1 for a schedule, 3 for a holiday and 4 for a working day. The whole map is handed to
     * calendarView.setSchemeDate after each change.
     */
    private Map<String, Calendar> schemeMap = new HashMap<>();
    /**
     * Adapter position of the row last opened for editing; it is -1 until onItemClick runs, and the
     * request-1006 result refreshes this row.
     */
    private int selectedPosition = -1;
    private ImageView searchButton = null;
    private TextView emptyView = null;

    /**
     * Created and attached in onCreate before the first load, because that load posts its result
     * back to the attached view; detached in onDestroy.
     */
    MemoPresenter<MemoView> presenter;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MemoActivity.class);
        return intent;
    }

    /**
     * Order matters here: onLoadData creates the adapter that initView sets on the list, and
     * onRegisterListener runs last because it only wires listeners onto views that initView has
     * already found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_memo, R.color.main_blue, R.color.white, false, false);

        // Registers before the loads start so that their EventBus results reach onEventbus; the
        // check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new MemoPresenter<>();
        presenter.attachView(this);
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    /**
     * Starts the load of type-1 schedules and the holiday fetch. Both finish later and report
     * through onEventbus, so the adapter built here stays empty until then.
     */
    @Override
    public void onLoadData() {
        super.onLoadData();
        presenter.loadSchedules(1);
        presenter.fetchHolidays();
        adapter = new ScheduleAdapter(this);
    }

    /**
     * Builds a calendar day that carries one scheme, so a new map entry starts with the same kind
     * of mark that addScheme appends to a day already in the map.
     */
    private Calendar createCalendar(int year, int month, int day, int color, String text, int type) {
        Calendar calenderDay = new Calendar();
        calenderDay.setYear(year);
        calenderDay.setMonth(month);
        calenderDay.setDay(day);
        calenderDay.setSchemeColor(color);
        calenderDay.setScheme(text);

        Calendar.Scheme work = new Calendar.Scheme();
        work.setType(type);
        work.setScheme(text);
        calenderDay.addScheme(work);

        return calenderDay;
    }

    /**
     * Drops the schedule marks from schemeMap, keeping holiday (3) and working day (4) marks, and
     * drops days left with no marks.
     */
    private void removeScheduleSchemes() {
        Iterator<Map.Entry<String, Calendar>> dayIterator = schemeMap.entrySet().iterator();
        while (dayIterator.hasNext()) {
            List<Calendar.Scheme> schemes = dayIterator.next().getValue().getSchemes();
            if (schemes != null) {
                Iterator<Calendar.Scheme> schemeIterator = schemes.iterator();
                while (schemeIterator.hasNext()) {
                    int type = schemeIterator.next().getType();
                    if (type != 3 && type != 4) {
                        schemeIterator.remove();
                    }
                }
            }
            // A day whose scheme list is null is dropped as well, so each entry that is kept still
            // has at least one type-3 or type-4 mark.
            if (schemes == null || schemes.isEmpty()) {
                dayIterator.remove();
            }
        }
    }

    /**
     * Joins the year with a two-digit month and a two-digit day, with no separators. For example,
     * month 3 and day 7 give the year followed by "0307". The result is the schemeMap key, which
     * differs from the dashed key used in filterByDate.
     */
    public String formatDateKey(int year, int month, int day) {
        return new String("" + year + ""
                        + (month < 10 ? "0" + month : month) + ""
                        + (day < 10 ? "0" + day : day));
    }

    /**
     * Finds the views and sets up the list; the adapter must already exist, which onLoadData
     * ensures.
     */
    @Override
    public void initView(View view) {
        super.initView(view);

        setTitleStyle(3);
        setRightInfo(R.drawable.add, 0, this);

        calendarView = (CalendarView) findViewById(R.id.calendarView);
        // Passes today's year, month and day, each followed by its localized unit string, to
        // selectByName.
        selectByName(calendarView.getCurYear()
                + getString(R.string.year)
                + calendarView.getCurMonth()
                + getString(R.string.month) + calendarView.getCurDay()
                + getString(R.string.day));

        searchButton = (ImageView) findViewById(R.id.schedule_search_iv);
        emptyView = (TextView) findViewById(R.id.content_null_tv);
        recyclerView = (GroupRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new StickyHeaderDecoration());
        recyclerView.setAdapter(adapter);
        // Every scroll state change passes null to the adapter's setOpenMenu.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                adapter.setOpenMenu(null);
            }
        });
    }

    /**
     * Each listener is set only if its target exists, so nothing is wired to a view or adapter
     * that has not been created yet.
     */
    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
        if (null != calendarView) {
            calendarView.setOnCalendarSelectListener(this);
            calendarView.setOnYearChangeListener(this);
        }

        if (null != adapter) {
            adapter.setListener(this);
        }

        if (null != searchButton) {
            searchButton.setOnClickListener(this);
        }
    }

    /**
     * Detaches the presenter and unregisters from EventBus, so results from loads still running
     * are no longer delivered to onEventbus.
     */
    @Override
    protected void onDestroy() {
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * The add action passes the calendar's selected year, month and day to the add screen as
     * string extras and expects request 1005 back; the search action expects 1007.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_tv:
                Intent intent = AddScheduleActivity.createIntent(this);
                LogHelper.logError(calendarView.getSelectedCalendar().getYear() + "-"
                        + calendarView.getSelectedCalendar().getMonth() + "-" + calendarView.getSelectedCalendar().getDay());
                intent.putExtra("year", "" + calendarView.getSelectedCalendar().getYear());
                intent.putExtra("month", "" + calendarView.getSelectedCalendar().getMonth());
                intent.putExtra("day", "" + calendarView.getSelectedCalendar().getDay());
                startActivityForResult(intent, 1005);
                break;
            case R.id.schedule_search_iv:
                startActivityForResult(SearchScheduleActivity.newIntent(this), 1007);
                break;
        }
    }

    /**
     * Each request code maps to one flow. 1005 adds a schedule, 1006 edits or deletes the row
     * opened by onItemClick, and 1007 reloads after a search whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.logError("requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        if (requestCode == 1005) {
            if (resultCode == RESULT_OK && data != null) {
                String string = data.getStringExtra("data");
                Gson gson = new Gson();
                // The returned schedule arrives as JSON in the "data" extra and is rebuilt with
                // Gson.
                Schedule schedule = gson.fromJson(string, Schedule.class);
                // Added at the head of this screen's list and, through addSchedule, at the head of
                // the presenter's list.
                schedules.add(0, schedule);

                presenter.addSchedule(schedule);

                // weekday holds the schedule's date-time in the minute format. Its year, month and
                // day give the schemeMap key, and a day that already has marks gets one more
                // scheme instead of a new entry.
                SimpleDateFormat sdf = new SimpleDateFormat(DateFormatter.minuteFormat);
                String time = schedule.getWeekday();
                LogHelper.logError("createDate : " + time);
                if (time != null) {
                    try {
                        Date date = sdf.parse(time);
                        int year = Integer.parseInt(String.format("%tY", date));
                        int month = Integer.parseInt(String.format("%tm", date));
                        int day = Integer.parseInt(String.format("%td", date));
                        String key = formatDateKey(year, month, day);
                        if (schemeMap.get(key) != null) {
                            schemeMap.get(key).addScheme(new Calendar.Scheme(schedule.getSortOrder() + 1, 0xFF40DB25, ""));
                        } else {
                            schemeMap.put(key, createCalendar(year, month, day, 0xFF40DB25, "", schedule.getSortOrder() + 1));
                        }

                        // Events whose title is this category are deleted before one is added, so
                        // saving the same title again leaves one event rather than two.
                        CalendarHelper.setAccountName(ParamStore.getInstance().getParam().mBindPhone);
                        CalendarHelper.deleteEventsByTitle(this, schedule.getCategory());

                        // extraFour and teacher are parsed in the same minute format as the
                        // event's start and end.
                        Date start = sdf.parse(schedule.getExtraFour());
                        java.util.Calendar beginTime = java.util.Calendar.getInstance();
                        beginTime.setTime(start);
                        Date end = sdf.parse(schedule.getTeacher());
                        java.util.Calendar endTime = java.util.Calendar.getInstance();
                        endTime.setTime(end);

                        // Reminder option to minutes before the event; -1 means no reminder
                        int minutes = 0;
                        // For example, option 3 gives 30 minutes; option 1 and any value not
                        // listed keep 0.
                        switch (Integer.parseInt(schedule.getStartTime())) {
                            case 0:
                                minutes = -1;
                                break;
                            case 2:
                                minutes = 5;
                                break;
                            case 3:
                                minutes = 30;
                                break;
                            case 4:
                                minutes = 60;
                                break;
                            case 5:
                                minutes = 24 * 60;
                                break;
                            default:
                                break;
                        }
                        // extraThree is parsed as a number and passed on as the alarm value.
                        int alarm = Integer.parseInt(schedule.getExtraThree());
                        // When hasVisibleCalendar returns 0 the event is added directly; any other
                        // value opens the event editor instead.
                        if (CalendarHelper.hasVisibleCalendar(this) == 0) {
                            CalendarHelper.addEvent(this, schedule.getCategory(), schedule.getServerId(), schedule.isEnabled(), (beginTime.getTimeInMillis()), (endTime.getTimeInMillis()), minutes, alarm, schedule.getExtraEight());
                        } else {
                            CalendarHelper.openEventEditor(this, schedule.getCategory(), schedule.getServerId(), schedule.isEnabled(), (beginTime.getTimeInMillis()), (endTime.getTimeInMillis()), minutes, alarm, schedule.getExtraEight());
                        }
                    } catch (ParseException e) {
                        // A parse failure skips the new mark and the calendar event, but the marks
                        // and the day list are still refreshed below.
                        e.printStackTrace();
                    }
                }

                calendarView.setSchemeDate(schemeMap);
                // Refilters by the day still selected on the calendar, so the new schedule shows
                // in the list only if it falls on that day.
                filterByDate(calendarView.getSelectedCalendar().getYear(), calendarView.getSelectedCalendar().getMonth(), calendarView.getSelectedCalendar().getDay(), schedules);
            }
        } else if (requestCode == 1006) {
            // A type of 1 in the result means the schedule was deleted; any other value means it
            // was edited.
            if (resultCode == RESULT_OK && data != null) {
                String string = data.getStringExtra("data");
                int type = data.getIntExtra("type", 0);
                if (string != null) {
                    Gson gson = new Gson();
                    Schedule schedule = gson.fromJson(string, Schedule.class);
                    if (type != 1) {
                        // Rows match by rowId; the first match receives the edited fields and the
                        // loop stops.
                        for (Schedule mSchedule : schedules) {
                            if (mSchedule.getRowId().equals(schedule.getRowId())) {
                                mSchedule.setEnabled(schedule.isEnabled());
                                mSchedule.setExtraEight(schedule.getExtraEight());
                                mSchedule.setCategory(schedule.getCategory());
                                mSchedule.setServerId(schedule.getServerId());
                                mSchedule.setReminder(schedule.isReminder());
                                mSchedule.setStartTime(schedule.getStartTime());
                                mSchedule.setExtraThree(schedule.getExtraThree());
                                mSchedule.setParticipants(schedule.getParticipants());
                                mSchedule.setExtraFour(schedule.getExtraFour());
                                mSchedule.setTeacher(schedule.getTeacher());
                                break;
                            }
                        }

                        // The presenter applies a smaller set of fields to its own list and writes
                        // that entry through to ScheduleCache.
                        presenter.updateSchedule(schedule);
                        adapter.setItems(filteredSchedules);
                        // Redraws only the row recorded by onItemClick, not the whole list.
                        adapter.notifyItemChanged(selectedPosition);
                    } else {
                        // The Gson copy is a new object, so these removals find the entry through
                        // Schedule's equals.
                        schedules.remove(schedule);
                        filteredSchedules.remove(schedule);
                        presenter.deleteSchedule(schedule);
                        SimpleDateFormat sdf = new SimpleDateFormat(DateFormatter.minuteFormat);
                        String time = schedule.getWeekday();
                        if (time != null) {
                            try {
                                Date date = sdf.parse(time);
                                int year = Integer.parseInt(String.format("%tY", date));
                                int month = Integer.parseInt(String.format("%tm", date));
                                int day = Integer.parseInt(String.format("%td", date));
                                String key = formatDateKey(year, month, day);
                                // The day is taken off the calendar and out of the map, and its
                                // first scheme of this schedule's type is removed. The day is put
                                // back only if marks remain, so a day that had a schedule mark and
                                // a holiday mark keeps the holiday mark.
                                if (schemeMap.get(key) != null) {
                                    Calendar calenderDay = schemeMap.get(key);
                                    calendarView.removeSchemeDate(calenderDay);
                                    schemeMap.remove(key);
                                    List<Calendar.Scheme> schemes = calenderDay.getSchemes();
                                    for (Calendar.Scheme scheme : schemes) {
                                        // Breaking right after the removal keeps the for-each loop
                                        // from reading the list it just changed.
                                        if (scheme.getType() == schedule.getSortOrder() + 1) {
                                            schemes.remove(scheme);
                                            break;
                                        }
                                    }
                                    if (schemes.size() > 0) {
                                        schemeMap.put(key, calenderDay);
                                        calendarView.addSchemeDate(calenderDay);
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        adapter.setItems(filteredSchedules);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 1007) {
            // All marks are cleared and the list is reloaded. The holiday marks still in schemeMap
            // come back when the new load calls setSchemeDate.
            calendarView.clearSchemeDate();
            presenter.loadSchedules(1);
        }
    }

    @Override
    public void onCalendarOutOfRange(Calendar calenderDay) {
        LogHelper.logError("onCalendarOutOfRange : ");
    }

    /**
     * Updates the title text for the tapped day and narrows the list to that day's schedules.
     */
    @Override
    public void onCalendarSelect(Calendar calenderDay, boolean isClick) {
        String text = calenderDay.getYear()
                + getString(R.string.year)
                + calenderDay.getMonth()
                + getString(R.string.month)
                + calenderDay.getDay()
                + getString(R.string.day);
        selectByName(text);
        LogHelper.logError("onCalendarSelect : " + text);

        filterByDate(calenderDay.getYear(), calenderDay.getMonth(), calenderDay.getDay(), schedules);
    }

    @Override
    public void onYearChange(int year) {
        LogHelper.logError("onYearChange : ");
    }

    /**
     * Keeps the adapter position for the 1006 result, then opens the add screen with the schedule
     * as JSON in "data".
     */
    @Override
    public void onItemClick(View view, Schedule schedule, int position) {
        selectedPosition = position;
        Intent intent = AddScheduleActivity.createIntent(this);
        Gson gson = new Gson();
        String string = gson.toJson(schedule);
        intent.putExtra("data", string);
        startActivityForResult(intent, 1006);
    }

    /**
     * Here position indexes the schedule's participants, which is a list of file paths. A path
     * ending in "MP4" (case-sensitive) opens the video player over all the videos; any other path
     * opens the picture preview over all the non-video files. Nothing happens when the list is
     * null.
     */
    @Override
    public void onContentClick(View view, Schedule schedule, int position) {
        if (null != schedule.getParticipants()) {
            String filePath = schedule.getParticipants().get(position);
            if (filePath != null && filePath.endsWith("MP4")) {
                ArrayList<StorageFileInfo> fileInfoArrayList = new ArrayList<>();
                // Position of the clicked video among the videos only
                int videoIndex = 0;
                // For paths a.jpg, b.MP4 and c.MP4 with position 2, one video lies before the tap,
                // so videoIndex becomes 1 and c.MP4 is the one handed over.
                int index = 0;
                for (String str : schedule.getParticipants()) {
                    if (str.endsWith("MP4")) {
                        if (index < position) {
                            ++videoIndex;
                        }
                        File file = new File(str);
                        fileInfoArrayList.add(new StorageFileInfo(file));
                    }
                    ++index;
                }
                // The player gets the full video list in "data" and the tapped file in "type".
                Intent intent = VideoPalyActivity.createIntent(getBaseContext());
                intent.putExtra("data", fileInfoArrayList);
                intent.putExtra("type", (Serializable) fileInfoArrayList.get(videoIndex));
                startActivity(intent);
            } else {
                int index = 0;
                // Position of the clicked picture once videos are skipped
                int previewIndex = position;
                ArrayList<StorageFileInfo> fileInfoArrayList = new ArrayList<>();
                for (String str : schedule.getParticipants()) {
                    LogHelper.logError("filePath: " + str);
                    // Each video before the tapped entry lowers the picture index by one. For
                    // paths a.MP4 and b.jpg with position 1, previewIndex becomes 0.
                    if (str.endsWith("MP4")) {
                        if (index < position) {
                            --previewIndex;
                        }
                        ++index;
                        continue;
                    }
                    File file = new File(str);
                    fileInfoArrayList.add(new StorageFileInfo(file));
                    ++index;
                }

                PicturePreviewManager.getInstance().show(this, previewIndex, fileInfoArrayList, false);
            }
        }
    }

    /**
     * Saves the new reminder state through the presenter, which copies it into its list and writes
     * it to ScheduleCache, then redraws that row.
     */
    @Override
    public void onCheckedChange(View view, Schedule schedule, int position, boolean isChecked) {
        adapter.closeOpenMenu();
        schedule.setReminder(isChecked);
        presenter.updateSchedule(schedule);
        adapter.notifyItemChanged(position);
    }

    /**
     * Deletes from the presenter's list, the cache and the system calendar, then reloads the
     * type-1 schedules so that onEventbus rebuilds the list and the marks rather than patching
     * them here.
     */
    @Override
    public void onDeleteClick(View view, Schedule schedule, int position) {
        adapter.closeOpenMenu();
        presenter.deleteSchedule(schedule);
        presenter.loadSchedules(1);
    }

    /**
     * Collects the schedules whose weekday contains the dashed day text; for month 3 and day 7
     * that text ends in "-03-07". A null weekday never matches. When nothing matches, the list is
     * swapped for the empty view.
     */
    public void filterByDate(int year, int month, int day, List<Schedule> schedules) {
        filteredSchedules.clear();
        String key = year + "-"
                + (month < 10 ? "0" + month : month) + "-"
                + (day < 10 ? "0" + day : day);
        for (Schedule schedule : schedules) {
            String createDate = schedule.getWeekday();
            if (createDate != null && createDate.indexOf(key) >= 0) {
                filteredSchedules.add(schedule);
            }
        }

        adapter.setItems(filteredSchedules);
        adapter.notifyDataSetChanged();

        // emptyView is null before initView runs, and in that case visibility is left unchanged.
        if (null != emptyView) {
            if (filteredSchedules.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the main thread, so the schedule event posted from the presenter's timer thread can
     * update views here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent eventbusMsg) {
        // A message that carries some other object as its data is meant for another screen and is
        // dropped; a message with no data is handled.
        if (null != eventbusMsg.getData() && !eventbusMsg.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + eventbusMsg.getMessage());
            return;
        }

        switch (eventbusMsg.getMessage()) {
            case MSG_SCHEDULE_DATA: {
                HashMap<String, Object> data = (HashMap<String, Object>) eventbusMsg.getExtras();
                // The full list is replaced, and old schedule marks are cleared before the new
                // ones are added, while the holiday and working-day marks stay.
                List<Schedule> schedules = (List<Schedule>) data.get("data");
                this.schedules.clear();
                this.schedules.addAll(schedules);
                removeScheduleSchemes();

                SimpleDateFormat sdf = new SimpleDateFormat(DateFormatter.minuteFormat);
                for (Schedule schedule : this.schedules) {
                    String time = schedule.getWeekday();
                    if (time != null) {
                        Date date = null;
                        try {
                            date = sdf.parse(time);
                            int year = Integer.parseInt(String.format("%tY", date));
                            int month = Integer.parseInt(String.format("%tm", date));
                            int day = Integer.parseInt(String.format("%td", date));
                            String key = formatDateKey(year, month, day);
                            if (schemeMap.get(key) != null) {
                                // Several schedules on one day add several schemes to that same
                                // day.
                                schemeMap.get(key).addScheme(new Calendar.Scheme(schedule.getSortOrder() + 1, 0xFF40DB25, ""));
                            } else {
                                schemeMap.put(key, createCalendar(year, month, day, 0xFF40DB25, "", schedule.getSortOrder() + 1));
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The updated marks are set on the calendar, then the list is refiltered for the
                // day still selected.
                calendarView.setSchemeDate(schemeMap);
                filterByDate(calendarView.getSelectedCalendar().getYear(), calendarView.getSelectedCalendar().getMonth(), calendarView.getSelectedCalendar().getDay(), this.schedules);
                break;
            }
            // Each date key is parsed with the day format and gets a type-3 or type-4 scheme
            // according to its status, appended if the day already has marks; any other status
            // adds nothing.
            case MSG_HOLIDAYDATA: {
                HashMap<String, String> holidayData = (HashMap<String, String>) eventbusMsg.getExtras();
                SimpleDateFormat sdf = new SimpleDateFormat(DateFormatter.dateFormat);
                for (String string : holidayData.keySet()) {
                    // "1" marks a holiday, "2" a working day
                    String value = holidayData.get(string);
                    Date date = null;
                    try {
                        date = sdf.parse(string);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    int year = Integer.parseInt(String.format("%tY", date));
                    int month = Integer.parseInt(String.format("%tm", date));
                    int day = Integer.parseInt(String.format("%td", date));
                    String key = formatDateKey(year, month, day);
                    if (value.equals("1")) {
                        if (schemeMap.get(key) != null) {
                            schemeMap.get(key).addScheme(new Calendar.Scheme(3, getResources().getColor(R.color.scheudle_holiday_color), getString(R.string.holiday)));
                        } else {
                            schemeMap.put(key, createCalendar(year, month, day, getResources().getColor(R.color.scheudle_holiday_color), getString(R.string.holiday), 3));
                        }
                    } else if (value.equals("2")) {
                        if (schemeMap.get(key) != null) {
                            schemeMap.get(key).addScheme(new Calendar.Scheme(4, getResources().getColor(R.color.scheudle_work_color), getString(R.string.work)));
                        } else {
                            schemeMap.put(key, createCalendar(year, month, day, getResources().getColor(R.color.scheudle_work_color), getString(R.string.work), 4));
                        }
                    }
                }
                calendarView.setSchemeDate(schemeMap);
                break;
            }
            default:
                LogHelper.logError("unknow: " + eventbusMsg.getMessage());
                break;
        }
    }
}
