/*
 * Holiday data from the server, held as three nested lists. A single day's entry is reached
 * through data, then holiday, then list. Each level is a List that stays null when absent.
 */
package com.zenlalio.mrec.comm.entity;

import java.util.List;

/**
 * 节假日接口应答: data[].holiday[].list[] 为 {date, status}
 */

public class HolidayDataBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private List<HolidayBean> holiday;

        public List<HolidayBean> getHoliday() {
            return holiday;
        }

        public static class HolidayBean {
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            public static class ListBean {
                /**
                 * The date and status stay as the server's strings, and nothing here parses them.
                 */
                private String date;
                private String status;

                public String getDate() {
                    return date;
                }

                public String getStatus() {
                    return status;
                }
            }
        }
    }
}
