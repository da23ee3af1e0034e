/*
 * Declares the callbacks through which a dialog reports its life cycle and incoming traffic to its
 * owner: creation, confirmation, termination, timeout, success, rejection, error, and received
 * requests, messages and subscriptions. Every callback gets the DialogBase that raised it, so one
 * implementation can serve several dialogs. Outcome callbacks also get the numeric code, the
 * reason phrase and the RtspResponse it came from.
 */
package com.zenlalio.mrec.ysip.dialog;

import com.zenlalio.mrec.ysip.stack.sip.address.RtspHeader;
import com.zenlalio.mrec.ysip.stack.sip.header.Target2;
import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;

public abstract interface DialogListener {

	public abstract void onDialogTimeout(DialogBase dialog, int code, String reasonPhrase, RtspResponse response);
	public abstract void onDialogError(DialogBase dialog, int code, String reasonPhrase, RtspResponse response);
	/**
	 * Takes the same arguments as onDialogError plus a proto string passed next to the reason
	 * phrase; the Reject and Success variants follow the same pattern.
	 */
	public abstract void onDialogErrorWithReason(DialogBase dialog, int code, String reasonPhrase,
			String proto, RtspResponse response);
	public abstract void onDialogTerminated(DialogBase dialog);
	public abstract void onDialogReject(DialogBase dialog, int code, String reasonPhrase, RtspResponse response);
	public abstract void onDialogRejectWithReason(DialogBase dialog, int code, String reasonPhrase,
			String proto, RtspResponse response);
	public abstract void onDialogRequest(DialogBase dialog, RtspResponse request);
	public abstract void onDialogRequestText(DialogBase dialog, String textRequest, RtspResponse request);
	public abstract void onDialogConfirmed(DialogBase dialog);
	public abstract void onDialogMessageText(DialogBase dialog, String textMessage, RtspResponse message);
	public abstract void onDialogMessage(DialogBase dialog, RtspResponse request);
	/**
	 * source and target are RtspHeader addresses, passed along with the event type string.
	 */
	public abstract void onDialogSubscribe(DialogBase dialog, RtspHeader source, RtspHeader target,
			String eventType, RtspResponse request);
	public abstract void onDialogSuccessWithReason(DialogBase dialog, int code, String reasonPhrase,
			String proto, RtspResponse response);
	public abstract void onDialogSuccess(DialogBase dialog, int code, String reasonPhrase, RtspResponse response);
	public abstract void onDialogAccept(DialogBase dialog, int code, String reasonPhrase, Target2 target ,RtspResponse response);
	public abstract void onDialogCreated(DialogBase dialog);
}
