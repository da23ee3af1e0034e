/*
 * Generic server reply made of a result code, an error text and a two-level data wrapper.
 */
package com.zenlalio.mrec.comm.entity;

/**
 * 通用应答, 上传头像时 data.data.fileName 为服务器上的文件名
 */

public class CommonBean {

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
         * Either data level can be null, so reaching fileName needs a null check at each step.
         */
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private String fileName;

            public String getFileName() {
                return fileName;
            }
        }
    }
}
