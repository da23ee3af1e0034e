/*
 * Receives what a NotifierDialog reports: each accepted SUBSCRIBE with its from and to addresses,
 * event type and id, the code and reason of responses to its client transactions, and its
 * termination after a timeout.
 */
package com.zenlalio.mrec.ysip.dialog;

import com.zenlalio.mrec.ysip.stack.sip.address.RtspHeader;
import com.zenlalio.mrec.ysip.stack.sip.message.RtspResponse;

public abstract interface NotifierDialogListener {

	public abstract void onSubscribe(NotifierDialog dialog, RtspHeader source, RtspHeader
			target, String eventType, String eventId,RtspResponse request);
	public abstract void onNotifierResponse(NotifierDialog dialog, int code, String reasonPhrase,
			RtspResponse response);
	public abstract void onNotifierFailure(NotifierDialog dialog, int code, String reasonPhrase,
			RtspResponse response);
	public abstract void onNotifierTerminated(NotifierDialog dialog);
}
