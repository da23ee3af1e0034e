/*
 * Feeds CmdParser XML strings and checks the command it returns: its tag, its SN, and the fields
 * each entry type fills from the message. Most inputs are wrapped by control in a Control element
 * with a fixed SN and device ID, while the groups input is passed bare. Tags come either from a
 * device-control element such as RecordCmd or from CmdType itself. Messages that match no known
 * command, or XML that is malformed, are expected to give null.
 */
package com.zenlalio.mrec.comm.cmdparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenlalio.mrec.comm.cmdparser.entries.ContactDetail;
import com.zenlalio.mrec.comm.cmdparser.entries.DeviceGroup;
import com.zenlalio.mrec.comm.cmdparser.entries.EntryList;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CmdParserTest {

    /**
     * Every wrapped message carries SN 17 and the same device ID, so tests can assert them back
     * from the parsed command.
     */
    private static String control(String cmdType, String body) {
        return "<?xml version=\"1.0\"?><Control><CmdType>" + cmdType + "</CmdType><SN>17</SN>"
                + "<DeviceID>34020000001320000001</DeviceID>" + body + "</Control>";
    }

    @Test
    public void recordCommandsMapToTheirTags() {
        // Each pair maps a RecordCmd value to the expected CmdTag name; lowercase "record" shows
        // matching is case-sensitive, and an unknown value gives E_UNDEFINED rather than null.
        String[][] cases = {
                {"Record", "C_START_RECORD"}, {"StopRecord", "C_STOP_RECORD"},
                {"RecordAudio", "C_START_RECORD_AUDIO"}, {"StopRecordAudio", "C_STOP_RECORD_AUDIO"},
                {"TakePicture", "C_TAKE_PICTURE"}, {"ShutDown", "C_SHUTDOWN"}, {"Reboot", "C_REBOOT"},
                {"OutElectricFence", "C_OUT_ELECTRIC_FENCE"}, {"Lock", "C_SCREEN_LOCK"},
                {"Unlock", "C_SCREEN_UNLOCK"}, {"FormatSdcard", "C_Format_TFcard"},
                {"RestoreFactory", "C_Restore_Factory_settings"}, {"CleanData:all", "C_CLEAN_DATA"},
                {"record", "E_UNDEFINED"}};
        for (String[] c : cases) {
            BaseCmd cmd = CmdParser.parse(control("DeviceControl", "<RecordCmd>" + c[0] + "</RecordCmd>"));
            // The RecordCmd value is the assert message, so a failure names the case that broke.
            assertEquals(c[0], CmdTag.valueOf(c[1]), cmd.getTag());
            assertEquals("17", cmd.getSn());
        }
    }

    @Test
    public void guardAlarmAndTeleBoot() {
        assertEquals(CmdTag.C_SET_GUARD,
                CmdParser.parse(control("DeviceControl", "<GuardCmd>SetGuard</GuardCmd>")).getTag());
        assertEquals(CmdTag.C_RESET_GUARD,
                CmdParser.parse(control("DeviceControl", "<GuardCmd>ResetGuard</GuardCmd>")).getTag());
        // An AlarmCmd with its AlarmMethod yields the single C_ALARM tag.
        assertEquals(CmdTag.C_ALARM, CmdParser.parse(control("DeviceControl",
                "<AlarmCmd>ResetAlarm</AlarmCmd><AlarmMethod>2</AlarmMethod>")).getTag());
        assertEquals(CmdTag.C_TELEBOOT,
                CmdParser.parse(control("DeviceControl", "<TeleBoot>Boot</TeleBoot>")).getTag());
    }

    @Test
    public void queriesTakeTheirTagFromCmdType() {
        BaseCmd catalog = CmdParser.parse(control("Catalog", ""));
        assertEquals(CmdTag.Q_CATALOG, catalog.getTag());
        assertEquals("17", catalog.getSn());
        // toString joins CmdType, SN and device ID with colons, e.g.
        // Catalog:17:34020000001320000001.
        assertEquals("Catalog:17:34020000001320000001", catalog.toString());
        assertEquals(CmdTag.Q_INFO, CmdParser.parse(control("DeviceInfo", "")).getTag());
        assertEquals(CmdTag.Q_STATUS, CmdParser.parse(control("DeviceStatus", "")).getTag());
        assertEquals(CmdTag.Q_RECORD_INFO, CmdParser.parse(control("RecordInfo",
                "<StartTime>2020-01-01T00:00:00</StartTime><Type>all</Type>")).getTag());
        // A ScanInfoRet reply with Type and Mess still parses by its CmdType.
        assertEquals(CmdTag.C_SCANINFO_RET,
                CmdParser.parse(control("ScanInfoRet", "<Type>00</Type><Mess>ok</Mess>")).getTag());
    }

    @Test
    public void onlineStatusListsEachDevice() {
        // Of three devices the one without an id is dropped; the one without a name gets a null
        // key, and status 0 gives enabled false.
        BaseCmd cmd = CmdParser.parse(control("OnlineStatus", "<DeviceList>"
                + "<device><name>A</name><id>7</id><status>1</status></device>"
                + "<device><id>8</id><status>0</status></device>"
                + "<device><name>C</name><status>1</status></device></DeviceList>"));
        assertEquals(CmdTag.S_OnlineStatus, cmd.getTag());
        List<EntryList.Entry> entries = ((EntryList) cmd).getEntries();
        assertEquals(2, entries.size());
        assertEquals("A", entries.get(0).key);
        assertEquals("7", entries.get(0).value);
        assertTrue(entries.get(0).enabled);
        assertNull(entries.get(1).key);
        assertFalse(entries.get(1).enabled);
    }

    @Test
    public void sosFillsTheContactDetail() {
        // SOS fields land on ContactDetail's own names: the device ID as phone, Time as company,
        // Location as remark, PoliceID as alias and Content as title.
        ContactDetail sos = (ContactDetail) CmdParser.parse(control("SOS", "<Time>2020-01-01 08:00:00</Time>"
                + "<Location>Main St</Location><PoliceID>P01</PoliceID><Content>help</Content>"));
        assertEquals(CmdTag.C_SOS, sos.getTag());
        assertEquals("34020000001320000001", sos.phone);
        assertEquals("2020-01-01 08:00:00", sos.company);
        assertEquals("Main St", sos.remark);
        assertEquals("P01", sos.alias);
        assertEquals("help", sos.title);
    }

    @Test
    public void groupsReadAttributes() {
        // groupInfo attributes fill the group itself, gtid as name, ip as title, port as type and
        // status as remark; each device becomes an item with policeNumber as value, name as hint
        // and flag as extra.
        DeviceGroup group = (DeviceGroup) CmdParser.parse("<groups>"
                + "<groupInfo gtid=\"5\" ip=\"127.0.0.1\" port=\"5060\" status=\"1\"/>"
                + "<devices><device id=\"1\" policeNumber=\"P1\" svcid=\"s\" sn=\"n\" name=\"Ann\" flag=\"0\"/>"
                + "<device id=\"2\" policeNumber=\"P2\" name=\"Bob\" flag=\"1\"/></devices></groups>");
        assertEquals(CmdTag.C_GROUPS, group.getTag());
        assertEquals("5", group.getName());
        assertEquals("127.0.0.1", group.getTitle());
        assertEquals("5060", group.getType());
        assertEquals("1", group.getRemark());
        assertEquals(2, group.getItems().size());
        assertEquals("P2", group.getItems().get(1).getValue());
        assertEquals("Bob", group.getItems().get(1).getHint());
        assertEquals("1", group.getItems().get(1).getExtra());
        // With groups not the root element the input is not read as a group, and parse gives null.
        assertNull(CmdParser.parse("<x><device id=\"1\"/><groups></groups></x>"));
    }

    @Test
    public void unknownOrBrokenMessagesGiveNull() {
        // Keepalive is a CmdType with no command here, so it gives null rather than E_UNDEFINED.
        assertNull(CmdParser.parse(control("Keepalive", "")));
        // The unclosed SN makes the XML malformed; parse gives null instead of throwing.
        assertNull(CmdParser.parse("<Control><CmdType>Catalog</CmdType><SN>17</Control>"));
    }
}
