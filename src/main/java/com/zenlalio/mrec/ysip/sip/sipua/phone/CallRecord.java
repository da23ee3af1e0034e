/*
 * Holds a call's number, display name, peer and connection flag, and report turns them into a
 * summary for one static listener shared by all records. report measures the duration from a start
 * time, picks a status code and rewrites the number. When a listener is set, it passes the number,
 * whole seconds, the status and two 0/1 flags for PC mode and video.
 */
package com.zenlalio.mrec.ysip.sip.sipua.phone;

import android.os.SystemClock;

public class CallRecord {
    private static CallRecordListener listener;

    String number;//电话号码
    String displayName;
    Object peer;
    boolean connected;
    Call call;
    public long startTime;
    private long durationMs;

    public String getNumber() {
        return number;
    }

    public void setNames(String number, String name) {
        this.number = number;
        this.displayName = name;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public Object getPeer() {
        return peer;
    }

    public void setPeer(Object p) {
        peer = p;
    }

    public void setConnected(boolean b) {
        connected = b;
    }
    public boolean isConnected() {
        return connected;
    }

    public void report(long startTime, boolean pcMode,boolean isAudio) {
        String number = getNumber();
        // A blank number returns before durationMs is updated, so getDuration keeps its earlier
        // value.
        if (number == null || number.trim().length() <= 0) {
            return;
        }
        // startTime is an elapsedRealtime start, and 0 means the call never started, which gives a
        // duration of 0.
        durationMs = startTime != 0 ? (SystemClock.elapsedRealtime() - startTime) : 0;

        // Status is 2 when not connected, 3 when connected with zero duration and 1 otherwise; a
        // call connected for 5000 ms gets 1.
        int status = 2;
        if (isConnected()) {
            status = durationMs == 0 ? 3 : 1;
        }
        Object peer = getPeer();
        CallerInfo caller = null;
        // A peer must be a CallerInfo or a CallerWrapper; any other type fails the cast.
        if (peer != null) {
            if(peer instanceof CallerInfo){
                caller = (CallerInfo) peer;
            }else{
                caller = ((CallerHolder.CallerWrapper) peer).caller;
            }
        }
        if (listener != null) {
            if(pcMode){
                number = "PC";
            }else{
                // A SIP URI keeps only the part between sip: and @, so sip:100@host becomes 100.
                if((number != null) && number.contains("@") && number.contains("sip:")) {
                    number = number.substring(number.indexOf("sip:") + "sip:".length(), number.indexOf("@"));
                }
            }
            // The cast applies before the division, so 65400 ms is reported as 65 seconds.
            listener.onCallRecorded(
                    number,
                    (int)durationMs/1000,
                    status,
                    pcMode?1: 0,
                    !isAudio?1: 0
            );
        }
    }

    public long getDuration(){
        return durationMs;
    }

    public interface CallRecordListener{
        public void onCallRecorded(String uri,  // caller/callee's number
                                   int duration,
                                   int type,
                                   int pcMode,
                                   int videoCall); // 0: 语音电话 1: 视频电话
    }
}
