/*
 * Builds a location report carrying the current time, position and fix quality, followed by a
 * Status element set to OK.
 */
package com.zenlalio.mrec.comm.protocol;

import com.zenlalio.mrec.comm.protocol2.XmlMessage;
import com.zenlalio.mrec.utils.DateFormatter;

import java.util.Date;

public class LocationMessage extends XmlMessage
{

	/**
	 * 定位消息，通告设备设备当前位置
	 * 定位时间
	 * 位置信息
	 * 位置获取状态
	 * @param deviceId
	 * @param sourceId
	 * @param pass
	 */
	public LocationMessage(String deviceId,String sourceId,String pass)
	{
		super(0, deviceId, sourceId, pass);
		
	}
	
	public LocationMessage withLocation(
			String longitude,
			String latitude,
			String altitude,
			int stars, 
			String pdop,
			String speed,
			String direction		)
	{
		
		
		String sTime = DateFormatter.formatDate(new Date(System.currentTimeMillis()), DateFormatter.dashDateTimeFormat);
		
		java.text.DecimalFormat format = new java.text.DecimalFormat("######0");
		format.setRoundingMode(java.math.RoundingMode.HALF_DOWN);
		
		// pdop is rounded to a whole number with HALF_DOWN, e.g. "2.5" gives "2" and "2.6" gives
		// "3"; a null or non-numeric pdop makes this throw.
		pdop = String.valueOf(Integer.parseInt(format.format(Double.valueOf(pdop))));
		double dSpeed=0;
		int iDirection=0;
		// Speed is parsed first, so a bad speed also leaves direction at 0; direction must be an
		// integer, so "90.5" gives 0, while speed "12" is written as "12.0".
		try{
			dSpeed=Double.valueOf(speed);
			iDirection=Integer.valueOf(direction);
		}catch(Exception e)
		{
			
		}
	
		
		document = document.element("Location")
					.element("Time").text(sTime).up()
					.element("Longitude").text(longitude).up()
					.element("Latitude").text(latitude).up()
					.element("Altitude").text(altitude).up()
					.element("Stars").text(""+stars).up()
					.element("Pdop").text(pdop).up()
					.element("Speed").text(""+dSpeed).up()
					.element("Direction").text(""+iDirection).up()
					
			.up();
		
		document = document.element("Status").text("OK").up();
					
		return this;
	}
}
