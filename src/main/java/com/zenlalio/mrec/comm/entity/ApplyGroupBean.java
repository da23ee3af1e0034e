/*
 * Holds the server's reply listing applications to join an organisation. It carries a result code
 * and an error text, and data.data is a list of applicants, each with a mobile number and a
 * remark.
 */
package com.zenlalio.mrec.comm.entity;

import java.util.List;

/**
 * 加入组织的申请
 */
public class ApplyGroupBean {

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
        /**
         * Null unless it is set from outside, because the class has no setter or constructor for
         * it.
         */
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String user_mobile;
            private String remark;

            public String getUser_mobile() {
                return user_mobile;
            }

            public String getRemark() {
                return remark;
            }
        }
    }
}
