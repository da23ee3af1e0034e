/*
 * One punch entry with its place, coordinates, time, remark and validity flag; DailyPunchCache
 * matches entries by recordId.
 */
package com.zenlalio.mrec.database.greendao.a;

public class PunchRecord {
    public int recordId;
    public String address;
    public double longitude;
    public double latitude;
    public String remark;
    public String time;
    public String date;
    public boolean valid;
}
