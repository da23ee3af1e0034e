/*
 * Drives browsing, downloading, deleting and uploading of files kept on a remote device reached
 * over FTP, and reports each step to the attached view through EventPoster. Each list, download
 * and remote-delete request goes through an FtpDownloadManager and starts one 20-second watchdog;
 * the matching listener callback cancels it, or it posts a "timeout" event. Listing replies arrive
 * in onListResult, which does one of three things: delivers them by directory, chains /MP4/,
 * /PICTURE/ and /RECORD/ to gather IMP-named files, or walks every subdirectory under /deviceName/
 * into one combined list. Downloaded files land under Constants.getAssistantDir() plus deviceName
 * and are recorded in AssistantCache, which also backs the record queries, remarks, filtering and
 * upload state. assistantType 4 switches to the shared manager instance, so setAssistantType must
 * come before connectWithLogin, and detachView then only drops the listener.
 */
package com.zenlalio.mrec.ui.main.workench.assistant.preview.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.transfer.FtpDownloadManager;
import com.zenlalio.mrec.comm.transfer.UploadManager;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.b.AssistantCache;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.ui.main.workench.assistant.preview.net.UdpManager;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.ScreenUtils;
import com.zenlalio.mrec.utils.StorageUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.network.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Registers itself as the FtpDownloadManager listener, so the callbacks at the end of the class
 * run for whichever client the connect methods created or fetched.
 */
public class AssistantDownloadPresenter<V extends DownloadView> extends Presenter<V> implements FtpDownloadManager.FtpDownloadListener {
    /**
     * Stays null until connect or connectWithLogin runs. For type 4 it is the shared getInstance()
     * object, which this class never quits; otherwise this presenter owns it and quits it on
     * detach.
     */
    private FtpDownloadManager ftpClient = null;
    /**
     * Serves three roles: the local subfolder name under Constants.getAssistantDir(), the owner
     * key for AssistantCache queries, and the remote root "/deviceName/" for the subdirectory
     * walk. It holds "test" until a connect method or setDeviceName replaces it.
     */
    private String deviceName = "test";
    /**
     * Watchdog timer and task. startTimeoutTimer cancels both before creating new ones, so at most
     * one timeout is pending at a time.
     */
    private Timer timer = null;
    private TimerTask timeoutTask = null;
    /**
     * Built on the first showUploadDialog call and reused afterwards; later calls only replace the
     * hint text.
     */
    private AlertDialog uploadHintDialog = null;
    private TextView uploadHintText = null;
    /**
     * True from requestImpList until the /RECORD/ reply is handled or the watchdog fires. While it
     * is set, onListResult collects listings instead of posting them one by one.
     */
    private boolean impFetchPending = false;
    /**
     * Accumulates IMP-named entries across the three chained listings. It is created once and
     * cleared when the /MP4/ reply arrives, so each chain starts empty.
     */
    private ArrayList<FTPFile> impFiles = null;
    /**
     * Compared only against 4, which selects the shared-client mode in attachView,
     * connectWithLogin, detachView, downloadFile, onConnectResult and the root listing.
     */
    private int assistantType = 0;
    /**
     * Null means no subdirectory walk is running. During a walk it holds the root entries, sorted
     * by descending name, and these drive which subdirectory is requested next.
     */
    private ArrayList<FTPFile> rootDirFiles = null;
    /**
     * Collects the entries of every walked subdirectory. It is cleared only when a new walk starts
     * from the root listing.
     */
    private ArrayList<FTPFile> currentDirFiles = new ArrayList<FTPFile>();
    /**
     * Holds the selection from the latest showUploadDialog call. The reused confirm button reads
     * this field when clicked, not a copy.
     */
    private ArrayList<StorageFileInfo> uploadList = new ArrayList<StorageFileInfo>();

    @Override
    public void attachView(V view) {
        // For type 4 the shared client outlives this presenter, and detachView set its listener to
        // null, so attaching again must register this presenter once more to receive callbacks.
        super.attachView(view);
        if (assistantType == 4 && ftpClient != null) {
            ftpClient.setListener(this);
        }
    }

    public void connect(String dN, String ip) {
        deviceName = dN;
        // A non-empty ip connects to that address on port 21.
        if (ip != null && ip.length() > 0) {
            ftpClient = new FtpDownloadManager(ip, 21);
        } else {
            // Uses the AP address from UdpManager on port 2221, with a fixed fallback when none is
            // known; the camera setting replaces both.
            String apIp = UdpManager.getInstance().getApIp();
            int port = 2221;
            LocalParam param = ParamStore.getInstance().getParam();
            if (param.mZfyServerIP.length() > 0) {
                apIp = param.mZfyServerIP;
                port = param.mZfyFtpPort;
            }
            ftpClient = new FtpDownloadManager(apIp == null ? "192.168.0.1" : apIp, port);
        }
        // The listener is set before the connect is scheduled, so onConnectResult for this attempt
        // reaches this presenter.
        ftpClient.setListener(this);
        ftpClient.initHandler();
        ftpClient.scheduleConnect();

    }

    public void connectWithLogin(String dN, String ip, String username, String passwd, int port) {
        deviceName = dN;
        LogHelper.logError("deviceName: " + deviceName + ", mType: " + assistantType);
        // Type 4 reuses the shared manager and schedules no new connect, so the type must be set
        // before this call. The early return skips every other argument.
        if (assistantType == 4) {
            ftpClient = com.zenlalio.mrec.comm.transfer.FtpDownloadManager.getInstance();
            ftpClient.setListener(this);
            return;
        }

        if (passwd != null && passwd.length() != 0) {
            ftpClient = new FtpDownloadManager(ip, username, passwd, port);
        } else {
            String apIp = UdpManager.getInstance().getApIp();
            ftpClient = new FtpDownloadManager(apIp == null ? "192.168.0.1" : apIp, port);
        }

        ftpClient.setListener(this);
        ftpClient.initHandler();
        ftpClient.scheduleConnect();
    }

    /**
     * Must run before connectWithLogin and attachView for type 4 to take effect there.
     */
    public void setAssistantType(int type) {
        assistantType = type;
    }

    public void setDeviceName(String dn) {
        deviceName = dn;
    }

    /**
     * Loads the cached records for deviceName with type code 1, logs each name, and sorts the list
     * in place by descending file name.
     */
    public ArrayList getMp4Records() {
        ArrayList list = (ArrayList) AssistantCache.getInstance().findByUserAndType(deviceName, 1);
        for (int i = 0; i < list.size(); i++) {
            LogHelper.logError(((com.zenlalio.mrec.database.greendao.a.StorageFileData) list.get(i)).getFileName());
        }
        // compareByName inverts String.compareTo, so larger names come first: "B.MP4" sorts before
        // "A.MP4", and equal names return 0. The same comparator is repeated in each record query
        // below.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((com.zenlalio.mrec.database.greendao.a.StorageFileData) o1,
                        (com.zenlalio.mrec.database.greendao.a.StorageFileData) o2);
            }

            public int compareByName(com.zenlalio.mrec.database.greendao.a.StorageFileData o1, com.zenlalio.mrec.database.greendao.a.StorageFileData o2) {
                if (o1.getFileName().compareTo(o2.getFileName()) > 0) {
                    return -1;
                } else if (o1.getFileName().compareTo(o2.getFileName()) < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return list;
    }

    /**
     * Same as getMp4Records but with type code 0.
     */
    public ArrayList getPictureRecords() {
        ArrayList list = (ArrayList) AssistantCache.getInstance().findByUserAndType(deviceName, 0);
        for (int i = 0; i < list.size(); i++) {
            LogHelper.logError(((com.zenlalio.mrec.database.greendao.a.StorageFileData) list.get(i)).getFileName());
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((com.zenlalio.mrec.database.greendao.a.StorageFileData) o1,
                        (com.zenlalio.mrec.database.greendao.a.StorageFileData) o2);
            }

            public int compareByName(com.zenlalio.mrec.database.greendao.a.StorageFileData o1, com.zenlalio.mrec.database.greendao.a.StorageFileData o2) {
                if (o1.getFileName().compareTo(o2.getFileName()) > 0) {
                    return -1;
                } else if (o1.getFileName().compareTo(o2.getFileName()) < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return list;
    }

    /**
     * Same as getMp4Records but with type code 2.
     */
    public ArrayList getRecordRecords() {
        ArrayList list = (ArrayList) AssistantCache.getInstance().findByUserAndType(deviceName, 2);
        for (int i = 0; i < list.size(); i++) {
            LogHelper.logError(((com.zenlalio.mrec.database.greendao.a.StorageFileData) list.get(i)).getFileName());
        }
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((com.zenlalio.mrec.database.greendao.a.StorageFileData) o1,
                        (com.zenlalio.mrec.database.greendao.a.StorageFileData) o2);
            }

            public int compareByName(com.zenlalio.mrec.database.greendao.a.StorageFileData o1, com.zenlalio.mrec.database.greendao.a.StorageFileData o2) {
                if (o1.getFileName().compareTo(o2.getFileName()) > 0) {
                    return -1;
                } else if (o1.getFileName().compareTo(o2.getFileName()) < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return list;
    }

    /**
     * Queries with type -1, like getAllRecords, then keeps only records whose file name contains
     * "IMP", case-sensitive, in a new list. For example "A_IMP.MP4" is kept and "A_imp.MP4" is
     * not.
     */
    public ArrayList getImpRecords() {
        ArrayList list = (ArrayList) AssistantCache.getInstance().findByUserAndType(deviceName, -1);
        ArrayList temp = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            LogHelper.logError("getImpData: " + ((com.zenlalio.mrec.database.greendao.a.StorageFileData) list.get(i)).getFileName());
            if (((com.zenlalio.mrec.database.greendao.a.StorageFileData) list.get(i)).getFileName().contains("IMP")) {
                temp.add(list.get(i));
            }
        }
        Collections.sort(temp, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((com.zenlalio.mrec.database.greendao.a.StorageFileData) o1,
                        (com.zenlalio.mrec.database.greendao.a.StorageFileData) o2);
            }

            public int compareByName(com.zenlalio.mrec.database.greendao.a.StorageFileData o1, com.zenlalio.mrec.database.greendao.a.StorageFileData o2) {
                if (o1.getFileName().compareTo(o2.getFileName()) > 0) {
                    return -1;
                } else if (o1.getFileName().compareTo(o2.getFileName()) < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return temp;
    }

    /**
     * Returns the cached records for deviceName queried with type -1, sorted by descending file
     * name, without logging or filtering.
     */
    public ArrayList getAllRecords() {
        ArrayList list = (ArrayList) AssistantCache.getInstance().findByUserAndType(deviceName, -1);
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((com.zenlalio.mrec.database.greendao.a.StorageFileData) o1,
                        (com.zenlalio.mrec.database.greendao.a.StorageFileData) o2);
            }

            public int compareByName(com.zenlalio.mrec.database.greendao.a.StorageFileData o1, com.zenlalio.mrec.database.greendao.a.StorageFileData o2) {
                if (o1.getFileName().compareTo(o2.getFileName()) > 0) {
                    return -1;
                } else if (o1.getFileName().compareTo(o2.getFileName()) < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return list;
    }

    @Override
    public void detachView() {

        // Cancelled first so a pending timeout cannot post to a detached view. Type 4 only drops
        // its listener and returns without quitting, because its client is the shared instance.
        cancelTimeoutTimer();

        if (assistantType == 4) {
            if (ftpClient != null) {
                ftpClient.setListener(null);
            }
            return;
        }
        // Outside type 4 the client is quit and dropped, so a reattached view needs a new connect
        // call before any request does anything.
        if (ftpClient != null) {
            ftpClient.quit();
            ftpClient = null;
        }
    }

    /**
     * Each request calls this, so the 20-second countdown restarts on every request. A chained
     * sequence only times out if a single step takes longer than 20 s.
     */
    private void startTimeoutTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        timer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer thread. Cancelling here also ends that thread.
                // Clearing impFetchPending makes later listings be delivered individually again,
                // and clearing rootDirFiles lets the next root listing start a fresh walk.
                cancelTimeoutTimer();
                impFetchPending = false;
                rootDirFiles = null;

                HashMap<String, Object> data = new HashMap<>();
                data.put("type", "timeout");
                // Runs on the Timer thread, not the UI thread, so delivery to the view depends on
                // EventPoster.
                EventPoster.post(getView()
                        , EventbusMessage.MSG_GET_ASSISTANT_LIST, data);
            }
        };
        // 20 * 1000 ms gives a single 20-second delay. The task does not repeat.
        timer.schedule(timeoutTask, 20 * 1000);
    }

    /**
     * Does nothing when no watchdog is pending. The listener callbacks call it at the start of
     * each reply.
     */
    private void cancelTimeoutTimer() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void requestMp4List() {
        // The watchdog starts even when ftpClient is null, so a request made without a client ends
        // in a "timeout" event after 20 s.
        startTimeoutTimer();
        if (ftpClient != null) {
            ftpClient.listDirectory("/MP4/");
        }
    }

    public void requestPictureList() {
        startTimeoutTimer();
        if (ftpClient != null) {
            ftpClient.listDirectory("/PICTURE/");
        }
    }

    public void requestRecordList() {
        startTimeoutTimer();
        if (ftpClient != null) {
            ftpClient.listDirectory("/RECORD/");
        }
    }

    public void requestImpList() {
        // Set before the first listing goes out, so the /MP4/ reply is already collected for IMP
        // files. onListResult then requests /PICTURE/ and /RECORD/ in turn.
        impFetchPending = true;
        requestMp4List();
    }

    /**
     * Used by the subdirectory walk in onListResult, where each reply requests the next path
     * through this method.
     */
    public void requestDirectory(String path) {
        startTimeoutTimer();
        if (ftpClient != null) {
            ftpClient.listDirectory(path);
        }
    }

    public void downloadFile(FTPFile file) {
        startTimeoutTimer();
        // mkdir creates only the last folder level, so Constants.getAssistantDir() must already
        // exist.
        File floder = new File(Constants.getAssistantDir() + deviceName);
        if (!floder.exists()) {
            floder.mkdir();
        }
        if (ftpClient != null) {
            // Canonical resolution rejects names that leave the device folder, such as "../A.MP4".
            // When that happens nothing is downloaded, but the watchdog started above still runs
            // and later posts "timeout".
            if (!isInsideFolder(floder, new File(floder, file.getName()))) {
                LogHelper.logError("downloadFile invalid name: " + file.getName());
                return;
            }
            if (assistantType == 4) {
                // The remote folder is "/deviceName/" plus the first eight characters of the name.
                // For example "ABCDEFGH_01.MP4" on device "dev" is read from "/dev/ABCDEFGH".
                // Names shorter than eight characters throw StringIndexOutOfBoundsException.
                ftpClient.downloadFile(file, "/" + deviceName + "/" +
                        file.getName().substring(0, 8), Constants.getAssistantDir() + deviceName);
            } else {
                // The remote folder is chosen by case-sensitive suffix: ".JPG" gives /PICTURE and
                // ".WAV" gives /RECORD. ".MP4", lower-case suffixes and any other suffix all stay
                // at /MP4.
                String type = "/MP4";
                if (file.getName().endsWith(".MP4")) {
                    type = "/MP4";
                } else if (file.getName().endsWith(".JPG")) {
                    type = "/PICTURE";
                } else if (file.getName().endsWith(".WAV")) {
                    type = "/RECORD";
                }
                ftpClient.downloadFile(file, type, Constants.getAssistantDir() + deviceName);
            }
        }
    }

    /**
     * Stops the watchdog first so that no "timeout" event follows the cancellation, then asks the
     * client to cancel its current transfer.
     */
    public void cancelDownloadTimer() {
        cancelTimeoutTimer();
        if (ftpClient != null) {
            ftpClient.cancel();
        }
    }

    public com.zenlalio.mrec.database.greendao.a.StorageFileData findRecord(String fileName) {
        // Cache records are keyed by the full local path, for example Constants.getAssistantDir()
        // + "dev/A.MP4".
        String filePath = Constants.getAssistantDir() + deviceName + "/" + fileName;
        LogHelper.logError("filePath: " + filePath);
        return AssistantCache.getInstance().findFile(deviceName, filePath);
    }

    public boolean deleteRemoteFiles(boolean[] select, ArrayList<FTPFile> files) {

        // An empty list returns before the watchdog starts. Every later return happens with the
        // watchdog running, so a missing client or an empty selection still ends in "timeout".
        if (files.size() <= 0) {
            return false;
        }
        startTimeoutTimer();
        if (ftpClient != null) {
            LogHelper.logError("deleteRemoteFile deleteRemoteFile " + files.size());
            ArrayList<String> str = new ArrayList<>();
            // Walks select from the end and builds "first8/name" paths, for example
            // "ABCDEFGH/ABCDEFGH_01.MP4". select must not be longer than files, and each selected
            // name needs at least eight characters.
            for (int index = select.length - 1; index >= 0; index--) {
                if (select[index]) {
                    str.add(files.get(index).getName().substring(0, 8) + "/" +
                            files.get(index).getName());
                    LogHelper.logError("data " + files.get(index).getName().substring(0, 8) + "/" +
                            files.get(index).getName());
                }
            }
            if (str.size() > 0) {
                // The deletion is handed to checkFiles with the device name. Results come back one
                // per file through onCheckResult.
                ftpClient.checkFiles(deviceName, str);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if any entry was selected. Selected entries are removed from the caller's files
     * list, so the caller's indexes shift afterwards.
     */
    public boolean deleteLocalFiles(boolean[] select, ArrayList<FTPFile> files) {
        int index;
        boolean delete = false;
        // Runs backwards so each remove(index) leaves unvisited lower indexes in place. With
        // select {true,false,true}, index 2 is removed first, then index 0; running forwards would
        // move the third file to index 1 after the first removal.
        for (index = select.length - 1; index >= 0; index--) {
            if (select[index] == true) {
                String filePath = Constants.getAssistantDir() + deviceName + "/" + files.get(index).getName();
                com.zenlalio.mrec.database.greendao.a.StorageFileData sdf =
                        AssistantCache.getInstance().findFile(deviceName, filePath);
                AssistantCache.getInstance().delete(sdf);
                /*remove from view*/
                files.remove(index);
                delete = true;
                /*remove file in local*/
                File file = new File(filePath);

                // The disk file is deleted only if it exists and resolves inside the device
                // folder. The cache record and list entry are dropped even when it does not.
                if (file.exists() && isInsideFolder(new File(Constants.getAssistantDir() + deviceName), file)) {
                    file.delete();
                }
            }
        }

        return delete;
    }

    /**
     * Appending the separator stops a sibling folder that shares a prefix from matching. For
     * folder "/a/dev" and file "/a/dev2/x", "/a/dev2/x" does not start with "/a/dev/". The folder
     * itself also fails, and an IOException returns false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Loops over files.size(), so select must be at least as long as files. Indexes come out in
     * ascending order, ready for saveRemarks.
     */
    public ArrayList<Integer> getCheckedIndexes(boolean[] select, ArrayList<FTPFile> files) {
        ArrayList<Integer> ret = new ArrayList<>();
        for (int index = 0; index < files.size(); index++) {
            if (select[index] == true) {
                ret.add(index);
            }
        }

        return ret;
    }

    /**
     * Empty text keeps every file. Otherwise a file matches on its name, or on the filePath field
     * of its cached record. saveRemarks overwrites that field with the remark name, so this also
     * searches remark names.
     */
    public ArrayList filterFiles(String text, ArrayList<FTPFile> files) {
        ArrayList filters = new ArrayList();
        for (FTPFile file : files) {
            // Matching is a case-sensitive substring test with indexOf.
            if (text.length() == 0) {
                filters.add(file);
            } else if (file.getName().indexOf(text) >= 0) {
                filters.add(file);
            } else {
                // The cache is queried only for files whose name did not match, which costs one
                // lookup per such file.
                String filePath = Constants.getAssistantDir() + deviceName + "/" + file.getName();
                com.zenlalio.mrec.database.greendao.a.StorageFileData sdf =
                        AssistantCache.getInstance().findFile(deviceName, filePath);
                if (sdf != null && sdf.getFilePath() != null && sdf.getFilePath().indexOf(text) >= 0) {
                    filters.add(file);
                }
            }
        }

        return filters;
    }

    /**
     * The remark name is stored in the record's filePath field and the remark content in
     * uploadUrl. Indexes with no cached record are logged and skipped. The method always returns 0.
     */
    public int saveRemarks(ArrayList<FTPFile> files, ArrayList<Integer> indexes, String remarkName, String remarkContent) {
        LogHelper.logError("saveinfos " + files.size() + " " + indexes.size());
        for (int i = 0; i < indexes.size(); i++) {
            // Each index points into files, for example one of the values returned by
            // getCheckedIndexes.
            FTPFile file = files.get(indexes.get(i));
            String filePath = Constants.getAssistantDir() + deviceName + "/" + file.getName();
            LogHelper.logError("filePath " + filePath);
            com.zenlalio.mrec.database.greendao.a.StorageFileData sdf =
                    AssistantCache.getInstance().findFile(deviceName, filePath);
            if (sdf != null) {
                sdf.setFilePath(remarkName);
                sdf.setUploadUrl(remarkContent);
                AssistantCache.getInstance().update(sdf);
            } else {
                LogHelper.logError("saveRemarkInfos err sdf is null!");
            }
        }
        return 0;
    }

    /*****************************Upload**********************************************/
    public void showUploadDialog(boolean[] select, ArrayList<FTPFile> files) {

        uploadList.clear();
        // Casts the view to Activity, so this method requires the attached view to be an Activity.
        Context context = (Activity) getView();
        for (int i = 0; i < select.length; i++) {
            if (select[i]) {
                FTPFile file = files.get(i);
                final File localFile = new File(Constants.getAssistantDir()
                        + deviceName + "/"
                        + file.getName());
                com.zenlalio.mrec.database.greendao.a.StorageFileData sdf
                        = AssistantCache.getInstance().findFile(deviceName, localFile.getAbsolutePath());

                if (sdf != null && sdf.getUploadPercent() < 0) {
                    StorageFileInfo sfi = new StorageFileInfo(localFile);
                    uploadList.add(sfi);
                }
            }
        }

        LogHelper.logError("mUploadlist: " + uploadList);
        if (uploadList.isEmpty()) {
            return;
        }

        //check network type
        boolean isMobile = true;
        String netType = NetworkUtils.getNetworkTypeName(context);
        if (netType != null && netType.equals("wifi")) {
            isMobile = false;
        }
        String totalSize = StorageUtils.totalFileSize(uploadList);

        String hintInfo = String.format(context.getString(R.string.file_upload_hint1), "\"" + uploadList.size() + "\"");
        if (isMobile) {
            hintInfo += String.format(context.getString(R.string.file_upload_hint), totalSize);
        }
        hintInfo += context.getString(R.string.file_upload_hint2);

        if (uploadHintDialog == null) {
            uploadHintDialog = new AlertDialog.Builder((Context) getView()).create();

            LayoutInflater inflater = LayoutInflater.from((Context) getView());
            // The dialog is shown before its window content is replaced, so the custom layout set
            // below replaces the built-in AlertDialog content.
            uploadHintDialog.show();
            uploadHintDialog.setCanceledOnTouchOutside(true);
            uploadHintDialog.setCancelable(true);

            Window window = uploadHintDialog.getWindow();

            View dialogView = inflater.inflate(R.layout.dlg_uploadhint, null);
            Button cancel_bt = (Button) dialogView.findViewById(R.id.cancel_bt);
            Button sure_bt = (Button) dialogView.findViewById(R.id.sure_bt);
            uploadHintText = (TextView) dialogView.findViewById(R.id.tv_upload_hint);
            uploadHintText.setText(hintInfo);

            sure_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadHintDialog.dismiss();
                    // Reads the uploadList field when clicked. Because the dialog is reused, this
                    // is always the latest selection, not the one from the first build.
                    startUploadTasks((Context) getView(), uploadList);
                    ((DownloadView) getView()).refreshDownloadState();
                }
            });
            cancel_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadHintDialog.dismiss();
                }
            });

            // Clearing FLAG_ALT_FOCUSABLE_IM lets this dialog window take input method focus.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Sets the width to five sixths of the screen. For example a 1080-pixel screen gives
            // 1080 * 5 / 6 = 900 pixels.
            lp.width = ScreenUtils.getScreenWidth((Context) getView()) * 5 / 6;
            window.setAttributes(lp);
            window.setContentView(dialogView);
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } else {
            // The existing listeners stay attached and read the refreshed uploadList field.
            uploadHintText.setText(hintInfo);
            uploadHintDialog.show();
        }

    }

    /**
     * Starts only entries whose percent is exactly -1. The method always returns 0.
     */
    private int startUploadTasks(Context context, ArrayList<StorageFileInfo> sfs) {
        for (StorageFileInfo sfi : sfs) {
            LogHelper.logError("sfi.getPercent(): " + sfi.getPercent());
            if (sfi.getPercent() == -1) {
                try {
                    // Marks the entry as 0 in memory and in the cache before enqueueing, so a
                    // second confirm or a later showUploadDialog (which needs a value below 0)
                    // skips it.
                    sfi.setPercent(0);
                    com.zenlalio.mrec.database.greendao.a.StorageFileData sdf =
                            AssistantCache.getInstance().findFile(deviceName, sfi.getFilePath());
                    if (sdf != null) {
                        sdf.setUploadPercent(0);
                        AssistantCache.getInstance().update(sdf);
                    }

                    // The same entry goes into the UploadManager and the Constants upload queue,
                    // and restoreUnfinishedUploads then runs once per started file.
                    UploadManager.getInstance(context).enqueueUpload(sfi);
                    Constants.enqueueUpload(sfi);
                    Constants.restoreUnfinishedUploads();
                } catch (Exception e) {
                    // A failure is logged with its stack trace and cause chain, and the loop
                    // continues with the next file.
                    StringWriter errors = new StringWriter();
                    PrintWriter writer = new PrintWriter(errors);
                    e.printStackTrace(writer);
                    Throwable cause = e.getCause();
                    while (cause != null) {
                        cause.printStackTrace(writer);
                        cause = cause.getCause();
                    }
                    LogHelper.logError("update database err:" + sfi.getFilePath() + "\n" + errors.toString());
                }

            }
        }

        return 0;
    }

    /**
     * Copies the in-memory percent into the cached record via updateFile. Returns true even when
     * no record matches.
     */
    public boolean saveUploadProgress(StorageFileInfo info) {

        com.zenlalio.mrec.database.greendao.a.StorageFileData fsd =
                AssistantCache.getInstance().findFile(deviceName, info.getFilePath());
        if (fsd != null) {
            fsd.setUploadPercent(info.getPercent());
            AssistantCache.getInstance().updateFile(deviceName, fsd);
        }

        return true;
    }

    public void cancelUpload(Context context, StorageFileInfo info) {

        // Acts only on uploads in progress, from 0 to 99. Values of -1 or 100 do nothing, so
        // finished or idle entries produce no toast.
        if (info.getPercent() >= 0 && (info.getPercent() < 100)) {
            UploadManager.getInstance(context).cancel(info);

            try {
                com.zenlalio.mrec.database.greendao.a.StorageFileData fsd = AssistantCache.getInstance().findFile(deviceName, info.getFilePath());
                LogHelper.logError("fsd: " + fsd + ", path: " + info.getFilePath());
                if (fsd != null) {
                    // Resetting to -1 makes the file eligible again for showUploadDialog and
                    // startUploadTasks.
                    fsd.setUploadPercent(-1);
                    AssistantCache.getInstance().update(fsd);
                }
            } catch (Exception e) {
                LogHelper.logError("find err:" + e.toString());
            }

            info.setPercent(-1);
            ToastHelper.showToastRes(R.string.file_upload_cancel);

            // Removes the first queued entry whose path contains the cancelled path and stops
            // there. For example "/x/A.MP4" also matches a queued "/x/A.MP4.tmp".
            for (StorageFileInfo si : Constants.getUploadQueue()) {
                if (si.getFilePath().contains(info.getFilePath())) {
                    si.setPercent(-1);
                    Constants.dequeueUpload(si);
                    break;
                }
            }
        }
    }
    /*****************************Upload**********************************************/

    @Override
    public void onConnectResult(int result) {
        // Result 1 immediately requests /MP4/, which restarts the watchdog, outside type 4. The
        // "connect" event is posted for every result, with the result as a string.
        if (result == 1 && assistantType != 4) {
            requestMp4List();
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("type", "connect");
        data.put("result", result + "");
        EventPoster.post(getView()
                , EventbusMessage.MSG_GET_ASSISTANT_LIST, data);
    }

    @Override
    public void onListResult(String path, ArrayList<FTPFile> files) {
        // Any listing reply cancels the watchdog, even one for a path this method then ignores.
        cancelTimeoutTimer();
        // Sorts the manager's list in place by descending name. The root walk relies on this
        // order, because rootDirFiles copies it.
        Collections.sort(files, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByName((FTPFile) o1, (FTPFile) o2);
            }

            public int compareByName(FTPFile o1, FTPFile o2) {
                if (o1.getName().compareTo(o2.getName()) > 0) {
                    return -1;
                } else if (o1.getName().compareTo(o2.getName()) < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // In IMP mode every reply ends in the return below. A path outside the three chained
        // folders adds its IMP names but neither requests more nor posts anything.
        if (impFetchPending) {
            if (impFiles == null) {
                impFiles = new ArrayList<>();
            }
            if (path.equals("/MP4/")) {
                impFiles.clear();
            }
            //collect files marked as important
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).getName().contains("IMP") == true) {
                    impFiles.add(files.get(i));
                }
            }
            //retrieve next to converge
            if (path.equals("/MP4/")) {
                requestPictureList();
            } else if (path.equals("/PICTURE/")) {
                requestRecordList();
            } else if (path.equals("/RECORD/")) {
                // The merged IMP list from all three folders is sorted again, because each folder
                // was sorted only on its own.
                Collections.sort(impFiles, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByName((FTPFile) o1, (FTPFile) o2);
                    }

                    public int compareByName(FTPFile o1, FTPFile o2) {
                        if (o1.getName().compareTo(o2.getName()) > 0) {
                            return -1;
                        } else if (o1.getName().compareTo(o2.getName()) < 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
                HashMap<String, Object> data = new HashMap<>();
                data.put("type", "imp");
                data.put("data", impFiles);
                EventPoster.post(getView()
                        , EventbusMessage.MSG_GET_ASSISTANT_LIST, data);
                // Cleared after posting, so later listings are delivered individually. The same
                // impFiles object is cleared again at the next chain's /MP4/ reply.
                impFetchPending = false;
            }
            return;
        }

        //deliver data
        if (path.equals("/MP4/")) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("type", "mp4");
            data.put("data", files);
            EventPoster.post(getView()
                    , EventbusMessage.MSG_GET_ASSISTANT_LIST, data);
        } else if (path.equals("/RECORD/")) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("type", "wav");
            data.put("data", files);
            EventPoster.post(getView()
                    , EventbusMessage.MSG_GET_ASSISTANT_LIST, data);
        } else if (path.equals("/PICTURE/")) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("type", "jpg");
            data.put("data", files);
            EventPoster.post(getView()
                    , EventbusMessage.MSG_GET_ASSISTANT_LIST, data);
        } else if (path.equals("/" + deviceName + "/")) {
            if (rootDirFiles == null) {
                currentDirFiles.clear();
                rootDirFiles = new ArrayList<>();
                rootDirFiles.addAll(files);
                // Type 4 keeps the root entries but requests no subdirectory here. Subdirectory
                // listings requested elsewhere are still matched against these entries in the next
                // branch.
                if (assistantType == 4) {
                    return;
                }
                // An empty root posts an empty "*" list at once and resets, so the next root
                // listing can start over.
                if (files.isEmpty()) {
                    rootDirFiles = null;
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("type", "*");
                    data.put("data", currentDirFiles);
                    EventPoster.post(getView()
                            , EventbusMessage.MSG_GET_ASSISTANT_LIST, data);
                    return;
                }
                //continue retrieve subdir to converge
                requestDirectory("/" + deviceName + "/" + files.get(0).getName());
            }
        } else if (path.indexOf("/" + deviceName + "/") >= 0) {
            // Subdirectory replies that arrive with no walk running are dropped.
            if (rootDirFiles == null) {
                return;
            }
            int cur = 0;
            // Takes the first root entry whose name appears anywhere in the path, or 0 if none
            // matches. Because the entries are in descending order, "AB" is tested before "A" for
            // path "/dev/AB".
            for (int i = 0; i < rootDirFiles.size(); i++) {
                if (path.indexOf(rootDirFiles.get(i).getName()) >= 0) {
                    cur = i;
                    break;
                }
            }

            for (FTPFile f : files) {
                // The FTPFile link field is reused to carry the subdirectory name.
                f.setLink(rootDirFiles.get(cur).getName());  //set subdir name into file
                currentDirFiles.add(f);//also store index name
            }

            //fetch next subdir
            cur++;
            if (cur == rootDirFiles.size()) {
                HashMap<String, Object> data = new HashMap<>();
                data.put("type", "*");
                data.put("data", currentDirFiles);
                LogHelper.logError("2222mCurDirFileList:" + currentDirFiles);
                EventPoster.post(getView()
                        , EventbusMessage.MSG_GET_ASSISTANT_LIST, data);
                // Clearing rootDirFiles ends the walk, so the next root listing starts a fresh
                // one.
                rootDirFiles = null;
            } else {
                //continue fetch next subdir
                requestDirectory("/" + deviceName + "/" + rootDirFiles.get(cur).getName());
            }
        }
    }

    @Override
    public void onDownloadProgress(String filename, long downSize, long totalSize, long progress) {
        // Each progress report cancels the watchdog. A stalled transfer after the first report
        // therefore produces no "timeout" event.
        cancelTimeoutTimer();
        LogHelper.logError("fileName: " + filename + ", downSize: "
                + downSize + ", totalSize:" + totalSize + ", progress: " +
                progress);
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("fileName", filename);
        // All sizes and the progress value are sent as strings.
        extras.put("totalSize", totalSize + "");
        extras.put("downSize", downSize + "");
        extras.put("progress", progress + "");
        EventPoster.post(getView()
                , EventbusMessage.MSG_DOWNLOAD_FILE_STAUTS, extras);

        //after download finished, remove the temp name
        if (progress == 100) {
            // The ".tmp" suffix is removed. For example "/x/A.MP4.tmp" becomes "/x/A.MP4".
            // The finished file is then recorded under deviceName.
            String newName = filename.endsWith(".tmp") ? filename.substring(0, filename.length() - 4) : filename;
            // The record is built from the name without the suffix, so its path matches what
            // findRecord and findFile build from the remote name under the device folder.
            File file = new File(newName);
            StorageFileInfo sfi = new StorageFileInfo(file);

            com.zenlalio.mrec.database.greendao.a.StorageFileData fsd =
                    new com.zenlalio.mrec.database.greendao.a.StorageFileData(sfi.getFilePath(),
                            sfi.getFileType(),
                            deviceName);
            // A new record is inserted for each report with progress 100, owned by deviceName.
            AssistantCache.getInstance().insert(fsd);
        }
    }

    /**
     * Delete results are logged, and any result cancels the watchdog.
     */
    @Override
    public void onCheckResult(String fileName, int deleteStatus, int index, int total) {
        cancelTimeoutTimer();
        LogHelper.logError("fileName: " + fileName + ", deleteStatus: "
                + deleteStatus + ", index: " + index + ", total: " +
                total);
    }


}
