/*
 * Lazily created singleton with no state of its own. release drops the instance, so the next
 * getInstance builds a fresh one.
 */
package com.zenlalio.mrec.comm.transfer;

import android.content.Context;

/**
 * 下载管理, 主界面退出时释放
 */
public class DownloadManager {

    private static DownloadManager instance = null;

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void release() {
        // Locks the class, which is the same monitor the synchronized static getInstance uses.
        synchronized (DownloadManager.class) {
            instance = null;
        }
    }
}
