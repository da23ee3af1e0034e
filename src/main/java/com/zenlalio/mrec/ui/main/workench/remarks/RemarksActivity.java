/*
 * Lists the user's remarks and lets the user add or edit one in a reusable dialog and mark it
 * important. Remarks can be deleted by row menu or by multi-selection, searched, or turned into a
 * schedule entry. The presenter loads remarks on a background thread and posts them back as
 * MSG_SCHEDULE_DATA, which refills the remarks list and the adapter. currentRemark and
 * currentPosition record the row the dialog or schedule screen is working on. Edits and single
 * deletes patch the local list directly, while adds, bulk deletes and returns from search trigger
 * a full reload.
 */
package com.zenlalio.mrec.ui.main.workench.remarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.zenlalio.mrec.ui.main.workench.remarks.search.SearchRemarkActivity;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.adapter.RemarkAdapter;
import com.zenlalio.mrec.utils.ScreenUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemarksActivity extends BaseActivity implements View.OnClickListener, RemarksView, RemarkAdapter.RemarkListener {

    RemarksPresenter<RemarksView> presenter = null;

    public static Intent newIntent(Context context) {
        return new Intent(context, RemarksActivity.class);
    }

    private RemarkAdapter adapter = null;

    private AlertDialog dialog = null;
    private EditText remarkEt = null;
    private CheckBox importantCb = null;

    public RecyclerView remarkRv = null;
    /**
     * Local copy of the shown rows in adapter order; adapter positions index straight into it, so
     * it must stay in step with the adapter after every removal.
     */
    public ArrayList<Schedule> remarks = new ArrayList<>();
    /**
     * Remark being edited or converted; null makes the dialog's submit create a new remark.
     */
    public Schedule currentRemark = null;
    /**
     * Row of currentRemark in remarks; it is -1 until a row is clicked and is not reset
     * afterwards.
     */
    public int currentPosition = -1;

    private ImageView addIv = null;
    private ImageView deleteIv = null;
    private TextView searchTv = null;
    private TextView emptyTv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SystemUtils.setImmersive(this, R.layout.activity_remarks, R.color.main_blue, R.color.white, false, false);

        // eventbus register
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new RemarksPresenter<>();
        presenter.attachView(this);

        // The presenter is attached before onLoadData calls loadRemarks. The adapter created there
        // must exist before initView sets it on the list and onRegisterListener wires its
        // listener.
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();

        adapter = new RemarkAdapter(this);
        presenter.loadRemarks();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleStyle(3);
        setTitleRes(R.string.remark);
        setRightInfo(R.drawable.add, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemarkDialog(null);
            }
        });

        remarkRv = (RecyclerView) findViewById(R.id.remark_rv);
        addIv = (ImageView) findViewById(R.id.add_remark_iv);
        deleteIv = (ImageView) findViewById(R.id.delete_iv);
        searchTv = (TextView) findViewById(R.id.search_tv);
        emptyTv = (TextView) findViewById(R.id.content_null_tv);

        // Orientation 1 is vertical for DividerItemDecoration, matching the vertical linear
        // layout.
        remarkRv.setLayoutManager(new LinearLayoutManager(this));
        remarkRv.addItemDecoration(new DividerItemDecoration(this, 1));
        remarkRv.setAdapter(adapter);
        remarkRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                adapter.setBoundMenu(null);
            }
        });
    }

    /**
     * Opens the add/edit dialog, filled from data or blank when data is null. A null data clears
     * currentRemark so submit creates a new remark. A non-null data relies on the caller having
     * set currentRemark and currentPosition, as onContentClick does. The dialog and its views are
     * built once and reused; later calls only refill the text and checkbox.
     */
    public void showRemarkDialog(Schedule data){
        if(data == null){
            currentRemark = null;
        }
        if(dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
            LayoutInflater inflater = LayoutInflater.from(this);
            // The dialog is shown before its window is sized and given content, and the content
            // view is set directly on the window.
            dialog.show();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // 设置宽度
            params.width = ScreenUtils.getScreenWidth(this) * 5 / 6;
            // Width is five sixths of the screen width in integer math; for example, 1080 px gives
            // 900 px.
            window.setAttributes(params);

            View layout = inflater.inflate(R.layout.add_remark_item, null);
            remarkEt = (EditText) layout.findViewById(R.id.add_remark_et);
            importantCb = (CheckBox) layout.findViewById(R.id.remark_important_cb);
            ImageView addSchedule = (ImageView) layout.findViewById(R.id.add_schedule);
            ImageView share = (ImageView) layout.findViewById(R.id.remark_share);
            ImageView submit = (ImageView) layout.findViewById(R.id.submit_remark);

            importantCb.setChecked(data != null && data.isReminder());
            addSchedule.setOnClickListener(this);
            share.setOnClickListener(this);
            submit.setOnClickListener(this);

            if(data == null){
                remarkEt.setText("");
            }else {
                remarkEt.setText(data.getCategory());
                remarkEt.setSelection(remarkEt.getText().length());
            }

            // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside the AlertDialog bring up the
            // soft keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            window.setContentView(layout);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }else{
            if(data == null){
                remarkEt.setText("");
                importantCb.setChecked(false);
            }else {
                remarkEt.setText(data.getCategory());
                remarkEt.setSelection(remarkEt.getText().length());
                importantCb.setChecked(data.isReminder());
            }
            dialog.show();
        }
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();

        // Each hookup is null-checked, so a call before initView leaves those views unwired
        // instead of throwing.
        if(adapter != null) {
            adapter.setListener(this);
        }

        if(addIv != null){
            addIv.setOnClickListener(this);
        }

        if(deleteIv != null){
            deleteIv.setOnClickListener(this);
        }

        if(searchTv != null){
            searchTv.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        presenter.detachView();
        // eventbus unregister
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_remark_iv:
                showRemarkDialog(null);
                break;
            case R.id.submit_remark:
                // Edit path: the existing remark is saved and only its row is redrawn, without a
                // reload.
                if(currentRemark != null){
                    currentRemark.setCategory(remarkEt.getText().toString());
                    currentRemark.setReminder(importantCb.isChecked());
                    presenter.updateRemark(currentRemark);

                    // currentPosition must still point at the edited remark in remarks; the text
                    // is applied there before the adapter is reset and that row refreshed.
                    remarks.get(currentPosition).setCategory(remarkEt.getText().toString());
                    currentRemark = null;
                    adapter.setItemsWithReset(remarks, false);
                    adapter.notifyItemChanged(currentPosition);
                }else {
                    // New path: the selection is cleared, the remark is inserted and the list is
                    // reloaded asynchronously. Empty text inserts nothing because addRemark
                    // returns -1, but the reload still runs.
                    adapter.selectAll(false);
                    presenter.addRemark(remarkEt.getText().toString(), importantCb.isChecked());
                    presenter.loadRemarks();
                }
                dialog.dismiss();
                break;
            case R.id.delete_iv:
                // deleteRemarks returns 0 only when at least one selected row was deleted, which
                // triggers a reload; otherwise a prompt is toasted.
                if(presenter.deleteRemarks(adapter.getSelectStatus()) == 0) {
                    presenter.loadRemarks();
                }else {
                    ToastHelper.showToastRes(R.string.please_select_memo);
                }
                break;
            case R.id.search_tv:
                startActivityForResult(SearchRemarkActivity.newIntent(this), 1004);
                break;
            case R.id.add_schedule:
                // With a remark being edited, it goes as JSON under request code 1 and its row is
                // removed on success. Otherwise only the typed text goes, under code 0, and
                // success just closes the dialog.
                Intent intent = AddScheduleActivity.createIntent(this);
                intent.putExtra("type", 2);
                if(currentRemark != null){
                    Gson gson = new Gson();
                    intent.putExtra("data", gson.toJson(currentRemark));
                    startActivityForResult(intent, 1);
                }else {
                    intent.putExtra("data", remarkEt.getText().toString());
                    startActivityForResult(intent, 0);
                }
                break;
            default:
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.logError("requestCode : " + requestCode + ", resultCode: " + resultCode + ", data: " + data + ", mCurPosition: " + currentPosition);
        if(requestCode == 0) { // 新建日程
            if(resultCode == RESULT_OK){
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        }else if(requestCode == 1){ // 修改日程
            if(resultCode == RESULT_OK){
                if(dialog != null) {
                    dialog.dismiss();
                }
                if(currentRemark != null) {
                    LogHelper.logError("mData1: " + remarks.size());
                    // Removal uses currentPosition, so it must still be the row recorded when the
                    // schedule screen was opened.
                    remarks.remove(currentPosition);
                    LogHelper.logError("mData2: " + remarks.size());
                    adapter.setItems(remarks);
                    adapter.notifyDataSetChanged();
                }
            }
        }else if(requestCode == 1004) { // 查找日程
            // Returning from search reloads the list whatever the result code.
            presenter.loadRemarks();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        if (event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
        switch (event.getMessage()){
            case MSG_SCHEDULE_DATA:
                // The presenter's map carries the filtered list under "data". Its contents are
                // copied into remarks, while the adapter receives the posted list itself.
                HashMap<String, Object> map = (HashMap<String, Object>) event.getExtras();
                List<Schedule> infoData = (List<Schedule>) map.get("data");
                remarks.clear();
                remarks.addAll(infoData);
                adapter.setItems(infoData);
                LogHelper.logError("infoData.size: " + infoData.size());
                adapter.notifyDataSetChanged();

                // The empty-state text is shown only when the reloaded list has no rows.
                if(emptyTv != null) {
                    if (remarks.size() == 0) {
                        emptyTv.setVisibility(View.VISIBLE);
                    } else {
                        emptyTv.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                LogHelper.logError("unknow: " + event.getMessage());
                break;
        }
    }

    /**
     * Removes the row from the store and from remarks at once, without a reload, so later
     * positions shift down by one. For example, deleting position 2 of 5 moves the old position 3
     * to 2.
     */
    @Override
    public void onDeleteClick(View v, Schedule bean, int position) {
        adapter.closeOpenMenu();
        presenter.deleteRemark(remarks.get(position));
        remarks.remove(position);
        adapter.setItems(remarks);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the schedule screen for the row under request code 1, recording the row so
     * onActivityResult can remove it on success.
     */
    @Override
    public void onScheduleClick(View v, Schedule bean, int position) {
        adapter.closeOpenMenu();
        currentRemark = remarks.get(position);
        Intent intent = AddScheduleActivity.createIntent(this);
        intent.putExtra("type", 2);
        currentPosition = position;
        Gson gson = new Gson();
        intent.putExtra("data", gson.toJson(currentRemark));

        startActivityForResult(intent, 1);
    }

    /**
     * Records the clicked row and opens the dialog prefilled, so submit takes the edit path.
     */
    @Override
    public void onContentClick(View v, Schedule bean, int position) {
        adapter.closeOpenMenu();
        currentRemark = remarks.get(position);
        currentPosition = position;
        showRemarkDialog(currentRemark);
    }

    /**
     * Sets the important flag on both the adapter's bean and the list entry, persists the list
     * entry and redraws all rows.
     */
    @Override
    public void onCheckedChange(View v, Schedule bean, int position, boolean isChecked) {
        adapter.closeOpenMenu();
        bean.setReminder(isChecked);
        remarks.get(position).setReminder(isChecked);
        presenter.updateRemark(remarks.get(position));
        adapter.notifyDataSetChanged();
    }

}
