/*
 * Server reply to approving or rejecting a join application: a result code, an error text and,
 * nested in data.data, a uid.
 */
package com.zenlalio.mrec.comm.entity;

/**
 * 审批入组申请应答
 */

public class UpdateApplyBean {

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
            /**
             * The uid is kept as a string.
             */
            private String uid;

            public String getUid() {
                return uid;
            }
        }
    }
}
