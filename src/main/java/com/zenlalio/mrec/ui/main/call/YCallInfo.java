package com.zenlalio.mrec.ui.main.call;

import java.io.Serializable;

public class YCallInfo implements Serializable {
    public static final int T_CALL_AUDIO = 0;
    public static final int T_CALL_VIDEO_SENDONLY = 1;
    public static final int T_CALL_VIDEO_SENDRECV = 2;

    public static final String key = "ycallinfo";
    //呼叫开始时间
    public long mStartTime = 0;
    public String mRemoteName;
    public int mType;
    //呼入/呼出
    public boolean mCallIn;
    //手机/pc
    public boolean mPc;

    public String mSn;

    public int mdevtype;

    public YCallInfo(String remoteName, int type,
                     boolean callIn, boolean pc ,String sn,int devttype) {
        mRemoteName = remoteName;
        mType = type;
        mCallIn = callIn;
        mPc = pc;
        mSn = sn;
        mdevtype = devttype;
    }

    @Override
    public String toString() {
        return "[" + mRemoteName + ":callin:" + mCallIn + ":type:" + mType + ":pc:" + mPc+"  " +
                "devtype:"+mdevtype +" mSn:"+mSn+"]";
    }
}
