/*
 * Shows a searchable list of remarks. Typing filters the loaded remarks by category text, and the
 * rows let the user delete a remark, edit its text in a dialog, toggle its reminder flag or open
 * the schedule editor. Data arrives from the presenter's background load as an EventBus message
 * and is stored in allRemarks, then filterRemarks produces searchResults for the adapter. Every
 * row callback uses a position into searchResults. currentRemark and currentPosition, set by row
 * clicks, carry the selection into the dialog's submit button and into onActivityResult.
 */
package com.zenlalio.mrec.ui.main.workench.remarks.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.workench.memo.schedule.AddScheduleActivity;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.adapter.RemarkAdapter;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchRemarkActivity extends BaseActivity implements TextWatcher, View.OnClickListener, RemarkSearchView, RemarkAdapter.RemarkListener {
    /**
     * Created and attached in onCreate, and detached in onDestroy.
     */
    RemarkSearchPresenter<RemarkSearchView> presenter;

    // 声明搜索框
    private EditText searchEditText = null;
    private RecyclerView searchRecyclerView = null;
    private RemarkAdapter remarkAdapter = null;
    /**
     * allRemarks holds the latest load and searchResults holds its matches for the keyword. Both
     * contain the same Schedule objects, so a field changed through one list shows in the other.
     */
    private ArrayList<Schedule> allRemarks = null;
    private ArrayList<Schedule> searchResults = null;
    private ImageView deleteImageView = null;
    private TextView remarkSearchTextView = null;
    /**
     * Set by onContentClick or onScheduleClick; null means no remark is selected, and the
     * add_schedule button then sends only the typed text.
     */
    private Schedule currentRemark = null;
    /**
     * Stays -1 until an item is clicked or edited; it indexes searchResults.
     */
    private int currentPosition = -1;

    private AlertDialog remarkDialog = null;
    private EditText remarkEditText = null;
    private CheckBox importantCheckBox = null;
    private TextView backTextView = null;

    /**
     * Starting empty means the first load shows every remark, because the empty substring matches
     * all of them.
     */
    private String keyword = "";

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, SearchRemarkActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_search_remark, R.color.main_blue, R.color.white, false, false);
        // Registration comes before onLoadData starts the background load, so the data message has
        // a subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new RemarkSearchPresenter<>();
        presenter.attachView(this);

        // onLoadData creates the adapter before initView hands it to the RecyclerView; swapping
        // the two calls would attach a null adapter.
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        allRemarks = new ArrayList<>();
        searchResults = new ArrayList<>();
        remarkAdapter = new RemarkAdapter(this);
        remarkAdapter.setListener(this);
        // The remarks arrive later through onEventbus, not as a return value.
        presenter.loadRemarks();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        searchEditText = (EditText) findViewById(R.id.search_et);
        searchRecyclerView = (RecyclerView) findViewById(R.id.search_rv);
        deleteImageView = (ImageView) findViewById(R.id.delete_iv);
        remarkSearchTextView = (TextView) findViewById(R.id.remark_search_tv);
        backTextView = (TextView) findViewById(R.id.back_tv);

        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        searchRecyclerView.setAdapter(remarkAdapter);
        // Every scroll state change, including the stop, clears the adapter's bound menu.
        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                remarkAdapter.setBoundMenu(null);
            }
        });
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
        if (searchEditText != null) {
            searchEditText.addTextChangedListener(this);
        }

        if (deleteImageView != null) {
            deleteImageView.setOnClickListener(this);
        }

        if (remarkAdapter != null) {
            remarkAdapter.setListener(this);
        }

        if (backTextView != null) {
            backTextView.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the activity goes away keeps its window from outliving the
        // activity.
        if (remarkDialog != null) {
            remarkDialog.dismiss();
        }
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent message) {
        // A message whose data names a different receiver is dropped; a null data field is handled
        // as if addressed here.
        if ((message.getData() != null) && (!message.getData().equals(this))) {
            LogHelper.logDebug("drop message: " + message.getMessage());
            return;
        }

        switch (message.getMessage()) {
            case MSG_SCHEDULE_DATA: {
                // The cast relies on the presenter posting a HashMap with the list under "data".
                HashMap listData2 = (HashMap) message.getExtras();
                List<Schedule> infoData = (List<Schedule>) listData2.get("data");
                // The full list is replaced and the filtered list is recomputed with the current
                // keyword; the list and the count show the matches.
                allRemarks.clear();
                allRemarks.addAll(infoData);
                searchResults.clear();
                // The saved keyword is reapplied, so a reload after a delete keeps the user's
                // current filter.
                searchResults = presenter.filterRemarks(allRemarks, keyword);
                remarkAdapter.setItems(searchResults);
                // With 3 matches the label reads the search-result string followed by "(3)".
                String resultText = getString(R.string.file_search_result) + "(" + searchResults.size() + ")";
                remarkSearchTextView.setText(resultText);
                LogHelper.logError("infoData.size: " + infoData.size());
                remarkAdapter.notifyDataSetChanged();
                break;
            }
            default: {
                LogHelper.logError("unknow: " + message.getMessage());
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Each edit filters the whole allRemarks again rather than the previous results, so removing
     * characters widens the matches: going from "ab" to "a" brings back remarks containing only
     * "a". The keyword is kept so that onEventbus can filter newly loaded data with it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        keyword = s.toString();
        searchResults = presenter.filterRemarks(allRemarks, keyword);
        LogHelper.logError("mSearchSfiList : " + searchResults);
        remarkAdapter.setKeyword(s.toString());
        remarkAdapter.setItems(searchResults);
        remarkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Request code 1 marks an existing remark and 0 new text; onActivityResult uses the
            // code to decide whether to drop the selected row.
            case R.id.add_schedule: {
                Intent intent = AddScheduleActivity.createIntent(this);
                intent.putExtra("type", 2);
                // An existing remark is passed as JSON, otherwise only the typed text
                if (currentRemark != null) {
                    intent.putExtra("data", new Gson().toJson(currentRemark));
                    startActivityForResult(intent, 1);
                    break;
                }
                intent.putExtra("data", remarkEditText.getText().toString());
                startActivityForResult(intent, 0);
                break;
            }

            case R.id.back_tv: {
                finish();
                break;
            }

            case R.id.delete_iv: {
                // An empty status array only shows a prompt. Otherwise the flagged positions are
                // deleted from the cache and a full reload replaces both lists through the data
                // message.
                boolean[] select_status = remarkAdapter.getSelectStatus();
                if (select_status.length == 0) {
                    ToastHelper.showToastRes(R.string.please_select_content);
                    break;
                }
                presenter.deleteRemarks(searchResults, select_status);
                presenter.loadRemarks();
                break;
            }

            case R.id.submit_remark:
                // This needs a remark chosen by onContentClick; currentRemark is cleared afterwards
                // so the next dialog starts without a selection.
                currentRemark.setCategory(remarkEditText.getText().toString());
                currentRemark.setReminder(importantCheckBox.isChecked());
                presenter.saveRemark(currentRemark);
                searchResults.get(currentPosition).setCategory(remarkEditText.getText().toString());
                currentRemark = null;
                remarkAdapter.setItemsWithReset(searchResults, false);
                // Only the edited row is redrawn, at the position stored when the remark was
                // chosen.
                remarkAdapter.notifyItemChanged(currentPosition);
                remarkDialog.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * The dialog and its views are built on the first call and reused afterwards, and later calls
     * only refill the text and the checkbox. A null remark gives empty text and an unchecked box.
     * The three icons report to onClick, where remark_share has no case and falls through to the
     * default branch.
     */
    public void showRemarkDialog(Schedule remarkInfo) {
        if (remarkInfo == null) {
            currentRemark = null;
        }
        if (remarkDialog == null) {
            remarkDialog = new AlertDialog.Builder(this).create();
            LayoutInflater inflater = LayoutInflater.from(this);
            // The window content is set after show(), so the inflated layout replaces the one the
            // AlertDialog installs when it is first shown.
            remarkDialog.show();
            remarkDialog.setCancelable(true);
            remarkDialog.setCanceledOnTouchOutside(true);
            Window window = remarkDialog.getWindow();
            View remarkDetailView = inflater.inflate(R.layout.add_remark_item, null);
            remarkEditText = (EditText) remarkDetailView.findViewById(R.id.add_remark_et);
            importantCheckBox = (CheckBox) remarkDetailView.findViewById(R.id.remark_important_cb);
            ImageView add_schedule_tv = (ImageView) remarkDetailView.findViewById(R.id.add_schedule);
            ImageView remark_share_tv = (ImageView) remarkDetailView.findViewById(R.id.remark_share);
            ImageView submit_remark_tv = (ImageView) remarkDetailView.findViewById(R.id.submit_remark);
            importantCheckBox.setChecked(remarkInfo != null && remarkInfo.isReminder());
            add_schedule_tv.setOnClickListener(this);
            remark_share_tv.setOnClickListener(this);
            submit_remark_tv.setOnClickListener(this);
            if (remarkInfo == null) {
                remarkEditText.setText("");
            } else {
                remarkEditText.setText(remarkInfo.getCategory());
                // The cursor goes to the end of the text so that typing continues the existing
                // remark.
                remarkEditText.setSelection(remarkEditText.getText().length());
            }
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside
            // the AlertDialog.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setContentView(remarkDetailView);
            // A color of 0 is fully transparent, so only the inflated layout's own background
            // shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            if (remarkInfo == null) {
                remarkEditText.setText("");
                importantCheckBox.setChecked(false);
            } else {
                remarkEditText.setText(remarkInfo.getCategory());
                remarkEditText.setSelection(remarkEditText.getText().length());
                importantCheckBox.setChecked(remarkInfo.isReminder());
            }
            remarkDialog.show();
        }
    }

    @Override
    public void onDeleteClick(View view, Schedule remarkInfo, int position) {
        remarkAdapter.closeOpenMenu();
        presenter.deleteRemark(searchResults.get(position));
        allRemarks.remove(searchResults.remove(position));
        remarkAdapter.setItems(searchResults);
        remarkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScheduleClick(View view, Schedule remarkInfo, int position) {
        remarkAdapter.closeOpenMenu();
        currentRemark = searchResults.get(position);
        currentPosition = position;
        Intent intent = AddScheduleActivity.createIntent(this);
        intent.putExtra("type", 2);
        intent.putExtra("data", new Gson().toJson(currentRemark));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onContentClick(View view, Schedule remarkInfo, int position) {
        remarkAdapter.closeOpenMenu();
        currentRemark = searchResults.get(position);
        currentPosition = position;
        showRemarkDialog(currentRemark);
    }

    @Override
    public void onCheckedChange(View view, Schedule remarkInfo, int position, boolean isChecked) {
        remarkAdapter.closeOpenMenu();
        remarkInfo.setReminder(isChecked);
        searchResults.get(position).setReminder(isChecked);
        presenter.saveRemark(searchResults.get(position));
        remarkAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.logError("requestCode : " + requestCode + ", resultCode: " + resultCode+ ", data: " + data + ", mCurPosition: " + currentPosition);
        // Code 0 only closes the dialog. Code 1 also removes the remark at currentPosition from
        // both lists without touching the cache: with searchResults [A, B, C] and currentPosition
        // 1, B disappears and [A, C] is shown.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                if (remarkDialog != null) {
                    remarkDialog.dismiss();
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (remarkDialog != null) {
                    remarkDialog.dismiss();
                }
                if (currentRemark != null) {
                    LogHelper.logError("mData1: " + allRemarks.size());
                    allRemarks.remove(searchResults.remove(currentPosition));
                    LogHelper.logError("mData2: " + allRemarks.size());
                    remarkAdapter.setItems(searchResults);
                    remarkAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
