/*
 * Holds the app's process-wide shared state as static fields and methods: storage directory paths
 * under one root, in-memory lists of scanned media files, the online contact list and an upload
 * queue. startFileScan fills the lists on a background thread. It scans the snap, video and audio
 * directories, reconciles each list with the current user's database rows, requeues unfinished
 * uploads and then sorts files into the important, marked and recycle-bin lists. The add, delete,
 * restore, purge and rename methods keep those lists and the StorageFileCache rows in step under
 * the private fileLock monitor. Directory getters need setContext first, and database rows reuse
 * columns: filePath holds the remark name, uploadUrl the remark content, uploadStatus the delete
 * status and md5 the deletion time.
 */
package com.zenlalio.mrec.comm;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;

import com.zenlalio.mrec.MrecApp;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.cmdparser.entries.EntryList;
import com.zenlalio.mrec.comm.entity.ApplyGroupBean;
import com.zenlalio.mrec.comm.entity.ContactInfo;
import com.zenlalio.mrec.comm.transfer.UploadManager;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.database.greendao.a.StorageFileData;
import com.zenlalio.mrec.database.greendao.b.AssistantCache;
import com.zenlalio.mrec.database.greendao.b.StorageFileCache;
import com.zenlalio.mrec.utils.DateFormatter;
import com.zenlalio.mrec.utils.StorageUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.log.YLLogWriteUtil;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

/**
 * 常量
 */
public class Constants {

    public enum IDENTITY {
        UNKNOW, ADMIN, USER, TOURIST
    }

    public enum APPLY_STATUS {
        APPLY_UNKNOW, APPLY_INIT, APPLY_PASS, APPLY_REJECT
    }

    /**
     * When passed to Android's vibrator as a pattern, the first value is a delay and the rest
     * alternate on and off, all in milliseconds: the short pattern waits 500 then vibrates 1000,
     * and the long one repeats that pair twice.
     */
    public static final long[] shortVibratePattern = {500, 1000};
    public static final long[] longVibratePattern = {500, 1000, 500, 1000};
    /**
     * Shared contact list, emptied by setContext and edited by updateOnlineContacts; the two
     * contact lookup and update methods touch it only while holding contactLock.
     */
    public static ArrayList<ContactInfo> contactList = new ArrayList<>();
    /**
     * Cleared at the start of every scan under fileLock and handed out by getFtpFiles as the live
     * list.
     */
    private static ArrayList<FTPFile> ftpFileList = new ArrayList<>();

    /**
     * 图片 录音 文件数量
     */
    public static int imageCount = 0;
    public static int videoCount = 0;
    public static int audioCount = 0;

    /**
     * 默认 基础存储空间1G
     */
    public static long maxStorageBytes = 1024 * 1024 * 1024L;
    public static long lastScanTime = 0;
    public static boolean scanning = false;
    /**
     * Each directory path below is built once from rootDir, cached with a trailing slash and never
     * reset, so a different context or root after the first call has no effect on them.
     */
    private static String rootDir;
    private static String logDir;
    private static String snapDir;
    private static String audioDir;
    private static String screenshotDir;
    private static String videoDir;
    private static String crashDir;
    private static String ftpDir;
    private static String assistantDir;
    private static String rootDirSlash;
    /**
     * Set by setContext; every public directory getter and the scan thread read it, so it must be
     * set before any of them runs.
     */
    private static Context appContext = null;
    /**
     * Appended to by addApplyGroups with no de-duplication and no lock.
     */
    private static ArrayList<ApplyGroupBean.DataBeanX.DataBean> applyGroupList = new ArrayList<>();

    /**
     * 错误码
     */
    public static int[] errorMessageIds = {
            R.string.account_is_null, R.string.pwd_is_null, R.string.countyCode_is_null,
            R.string.pwd_least_length, R.string.phone_format_err, R.string.email_format_err,
            R.string.passwords_are_inconsistent, R.string.code_is_null, R.string.account_does_not_exist,
            R.string.password_err, R.string.The_new_password_cannot_be_the_same_as_the_old_password,
            R.string.please_install_QQ, R.string.please_install_wx
    };

    /**
     * Stores the context used by every directory getter and empties contactList. Already cached
     * directory paths are not recomputed, so only the context that first reaches resolveRootDir
     * decides the root.
     */
    public static void setContext(Context context) {
        appContext = context;
        Constants.contactList.clear();
    }

    private static String resolveRootDir(Context context) {
        if (rootDir == null) {
            // From Android 10 (API 29) on, the root is the app-specific external directory
            // "yulong" obtained from the given context, which therefore must not be null on the
            // first call; older versions use a fixed shared-storage path. The result is cached in
            // rootDir with no locking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                rootDir = context.getExternalFilesDir("yulong").getAbsolutePath();
            } else {
                rootDir = "/sdcard/yulong";
            }
        }
        return rootDir;
    }

    // 根目录
    public static String getRootDir() {
        // There is no ensureDir here, unlike the sub-directory getters, so the root itself is only
        // created as a side effect of mkdirs on one of its children.
        return resolveRootDir(appContext);
    }

    // 日志目录
    public static String getLogDir() {
        // Example: with root "/sdcard/yulong" this yields "/sdcard/yulong/.log/". The path is
        // cached but ensureDir runs on every call, so a directory deleted at run time is recreated
        // the next time it is asked for.
        if (logDir == null) {
            logDir = resolveRootDir(appContext) + "/.log/";
        }
        ensureDir(logDir);
        return logDir;
    }

    /**
     * Same cache-then-ensure pattern as getLogDir; this is the directory scanDirectory reads for
     * type 0 images.
     */
    private static String resolveSnapDir(Context context) {
        if (snapDir == null) {
            snapDir = resolveRootDir(context) + "/.snap/";
        }
        ensureDir(snapDir);
        return snapDir;
    }

    /**
     * Audio counterpart, scanned as type 2 with the ".WAV" suffix.
     */
    private static String resolveAudioDir(Context context) {
        if (audioDir == null) {
            audioDir = resolveRootDir(context) + "/.audio/";
        }
        ensureDir(audioDir);
        return audioDir;
    }

    // .snap 图片地址
    public static String getSnapDir() {
        return resolveSnapDir(appContext);
    }

    // .audio 录音地址
    public static String getAudioDir() {
        return resolveAudioDir(appContext);
    }


    // .snap 图片地址
    public static String buildImagePath(Date date, String uuid) {
        // The ".JPG" suffix matches, case included, the suffix scanDirectory accepts for images,
        // so a file saved here is listed by the next scan; the name stem comes from
        // DateFormatter.formatDate with the date and uuid.
        return getSnapDir() + DateFormatter.formatDate(date, uuid) + ".JPG";
    }

    // .screenshot 截屏地址
    public static String buildScreenshotPath(Date date, String uuid) {
        // Screenshots use the same naming but live in .screenshot, which startFileScan does not
        // scan, so they never enter the image list through a scan.
        return getScreenshotDir() + DateFormatter.formatDate(date, uuid) + ".JPG";
    }

    /**
     * Scanned as type 1; only files ending in ".MP4" are listed.
     */
    private static String resolveVideoDir(Context context) {
        if (videoDir == null) {
            videoDir = resolveRootDir(context) + "/.video/";
        }
        ensureDir(videoDir);
        return videoDir;
    }

    // .video 视频地址
    public static String getVideoDir() {
        return resolveVideoDir(appContext);
    }

    private static String resolveScreenshotDir(Context context) {
        if (screenshotDir == null) {
            screenshotDir = resolveRootDir(context) + "/.screenshot/";
        }
        ensureDir(screenshotDir);
        return screenshotDir;
    }

    // .screenshot 截屏地址
    public static String getScreenshotDir() {
        return resolveScreenshotDir(appContext);
    }

    private static String resolveCrashDir(Context context) {
        if (crashDir == null) {
            crashDir = resolveRootDir(context) + "/.crash/";
        }
        ensureDir(crashDir);
        return crashDir;
    }

    private static String resolveFtpDir(Context context) {
        if (ftpDir == null) {
            ftpDir = resolveRootDir(context) + "/.ftp/";
        }
        ensureDir(ftpDir);
        return ftpDir;
    }

    public static String getFtpDir() {
        return resolveFtpDir(appContext);
    }

    public static String getCrashDir() {
        return resolveCrashDir(appContext);
    }

    /**
     * mkdirs also creates missing parents, and its boolean result is not checked, so the caller
     * gets the path back whether or not the directory could be made.
     */
    private static void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Cached as the root plus one "/", for example "/sdcard/yulong/"; unlike the other getters
     * this does not create the directory.
     */
    public static String getRootDirSlash() {
        if (rootDirSlash == null) {
            rootDirSlash = resolveRootDir(appContext) + "/";
        }
        return rootDirSlash;
    }

    private static String resolveAssistantDir(Context context) {
        if (assistantDir == null) {
            assistantDir = resolveRootDir(context) + "/.assistant/";
        }
        ensureDir(assistantDir);
        return assistantDir;
    }

    public static String getAssistantDir() {
        return resolveAssistantDir(appContext);
    }

    private static void copyAssetsIfMissing(Context context) {
        // The three files are looked up directly in the app's internal files directory, which is
        // where the copy loop below writes.
        File hzk12 = new File(context.getFilesDir().getAbsolutePath() + "/HZK12");
        File hzk16 = new File(context.getFilesDir().getAbsolutePath() + "/HZK16");
        File hzk24s = new File(context.getFilesDir().getAbsolutePath() + "/HZK24S");

        // The copy is skipped only when all three exist and are non-empty; if any one is missing
        // or has length 0, every asset under "yldatas" is copied again, overwriting files already
        // present.
        if (hzk16.exists() && hzk16.length() > 0 && hzk12.exists() && hzk12.length() > 0 && hzk24s.exists() && hzk24s.length() > 0) {
            // 存在跳过
            return;
        }

        LogHelper.logError("copy file...");
        AssetManager assetManager = context.getAssets();
        try {
            // Assets are copied flat into getFilesDir() under their own names, 1024 bytes at a
            // time. An IOException on one asset only prints the stack trace and the next is tried.
            String[] assets = assetManager.list("yldatas");
            for (int i = 0; i < assets.length; i++) {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = assetManager.open("yldatas/" + assets[i]);
                    fileOutputStream = new FileOutputStream(new File(context.getFilesDir().getAbsolutePath() + "/" + assets[i]));
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(fileOutputStream);
                }
            }
        } catch (IOException e) {
            // Reached when the asset folder itself cannot be listed; nothing is copied and the
            // scan still goes on.
            e.printStackTrace();
        }
    }

    /**
     * Null-tolerant so the finally block can close whichever streams were opened; a failing close
     * only prints a trace, so the second stream is still closed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void startFileScan() {
        // Returns at once; the scan runs on a new thread, and the elapsed time logged at the end
        // counts from this call, not from thread start.
        final long scanBegin = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // copy 文件
                copyAssetsIfMissing(appContext);


                LogHelper.logError("scan file start");
                // Holding fileLock for the whole rebuild makes getters called meanwhile wait until
                // every list is rebuilt; the helpers below take the same lock again, which Java
                // monitors allow on one thread.
                synchronized (fileLock) {
                    // uploadQueue is not cleared here, so entries already queued survive a rescan.
                    ftpFileList.clear();
                    importFiles.clear();
                    imageFiles.clear();
                    videoFiles.clear();
                    audioFiles.clear();
                    recycleFiles.clear();
                    markedFiles.clear();
                    pendingFiles.clear();

                    // Each type is scanned and then reconciled before the next, because
                    // reconciliation compares database rows against exactly the list just filled;
                    // the codes 0, 1 and 2 are the same ones passed to findByType for database
                    // rows.
                    scanDirectory(getSnapDir(), 0);
                    reconcileWithDatabase(0, imageFiles);

                    scanDirectory(getVideoDir(), 1);
                    reconcileWithDatabase(1, videoFiles);

                    scanDirectory(getAudioDir(), 2);
                    reconcileWithDatabase(2, audioFiles);

                    // Resumes uploads recorded in AssistantCache; classification runs last because
                    // it reads the type lists only after reconciliation has removed entries whose
                    // stored status is nonzero.
                    restoreUnfinishedUploads();
                    classifyFiles();
                }
                LogHelper.logError("scan end: " + (System.currentTimeMillis() - scanBegin) + ", vid: " + videoFiles.size() + ", aud: " + audioFiles.size()
                        + " img:" + imageFiles.size() + " mark:" + markedFiles.size() + " imp:" + importFiles.size() + "    recy:" + recycleFiles.size());
            }
        }).start();
    }


    //-------------------------------------------------------------------------------------------------------------------------------------------------------文件--------------------------------------------------------------------
    /**
     * 文件锁
     */
    private static byte[] fileLock = new byte[0];
    /**
     * 拍摄 视频
     */
    private static ArrayList<StorageFileInfo> videoFiles = new ArrayList<>();
    /**
     * 拍摄 照片
     */
    private static ArrayList<StorageFileInfo> imageFiles = new ArrayList<>();
    /**
     * 重要 录音|视频|照片
     */
    private static ArrayList<StorageFileInfo> importFiles = new ArrayList<>();
    /**
     * 标记 录音|视频|照片
     */
    private static ArrayList<StorageFileInfo> markedFiles = new ArrayList<>();
    /**
     * 回收站 文件
     */
    private static ArrayList<StorageFileInfo> recycleFiles = new ArrayList<>();
    // 上传队列
    private static ArrayList<StorageFileInfo> uploadQueue = new ArrayList<>();
    private static ArrayList<StorageFileInfo> pendingFiles = new ArrayList<>();
    /**
     * 拍摄 录音
     */
    private static ArrayList<StorageFileInfo> audioFiles = new ArrayList<>();

    private static boolean recycleSuspended = false;

    /**
     * 通讯录
     */
    private static byte[] contactLock = new byte[0];

    //---------------------------------------------------------- File Operations ------------------------------------------------------------

    /*get all videos*/
    public static ArrayList<StorageFileInfo> getVideoFiles() {
        // Returns the live list, not a copy; the lock covers only reading the field, so the
        // caller's later iteration is not protected by fileLock.
        synchronized (fileLock) {
            return videoFiles;
        }
    }

    /*get all audios*/
    public static ArrayList<StorageFileInfo> getAudioFiles() {
        synchronized (fileLock) {
            return audioFiles;
        }
    }

    /*get all images*/
    public static ArrayList<StorageFileInfo> getImageFiles() {
        synchronized (fileLock) {
            return imageFiles;
        }
    }

    /**
     * 构建 重要、标记、回收站 文件列表
     */
    private static void classifyFiles() {
        // A file can land in several lists: a name containing "IMP" puts it in importFiles, a
        // non-empty remark name or content in markedFiles, and delete status 1 in recycleFiles.
        // The lists are only appended to here, so this relies on startFileScan having cleared them
        // first.
        synchronized (fileLock) {
            for (StorageFileInfo fileInfo : imageFiles) {
                //  重要文件
                if (fileInfo.getFileName().contains("IMP")) {
                    importFiles.add(fileInfo);
                }
                if (!StringUtils.isEmpty(fileInfo.getRemarkName()) || !StringUtils.isEmpty(fileInfo.getRemarkContent())) {
                    markedFiles.add(fileInfo);
                }
                //  回收站文件
                if (fileInfo.getDeleteStatus() == 1) {
                    LogHelper.logError("add recycle:" + fileInfo.getFileName() + ":" + fileInfo.getDeleteTime());
                    recycleFiles.add(fileInfo);
                }
            }

            for (StorageFileInfo fileInfo : videoFiles) {
                //  重要文件
                if (fileInfo.getFileName().contains("IMP")) {
                    importFiles.add(fileInfo);
                }
                if (!StringUtils.isEmpty(fileInfo.getRemarkName()) || !StringUtils.isEmpty(fileInfo.getRemarkContent())) {
                    markedFiles.add(fileInfo);
                }
                //  回收站文件
                if (fileInfo.getDeleteStatus() == 1) {
                    recycleFiles.add(fileInfo);
                    LogHelper.logError("add recycle:" + fileInfo.getFileName() + ":" + fileInfo.getDeleteTime());
                }
            }

            for (StorageFileInfo fileInfo : audioFiles) {
                //  重要文件
                if (fileInfo.getFileName().contains("IMP")) {
                    importFiles.add(fileInfo);
                }
                if (!StringUtils.isEmpty(fileInfo.getRemarkName()) || !StringUtils.isEmpty(fileInfo.getRemarkContent())) {
                    markedFiles.add(fileInfo);
                }
                //  回收站文件
                if (fileInfo.getDeleteStatus() == 1) {
                    recycleFiles.add(fileInfo);
                    LogHelper.logError("add recycle:" + fileInfo.getFileName() + ":" + fileInfo.getDeleteTime());
                }
            }
        }
        // Read after the lock is released, so the counts may already include changes made by other
        // threads.
        LogHelper.logError("imp:" + Constants.importFiles.size() + "  mark:" + Constants.markedFiles.size() + "  recycle:" + Constants.recycleFiles.size());
    }


    /** 获取 重要文件 */
    public static ArrayList<StorageFileInfo> getImportFiles() {
        synchronized (fileLock) {
            return importFiles;
        }
    }

    /** 获取 回收文件 */
    public static ArrayList<StorageFileInfo> getRecycleFiles() {
        synchronized (fileLock) {
            return recycleFiles;
        }
    }

    /** 获取 标记文件 */
    public static ArrayList<StorageFileInfo> getMarkedFiles() {
        synchronized (fileLock) {
            return markedFiles;
        }
    }

    /**
     * Same live-list rule as the media getters; this list is cleared by each scan.
     */
    public static ArrayList<FTPFile> getFtpFiles() {
        synchronized (fileLock) {
            return ftpFileList;
        }
    }

    //------------------------------------------------- 所属组队desc ------------------------------------------------------------------------------

    public static void addApplyGroups(ArrayList<ApplyGroupBean.DataBeanX.DataBean> groupList) {
        // Appends every element, so passing the same list twice duplicates its entries.
        applyGroupList.addAll(groupList);
    }

    public static ArrayList<ApplyGroupBean.DataBeanX.DataBean> getApplyGroups() {
        return applyGroupList;
    }


    /**
     * 删除 视频 到回收站
     */
    public static boolean deleteVideos(ArrayList<StorageFileInfo> files) {
        // Soft delete: items matched by equal file path get status 1 and a formatted deletion
        // time, and the matching row gets uploadStatus 1 with that time in its md5 column, which
        // reconcileWithDatabase later reads back into deleteTime and purgeExpiredRecycle measures
        // expiry from.
        synchronized (fileLock) {
            ArrayList<StorageFileInfo> delFiles = new ArrayList<>();
            for (StorageFileInfo file : files) {
                for (StorageFileInfo item : videoFiles) {
                    if (file.getFilePath().equals(item.getFilePath())) {
                        try {
                            item.setDeleteStatus(1);
                            // The row is looked up by current username and full path; a missing
                            // row only skips the database update, and the item is still moved to
                            // the recycle bin.
                            StorageFileData dbItem = StorageFileCache.getInstance().findFile(ParamStore.getInstance().getParam().mUsername, item.getFilePath());
                            item.setDeleteTime(DateFormatter.formatDate(new Date(), DateFormatter.defaultParseFormat));
                            if (null != dbItem) {
                                dbItem.setUploadStatus(1);
                                dbItem.setMd5(item.getDeleteTime());
                                StorageFileCache.getInstance().update(dbItem);
                            }
                            recycleFiles.add(item);
                            delFiles.add(item);
                            YLLogWriteUtil.getInstance().writeLog(YLLogWriteUtil.OperType.T_DELETE_FILE, item.getFileName());
                        } catch (Exception e) {
                        }

                        // The checks read the caller's object while removal targets the list item;
                        // ArrayList.remove removes by equals, so at most one occurrence leaves
                        // each list.
                        if (file.getFileName().contains("IMP")) {
                            importFiles.remove(item);
                        }
                        if (!StringUtils.isEmpty(file.getRemarkName()) || !StringUtils.isEmpty(file.getRemarkContent())) {
                            markedFiles.remove(item);
                        }

                    }
                }
            }
            // Removal waits until the loops end because removing from videoFiles while iterating
            // it would throw ConcurrentModificationException; returns true only if at least one
            // item matched and was removed.
            if (delFiles.size() > 0) {
                return videoFiles.removeAll(delFiles);
            }
        } // func end
        return false;
    }

    /**
     * 删除 音频 到回收站
     */
    public static boolean deleteAudios(ArrayList<StorageFileInfo> files) {
        // Same soft delete as deleteVideos, applied to audioFiles.
        synchronized (fileLock) {
            ArrayList<StorageFileInfo> delFiles = new ArrayList<>();
            for (StorageFileInfo file : files) {
                for (StorageFileInfo item : audioFiles) {
                    if (file.getFilePath().equals(item.getFilePath())) {
                        try {
                            item.setDeleteStatus(1);
                            StorageFileData dbItem = StorageFileCache.getInstance().findFile(ParamStore.getInstance().getParam().mUsername, item.getFilePath());
                            item.setDeleteTime(DateFormatter.formatDate(new Date(), DateFormatter.defaultParseFormat));
                            if (null != dbItem) {
                                dbItem.setUploadStatus(1);
                                dbItem.setMd5(item.getDeleteTime());
                                StorageFileCache.getInstance().update(dbItem);
                            }
                            recycleFiles.add(item);
                            delFiles.add(item);
                            YLLogWriteUtil.getInstance().writeLog(YLLogWriteUtil.OperType.T_DELETE_FILE, item.getFileName());
                        } catch (Exception e) {
                        }

                        if (file.getFileName().contains("IMP")) {
                            importFiles.remove(item);
                        }
                        if (!StringUtils.isEmpty(file.getRemarkName()) || !StringUtils.isEmpty(file.getRemarkContent())) {
                            markedFiles.remove(item);
                        }
                    }
                }
            }
            if (delFiles.size() > 0) {
                return audioFiles.removeAll(delFiles);
            }
        }
        return false;
    }

    /**
     * 删除 图片 到回收站
     */
    public static boolean deleteImages(ArrayList<StorageFileInfo> files) {
        // Same soft delete as deleteVideos, applied to imageFiles.
        synchronized (fileLock) {
            ArrayList<StorageFileInfo> delFiles = new ArrayList<>();
            for (StorageFileInfo file : files) {
                for (StorageFileInfo item : imageFiles) {
                    if (file.getFilePath().equals(item.getFilePath())) {
                        try {
                            item.setDeleteStatus(1);
                            StorageFileData dbItem = StorageFileCache.getInstance().findFile(ParamStore.getInstance().getParam().mUsername, item.getFilePath());
                            item.setDeleteTime(DateFormatter.formatDate(new Date(), DateFormatter.defaultParseFormat));
                            if (null != dbItem) {
                                dbItem.setUploadStatus(1);
                                dbItem.setMd5(item.getDeleteTime());
                                StorageFileCache.getInstance().update(dbItem);
                            }
                            recycleFiles.add(item);
                            delFiles.add(item);
                            YLLogWriteUtil.getInstance().writeLog(YLLogWriteUtil.OperType.T_DELETE_FILE, item.getFileName());
                        } catch (Exception e) {
                        }

                        if (file.getFileName().contains("IMP")) {
                            importFiles.remove(item);
                        }
                        if (!StringUtils.isEmpty(file.getRemarkName()) || !StringUtils.isEmpty(file.getRemarkContent())) {
                            markedFiles.remove(item);
                        }
                    }
                }
            }
            if (delFiles.size() > 0) {
                return imageFiles.removeAll(delFiles);
            }
        }
        return false;
    }

    //----------------------------------------------------------- Scan Operations ------------------------------------------------------------
    private static int scanDirectory(String path, int mediaType) {
        // Types 0, 1 and 2 pick the target list and a case-sensitive suffix (".JPG", ".MP4",
        // ".WAV"); any other type logs and returns -1. startFileScan ignores the return value.
        synchronized (fileLock) {
            int count = 0;
            List<StorageFileInfo> curList = null;
            String suffix = null;
            if (mediaType == 0) {
                curList = imageFiles;
                suffix = ".JPG";
            } else if (mediaType == 1) {
                curList = videoFiles;
                suffix = ".MP4";
            } else if (mediaType == 2) {
                curList = audioFiles;
                suffix = ".WAV";
            } else {
                LogHelper.logError("unknown type:" + mediaType);
                return -1;
            }
            File dir = new File(path);
            // A missing directory is skipped, so a first run with no media yields empty lists.
            if (!(dir.exists())) {
                return count;
            }
            if (dir.isDirectory()) {
                // listFiles returns null on an I/O error, in which case the directory contributes
                // nothing.
                File[] fs = dir.listFiles();
                if (fs != null) {
                    for (File f : fs) {
                        if (f.isDirectory()) {
                            // Recursion nests the same lock and appends into the same list, so
                            // files in sub-directories are flattened into one list.
                            scanDirectory(f.getAbsolutePath(), mediaType);
                        } else {
                            // 临时文件直接删除
                            if (f.getName().endsWith(".t")) {
                                f.delete();
                            } else if (f.getName().endsWith(suffix)) {
                                curList.add(new StorageFileInfo(f));
                            }
                        }
                    }
                }
            } else {
                // A path that is a single file gets the same rules, so a ".t" path passed directly
                // is deleted.
                if (dir.getName().endsWith(".t")) {
                    dir.delete();
                } else if (dir.getName().endsWith(suffix)) {
                    if (mediaType == 0) {
                        LogHelper.logDebug("pic:" + dir.getName());
                    }
                    curList.add(new StorageFileInfo(dir));
                }
            }
            return count;
        }
    }

    // 根据数据库的信息, 和从磁盘加载的信息进行比较, 如果数据库完整信息就直接为文件加上信息, 再插入到列表里
    // 如果未找到, 说明这是个新文件, 新插入数据库直接放列表里
    // 如果在数据库里找到, 而磁盘上没有了, 说明文件被删除了, 更新数据库状态并记录日志
    private static void reconcileWithDatabase(int type, ArrayList<StorageFileInfo> files) {
        // Runs inside startFileScan's fileLock block and takes no lock itself; rows are read for
        // the current username and the given type only.
        String curUserName = ParamStore.getInstance().getParam().mUsername;
        ArrayList<StorageFileData> dbFiles = (ArrayList<StorageFileData>) StorageFileCache.getInstance().findByType(curUserName, type);
        // 数据库里有而磁盘上没有的文件, 标记为被删除
        boolean isExist = false;
        // First pass: a row whose path (held in getFileName) is absent from the scanned list and
        // whose status is below 2 is set to 4. Rows already at 2 or above were deleted by the user
        // or the purge and are left as they are.
        for (StorageFileData f : dbFiles) {
            isExist = false;
            for (StorageFileInfo fileInfo : files) {
                if (fileInfo.getFilePath().equals(f.getFileName())) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                if (f.getUploadStatus() < 2) {
                    // 待删除文件
                    LogHelper.logError("delete warn: " + f.getFileName());
                    f.setUploadStatus(4);
                    StorageFileCache.getInstance().update(f);
                    // Only the last path segment is logged: "/sdcard/yulong/.video/a.MP4" splits
                    // to "a.MP4".
                    String[] fs = f.getFileName().split("/");
                    YLLogWriteUtil.getInstance().writeLog(YLLogWriteUtil.OperType.T_DELETE_FILE_BY_OTHERS, fs[fs.length - 1]);
                }
            }
        }
        // 磁盘上有并且加载的文件再更新信息
        ArrayList<StorageFileInfo> removeList = new ArrayList<>();
        // 需要移动的文件
        ArrayList<StorageFileInfo> needMvList = new ArrayList<>();
        // Second pass: each scanned file is matched to its row by path, and the row's fields are
        // copied onto it so the in-memory item carries its remarks, status, upload progress and
        // deletion time.
        for (StorageFileInfo information : files) {
            isExist = false;
            for (StorageFileData item : dbFiles) {
                if (information.getFilePath().equals(item.getFileName())) {
                    //把 上传等 状态等也都给保存到 StorageFileInfo 里了
                    information.setRemarkName(item.getFilePath());
                    information.setRemarkContent(item.getUploadUrl());
                    information.setDeleteStatus(item.getUploadStatus());
                    information.setPercent(item.getUploadPercent());
                    information.setDeleteTime(item.getMd5());
                    // Only live files with progress from 0 to 99 resume: 45 is queued both locally
                    // and in UploadManager, while 100 or a negative value is not.
                    if (information.getDeleteStatus() == 0 && information.getPercent() >= 0 && information.getPercent() < 100) {
                        LogHelper.logError("continue upload :" + information.getFileName() + " : " + information.getPercent());
                        enqueueUpload(information);
                        UploadManager.getInstance(appContext).enqueueUpload(information);
                    }
                    // Any nonzero status takes the file out of its type list. Status 1 also moves
                    // it to the recycle bin; other values, such as 4 for a file that reappeared on
                    // disk, are logged and the file is dropped from every list.
                    if (information.getDeleteStatus() != 0) {
                        if (information.getDeleteStatus() != 1) {
                            LogHelper.logError("notify:  " + information.getDeleteStatus() + "   name:" + information.getFileName() + ":" + information.getDeleteTime());
                        }
                        if (information.getDeleteStatus() == 1) {
                            needMvList.add(information);
                        }
                        removeList.add(information);
                    }
                    isExist = true;
                    break;
                }
            }
            // A file with no row is new: a row is inserted for the current user, and an insert
            // failure is only logged while the file stays in the list.
            if (!isExist) {
                // 新文件
                try {
                    StorageFileData fileData = new StorageFileData(information.getFilePath(), information.getFileType(), curUserName);
                    StorageFileCache.getInstance().insert(fileData);
                    LogHelper.logError("insert new file:" + information.getFileName());
                } catch (Exception e) {
                    LogHelper.logError("insert err:" + e.toString());
                }
            }
        }
        LogHelper.logError("remove  " + removeList.size() + ":" + needMvList.size());
        // Removal is deferred until after the loops so the list is not changed while it is being
        // iterated.
        files.removeAll(removeList);
        recycleFiles.addAll(needMvList);
    }

    // 恢复 上传进度
    public static void restoreUnfinishedUploads() {
        // Takes no lock of its own; enqueueUpload locks on each call. The query arguments "all"
        // and 0 are passed to AssistantCache as they are.
        ArrayList<StorageFileData> dBFiles = (ArrayList<StorageFileData>) AssistantCache.getInstance().findByUserAndProgress("all", 0);
        for (StorageFileData f : dBFiles) {
            // Same progress window as in reconcileWithDatabase; a row whose file is gone is
            // skipped silently, and resumed files are not added to any type list.
            if (f.getUploadPercent() >= 0 && f.getUploadPercent() < 100) {
                File ff = new File(f.getFileName());
                if (!ff.exists()) {
                    continue;
                }
                StorageFileInfo information = new StorageFileInfo(ff);
                // Same column mapping as the scan: the row's filePath and uploadUrl carry the
                // remark name and content, uploadStatus the delete status, and md5 the deletion
                // time.
                information.setRemarkName(f.getFilePath());
                information.setRemarkContent(f.getUploadUrl());
                information.setDeleteStatus(f.getUploadStatus());
                information.setPercent(f.getUploadPercent());
                information.setDeleteTime(f.getMd5());
                enqueueUpload(information);
                UploadManager.getInstance(appContext).enqueueUpload(information);
            }
        }
    }

    // 新录制或者新导入的文件等操作
    public static void addFile(String filePath, StorageFileInfo information) {
        // A path that does not exist is logged and ignored. Otherwise a fresh StorageFileInfo is
        // built from disk, so only the two remarks are taken from the optional information
        // argument.
        synchronized (fileLock) {
            File ff = new File(filePath);
            if (!ff.exists()) {
                LogHelper.logError("file is not exists:" + filePath);
                return;
            }
            StorageFileInfo fileInfo = new StorageFileInfo(ff);
            StorageFileData fileData = new StorageFileData(filePath, fileInfo.getFileType(), ParamStore.getInstance().getParam().mUsername);
            if (information != null) {
                fileInfo.setRemarkContent(information.getRemarkContent());
                fileInfo.setRemarkName(information.getRemarkName());
                // The remarks go into the row's filePath and uploadUrl columns, matching how
                // reconcileWithDatabase reads them back.
                fileData.setFilePath(fileInfo.getRemarkName());
                fileData.setUploadUrl(fileInfo.getRemarkContent());
            }
            try {
                // An insert failure is only logged, and the file is still added to the lists
                // below.
                boolean ret = StorageFileCache.getInstance().insert(fileData);
                LogHelper.logError("  add insert : " + ret + "     " + filePath);
            } catch (Exception e) {
                LogHelper.logError(filePath + "  insert err " + e.toString());
            }

            // A type other than 0, 1 or 2 leaves the file out of every type list.
            if (fileInfo.getFileType() == 0) {
                imageFiles.add(fileInfo);
            } else if (fileInfo.getFileType() == 1) {
                videoFiles.add(fileInfo);
            } else if (fileInfo.getFileType() == 2) {
                audioFiles.add(fileInfo);
            }

            if (fileInfo.getFileName().contains("IMP")) {
                importFiles.add(fileInfo);
            }

            // 自动上传文件
            if (ParamStore.getInstance().getParam().mAutoUpload) {
                // When the current parameters enable auto upload, the file goes into both
                // UploadManager's queue and the local uploadQueue.
                UploadManager.getInstance(MrecApp.getInstance()).enqueueUpload(fileInfo);
                enqueueUpload(fileInfo);
            }
        }
    }

    public static void addUserFile(String username, String filePath, StorageFileInfo information) {
        // Differs from addFile in three ways: the row is stored for the given username, it goes to
        // AssistantCache instead of StorageFileCache, and the file joins no type list;
        // restoreUnfinishedUploads reads AssistantCache rows back to resume uploads.
        synchronized (fileLock) {
            File ff = new File(filePath);
            if (!ff.exists()) {
                // A missing file returns silently, without the log that addFile writes.
                return;
            }
            StorageFileInfo fileInfo = new StorageFileInfo(ff);
            StorageFileData fileData = new StorageFileData(filePath, fileInfo.getFileType(), username);

            if (information != null) {
                fileInfo.setRemarkContent(information.getRemarkContent());
                fileInfo.setRemarkName(information.getRemarkName());
                fileData.setFilePath(fileInfo.getRemarkName());
                fileData.setUploadUrl(fileInfo.getRemarkContent());
            }
            try {
                boolean ret = AssistantCache.getInstance().insert(fileData);
                LogHelper.logError("  add insert : " + ret + "     " + filePath);
            } catch (Exception e) {
                LogHelper.logError(filePath + "  insert err " + e.toString());
            }

            // 自动上传文件
            if (ParamStore.getInstance().getParam().mAutoUpload) {
                UploadManager.getInstance(MrecApp.getInstance()).enqueueUpload(fileInfo);
                enqueueUpload(fileInfo);
            }
        }
    }

    /*
     * add mark and note
     */
    public static void updateMarkStatus(StorageFileInfo information) {
        // Keeps markedFiles in line with the item's remarks: if both are empty the item is
        // removed, otherwise it is added once, with contains (equals) preventing a second copy.
        // Only the in-memory list changes; nothing is written to the database.
        synchronized (fileLock) {
            if (StringUtils.isEmpty(information.getRemarkContent()) && StringUtils.isEmpty(information.getRemarkName())) {
                markedFiles.remove(information);
            } else if (!markedFiles.contains(information)) {
                markedFiles.add(information);
            }
        }
    }

    /**
     * get any type files
     */
    public static ArrayList<StorageFileInfo> getFilesByType(int type) {
        synchronized (fileLock) {
            // Codes 0 to 5 select images, videos, audio, important, marked and recycled files; any
            // other code gets a new empty list that is not stored, so changes to it affect
            // nothing.
            switch (type) {
                case 0:
                    return getImageFiles();
                case 1:
                    return getVideoFiles();
                case 2:
                    return getAudioFiles();
                case 3:
                    return getImportFiles();
                case 4:
                    return getMarkedFiles();
                case 5:
                    return getRecycleFiles();
                default:
                    break;
            }
        }
        return new ArrayList<>();
    }

    // 恢复或删除文件
    public static void restoreOrDeleteRecycled(boolean isRestore, ArrayList<StorageFileInfo> files) {
        // An empty list returns before the lock is taken.
        if (files.isEmpty()) {
            return;
        }
        synchronized (fileLock) {
            try {
                // Files leave the recycle bin first, whether they are being restored or deleted.
                recycleFiles.removeAll(files);
                for (StorageFileInfo file : files) {
                    if (isRestore) {
                        // Restoring clears the deletion time and sets status 0; deleting sets
                        // status 2 and keeps the old time. The row then gets the same status in
                        // uploadStatus and the time in md5, and status 2 stops
                        // reconcileWithDatabase from marking the row again once the file is gone.
                        file.setDeleteTime("");
                        file.setDeleteStatus(0);
                    } else {
                        file.setDeleteStatus(2);
                    }
                    StorageFileData dbItem = StorageFileCache.getInstance().findFile(ParamStore.getInstance().getParam().mUsername, file.getFilePath());
                    if (null != dbItem) {
                        dbItem.setMd5(file.getDeleteTime());
                        dbItem.setUploadStatus(file.getDeleteStatus());
                        StorageFileCache.getInstance().update(dbItem);
                    }
                    // Type lists are checked with contains before adding, so a file already
                    // present is not duplicated there.
                    if (isRestore) {
                        //恢复
                        if (file.getFileType() == 0) {
                            if (!imageFiles.contains(file)) {
                                imageFiles.add(file);
                            }
                        } else if (file.getFileType() == 1) {
                            if (!videoFiles.contains(file)) {
                                videoFiles.add(file);
                            }
                        } else if (file.getFileType() == 2) {
                            if (!audioFiles.contains(file)) {
                                audioFiles.add(file);
                            }
                        }
                        if (file.getFileName().contains("IMP")) {
                            importFiles.add(file);
                        }
                        if (!StringUtils.isEmpty(file.getRemarkName()) || !StringUtils.isEmpty(file.getRemarkContent())) {
                            markedFiles.add(file);
                        }
                    } else {
                        //删除
                        File f = new File(file.getFilePath());
                        // The boolean result of delete is not checked; the row already holds
                        // status 2 at this point.
                        f.delete();
                        YLLogWriteUtil.getInstance().writeLog(YLLogWriteUtil.OperType.T_DELETE_FILE_BY_USER, file.getFileName());
                    }
                }
            } catch (Exception e) {
                // An exception ends the loop, so files after the failing one keep their old status
                // while earlier ones stay changed; all of them have already left the recycle bin.
                LogHelper.logError("" + e.toString());
            }
        }
    }

    /**
     * 设置是否暂停清理回收站
     */
    public static void setRecycleSuspended(boolean status) {
        // Read by purgeExpiredRecycle after each item, so setting it to true stops a running purge
        // once the current file is handled.
        recycleSuspended = status;
    }

    // 真正做删除操作
    public static boolean purgeExpiredRecycle() {
        // Returns true when the recycle bin is empty afterwards, including when it was empty to
        // begin with.
        synchronized (fileLock) {
            if (recycleFiles.isEmpty()) {
                return true;
            }
            boolean everDone = true;
            long timeLeft = 0;
            ArrayList<StorageFileInfo> removedVideos = new ArrayList<>();
            for (StorageFileInfo file : recycleFiles) {
                try {
                    // Items without a deletion time are never purged.
                    if (!StringUtils.isEmpty(file.getDeleteTime())) {
                        // StorageUtils.millisLeft turns the stored deletion time into milliseconds
                        // remaining; zero or less counts as expired.
                        timeLeft = StorageUtils.millisLeft(file.getDeleteTime());
                        if (timeLeft <= 0) {
                            LogHelper.logError("ready to delete: " + file.getFilePath());
                            StorageFileData dbItem = StorageFileCache.getInstance().findFile(ParamStore.getInstance().getParam().mUsername, file.getFilePath());
                            // The row is set to 3 and the file deleted from disk; the item is
                            // collected and removed from recycleFiles after the loop, because
                            // removing during the for-each would throw
                            // ConcurrentModificationException.
                            dbItem.setUploadStatus(3);
                            StorageFileCache.getInstance().update(dbItem);
                            removedVideos.add(file);
                            File f = new File(file.getFilePath());
                            f.delete();
                            YLLogWriteUtil.getInstance().writeLog(YLLogWriteUtil.OperType.T_DELETE_FILE_AUTO, file.getFileName());
                        } else if (timeLeft > 0 && timeLeft < 2 * 24 * 60 * 60 * 1000) {
                            everDone = false;
                        }
                    }
                    // Checked after each item, so suspending stops the loop after the current file
                    // and the rest wait for a later call.
                    if (recycleSuspended) {
                        everDone = false;
                        break;
                    }
                } catch (Exception e) {
                    // An exception on one item is logged and the loop moves on to the next.
                    LogHelper.logError(": " + e.toString());
                }
            }
            LogHelper.logError("proc: " + everDone + "  :" + removedVideos.size());
            if (!removedVideos.isEmpty()) {
                recycleFiles.removeAll(removedVideos);
            }
            return recycleFiles.isEmpty();
        }
    }

    /**
     * Finds the in-memory item with the same path in the list for the file's type; an unsupported
     * type or no match returns false without touching the disk.
     */
    public static boolean toggleImport(boolean on, StorageFileInfo file) {
        synchronized (fileLock) {
            StorageFileInfo target = null;
            if (file.getFileType() == 1) {
                for (StorageFileInfo v : getVideoFiles()) {
                    if (v.getFilePath().equals(file.getFilePath())) {
                        target = v;
                        LogHelper.logError("----get it");
                        break;
                    }
                }
            } else if (file.getFileType() == 0) {
                for (StorageFileInfo v : getImageFiles()) {
                    if (v.getFilePath().equals(file.getFilePath())) {
                        target = v;
                        LogHelper.logError("----get it");
                        break;
                    }
                }
            } else if (file.getFileType() == 2) {
                for (StorageFileInfo v : getAudioFiles()) {
                    if (v.getFilePath().equals(file.getFilePath())) {
                        target = v;
                        LogHelper.logError("----get it");
                        break;
                    }
                }
            } else {
                LogHelper.logError("file " + file.getFileName() + " is not support imp!");
                return false;
            }
            if (target == null) {
                LogHelper.logError("can not find  file " + file.getFileName() + "  for imp");
                return false;
            }
            try {
                // on=true renames "00N" to "IMP" and on=false does the reverse. String.replace
                // changes every occurrence in the full path, so "/r/.video/c_00N.MP4" becomes
                // "/r/.video/c_IMP.MP4".
                String src = on ? "00N" : "IMP";
                String tar = on ? "IMP" : "00N";
                File ff = new File(file.getFilePath());
                String tn = file.getFilePath().replace(src, tar);
                File fn = new File(tn);
                boolean succ = ff.renameTo(fn);
                // Nothing else changes unless the rename succeeds.
                if (succ) {
                    // The row is looked up before setFileType updates file, because the row is
                    // still stored under the old path.
                    StorageFileData dbItem = StorageFileCache.getInstance().findFile(ParamStore.getInstance().getParam().mUsername, file.getFilePath());
                    if (null != dbItem) {
                        dbItem.setFileName(tn);
                        StorageFileCache.getInstance().update(dbItem);
                    }
                    // Both the caller's object and the list item are updated, since they may be
                    // distinct objects with the same path.
                    file.setFileType(fn);
                    target.setFileType(fn);
                    if (on) {
                        importFiles.add(target);
                    } else {
                        importFiles.remove(target);
                    }
                }
                // Returns the rename result, so false means neither the disk nor the lists
                // changed.
                return succ;
            } catch (Exception e) {
                LogHelper.logError("imp control err------------>" + e.toString());
            }
            return false;
        } // func end
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------------------通讯录--------------------------------------------------------------------

    /*get name by sn */
    public static String getContactName(String sn) {
        // Linear search by number under contactLock; returns the name of the first match, or null
        // when none matches. Each entry is logged as it is checked.
        LogHelper.logError("getname by sn:" + sn);
        synchronized (contactLock) {
            for (ContactInfo contactInfo : contactList) {
                LogHelper.logError("info:" + contactInfo.toString());
                if (contactInfo.getContactNumber().equals(sn)) {
                    return contactInfo.getContactName();
                }
            }
        }
        LogHelper.logError("can not find the contact name!");
        return null;
    }

    // 更新在线列表
    public static void updateOnlineContacts(List<EntryList.Entry> onlineList) {
        // Applies a batch of presence updates in list order, using entry.key as the contact name
        // and entry.value as the number.
        synchronized (contactLock) {
            boolean isAdd;
            EntryList.Entry entry;
            int len = onlineList.size();
            LogHelper.logError("onlinelist：" + len);
            for (int ii = 0; ii < len; ii++) {
                entry = onlineList.get(ii);
                LogHelper.logError("online list :" + entry.value + "-----" + entry.enabled + "--------" + entry.key);
                //接口传递过来的联系人是在线状态
                if (entry.enabled) {
                    // Example: an enabled entry with key "k1" and value "1001" adds a contact
                    // named k1 with number 1001, unless 1001 is already listed or equals the
                    // current username.
                    isAdd = true;
                    for (ContactInfo bean : contactList) {
                        if (bean.getContactNumber().equals(entry.value)) {
                            isAdd = false;
                            break;
                        }
                    }
                    //当前列表不包含该联系人
                    if (isAdd && !entry.value.equals(ParamStore.getInstance().getParam().mUsername)) {
                        ContactInfo contact = new ContactInfo();
                        contact.setContactName(entry.key);
                        contact.setContactNumber(entry.value);
                        contactList.add(contact);
                    }
                } else { //帐号离线
                    //当前列表包含该联系人
                    if (contactList != null) {
                        // An offline entry removes the first contact with that number; an unknown
                        // number changes nothing.
                        ContactInfo item = null;
                        for (ContactInfo bean : contactList) {
                            if (bean.getContactNumber().equals(entry.value)) {
                                item = bean;
                                break;
                            }
                        }
                        if (item != null) {
                            contactList.remove(item);
                        }
                    }
                }
            }
        }
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------------------上传--------------------------------------------------------------------

    /**
     * get upload queue
     */
    public static ArrayList<StorageFileInfo> getUploadQueue() {
        // Returns the live queue, with the same caveat as the file getters: later iteration is
        // outside the lock.
        synchronized (fileLock) {
            return uploadQueue;
        }
    }

    /**
     * Duplicates are avoided with contains, which uses equals; returns true when the file is added
     * and false when it is already queued. Only the local queue changes, and callers in this class
     * add to UploadManager separately.
     */
    public static boolean enqueueUpload(StorageFileInfo file) {
        synchronized (fileLock) {
            if (!uploadQueue.contains(file)) {
                return uploadQueue.add(file);
            }
        }
        return false;
    }

    /**
     * Returns true only if the file was queued and has now been removed; returns false for
     * anything not in the queue.
     */
    public static boolean dequeueUpload(StorageFileInfo file) {
        synchronized (fileLock) {
            if (uploadQueue.contains(file)) {
                return uploadQueue.remove(file);
            }
        }
        return false;
    }

}
