/*
 * Shows the schedules of sort order 1 whose category contains the text typed in the search box.
 * The user can open one for editing, switch its reminder, delete it from its row menu, or select
 * several rows and delete them together. onCreate builds the adapter in onLoadData, wires the
 * views in initView and asks the presenter to load. The loaded list comes back as an EventBus
 * event; it is kept in scheduleList and filtered into searchResultList for the adapter. Each
 * keystroke refilters the kept list, and each edit or delete triggers a reload whose event
 * reapplies the current keyword.
 */
package com.zenlalio.mrec.ui.main.workench.memo.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.workench.memo.schedule.AddScheduleActivity;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.adapter.ScheduleAdapter;
import com.zenlalio.mrec.ui.view.calendar.group.GroupRecyclerView;
import com.zenlalio.mrec.ui.view.calendar.group.StickyHeaderDecoration;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchScheduleActivity extends BaseActivity implements TextWatcher, View.OnClickListener, SearchScheduleView, ScheduleAdapter.ScheduleListener {

    /**
     * Created and attached in onCreate and detached in onDestroy. It must be attached before
     * loadSchedules, whose background task locks on the attached view and posts to it.
     */
    SearchSchedulePresenter<SearchScheduleView> presenter;

    private GroupRecyclerView scheduleRecyclerView = null;
    private ScheduleAdapter scheduleAdapter = null;

    /**
     * Holds the last loaded list of sort order 1, unfiltered, so a new keyword is applied to the
     * whole list rather than to the previous results.
     */
    private ArrayList<Schedule> scheduleList = null;
    /**
     * The filtered subset given to the adapter. Bulk delete maps selection flags back onto this
     * list, so it has to be the list the adapter is showing.
     */
    private ArrayList<Schedule> searchResultList = null;
    /**
     * Kept between events so a reload after an edit or delete is filtered by the same search text.
     */
    private String keyword = "";
    private EditText searchEditText = null;
    private TextView backTextView = null;
    private TextView resultCountTextView = null;
    private int editPosition = 0;

    private LinearLayout deleteLayout = null;
    private LinearLayout selectAllLayout = null;

    public static Intent newIntent(Context context) {
        return new Intent(context, SearchScheduleActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_search_schedule, R.color.main_blue, R.color.white, false, false);

        // The guard keeps the activity from being registered with EventBus a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new SearchSchedulePresenter<>();
        presenter.attachView(this);

        // Must run before initView, which hands scheduleAdapter to the RecyclerView. It must also
        // run before any data event arrives, since the handler fills scheduleList.
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        scheduleList = new ArrayList<>();
        searchResultList = new ArrayList<>();
        scheduleAdapter = new ScheduleAdapter(this);
        scheduleAdapter.setEditMode(true);
        scheduleAdapter.setListener(this);
    }

    @Override
    public void initView(View convertView) {
        super.initView(convertView);
        scheduleRecyclerView = (GroupRecyclerView) findViewById(R.id.search_recyclerView);
        scheduleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        scheduleRecyclerView.addItemDecoration(new StickyHeaderDecoration());

        searchEditText = (EditText) findViewById(R.id.search_et);
        backTextView = (TextView) findViewById(R.id.back_tv);
        resultCountTextView = (TextView) findViewById(R.id.schedule_search_tv);

        scheduleRecyclerView.setAdapter(scheduleAdapter);
        scheduleRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scheduleAdapter.setBoundMenu(null);
            }
        });

        deleteLayout = (LinearLayout) findViewById(R.id.delete_ll);
        selectAllLayout = (LinearLayout) findViewById(R.id.select_all_ll);

        // The result is not returned here; it arrives later in onEventbus on the main thread.
        presenter.loadSchedules(1);
        // Set up front so the caller also receives RESULT_OK when the screen is left without the
        // back text.
        setResult(RESULT_OK);
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
        if (searchEditText != null) {
            searchEditText.addTextChangedListener(this);
        }

        if (backTextView != null) {
            backTextView.setOnClickListener(this);
        }

        if (deleteLayout != null) {
            deleteLayout.setOnClickListener(this);
        }
        if (selectAllLayout != null) {
            selectAllLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Accepts events whose target is null or this activity and drops the rest. For
     * MSG_SCHEDULE_DATA it replaces scheduleList, refilters with the kept keyword, updates the
     * count label and redraws. For example, 5 loaded schedules of which 2 match give the label
     * text followed by "(2)".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        if (null != event.getData() && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }

        switch (event.getMessage()) {
            case MSG_SCHEDULE_DATA:
                HashMap<String, Object> msg = (HashMap<String, Object>) event.getExtras();
                List<Schedule> tempInfoDataList = (List<Schedule>) msg.get("data");
                scheduleList.clear();
                scheduleList.addAll(tempInfoDataList);

                searchResultList = presenter.filterSchedules(scheduleList, keyword);
                scheduleAdapter.setKeyword(keyword);
                String searchResult = getString(R.string.file_search_result) + "(" + searchResultList.size() + ")";
                resultCountTextView.setText(searchResult);
                scheduleAdapter.setItems(searchResultList);
                scheduleAdapter.notifyDataSetChanged();

                LogHelper.logError("infoData.size: " + tempInfoDataList.size() + ", " + scheduleList.size() + ", mSearchInfoDataList: " + searchResultList.size());
                break;
            default:
                LogHelper.logError("unknow: " + event.getMessage());
        }
    }

    /**
     * Only afterTextChanged does work; the two earlier callbacks are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Filters from the full scheduleList rather than the previous results, so deleting characters
     * widens the matches again. The count label and the adapter's keyword follow the same text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        keyword = s.toString();
        searchResultList = presenter.filterSchedules(scheduleList, keyword);
        String searchResult = getString(R.string.file_search_result) + "(" + searchResultList.size() + ")";
        resultCountTextView.setText(searchResult);
        scheduleAdapter.setKeyword(keyword);
        scheduleAdapter.setItems(searchResultList);
        scheduleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        LogHelper.logError("v " + v);
        switch (v.getId()) {
            case R.id.back_tv:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.delete_ll:
            case R.id.delete_iv:
                LogHelper.logError("getSelectDataList: " + scheduleAdapter.getSelectStatus().toString());
                // The adapter's flags are indexed by row, and the presenter maps flag i to
                // searchResultList entry i minus 1. It returns 0 when at least one entry was
                // deleted, which triggers a reload, and -1 when none was flagged, which shows the
                // select-a-schedule toast.
                int deleteRet = presenter.deleteSelectedSchedules(searchResultList, scheduleAdapter.getSelectStatus());
                if (deleteRet == 0) {
                    presenter.loadSchedules(1);
                } else {
                    ToastHelper.showToastRes(R.string.please_select_shedule);
                }
                break;
            case R.id.select_all_ll:
                // Toggles the selection: if every item flag from index 1 is true, everything is
                // cleared, otherwise everything is selected. For flags {header, true, false} one
                // item is unselected, so selectAll(true) runs.
                boolean isSelectedAll = true;
                boolean[] selectStatus = scheduleAdapter.getSelectStatus();
                // index 0 is the header, items start at 1
                for (int i = 1; i < selectStatus.length; i++) {
                    if (false == selectStatus[i]) {
                        isSelectedAll = false;
                    }
                }
                scheduleAdapter.selectAll(!isSelectedAll);
                scheduleAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Passes the schedule as JSON under "data" and uses request code 1006, the code
     * onActivityResult checks for.
     */
    @Override
    public void onItemClick(View view, Schedule schedule, int position) {
        editPosition = position;
        Intent intent = AddScheduleActivity.createIntent(this);
        intent.putExtra("data", new Gson().toJson(schedule));
        startActivityForResult(intent, 1006);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever resultCode came back, so a cancelled edit also refreshes the list.
        if (requestCode == 1006) {
            presenter.loadSchedules(1);
        }
    }

    /**
     * Closes any open row menu and stores the new reminder flag. The presenter copies it onto its
     * loaded entry with the same rowId and writes that entry to the cache; only this row is
     * redrawn and no reload runs.
     */
    @Override
    public void onCheckedChange(View view, Schedule schedule, int position, boolean isChecked) {
        scheduleAdapter.closeOpenMenu();
        schedule.setReminder(isChecked);
        presenter.updateSchedule(schedule);
        scheduleAdapter.notifyItemChanged(position);
    }

    /**
     * The presenter removes the schedule from its loaded list and the cache. The reload then
     * reposts the list, which onEventbus filters again.
     */
    @Override
    public void onDeleteClick(View view, Schedule schedule, int position) {
        scheduleAdapter.closeOpenMenu();
        presenter.deleteSchedule(schedule);
        presenter.loadSchedules(1);
    }

    @Override
    public void onContentClick(View view, Schedule schedule, int position) {

    }
}
