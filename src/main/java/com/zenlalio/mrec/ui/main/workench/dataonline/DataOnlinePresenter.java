/*
 * Backs an online data screen that shows storage usage and works on lists of remote FTP files. It
 * filters and searches those lists against the local assistant cache and downloads the first
 * selected file through the shared FtpDownloadManager. It also sends a list of remote media paths
 * to the server. A 40-second watchdog runs until download progress arrives, and download progress,
 * timeouts and server results all reach the view as EventPoster messages. Both timer methods are
 * synchronized because the timer thread and the caller can both clear the timer fields.
 */
package com.zenlalio.mrec.ui.main.workench.dataonline;

import android.app.Activity;

import com.google.gson.Gson;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.entity.DeleteRemoteFileBean;
import com.zenlalio.mrec.comm.transfer.FtpDownloadManager;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.a.StorageFileData;
import com.zenlalio.mrec.database.greendao.b.AssistantCache;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.apache.commons.net.ftp.FTPFile;

public class DataOnlinePresenter<V extends DataOnlineView>
        extends Presenter<V>
        implements FtpDownloadManager.FtpDownloadListener, NetworkRequest.ResponseListener {
    /**
     * Fetched lazily by downloadFile, which also registers this presenter as its listener; while
     * it is null, cancelDownload does nothing.
     */
    private FtpDownloadManager transferManager = null;
    /**
     * Set together with timeoutTask by startTimeoutTimer and cleared by cancelTimeoutTimer, so at
     * most one watchdog is armed at a time.
     */
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;

    public DataOnlinePresenter() {
    }

    public String getDisplayName() {
        // An empty full name falls back to the login username.
        return ParamStore.getInstance().getParam().mFullName.length() > 0 ? ParamStore.getInstance().getParam().mFullName : ParamStore.getInstance().getParam().mUsername;
    }

    public String getStorageUsageText() {
        String unit;
        long divisor;
        // Here lastScanTime is a byte count, and the thresholds 2^30, 2^20 and 2^10 pick the
        // largest unit it reaches. For example, 1572864 bytes selects MB and formats as "1.5MB".
        if(Constants.lastScanTime >= 1073741824L) {
            unit = "GB";
            divisor = 1073741824L;
        } else if(Constants.lastScanTime >= 1048576L) {
            unit = "MB";
            divisor = 1048576L;
        } else if(Constants.lastScanTime >= 1024L) {
            unit = "KB";
            divisor = 1024L;
        } else {
            unit = "B";
            divisor = 1L;
        }

        // Values are shown with one decimal place.
        String usedText = String.format("%.1f%s", new Object[]{Float.valueOf((float)Constants.lastScanTime / (float)divisor), unit});
        // Cloud capacity is given in MB
        if(ParamStore.getInstance().getParam().mCloudCapacity >= 1024L) {
            unit = "GB";
            divisor = 1024L;
        } else {
            unit = "MB";
            divisor = 1L;
        }

        // With 1572864 bytes used and a capacity of 2048, the result is "1.5MB/2.0GB".
        String totalText = usedText + "/" + String.format("%.1f%s", new Object[]{Float.valueOf((float) ParamStore.getInstance().getParam().mCloudCapacity / (float)divisor), unit});
        return totalText;
    }

    public int getStorageUsagePercent() {
        // A zero capacity returns 0 instead of dividing by zero.
        if(ParamStore.getInstance().getParam().mCloudCapacity == 0L) {
            return 0;
        }
        // The capacity is converted from MB to bytes before dividing, and integer division
        // truncates. For example, 1073741824 bytes used with a capacity of 2048 gives 107374182400
        // / 2147483648 = 50.
        return (int)(Constants.lastScanTime * 100L / (ParamStore.getInstance().getParam().mCloudCapacity * 1024L * 1024L));
    }

    /**
     * selectArray and fileList are matched by index, so fileList must be at least as long as
     * selectArray. When check is true, a selected file is skipped only if the cache holds a record
     * for it at 100 percent.
     */
    public ArrayList<FTPFile> filterPendingFiles(boolean[] selectArray, ArrayList<FTPFile> fileList, boolean check) {
        ArrayList pendingList = new ArrayList();

        for(int i = 0; i < selectArray.length; ++i) {
            LogHelper.logError("selectArray[" + i + "]:" + selectArray[i]);
            if(selectArray[i]) {
                FTPFile file = fileList.get(i);
                if(!check) {
                    pendingList.add(file);
                } else {
                    // The cache lookup key is the file's local path under the current user's
                    // assistant directory.
                    String filePath = Constants.getAssistantDir() + ParamStore.getInstance().getParam().mUsername + "/" + file.getName();
                    LogHelper.logError("filePath: " + filePath);
                    StorageFileData fileData = AssistantCache.getInstance().findFile(ParamStore.getInstance().getParam().mUsername, filePath);
                    if(fileData == null || fileData.getUploadPercent() != 100) {
                        pendingList.add(file);
                    } else {
                        LogHelper.logError("filePath: " + fileData.getUploadPercent());
                    }
                }
            }
        }

        return pendingList;
    }

    /**
     * Only the first entry of downloadList is downloaded, so the list must not be empty. The
     * watchdog starts before the transfer, so a transfer that never reports progress still ends in
     * a timeout event.
     */
    public void downloadFile(ArrayList<FTPFile> downloadList) {
        if(this.transferManager == null) {
            this.transferManager = FtpDownloadManager.getInstance();
            this.transferManager.setListener(this);
        }

        this.startTimeoutTimer();
        File dir = new File(Constants.getAssistantDir() + ParamStore.getInstance().getParam().mUsername);
        if(!dir.exists()) {
            // mkdir creates only the last directory level, so the assistant directory itself must
            // already exist.
            dir.mkdir();
        }

        if(this.transferManager != null) {
            FTPFile partFile = downloadList.get(0);
            // The remote directory is "/customerId/username/" plus the first eight characters of
            // the file name, so names shorter than eight characters throw. A file named
            // "ABCDEFGH_1.mp4" is fetched from "/customerId/username/ABCDEFGH" into the local user
            // directory.
            this.transferManager.downloadFile(partFile, "/" + ParamStore.getInstance().getParam().mCustomerId + "/" + ParamStore.getInstance().getParam().mUsername + "/" + partFile.getName().substring(0, 8), Constants.getAssistantDir() + ParamStore.getInstance().getParam().mUsername);
        }
    }

    /**
     * Each path has the form /customerId/username/first eight characters of the name/full name.
     * The response arrives in onSuccess because this presenter is the request's listener, and the
     * view must be an Activity for the cast to succeed.
     */
    public void getDownloadLinks(ArrayList<FTPFile> downloadList) {
        ArrayList<String> paths = new ArrayList<>();
        Iterator iterator = downloadList.iterator();

        while(iterator.hasNext()) {
            FTPFile fileInfo = (FTPFile)iterator.next();
            String path = "/" + ParamStore.getInstance().getParam().mCustomerId + "/" + ParamStore.getInstance().getParam().mUsername + "/";
            path = path + fileInfo.getName().substring(0, 8) + "/" + fileInfo.getName();
            paths.add(path);
        }
        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);
        ServerApi.deleteUserMedia((Activity) this.getView(), ParamStore.getInstance().getParam().mToken, ParamStore.getInstance().getParam().mCustomerId, ParamStore.getInstance().getParam().mUsername, paths, request);
    }

    public void cancelDownload() {
        // The timer is cancelled first, so no timeout event is posted after a cancel.
        this.cancelTimeoutTimer();
        if(this.transferManager != null) {
            this.transferManager.cancel();
        }

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onConnectResult(int errcode) {
    }

    @Override
    public void onListResult(String path, ArrayList<FTPFile> ftpFileList) {
    }

    // Posts a timeout event if no download progress arrives within 40 seconds
    private synchronized void startTimeoutTimer() {
        // Any earlier timer and task are cancelled before new ones are created, so repeated
        // downloads never leave two watchdogs running.
        if(this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }

        if(this.timeoutTask != null) {
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }

        this.timeoutTimer = new Timer();
        this.timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // The task clears the shared fields itself, so a later cancel does not act on a
                // finished timer.
                DataOnlinePresenter.this.cancelTimeoutTimer();
                HashMap downloadMap = new HashMap();
                downloadMap.put("type", "timeout");
                EventPoster.post(DataOnlinePresenter.this.getView(), EventbusMessage.MSG_GET_ASSISTANT_LIST, downloadMap);
            }
        };
        this.timeoutTimer.schedule(this.timeoutTask, 40000L);
    }

    /**
     * Calling this repeatedly, or when nothing is armed, is harmless because each field is checked
     * and then set to null.
     */
    private synchronized void cancelTimeoutTimer() {
        if(this.timeoutTask != null) {
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }

        if(this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }

    }

    @Override
    public void onDownloadProgress(String fileName, long downSize, long fileSize, long progress) {
        // Any progress callback disarms the watchdog and it is not re-armed, so no timeout can
        // follow once progress has begun.
        this.cancelTimeoutTimer();
        LogHelper.logError("fileName: " + fileName + ", downSize: " + downSize + ", totalSize:" + fileSize + ", progress: " + progress);
        HashMap downloadMap = new HashMap();
        downloadMap.put("fileName", fileName);
        // All numbers are sent to the view as strings.
        downloadMap.put("totalSize", "" + fileSize);
        downloadMap.put("downSize", "" + downSize);
        downloadMap.put("progress", "" + progress);
        EventPoster.post(this.getView(), EventbusMessage.MSG_DOWNLOAD_FILE_STAUTS, downloadMap);
        if(progress == 100L) {
            // The ".tmp" suffix is removed to get the final local path. Recording it at 100
            // percent makes filterPendingFiles skip this file when check is true.
            String localPath = fileName.endsWith(".tmp") ? fileName.substring(0, fileName.length() - 4) : fileName;
            File localFile = new File(localPath);
            StorageFileInfo fileInfo = new StorageFileInfo(localFile);
            StorageFileData fileData = new StorageFileData(fileInfo.getFilePath(), fileInfo.getFileType(), ParamStore.getInstance().getParam().mUsername);
            fileData.setUploadPercent(100);
            AssistantCache.getInstance().insert(fileData);
        }

    }

    @Override
    public void onCheckResult(String fileName, int result, int index, int total) {
        // Check results are only logged.
        LogHelper.logError("fileName: " + fileName + ", deleteStatus: " + result + ", index: " + index + ", total: " + total);
    }

    @Override
    public void onRequest(Request request) {
    }

    @Override
    public void onFailure(Request request, Exception exception) {
    }

    @Override
    public void onSuccess(String json) {
        // A code of "0" means success. A null inner data field posts a null payload, otherwise the
        // whole bean is posted under "data". Any other code posts nothing.
        DeleteRemoteFileBean bean = (new Gson()).fromJson(json, DeleteRemoteFileBean.class);
        if(bean.getCode().equals("0")) {
            if(bean.getData().getData() == null) {
                EventPoster.post(this.getView(), EventbusMessage.MSG_DELETE_REMOTE_FILE, null);
            } else {
                HashMap downloadMap = new HashMap();
                downloadMap.put("data", bean);
                EventPoster.post(this.getView(), EventbusMessage.MSG_DELETE_REMOTE_FILE, downloadMap);
            }

        }
    }

    /**
     * An empty search string returns every file. Otherwise a file matches if its name contains the
     * string, case-sensitively, or if its cached record's file path does. For example, "ABC"
     * matches "xABCy.mp4".
     */
    public ArrayList searchFiles(String searchString, ArrayList<FTPFile> fileList) {
        ArrayList searchResultList = new ArrayList();
        Iterator iterator = fileList.iterator();

        while(iterator.hasNext()) {
            FTPFile file = (FTPFile)iterator.next();
            if(searchString.length() == 0) {
                searchResultList.add(file);
            } else if(file.getName().indexOf(searchString) >= 0) {
                searchResultList.add(file);
            } else {
                String filePath = Constants.getAssistantDir() + ParamStore.getInstance().getParam().mUsername + "/" + file.getName();
                StorageFileData fileData = AssistantCache.getInstance().findFile(ParamStore.getInstance().getParam().mUsername, filePath);
                if(fileData != null && fileData.getFilePath() != null && fileData.getFilePath().indexOf(searchString) >= 0) {
                    searchResultList.add(file);
                }
            }
        }

        return searchResultList;
    }
}
