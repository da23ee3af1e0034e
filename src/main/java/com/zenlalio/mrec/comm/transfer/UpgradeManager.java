/*
 * Fetches an upgrade info file and an APK over FTP. checkUpgradeInfo and downloadApk only post
 * messages to a single background HandlerThread, which runs each request in turn. Each run drops
 * any open session and connects again, reading the server address from stored parameters when one
 * is set. The info step first deletes the local temp and APK files. The APK step leaves the
 * download under the temp name. Outcomes reach one listener as the numeric codes documented on
 * UpgradeListener.
 */
package com.zenlalio.mrec.comm.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.transfer.ftpclient.FTP;
import com.zenlalio.mrec.comm.transfer.ftpclient.TransferResult;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UpgradeManager {
    /**
     * Created on first getInstance inside the class lock. release sets it back to null.
     */
    private static volatile UpgradeManager instance = null;
    private final int MSG_CONNECT = 1;
    private final int MSG_INFO = 2;
    private final int MSG_DOWNLOAD_APK = 3;

    private HandlerThread thread = null;
    private Handler handler = null;
    /**
     * Login defaults. connect replaces host and port with the stored upgrade server when
     * mUpgradeServerIP is non-empty; user and password are always these fields.
     */
    private String user = "ftpuser";
    private String password = "<FTP_PASSWORD>";
    private int port = 21;
    private String host = "203.0.113.10";

    private FTP ftp = null;
    /**
     * The info file and "/mrec.apk" are both read from the remote root. The APK is saved locally
     * under tmpApkFileName.
     */
    private final String upgradeInfoFileName = "upgradeIinfo.xml";
    private final String tmpApkFileName = "mrec.apk.tmp";
    private final String apkFileName = "mrec.apk";

    private Context context = null;
    private UpgradeListener listener = null;

    /**
     * Starts the worker during construction, so requests can be posted as soon as getInstance
     * returns.
     */
    private UpgradeManager(Context _context){
        context = _context;
        synchronized (this){
            initHandler();
        }
    }

    /**
     * The Context is taken from the first call only. Later arguments are ignored while the
     * instance exists.
     */
    public static UpgradeManager getInstance(Context _context){
        if(instance == null){
            synchronized (UpgradeManager.class){
                if(instance == null){
                    instance = new UpgradeManager(_context);
                }
            }
        }

        return instance;
    }

    public void setListener(UpgradeListener listener){
        this.listener = listener;
    }

    private void initHandler() {
        thread = new HandlerThread("YL-UpgradeFtp");
        thread.start();
        handler = new Handler(thread.getLooper()){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case MSG_CONNECT:
                        connect();
                        break;
                    case MSG_INFO:
                        try{
                            // Removes both local APK names so nothing from an earlier attempt
                            // remains. Any exception is printed and the check goes on.
                            File tmp = new File(Constants.getFtpDir() + "/" +tmpApkFileName);
                            if(tmp.exists()){
                                tmp.delete();
                            }
                            File apk = new File(Constants.getFtpDir() + "/" +apkFileName);
                            if(apk.exists()){
                                apk.delete();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // Drops any previous session so the info fetch uses a fresh connection.
                        disconnectFtp();
                        if(connect()){
                            try {
                                // Sends -2 before fetching, 0 when a result comes back, -3 when
                                // the result is null, -4 on IOException, and -1 when connecting
                                // fails.
                                if(listener != null) listener.onInfoResult(-2, Constants.getFtpDir() + upgradeInfoFileName);
                                TransferResult upgradeInfo = ftp.downloadRemoteFile("/", upgradeInfoFileName, Constants.getFtpDir());
                                if(upgradeInfo == null){
                                    if(listener != null) listener.onInfoResult(-3, Constants.getFtpDir() + upgradeInfoFileName);
                                } else {
                                    if(listener != null) listener.onInfoResult(0, Constants.getFtpDir() + upgradeInfoFileName);
                                }
                            } catch (IOException e) {
                                if(listener != null) listener.onInfoResult(-4, Constants.getFtpDir() + upgradeInfoFileName);
                                e.printStackTrace();
                            }
                        } else {
                            if(listener != null) listener.onInfoResult(-1, Constants.getFtpDir() + upgradeInfoFileName);
                        }

                        break;

                    case MSG_DOWNLOAD_APK:

                        disconnectFtp();
                        if(connect()){
                            try {
                                // Sends -2 before starting. Every progress update is then passed
                                // on as -5, with the percent cast to int.
                                if(listener != null) listener.onDownloadProgress(-2, -1, -1, 0, Constants.getFtpDir() + tmpApkFileName);
                                FTP.DownloadStatus status = ftp.downloadFile( "/" +apkFileName,Constants.getFtpDir() + tmpApkFileName, new FTP.DownloadProgressListener() {

                                    @Override
                                    public void onProgress(String path, long downloaded,
                                                           long total, long percent) {
                                        if(listener != null) listener.onDownloadProgress(-5, downloaded, total, (int)percent, path);
                                    }
                                });
                                // Remote_File_Noexist maps to -3. Both success statuses map to 0
                                // with percent 100. Local_Bigger_Remote maps to -6. Any other
                                // status maps to -4. No rename happens here.
                                if(status == FTP.DownloadStatus.Remote_File_Noexist){
                                    if(listener != null) listener.onDownloadProgress(-3, -1, -1, 0, Constants.getFtpDir() + tmpApkFileName);

                                } else if(status == FTP.DownloadStatus.Download_From_Break_Success || status == FTP.DownloadStatus.Download_New_Success){
                                    if(listener != null) listener.onDownloadProgress(0, -1, -1, 100, Constants.getFtpDir() + tmpApkFileName);
                                }else if(status == FTP.DownloadStatus.Local_Bigger_Remote){
                                    if(listener != null) listener.onDownloadProgress(-6, -1, -1, 100, Constants.getFtpDir() + tmpApkFileName);
                                } else {
                                    if(listener != null) listener.onDownloadProgress(-4, -1, -1, 0, Constants.getFtpDir() + tmpApkFileName);
                                }
                                LogHelper.logError("ftpFiles: " + status.toString());
                            } catch (IOException e) {
                                if(listener != null) listener.onDownloadProgress(-4, -1, -1, 0, Constants.getFtpDir() + tmpApkFileName);
                                e.printStackTrace();
                            }
                            // The session is closed after every download attempt that got
                            // connected, whether it succeeded or not.
                            disconnectFtp();
                        }else{
                            if(listener != null) listener.onDownloadProgress(-1, -1, -1, 0, Constants.getFtpDir() + tmpApkFileName);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Returns true if a session exists. Otherwise it reads the stored parameters, creates an FTP
     * client, and returns whether connect completed without an IOException.
     */
    private synchronized boolean connect(){

        if(ftp != null){
            return true;
        }

        LocalParam param = ParamStore.getInstance().getParam();
        // An empty stored IP leaves host and port at their current field values. A non-empty one
        // overwrites the fields, so it persists into later calls.
        if(param.mUpgradeServerIP.length() > 0){
            host = param.mUpgradeServerIP;
            port = param.mUpgradeServerPort;
        }

        if(host == null || user  == null || password == null || port < 0){
            return false;
        }

        ftp = new FTP(host, user, password, port);
        try {
            ftp.connect();
            ftp.getUploadStream();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Always returns true. The actual outcome arrives through onInfoResult on the worker thread.
     */
    public boolean checkUpgradeInfo(){
        LogHelper.logError("get upgrade info");
        handler.sendEmptyMessage(MSG_INFO);
        return true;

    }

    /**
     * Always returns true. Progress and outcome arrive through onDownloadProgress.
     */
    public boolean downloadApk(){
        handler.sendEmptyMessage(MSG_DOWNLOAD_APK);
        return true;
    }

    /**
     * Logs out, closes the upload stream, and nulls the session. Being synchronized, it cannot
     * interleave with connect or with the logout started by release.
     */
    private synchronized void disconnectFtp(){
        if(ftp != null) {
            try {
                ftp.logout();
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
    /**
     * Both callbacks run on the worker thread.
     */
    public interface UpgradeListener{
        /**
         *
         * @param code
         *      -1, 失败
         *      0, 成功
         *      -2, 开始获取
         *      -3, FTP上无文件
         *      -4, 获取失败
         * @param info 升级信息文件路径
         */
        public void onInfoResult(int code, String info);
        /**
         *
         * @param code
         *      -1, 连接失败
         *      0, 成功
         *      -2, 开始下载
         *      -3, FTP上无文件
         *      -4, 下载失败
         *      -5, 下载中
         *      -6,  文件异常，本地大于远程
         *
         * @param fileName 文件路径
         */
        public void onDownloadProgress(int code, long downSize, long fileSize, int percent, String fileName);
    }

    /**
     * Drops queued requests, quits the looper, and clears the singleton so the next getInstance
     * builds a new manager. An open session is logged out on a separate thread so the caller does
     * not wait on the network.
     */
    public void release(){
        synchronized (this) {

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);

            }
            if (thread != null) {
                thread.quit();
                thread = null;
            }


            if(ftp != null){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        disconnectFtp();
                    }
                }).start();
            }

            instance = null;
        }
    }


}
