/*
 * Runs one outgoing request on a timer shared by all instances until the first final response,
 * timeout or terminate(). request() registers this object with the SipStack under the request's
 * transaction id, sends the request, and schedules both the doubling resends and the timeout task.
 * end() is the single gate, synchronized on this object, that sets terminated, cancels both tasks
 * and unregisters. Because of it, the listener receives at most one of success, failure or
 * timeout. Provisional responses are passed on only while the transaction has not terminated.
 */
package com.zenlalio.mrec.ysip.stack.sip.transaction;

import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;
import com.zenlalio.mrec.ysip.stack.sip.provider.Identifier;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipConstants;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStackListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A client transaction over UDP with the non-INVITE rules of RFC 3261 §17.1.2, INVITE included:
 * sends the request, resends it after T1, 2*T1, ... up to T2 until a final response, and times
 * out after the timeout.
 */
public class ClientTransaction implements SipStackListener {

    /**
     * One daemon thread runs every resend and timeout task of every client transaction in turn, so
     * a slow listener callback in a timeout task delays the others. Being a daemon, it does not
     * keep the process alive.
     */
    private static final Timer timer = new Timer("YL-SipTransactions", true);

    private final SipStack sipStack;
    private final RtspResponse request;
    private final TransactionListener listener;
    private final int timeout;
    private final Identifier transactionId;
    private TimerTask retransmission;
    private TimerTask timeoutTask;
    private boolean terminated;

    public ClientTransaction(SipStack sipStack, RtspResponse request, TransactionListener listener) {
        this(sipStack, request, listener, SipConstants.TRANSACTION_TIMEOUT);
    }

    /** @param timeout milliseconds without a final response before onTransTimeout */
    public ClientTransaction(SipStack sipStack, RtspResponse request, TransactionListener listener, int timeout) {
        this.sipStack = sipStack;
        this.request = request;
        this.listener = listener;
        this.timeout = timeout;
        // Read once, so registration in request() and removal in terminate() use the same key.
        this.transactionId = request.getTransactionId();
    }

    public String getTransactionMethod() {
        return request.getMethod();
    }

    public RtspResponse getRequestMessage() {
        return request;
    }

    public Identifier getTransactionId() {
        return transactionId;
    }

    public synchronized void request() {
        // Registered before the send, so a fast response already finds this transaction in the
        // stack.
        sipStack.addMethodListener(transactionId, this);
        sipStack.sendMessage(request);
        // The first resend comes after T1, which is 500 ms.
        scheduleRetransmission(SipConstants.RETRANSMISSION_TIMEOUT);
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // end() returns false when a final response or terminate() came first, so a
                // timeout is reported only when neither did.
                if (end()) {
                    listener.onTransTimeout(ClientTransaction.this);
                }
            }
        };
        // The default is 32000 ms, after which the repeating resends are cancelled by end().
        timer.schedule(timeoutTask, timeout);
    }

    private void scheduleRetransmission(final int delay) {
        retransmission = new TimerTask() {
            @Override
            public void run() {
                // This uses the same lock as terminate(), so a task that had already started when
                // it was cancelled still sees terminated and neither resends nor reschedules.
                synchronized (ClientTransaction.this) {
                    if (!terminated) {
                        sipStack.sendMessage(request);
                        // The delay doubles up to T2. Resends go at 500, 1500, 3500, 7500 and
                        // 11500 ms, then every 4000 ms until the timeout.
                        scheduleRetransmission(Math.min(2 * delay, SipConstants.MAX_RETRANSMISSION_TIMEOUT));
                    }
                }
            }
        };
        timer.schedule(retransmission, delay);
    }

    @Override
    public void onReceivedMessage(SipStack sipStack, RtspResponse message) {
        // Requests that carry this transaction id are ignored. Only responses drive the
        // transaction.
        if (message.isRequest()) {
            return;
        }
        int code = message.getStatusLine().getCode();
        // A 1xx response leaves the transaction running, and the resends continue.
        if (code < 200) {
            if (!terminated) {
                listener.onTransProvisionalResponse(this, message);
            }
        } else if (end()) {
            // A 2xx is a success. Codes from 300 up are failures.
            if (code < 300) {
                listener.onTransSuccessResponse(this, message);
            } else {
                listener.onTransFailureResponse(this, message);
            }
        }
    }

    /** Ends the transaction; @return false when it had already ended */
    private synchronized boolean end() {
        if (terminated) {
            return false;
        }
        terminate();
        return true;
    }

    /**
     * After this, end() returns false, so no success, failure or timeout callback follows. Calling
     * it again only repeats the cancels and the removal.
     */
    public synchronized void terminate() {
        terminated = true;
        if (retransmission != null) {
            retransmission.cancel();
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }
        // Later messages with this id fall through to the method listener or the stack listener.
        sipStack.removeMethodListener(transactionId);
    }
}
