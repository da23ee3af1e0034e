package com.zenlalio.mrec.comm.protocol2;

import com.jamesmurty.utils.b;

import java.util.Properties;

public abstract class XmlMessage {

    protected b document;

    public XmlMessage(int flag, String cmdType, String sn, String deviceNo) {
        document = b.c(flag == 0 ? "Notify" : "Response");
        document.e("CmdType").g(cmdType).d();
        document.e("SN").g(sn).d(); // 流水号
        document.e("DeviceID").g(deviceNo).d(); // 设备编号
    }

    public String toXmlString() {
        Properties properties = new Properties();
        properties.put("indent", "yes");
        properties.put("{http://xml.apache.org/xslt}indent-amount", "2");
        properties.put("standalone", "yes");
        properties.put("omit-xml-declaration", "no");
        return document.a(properties);
    }
}
