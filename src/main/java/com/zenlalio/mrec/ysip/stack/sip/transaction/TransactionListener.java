package com.zenlalio.mrec.ysip.stack.sip.transaction;

import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;

/** Outcome of a ClientTransaction: responses by class, or no final response in time. */
public interface TransactionListener {

    void onTransProvisionalResponse(ClientTransaction transaction, RtspResponse response);

    void onTransSuccessResponse(ClientTransaction transaction, RtspResponse response);

    void onTransFailureResponse(ClientTransaction transaction, RtspResponse response);

    void onTransTimeout(ClientTransaction transaction);
}
