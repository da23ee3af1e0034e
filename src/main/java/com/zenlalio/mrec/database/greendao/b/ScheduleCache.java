/*
 * Holds Schedule rows. Every caller reaches the same object through getInstance, and init must run
 * before any inherited call because getDao reads the session that init opens.
 */
package com.zenlalio.mrec.database.greendao.b;

import android.content.Context;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.database.greendao.a.Schedule;

import org.greenrobot.greendao.AbstractDao;

/**
 * Singleton over its own file, .ScheduleInfo.db. Insert, update, delete(M) and loadAll all come
 * from BaseCache.
 */
public class ScheduleCache extends BaseCache {

    private static ScheduleCache instance = null;

    public static Context appContext;

    public static ScheduleCache getInstance() {
        if (instance == null) {
            instance = new ScheduleCache();
        }

        return instance;
    }

    private ScheduleCache() {
        super();
    }

    public void init(Context context) {
        ScheduleCache.getInstance();
        super.open(context, Constants.getRootDirSlash() + ".ScheduleInfo.db");
        appContext = context;
    }

    @Override
    protected AbstractDao<Schedule, Long> getDao() {
        return daoSession.getScheduleInfoDataDao();
    }

    @Override
    protected Object findByKey(String account, String key) {
        return findSchedule(account, key);
    }

    protected Schedule findSchedule(String account, String fileName) {
        return null;
    }
}
