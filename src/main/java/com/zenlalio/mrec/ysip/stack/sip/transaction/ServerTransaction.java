package com.zenlalio.mrec.ysip.stack.sip.transaction;

import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;
import com.zenlalio.mrec.ysip.stack.sip.provider.Identifier;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipConstants;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStackListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A server transaction for a received request: it takes the request's retransmissions, so they
 * do not reach the method listener again, and leaves the stack after 64*T1, when they have ended.
 */
public class ServerTransaction implements SipStackListener {

    private static final Timer timer = new Timer("YL-SipServerTransactions", true);

    public ServerTransaction(final SipStack sipStack, RtspResponse request, TransactionListener listener) {
        final Identifier transactionId = request.getTransactionId();
        sipStack.addMethodListener(transactionId, this);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sipStack.removeMethodListener(transactionId);
            }
        }, SipConstants.TRANSACTION_TIMEOUT);
    }
}
