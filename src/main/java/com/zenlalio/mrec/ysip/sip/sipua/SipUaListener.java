package com.zenlalio.mrec.ysip.sip.sipua;

import com.zenlalio.mrec.ysip.stack.sip.address.RtspHeader;

/**
 * Callback interface for User Agent. To interface with the UA, implement this
 * interface to receive callbacks from the UA after it has processed incoming
 * SIP messages.
 * 
 *
 */
public interface SipUaListener {
	
	/**
	 * Called when the UA receives a response from the server in response to a
	 * REGISTER request.
	 *
	 * @param ua
	 *            the User Agent
	 * @param from
	 *            the from address used to register
	 * @param to
	 *            the to address used to register
	 * @param response
	 *            the reponse from the server
	 */
	void onRegisterResult(SipUserAgent ua, RtspHeader from, RtspHeader to,
			String response);
	
	/**
	 * Called when a REGISTER request fails or times out.
	 *
	 * @param ua
	 *            the User Agent
	 * @param from
	 *            the from address used to register
	 * @param to
	 *            the to address used to register
	 * @param response
	 *            the reponse from the server
	 */
	void onRegisterError(SipUserAgent ua, RtspHeader from, RtspHeader to,
			String response);	

    void onSubscribeEnded(SipUserAgent ua, boolean subscribed, int ms, String reason);
}
