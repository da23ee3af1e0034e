/*
 * Builds each reply or notify message with its builder chain and renders it with toXmlString.
 * After compact strips the declaration and the whitespace between tags, the result is compared
 * with the exact expected element sequence, so element order is part of what is checked. The
 * location test matches its Time element by pattern because it holds the current clock. It then
 * feeds odd pdop, speed and direction text to see how withLocation turns each into a number.
 */
package com.zenlalio.mrec.comm.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProtocolMessageTest {

    private static final String HEAD = "<CmdType>DeviceControl</CmdType><SN>17</SN><DeviceID>dev1</DeviceID>";

    /** The reply with its XML declaration checked and cut off, and the indentation removed. */
    private static String compact(String xml) {
        // The whole XML is the assertion message, so a failure shows the raw output. Only the
        // start of the declaration is fixed, so anything after the encoding may vary.
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\""));
        // Cutting two characters past "?>" drops the declaration. The regex joins tags only where
        // whitespace lies between a closing and an opening bracket, so text inside an element
        // keeps its spaces.
        return xml.substring(xml.indexOf("?>") + 2).replaceAll(">\\s+<", "><").trim();
    }

    @Test
    public void deviceControlReply() {
        String xml = new DeviceControlMessage("17", "dev1").withResult("OK").toXmlString();
        assertEquals("<Response>" + HEAD + "<Result>OK</Result></Response>", compact(xml));
        // Checked on the raw output, not the compacted one: each child element starts a new line
        // with a two-space indent.
        assertTrue(xml.contains("\n  <SN>17</SN>"));
    }

    @Test
    public void catalogInfoAndStatusReplies() {
        // The Num attribute takes whatever withDeviceNum was given rather than counting the Items.
        // Each addDevice call becomes one Item in call order, its five arguments filling DeviceID,
        // Name, Status, Longitude and Latitude.
        assertEquals("<Response><CmdType>Catalog</CmdType><SN>17</SN><DeviceID>dev1</DeviceID>"
                        + "<DeviceList Num=\"2\">"
                        + "<Item><DeviceID>dev1</DeviceID><Name>IPC</Name><Status>OK</Status>"
                        + "<Longitude>113.2498</Longitude><Latitude>22.5637</Latitude></Item>"
                        + "<Item><DeviceID>dev2</DeviceID><Name>IPC</Name><Status>OFF</Status>"
                        + "<Longitude>1</Longitude><Latitude>2</Latitude></Item></DeviceList></Response>",
                compact(new DeviceListMessage("Catalog", "17", "dev1").withDeviceNum("2")
                        .addDevice("dev1", "IPC", "OK", "113.2498", "22.5637")
                        .addDevice("dev2", "IPC", "OFF", "1", "2").toXmlString()));

        assertEquals("<Response>" + HEAD + "<Result>OK</Result><DeviceType>IPC</DeviceType>"
                        + "<Manufacturer>Acme</Manufacturer><Model>YL-T001</Model><Firmware>V1.0.0</Firmware>"
                        + "<MaxCamera>1</MaxCamera><MaxAlarm>1</MaxAlarm></Response>",
                compact(new DeviceInfoMessage("DeviceControl", "17", "dev1")
                        .withDeviceInfo("OK", "IPC", "Acme", "YL-T001").withFirmware("V1.0.0", "1", "1").toXmlString()));

        assertEquals("<Response>" + HEAD + "<Result>OK</Result><Online>ONLINE</Online>"
                        + "<Status>OK</Status><DeviceTime>2020-01-01T08:00:00</DeviceTime></Response>",
                compact(new OnlineStatusMessage("DeviceControl", "17", "dev1")
                        .withOnlineStatus("OK", "ONLINE", "OK", "2020-01-01T08:00:00").toXmlString()));
    }

    @Test
    public void locationNotify() {
        String xml = compact(new LocationMessage("LocationInfo", "9527", "user1")
                .withLocation("113.1", "22.5", "0", 4, "2.5", "1.5", "90").toXmlString());
        // Pattern.quote makes the fixed parts match literally, so only the time is a pattern,
        // digits as yyyy-MM-dd HH:mm:ss. Here pdop "2.5" is written as 2, and Status follows the
        // Location element.
        assertTrue(xml, xml.matches(java.util.regex.Pattern.quote(
                "<Notify><CmdType>LocationInfo</CmdType><SN>9527</SN><DeviceID>user1</DeviceID><Location><Time>")
                + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d" + java.util.regex.Pattern.quote("</Time>"
                + "<Longitude>113.1</Longitude><Latitude>22.5</Latitude><Altitude>0</Altitude><Stars>4</Stars>"
                + "<Pdop>2</Pdop><Speed>1.5</Speed><Direction>90</Direction></Location><Status>OK</Status></Notify>")));

        // pdop rounds half down; a direction that is not an integer leaves 0, as does bad speed text
        String odd = new LocationMessage("LocationInfo", "9527", "user1")
                .withLocation("1", "2", "0", 4, "2.6", "fast", "90").toXmlString();
        // Worked numbers: pdop "2.6" becomes 3 where "2.5" gave 2. Speed "fast" prints as 0.0, and
        // direction is 0 even though "90" was given.
        assertTrue(odd, odd.contains("<Pdop>3</Pdop>") && odd.contains("<Speed>0.0</Speed>")
                && odd.contains("<Direction>0</Direction>"));
        String frac = new LocationMessage("LocationInfo", "9527", "user1")
                .withLocation("1", "2", "0", 4, "1", "3", "90.5").toXmlString();
        // A good speed "3" prints as 3.0, a floating value. Direction "90.5" fails as an integer
        // and prints 0.
        assertTrue(frac, frac.contains("<Speed>3.0</Speed>") && frac.contains("<Direction>0</Direction>"));
    }
}
