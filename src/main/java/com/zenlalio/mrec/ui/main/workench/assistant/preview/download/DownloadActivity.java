/*
 * Lists a device's files in four tabs: names ending in mp4, in jpg or in wav, and names containing
 * "imp". Each tab is filled either from FTP listings that reach this activity as EventBus
 * messages, or from database records that the presenter maps to local files. The "type" intent
 * extra picks the source and which controls are shown. A tap downloads a file that is missing
 * locally, or opens it in the player or picture preview. Checked rows can be deleted, uploaded,
 * given remarks or shared. Search reopens this activity with type "3", and on return every list is
 * dropped and the current tab reloads.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview.download;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.transfer.StorageFileEntry;
import com.zenlalio.mrec.database.greendao.a.StorageFileData;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.preview.storage.a.StorageEvent;
import com.zenlalio.mrec.ui.main.preview.storage.player.VideoPalyActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.PicturePreviewManager;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.adapter.DownloadFileAdapter;
import com.zenlalio.mrec.ui.view.widget.ListDividerDecoration;
import com.zenlalio.mrec.utils.ScreenUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.net.ftp.FTPFile;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Video,Recording List Activity, contain function: up/download, query, delete, share,etc.
 */
public class DownloadActivity extends BaseActivity implements TextWatcher, View.OnClickListener, Animation.AnimationListener, RadioGroup.OnCheckedChangeListener, DownloadView, DownloadFileAdapter.OnItemActionListener {
    /**
     * Created and attached in onCreate before onLoadData runs, and detached in onDestroy; every
     * FTP, database, upload and remark operation in this activity goes through it.
     */
    AssistantDownloadPresenter<DownloadView> presenter;
    /**
     * Holds the mp4 tab, and is also the list that search filters. A null value means "not
     * loaded", and onCheckedChanged then rebuilds it from the database.
     */
    private ArrayList<FTPFile> refreshList = null;
    /**
     * Null until the image tab is first opened or a "*" listing arrives; onCheckedChanged uses
     * null as the signal to load it.
     */
    private ArrayList<FTPFile> imageList = null;
    /**
     * Null until the wav tab is first opened or a "*" listing arrives, following the same
     * null-means-unloaded rule as imageList.
     */
    private ArrayList<FTPFile> wavList = null;
    /**
     * Holds every file whose lower-cased name contains "imp", whatever its extension, so an entry
     * can also appear in one of the other three lists.
     */
    private ArrayList<FTPFile> impList = null;
    /**
     * For type "3" this starts as the same object as refreshList. afterTextChanged then replaces
     * it with a filtered list, and the delete handler indexes into it.
     */
    private ArrayList<FTPFile> searchResults = null;
    /**
     * Current x translation of the tab indicator in pixels; the next tab animation starts from it,
     * then it is set to the new tab's offset.
     */
    private float indicatorOffset = 0;
    /**
     * Width of one tab, computed on the first tab change from the screen width divided by the
     * radio group's child count; stays 0 until then.
     */
    private float tabWidth = 0;
    private ImageView tabIndicator = null;
    private RadioGroup menuRadioGroup = null;
    private RecyclerView fileRecycler = null;
    private DownloadFileAdapter fileAdapter = null;
    /**
     * Overwritten in onLoadData from the "type" extra, which must be a numeric string because it
     * is passed to Integer.parseInt. Branches compare it against "0" to "4" as strings.
     */
    private String fileType = "0";
    /**
     * Replaced by the "data" extra. It names the subdirectory under Constants.getAssistantDir()
     * where local copies live, and is passed to the presenter and to child activities.
     */
    private String deviceName = "test";
    private LinearLayout uploadLayout = null;
    private LinearLayout modifyLayout = null;
    private LinearLayout deleteLayout = null;
    private LinearLayout shareLayout = null;
    private LinearLayout emptyLayout = null;
    private LinearLayout loadingLayout = null;
    /**
     * Built once on the first showRemarkDialog call and reused afterwards; the three views below
     * belong to its layout.
     */
    private AlertDialog remarkDialog = null;
    private EditText contentEditText = null;
    private EditText titleEditText = null;
    private TextView remarkHintTv = null;
    private LinearLayout operatorLayout = null;
    private TextView noContentTv = null;
    private TextView searchTv = null;
    private RelativeLayout menuLayout = null;
    private RelativeLayout headLayout = null;
    private LinearLayout searchLayout = null;
    private TextView backTv = null;
    private EditText searchEditText = null;
    /**
     * Indexes from the most recent showRemarkDialog call. The dialog's confirm listener reads this
     * field because that listener is created only once.
     */
    private ArrayList<Integer> selectedPositions = null;
    /**
     * Used only by type "4" to log in; ftpPort falls back to 21 when the "port" extra is absent.
     */
    private String ftpAccount = null;
    private String ftpPassword = null;
    private int ftpPort = 21;
    private String serverIp = null;
    /**
     * Whole seconds since the epoch at the most recent onResume.
     */
    private long lastResumeTime = 0;

    /**
     * Returns a bare intent; callers add the "type" and "data" extras themselves, as onItemClick
     * and the search button do.
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, DownloadActivity.class);
    }

    /**
     * The order of steps matters. The presenter must exist before onLoadData calls it, and
     * onLoadData creates fileAdapter and the first list that initView attaches and measures.
     * onRegisterListener comes last because it needs the views that initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Given the activity layout with colors and flags; initView then looks up views from that
        // layout with findViewById.
        SystemUtils.setImmersive(this, R.layout.activity_download, R.color.main_blue, R.color.white, false, false);

        // EventBus throws if an object registers twice, so registration is skipped when this
        // instance is already a subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new AssistantDownloadPresenter<>();
        presenter.attachView(this);
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    /**
     * Reads the intent extras, configures the adapter and presenter mode, and fills refreshList
     * according to fileType. Types "0" and "4" fill it later through events; type "3" and every
     * other type read database records synchronously.
     */
    @Override
    public void onLoadData() {
        super.onLoadData();
        fileAdapter = new DownloadFileAdapter(this);
        fileType = getIntent().getStringExtra("type");
        ftpAccount = getIntent().getStringExtra("account");
        ftpPassword = getIntent().getStringExtra("password");
        serverIp = getIntent().getStringExtra("ip");
        ftpPort = getIntent().getIntExtra("port", 21);
        deviceName = getIntent().getStringExtra("data");
        // The password is masked in the log line; the other connection values are written as-is.
        LogHelper.logErrorTrace("data: " + deviceName + ", mType: " + fileType
                + ", ftpName: " + ftpAccount + ", ftpPwd: ***"
                + ", serverIP: " + serverIp + ", ftpPort: " + ftpPort
                + ", deviceName: " + deviceName, fileType);
        fileAdapter.setDir(deviceName);
        // Throws NumberFormatException if the "type" extra is missing or not numeric, before any
        // list is built.
        fileAdapter.setMode(Integer.parseInt(fileType));
        //set mode
        presenter.setAssistantType(Integer.parseInt(fileType));
        // Type "0" shows the progress dialog only on the first load, while refreshList is still
        // null. The list stays empty here and is filled when the presenter's FTP listing arrives
        // as MSG_GET_ASSISTANT_LIST.
        if (fileType.equals("0")) {
            if (refreshList == null) {
                DialogHelper.showProgressRes(this, R.string.get_list_ing);
            }
            refreshList = new ArrayList<>();
            //start FTP client connect
            presenter.connect(deviceName, null);
        } else if (fileType.equals("3")) {
            // Type "3" is the search screen. It builds refreshList from every record, and
            // searchResults is aliased to the same object so the first search view shows
            // everything.
            presenter.setDeviceName(deviceName);
            refreshList = new ArrayList<>();
            ArrayList<StorageFileData> recordList = (ArrayList<StorageFileData>) presenter.getAllRecords();
            for (StorageFileData sfd : recordList) {
                FTPFile f = new FTPFile();
                LogHelper.logError("sfd.getFileName(): " + sfd.getFileName());
                // Each record's file name is a local path. The FTPFile gets only the base name and
                // the local length, and File.length gives 0 when the file is absent.
                File file = new File(sfd.getFileName());
                f.setName(file.getName());
                f.setSize(file.length());
                refreshList.add(f);
            }
            searchResults = refreshList;
        } else if (fileType.equals("4")) {
            if (refreshList == null) {
                DialogHelper.showProgressRes(this, R.string.get_list_ing);
            }
            refreshList = new ArrayList<>();
            //connect with account
            presenter.connectWithLogin(deviceName, ftpAccount, ftpPassword, serverIp, ftpPort);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    HashMap<String, Object> dataHash = new HashMap<>();
                    dataHash.put("type", "*");
                    dataHash.put("data", Constants.getFtpFiles());
                    // Posting with this activity as the data lets onEventbus accept the message.
                    // Its MAIN thread mode delivers it on the UI thread even though it is posted
                    // from this worker thread.
                    EventPoster.post(DownloadActivity.this, EventbusMessage.MSG_GET_ASSISTANT_LIST, dataHash);
                    LogHelper.logError("Constants.getDownloadServerFtpFileList(): " + Constants.getFtpFiles());
                }
            }).start();
        } else {
            presenter.setDeviceName(deviceName);
            refreshList = new ArrayList<>();
            ArrayList<StorageFileData> recordList = (ArrayList<StorageFileData>) presenter.getMp4Records();
            for (StorageFileData sfd : recordList) {
                FTPFile f = new FTPFile();
                LogHelper.logError("sfd.getFileName(): " + sfd.getFileName());
                File file = new File(sfd.getFileName());
                f.setName(file.getName());
                f.setSize(file.length());
                refreshList.add(f);
            }
        }
    }

    /**
     * Finds views, attaches the adapter, and adjusts which bars are visible for each fileType; it
     * must run after onLoadData has created fileAdapter and refreshList.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleStyle(1);
        setTitleRes(R.string.filelist);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        searchLayout = (LinearLayout) findViewById(R.id.search_ll);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_ll);
        uploadLayout = (LinearLayout) findViewById(R.id.upload_ll);
        modifyLayout = (LinearLayout) findViewById(R.id.modify_ll);
        shareLayout = (LinearLayout) findViewById(R.id.share_ll);
        searchTv = (TextView) findViewById(R.id.search_tv);
        operatorLayout = (LinearLayout) findViewById(R.id.operator_ll);
        noContentTv = (TextView) findViewById(R.id.no_content_tv);
        menuRadioGroup = (RadioGroup) findViewById(R.id.storage_menu_rg);
        tabIndicator = (ImageView) findViewById(R.id.instructionsIv);
        fileRecycler = (RecyclerView) findViewById(R.id.data_rv);
        menuLayout = (RelativeLayout) findViewById(R.id.menu_rl);
        backTv = (TextView) findViewById(R.id.back_tv);
        searchEditText = (EditText) findViewById(R.id.search_et);
        fileRecycler.setLayoutManager(new LinearLayoutManager(this));
        ListDividerDecoration itemDecoration = new ListDividerDecoration(this);
        fileRecycler.addItemDecoration(itemDecoration);
        fileRecycler.setAdapter(fileAdapter);
        // These types already have refreshList at this point (type "4" has it still empty), so it
        // is shown immediately with the no-content label toggled. Type "0" hides the operator bar
        // instead.
        if (fileType.equals("2")
                || fileType.equals("1")
                || fileType.equals("3")
                || fileType.equals("4")) {
            fileAdapter.setFiles(refreshList);
            fileAdapter.notifyDataSetChanged();
            if (refreshList.size() == 0) {
                noContentTv.setVisibility(View.VISIBLE);
            } else {
                noContentTv.setVisibility(View.GONE);
            }
        } else {
            operatorLayout.setVisibility(View.GONE);
        }

        // 视频列表时，不需要上传按钮
        uploadLayout.setVisibility(View.GONE);

        // 搜索列表时，不显示上部menu
        if (fileType.equals("3")) {
            menuLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.GONE);
            searchTv.setText(getString(R.string.file_search_result) + "(" + searchResults.size() + ")");
            searchTv.setCompoundDrawables(null, null, null, null);
            searchTv.setBackgroundColor(getResources().getColor(R.color.white));
            searchTv.setTextColor(getResources().getColor(R.color.black));
        } else if (fileType.equals("4")) {
            searchTv.setVisibility(View.INVISIBLE);
            uploadLayout.setVisibility(View.INVISIBLE);
            modifyLayout.setVisibility(View.INVISIBLE);
            shareLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored in seconds: a resume at 1700000000123 ms stores 1700000000.
        lastResumeTime = (System.currentTimeMillis()) / 1000;
    }

    /**
     * Each view is null-checked before a listener is attached. The search label is not made
     * clickable in type "3", so the search screen cannot open a second search screen.
     */
    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
        if (menuRadioGroup != null) {
            menuRadioGroup.setOnCheckedChangeListener(this);
        }
        if (fileAdapter != null) {
            fileAdapter.setListener(this);
        }
        if (deleteLayout != null) {
            deleteLayout.setOnClickListener(this);
        }
        if (uploadLayout != null) {
            uploadLayout.setOnClickListener(this);
        }
        if (modifyLayout != null) {
            modifyLayout.setOnClickListener(this);
        }
        if (shareLayout != null) {
            shareLayout.setOnClickListener(this);
        }
        if (searchTv != null && !fileType.equals("3")) {
            searchTv.setOnClickListener(this);
        }
        if (backTv != null) {
            backTv.setOnClickListener(this);
        }
        if (searchEditText != null) {
            searchEditText.addTextChangedListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the reused remark dialog here keeps it from outliving the activity's window.
        if (remarkDialog != null) {
            remarkDialog.dismiss();
        }
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Handles list results, download progress and disconnects. A message carrying a different data
     * object is meant for another screen and is only logged; null data is accepted.
     */
    @SuppressLint("WrongConstant")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        if (event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
        } else {
            switch (event.getMessage()) {
                // The map's "type" key picks which list receives the "data" entries. The
                // per-extension branches expect that list to exist already, which onCheckedChanged
                // ensures by creating it before it requests that list.
                case MSG_GET_ASSISTANT_LIST: {
                    DialogHelper.dismissProgress();
                    HashMap<String, Object> map = (HashMap<String, Object>) event.getExtras();
                    String type = (String) map.get("type");
                    ArrayList<FTPFile> ftpList = (ArrayList<FTPFile>) map.get("data");
                    LogHelper.logError("ftpList: " + ftpList);
                    // An mp4 result replaces refreshList's contents in place, so any other holder
                    // of the same list object also sees the new entries.
                    if (type.equals("mp4")) {
                        refreshList.clear();
                        refreshList.addAll(ftpList);
                        fileAdapter.setFiles(refreshList);
                        fileAdapter.notifyDataSetChanged();
                        if (refreshList.size() == 0) {
                            noContentTv.setVisibility(View.VISIBLE);
                        } else {
                            noContentTv.setVisibility(View.GONE);
                        }
                    } else if (type.equals("jpg")) {
                        imageList.clear();
                        imageList.addAll(ftpList);
                        fileAdapter.setFiles(imageList);
                        fileAdapter.notifyDataSetChanged();
                        if (imageList.size() == 0) {
                            noContentTv.setVisibility(View.VISIBLE);
                        } else {
                            noContentTv.setVisibility(View.GONE);
                        }
                    } else if (type.equals("wav")) {
                        wavList.clear();
                        wavList.addAll(ftpList);
                        fileAdapter.setFiles(wavList);
                        fileAdapter.notifyDataSetChanged();
                        if (wavList.size() == 0) {
                            noContentTv.setVisibility(View.VISIBLE);
                        } else {
                            noContentTv.setVisibility(View.GONE);
                        }
                    } else if (type.equals("imp")) {
                        impList.clear();
                        impList.addAll(ftpList);
                        fileAdapter.setFiles(impList);
                        fileAdapter.notifyDataSetChanged();
                        if (impList.size() == 0) {
                            noContentTv.setVisibility(View.VISIBLE);
                        } else {
                            noContentTv.setVisibility(View.GONE);
                        }
                    } else if (type.equals("*")) {
                        if (refreshList == null) {
                            refreshList = new ArrayList<>();
                        }
                        if (imageList == null) {
                            imageList = new ArrayList<>();
                        }
                        if (wavList == null) {
                            wavList = new ArrayList<>();
                        }
                        if (impList == null) {
                            impList = new ArrayList<>();
                        }
                        for (FTPFile file : ftpList) {
                            if (file.getName().toLowerCase().endsWith("mp4")) {
                                refreshList.add(file);
                            } else if (file.getName().toLowerCase().endsWith("jpg")) {
                                imageList.add(file);
                            } else if (file.getName().toLowerCase().endsWith("wav")) {
                                wavList.add(file);
                            }
                            if (file.getName().toLowerCase().indexOf("imp") >= 0) {
                                impList.add(file);
                            }
                        }
                        // The shown list follows the checked tab; with no tab checked, showList
                        // stays the new empty list and the no-content label appears.
                        ArrayList<FTPFile> showList = new ArrayList<>();
                        if (menuRadioGroup.getCheckedRadioButtonId() == R.id.videoRb) {
                            showList = refreshList;
                        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.imageRb) {
                            showList = imageList;
                        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.wavRb) {
                            showList = wavList;
                        } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.impRb) {
                            showList = impList;
                        }
                        fileAdapter.setFiles(showList);
                        fileAdapter.notifyDataSetChanged();
                        if (showList.size() == 0) {
                            noContentTv.setVisibility(View.VISIBLE);
                        } else {
                            noContentTv.setVisibility(View.GONE);
                        }
                    } else if (type.equals("timeout")) {
                        ToastHelper.showToastRes(R.string.get_timeout);
                        fileAdapter.setFiles((ArrayList<FTPFile>) null);
                        fileAdapter.notifyDataSetChanged();
                    } else if (type.equals("connect")) {
                        DialogHelper.dismissProgress();
                    }
                    break;
                }
                // Progress arrives as string values that are parsed to longs; a missing key makes
                // parseLong throw.
                case MSG_DOWNLOAD_FILE_STAUTS: {
                    HashMap<String, String> map = (HashMap<String, String>) event.getExtras();
                    if (map != null) {
                        long downSize = Long.parseLong(map.get("downSize"));
                        long totalSize = Long.parseLong(map.get("totalSize"));
                        long percent = Long.parseLong(map.get("progress"));
                        String totalSizeText = null;
                        // Sizes use 1024-based thresholds with one decimal place. For example,
                        // 1572864 bytes is at least 1048576, so it prints "1.5MB", while 512 bytes
                        // falls through to "512B".
                        if (totalSize >= 1024 * 1024 * 1024) {
                            totalSizeText = String.format("%.1fGB", totalSize / (float) (1024 * 1024 * 1024));
                        } else if (totalSize >= 1024 * 1024) {
                            totalSizeText = String.format("%.1fMB", totalSize / (float) (1024 * 1024));
                        } else if (totalSize >= 1024) {
                            totalSizeText = String.format("%.1fKB", totalSize / (float) 1024);
                        } else {
                            totalSizeText = totalSize + "B";
                        }
                        String downSizeText = null;
                        if (downSize >= 1024 * 1024 * 1024) {
                            downSizeText = String.format("%.1fGB", downSize / (float) (1024 * 1024 * 1024));
                        } else if (downSize >= 1024 * 1024) {
                            downSizeText = String.format("%.1fMB", downSize / (float) (1024 * 1024));
                        } else if (downSize >= 1024) {
                            downSizeText = String.format("%.1fKB", downSize / (float) 1024);
                        } else {
                            downSizeText = downSize + "B";
                        }

                        // Percent values -4 and -7 close both progress dialogs, and only -4 shows
                        // the network-exception toast. Any other value rebuilds the cancelable
                        // dialog with text like "45% (1.5MB/3.3MB)".
                        if (percent == -4) {
                            ToastHelper.showToastRes(R.string.network_exception);
                            DialogHelper.dismissCancelableProgress();
                            DialogHelper.dismissProgress();
                        } else if (percent == -7) {
                            DialogHelper.dismissCancelableProgress();
                            DialogHelper.dismissProgress();
                        } else {
                            DialogHelper.dismissProgress();
                            DialogHelper.showProgressWithCancel(this,
                                    getString(R.string.download_progress) + percent + "% (" + downSizeText + "/" + totalSizeText + ")",
                                    new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onConfirm() {

                                        }

                                        @Override
                                        public void onCancel() {
                                            // Cancelling the dialog only stops the presenter's
                                            // download timer.
                                            presenter.cancelDownloadTimer();
                                        }
                                    });
                            // At 100 the dialog closes and every row redraws, so the finished file
                            // shows its downloaded state.
                            if (percent == 100) {
                                DialogHelper.dismissCancelableProgress();
                                fileAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                // The activity closes on disconnect, unless it is already finishing.
                case MSG_ZFY_UDP_DISCONNECT: {
                    LogHelper.logError("disconnect finish");
                    if (!isFinishing()) {
                        finish();
                    }
                    break;
                }
                default:
                    LogHelper.logError("unknow: " + event.getMessage());
                    break;
            }
        }
    }

    /**
     * Moves the indicator and shows the chosen tab's list, loading it first if it is null. For
     * example, with a 1080-pixel screen and four tabs, tabWidth is 270, and switching from image
     * to wav animates from 270 to 540 over 200 ms. setFillAfter keeps the indicator at 540.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (tabWidth <= 0) {
            tabWidth = ScreenUtils.getScreenWidth(this) / group.getChildCount();
        }
        Animation animation = null;
        switch (checkedId) {
            case R.id.videoRb:
                animation = new TranslateAnimation(indicatorOffset, 0, 0, 0);
                indicatorOffset = 0;
                animation.setDuration(200);
                animation.setFillAfter(true);
                animation.setAnimationListener(this);
                tabIndicator.startAnimation(animation);
                // A null video list is rebuilt from the mp4 database records whatever the
                // fileType; this is the path taken after onActivityResult clears the lists.
                if (refreshList == null) {
                    //Activate DB query
                    refreshList = new ArrayList<>();
                    ArrayList<StorageFileData> recordList = (ArrayList<StorageFileData>) presenter.getMp4Records();
                    for (StorageFileData sfd : recordList) {
                        FTPFile f = new FTPFile();
                        LogHelper.logError("sfd.getFileName(): " + sfd.getFileName());
                        File file = new File(sfd.getFileName());
                        f.setName(file.getName());
                        f.setSize(file.length());
                        refreshList.add(f);
                    }
                }
                if (refreshList != null) {
                    fileAdapter.setFiles(refreshList);
                    fileAdapter.notifyDataSetChanged();
                }
                if (refreshList.size() == 0) {
                    noContentTv.setVisibility(View.VISIBLE);
                } else {
                    noContentTv.setVisibility(View.GONE);
                }
                break;

            case R.id.imageRb:
                animation = new TranslateAnimation(indicatorOffset, tabWidth * 1, 0, 0);
                indicatorOffset = tabWidth * 1;
                animation.setDuration(200);
                animation.setFillAfter(true);
                animation.setAnimationListener(this);
                tabIndicator.startAnimation(animation);
                // On the first visit the list is created empty before loading. Type "0" asks the
                // FTP side and leaves the progress dialog up until MSG_GET_ASSISTANT_LIST fills
                // the list, so "no content" shows meanwhile. Other types read the database and
                // dismiss the dialog at once.
                if (imageList == null) {
                    DialogHelper.showProgressRes(this, R.string.get_list_ing);
                    imageList = new ArrayList<>();
                    if (fileType.equals("0")) {
                        //Activate FTP
                        presenter.requestPictureList();
                    } else {
                        ArrayList<StorageFileData> recordList = (ArrayList<StorageFileData>) presenter.getPictureRecords();
                        for (StorageFileData sfd : recordList) {
                            FTPFile f = new FTPFile();
                            LogHelper.logError("sfd.getFileName(): " + sfd.getFileName());
                            File file = new File(sfd.getFileName());
                            f.setName(file.getName());
                            f.setSize(file.length());
                            imageList.add(f);
                        }
                        fileAdapter.setFiles(imageList);
                        fileAdapter.notifyDataSetChanged();
                        DialogHelper.dismissProgress();
                    }
                } else {
                    fileAdapter.setFiles(imageList);
                    fileAdapter.notifyDataSetChanged();
                }
                if (imageList.size() == 0) {
                    noContentTv.setVisibility(View.VISIBLE);
                } else {
                    noContentTv.setVisibility(View.GONE);
                }
                break;

            // Follows the same first-visit pattern as the image tab, using the recording requests
            // and records.
            case R.id.wavRb:
                animation = new TranslateAnimation(indicatorOffset, tabWidth * 2, 0, 0);
                indicatorOffset = tabWidth * 2;
                animation.setDuration(200);
                animation.setFillAfter(true);
                animation.setAnimationListener(this);
                tabIndicator.startAnimation(animation);
                if (wavList == null) {
                    DialogHelper.showProgressRes(this, R.string.get_list_ing);
                    wavList = new ArrayList<>();
                    if (fileType.equals("0")) {
                        //Activate FTP
                        presenter.requestRecordList();
                    } else {
                        ArrayList<StorageFileData> recordList = (ArrayList<StorageFileData>) presenter.getRecordRecords();
                        for (StorageFileData sfd : recordList) {
                            FTPFile f = new FTPFile();
                            LogHelper.logError("sfd.getFileName(): " + sfd.getFileName());
                            File file = new File(sfd.getFileName());
                            f.setName(file.getName());
                            f.setSize(file.length());
                            wavList.add(f);
                        }
                        fileAdapter.setFiles(wavList);
                        fileAdapter.notifyDataSetChanged();
                        DialogHelper.dismissProgress();
                    }
                } else {
                    fileAdapter.setFiles(wavList);
                    fileAdapter.notifyDataSetChanged();
                }
                if (wavList.size() == 0) {
                    noContentTv.setVisibility(View.VISIBLE);
                } else {
                    noContentTv.setVisibility(View.GONE);
                }
                break;

            // Follows the same first-visit pattern as the image tab, using the imp requests and
            // records.
            case R.id.impRb:
                animation = new TranslateAnimation(indicatorOffset, tabWidth * 3, 0, 0);
                indicatorOffset = tabWidth * 3;
                animation.setDuration(200);
                animation.setFillAfter(true);
                animation.setAnimationListener(this);
                tabIndicator.startAnimation(animation);
                if (impList == null) {
                    DialogHelper.showProgressRes(this, R.string.get_list_ing);
                    impList = new ArrayList<>();
                    if (fileType.equals("0")) {
                        //Activate FTP
                        presenter.requestImpList();
                    } else {
                        ArrayList<StorageFileData> recordList = (ArrayList<StorageFileData>) presenter.getImpRecords();
                        for (StorageFileData sfd : recordList) {
                            FTPFile f = new FTPFile();
                            LogHelper.logError("sfd.getFileName(): " + sfd.getFileName());
                            File file = new File(sfd.getFileName());
                            f.setName(file.getName());
                            f.setSize(file.length());
                            impList.add(f);
                        }
                        fileAdapter.setFiles(impList);
                        fileAdapter.notifyDataSetChanged();
                        DialogHelper.dismissProgress();
                    }
                } else {
                    fileAdapter.setFiles(impList);
                    fileAdapter.notifyDataSetChanged();
                }
                if (impList.size() == 0) {
                    noContentTv.setVisibility(View.VISIBLE);
                } else {
                    noContentTv.setVisibility(View.GONE);
                }
                break;

            // Reached with checkedId -1 when onActivityResult clears the group; nothing is loaded
            // for that call.
            default:
                break;
        }
    }

    /**
     * Downloads a tapped file that is missing locally, otherwise opens it. The list for the tap
     * depends on the checked tab: the video branch reads the adapter's list, while the other tabs
     * index their own list field.
     */
    @Override
    public void onItemClick(int position) {
        // positions offset by 100000 open the device's media list
        if ((fileType.equals("0") || fileType.equals("4")) && position >= 100000) {
            Intent intent = createIntent(this);
            intent.putExtra("type", "1");
            intent.putExtra("data", deviceName);
            startActivity(intent);
            return;
        } else {
            // For the other types the 100000 offset is only stripped; for example, 100003 becomes
            // row 3.
            if (position >= 100000) {
                position -= 100000;
            }
            if (menuRadioGroup.getCheckedRadioButtonId() == R.id.videoRb) {
                FTPFile f = fileAdapter.getFiles().get(position);
                // Local copies live at assistantDir + deviceName + "/" + name. A name whose
                // canonical path falls outside the assistant directory, such as one containing
                // "../", stops the tap here.
                File file = new File(Constants.getAssistantDir() + deviceName + "/" + f.getName());
                if (!isInAssistantDir(file)) {
                    return;
                }
                if (!file.exists()) {
                    // A download starts only if free storage exceeds the file size plus 524288000
                    // bytes. A 104857600-byte file therefore needs more than 629145600 bytes free;
                    // otherwise a toast shows the remaining space.
                    if (SystemUtils.getAvailableStorage() > f.getSize() + 524288000L) {
                        DialogHelper.showProgressRes(DownloadActivity.this, R.string.downloading);
                        presenter.downloadFile(f);
                    } else {
                        ToastHelper.showToastBottom(getString(R.string.space_last) + ":"
                                + SystemUtils.getAvailableStorageText() + "\n" + getString(R.string.space_notenough));
                    }
                } else {
                    Intent intent = new Intent(this, VideoPalyActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ArrayList<StorageFileInfo> files = new ArrayList<>();
                    int innerPosition = -1;
                    int index = 0;
                    for (int i = 0; i < fileAdapter.getFiles().size(); i++) {
                        FTPFile fi = fileAdapter.getFiles().get(i);
                        if (f.getName().toLowerCase().endsWith("jpg") && fi.getName().toLowerCase().endsWith("jpg")) {
                            File ff = new File(Constants.getAssistantDir() + deviceName + "/" + fi.getName());
                            files.add(new StorageFileInfo(ff));
                            index++;
                        } else if (f.getName().toLowerCase().endsWith("mp4") && fi.getName().toLowerCase().endsWith("mp4")) {
                            File ff = new File(Constants.getAssistantDir() + deviceName + "/" + fi.getName());
                            files.add(new StorageFileInfo(ff));
                            index++;
                        } else if (f.getName().toLowerCase().endsWith("wav") && fi.getName().toLowerCase().endsWith("wav")) {
                            File ff = new File(Constants.getAssistantDir() + deviceName + "/" + fi.getName());
                            files.add(new StorageFileInfo(ff));
                            index++;
                        }
                        if (f.getName().contains(fi.getName())) {
                            innerPosition = index - 1;
                        }
                    }
                    // JPG files go to the picture preview. Everything else goes to the player with
                    // the list in "data", the start index in "type" and the device in "account".
                    if (f.getName().toLowerCase().endsWith("jpg")) {
                        PicturePreviewManager.getInstance().show(this, innerPosition, files, false);
                    } else {
                        intent.putExtra("data", files);
                        intent.putExtra("type", innerPosition);
                        intent.putExtra("account", deviceName);
                        startActivity(intent);
                    }
                }
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.imageRb) {
                // Here the row comes from imageList rather than the adapter, and no free-space
                // check is made before downloading.
                FTPFile f = imageList.get(position);
                File file = new File(Constants.getAssistantDir() + deviceName + "/" + f.getName());
                if (!isInAssistantDir(file)) {
                    return;
                }
                if (!file.exists()) {
                    DialogHelper.showProgressRes(DownloadActivity.this, R.string.downloading);
                    presenter.downloadFile(f);
                } else {
                    // Every adapter entry is added, so innerPosition is simply the adapter index
                    // of the matching name.
                    ArrayList<StorageFileInfo> files = new ArrayList<>();
                    int innerPosition = 0;
                    for (int i = 0; i < fileAdapter.getFiles().size(); i++) {
                        FTPFile fi = fileAdapter.getFiles().get(i);
                        File ff = new File(Constants.getAssistantDir() + deviceName + "/" + fi.getName());
                        files.add(new StorageFileInfo(ff));
                        if (f.getName().contains(fi.getName())) {
                            innerPosition = i;
                        }
                    }
                    PicturePreviewManager.getInstance().show(this, innerPosition, files, false);
                }
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.wavRb) {
                FTPFile f = wavList.get(position);
                File file = new File(Constants.getAssistantDir() + deviceName + "/" + f.getName());
                if (!isInAssistantDir(file)) {
                    return;
                }
                if (!file.exists()) {
                    DialogHelper.showProgressRes(DownloadActivity.this, R.string.downloading);
                    presenter.downloadFile(f);
                } else {
                    // Starts the player over every adapter entry, with innerPosition as the
                    // adapter index of the matching name.
                    Intent intent = new Intent(this, VideoPalyActivity.class);
                    ArrayList<StorageFileInfo> files = new ArrayList<>();
                    int innerPosition = 0;
                    for (int i = 0; i < fileAdapter.getFiles().size(); i++) {
                        FTPFile fi = fileAdapter.getFiles().get(i);
                        File ff = new File(Constants.getAssistantDir() + deviceName + "/" + fi.getName());
                        files.add(new StorageFileInfo(ff));
                        if (f.getName().contains(fi.getName())) {
                            innerPosition = i;
                        }
                    }
                    intent.putExtra("data", files);
                    intent.putExtra("type", innerPosition);
                    intent.putExtra("account", deviceName);
                    startActivity(intent);
                }
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.impRb) {
                FTPFile f = impList.get(position);
                File file = new File(Constants.getAssistantDir() + deviceName + "/" + f.getName());
                if (!isInAssistantDir(file)) {
                    return;
                }
                if (!file.exists()) {
                    DialogHelper.showProgressRes(DownloadActivity.this, R.string.downloading);
                    presenter.downloadFile(f);
                } else {
                    // The imp tab mixes extensions. mp4 and wav files open the player with a
                    // same-extension playlist, jpg files open the preview, and any other extension
                    // does nothing.
                    if (file.getName().toLowerCase().endsWith("mp4") || file.getName().toLowerCase().endsWith("wav")) {
                        Intent intent = new Intent(this, VideoPalyActivity.class);
                        ArrayList<StorageFileInfo> files = new ArrayList<>();
                        int innerPosition = 0;
                        int index = 0;
                        for (int i = 0; i < fileAdapter.getFiles().size(); i++) {
                            FTPFile fi = fileAdapter.getFiles().get(i);
                            if (file.getName().toLowerCase().endsWith("mp4") && fi.getName().toLowerCase().endsWith("mp4")) {
                                File ff = new File(Constants.getAssistantDir() + deviceName + "/" + fi.getName());
                                files.add(new StorageFileInfo(ff));
                                index++;
                            } else if (file.getName().toLowerCase().endsWith("wav") && fi.getName().toLowerCase().endsWith("wav")) {
                                File ff = new File(Constants.getAssistantDir() + deviceName + "/" + fi.getName());
                                files.add(new StorageFileInfo(ff));
                                index++;
                            }
                            if (f.getName().contains(fi.getName())) {
                                innerPosition = index - 1;
                            }
                        }
                        intent.putExtra("data", files);
                        intent.putExtra("type", innerPosition);
                        intent.putExtra("account", deviceName);
                        startActivity(intent);
                    } else if (file.getName().toLowerCase().endsWith("jpg")) {
                        ArrayList<StorageFileInfo> files = new ArrayList<>();
                        int innerPosition = 0;
                        int index = 0;
                        for (int i = 0; i < fileAdapter.getFiles().size(); i++) {
                            FTPFile fi = fileAdapter.getFiles().get(i);
                            if (fi.getName().toLowerCase().endsWith("jpg")) {
                                File ff = new File(Constants.getAssistantDir() + deviceName + "/" + fi.getName());
                                files.add(new StorageFileInfo(ff));
                                index++;
                            }
                            if (f.getName().contains(fi.getName())) {
                                innerPosition = index - 1;
                            }
                        }
                        PicturePreviewManager.getInstance().show(this, innerPosition, files, false);
                    }
                }
            }
        }
    }

    /**
     * Cancels the upload of the tapped row. The record is looked up by file name and must exist,
     * because its path and saved upload percent are read directly; only that row is redrawn
     * afterwards.
     */
    @Override
    public void onProgressClick(int position) {
        ArrayList<FTPFile> files = fileAdapter.getFiles();
        StorageFileData sfd = presenter.findRecord(files.get(position).getName());
        File file = new File(sfd.getFileName());
        StorageFileInfo info = new StorageFileInfo(file);
        info.setPercent(sfd.getUploadPercent());
        presenter.cancelUpload(this, info);
        fileAdapter.notifyItemChanged(position);
    }

    @Override
    public void onClick(View v) {
        ArrayList<FTPFile> adapterList = null;
        switch (v.getId()) {
            // Type "4" deletes on the server and leaves the lists as they are. Otherwise local
            // files are deleted, and the checked rows are removed from the current tab's list. The
            // presenter returns false when nothing is checked, which produces the toast.
            case R.id.delete_ll:
                if (fileType.equals("4")) {
                    LogHelper.logError("deleteRemoteFile mType: " + fileType);
                    if (!presenter.deleteRemoteFiles(fileAdapter.getCheckedStates(), fileAdapter.getFiles())) {
                        ToastHelper.showToastRes(R.string.please_select_content);
                        return;
                    }
                } else {
                    if (!presenter.deleteLocalFiles(fileAdapter.getCheckedStates(), fileAdapter.getFiles())) {
                        ToastHelper.showToastRes(R.string.please_select_content);
                        return;
                    } else {
                        // Rows are removed from the highest index down so that earlier indexes
                        // stay valid. With checks [true, false, true], index 2 is removed first,
                        // then index 0.
                        for (int i = fileAdapter.getCheckedStates().length - 1; i >= 0; i--) {
                            if (fileAdapter.getCheckedStates()[i]) {
                                if (menuRadioGroup.getCheckedRadioButtonId() == R.id.videoRb) {
                                    if (fileType.equals("3")) {
                                        // When the search list is a separate filtered view of
                                        // refreshList, the file with the same name is also
                                        // dropped from refreshList (first match only). The index i
                                        // refers to searchResults.
                                        for (FTPFile f : searchResults != refreshList ? refreshList : new ArrayList<FTPFile>()) {
                                            FTPFile ff = searchResults.get(i);
                                            if (f.getName().equals(ff.getName())) {
                                                refreshList.remove(f);
                                                break;
                                            }
                                        }
                                        // When no filter has been typed, searchResults and
                                        // refreshList are the same object. The inner loop then
                                        // runs over an empty list, and this single removal drops
                                        // the row from both.
                                        searchResults.remove(i);
                                        adapterList = searchResults;
                                    } else {
                                        refreshList.remove(i);
                                        adapterList = refreshList;
                                    }
                                } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.imageRb) {
                                    imageList.remove(i);
                                    adapterList = imageList;
                                } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.wavRb) {
                                    wavList.remove(i);
                                    adapterList = wavList;
                                } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.impRb) {
                                    impList.remove(i);
                                    adapterList = impList;
                                }
                            }
                        }
                        fileAdapter.setFiles(adapterList);
                        fileAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.upload_ll:
                // Upload passes the checked states and current files to the presenter, which shows
                // its own dialog.
                presenter.showUploadDialog(fileAdapter.getCheckedStates(), fileAdapter.getFiles());
                break;
            case R.id.modify_ll:
                // Editing remarks needs at least one checked row; more than one row is allowed and
                // edits all of them.
                ArrayList<Integer> indexes = presenter.getCheckedIndexes(fileAdapter.getCheckedStates(), fileAdapter.getFiles());
                if (indexes.size() == 0) {
                    ToastHelper.showToastRes(R.string.please_select_content);
                    return;
                }
                showRemarkDialog(fileAdapter.getFiles(), indexes);
                break;
            case R.id.share_ll:
                // Sharing requires exactly one checked row; zero or several rows only show a
                // toast.
                ArrayList<Integer> shareIndexes = presenter.getCheckedIndexes(fileAdapter.getCheckedStates(), fileAdapter.getFiles());
                ArrayList<String> shareFileList = new ArrayList<>();
                if (shareIndexes.size() == 0) {
                    ToastHelper.showToastBottom(getString(R.string.please_select_content));
                    return;
                } else if (shareIndexes.size() > 1) {
                    ToastHelper.showToastBottom(getString(R.string.select_only_one));
                    return;
                }
                FTPFile file = fileAdapter.getFiles().get(shareIndexes.get(0));
                String sharePath = Constants.getAssistantDir() + deviceName + "/" + file.getName();
                if (!isInAssistantDir(new File(sharePath))) {
                    return;
                }
                // A "/sdcard/" prefix is swapped for the real external-storage path before the Uri
                // is built, so "/sdcard/x/y.mp4" becomes "<external root>/x/y.mp4".
                if (sharePath.startsWith("/sdcard/")) {
                    sharePath = sharePath.replace("/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
                }
                shareFileList.add(sharePath);
                shareFiles(shareFileList);
                break;
            case R.id.search_tv:
                // Opens this same activity in search mode with request code 10020, which
                // onActivityResult watches for.
                Intent intent = createIntent(this);
                intent.putExtra("type", "3");
                intent.putExtra("data", deviceName);
                startActivityForResult(intent, 10020);
                break;
            case R.id.back_tv:
                // In search mode this returns RESULT_OK to the opener, whose onActivityResult then
                // reloads its lists.
                setResult(RESULT_OK);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Prefills the dialog from the first selected file's record, using uploadUrl as the remark and
     * filePath as the title. It prefills only when exactly one file is selected; with several,
     * both fields are blank and the hint is shown. The record must exist, because its fields are
     * read without a null check.
     */
    @SuppressLint("WrongConstant")
    public void showRemarkDialog(ArrayList<FTPFile> fileList, ArrayList<Integer> indexes) {
        selectedPositions = indexes;
        FTPFile file = fileList.get(indexes.get(0));
        StorageFileData sfd = presenter.findRecord(file.getName());
        String remark = "";
        String title = "";
        if (indexes.size() > 1 || sfd.getUploadUrl() == null) {
            remark = "";
        } else {
            remark = sfd.getUploadUrl();
        }
        if (indexes.size() > 1 || sfd.getFilePath() == null) {
            title = "";
        } else {
            title = sfd.getFilePath();
        }
        // The dialog is created on first use. show() runs before the window is filled; the custom
        // layout, width and transparent background are then applied to that shown window.
        if (remarkDialog == null) {
            remarkDialog = new AlertDialog.Builder(this).create();
            LayoutInflater inflater = LayoutInflater.from(this);
            remarkDialog.show();
            remarkDialog.setCanceledOnTouchOutside(false);
            remarkDialog.setCancelable(true);
            Window window = remarkDialog.getWindow();
            View layout = inflater.inflate(R.layout.remarks_dialog, null);
            contentEditText = (EditText) layout.findViewById(R.id.content_et);
            titleEditText = (EditText) layout.findViewById(R.id.title_et);
            Button cancelBtn = (Button) layout.findViewById(R.id.cancel_bt);
            Button sureBtn = (Button) layout.findViewById(R.id.sure_bt);
            remarkHintTv = (TextView) layout.findViewById(R.id.remars_hint_tv);

            if (indexes.size() > 1) {
                remarkHintTv.setVisibility(View.VISIBLE);
            } else {
                remarkHintTv.setVisibility(View.GONE);
            }
            contentEditText.setText(remark);
            titleEditText.setText(title);
            contentEditText.setSelection(remark.length());
            titleEditText.setSelection(title.length());
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remarkDialog.dismiss();
                }
            });
            // The listener is built once, so it reads selectedPositions and the adapter's current
            // files rather than this call's arguments.
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = StringUtils.trim(titleEditText.getText().toString());
                    String remark = contentEditText.getText().toString().trim();
                    // A remark without a title is rejected with a toast. An empty remark is saved,
                    // whether or not there is a title.
                    if (!StringUtils.isEmpty(remark)
                            && StringUtils.isEmpty(title)) {
                        ToastHelper.showToastRes(R.string.remarkhint);
                        return;
                    }
                    presenter.saveRemarks(fileAdapter.getFiles(), selectedPositions, title, remark);
                    remarkDialog.dismiss();
                    // Every row is unchecked after saving, so the next action starts with no
                    // selection.
                    fileAdapter.setAllChecked(false);
                    fileAdapter.notifyDataSetChanged();
                }
            });
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditTexts bring up the soft
            // keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog takes five sixths of the screen width; on a 1080-pixel screen that is
            // 900.
            params.width = ScreenUtils.getScreenWidth(this) * 5 / 6;
            window.setAttributes(params);
            window.setContentView(layout);
            window.setBackgroundDrawable(new ColorDrawable(0));
        } else {
            contentEditText.setText(remark);
            titleEditText.setText(title);
            contentEditText.setSelection(remark.length());
            titleEditText.setSelection(title.length());
            if (indexes.size() > 1) {
                remarkHintTv.setVisibility(View.VISIBLE);
            } else {
                remarkHintTv.setVisibility(View.GONE);
            }
            remarkDialog.show();
        }
    }

    /**
     * Receives upload progress on the main thread and stores it through the presenter. It then
     * redraws only the first row whose name occurs inside the event's file name, which is a full
     * path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFtpEvent(StorageFileEntry event) {
        LogHelper.logError("info: " + event.storageInfo.getPercent());
        presenter.saveUploadProgress(event.storageInfo);

        //update file list
        ArrayList<FTPFile> files = fileAdapter.getFiles();
        for (int i = 0; i < files.size(); i++) {
            if (event.storageInfo.getFileName().indexOf(files.get(i).getName()) >= 0) {
                fileAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Callback from the presenter through DownloadView; it redraws every row so that downloaded
     * states change.
     */
    @Override
    public void refreshDownloadState() {
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on whichever thread posts the event. The label is a new file's path, and the file is
     * prepended, as name and local size, to the current tab's list and to any matching loaded
     * list. In the video or imp tab, a ".jpg" path goes to imageList, any other path to
     * refreshList, and a path containing "imp" also to impList.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDataChanged(StorageEvent event) {
        String filePath = event.getLabel();
        LogHelper.logError("filePath: " + filePath);
        if (filePath != null) {
            ArrayList<FTPFile> fileList = new ArrayList<>();
            if (menuRadioGroup.getCheckedRadioButtonId() == R.id.videoRb) {
                File m = new File(filePath);
                FTPFile f = new FTPFile();
                f.setName(m.getName());
                f.setSize(m.length());
                if (filePath.toLowerCase().endsWith(".jpg")) {
                    if (imageList != null) {
                        imageList.add(0, f);
                    }
                } else {
                    refreshList.add(0, f);
                }
                if (filePath.toLowerCase().indexOf("imp") >= 0) {
                    if (impList != null) {
                        impList.add(0, f);
                    }
                }
                fileList = refreshList;
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.imageRb) {
                File m = new File(filePath);
                FTPFile f = new FTPFile();
                f.setName(m.getName());
                f.setSize(m.length());
                imageList.add(0, f);
                fileList = imageList;
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.wavRb) {
                File m = new File(filePath);
                FTPFile f = new FTPFile();
                f.setName(m.getName());
                f.setSize(m.length());
                wavList.add(0, f);
                fileList = wavList;
            } else if (menuRadioGroup.getCheckedRadioButtonId() == R.id.impRb) {
                File m = new File(filePath);
                FTPFile f = new FTPFile();
                f.setName(m.getName());
                f.setSize(m.length());
                if (filePath.toLowerCase().endsWith(".jpg")) {
                    if (imageList != null) {
                        imageList.add(0, f);
                    }
                } else {
                    if (refreshList != null) {
                        refreshList.add(0, f);
                    }
                }
                impList.add(0, f);
                fileList = impList;
            }
            fileAdapter.setFiles(fileList);
            fileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares canonical paths, resolving "..", against the assistant directory plus a separator.
     * The directory itself and a sibling such as ".../assistantX" do not count as inside. An
     * IOException counts as outside.
     */
    private boolean isInAssistantDir(File file) {
        try {
            String base = new File(Constants.getAssistantDir()).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void shareFiles(ArrayList<String> pics) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(pics.get(0))));
        startActivity(intent);
    }

    /**
     * Only afterTextChanged acts on search input; this and the other empty TextWatcher and
     * AnimationListener callbacks exist to satisfy the interfaces.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each edit re-filters the full refreshList through the presenter rather than the previous
     * results. The filtered list and its count then replace searchResults, and the adapter gets
     * the text to apply.
     */
    @Override
    public void afterTextChanged(Editable s) {
        searchResults = presenter.filterFiles(s.toString(), refreshList);
        fileAdapter.setFiles(searchResults);
        searchTv.setText(getString(R.string.file_search_result) + "(" + searchResults.size() + ")");
        fileAdapter.setFilter(s.toString());
        fileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Returning from search with code 10020 empties and nulls every list, because files may have
     * been deleted or renamed there. Each tab then reloads from scratch the next time it is
     * selected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10020) {
            //clear all list
            if (refreshList != null) {
                refreshList.clear();
                refreshList = null;
            }
            if (wavList != null) {
                wavList.clear();
                wavList = null;
            }
            if (impList != null) {
                impList.clear();
                impList = null;
            }
            if (imageList != null) {
                imageList.clear();
                imageList = null;
            }
            // clearCheck fires onCheckedChanged with -1, which does nothing, and check fires it
            // again for the saved tab, now with a null list. If the image tab was checked, for
            // example, it reloads its list. If no tab was checked, checkedIdx is -1 and nothing
            // reloads.
            int checkedIdx = menuRadioGroup.getCheckedRadioButtonId();
            //clear the check so that checking again triggers onCheckedChanged
            menuRadioGroup.clearCheck();
            menuRadioGroup.check(checkedIdx);
        }
    }
}
