/*
 * Shared base for the database-backed caches. open builds a DevOpenHelper, DaoMaster and
 * DaoSession for one file, and each subclass supplies the DAO from that session plus a key lookup.
 * Generic insert, update, delete and loadAll then run against that DAO, so open must run first.
 */
package com.zenlalio.mrec.database.greendao.b;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.zenlalio.mrec.database.greendao.DaoMaster;
import com.zenlalio.mrec.database.greendao.DaoSession;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * Subclasses extend the raw type, so M and K become Object there and their findByKey overrides
 * return Object.
 */
public abstract class BaseCache<M, K> {

    private DaoMaster.DevOpenHelper helper = null;
    private DaoMaster daoMaster = null;
    protected DaoSession daoSession = null;

    /**
     * Opens all four caches, each on its own database file.
     */
    public static void initAll(Context context) {
        StorageFileCache.getInstance().init(context);
        ScheduleCache.getInstance().init(context);
        DailyPunchCache.getInstance().init(context);
        AssistantCache.getInstance().init(context);
    }

    public BaseCache() {
    }

    /**
     * Each of the three objects is made only while still null, so a later call, even with another
     * name, keeps the first database.
     */
    public void open(Context context, String name) {
        if (helper == null) {
            helper = new DaoMaster.DevOpenHelper(context, name, null);
        }

        if (daoMaster == null && helper != null) {
            daoMaster = new DaoMaster(helper.getWritableDb());
        }

        if (daoSession == null && daoMaster != null) {
            daoSession = daoMaster.newSession();
        }
    }

    /**
     * The DAO returns the new row id, and any value of 0 or more counts as success.
     */
    public boolean insert(M m) {
        if (m == null) {
            return false;
        }

        long rowId = -1L;
        if ((rowId = getDao().insert(m)) >= 0) {
            return true;
        }
        return false;
    }

    public boolean update(M m) {
        if (m == null) {
            return false;
        }

        getDao().update(m);
        return true;
    }

    /**
     * Only SQLiteException becomes false; other exceptions propagate.
     */
    public boolean delete(M m) {
        if (m == null) {
            return false;
        }

        try {
            getDao().delete(m);
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * A null or empty key returns false without a query. Otherwise the row found by the subclass's
     * findByKey is deleted, and false means nothing matched.
     */
    public boolean delete(String account, String key) {
        if (key == null || key.length() == 0) {
            return false;
        }

        M file = findByKey(account, key);
        if (file != null) {
            getDao().delete(file);
            return true;
        }

        return false;
    }

    public List<M> loadAll() {
        return getDao().loadAll();
    }

    protected abstract AbstractDao<M, K> getDao();
    protected abstract M findByKey(String account, String key);
}
