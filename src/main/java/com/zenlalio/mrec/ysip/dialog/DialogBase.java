package com.zenlalio.mrec.ysip.dialog;

import com.zenlalio.mrec.ysip.stack.sip.address.RtspHeader;
import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStackListener;

/**
 * Base of the dialogs: a status, the stack, a number for log lines, and the dialog's Call-ID and
 * addresses taken from the messages it sends and receives.
 */
public abstract class DialogBase implements SipStackListener {

    /** Where a dialog writes its log lines; none when null. */
    public interface Logger {
        void println(String message, int level);
    }

    private static int dialogCounter = 0;

    protected int status;
    protected SipStack sipStack;
    protected Logger log;
    protected int dialogNumber;
    protected String callId;
    protected RtspHeader localAddress;
    protected RtspHeader remoteAddress;

    public DialogBase(SipStack sipStack) {
        this.sipStack = sipStack;
        this.dialogNumber = ++dialogCounter;
    }

    protected void changeStatus(int status) {
        this.status = status;
    }

    protected boolean statusIs(int status) {
        return this.status == status;
    }

    /**
     * @param side 0 when we are the client of the message's transaction (From is local),
     *             1 when we are its server (To is local)
     */
    protected void update(int side, RtspResponse message) {
        callId = message.getCallIdHeader().getCallId();
        RtspHeader from = message.getFromHeader().getAddress();
        RtspHeader to = message.getToHeader().getAddress();
        localAddress = side == 0 ? from : to;
        remoteAddress = side == 0 ? to : from;
    }

    protected abstract int getStatus();

    public abstract boolean isEarly();

    public abstract boolean isConfirmed();

    public abstract boolean isTerminated();

    protected abstract void printLog(String message, int logLevel);
}
