/*
 * Checks that each local store writes through to its database or saved settings, so a fresh read
 * returns what was saved and not what is only held in memory. The settings test changes values
 * after saving and then reruns the application's onCreate. The cache tests open a second DAO
 * session on the cache's own file with reopen and load rows from it.
 */
package com.zenlalio.mrec.database;

import static org.junit.Assert.assertEquals;

import com.zenlalio.mrec.comm.ylcamera.YCameraParam;
import com.zenlalio.mrec.MrecApp;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.greendao.DaoMaster;
import com.zenlalio.mrec.database.greendao.DaoSession;
import com.zenlalio.mrec.database.greendao.PunchInfoDataDao;
import com.zenlalio.mrec.database.greendao.a.DailyPunch;
import com.zenlalio.mrec.database.greendao.a.PunchRecord;
import com.zenlalio.mrec.database.greendao.a.Schedule;
import com.zenlalio.mrec.database.greendao.b.DailyPunchCache;
import com.zenlalio.mrec.database.greendao.b.ScheduleCache;
import com.zenlalio.mrec.ysip.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Settings, contacts, schedules and punches survive a restart. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /** A session of its own on the cache's file, as after a restart (the caches keep entities in memory). */
    private static DaoSession reopen(String name) {
        // The path is the root directory plus the cache's file name, so this helper opens the same
        // database. A session of its own holds none of the cache's loaded entities, so a load
        // reads the rows on disk.
        return new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(),
                Constants.getRootDirSlash() + name, null).getWritableDb()).newSession();
    }

    @Test
    public void settingsAndContactsReadBackAfterRestart() {
        LocalParam param = ParamStore.getInstance().getParam();
        param.mToken = "token-1";
        param.mLoginType = 0;
        param.yCameraParamBack = new YCameraParam();
        param.yCameraParamBack.mSupportPreviewSizes.add("1280X720");
        ParamStore.getInstance().save();
        DatabaseManager.getInstance().getParam().mRtmpPort = 1935;
        DatabaseManager.getInstance().save();
        ContactsBean.DataBeanX.DataBean contact = new ContactsBean.DataBeanX.DataBean();
        contact.setId("7");
        contact.setFull_name("Li Lei");
        ContactsStore.getInstance().contacts.add(contact);
        ContactsStore.getInstance().save();

        // Both changes come after the saves and are never saved. Reading "unsaved" or an empty
        // list below would mean onCreate kept the in-memory state instead of reloading what save
        // wrote.
        param.mToken = "unsaved";
        ContactsStore.getInstance().contacts.clear();
        ((MrecApp) RuntimeEnvironment.getApplication()).onCreate();

        LocalParam back = ParamStore.getInstance().getParam();
        assertEquals("token-1", back.mToken);
        assertEquals(0, back.mLoginType);
        // The nested camera parameter object and its list must come back too, so the saved form
        // holds nested objects and not only top-level fields.
        assertEquals("1280X720", back.yCameraParamBack.mSupportPreviewSizes.get(0));
        assertEquals(1935, DatabaseManager.getInstance().getParam().mRtmpPort);
        assertEquals(1, ContactsStore.getInstance().contacts.size());
        assertEquals("Li Lei", ContactsStore.getInstance().contacts.get(0).getFull_name());
    }

    @Test
    public void schedulesAndRemarksStoredAndReadBack() {
        Schedule schedule = new Schedule();
        schedule.setTitle("patrol");
        schedule.setNote("gate 3");
        schedule.setTags(Arrays.asList("a", "b"));
        schedule.setSortOrder(2);
        ScheduleCache.getInstance().insert(schedule);
        // The note changes after the insert, so "gate 4" below shows that update rewrote the row
        // the insert created, found by its row id.
        schedule.setNote("gate 4");
        ScheduleCache.getInstance().update(schedule);

        Schedule back = reopen(".ScheduleInfo.db").getScheduleInfoDataDao().load(schedule.getRowId());
        assertEquals("patrol", back.getTitle());
        assertEquals("gate 4", back.getNote());
        assertEquals(Arrays.asList("a", "b"), back.getTags());
        assertEquals(2, back.getSortOrder());
    }

    @Test
    public void punchesOfADayAreUpsertedByRecordId() {
        DailyPunchCache.getInstance().savePunch("2024-03-01", punch(1, "gate"));
        DailyPunchCache.getInstance().savePunch("2024-03-01", punch(2, "hall"));
        // Record id 1 is saved again for the same day. An upsert by record id replaces the first
        // entry in place, so the day keeps two punches: the new address first, record 2 second.
        DailyPunchCache.getInstance().savePunch("2024-03-01", punch(1, "yard"));

        DailyPunch day = reopen(".PunchInfo.db").getPunchInfoDataDao().queryBuilder()
                .where(PunchInfoDataDao.Properties.MDateDay.eq("2024-03-01")).unique();
        assertEquals(2, day.getPunches().size());
        assertEquals("yard", day.getPunches().get(0).address);
        assertEquals("hall", day.getPunches().get(1).address);
    }

    private static PunchRecord punch(int id, String address) {
        PunchRecord punch = new PunchRecord();
        punch.recordId = id;
        punch.address = address;
        return punch;
    }
}
