/*
 * Builds a DeviceControl reply; withResult() adds a Result element carrying the given text and
 * returns the same message for chaining.
 */
package com.zenlalio.mrec.comm.protocol;

import com.zenlalio.mrec.comm.protocol2.XmlMessage;

public class DeviceControlMessage extends XmlMessage
{
	public DeviceControlMessage(String deviceId,String sourceId)
	{
		super(1, "DeviceControl", deviceId, sourceId);		
	}

	public DeviceControlMessage withResult(String result)
	{
		document = document.element("Result").text(result);		
		return this;
	}
}
