/*
 * Holds one day's punch records under a date string, with a Long row id as the stored key.
 * DailyPunchCache finds a day by its date, changes the list from getPunches in place, then writes
 * the whole object back.
 */
package com.zenlalio.mrec.database.greendao.a;

import java.util.ArrayList;

public class DailyPunch {
    private Long rowId;
    public String date;
    public ArrayList<PunchRecord> punches;

    public DailyPunch(Long rowId, String date, ArrayList<PunchRecord> punches) {
        this.rowId = rowId;
        this.date = date;
        this.punches = punches;
    }

    public DailyPunch() {
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<PunchRecord> getPunches() {
        return punches;
    }

    public void setPunches(ArrayList<PunchRecord> punches) {
        this.punches = punches;
    }
}
