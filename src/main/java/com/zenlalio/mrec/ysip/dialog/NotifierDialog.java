/*
 * Acts as the receiving side of a subscription. onReceivedMessage accepts SUBSCRIBE requests,
 * records their event type and id, opens a ServerTransaction for each, and hands the addresses and
 * event data to a NotifierDialogListener. NOTIFY requests are answered here with 200 and are not
 * passed on. Responses and timeouts of client transactions that name this dialog as their listener
 * go to the same listener. The status starts at 0, moves from 1 to 2 on a SUBSCRIBE, and ends at 9
 * after a timeout.
 */
package com.zenlalio.mrec.ysip.dialog;

import android.util.Log;

import com.zenlalio.mrec.ysip.stack.sip.address.RtspHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.EventHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.StatusLine;
import com.zenlalio.mrec.ysip.stack.sip.message.MessageFactory;
import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;
import com.zenlalio.mrec.ysip.stack.sip.message.StatusCodes;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipConstants;
import com.zenlalio.mrec.ysip.stack.sip.provider.MethodId;
import com.zenlalio.mrec.ysip.stack.sip.provider.SipStack;
import com.zenlalio.mrec.ysip.stack.sip.transaction.ClientTransaction;
import com.zenlalio.mrec.ysip.stack.sip.transaction.ServerTransaction;
import com.zenlalio.mrec.ysip.stack.sip.transaction.TransactionListener;

public class NotifierDialog extends DialogBase implements TransactionListener {
	
    private final String logTag = "YL-Notify";

	NotifierDialogListener listener;
	ServerTransaction notifyTransaction;
	ClientTransaction transaction;
	String eventType;
	String eventId;
	RtspResponse lastRequest;
	/**
	 * This is the key passed to removeMethodListener once a SUBSCRIBE arrives while the status is
	 * 1.
	 */
	private MethodId subscribeMethod;

	public NotifierDialog(SipStack sipStack, NotifierDialogListener listener) {
		super(sipStack);
		//initialise notifier dialog
		initialize(listener);
	}

	@Override
	protected int getStatus() {
		return this.status;
	}

	@Override
	public boolean isEarly() {
		// Status 0 through 2 counts as early, so the move to 2 on a SUBSCRIBE still leaves the
		// dialog early.
		return this.status < 3;
	}

	// statuses from 3 up to (but not including) 9 count as confirmed
	@Override
	public boolean isConfirmed() {
		return (this.status >= 3) && (this.status < 9);
	}

	@Override
	public boolean isTerminated() {
		return this.status == 9;
	}

	private void initialize(NotifierDialogListener listener) {
		this.listener = listener;
		//clear transactions and last request
		notifyTransaction = null;
		transaction = null;
		lastRequest = null;
		//clear event informatin
		eventType = null;
		eventId = null;
		//SUBSCRIPTION method
		subscribeMethod = new MethodId("SUBSCRIBE");

		changeStatus(0);
	}

	@Override
	public void onTransProvisionalResponse(ClientTransaction transaction, RtspResponse response) {
		printLog("onTransProvisionalResponse()", 3);
	}

	@Override
	public void onTransSuccessResponse(ClientTransaction transaction, RtspResponse response) {
		printLog("onTransSuccessResponse()", 3);
		StatusLine statusLine = response.getStatusLine();
	    if (this.listener != null) {
	    	this.listener.onNotifierResponse(this, statusLine.getCode(), statusLine.getReason(), response);
	    }
	}

	@Override
	public void onTransFailureResponse(ClientTransaction transaction, RtspResponse response) {
		printLog("onTransFailureResponse()", 3);
		StatusLine statusLine = response.getStatusLine();
		 if (this.listener != null) {
			 this.listener.onNotifierFailure(this, statusLine.getCode(), statusLine.getReason(), response);
		 }
	}

	@Override
	public void onTransTimeout(ClientTransaction transaction) {
		printLog("onTransTimeout()", 3);
		// The status 9 check makes onNotifierTerminated fire only on the first timeout.
		if (!statusIs(9)) {
			changeStatus(9);
			if (this.listener != null)
				this.listener.onNotifierTerminated(this);
		}
	}


	@Override
	public void onReceivedMessage(SipStack sipProvider, RtspResponse message) {
		printLog("onReceivedMessage()", 3);
		//has this subscription been terminated
		if (statusIs(9)) {
			printLog("subscription already terminated: message discarded", 3);
			return;
		}
		// Anything that is not a SUBSCRIBE request ends here; only NOTIFY requests get an answer,
		// while other requests and all responses are just logged.
		if ((!message.isRequest()) || (!message.isSubscribe())) {
			printLog("message is not a SUBSCRIBE: message discarded", 1);
			Log.e(logTag, "onReceivedMessage:" + message.getCallIdHeader());
			if ((message.isRequest()) && (message.isNotify())) {
				RtspResponse response = MessageFactory.createResponse(message, 200, StatusCodes.reasonOf(200), null);
				// The response is built with code 200, so this check always passes and update sees
				// the response before it is sent.
				if (response.getStatusLine().getCode() >= 200)
					update(1, response);
				this.sipStack.sendMessage(response);
			}
			return;
		}
		// From status 1, a SUBSCRIBE moves the dialog to 2 and drops the stack's SUBSCRIBE method
		// listener; in any other status the status is left unchanged.
		if (statusIs(1)) {
			changeStatus(2);
			this.sipStack.removeMethodListener(this.subscribeMethod);
		}
		lastRequest = message;
		//get from request
		RtspHeader from = message.getFromHeader().getAddress();
		//get to header
		RtspHeader to = message.getToHeader().getAddress();

		EventHeader eventHeader = message.getEventHeader();
		// Without an Event header, the previous eventType and eventId are kept; they are null
		// until an Event header has been seen.
		if (eventHeader != null) {
			eventType = eventHeader.getEvent();
			eventId = eventHeader.getId();
		}
		update(1, message);
		// The ServerTransaction for this SUBSCRIBE is kept in notifyTransaction with no listener,
		// and the callback below gets the request itself.
		this.notifyTransaction = new ServerTransaction(this.sipStack, message, null);
		if (this.listener != null)
			this.listener.onSubscribe(this, from, to, eventType, eventId, message);
	}

	@Override
	protected void printLog(String message, int logLevel) {
		if (this.log != null)
		this.log.println("NotifierDialog#" + this.dialogNumber + ": " + message, logLevel + SipConstants.LOG_LEVEL_OFFSET);
	}
}
