package com.zenlalio.mrec.ysip.dialog;

import com.zenlalio.mrec.ysip.lib.sip.address.RtspHeader;
import com.zenlalio.mrec.ysip.lib.sip.header.Target2;
import com.zenlalio.mrec.ysip.lib.sip.message.RtspResponse;

/**
 * Callbacks for dialog events; every method gets the dialog as its first argument. The WithReason
 * variants carry an extra proto string next to the code and reason phrase. Requests and messages
 * are passed as RtspResponse objects too.
 */
public abstract interface DialogListener {

	public abstract void onDialogTimeout(Dialog2 dialog, int code, String reasonPhrase, RtspResponse response);
	public abstract void onDialogError(Dialog2 dialog, int code, String reasonPhrase, RtspResponse response);
	public abstract void onDialogErrorWithReason(Dialog2 dialog, int code, String reasonPhrase,
			String proto, RtspResponse response);
	public abstract void onDialogTerminated(Dialog2 dialog);
	public abstract void onDialogReject(Dialog2 dialog, int code, String reasonPhrase, RtspResponse response);
	public abstract void onDialogRejectWithReason(Dialog2 dialog, int code, String reasonPhrase,
			String proto, RtspResponse response);
	public abstract void onDialogRequest(Dialog2 dialog, RtspResponse request);
	public abstract void onDialogRequestText(Dialog2 dialog, String textRequest, RtspResponse request);
	public abstract void onDialogConfirmed(Dialog2 dialog);
	public abstract void onDialogMessageText(Dialog2 dialog, String textMessage, RtspResponse message);
	public abstract void onDialogMessage(Dialog2 dialog, RtspResponse request);
	/**
	 * source and target are the two addresses of the subscription, and eventType its event name.
	 */
	public abstract void onDialogSubscribe(Dialog2 dialog, RtspHeader source, RtspHeader target,
			String eventType, RtspResponse request);
	public abstract void onDialogSuccessWithReason(Dialog2 dialog, int code, String reasonPhrase,
			String proto, RtspResponse response);
	public abstract void onDialogSuccess(Dialog2 dialog, int code, String reasonPhrase, RtspResponse response);
	/**
	 * Unlike onDialogSuccess, this also carries a Target2 alongside the status.
	 */
	public abstract void onDialogAccept(Dialog2 dialog, int code, String reasonPhrase, Target2 target ,RtspResponse response);
	public abstract void onDialogCreated(Dialog2 dialog);
}
