/*
 * Runs FTP listing, downloading, remote deletion and reconnects on one background HandlerThread.
 * The public methods only post messages, and results come back through listener callbacks. The
 * private constructor used by getInstance starts that thread. The public constructors only store
 * connection settings, so initHandler must run before any request is posted on an instance built
 * that way. The worker owns the FTP session field: connect creates it when needed, and I/O
 * failures log out and null it so the next step reconnects. Every callback goes first to the
 * single listener and then to each registered listener, with the list guarded by the instance
 * lock.
 */
package com.zenlalio.mrec.comm.transfer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zenlalio.mrec.comm.transfer.ftpclient.FTP;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

public class FtpDownloadManager {

    /**
     * Singleton returned by getInstance. quit clears it when it points at the quitting instance,
     * and release clears it always.
     */
    private static volatile FtpDownloadManager instance = null;



    /**
     * Message codes dispatched in handleMessage. Posted requests run one after another on the
     * worker thread, in the order they were sent.
     */
    private final int MSG_CONNECT = 1;
    private final int MSG_LIST = 2;
    private final int MSG_DOWNLOAD = 3;
    private final int MSG_QUIT = 4;
    private final int MSG_CHECK = 5;
    private final int MSG_CLOSE = 6;

    /**
     * Connection settings used by connect when it opens a new session. It refuses a null host,
     * user or password, or a negative port.
     */
    private String host = "";
    private int port = 21;
    private String user = "ftp";
    private String password = "ftp";

    private HandlerThread thread = null;
    private Handler handler = null;
    /**
     * Current session, where null means not connected. connect creates it, and the error, close
     * and quit paths null it.
     */
    private FTP ftp = null;
    /**
     * Receives every callback before the registered listeners in the list below.
     */
    private FtpDownloadListener listener = null;
    /**
     * Recorded by downloadFile and checkFiles. The handler reads its paths from the message
     * contents instead.
     */
    private String remotePath = null;
    private String localPath = null;
    private ArrayList<FtpDownloadListener> listeners = new ArrayList<>();

    /**
     * Starts the worker right away, so an instance from getInstance can accept requests at once.
     */
    private FtpDownloadManager(){
        if(thread == null){
            initHandler();
        }
    }

    /**
     * Only stores the server address. No worker thread or handler is created, so initHandler must
     * be called before scheduling anything.
     */
    public FtpDownloadManager(String host, int port){
        this.host = host;
        this.port = port;
    }

    public FtpDownloadManager(String user, String password, String host, int port){
        this.user = user;
        this.password = password;
        this.host = host;
        this.port = port;
    }

    /**
     * Builds the instance on first use and returns the same one on later calls until quit or
     * release resets the field.
     */
    public static FtpDownloadManager getInstance(){
        if(instance == null) {
            synchronized (FtpDownloadManager.class) {
                instance = new FtpDownloadManager();
            }
        }

        return instance;
    }

    /**
     * Takes effect at the next connect that finds no session. A session that is already open keeps
     * talking to the old server.
     */
    public void setConfig(String user, String password, String ip, int port){
        this.user = user;
        this.password = password;
        this.host = ip;
        this.port = port;
    }

    /**
     * Replaces any earlier single listener. Its callbacks run on the worker thread.
     */
    public void setListener(FtpDownloadListener listener){
        this.listener = listener;
    }

    /**
     * The contains check makes a second add of an equal listener a no-op.
     */
    public void addListener(FtpDownloadListener listener){
        synchronized (this){
            if(!listeners.contains(listener)){
                listeners.add(listener);
            }
        }
    }

    /**
     * Every request is processed one at a time on this looper, so list, download, delete and
     * reconnect never overlap with each other.
     */
    public void initHandler() {
        thread = new HandlerThread("YL-DownloadFtp");
        thread.start();
        handler = new Handler(thread.getLooper()){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what){
                    case MSG_CONNECT:
                        connect();
                        break;
                    case MSG_LIST: {
                        String remotePath = (String) msg.obj;
                        try {
                            List<FTPFile> list = ftp.listFiles(remotePath);
                            final ArrayList<FTPFile> dataList = new ArrayList<>();
                            for(FTPFile item : list){

                                // Keeps files whose names end in upper-case .MP4, .JPG or .WAV.
                                // The match is case-sensitive, so "a.mp4" is dropped. It also
                                // keeps directories whose name is exactly 8 characters: "ABCDEFGH"
                                // is kept and "ABC" is dropped.
                                if(item.getName().endsWith(".MP4") || item.getName().endsWith(".JPG") || item.getName().endsWith(".WAV")){
                                    dataList.add(item);
                                } else if(item.isDirectory()){
                                    if(item.getName().length() == 8){
                                        dataList.add(item);
                                    }
                                }
                            }
                            LogHelper.logError("size:" + list.size() + ", path: "+ remotePath + ", dataList: " + dataList + ", list: "+ list );
                            // The same filtered list object is handed to the single listener and
                            // to each registered one.
                            if(listener != null) listener.onListResult(remotePath, dataList);
                            synchronized (FtpDownloadManager.this) {
                                for (FtpDownloadListener item : listeners) {
                                    item.onListResult(remotePath, dataList);
                                }
                            }

                        } catch (IOException e) {
                            // The failed session is dropped and a reconnect is queued. The listing
                            // is not retried and no list callback fires.
                            e.printStackTrace();
                            if(ftp != null){
                                try {
                                    ftp.logout();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                } finally {
                                    ftp = null;
                                }
                            }
                            LogHelper.logError("mFtp: " + ftp);
                            sendEmptyMessage(MSG_CONNECT);
                        }
                        break;
                    }
                    // Closes the session and then queues MSG_CONNECT, so the net effect of
                    // scheduleClose is a reconnect cycle.
                    case MSG_CLOSE:
                        synchronized (this){
                            if(ftp != null) {
                                try {
                                    ftp.disconnect();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if(ftp != null){
                                InputStream uploadStream = ftp.getUploadStream();
                                if(uploadStream != null){
                                    try {
                                        uploadStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            ftp = null;
                        }
                        sendEmptyMessage(MSG_CONNECT);
                        break;

                    case MSG_DOWNLOAD: {
                        final Object[] args = (Object[]) msg.obj;
                        final FTPFile fileInfo = (FTPFile) args[0];
                        final String remotePath = (String) args[1];
                        final String localPath = (String) args[2];
                        // Rejects names that could leave localPath or point at another remote
                        // path. It reports -4 and downloads nothing.
                        if(!isPlainFileName(fileInfo.getName())){
                            LogHelper.logError("invalid file name: " + fileInfo.getName());
                            if(listener != null) listener.onDownloadProgress(null, 0, 0, -4);
                            synchronized (FtpDownloadManager.this){
                                for(FtpDownloadListener item : listeners){
                                    item.onDownloadProgress(null, 0, 0, -4);
                                }
                            }
                            break;
                        }
                        // downloadState is the retry budget. It starts at 2, and each IOException
                        // takes one off. Success or a failed connect sets it to 0. Trace: the
                        // first attempt fails and it becomes 1, so the loop retries; the second
                        // fails and it becomes 0, so -4 is reported. That is at most two attempts.
                        downloadState = 2;
                        while(downloadState != 0){
                            if(ftp != null || connect()){
                                try {
                                    LogHelper.logError("filePath: " + remotePath + "/" + fileInfo.getName());
                                    // Data is written under name + ".tmp", so an unfinished file
                                    // never carries the final name.
                                    ftp.downloadFile(remotePath + "/" + fileInfo.getName(), localPath + "/" + (fileInfo.getName()  + ".tmp"), new FTP.DownloadProgressListener() {

                                        @Override
                                        public void onProgress(String path, long downloaded,
                                                               long total, long percent) {
                                            LogHelper.logError("fileName: " + path + ", downSize: " + downloaded + ", totalSize: " + total+ "， progress: " + percent);
                                            // At 100 percent the temp file is renamed to the real
                                            // name. The boolean that renameTo returns is not
                                            // checked.
                                            if(percent == 100){
                                                File tmp = new File(localPath + "/" + (fileInfo.getName()  + ".tmp"));
                                                if(tmp.exists()){
                                                    tmp.renameTo(new File(localPath + "/" + fileInfo.getName()));
                                                }
                                            }
                                            // A percent of -100 is passed on as -7, the cancel
                                            // code in the listener contract. Every other value is
                                            // forwarded unchanged.
                                            if(listener != null) listener.onDownloadProgress(path, downloaded, total, percent == -100?-7:percent);
                                            synchronized (FtpDownloadManager.this){
                                                for(FtpDownloadListener item : listeners){
                                                    item.onDownloadProgress(path, downloaded, total, percent == -100?-7:percent);
                                                }
                                            }
                                        }
                                    });

                                    LogHelper.logError("download ok!!");
                                    downloadState = 0;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if(ftp != null){
                                        try {
                                            ftp.logout();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        } finally {
                                            ftp = null;
                                        }
                                    }
                                    // Its result is not needed here: on the next loop pass, ftp
                                    // being non-null or connect succeeding decides whether another
                                    // attempt is made.
                                    connect();
                                    downloadState--;
                                    if(downloadState == 0){
                                        if(listener != null) listener.onDownloadProgress(null, 0, 0, -4);
                                        synchronized (FtpDownloadManager.this){
                                            for(FtpDownloadListener item : listeners){
                                                item.onDownloadProgress(null, 0, 0, -4);
                                            }
                                        }
                                    }

                                }
                            } else {
                                // No session could be opened, so the loop ends. Only the single
                                // listener hears -4 on this path.
                                downloadState = 0;
                                if(listener != null) listener.onDownloadProgress(null, 0, 0, -4);
                            }
                        }
                        break;
                    }

                    case MSG_CHECK:
                        final Object[] checkArgs = (Object[]) msg.obj;
                        final String remotePath = (String) checkArgs[0];
                        // The list is the private copy made by checkFiles, so later changes to the
                        // caller's list do not affect this run.
                        final ArrayList<String> fileNames = (ArrayList<String>) checkArgs[1];
                        for(int i = 0;i < fileNames.size(); i ++){
                            String fileName = fileNames.get(i);
                            try{
                                LogHelper.logError("filePath" + remotePath + "/" + fileName);
                                // A true result from deleteRemoteFile is reported as 1 and false
                                // as 0, together with the zero-based index and the total. For
                                // three names where the second throws, the callbacks carry codes
                                // for indexes 0, 1 (code 3) and 2, and a reconnect happens between
                                // index 1 and index 2.
                                int result = ftp.deleteRemoteFile(remotePath + "/" + fileName)==true?1:0;
                                if(listener != null) listener.onCheckResult(fileName, result, i, fileNames.size());
                                synchronized (FtpDownloadManager.this){
                                    for(int j = 0;j < listeners.size(); j ++){
                                        // This local shadows the listener field and refers to the
                                        // list element.
                                        FtpDownloadListener listener = listeners.get(j);
                                        listener.onCheckResult(fileName, result, i, fileNames.size());
                                    }
                                }
                            } catch (IOException e){
                                e.printStackTrace();
                                if(listener != null) listener.onCheckResult(fileName, 3, i, fileNames.size());
                                synchronized (FtpDownloadManager.this){
                                    for(int j = 0;j < listeners.size(); j ++){
                                        FtpDownloadListener listener = listeners.get(j);
                                        listener.onCheckResult(fileName, 3, i, fileNames.size());
                                    }
                                }
                                if(ftp != null){
                                    try {
                                        ftp.logout();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    } finally {
                                        ftp = null;
                                    }
                                }
                                connect();
                            }
                        }
                        break;
                    case MSG_QUIT:
                        // Quitting the looper drops the queued messages, but the rest of this case
                        // still runs to close the session.
                        thread.quit();
                        synchronized (this){
                            if(ftp != null) {
                                try {
                                    ftp.disconnect();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if(ftp != null){
                                InputStream uploadStream = ftp.getUploadStream();
                                if(uploadStream != null){
                                    try {
                                        uploadStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // With handler and thread nulled, the instance takes no further
                            // requests unless initHandler is called again.
                            thread = null;
                            handler = null;
                            ftp = null;
                        }
                        break;
                }
            }
        };
    }




    /**
     * Accepts only a non-empty name that is not "." or "..", with no slash, backslash or NUL.
     * "CLIP.MP4" passes, while "../x" and "a/b" fail.
     */
    private static boolean isPlainFileName(String name){
        return name != null && !name.isEmpty()
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0;
    }

    /**
     * Posts MSG_CLOSE after one second. The worker then disconnects and immediately reconnects.
     */
    public synchronized void scheduleClose(){
        handler.sendEmptyMessageDelayed(MSG_CLOSE, 1000);
    }

    /**
     * Opens a session on the worker thread if none exists; the outcome arrives through
     * onConnectResult.
     */
    public synchronized void scheduleConnect(){
        handler.sendEmptyMessage(MSG_CONNECT);
    }
    /**
     * Returns true at once if a session exists. Otherwise it builds one from the current settings,
     * connects, and reports 1 or 0 to the listeners. It holds the instance lock during the network
     * connect, so the synchronized public methods wait until it finishes.
     */
    private boolean connect(){
        synchronized (this){
            if(ftp != null){
                return true;
            }
            if(host == null || user  == null || password == null || port < 0){
                return false;
            }
            // The password is masked in the log.
            LogHelper.logError("mIp: " + host +", mUser: " + user +", mPwd: ******, mPort: " + port);
            ftp = new FTP(host, user, password, port);
            try {
                ftp.connect();
                ftp.getUploadStream();
                if(listener != null) listener.onConnectResult(1);
                synchronized (this){
                    for(FtpDownloadListener item : listeners){
                        item.onConnectResult(1);
                    }
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                ftp = null;
                if(listener != null) listener.onConnectResult(0);
                synchronized (this){
                    for(FtpDownloadListener item : listeners){
                        item.onConnectResult(0);
                    }
                }
            }
        }
        return false;
    }
    /******************************************************************************
     * Description:获得远程目录，结果通过监听回调
     * @param
     *         remote 远程目录
     * @return 总是 true
     *******************************************************************************/
    public synchronized boolean listDirectory(String remote){
        // The message carries only the path. The filtered entries arrive later through
        // onListResult, or not at all if the listing fails.
        Message msg = new Message();
        msg.what = MSG_LIST;
        msg.obj = remote;
        handler.sendMessage(msg);
        return true;
    }

    // 下载重试状态：不为 0 时继续尝试，为 0 时结束
    int downloadState = 1;
    /**
     * Packs the file, remote directory and local directory in the order MSG_DOWNLOAD unpacks them.
     * The return value is always true, whatever the download's outcome.
     */
    public synchronized boolean downloadFile(FTPFile fileInfo, String remote, String local){
        remotePath = remote;
        localPath = local;
        Message msg = new Message();
        msg.what = MSG_DOWNLOAD;
        msg.obj = new Object[]{fileInfo, remote, local};
        handler.sendMessage(msg);
        return true;
    }

    /**
     * Description: 取消当前下载
     */
    public synchronized void cancel(){
        // Runs on the caller's thread while the worker may be inside downloadFile. The progress
        // callback turns a percent of -100 into the cancel code -7.
        if(ftp != null){
            ftp.cancelDownload();
        }
    }

    /**
     * Keeps a copy of the names from the last checkFiles call. The handler works from its own
     * separate copy.
     */
    private ArrayList<String> fileNames = new ArrayList<>();
    public synchronized void checkFiles(String filePath, ArrayList<String> fileNames){
        this.fileNames.clear();
        this.remotePath = filePath;
        this.fileNames.addAll(fileNames);
        Message msg = new Message();
        msg.what = MSG_CHECK;
        // A fresh copy is posted, so a later checkFiles call clearing the field cannot change a
        // request that is already queued.
        msg.obj = new Object[]{filePath, new ArrayList<String>(fileNames)};
        handler.sendMessage(msg);
    }

    /**
     * Clears the listeners, quits the worker looper and clears the singleton. If a session is
     * open, a helper thread waits for the worker to finish its current message before logging out
     * and nulling ftp.
     */
    public void release(){
        synchronized (this){
            synchronized (this){
                if(listeners != null && listeners.size() > 0){
                    listeners.clear();
                }
                if(ftp != null){
                    final HandlerThread worker = thread;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(worker != null){
                                    worker.join();
                                }
                                if(ftp != null){
                                    ftp.logout();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag so the helper thread's interrupted
                                // status is not lost.
                                Thread.currentThread().interrupt();
                            } finally {
                                ftp = null;
                            }
                        }
                    }).start();
                }
                if(thread != null){
                    thread.quit();
                    thread = null;


                }

                instance = null;
            }

        }
    }



    /**
     * Cleanup happens on the worker after the requests already queued ahead of MSG_QUIT. The
     * singleton is cleared right away, so the next getInstance builds a new manager.
     */
    public synchronized void quit(){
        Message msg = new Message();
        msg.what = MSG_QUIT;
        if(handler != null){
            handler.sendMessage(msg);
        }
        if(instance == this) instance = null;
    }

    /**
     * Callbacks are invoked on the worker thread. onConnectResult gets 1 on success and 0 on
     * failure. onCheckResult's deleteState is 1 when deleted, 0 when not deleted, and 3 when an
     * IOException occurred.
     */
    public interface FtpDownloadListener{
        public void onConnectResult(int result);
        public void onListResult(String remotePath, ArrayList<FTPFile> fileInfos);
        /**
         *
         * @param fileName
         * @param downSize
         * @param fileSize
         * @param code
         *  下载进度
         *  -4 下载出错
         *  -7 下载取消
         */
        public void onDownloadProgress(String fileName, long downSize, long fileSize, long code);

        void onCheckResult(String fileName, int deleteState, int index, int total);
    }
}
