/*
 * Runs one event subscription from the subscriber side. subscribe hands a prepared SUBSCRIBE to a
 * new ClientTransaction with this object as its listener. The transaction's final responses and
 * its timeout come back here and go on to the listener as success, failure or termination;
 * provisional responses are dropped. NOTIFY requests arrive through onReceivedMessage, are
 * answered with 200 OK through the SipStack, and are reported with their Subscription-State.
 */
package com.zenlalio.mrec.ysip.stack.sip.dialog;

import com.zenlalio.mrec.ysip.stack.sip.address.RtspHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.Header;
import com.zenlalio.mrec.ysip.stack.sip.header.StatusLine;
import com.zenlalio.mrec.ysip.stack.sip.message.MessageFactory;
import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStackListener;
import com.zenlalio.mrec.ysip.stack.sip.transaction.ClientTransaction;
import com.zenlalio.mrec.ysip.stack.sip.transaction.TransactionListener;

/**
 * The subscriber side of an event subscription (RFC 6665): sends SUBSCRIBE requests and answers
 * the NOTIFY requests the stack hands to it.
 */
public class SubscriberDialog implements SipStackListener, TransactionListener {

    private final SipStack sipStack;
    private final String event;
    private final String id;
    private final SubscriberDialogListener listener;

    public SubscriberDialog(SipStack sipStack, String event, String id, SubscriberDialogListener listener) {
        this.sipStack = sipStack;
        this.event = event;
        this.id = id;
        this.listener = listener;
    }

    public String getEvent() {
        return event;
    }

    public String getId() {
        return id;
    }

    /**
     * Each call starts a separate transaction and adds nothing to the request, so it goes out as
     * built, for example by MessageFactory.createSubscribeRequest.
     */
    public void subscribe(RtspResponse request) {
        new ClientTransaction(sipStack, request, this).request();
    }

    @Override
    public void onTransProvisionalResponse(ClientTransaction transaction, RtspResponse response) {
    }

    @Override
    public void onTransSuccessResponse(ClientTransaction transaction, RtspResponse response) {
        StatusLine line = response.getStatusLine();
        listener.onSubscriptionSuccess(this, line.getCode(), line.getReason(), response);
    }

    @Override
    public void onTransFailureResponse(ClientTransaction transaction, RtspResponse response) {
        StatusLine line = response.getStatusLine();
        listener.onSubscriptionFailure(this, line.getCode(), line.getReason(), response);
    }

    @Override
    public void onTransTimeout(ClientTransaction transaction) {
        // A SUBSCRIBE that gets no final response is reported as the end of the subscription, not
        // as a failure.
        listener.onSubscriptionTerminated(this);
    }

    @Override
    public void onReceivedMessage(SipStack sipStack, RtspResponse message) {
        if (!message.isNotify()) {
            return;
        }
        // The 200 OK goes out before the headers are read and the listener is called, so the
        // notifier gets its answer even if the listener throws.
        sipStack.sendMessage(MessageFactory.createResponse(message, 200, null, null));
        Header stateHeader = message.getHeader("Subscription-State");
        // State is the text before the first semicolon and reason is its reason parameter. For
        // example, terminated;reason=timeout gives terminated and timeout, while
        // active;expires=600 gives active and null; both are null without the header.
        String state = stateHeader == null ? null : stateHeader.getValue().split(";")[0].trim();
        String reason = stateHeader == null ? null : stateHeader.getParameter("reason");
        RtspHeader from = message.getFromHeader().getAddress();
        // Only the first Contact is read, and RtspHeader drops its parameters.
        RtspHeader contact = message.hasContactHeader() ? new RtspHeader(message.getHeader("Contact").getValue()) : null;
        listener.onNotify(this, message.getToHeader().getAddress(), from, contact, state, reason, from.getDisplayName(), message);
        // After onNotify, a terminated state with reason timeout leads to the expired event, and
        // any other or missing reason leads to terminated; other states end nothing.
        if ("terminated".equalsIgnoreCase(state)) {
            if ("timeout".equalsIgnoreCase(reason)) {
                listener.onSubscriptionExpired(this);
            } else {
                listener.onSubscriptionTerminated(this);
            }
        }
    }
}
