/*
 * Plain holder of server settings that DatabaseManager turns into JSON field by field, so renaming
 * a field loses the value stored under its old name.
 */
package com.zenlalio.mrec.ysip.database;

/**
 * SIP、集群、RTMP 服务器参数, 由 DatabaseManager 保存
 */
public class SipLocalParam {
    public String mServerUsername = "";
    public String mServerPassword = "";
    public String mServerIP = "";
    public int mServerPort = 0;

    // 多个地址用 "#" 分隔
    public String mAppIP = "";
    public int mAppPort = 0;
    public String mAppUser = "";
    public String mAppPwd = "";

    public String mRtmpIP = "";
    public int mRtmpPort = 0;
    public String mRtmpUser = "";
}
