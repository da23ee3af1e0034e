/*
 * Gathers every local setting in one flat object that ParamStore serializes whole with Gson:
 * account and login data, server, FTP, upgrade and mail addresses, notification switches,
 * recording options and per-camera parameters. The field initializers are the values of a fresh
 * install. Gson creates the object through its no-argument constructor, so a field missing from
 * stored JSON keeps its initializer.
 */
package com.zenlalio.mrec.database;

import com.zenlalio.mrec.comm.ylcamera.YCameraParam;

/**
 * 本地参数, 由 ParamStore 保存
 */
public class LocalParam {
    // 帐号
    public String mUsername = "";
    public String mPassword = "";
    /**
     * MainActivity treats an empty or null token as logged out, even when mLoginType is set.
     */
    public String mToken = "";
    public String mNickname = "";
    public String mFullName = "";
    public String mBindPhone = "";
    public String mThreeToken = "";
    public String mThreeUserNickNmae = "";
    public String mThreeUserIcon = "";
    public String mThreeUserId = "";
    public String mCustomerId = "";
    public String mCustomerSecret = "";
    public String mFeedbackContact = "";
    // -1 未登录, 0 手机, 1 QQ, 2 微信
    public int mLoginType = -1;
    // Constants.IDENTITY
    public int mIdentity = 0;
    // 云空间 MB
    public long mCloudCapacity = 0;
    /**
     * While this is true and there is no login, MainActivity opens SelectRegisterActivity instead
     * of LoginActivity.
     */
    public boolean mFirstUse = true;

    // 服务器
    // 注册、绑定界面输入的平台地址 (ServerApi), getDevParams 只写 FTP 的地址
    public String mServerHost = "";
    public String mFTPServerIP = "";
    public String mFTPServerUsername = "";
    public String mFTPServerPassword = "";
    /**
     * 21 is the standard FTP control port.
     */
    public int mFTPServerPort = 21;
    public String mWebHost = "";
    public int mWebPort = 0;
    // 升级服务器, 空时用 UpgradeManager 自带的地址
    public String mUpgradeServerIP = "";
    public int mUpgradeServerPort = 21;
    // 意见反馈的邮件服务器, 主机为空时用 MailHelper 自带的设置
    public String mMailHost = "";
    /**
     * 25 is the standard SMTP port.
     */
    public int mMailPort = 25;
    public String mMailSender = "";
    public String mMailPassword = "";
    public boolean mMailSsl = false;

    // 消息通知
    public boolean mNewMsgNotif = true;
    public boolean mVoiceVideoNotif = true;
    public boolean mShowMsgDetails = true;
    public boolean mNotifSound = true;
    public boolean mNotifVibration = true;
    public boolean mAutoPlaySound = true;
    public boolean mAutoUpload = false;

    // 录制
    public int mBroadcast = 1;
    public int mTone = 1;
    public int mGps = 0;
    public int mPnumWatermark = 0;
    public int mColorMode = 0;
    public int mBurstCnt = 0;
    public int mVideoRes = 0;
    public int mSnapRes = 0;
    public int mVideoQuality = 0;
    public int mVideoPacktime = 0;
    public int mVCodecType = 0;
    public int mRecordMode = 0;
    public String mWatermark = "";
    public String mLastFile = "";
    public String mZfyParameters = "";
    // 执法仪 (UDP 8081, FTP 2221), 空时用 UdpManager 的本机地址 .1
    public String mZfyServerIP = "";
    public int mZfyUdpPort = 8081;
    public int mZfyFtpPort = 2221;
    // 节假日接口, 空时用 MemoPresenter 自带的地址
    public String mHolidayUrl = "";
    /** Null until the preview has read each camera's parameters once. */
    public YCameraParam yCameraParamBack;
    /**
     * Same as yCameraParamBack, but for the front camera; both are saved inside the same JSON as
     * the other fields.
     */
    public YCameraParam yCameraParamFront;

    @Override
    public String toString() {
        // Includes only identity and FTP address fields, so the password, tokens and secrets never
        // appear in this text.
        return "LocalParam[user=" + mUsername + ", loginType=" + mLoginType + ", identity=" + mIdentity
                + ", customerId=" + mCustomerId + ", ftp=" + mFTPServerIP + ":" + mFTPServerPort + "]";
    }
}
