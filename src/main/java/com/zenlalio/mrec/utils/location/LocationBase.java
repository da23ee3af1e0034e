/*
 * Holds the state shared by location providers: the application context, a locale-based
 * availability flag, the started flag and the lock object that subclasses synchronize on.
 */
package com.zenlalio.mrec.utils.location;

import android.content.Context;

import com.zenlalio.mrec.utils.SystemUtils;

public abstract class LocationBase {
    public Context appContext;
    public boolean available;
    public boolean started;
    public byte[] lock = new byte[0];

    /**
     * 初始化
     */
    public void init(Context context) {
        available = SystemUtils.isChineseLocale();
        appContext = context.getApplicationContext();
    }
}
