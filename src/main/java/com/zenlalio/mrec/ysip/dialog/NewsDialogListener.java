/*
 * Receives what a NewsDialog reports: incoming message requests, transaction failures (given the
 * transaction rather than the dialog), termination after a timeout, and the code and reason of
 * completed sends.
 */
package com.zenlalio.mrec.ysip.dialog;

import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;
import com.zenlalio.mrec.ysip.stack.sip.transaction.ClientTransaction;

public abstract interface NewsDialogListener {
	public abstract void onNewsRequest(RtspResponse response);
	public abstract void onNewsTransactionFailure(ClientTransaction transaction, int code, String reasonPhrase, RtspResponse response);
	public abstract void onNewsTerminated(NewsDialog dialog);
	public abstract void onNewsFailure(NewsDialog dialog, int code, String reasonPhrase, RtspResponse response);
}
