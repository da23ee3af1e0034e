/*
 * Base for XML protocol messages: the root is Notify when flag is 0, else Response, with CmdType,
 * SN and DeviceID children. Subclasses extend the protected document, and toXmlString prints it
 * with a two-space indent and an XML declaration.
 */
package com.zenlalio.mrec.comm.protocol2;

import com.jamesmurty.utils.XMLBuilder2;

import java.util.Properties;

public abstract class XmlMessage {

    protected XMLBuilder2 document;

    public XmlMessage(int flag, String cmdType, String sn, String deviceNo) {
        document = XMLBuilder2.create(flag == 0 ? "Notify" : "Response");
        // Each up() returns to the root, so the three children are siblings.
        document.element("CmdType").text(cmdType).up();
        document.element("SN").text(sn).up(); // 流水号
        document.element("DeviceID").text(deviceNo).up(); // 设备编号
    }

    public String toXmlString() {
        Properties properties = new Properties();
        properties.put("indent", "yes");
        properties.put("{http://xml.apache.org/xslt}indent-amount", "2");
        properties.put("standalone", "yes");
        properties.put("omit-xml-declaration", "no");
        return document.asString(properties);
    }
}
