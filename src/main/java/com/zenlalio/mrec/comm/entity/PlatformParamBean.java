/*
 * Models a platform reply as a return code, an error message and an optional block of service
 * endpoints. DataBean groups host, port and credential fields for several services with public
 * fields. Both toString methods build one-line log text, and the outer one inlines the data block
 * after a line break.
 */
package com.zenlalio.mrec.comm.entity;

/**
 * 统一的平台参数类
 */

public class PlatformParamBean {
    /*
        code 返回码
        errMsg 错误描述
        data 返回数据对象
     */

    private String code;
    private String errMsg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // A missing data block prints as "null" after the newline, because string concatenation
        // calls String.valueOf on it.
        return "{code=" + code + "  errMsg=" + errMsg + "\n" + data + "}";
    }

    /**
     * Port fields are ints, so a port that was never filled in reads as 0 rather than null, while
     * host and user fields read as null.
     */
    public static class DataBean {
        public String ftp_host;
        public int ftp_port;
        public String ftp_user;
        public String ftp_password;
        public int rtmp_port;
        public String rtmp_host;
        public int sip_port;
        public String sip_host;
        public String app_host;
        public int app_port;
        public String app_user;
        public String app_pwd;

        public String web_host;
        public int web_port;


        @Override
        public String toString() {
            // passwords are masked so they never end up in logs
            return "[sip " + sip_host + ":" + sip_port
                    + "]   [ftp " + ftp_host + ":" + ftp_port + ":" + ftp_user + ":" + "***"
                    + "]  [app " + app_host + ":" + app_port + ":" + app_user + ":" + "***"
                    + "]  [rtmp " + rtmp_host + ":" + rtmp_port + "]"
                    + "[web " + web_host + ":" + web_port + "]";
        }
    }


}
