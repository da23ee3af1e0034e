/*
 * File and size helpers. They produce readable sizes from 1024-based units, store the last
 * recorded file in the persisted parameters and register it, append text lines after creating the
 * parent directory, and count down a seven-day window from a saved timestamp. Durations come from
 * one static MP4Record shared by every call to formatDuration.
 */
package com.zenlalio.mrec.utils;

import com.record.video.MP4Record;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class StorageUtils {
    // 将2^10的结果保存为1024
    public static final long K_SIZE = 1024;
    // 将2^20保存为M的大小
    public static final long M_SIZE = K_SIZE * K_SIZE;
    // 2^30为G的大小
    public static final long G_SIZE = M_SIZE * K_SIZE;

    static MP4Record recorder = new MP4Record();

    /**
     * Picks the largest unit that fits under the size, divides by it and keeps two decimals. For
     * example, 1536 is at least K_SIZE and below M_SIZE, so 1536 / 1024 formats as 1.50. Zero
     * returns before any formatting.
     */
    static public String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String result = "";
        if (size == 0) {
            return "";
        }

        if (size < K_SIZE) {
            result = df.format((double) size) + "";
        } else if (size < M_SIZE) {
            double kSize = (double) size / K_SIZE;
            result = df.format(kSize) + "";
        } else if (size < G_SIZE) {
            double mSize = (double) size / M_SIZE;
            result = df.format(mSize) + "";
        } else {// G
            double gSize = (double) size / G_SIZE;
            result = df.format(gSize) + "";
        }

        return result;
    }


    /**
     * A null path is ignored. Otherwise the path is stored in ParamStore, saved, and then
     * registered with Constants.addFile, in that order.
     */
    static public void saveLastFile(String mLastFile) {

        LogHelper.logError("last file :" + mLastFile);

        if (mLastFile == null) {
            return;
        }

        ParamStore.getInstance().getParam().mLastFile = mLastFile;
        ParamStore.getInstance().save();

        Constants.addFile(mLastFile,null);

    }


    /**
     * Returns false only for an empty line. An IOException from opening or writing is swallowed
     * and the method still returns true, so true means a write was attempted.
     */
    static public boolean writeLine(String filePath, String line, boolean append) {
        FileWriter w = null;
        if (StringUtils.isEmpty(line)) {
            return false;
        }
        try {
            ensureParentDir(filePath);
            w = new FileWriter(filePath, append);
            w.write(line);
            // Each line ends with CRLF.
            w.write("\r\n");
        } catch (IOException e) {
        } finally {
            try {
                if (w != null) {
                    w.close();
                }
            } catch (IOException e) {
            }
        }

        return true;
    }

    /**
     * 确保文件父目录存在
     *
     * @param filePath
     */
    static public boolean ensureParentDir(String filePath) {
        // Returns true when the parent already exists as a directory, otherwise the result of
        // mkdirs. A path with no separator has no parent and returns false.
        String parentPath = parentPath(filePath);
        if (StringUtils.isEmpty(parentPath)) {
            return false;
        }
        File parentFile = new File(parentPath);
        if (parentFile.exists() && parentFile.isDirectory()) {
            return true;
        }
        return parentFile.mkdirs();
    }

    /**
     * 返回上一级路径，比如：/aaa/bbb->/aaa
     *
     * @param filePath
     * @return
     */
    static public String parentPath(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return filePath;
        }

        // Cuts at the last separator, so a trailing separator only removes itself: /aaa/bbb/ gives
        // /aaa/bbb.
        int i = filePath.lastIndexOf(File.separator);
        if (i == -1) {
            return "";
        }
        return filePath.substring(0, i);
    }


    public static int daysLeft(String mMLastSaveTimeText) {

        // The saved text must parse, because a null date is dereferenced on the next line.
        Date mFileLastSaveTime = DateFormatter.parseDate(mMLastSaveTimeText, DateFormatter.defaultParseFormat);

        // 保存期限为 7 天（秒）
        long spareDays = 604800L - ((System.currentTimeMillis() - mFileLastSaveTime.getTime()) / 1000);
        // Seven days is 604800 seconds, and the elapsed seconds are subtracted from it. The cast
        // to int applies before the divisions. For example, 2 elapsed days leave 432000 seconds,
        // which is 5 days. The result turns negative once the window has passed.
        int spareDayTimes = (int) spareDays / 60 / 60 / 24;
        return spareDayTimes;
    }


    /**
     * The same seven-day window in milliseconds; a negative result means it has already ended.
     */
    static public long millisLeft( String mMLastSaveTimeText) {
        Date mFileLastSaveTime = DateFormatter.parseDate(mMLastSaveTimeText, DateFormatter.defaultParseFormat);
        // 保存期限为 7 天（毫秒）
        return  604800000L  - ( System.currentTimeMillis()  - mFileLastSaveTime.getTime() );
    }


    /**
     * Uses the same unit steps as formatFileSize but keeps one decimal; 1536 gives 1.5.
     */
    public static String formatSizeOneDecimal(long size) {
        DecimalFormat df = new DecimalFormat("#.0");
        String result = "";
        if (size == 0) {
            return "";
        }

        if (size < K_SIZE) {
            result = df.format((double) size) + "";
        } else if (size < M_SIZE) {
            double kSize = (double) size / K_SIZE;
            result = df.format(kSize) + "";
        } else if (size < G_SIZE) {
            double mSize = (double) size / M_SIZE;
            result = df.format(mSize) + "";
        } else {// G
            double gSize = (double) size / G_SIZE;
            result = df.format(gSize) + "";
        }

        return result;
    }

    /**
     * Sums getFileSize over the list. An empty list sums to 0 and takes the zero case of the
     * formatter.
     */
    public static String totalFileSize(ArrayList<StorageFileInfo> fileInfos) {
        long sizeTotal = 0;
        for (StorageFileInfo info : fileInfos) {
            sizeTotal += info.getFileSize();
        }

        return StorageUtils.formatSizeOneDecimal(sizeTotal);
    }

    public static String formatDuration(StorageFileInfo info) {
        if (info.getFilePath() != null) {
            // Adding 0.1 and truncating leaves the whole-second value unchanged; 12 becomes 12.1
            // and then 12. That value is stored on info in milliseconds (12000) before it is
            // formatted.
            int duration = (int) recorder.getFileRecordTime(info.getFilePath());
            int tmp = (int) ((duration + 0.1f));
            info.setDurationInt(tmp * 1000);
            return StringUtils.formatDuration(tmp);
        } else {
            // A file with no path returns zero text and leaves its stored duration untouched.
            return "00:00";
        }

    }
    
}
