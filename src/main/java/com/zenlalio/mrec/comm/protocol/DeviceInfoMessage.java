/*
 * Builds the reply to a device information query: withDeviceInfo() adds Result, DeviceType,
 * Manufacturer and Model elements and withFirmware() adds Firmware, MaxCamera and MaxAlarm, each
 * returning this for chaining.
 */
package com.zenlalio.mrec.comm.protocol;

import com.zenlalio.mrec.comm.protocol2.XmlMessage;

public class DeviceInfoMessage extends XmlMessage
{
	

	/**
	 * 响应设备信息查询
	 * @param deviceId
	 */
	public DeviceInfoMessage(String deviceId,String sourceId,String pass)
	{
		super(1,deviceId,sourceId,pass);
	
	}
	
	public DeviceInfoMessage withDeviceInfo(String result,String deviceType,String manufacturer,String model)
	{
		document = 
			document.element("Result").text(result).up()
			.element("DeviceType").text(deviceType).up()
			.element("Manufacturer").text(manufacturer).up()
			.element("Model").text(model).up();
		
		return this;
	}
	
	public DeviceInfoMessage withFirmware(String firmware,String maxCamera,String maxAlarm)
	{
		// This chain ends at MaxAlarm's text() without up(), unlike withDeviceInfo().
		document = 
			document.element("Firmware").text(firmware).up()
			.element("MaxCamera").text(maxCamera).up()
			.element("MaxAlarm").text(maxAlarm);
		
		return this;
	}
	
}
