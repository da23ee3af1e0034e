/*
 * Describes one stored media file for the storage screens. The constructor reads the file's name,
 * size and absolute path and classifies it by extension, while the setters carry display state
 * such as remarks, deletion status, selection in edit mode and download percent. The static
 * helpers create and read back the timestamp names used for recorded files, written as
 * yyyyMMdd_HHmmss followed by an extension. Instances implement Serializable, so they can be
 * written with Java serialization.
 */
package com.zenlalio.mrec.comm;

import com.zenlalio.mrec.utils.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageFileInfo implements Serializable{
    private String mFileName = null;
    private long mFileSize = 0;
    //4:表示地图，3：日志，2：音频，1：视频，0：图像，-1：未知
    private int mFileType = 0;
    private String mFilePath = null;
    //备注姓名
    private String mRemarkName = null;
    //备注信息
    private String mRemarkContent = null;
    //删除状态标志
    private int mDeleteStatus = 0;
    //用户名
    private String mUsername = null;
    //编辑模式下的选择标志
    private boolean mSelectStatus = false;
    //下载百分比
    private int mPercent = -1;
    //删除时间
    private String mDeleteTime = null;
    //视频时长
    private String mDuration = null;
    /**
     * A numeric duration kept apart from the formatted mDuration text; setFileType never fills it,
     * only setDurationInt does.
     */
    private int mDurationInt = 0;

    public StorageFileInfo(File file) {
        setFileType(file);
    }

    /**
     * Names shorter than 15 characters, the length of the timestamp alone, return null. The name
     * must contain a dot: everything from the last dot onward is cut, then anything up to the last
     * backslash, and the rest is parsed. A name that does not match the pattern logs the stack
     * trace and returns null.
     */
    public static Date fileStringToDate(String name) {
        if (name.length() < 15) return null;
        String date_time_str = name.substring(0, name.lastIndexOf("."));
        // 去掉目录部分，只保留文件名
        date_time_str = date_time_str.substring(date_time_str.lastIndexOf("\\") + 1);
        Date fileDate = null;
        DateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        try {
            fileDate = format.parse(date_time_str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return fileDate;
    }

    /**
     * Appends type directly to the current local time, so type should carry its own dot; .mp4
     * gives a 15-character stamp followed by .mp4, which fileStringToDate can read back.
     */
    public static String dateToFileName(String type) {
        if (type == null) return null;
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = format.format(date) + type;
        return fileName;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getRemarkName() {
        return mRemarkName;
    }

    public void setRemarkName(String remarkName) {
        this.mRemarkName = remarkName;
    }

    public String getRemarkContent() {
        return mRemarkContent;
    }

    public void setRemarkContent(String remarkContent) {
        this.mRemarkContent = remarkContent;
    }

    public int getDeleteStatus() {
        return mDeleteStatus;
    }

    public void setDeleteStatus(int deleteStatus) {
        this.mDeleteStatus = deleteStatus;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public boolean isSelectStatus() {
        return mSelectStatus;
    }

    public void setSelectStatus(boolean selectStatus) {
        this.mSelectStatus = selectStatus;
    }

    public void setPercent(int percent) {
        this.mPercent = percent;
    }

    public int getPercent() {
        return mPercent;
    }

    /**
     * Checks the disk on each call using the path captured at construction, so it turns false once
     * the file is removed even though name and size stay cached.
     */
    public boolean isExist() {
        File file = new File(mFilePath);
        return file.exists();
    }

    /**
     * Extensions are compared in lower case, so .JPG and .jpg match alike. Only video files get a
     * duration here, and formatDuration receives this object after name, size and path have been
     * set. IS_MAP is never chosen by this method.
     */
    public void setFileType(File file) {
        this.mFileName = file.getName();
        this.mFileSize = file.length();
        this.mFilePath = file.getAbsolutePath();

        //type 4:表示地图，3：日志，2：音频，1：视频，0：图像，-1：未知
        if (mFileName.toLowerCase().endsWith(".jpg")
                || mFileName.toLowerCase().endsWith(".jpeg")
                || mFileName.toLowerCase().endsWith(".png")) {
            mFileType = StorageFileInfo.IS_IMG;
        } else if (mFileName.toLowerCase().endsWith(".mp4")
                || mFileName.toLowerCase().endsWith(".3gp")
                || mFileName.toLowerCase().endsWith(".avi")) {
            mFileType = StorageFileInfo.IS_MP4;
            mDuration = StorageUtils.formatDuration(this);
        } else if (mFileName.toLowerCase().endsWith(".mp3")
                || mFileName.toLowerCase().endsWith(".wav")
                || mFileName.toLowerCase().endsWith(".aac")) {
            mFileType = StorageFileInfo.IS_AUDIO;
        } else if (mFileName.toLowerCase().endsWith(".log")) {
            mFileType = StorageFileInfo.IS_LOG;
        } else {
            mFileType = StorageFileInfo.IS_UNKNOW;
        }
    }

    public int getFileType() {
        return mFileType;
    }

    public String getDeleteTime() {
        return mDeleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.mDeleteTime = deleteTime;
    }

    /**
     * The match is case-sensitive and may occur anywhere in the name, so imp or Imp does not
     * count.
     */
    public boolean isIMP() {
        return mFileName.contains("IMP");
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        this.mDuration = duration;
    }

    public int getDurationInt() {
        return mDurationInt;
    }

    public void setDurationInt(int mDurationInt) {
        this.mDurationInt = mDurationInt;
    }

    public static final int IS_IMG = 0;
    public static final int IS_MP4 = 1;
    public static final int IS_AUDIO = 2;
    public static final int IS_LOG = 3;
    public static final int IS_MAP = 4;
    public static final int IS_UNKNOW = -1;
}
