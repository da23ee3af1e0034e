/*
 * Builds the reply to a device list query: withDeviceNum() adds a DeviceList element with a Num
 * attribute, and each addDevice() call adds an Item holding ID, name, status and coordinates.
 */
package com.zenlalio.mrec.comm.protocol;

import com.zenlalio.mrec.comm.protocol2.XmlMessage;

public class DeviceListMessage extends XmlMessage
{
	
	/**
	 * 响应设备列表查询
	 * @param deviceId
	 */
	public DeviceListMessage(String deviceId,String sourceId,String pass)
	{
		super(1,deviceId,sourceId,pass);
	}

	
	public DeviceListMessage withDeviceNum(String sn)
	{
		// No up() here, so Items added afterwards by addDevice() are built from the DeviceList
		// position.
		document = document.element("DeviceList").attribute("Num",sn);
		return this;
	}
	
	
	public DeviceListMessage addDevice(
			String deviceId,
			String name,
			String status,
			String longitude,
			String latitude)
	{
		// The final up() leaves the Item, so repeated calls add sibling Items.
		document = document.element("Item")
			.element("DeviceID").text(deviceId).up()
			.element("Name").text(name).up()
			.element("Status").text(status).up()
			.element("Longitude").text(longitude).up()
			.element("Latitude").text(latitude).up()
			.up();
		return this;
	}
	
	
	
	
}
