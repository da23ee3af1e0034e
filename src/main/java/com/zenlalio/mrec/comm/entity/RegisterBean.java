/*
 * Server reply to a registration: a result code, an error text and a two-level data wrapper.
 */
package com.zenlalio.mrec.comm.entity;

/**
 * 注册应答, 创建组织时 data.data.groupNo 为新组织号
 */

public class RegisterBean {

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
             * The only payload. It is read through getData().getData(), with each level checked
             * for null.
             */
            private String groupNo;

            public String getGroupNo() {
                return groupNo;
            }
        }
    }
}
