// Stand-in for com.hyphenate.util.DateUtils of the Hyphenate chat SDK (not served by any registry):
// only getTodayStartAndEndTime, today from 00:00:00.000 to 23:59:59.999.
package com.hyphenate.util;

import java.util.Calendar;

public class DateUtils {

    public static TimeInfo getTodayStartAndEndTime() {
        Calendar calStart = Calendar.getInstance();
        calStart.set(Calendar.HOUR_OF_DAY, 0);
        calStart.set(Calendar.MINUTE, 0);
        calStart.set(Calendar.SECOND, 0);
        calStart.set(Calendar.MILLISECOND, 0);

        Calendar calEnd = Calendar.getInstance();
        calEnd.set(Calendar.HOUR_OF_DAY, 23);
        calEnd.set(Calendar.MINUTE, 59);
        calEnd.set(Calendar.SECOND, 59);
        calEnd.set(Calendar.MILLISECOND, 999);

        TimeInfo info = new TimeInfo();
        info.setStartTime(calStart.getTimeInMillis());
        info.setEndTime(calEnd.getTimeInMillis());
        return info;
    }
}
