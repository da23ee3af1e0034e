/*
 * Sends one-way messages over the SIP stack and reports their outcome. sendNews wraps each message
 * in a ClientTransaction that calls back into this dialog, and the onTrans methods here turn those
 * results into NewsDialogListener calls. onReceivedMessage passes incoming message requests to the
 * same listener. The status lives in DialogBase: 0 before sending, 1 once sending starts, and 9
 * after a failure or timeout.
 */
package com.zenlalio.mrec.ysip.dialog;

import android.util.Log;

import com.zenlalio.mrec.ysip.stack.sip.header.StatusLine;
import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipConstants;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;
import com.zenlalio.mrec.ysip.stack.sip.transaction.ClientTransaction;
import com.zenlalio.mrec.ysip.stack.sip.transaction.TransactionListener;

public class NewsDialog extends DialogBase implements TransactionListener {

	private final String logTag = "YL-NewsDialog";
	NewsDialogListener listener;
	ClientTransaction transaction;
	String pendingNews;

	public NewsDialog(SipStack sipStack, String callId, NewsDialogListener listener) {
		super(sipStack);
		this.listener = listener;
		this.transaction = null;
		this.pendingNews = null;
		changeStatus(0);
	}

	@Override
	protected int getStatus() {
		return this.status;
	}

	@Override
	public boolean isEarly() {
		// Status 0 and 1 both count as early.
		return this.status < 2;
	}

	// statuses from 2 up to (but not including) 9 count as confirmed
	@Override
	public boolean isConfirmed() {
		return (this.status >= 2) && (this.status < 9);
	}

	@Override
	public boolean isTerminated() {
		return this.status == 9;
	}

	@Override
	public void onTransProvisionalResponse(ClientTransaction transaction, RtspResponse response) {
		printLog("onTransProvisionalResponse()", 3);
		Log.e("YL-NewsDialog", "onTransProvisionalResponse");
	}

	@Override
	public void onTransSuccessResponse(ClientTransaction transaction, RtspResponse response) {
		// The stack's method listener keyed by this transaction's id is removed before the
		// listener hears of the response, and the status stays as it was.
		if ((transaction != null) && (this.sipStack != null)) {
			this.sipStack.removeMethodListener(transaction.getTransactionId());
		}
		StatusLine statusLine = response.getStatusLine();
		if (this.listener != null) {
				this.listener.onNewsFailure(this, statusLine.getCode(), statusLine.getReason(), response);
		}
	}

	@Override
	public void onTransFailureResponse(ClientTransaction transaction, RtspResponse response) {

		Log.e("YL-NewsDialog", "onTransFailureResponse");
		// A failure response ends the dialog, but sendNews can start it again.
		changeStatus(9);
		StatusLine statusLine = response.getStatusLine();
		if (this.listener != null) {
			this.listener.onNewsTransactionFailure(transaction, statusLine.getCode(), statusLine.getReason(), response);
		}
	}

	@Override
	public void onTransTimeout(ClientTransaction transaction) {
		Log.e("YL-NewsDialog", "onTransTimeout");
		printLog("onTransTimeout()", 3);
		// Unlike a failure response, a timeout also reports onNewsTerminated, and it does so on
		// every timeout because status 9 is not checked first.
		changeStatus(9);
		if (this.listener != null) {
			this.listener.onNewsTerminated(this);
		}
	}

	@Override
	public void onReceivedMessage(SipStack sipProvider, RtspResponse message) {

		printLog("onReceivedMessage()", 3);
		Log.e("YL-NewsDialog", "newsDlg onReceivedMessage:id:" + message.getCallIdHeader().toString() + "isReq:" + message.isRequest() + "isMsg:" + message.isMessage());
		// Only requests that are messages reach the listener; responses and other requests are
		// just logged.
		if (message.isRequest() && message.isMessage()) {
			if (this.listener != null) {
				this.listener.onNewsRequest(message);
			}
		}
	}
	
	public void sendNews(RtspResponse message) {
		
		printLog("inside sendNews(req)", 3);
		// a terminated dialog is restarted before sending
		if (statusIs(9)) {
			changeStatus(0);
		}
		// Example: from status 9 the two checks step 9 to 0 to 1; from status 1 both checks are
		// skipped, so repeated sends stay at 1.
		if (statusIs(0)) {
			changeStatus(1);
		}
		update(0, message);
		// Each send replaces the transaction field, so only the latest transaction stays
		// referenced; request() then sends it with this dialog as its listener.
		this.transaction = new ClientTransaction(this.sipStack, message, this);
		this.transaction.request();
	}
	
	@Override
	protected void printLog(String message, int logLevel) {
		if (this.log != null)
			this.log.println("SubscriberDialog#" + this.dialogNumber + ": " + message, logLevel + SipConstants.LOG_LEVEL_OFFSET);
	}
}
