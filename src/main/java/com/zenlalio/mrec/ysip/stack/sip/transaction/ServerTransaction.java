package com.zenlalio.mrec.ysip.stack.sip.transaction;

import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStackListener;

/**
 * A server transaction for a received request: it takes the request's retransmissions, so they
 * do not reach the method listener again.
 */
public class ServerTransaction implements SipStackListener {

    public ServerTransaction(SipStack sipStack, RtspResponse request, TransactionListener listener) {
        sipStack.addMethodListener(request.getTransactionId(), this);
    }
}
