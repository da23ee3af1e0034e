/*
 * Shows the storage files of one type, read from the intent's "type" extra, and filters them as
 * the user types. Batch actions on selected rows (recover, select all, delete, remark, upload,
 * share) go through a StoragePresenter. onCreate must load data before building views, because
 * initView attaches the adapter and reads the source list's size. EventBus subscribers keep the
 * rows current: an upload event removes the matching row, and a StorageEvent resets the adapter to
 * the latest search result or the full list. When type is 5, the action bar switches to recovery
 * and select-all, and its recover and delete actions reload rows from Constants.getRecycleFiles.
 */
package com.zenlalio.mrec.ui.main.preview.storage.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.transfer.StorageFileEntry;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.preview.storage.StoragePresenter;
import com.zenlalio.mrec.ui.main.preview.storage.StorageView;
import com.zenlalio.mrec.ui.main.preview.storage.a.StorageEvent;
import com.zenlalio.mrec.ui.main.preview.storage.player.VideoPalyActivity;
import com.zenlalio.mrec.ui.main.workench.memo.schedule.AddScheduleActivity;
import com.zenlalio.mrec.ui.view.PicturePreviewManager;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.adapter.FileInfoAdapter;
import com.zenlalio.mrec.ui.view.widget.ListDividerDecoration;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.network.NetworkUtils;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StorageSearchDataActivity extends BaseActivity implements TextWatcher, View.OnClickListener, StorageView, FileInfoAdapter.FileInfoActionListener {
    private RecyclerView recyclerView = null;
    private FileInfoAdapter adapter = null;
    private TextView backText = null;
    private EditText searchEdit = null;
    /**
     * The full list for the type. Every search filters this list, not the previous result.
     */
    private ArrayList<StorageFileInfo> sourceList = null;
    /**
     * Stays null until afterTextChanged has run once.
     */
    private ArrayList<StorageFileInfo> searchResultList = null;
    private LinearLayout uploadLayout = null;
    private LinearLayout modifyLayout = null;
    private LinearLayout deleteLayout = null;
    private LinearLayout shareLayout = null;
    private LinearLayout recoveryLayout = null;
    private LinearLayout selectAllLayout = null;
    private LinearLayout selectAllLayout2 = null;
    /**
     * Read from the "type" extra. It stays 0 when the intent has no extras.
     */
    private int type = 0;
    StoragePresenter<StorageView> presenter;
    private AlertDialog dialog = null;
    private EditText titleEdit = null;
    private EditText contentEdit = null;
    private TextView hintText = null;
    private TextView resultText = null;
    /**
     * Kept in a field because the remark dialog's confirm listener is created only once. It must
     * act on the indices from the latest showRemarkDialog call.
     */
    private ArrayList<Integer> selectedIndices;


    /**
     * Callers are expected to add an int "type" extra, since onLoadData reads the file list from
     * it.
     */
    public static Intent createIntent(Context context) {
        return  new Intent(context, StorageSearchDataActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_storage_search_data, R.color.main_blue, R.color.white, false, false);
        // The check avoids registering twice, which makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new StoragePresenter<StorageView>();
        presenter.attachView(this);
        // Must run before initView, which sets this adapter on the RecyclerView and shows the size
        // of sourceList.
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // sourceList is loaded only when the intent carries extras.
            type = bundle.getInt("type");
            sourceList = Constants.getFilesByType(type);
        }
        adapter = new FileInfoAdapter(this);
        adapter.setItems(sourceList);
        if (adapter != null) {
            adapter.setListener(this);
        }
    }

    @Override
    public void initView(android.view.View view) {
        backText = (TextView)findViewById(R.id.back_tv);
        recyclerView = (RecyclerView)findViewById(R.id.search_rv);
        searchEdit = (EditText)findViewById(R.id.search_et);
        uploadLayout = (LinearLayout)findViewById(R.id.upload_ll);
        deleteLayout = (LinearLayout)findViewById(R.id.delete_ll);
        modifyLayout = (LinearLayout)findViewById(R.id.modify_ll);
        resultText = (TextView)findViewById(R.id.sfile_search_tv);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ListDividerDecoration listDividerDecoration = new ListDividerDecoration(this);
        recyclerView.addItemDecoration(listDividerDecoration);
        recyclerView.setAdapter(adapter);
        // Before any search, the count shown is the size of the whole source list.
        resultText.setText(getString(R.string.file_search_result) + "(" + sourceList.size() + ")");

        shareLayout = findViewById(R.id.share_ll);
        recoveryLayout = findViewById(R.id.recovery_ll);
        selectAllLayout = findViewById(R.id.select_all_ll);
        selectAllLayout2 = findViewById(R.id.select_all_ll2);

        // Type 5 hides modify, upload, share and the second select-all, and shows recovery and the
        // first select-all.
        if (type == 5) {
            selectAllLayout2.setVisibility(View.GONE);
            modifyLayout.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            recoveryLayout.setVisibility(View.VISIBLE);
            selectAllLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onRegisterListener() {
        if (backText != null) {
            backText.setOnClickListener(this);
        }

        if (searchEdit != null) {
            searchEdit.addTextChangedListener(this);
        }
        // The listeners go on the icons inside each layout, and all seven icons are routed to
        // onClick.
        selectAllLayout.findViewById(R.id.select_all_iv).setOnClickListener(this);
        recoveryLayout.findViewById(R.id.recovery_iv).setOnClickListener(this);
        uploadLayout.findViewById(R.id.upload_iv).setOnClickListener(this);
        deleteLayout.findViewById(R.id.delete_iv).setOnClickListener(this);
        modifyLayout.findViewById(R.id.modify_iv).setOnClickListener(this);
        shareLayout.findViewById(R.id.share_iv).setOnClickListener(this);
        selectAllLayout2.findViewById(R.id.select_all_iv2).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (adapter != null) {
            // Resets the adapter's selection state before the screen goes away.
            adapter.setSelectable(true);
            adapter.selectAll(false, false);
        }
        // Detaches the presenter before leaving.
        presenter.detachView();
        PicturePreviewManager.getInstance().dismiss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                finish();
                break;
            case R.id.recovery_iv:
                // A false result from deselectFiles(true, ...) means nothing was recovered, so a
                // hint is shown. On success, the rows are reloaded from the recycle files.
                // Selections are cleared in both cases.
                if (!presenter.deselectFiles(true, adapter.getItems())) {
                    ToastHelper.showToastRes(R.string.please_select_content);
                } else {
                    adapter.setItems(Constants.getRecycleFiles());
                    ToastHelper.showToastRes(R.string.file_recovery);
                }
                adapter.selectAll(false, true);

                break;
            case R.id.select_all_iv2:
            case R.id.select_all_iv:
                if (adapter.getItems().isEmpty()) {
                    return;
                }
                // Acts as a toggle. With 3 rows of which 1 is unselected, the first tap selects
                // all three. A second tap finds none unselected and passes false, which clears
                // them.
                adapter.selectAll(presenter.hasUnselectedFiles(adapter.getItems()), true);

                break;
            case R.id.delete_iv:
                ArrayList<StorageFileInfo> items;

                items = adapter.getItems();
                // This early check runs only in selectable mode. The empty-list check below still
                // catches an empty selection in either mode.
                if (adapter.isSelectable() && !presenter.hasSelectedFiles(items)) {
                    ToastHelper.showToastRes(R.string.please_select_content);
                    return;
                }
                // Type 5 deletes at once through deselectFiles(false, ...) and reloads the recycle
                // files. Other types go to the presenter's confirm dialog, and onFilesDeleted
                // refreshes the rows afterwards.
                if (type == 5) {
                    if (!presenter.deselectFiles(false, adapter.getItems())) {
                        ToastHelper.showToastRes(R.string.please_select_content);
                    } else {
                        adapter.setItems(Constants.getRecycleFiles());
                        ToastHelper.showToastRes(R.string.file_delete);
                    }
                    adapter.selectAll(false, true);
                } else {
                    ArrayList<StorageFileInfo> filesToDelete;
                    filesToDelete = presenter.getSelectedFiles(adapter.getItems());
                    if (filesToDelete.isEmpty()) {
                        ToastHelper.showToastRes(R.string.please_select_content);
                        return;
                    }
                    presenter.showDeleteDialog(filesToDelete);

                }

                break;
            case R.id.modify_iv:
                ArrayList<StorageFileInfo> items1;
                items1 = adapter.getItems();
                if (adapter.isSelectable() && !presenter.hasSelectedFiles(items1)) {
                    ToastHelper.showToastRes(R.string.please_select_content);
                    return;
                }
                ArrayList<Integer> filesToRemark;
                // These are positions in items1. showRemarkDialog reads remarks from these
                // positions, and its confirm removes the rows at them.
                filesToRemark = presenter.getSelectedIndices(items1);
                LogHelper.logError("result: " + filesToRemark);
                if (filesToRemark.isEmpty()) {
                    ToastHelper.showToastRes(R.string.please_select_content);
                    return;
                }
                showRemarkDialog(items1, filesToRemark);

                break;
            case R.id.upload_iv:
                ArrayList<StorageFileInfo> filesToUpload;
                // The selection is checked before the network, so an empty selection shows its
                // hint even when offline.
                filesToUpload = presenter.copySelectedFiles(adapter.getItems());
                if (filesToUpload.isEmpty()) {
                    ToastHelper.showToastRes(R.string.please_select_content);
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastHelper.showToastRes(R.string.net_error);
                    return;
                }
                presenter.showUploadDialog(this, filesToUpload);

                break;
            case R.id.share_iv:
                ArrayList<StorageFileInfo> items2;
                items2 = adapter.getItems();
                if (adapter.isSelectable() && !presenter.hasSelectedFiles(items2)) {
                    ToastHelper.showToastRes(R.string.please_select_content);
                    return;
                }
                ArrayList<StorageFileInfo> filesToShare;
                filesToShare = presenter.copySelectedFiles(items2);
                // With nothing selected, sharing resets the selection state instead of showing a
                // hint.
                if (filesToShare.size() == 0) {
                    adapter.setSelectable(true);
                    adapter.selectAll(false, true);
                    return;
                }

                // Passes the file paths of the selected files to AddScheduleActivity under "data".
                Intent intent = AddScheduleActivity.createIntent(this);
                ArrayList<String> pathList = new ArrayList<>();
                for (StorageFileInfo info : filesToShare) {
                    pathList.add(info.getFilePath());
                }
                intent.putExtra("data", pathList);
                startActivity(intent);
                break;

        }
    }

    /**
     * One AlertDialog is reused. The first call builds and shows it, and later calls only refill
     * the fields, set the hint and show it again. Fields are pre-filled only for a single index.
     * For example, [2] shows that row's remark name and content, while [1, 4] leaves both empty
     * and shows the multi-file hint. indices must hold at least one element.
     */
    public void showRemarkDialog(ArrayList<StorageFileInfo> items, ArrayList<Integer> indices) {
        selectedIndices = indices;
        String remarkContent = "";
        if (indices.size() <= 1 && items.get(indices.get(0)).getRemarkContent() != null) {
            remarkContent = items.get(indices.get(0)).getRemarkContent();
        }
        String remarkName = "";
        if (indices.size() <= 1 && items.get(indices.get(0)).getRemarkName() != null) {
            remarkName = items.get(indices.get(0)).getRemarkName();
        }
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
            LayoutInflater inflater = LayoutInflater.from(this);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            View remarkView = inflater.inflate(R.layout.remarks_dialog, null);
            contentEdit = (EditText)remarkView.findViewById(R.id.content_et);
            titleEdit = (EditText) remarkView.findViewById(R.id.title_et);
            Button cancelBt = (Button) remarkView.findViewById(R.id.cancel_bt);
            Button sureBt = (Button) remarkView.findViewById(R.id.sure_bt);
            hintText = (TextView) remarkView.findViewById(R.id.remars_hint_tv);
            if (indices.size() > 1) {
                hintText.setVisibility(View.VISIBLE);
            } else {
                hintText.setVisibility(View.INVISIBLE);
            }
            contentEdit.setText(remarkContent);
            titleEdit.setText(remarkName);
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            sureBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The remarks are saved into the items at selectedIndices, and then those rows
                    // are removed from the highest index down. With [1, 4], row 4 goes first,
                    // because removing row 1 first would shift the old row 4 to position 3.
                    String remarkName = StringUtils.trim(titleEdit.getText().toString());
                    String remarkContent = contentEdit.getText().toString().trim();

                    presenter.saveRemarks(adapter.getItems(), selectedIndices, remarkName, remarkContent);
                    adapter.selectAll(false, false);
                    for (int i = selectedIndices.size() - 1; i >= 0; i--) {
                        adapter.removeAt(selectedIndices.get(i));
                    }

                    dialog.dismiss();
                }
            });

            // Lets the soft keyboard show for the dialog's edit fields.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setContentView(remarkView);

            // Clears the window's own background, leaving the inflated layout as the visible
            // dialog.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        } else {
            contentEdit.setText(remarkContent);
            titleEdit.setText(remarkName);
            if (indices.size() > 1) {
                hintText.setVisibility(View.VISIBLE);
            } else {
                hintText.setVisibility(View.INVISIBLE);
            }
            dialog.show();

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        LogHelper.logError("beforeTextChanged s: " + s);
        // The searching text stays until afterTextChanged writes the new count.
        resultText.setText(getString(R.string.file_searching));

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


        LogHelper.logError("onTextChanged s: " + s);

    }

    @Override
    public void afterTextChanged(Editable s) {
        LogHelper.logError("afterTextChanged s: " + s.toString() + ", mSrcSfiList: " + sourceList);

        // Each call filters sourceList with the whole current text. Deleting characters therefore
        // widens the results again, and the adapter then shows this result list.
        searchResultList = presenter.searchFiles(sourceList, s.toString());

        LogHelper.logError("mSearchSfiList : " + searchResultList);
        adapter.setItems(searchResultList);
        // Clears selections, because row positions no longer match the previous list.
        adapter.selectAll(false, false);
        adapter.notifyDataSetChanged();
        adapter.setKeyword(s.toString());
        resultText.setText(getString(R.string.file_search_result) + "(" + searchResultList.size() + ")");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent messageEvent) {
        // Drops events whose data is set to anything other than this activity. Nothing further is
        // done with the events that are kept.
        if (messageEvent.getData() != null && !messageEvent.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + messageEvent.getMessage());
            return;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFtpEvent(final StorageFileEntry event) {
        LogHelper.logError("ftpevent:" + event.storageInfo.getPercent());
        // Removes only the first row whose file path matches the event's file, one row per event.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            StorageFileInfo info = adapter.getItems().get(i);
            if (info.getFilePath().equals(event.storageInfo.getFilePath())){
                adapter.removeAt(i);
                break;
            }
        }
    }

    /**
     * Runs on the thread that posted the event, unlike the other two subscribers, which run on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDataChanged(StorageEvent event) {


        LogHelper.logError("onDataChanged:" + type);
        // searchResultList stays null until afterTextChanged has run once, so sourceList is used then.
        adapter.setItems(searchResultList != null ? searchResultList : sourceList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        LogHelper.logError("onbackpress");

        super.onBackPressed();
    }

    @Override
    public void onImageClick(StorageFileInfo info) {
        if (info == null || !info.isExist()) {
            ToastHelper.showToastRes(R.string.file_isnot_exists);
            return;
        }
        // Types 1 and 2 open the player with the whole displayed list under "data" and the item's
        // position under "type". Type 0 opens the picture preview at that position. Other types do
        // nothing.
        if (info.getFileType() == 1 || info.getFileType() == 2) {
            Intent intent = VideoPalyActivity.createIntent(getBaseContext());
            intent.putExtra("data", adapter.getItems());
            intent.putExtra("type", adapter.getItems().indexOf(info));
            startActivity(intent);
        } else if (info.getFileType() == 0) {
            PicturePreviewManager.getInstance().show(this, adapter.getItems().indexOf(info), adapter.getItems(), false);
        }

    }
    @Override
    public void onUploadClick(StorageFileInfo info) {
        // Asks the presenter to cancel this file's upload.
        presenter.cancelUpload(this, info);
    }

    @Override
    public void onItemClick(StorageFileInfo info, int pos) {
        ArrayList<StorageFileInfo> infoList = new ArrayList<>();
        infoList.add(info);
        // Passes the displayed list and the item's position so showRemarkDialog pre-fills from it
        // and the confirm acts on that item.
        ArrayList<Integer> indices = new ArrayList<>();
        indices.add(adapter.getItems().indexOf(info));
        StorageSearchDataActivity.this.showRemarkDialog(adapter.getItems(), indices);
    }

    @Override
    public void onFilesDeleted() {
        // Resets the rows to the search result, or to the full list before any search, the same
        // way onDataChanged does. It then clears selections.
        adapter.setItems(searchResultList != null ? searchResultList : sourceList);
        adapter.selectAll(false, true);
        ToastHelper.showToastRes(R.string.file_delete);
    }

    @Override
    public void onUploadFinished(int result) {
        adapter.selectAll(false, true);
        // The message is shown only for a positive count, as the count followed by the upload
        // text.
        if (result > 0) {
            ToastHelper.showToastBottom(result + getString(R.string.file_upload));
        }
    }

    @Override
    public void removeItem(StorageFileInfo info) {
        // The row is located with indexOf. A file no longer shown gives -1 and is ignored.
        int index = adapter.getItems().indexOf(info);
        if (index >= 0) {
            adapter.removeAt(index);
        }

    }
}
