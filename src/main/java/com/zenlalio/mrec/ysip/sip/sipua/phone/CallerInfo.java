/*
 * Holds only a constant tag string; CallRecord.report accepts instances as a peer.
 */
package com.zenlalio.mrec.ysip.sip.sipua.phone;

public class CallerInfo {

	private final String tag = "CallerInfo";

}
