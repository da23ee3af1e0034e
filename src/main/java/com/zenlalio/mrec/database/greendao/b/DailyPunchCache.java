/*
 * Stores one DailyPunch row per day in .PunchInfo.db and merges single punch records into it.
 * savePunch looks the day up by date and replaces the record with the same recordId or appends a
 * new one. It then writes the day back, or inserts a fresh day holding just that record.
 */
package com.zenlalio.mrec.database.greendao.b;

import android.content.Context;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.database.greendao.PunchInfoDataDao;
import com.zenlalio.mrec.database.greendao.a.DailyPunch;
import com.zenlalio.mrec.database.greendao.a.PunchRecord;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;

public class DailyPunchCache extends BaseCache {

    private static DailyPunchCache instance = null;

    public static Context appContext;

    public static DailyPunchCache getInstance() {
        if (instance == null) {
            instance = new DailyPunchCache();
        }

        return instance;
    }

    private DailyPunchCache() {
        super();
    }

    public void init(Context context) {
        DailyPunchCache.getInstance();
        super.open(context, Constants.getRootDirSlash() + ".PunchInfo.db");
        appContext = context;
    }

    @Override
    protected AbstractDao<DailyPunch, Long> getDao() {
        return daoSession.getPunchInfoDataDao();
    }

    @Override
    public Object findByKey(String account, String key) {
        return findByDay(account, key);
    }

    /**
     * account is ignored, so the day alone selects the row, and unique() gives null when no day
     * matches.
     */
    public DailyPunch findByDay(String account, String day) {

        if (day == null) {
            throw new NullPointerException("key is null!");
        }

        return getDao().queryBuilder().where(PunchInfoDataDao.Properties.MDateDay.eq(day)).unique();
    }

    public void savePunch(String day, PunchRecord punch) {
        DailyPunch daily = findByDay(null, day);
        if (daily != null) {
            ArrayList<PunchRecord> punches = daily.getPunches();
            boolean find = false;
            // Example: a day holding records 1 and 2 that receives record 2 replaces it in place,
            // while record 3 is appended after them.
            for (PunchRecord punch1:punches) {
                if (punch1.recordId == punch.recordId) {
                    // indexOf finds punch1 itself because PunchRecord keeps identity equality. set
                    // keeps the list size, and the break ends the loop at once.
                    punches.set(punches.indexOf(punch1), punch);
                    find = true;
                    break;
                }
            }

            if (!find) {
                punches.add(punch);
            }
            // The whole day, list included, is written back under its row id.
            getDao().update(daily);
        } else {
            ArrayList<PunchRecord> list = new ArrayList<>();
            list.add(punch);
            DailyPunch punchToDb = new DailyPunch(null, day, list);
            punchToDb.setDate(day);
            getDao().insert(punchToDb);
        }
    }
}
