/*
 * Declares an empty CallListener interface, which CallerHolder implements anonymously.
 */
package com.zenlalio.mrec.ysip.sip.sipua.phone;

public class CallListenerHolder {
	public interface CallListener {
	}
}
