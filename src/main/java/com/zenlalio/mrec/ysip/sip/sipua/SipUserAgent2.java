/*
 * Runs one SIP call at a time over a SipUserAgent and a SipStack. Registration, keepalives and
 * commands go through the SipUserAgent. Incoming INVITE, BYE and CANCEL requests arrive through
 * the stack's method listeners in onReceivedMessage, and answers to our INVITE arrive in the
 * transaction callbacks. The dialog (Call-ID, From/To values, CSeq, INVITE) is filled by
 * sendMessage or an incoming INVITE, and dialogRequest reads it for later requests. State changes
 * go through setState, startMedia and endCall, and each posts a CallStateEvent.
 */
package com.zenlalio.mrec.ysip.sip.sipua;

import android.util.Log;

import com.zenlalio.mrec.ysip.SipCommandSender;
import com.zenlalio.mrec.ysip.event.CallStateEvent;
import com.zenlalio.mrec.ysip.sip.codecs.Codec;
import com.zenlalio.mrec.ysip.sip.codecs.Codecs;
import com.zenlalio.mrec.ysip.stack.sip.address.RtspHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.CSeqHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.Header;
import com.zenlalio.mrec.ysip.stack.sip.message.MessageFactory;
import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;
import com.zenlalio.mrec.ysip.stack.sip.provider.MethodId;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStackListener;
import com.zenlalio.mrec.ysip.stack.sip.transaction.ClientTransaction;
import com.zenlalio.mrec.ysip.stack.sip.transaction.ServerTransaction;
import com.zenlalio.mrec.ysip.stack.sip.transaction.TransactionListener;

import org.greenrobot.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The call engine. It registers and exchanges the platform's MESSAGEs through a SipUserAgent,
 * and makes and takes one call at a time: INVITE with an SDP offer, 180 and 200 answers, ACK,
 * CANCEL and BYE. Each change of the call's state is posted as a CallStateEvent; the media of an
 * answered call goes over TCP to the address of the other side's SDP through
 * SipCommandSender.startMedia.
 */
public class SipUserAgent2 implements SipUaListener, SipStackListener, TransactionListener {
    /**
     * The methods whose requests the stack hands to this object; shutdown removes the same
     * listeners.
     */
    private static final String[] METHODS = {"INVITE", "ACK", "BYE", "CANCEL"};
    private final String logTag = "YL-UA2";

    private final SipStack stack;
    private final SipUserAgent ua;
    /**
     * Only contact is set in this class; sendMessage reads realm to build the From and To URIs.
     */
    private final SipAccount account = new SipAccount();
    private final String user;

    /** The call's state, as in CallStateEvent: 0 idle, 1 incoming, 2 outgoing, 3 answered. */
    public int callState;
    private String remoteName;
    private boolean isAdmin, isLocal;
    /**
     * The current call's INVITE, whether ours or the other side's. The 200, 486, 487, CANCEL and
     * ACK are built from it.
     */
    private RtspResponse invite;
    private ClientTransaction inviteTransaction;
    /** The dialog: Call-ID, our and their From/To values with tags, our last CSeq. */
    private String callId, local, remote;
    /**
     * The next BYE uses ++cseq. After our INVITE (cseq 1) it gets CSeq 2; for a call we received
     * (cseq 0) it gets CSeq 1.
     */
    private long cseq;
    /**
     * When the call was answered; endCall subtracts it to get the reported duration.
     */
    private long answeredAt;
    private Codec codec;

    /** @param server the registrar, host:port */
    public SipUserAgent2(SipStack stack, String user, String password, String server) {
        this.stack = stack;
        this.user = user;
        // Built from the user and the stack's own host and port, so the other side's in-dialog
        // requests come back to this stack.
        account.contact = "<sip:" + user + "@" + stack.getHost() + ":" + stack.getPort() + ">";
        ua = new SipUserAgent(stack, "<sip:" + user + "@" + server + ">", "sip:" + server, user, null, password,
                this, account, null, null, false);
        // These listeners are what route incoming call requests to onReceivedMessage.
        for (String method : METHODS) {
            stack.addMethodListener(new MethodId(method), this);
        }
    }

    public void register() {
        ua.scheduleRegister(0);
    }

    /** The registration has run out: register again. */
    public void expire() {
        if (ua.registerState == 3) {
            ua.registerState = 1;
        }
        register();
    }

    public void unregister() {
        ua.unregister();
    }

    public boolean isRegistered() {
        return ua.isRegistered();
    }

    public void keepAlive() {
        // The keepalive is a MESSAGE whose XML Notify body carries this user as DeviceID and a
        // fixed SN of 1. It is addressed to this same user.
        ua.sendMessage("<?xml version=\"1.0\"?>\n<Notify>\n<CmdType>Keepalive</CmdType>\n<SN>1</SN>\n<DeviceID>"
                + user + "</DeviceID>\n<Status>OK</Status>\n</Notify>", user, null);
    }

    public int sendCommand(String msg, String to, String uri) {
        return ua.sendMessage(msg, to, uri);
    }

    public void shutdown() {
        // Ends any current call first, so the other side is told before the listeners and the
        // transport go away.
        rejectCall();
        for (String method : METHODS) {
            stack.removeMethodListener(new MethodId(method));
        }
        ua.shutdown();
        stack.getTransport().close();
    }

    /** Calls target (a user name), with audio only or with video too; subject is not used. */
    public synchronized void sendMessage(String target, String subject, boolean audioOnly) {
        // Ignored unless the agent is idle and registered; no event is posted in that case.
        if (callState != 0 || !isRegistered()) {
            return;
        }
        RtspHeader to = new RtspHeader("<sip:" + target + "@" + account.realm + ">");
        invite = MessageFactory.createRequest(stack, "INVITE", to.getUrl(), to,
                new RtspHeader("<sip:" + user + "@" + account.realm + ">"), new RtspHeader(account.contact), null,
                "application/sdp", sdp(!audioOnly));
        // The dialog values are copied from the INVITE just built, so a later CANCEL, ACK or BYE
        // carries the same Call-ID and From/To with tags.
        callId = invite.getCallIdHeader().getCallId();
        local = invite.getFromHeader().getValue();
        remote = invite.getToHeader().getValue();
        cseq = 1;
        remoteName = target;
        isAdmin = false;
        isLocal = audioOnly;
        // The transaction waits 60 s for a final answer; if none comes, onTransTimeout ends the
        // call.
        inviteTransaction = new ClientTransaction(stack, invite, this, 60 * 1000);
        inviteTransaction.request();
        setState(2);
    }

    public synchronized void answerCall() {
        if (callState != 1) {
            return;
        }
        // The stored INVITE already holds our To tag from the 180, so the 200 carries the same tag
        // as the ringing answer.
        RtspResponse ok = MessageFactory.createResponse(invite, 200, null, new RtspHeader(account.contact));
        ok.setBody("application/sdp", sdp(!isLocal));
        stack.sendMessage(ok);
        // Media starts from the caller's SDP offer. An INVITE without a body gives an empty
        // string; startMedia then opens no codec but still marks the call answered.
        startMedia(invite.getBody() == null ? "" : invite.getBody());
    }

    /** Declines a ringing call, cancels our unanswered one, or hangs up. */
    public synchronized void rejectCall() {
        switch (callState) {
            case 1:
                // 486 Busy Here declines the ringing call; no transaction is kept for it.
                stack.sendMessage(MessageFactory.createResponse(invite, 486, null, null));
                break;
            case 2:
                inviteTransaction.terminate();
                // Under RFC 3261, a CANCEL must carry the INVITE's CSeq number and, after the Via
                // swap below, its Via, so the other side can match it to the INVITE.
                RtspResponse cancel = dialogRequest("CANCEL", invite.getCSeqHeader().getSequenceNumber());
                cancel.removeViaHeader();
                cancel.addViaHeader(invite.getViaHeader());
                new ClientTransaction(stack, cancel, this).request();
                break;
            case 3:
                // BYE is a new request within the dialog, so its CSeq goes up by one.
                new ClientTransaction(stack, dialogRequest("BYE", ++cseq), this).request();
                break;
            default:
                return;
        }
        // Every branch that reaches here ends the call at once, without waiting for the other
        // side's answer to the CANCEL or BYE.
        endCall();
    }

    @Override
    public synchronized void onReceivedMessage(SipStack sipStack, RtspResponse msg) {
        String method = msg.getMethod();
        // A BYE or CANCEL affects the call only when it carries the current Call-ID. Others still
        // get a 200 but change nothing.
        boolean inCall = callState != 0 && msg.getCallIdHeader().getCallId().equals(callId);
        if (method.equals("INVITE")) {
            // A second INVITE during any call state other than idle gets 486 Busy Here.
            if (callState != 0) {
                stack.sendMessage(MessageFactory.createResponse(msg, 486, null, null));
                return;
            }
            // The server transaction is created but not kept; responses are sent directly through
            // the stack.
            new ServerTransaction(stack, msg, null);
            String sdp = msg.getBody() == null ? "" : msg.getBody();
            RtspResponse ringing = MessageFactory.createResponse(msg, 180, null, new RtspHeader(account.contact));
            // The 180 added our To tag. Copying that To into the stored INVITE makes the later 200
            // or 486 carry the same tag.
            msg.setHeader(ringing.getToHeader());
            invite = msg;
            callId = msg.getCallIdHeader().getCallId();
            local = ringing.getToHeader().getValue();
            remote = msg.getFromHeader().getValue();
            cseq = 0;
            String from = msg.getFromHeader().getAddress().getUrl().toString();
            // The name is the part of the From URI between the first colon and the @; for example,
            // sip:1002@host gives 1002.
            remoteName = from.substring(from.indexOf(':') + 1).split("@")[0];
            isLocal = !sdp.contains("m=video");
            // A video offer is treated as the platform's when a=recvonly appears anywhere from the
            // first m=video onward. An a=recvonly only in the audio block before it does not
            // count.
            isAdmin = !isLocal && sdp.substring(sdp.indexOf("m=video")).contains("a=recvonly");
            stack.sendMessage(ringing);
            setState(1);
        } else if (method.equals("BYE") || method.equals("CANCEL")) {
            stack.sendMessage(MessageFactory.createResponse(msg, 200, null, null));
            // When a call that is still ringing is cancelled, the INVITE is also answered with 487
            // Request Terminated, as RFC 3261 requires.
            if (inCall && method.equals("CANCEL") && callState == 1) {
                stack.sendMessage(MessageFactory.createResponse(invite, 487, null, null));
            }
            // BYE ends the current call in any state. CANCEL ends it only while we are ringing, so
            // a CANCEL after we answered changes nothing.
            if (inCall && (method.equals("BYE") || callState == 1)) {
                endCall();
            }
        }
    }

    @Override
    public synchronized void onTransSuccessResponse(ClientTransaction transaction, RtspResponse response) {
        // Only the answer to the current outgoing INVITE counts; a 200 that arrives after the call
        // was cancelled or answered is dropped.
        if (transaction == inviteTransaction && callState == 2) {
            // The 200's To carries the callee's tag, which the ACK and any later BYE must use.
            remote = response.getToHeader().getValue();
            // The ACK for a 2xx reuses the INVITE's CSeq number and is sent directly, without a
            // transaction.
            RtspResponse ack = dialogRequest("ACK", invite.getCSeqHeader().getSequenceNumber());
            stack.sendMessage(ack);
            startMedia(response.getBody());
        }
    }

    @Override
    public synchronized void onTransFailureResponse(ClientTransaction transaction, RtspResponse response) {
        // A failure or timeout of the current outgoing INVITE ends the call; onTransTimeout passes
        // a null response here.
        if (transaction == inviteTransaction && callState == 2) {
            endCall();
        }
    }

    @Override
    public synchronized void onTransTimeout(ClientTransaction transaction) {
        onTransFailureResponse(transaction, null);
    }

    @Override
    public void onTransProvisionalResponse(ClientTransaction transaction, RtspResponse response) {
    }

    @Override
    public void onRegisterResult(SipUserAgent ua, RtspHeader from, RtspHeader to, String response) {
        Log.i(logTag, "register: " + response);
    }

    @Override
    public void onRegisterError(SipUserAgent ua, RtspHeader from, RtspHeader to, String response) {
        Log.e(logTag, "register: " + response);
    }

    @Override
    public void onSubscribeEnded(SipUserAgent ua, boolean subscribed, int ms, String reason) {
    }

    /** A request in the call's dialog, to the other side. */
    private RtspResponse dialogRequest(String method, long sequence) {
        // From, To and CSeq are set again below. This makes the request use the stored values,
        // tags included, and the given number instead of whatever createRequest chose.
        RtspHeader to = new RtspHeader(remote);
        RtspResponse req = MessageFactory.createRequest(stack, method, to.getUrl(), to, new RtspHeader(local), null,
                callId, null, null);
        req.setHeader(new Header("From", local));
        req.setHeader(new Header("To", remote));
        // For example, sequence 2 with BYE gives "CSeq: 2 BYE".
        req.setCSeqHeader(new CSeqHeader(new Header("CSeq", sequence + " " + method)));
        return req;
    }

    /** Our SDP: PCMU and PCMA, and H.264 video when asked, over TCP that we open (RFC 4145). */
    private String sdp(boolean video) {
        // The stack host serves as both the origin and the connection address. Port 9 with
        // a=setup:active follows RFC 4145 for the side that opens the TCP connection.
        String host = stack.getHost();
        return "v=0\r\no=" + user + " 0 0 IN IP4 " + host + "\r\ns=Play\r\nc=IN IP4 " + host + "\r\nt=0 0\r\n"
                + "m=audio 9 TCP/RTP/AVP 0 8\r\na=rtpmap:0 PCMU/8000\r\na=rtpmap:8 PCMA/8000\r\na=setup:active\r\n"
                + (video ? "m=video 9 TCP/RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=setup:active\r\n" : "");
    }

    /** Opens the codec the other side's SDP chose and sends to its address; the call is answered. */
    private void startMedia(String sdp) {
        // Uses the first c= address, and the port and first payload type of the first m=audio
        // line. For example, "m=audio 30000 TCP/RTP/AVP 8" opens A-law toward port 30000. If
        // either line is missing, no media starts, but the call is still marked answered.
        Matcher ip = Pattern.compile("c=IN IP4 (\\S+)").matcher(sdp);
        Matcher audio = Pattern.compile("m=audio (\\d+) \\S+ (\\d+)").matcher(sdp);
        if (ip.find() && audio.find()) {
            codec = Codecs.get(Integer.parseInt(audio.group(2)));
            codec.open();
            SipCommandSender.getInstance().startMedia(user, ip.group(1), Integer.parseInt(audio.group(1)),
                    (byte) 1, (byte) 1, codec, isAdmin);
        }
        answeredAt = System.currentTimeMillis();
        setState(3);
    }

    private void endCall() {
        // Only an answered call gets a duration; a call that ends while ringing or dialing reports
        // 0.
        long duration = callState == 3 ? System.currentTimeMillis() - answeredAt : 0;
        SipCommandSender.getInstance().releaseMedia();
        if (codec != null) {
            codec.close();
            codec = null;
        }
        // The state is set directly instead of through setState, so the only event posted is the
        // one below carrying the duration.
        callState = 0;
        EventBus.getDefault().post(new CallStateEvent(0, remoteName, isAdmin, isLocal, duration));
    }

    private void setState(int state) {
        callState = state;
        EventBus.getDefault().post(new CallStateEvent(state, remoteName, isAdmin, isLocal, 0));
    }
}
