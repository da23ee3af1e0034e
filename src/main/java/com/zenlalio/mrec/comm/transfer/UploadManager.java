/*
 * Runs uploads on a single worker thread, so files go one at a time in the order they were queued.
 * One FTP connection is reused until an IO error drops it. The cancelled list serves two purposes:
 * it lets a queued file be skipped before it starts, or the running file be stopped. Its lock also
 * guards current. Each upload that starts is handed back through Constants.dequeueUpload, and its
 * progress is written to the file caches and posted as an event.
 */
package com.zenlalio.mrec.comm.transfer;

import android.content.Context;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.transfer.ftpclient.FTP;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.a.StorageFileData;
import com.zenlalio.mrec.database.greendao.b.AssistantCache;
import com.zenlalio.mrec.database.greendao.b.StorageFileCache;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上传本地文件到云端 FTP: /<customerId>/<user>/<yyyyMMdd>/<文件名>, 一次一个, 支持断点续传
 */
public class UploadManager {

    private static UploadManager instance = null;

    /**
     * One thread, so tasks run one at a time in the order they were submitted.
     */
    private ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Its monitor guards both this list and current.
     */
    private List<StorageFileInfo> cancelled = new ArrayList<>();
    private StorageFileInfo current = null;
    private FTP ftp = null;

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public void enqueueUpload(final StorageFileInfo info) {
        // Re-queuing a file clears any earlier cancel mark, so the new task is not skipped.
        synchronized (cancelled) {
            cancelled.remove(info);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                upload(info);
            }
        });
    }

    public void cancel(StorageFileInfo info) {
        synchronized (cancelled) {
            cancelled.add(info);
            // Only the running file needs the FTP cancel. A file still in the queue is skipped
            // when its task starts.
            if (info == current && ftp != null) {
                ftp.cancelUpload();
            }
        }
    }

    /** 停止当前上传, 丢弃队列 */
    public void release() {
        synchronized (UploadManager.class) {
            if (current != null) {
                cancel(current);
            }
            // shutdownNow discards the queued tasks and interrupts the running one.
            worker.shutdownNow();
            // Read into a local, because the worker can set ftp to null at the same time.
            FTP client = ftp;
            if (client != null) {
                try {
                    client.disconnect();
                } catch (Exception ignored) {
                }
            }
            // The next getInstance builds a new manager with a new worker and no connection.
            instance = null;
        }
    }

    private void upload(final StorageFileInfo info) {
        synchronized (cancelled) {
            // remove returns true only when the file was marked, and it also clears the mark.
            if (cancelled.remove(info)) {
                return;
            }
            current = info;
        }
        LocalParam param = ParamStore.getInstance().getParam();
        File file = new File(info.getFilePath());
        try {
            // The connection stays open from one upload to the next. It is rebuilt only after an
            // IO error has cleared it.
            if (ftp == null) {
                ftp = new FTP(param.mFTPServerIP, param.mFTPServerUsername, param.mFTPServerPassword, param.mFTPServerPort);
                ftp.connect();
            }
            // The folder name is the file's last-modified day, formatted yyyyMMdd in the device
            // time zone. For example, customer c1 and user u1 give /c1/u1/ followed by that day,
            // so files are grouped by their own timestamp, not by the upload day.
            String dir = "/" + param.mCustomerId + "/" + param.mUsername + "/"
                    + new SimpleDateFormat("yyyyMMdd").format(new Date(file.lastModified()));
            // A failed mkdir takes the same catch path as any IO error, which resets the
            // connection.
            if (!ftp.makeRemoteDirs(dir)) {
                throw new IOException("can not make dir " + dir);
            }
            FTP.UploadStatus status = ftp.uploadResumable(file, file.getName(), new FTP.UploadProgressListener() {
                @Override
                public void onProgress(int percent) {
                    updateProgress(info, percent);
                }
            });
            LogHelper.logError("upload " + info.getFileName() + ": " + status);
            // A new-file success, a resume success and a file already on the server all count as
            // done at 100%. Any other status leaves the last reported percent as it was.
            if (status == FTP.UploadStatus.Upload_New_File_Success || status == FTP.UploadStatus.Upload_From_Break_Success
                    || status == FTP.UploadStatus.File_Exits) {
                updateProgress(info, 100);
            }
        } catch (IOException e) {
            // 未完成的进度留在数据库里, 下次扫描时续传
            LogHelper.logError("upload err " + info.getFileName() + ": " + e.toString());
            try {
                ftp.disconnect();
            } catch (Exception ignored) {
            }
            // Dropping the connection makes the next upload connect again.
            ftp = null;
        }
        synchronized (cancelled) {
            // Cleared under the lock, so a later cancel cannot reach the FTP client for a file
            // that has already finished.
            current = null;
        }
        // Reached after success and after an IO failure alike. A file skipped as cancelled returns
        // earlier and is not dequeued here.
        Constants.dequeueUpload(info);
    }

    private void updateProgress(StorageFileInfo info, int percent) {
        info.setPercent(percent);
        String user = ParamStore.getInstance().getParam().mUsername;
        StorageFileCache cache = StorageFileCache.getInstance();
        // Looked up by the current user name and the file's full path.
        StorageFileData data = cache.findFile(user, info.getFilePath());
        if (data != null) {
            data.setUploadPercent(percent);
            cache.update(data);
        } else {
            // 从记录仪下载的文件记录在 AssistantCache 里
            data = AssistantCache.getInstance().findFile("all", info.getFilePath());
            if (data != null) {
                data.setUploadPercent(percent);
                AssistantCache.getInstance().update(data);
            }
        }
        // Posted even when neither cache has the file, so the screen still receives the new
        // percent.
        EventPoster.post(new StorageFileEntry(info));
    }
}
