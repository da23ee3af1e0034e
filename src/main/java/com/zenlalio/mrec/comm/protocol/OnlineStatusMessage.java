/*
 * Builds an online status reply; withOnlineStatus() adds Result, Online, Status and DeviceTime
 * elements with the given text, in that order, and returns this for chaining.
 */
package com.zenlalio.mrec.comm.protocol;

import com.zenlalio.mrec.comm.protocol2.XmlMessage;

public class OnlineStatusMessage extends XmlMessage
{

	
	public OnlineStatusMessage(String deviceId,String sourceId,String pass)
	{
		super(1, deviceId, sourceId, pass);
	}
	
	public OnlineStatusMessage withOnlineStatus(String result,String online,String status,String deviceTime)
	{
		document = document.element("Result").text(result).up()
				.element("Online").text(online).up()
				.element("Status").text(status).up()
				.element("DeviceTime").text(deviceTime).up();
		
		return this;
	}
	
}
