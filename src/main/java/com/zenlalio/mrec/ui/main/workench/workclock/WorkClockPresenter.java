/*
 * Builds a punch record from a time, a record id and a position, sets its valid flag by time of
 * day, and stores it in DailyPunchCache under that day's date. The two shorter savePunch overloads
 * pass null for the missing address, time and remark and end in the full one.
 */
package com.zenlalio.mrec.ui.main.workench.workclock;

import android.annotation.SuppressLint;

import com.zenlalio.mrec.database.greendao.b.DailyPunchCache;
import com.zenlalio.mrec.database.greendao.a.PunchRecord;
import com.zenlalio.mrec.ui.base.Presenter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WorkClockPresenter<V extends WorkClockView> extends Presenter<V> {

    public void savePunch(Date date, int recordId, double latitude,
                          double longitude) {
        savePunch(date, recordId, latitude, longitude, null);
    }

    public void savePunch(Date date, int recordId, double latitude,
                          double longitude, String address) {
        savePunch(date, recordId, latitude, longitude, address, null, null);
    }

    @SuppressLint("WrongConstant")
    public void savePunch(Date date, int recordId, double latitude,
                          double longitude, String address, String time, String remark) {
        // The yyyy-MM-dd key groups punches by date in the cache, and the full timestamp goes into
        // time; both are formatted in the device's default time zone.
        String key = new SimpleDateFormat("yyyy-MM-dd").format(date);
        String value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        PunchRecord punchRecord = new PunchRecord();
        punchRecord.recordId = recordId;
        punchRecord.longitude = longitude;
        punchRecord.latitude = latitude;
        // The punch time, as the record screen shows it.
        punchRecord.time = value;
        punchRecord.valid = false;
        punchRecord.address = address;
        punchRecord.date = key;
        punchRecord.remark = remark;
        // For record id 0, valid is set only after 09:00:00: 09:00:00 and 08:59 stay false, while
        // 09:00:01 and 10:15 become true.
        if (recordId == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            if (hour > 9 || (hour == 9 && (minute > 0 || second > 0))) {
                punchRecord.valid = true;
            }
        } else if (recordId == 1) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            calendar.get(Calendar.ERA);
            // For record id 1, any hour before 18 sets valid: 17:59 gives true and 18:00 gives
            // false. Other record ids keep valid false.
            if (hour < 18) {
                punchRecord.valid = true;
            } else if (hour < 6 && minute >= 0 && second > 0) {
                punchRecord.valid = true;
            }
        }
        DailyPunchCache.getInstance().savePunch(key, punchRecord);
    }
}
