/*
 * Shows the files in the shared FTP list from Constants.getFtpFiles() in video, image, audio and
 * IMP tabs, and lets the user search, download or delete the checked entries. onLoadData builds
 * the adapter and starts a thread that sorts the shared list and posts a full-list event.
 * onEventbus receives that event on the main thread, sorts the files into four bucket lists and
 * shows the bucket for the selected tab. Download and delete go through the presenter, and their
 * status and result events are handled in onEventbus. The bucket lists and selectedFiles are
 * shared by the event handler, the tab listener and the search watcher, and the buckets stay null
 * until the first full-list event arrives.
 */
package com.zenlalio.mrec.ui.main.workench.dataonline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.entity.DeleteRemoteFileBean;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.download.DownloadActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.adapter.DownloadFileAdapter;
import com.zenlalio.mrec.ui.view.widget.HorizontalProgressBar;
import com.zenlalio.mrec.ui.view.widget.ListDividerDecoration;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTPFile;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataOnlineActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, TextWatcher, View.OnClickListener, DataOnlineView {
    private TabLayout tabLayout = null;
    private TextView cloudNameTv = null;
    private TextView videoNumTv = null;
    private TextView imageNumTv = null;
    private TextView audioNumTv = null;
    private TextView cloudCapacityTv = null;
    private HorizontalProgressBar cloudCapacityPb = null;
    private ArrayList<FTPFile> videoFiles = null;
    private ArrayList<FTPFile> imageFiles = null;
    private ArrayList<FTPFile> audioFiles = null;
    /**
     * Holds files whose lowercase name contains "imp" anywhere, so one file can sit in two
     * buckets; for example "imp_01.mp4" lands in both videoFiles and impFiles.
     */
    private ArrayList<FTPFile> impFiles = null;
    private ArrayList<FTPFile> otherFiles = null;
    private DownloadFileAdapter adapter = null;
    private RecyclerView recyclerView = null;
    private TextView noContentTv = null;
    private LinearLayout downloadLl = null;
    private LinearLayout haveDownloadLl = null;
    private LinearLayout deleteLl = null;
    /**
     * Holds the checked files taken by the last download or delete click. During a download each
     * file is removed when it reaches 100 percent, so the size is the number of files still
     * pending.
     */
    private ArrayList<FTPFile> selectedFiles = null;
    private EditText searchEt = null;
    /**
     * Holds the size of selectedFiles when a download starts; it is the denominator of the
     * "done/total" text, e.g. 3 selected with 2 left shows "1/3".
     */
    private int downloadCount = 0;

    DataOnlinePresenter<DataOnlineView> presenter;

    /**
     * Builds an explicit intent with no extras; this class reads none.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, DataOnlineActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_data_online, R.color.main_blue, R.color.white, false, false);
        // The guard is needed because EventBus throws if the same subscriber is registered twice.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new DataOnlinePresenter<>();
        presenter.attachView(this);
        // onLoadData must run before initView, because initView hands the adapter created there to
        // the RecyclerView.
        onLoadData();
        initView(null);
        // Listeners are attached last because they go on views that initView looks up.
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();

        adapter = new DownloadFileAdapter(this);
        String username = ParamStore.getInstance().getParam().mUsername;
        adapter.setDir(username);
        adapter.setMode(4);

        // This progress dialog stays open until the MSG_GET_ASSISTANT_LIST handler dismisses it.
        DialogHelper.showProgressRes(this, R.string.get_list_ing);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits one second before touching the list; if interrupted, it prints the
                    // trace and carries on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Sorts the shared list in place by name, descending (s2 compared to s1), so
                // "b.jpg" comes before "a.jpg". Every later reader of Constants.getFtpFiles() sees
                // this order.
                Collections.sort(Constants.getFtpFiles(), new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        FTPFile s1 = (FTPFile) o1;
                        FTPFile s2 = (FTPFile) o2;
                        return s2.getName().compareTo(s1.getName());
                    }
                });
                // A type of "*" marks a full list; only that type rebuilds the tab buckets in
                // onEventbus.
                HashMap<String, Object> data = new HashMap<>();
                data.put("type", "*");
                data.put("data", Constants.getFtpFiles());
                // Passes this activity as the sender; onEventbus drops events whose data is some
                // other object.
                EventPoster.post(DataOnlineActivity.this, EventbusMessage.MSG_GET_ASSISTANT_LIST, data);
                LogHelper.logError("Constants.getDownloadServerFtpFileList(): " + Constants.getFtpFiles());
            }
        }).start();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleStyle(1);
        setTitleRes(R.string.data_online);
        tabLayout = (TabLayout) findViewById(R.id.memu_tl);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.video));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.image));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.audio));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.IMP));
        videoNumTv = (TextView) findViewById(R.id.video_num_tv);
        imageNumTv = (TextView) findViewById(R.id.image_num_tv);
        audioNumTv = (TextView) findViewById(R.id.audio_num_tv);
        videoNumTv.setText(Constants.videoCount + "");
        imageNumTv.setText(Constants.imageCount + "");
        audioNumTv.setText(Constants.audioCount + "");
        cloudCapacityPb = (HorizontalProgressBar) findViewById(R.id.cloud_capacity_pb);
        cloudCapacityTv = (TextView) findViewById(R.id.cloud_capacity_tv);
        cloudNameTv = (TextView) findViewById(R.id.cloud_name_tv);
        recyclerView = (RecyclerView) findViewById(R.id.data_online_rv);
        noContentTv = (TextView) findViewById(R.id.no_content_tv);
        downloadLl = (LinearLayout) findViewById(R.id.download_ll);
        haveDownloadLl = (LinearLayout) findViewById(R.id.have_download_ll);
        deleteLl = (LinearLayout) findViewById(R.id.delete_ll);
        searchEt = (EditText) findViewById(R.id.search_tv);

        // Capacity text and percent both come from the presenter; the same steps run again after a
        // delete.
        cloudCapacityTv.setText(getString(R.string.cloud_capacity)+":"+presenter.getStorageUsageText());
        // Maps the percent to the bar: 0 gives 0, any other value below 2 (1 or a negative number)
        // gives 2, and the rest pass through, e.g. 37 gives 37.
        int percent = presenter.getStorageUsagePercent();
        //When percentage is equal to 0, set progress to 0
        if (percent == 0){
            cloudCapacityPb.setProgress(0);
        }
        //when percent is too small, set progress bar to 2
        else if (percent < 2){
            cloudCapacityPb.setProgress(2);
        }else {
            cloudCapacityPb.setProgress(percent);
        }

        cloudNameTv.setText(presenter.getDisplayName());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ListDividerDecoration divider = new ListDividerDecoration(this);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
        // Each view is null-checked, so a layout without one of these ids simply gets no listener.
        if (null != tabLayout)
            tabLayout.addOnTabSelectedListener(this);
        if (null != downloadLl)
            downloadLl.setOnClickListener(this);
        if (null!= haveDownloadLl)
            haveDownloadLl.setOnClickListener(this);
        if (null != deleteLl)
            deleteLl.setOnClickListener(this);
        if (null != searchEt)
            searchEt.addTextChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter and unregisters from EventBus before the base teardown, so no
        // event reaches a destroyed activity.
        presenter.detachView();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Events with null data go to every registered instance; events that carry data go only to
        // the instance they name.
        if(null != event.getData()) {
            if(!event.getData().equals(this)) {
                LogHelper.logDebug("drop message: " +event.getMessage());
                return;
            }
        }

        switch(event.getMessage()) {
            case MSG_GET_ASSISTANT_LIST: {
                DialogHelper.dismissProgress();
                // Extras use the "type" and "data" keys built in onLoadData and in the delete
                // paths.
                HashMap<String, Object> data = (HashMap<String, Object>) event.getExtras();
                String type = (String) data.get("type");
                ArrayList<FTPFile> ftpList = (ArrayList<FTPFile>) data.get("data");
                LogHelper.logError("ftpList: " + ftpList);
                // Buckets are only appended to, never cleared here, so a repeat "*" event would
                // add every file again; both delete paths clear all four lists before reposting.
                if(type.equals("*")) {
                    if(null == videoFiles) {
                        videoFiles = new ArrayList<>();
                    }
                    if(null == imageFiles) {
                        imageFiles = new ArrayList<>();
                    }
                    if(null == audioFiles) {
                        audioFiles = new ArrayList<>();
                    }
                    if(null == impFiles) {
                        impFiles = new ArrayList<>();
                    }
                    // Sorts files by lowercase suffix, e.g. "CLIP.MP4" goes to video. A name with
                    // none of the three suffixes that lacks "imp" appears in no tab.
                    for(FTPFile ftpFile: ftpList) {
                        if(ftpFile.getName().toLowerCase().endsWith("mp4")) {
                            videoFiles.add(ftpFile);
                        } else if(ftpFile.getName().toLowerCase().endsWith("jpg")) {
                            imageFiles.add(ftpFile);
                        } else if(ftpFile.getName().toLowerCase().endsWith("wav")) {
                            audioFiles.add(ftpFile);
                        }
                        if(ftpFile.getName().toLowerCase().indexOf("imp") >= 0) {
                            impFiles.add(ftpFile);
                        }
                    }

                    // Tab positions 0 to 3 follow the order the tabs are added in initView; if no
                    // tab is selected (position -1), the empty new list is shown.
                    ArrayList<FTPFile> files = new ArrayList<>();
                    if(tabLayout.getSelectedTabPosition() == 0) {
                        files = videoFiles;
                    } else if(tabLayout.getSelectedTabPosition() == 1) {
                        files = imageFiles;
                    } else if(tabLayout.getSelectedTabPosition() == 2) {
                        files = audioFiles;
                    } else if(tabLayout.getSelectedTabPosition() == 3) {
                        files = impFiles;
                    }
                    adapter.setFiles(files);
                    adapter.notifyDataSetChanged();
                    if(files.size() == 0) {
                        noContentTv.setVisibility(View.VISIBLE);
                    } else {
                        noContentTv.setVisibility(View.GONE);
                    }
                } else if(type.equals("timeout")) {
                    // A timeout shows only a toast; the progress dialog was already dismissed at
                    // the top of this case.
                    ToastHelper.showToastRes(R.string.get_timeout);
                } else if(type.equals("connect")) {
                    DialogHelper.dismissProgress();
                }
            }
            break;

            case MSG_DOWNLOAD_FILE_STAUTS: {
                HashMap<String, Object> data = (HashMap<String, Object>) event.getExtras();
                if(null != data) {
                    String fileName = (String) data.get("fileName");
                    // Sizes and progress arrive as strings; a missing or non-numeric value makes
                    // Long.parseLong throw NumberFormatException.
                    long downSize = Long.parseLong((String) data.get("downSize"));
                    long totalSize = Long.parseLong((String) data.get("totalSize"));
                    long progress = Long.parseLong((String) data.get("progress"));
                    String total;
                    // Formats with 1024-based units to one decimal: 1572864 gives "1.5MB" and 512
                    // gives "512B". The downloaded size is formatted the same way below.
                    if (totalSize >= 1024 * 1024 * 1024) {
                        total = String.format("%.1fGB", (float)totalSize / (1024f * 1024f * 1024f));
                    } else if (totalSize >= 1024 * 1024) {
                        total = String.format("%.1fMB", (float)totalSize / (1024f * 1024f));
                    } else if (totalSize >= 1024) {
                        total = String.format("%.1fKB", (float)totalSize / 1024f);
                    } else {
                        total = totalSize + "B";
                    }

                    String downsize;
                    if (downSize >= 1024 * 1024 * 1024) {
                        downsize = String.format("%.1fGB", (float)downSize / (1024f * 1024f * 1024f));
                    } else if (downSize >= 1024 * 1024) {
                        downsize = String.format("%.1fMB", (float)downSize / (1024f * 1024f));
                    } else if (downSize >= 1024) {
                        downsize = String.format("%.1fKB", (float)downSize / 1024f);
                    } else {
                        downsize = downSize + "B";
                    }

                    // A progress of -4 shows a network-error toast and -7 closes the dialogs
                    // silently; both return before the progress dialog is shown again.
                    if(progress == -4) {
                        ToastHelper.showToastRes(R.string.network_exception);
                        DialogHelper.dismissCancelableProgress();
                        DialogHelper.dismissProgress();
                        return;
                    }
                    else if (progress == -7) {
                        DialogHelper.dismissCancelableProgress();
                        DialogHelper.dismissProgress();
                        return;
                    }

                    DialogHelper.dismissProgress();
                    // Rebuilds the cancelable dialog on each status event. With downloadCount 3,
                    // two files left and progress 40, it reads "1/3", then the progress label with
                    // "40% (1.5MB/3.0MB)". Cancel asks the presenter to stop the download.
                    DialogHelper.showProgressWithCancel(this, (downloadCount - selectedFiles.size()) + "/" + downloadCount + "\n" + getString(R.string.download_progress) + progress + "% (" + downsize + "/" + total + ")", new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                            presenter.cancelDownload();
                        }
                    });

                    // At 100 percent, the first selected file whose name is a substring of
                    // fileName is removed. The break stops the for-each right after the removal,
                    // so iteration never continues over the changed list.
                    if (progress == 100) {
                        for (FTPFile ftpFile : selectedFiles) {
                            if (fileName.contains(ftpFile.getName())) {
                                selectedFiles.remove(ftpFile);
                                break;
                            }
                        }
                        // When no file is left, the dialog closes and the list is redrawn;
                        // otherwise the remaining list goes back to presenter.downloadFile.
                        if (selectedFiles.size() == 0) {
                            DialogHelper.dismissCancelableProgress();
                            adapter.notifyDataSetChanged();
                        } else {
                            presenter.downloadFile(selectedFiles);
                        }
                    }
                }
            }
            break;

            case MSG_DELETE_REMOTE_FILE: {
                HashMap<String, Object> data = (HashMap<String, Object>) event.getExtras();

                DialogHelper.dismissCancelableProgress();
                DialogHelper.dismissProgress();
                //Delete successful
                if (data == null) {
                    // Null extras count as full success: every selected file is dropped from the
                    // shared list before the buckets are rebuilt.
                    Constants.getFtpFiles().removeAll(selectedFiles);
                    // Buckets are cleared first because the "*" handler appends, and the posted
                    // event rebuilds them from the updated shared list once this handler returns.
                    videoFiles.clear();
                    imageFiles.clear();
                    audioFiles.clear();
                    impFiles.clear();
                    HashMap<String, Object> refreshData = new HashMap<>();
                    refreshData.put("type", "*");
                    refreshData.put("data",Constants.getFtpFiles());
                    EventPoster.post(this, EventbusMessage.MSG_GET_ASSISTANT_LIST,refreshData);
                    ToastHelper.showToastRes(R.string.delete_successful);

                    // Decrements the matching tab counter by suffix (IMP has none) and reduces
                    // Constants.lastScanTime by each file's size.
                    for (FTPFile ftpFile : selectedFiles) {
                        if (ftpFile.getName().toLowerCase().endsWith("jpg")) {
                            Constants.imageCount--;
                        } else if (ftpFile.getName().toLowerCase().endsWith("mp4")) {
                            Constants.videoCount--;
                        } else if (ftpFile.getName().toLowerCase().endsWith("wav")) {
                            Constants.audioCount--;
                        }
                        Constants.lastScanTime -= ftpFile.getSize();
                    }
                } else {
                    DeleteRemoteFileBean deleteRemoteFileBean = (DeleteRemoteFileBean) data.get("data");
                    // Null inner data means the delete failed outright: only an alert is shown,
                    // and nothing is removed.
                    if (deleteRemoteFileBean.getData().getData() == null) {
                        DialogHelper.showAlert(this, getString(R.string.delete_failed));
                    } else {
                        // paths lists the files that could not be deleted
                        ArrayList<String> paths = (ArrayList<String>) deleteRemoteFileBean.getData().getData().getPaths();
                        boolean isFound;
                        String remainingFilesPath = "";
                        // Files matched by substring in paths are kept and listed one per line;
                        // the rest are removed and counted down. For example, selecting a.jpg and
                        // b.mp4 with paths ["/x/b.mp4"] removes a.jpg, decrements imageCount, and
                        // the alert starts with "b.mp4".
                        for (FTPFile ftpFile : selectedFiles) {
                            isFound = false;
                            for (String path : paths) {
                                if (path.contains(ftpFile.getName())) {
                                    remainingFilesPath += ftpFile.getName() + "\n";
                                    isFound = true;
                                    break;
                                }
                            }
                            if (!isFound) {
                                Constants.getFtpFiles().remove(ftpFile);
                                if (ftpFile.getName().toLowerCase().endsWith("jpg")) {
                                    Constants.imageCount--;
                                } else if (ftpFile.getName().toLowerCase().endsWith("mp4")) {
                                    Constants.videoCount--;
                                } else if (ftpFile.getName().toLowerCase().endsWith("wav")) {
                                    Constants.audioCount--;
                                }
                                Constants.lastScanTime -= ftpFile.getSize();
                            }
                        }

                        videoFiles.clear();
                        imageFiles.clear();
                        audioFiles.clear();
                        impFiles.clear();
                        HashMap<String, Object> refreshData = new HashMap<>();
                        refreshData.put("type", "*");
                        refreshData.put("data", Constants.getFtpFiles());
                        EventPoster.post(this, EventbusMessage.MSG_GET_ASSISTANT_LIST, refreshData);
                        ToastHelper.showToastRes(R.string.delete_successful);
                        // The success toast and the alert naming the kept files are both shown for
                        // a partial delete.
                        DialogHelper.showAlert(this, remainingFilesPath + getString(R.string.delete_failed));
                    }
                }
                // Refreshes the counters and capacity in every delete outcome; after an outright
                // failure the values are unchanged.
                videoNumTv.setText(Constants.videoCount + "");
                imageNumTv.setText(Constants.imageCount + "");
                audioNumTv.setText(Constants.audioCount + "");

                cloudCapacityTv.setText(getString(R.string.cloud_capacity)+":"+presenter.getStorageUsageText());
                int percent = presenter.getStorageUsagePercent();
                //When percentage is equal to 0, set progress to 0
                if (percent == 0){
                    cloudCapacityPb.setProgress(0);
                }
                //when percent is too small, set progress bar to 2
                else if (percent < 2){
                    cloudCapacityPb.setProgress(2);
                }else {
                    cloudCapacityPb.setProgress(percent);
                }
            }
            break;

        default:
            LogHelper.logError("unknow: " + event.getMessage());
            break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        LogHelper.logError("tab.getPosition()： " +tab.getPosition());
        // With search text present, switching tabs reruns the search on the new tab's bucket
        // through afterTextChanged; otherwise the whole bucket is shown.
        String filter = searchEt.getText().toString();
        if (filter.length() > 0) {
            afterTextChanged(searchEt.getText());
        }
        else {
            ArrayList<FTPFile> files = new ArrayList<>();
            if (tab.getPosition() == 0) {
                files = videoFiles;
            } else if (tab.getPosition() == 1) {
                files = imageFiles;
            } else if (tab.getPosition() == 2) {
                files = audioFiles;
            } else if (tab.getPosition() == 3) {
                files = impFiles;
            }
            adapter.setFiles(files);
            adapter.notifyDataSetChanged();
            if (files.size() == 0) {
                noContentTv.setVisibility(View.VISIBLE);
            } else {
                noContentTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a newly selected tab triggers a refresh; reselecting the current tab does nothing.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.download_ll: {
                // Picks the pending files from the adapter's checked states and current files; the
                // last argument is true here and false for delete.
                selectedFiles = presenter.filterPendingFiles(adapter.getCheckedStates(), adapter.getFiles(),true);
                if (selectedFiles.size() == 0) {
                    ToastHelper.showToastRes(R.string.please_select_content);
                    return;
                }
                DialogHelper.showProgressRes(this, R.string.downwaiting);
                // Recorded before the download starts so the progress text can show how many of
                // the selected files are done.
                downloadCount = selectedFiles.size();
                presenter.downloadFile(selectedFiles);
            }
            break;

            case R.id.have_download_ll: {
                Intent intent = DownloadActivity.createIntent(this);
                // Opens the download screen with type "2" and the current username as data.
                intent.putExtra("type", "2");
                intent.putExtra("data", ParamStore.getInstance().getParam().mUsername);
                startActivity(intent);
            }
            break;
            case R.id.delete_ll: {
                selectedFiles = presenter.filterPendingFiles(adapter.getCheckedStates(), adapter.getFiles(),false);
                if (selectedFiles.size() == 0) {
                    ToastHelper.showToastRes(R.string.please_select_content);
                    return;
                }
                DialogHelper.showProgressRes(this, R.string.delete);
                // Deletion starts through presenter.getDownloadLinks with the selected files; the
                // progress dialog stays open until the MSG_DELETE_REMOTE_FILE case dismisses it.
                presenter.getDownloadLinks(selectedFiles);

            }
            break;

        }
    }

    /**
     * Only afterTextChanged reacts to typing; the other two TextWatcher callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs on every edit and on tab switches while a query exists. It picks the selected tab's
     * bucket the same way the list handler does, narrows it with presenter.searchFiles and passes
     * the raw query to the adapter as its filter.
     */
    @Override
    public void afterTextChanged(Editable s) {
        ArrayList<FTPFile> files = new ArrayList<>();
        LogHelper.logError("s.toString(): " + s.toString());
        if(tabLayout.getSelectedTabPosition() == 0) {
            files = videoFiles;
        } else if(tabLayout.getSelectedTabPosition() == 1) {
            files = imageFiles;
        } else if(tabLayout.getSelectedTabPosition() == 2) {
            files = audioFiles;
        } else if(tabLayout.getSelectedTabPosition() == 3) {
            files = impFiles;
        }
        ArrayList<FTPFile> filterFiles = presenter.searchFiles(s.toString(), files);
        adapter.setFilter(s.toString());
        adapter.setFiles(filterFiles);
        adapter.notifyDataSetChanged();
    }
}
