/*
 * Server reply to creating a group: a result code, an error text and, in data.data, the new
 * group's id and group number.
 */
package com.zenlalio.mrec.comm.entity;

/**
 * 创建分组应答
 */

public class CreateGroup {

    private String code;
    private String errMsg;
    private DataBeanX data;

    public String getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private String id;
            /**
             * The group number is a separate value from id, and both are kept as strings.
             */
            private String groupNo;

            public String getId() {
                return id;
            }

            public String getGroupNo() {
                return groupNo;
            }
        }
    }
}
