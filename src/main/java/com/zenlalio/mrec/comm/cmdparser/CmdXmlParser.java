/*
 * Turns one command's XML text into a typed BaseCmd subclass using the XmlPullParser streaming
 * API. Each method builds a new namespace-aware parser over the string and walks events until
 * END_DOCUMENT, so no parser state is shared between calls. All but parseGroups keep the most
 * recent TEXT in keyword and, on each END_TAG, copy it into the field chosen by the element name;
 * most of them also append every text value plus ':' so toString yields a colon-joined list.
 * parseGroups instead reads attributes on start tags and returns null when elements come out of
 * order. Parse and I/O errors are thrown to CmdParser.parseByTag.
 */
package com.zenlalio.mrec.comm.cmdparser;

import android.util.Log;

import com.zenlalio.mrec.comm.cmdparser.params.AuthParams;
import com.zenlalio.mrec.comm.cmdparser.params.ChannelParams;
import com.zenlalio.mrec.comm.cmdparser.params.HostParams;
import com.zenlalio.mrec.comm.cmdparser.params.ResultParams;
import com.zenlalio.mrec.comm.cmdparser.params.StatusParams;
import com.zenlalio.mrec.comm.cmdparser.streams.DefaultParams;
import com.zenlalio.mrec.comm.cmdparser.streams.StreamParams;
import com.zenlalio.mrec.comm.cmdparser.entries.ContactDetail;
import com.zenlalio.mrec.comm.cmdparser.entries.DeviceGroup;
import com.zenlalio.mrec.comm.cmdparser.entries.EntryList;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CmdXmlParser {

    /**
     * Builds a ChannelParams whose tag comes from the RecordCmd value. The tag is set only when
     * </RecordCmd> is reached, so a document without that element never has its tag set here.
     */
    protected static ChannelParams parseRecord(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        mFactory.setNamespaceAware(true);
        XmlPullParser xpp = mFactory.newPullParser();

        // keyword is not reset at tags, so an element with no text of its own, such as <SN/>, gets
        // whatever text came before it, which can be the whitespace between tags.
        String keyword = "";
        ChannelParams cmd = new ChannelParams();

        xpp.setInput(new StringReader(xml));
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_DOCUMENT) {

            } else if (eventType == XmlPullParser.START_TAG) {

            } else if (eventType == XmlPullParser.TEXT) {
                keyword = xpp.getText();

                // Each value is appended with a ':' that BaseCmd.toString later trims. For
                // example, <CmdType>Control</CmdType><SN>12</SN> with no whitespace between them
                // gives text "Control:12:" and toString "Control:12". Only the empty string is
                // skipped, so whitespace text between tags is appended too.
                if (!keyword.equals("")) {
                    cmd.appendText(keyword + ":");
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Element names are compared exactly and case-sensitively; any element not listed,
                // such as the root, is ignored.
                if (xpp.getName().equals("CmdType")) {
                    cmd.setCmdType(keyword);
                } else if (xpp.getName().equals("SN")) {
                    cmd.setSn(keyword);
                } else if (xpp.getName().equals("DeviceID")) {
                    cmd.setDeviceId(keyword);
                } else if (xpp.getName().equals("RecordCmd")) {
                    // Values must match exactly, so "reboot" or " Reboot" fall to the default
                    // branch.
                    switch (keyword) {
                        case "Record":
                            cmd.setTag(CmdTag.C_START_RECORD);
                            break;
                        case "StopRecord":
                            cmd.setTag(CmdTag.C_STOP_RECORD);
                            break;
                        case "RecordAudio":
                            cmd.setTag(CmdTag.C_START_RECORD_AUDIO);
                            break;
                        case "StopRecordAudio":
                            cmd.setTag(CmdTag.C_STOP_RECORD_AUDIO);
                            break;

                        case "TakePicture":
                            cmd.setTag(CmdTag.C_TAKE_PICTURE);
                            break;
                        case "ShutDown":
                            cmd.setTag(CmdTag.C_SHUTDOWN);
                            break;
                        case "Reboot":
                            cmd.setTag(CmdTag.C_REBOOT);
                            break;
                        case "OutElectricFence":
                            cmd.setTag(CmdTag.C_OUT_ELECTRIC_FENCE);
                            break;
                        case "Lock":
                            cmd.setTag(CmdTag.C_SCREEN_LOCK);
                            break;
                        case "Unlock":
                            cmd.setTag(CmdTag.C_SCREEN_UNLOCK);
                            break;
                        case "FormatSdcard":
                            cmd.setTag(CmdTag.C_Format_TFcard);
                            break;
                        case "RestoreFactory":
                            cmd.setTag(CmdTag.C_Restore_Factory_settings);
                            break;
                        default:
                            // Any other value containing "CleanData:", for example "CleanData:3",
                            // selects C_CLEAN_DATA; everything else leaves the tag unset by this
                            // method.
                            if (keyword.contains("CleanData:"))
                                cmd.setTag(CmdTag.C_CLEAN_DATA);
                            break;
                    }

                    // The raw RecordCmd value is stored as the channel in every branch, unmatched
                    // ones included, so the full string with any argument after "CleanData:" is
                    // kept.
                    cmd.setChannel(keyword);
                }
            }

            // next() reports whitespace as TEXT events, and a malformed document throws
            // XmlPullParserException here.
            eventType = xpp.next();
        }

        return cmd;
    }

    /**
     * Builds a HostParams from a GuardCmd element. Exactly "SetGuard" gives C_SET_GUARD; any other
     * value, including "" or text carried over from an earlier element, gives C_RESET_GUARD.
     */
    protected static HostParams parseGuard(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        mFactory.setNamespaceAware(true);
        XmlPullParser xpp = mFactory.newPullParser();

        String keyword = "";
        HostParams cmd = new HostParams();

        xpp.setInput(new StringReader(xml));
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_DOCUMENT) {

            } else if (eventType == XmlPullParser.START_TAG) {

            } else if (eventType == XmlPullParser.TEXT) {
                keyword = xpp.getText();

                // Unlike the other methods, a single space is also kept out of the buffer; other
                // whitespace such as a newline still passes.
                if (!keyword.equals("") && !keyword.equals(" ")) {
                    cmd.appendText(keyword + ":");
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (xpp.getName().equals("CmdType")) {
                    cmd.setCmdType(keyword);
                } else if (xpp.getName().equals("SN")) {
                    cmd.setSn(keyword);
                } else if (xpp.getName().equals("DeviceID")) {
                    cmd.setDeviceId(keyword);
                } else if (xpp.getName().equals("GuardCmd")) {
                    if (keyword.equals("SetGuard")) {
                        cmd.setTag(CmdTag.C_SET_GUARD);
                    } else {
                        cmd.setTag(CmdTag.C_RESET_GUARD);
                    }

                    // The raw GuardCmd value is stored as the host, whichever tag was chosen.
                    cmd.setHost(keyword);
                }
            }

            eventType = xpp.next();
        }

        return cmd;
    }

    /**
     * Builds an AuthParams for an alarm: the AlarmCmd value goes to setUsername and the
     * AlarmMethod value to setPassword. The tag becomes C_ALARM only when </AlarmCmd> is seen and
     * is otherwise never set here.
     */
    protected static AuthParams parseAlarm(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        mFactory.setNamespaceAware(true);
        XmlPullParser xpp = mFactory.newPullParser();

        String keyword = "";
        AuthParams cmd = new AuthParams();

        xpp.setInput(new StringReader(xml));
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_DOCUMENT) {

            } else if (eventType == XmlPullParser.START_TAG) {

            } else if (eventType == XmlPullParser.TEXT) {
                keyword = xpp.getText();

                if (!keyword.equals("")) {
                    cmd.appendText(keyword + ":");
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (xpp.getName().equals("CmdType")) {
                    cmd.setCmdType(keyword);
                } else if (xpp.getName().equals("SN")) {
                    cmd.setSn(keyword);
                } else if (xpp.getName().equals("DeviceID")) {
                    cmd.setDeviceId(keyword);
                } else if (xpp.getName().equals("AlarmCmd")) {
                    cmd.setTag(CmdTag.C_ALARM);
                    cmd.setUsername(keyword);
                } else if (xpp.getName().equals("AlarmMethod")) {
                    // AlarmMethod is read whether it comes before or after AlarmCmd; if it appears
                    // more than once, the last value wins.
                    cmd.setPassword(keyword);
                }
            }

            eventType = xpp.next();
        }

        return cmd;
    }

    /**
     * Builds a ResultParams from a TeleBoot element, storing its value with setResult and setting
     * C_TELEBOOT when </TeleBoot> closes.
     */
    protected static ResultParams parseTeleBoot(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        mFactory.setNamespaceAware(true);
        XmlPullParser xpp = mFactory.newPullParser();

        String keyword = "";
        ResultParams cmd = new ResultParams();

        xpp.setInput(new StringReader(xml));
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_DOCUMENT) {

            } else if (eventType == XmlPullParser.START_TAG) {

            } else if (eventType == XmlPullParser.TEXT) {
                keyword = xpp.getText();

                if (!keyword.equals("")) {
                    cmd.appendText(keyword + ":");
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (xpp.getName().equals("CmdType")) {
                    cmd.setCmdType(keyword);
                } else if (xpp.getName().equals("SN")) {
                    cmd.setSn(keyword);
                } else if (xpp.getName().equals("DeviceID")) {
                    cmd.setDeviceId(keyword);
                } else if (xpp.getName().equals("TeleBoot")) {
                    cmd.setTag(CmdTag.C_TELEBOOT);
                    cmd.setResult(keyword);
                }
            }

            eventType = xpp.next();
        }

        return cmd;
    }

    /**
     * Handles the Catalog, DeviceInfo and DeviceStatus queries that CmdParser routes here under
     * Q_INFO. The final tag is decided from the CmdType value, so a DeviceStatus query comes back
     * as Q_STATUS, not Q_INFO.
     */
    protected static BaseCmd parseQuery(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        mFactory.setNamespaceAware(true);
        XmlPullParser xpp = mFactory.newPullParser();

        String keyword = "";
        DefaultParams cmd = new DefaultParams();

        xpp.setInput(new StringReader(xml));
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_DOCUMENT) {

            } else if (eventType == XmlPullParser.START_TAG) {

            } else if (eventType == XmlPullParser.TEXT) {
                keyword = xpp.getText();

                if (!keyword.equals("")) {
                    cmd.appendText(keyword + ":");
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (xpp.getName().equals("CmdType")) {
                    cmd.setCmdType(keyword);

                    if (keyword.equals("Catalog")) {
                        cmd.setTag(CmdTag.Q_CATALOG);
                    } else if (keyword.equals("DeviceInfo")) {
                        cmd.setTag(CmdTag.Q_INFO);
                    } else if (keyword.equals("DeviceStatus")) {
                        cmd.setTag(CmdTag.Q_STATUS);
                    } else {
                        // Any other CmdType gets E_UNDEFINED, for example when "Catalog" appeared
                        // only elsewhere in the message. If CmdType appears twice, the last one
                        // decides.
                        cmd.setTag(CmdTag.E_UNDEFINED);
                    }
                } else if (xpp.getName().equals("SN")) {
                    cmd.setSn(keyword);
                } else if (xpp.getName().equals("DeviceID")) {
                    cmd.setDeviceId(keyword);
                }
            }

            eventType = xpp.next();
        }

        return cmd;
    }

    /**
     * Builds a StreamParams for a RecordInfo query. Q_RECORD_INFO is set as soon as any CmdType
     * closes, whatever its value. Each child value is stored as an unparsed string through the
     * setter paired with it below, such as StartTime through setHost and EndTime through setPort,
     * so code reading the result must use the matching getters.
     */
    protected static StreamParams parseRecordInfo(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        mFactory.setNamespaceAware(true);
        XmlPullParser xpp = mFactory.newPullParser();

        String keyword = "";
        StreamParams cmd = new StreamParams();

        xpp.setInput(new StringReader(xml));
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_DOCUMENT) {

            } else if (eventType == XmlPullParser.START_TAG) {

            } else if (eventType == XmlPullParser.TEXT) {
                keyword = xpp.getText();

                if (!keyword.equals("")) {
                    cmd.appendText(keyword + ":");
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (xpp.getName().equals("CmdType")) {
                    cmd.setTag(CmdTag.Q_RECORD_INFO);
                    cmd.setCmdType(keyword);
                } else if (xpp.getName().equals("SN")) {
                    cmd.setSn(keyword);
                } else if (xpp.getName().equals("DeviceID")) {
                    cmd.setDeviceId(keyword);
                } else if (xpp.getName().equals("StartTime")) {
                    cmd.setHost(keyword);
                } else if (xpp.getName().equals("EndTime")) {
                    cmd.setPort(keyword);
                } else if (xpp.getName().equals("FilePath")) {
                    cmd.setPath(keyword);
                } else if (xpp.getName().equals("Address")) {
                    cmd.setToken(keyword);
                } else if (xpp.getName().equals("Secrecy")) {
                    cmd.setDevice(keyword);
                } else if (xpp.getName().equals("Type")) {
                    cmd.setChannel(keyword);
                } else if (xpp.getName().equals("RecorderID")) {
                    cmd.setTimestamp(keyword);
                }
            }

            eventType = xpp.next();
        }

        return cmd;
    }

    /**
     * Builds an EntryList from an online-status report in which each device gives name, id and
     * status elements. name and id are held until </status> closes; then one entry is added and
     * both are cleared, so a device's status must come after its id and name. For example, id 5,
     * name A, status on, then a second status off gives one entry (A, 5, on), because the second
     * status has no id since the first.
     */
    protected static EntryList parseOnlineStatus(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        mFactory.setNamespaceAware(true);
        XmlPullParser xpp = mFactory.newPullParser();

        String keyword = "";
        EntryList cmd = new EntryList();

        // Pending values for the device being read; null means the element has not been seen since
        // the last </status>.
        String name = null;
        String id = null;
        xpp.setInput(new StringReader(xml));
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_DOCUMENT) {

            } else if (eventType == XmlPullParser.START_TAG) {

            } else if (eventType == XmlPullParser.TEXT) {
                keyword = xpp.getText();

                if (!keyword.equals("")) {
                    cmd.appendText(keyword + ":");
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (xpp.getName().equals("CmdType")) {
                    cmd.setTag(CmdTag.S_OnlineStatus);
                    cmd.setCmdType(keyword);
                } else if (xpp.getName().equals("SN")) {
                    cmd.setSn(keyword);
                } else if (xpp.getName().equals("DeviceList") || xpp.getName().equals("device ")) {
                } else if (xpp.getName().equals("name")) {
                    name = keyword;
                } else if (xpp.getName().equals("id")) {
                    id = keyword;
                } else if (xpp.getName().equals("status")) {
                    // Only id is required: a missing name is passed to addEntry as null. Each
                    // entry is logged before it is added.
                    if (id != null) {
                        Log.e("YL-UA-REG", "id:" + id + " name:" + name + "state:" + keyword);
                        cmd.addEntry(name, id, keyword);
                    }

                    id = null;
                    name = null;
                }

            }

            eventType = xpp.next();
        }

        return cmd;
    }

    /**
     * Builds a StatusParams for a ScanInfoRet reply. This method never appends to the text buffer,
     * so toString on the result is "". The tag becomes C_SCANINFO_RET only for a CmdType of
     * exactly "ScanInfoRet" and is otherwise never set here. Type goes to setSuccess and Mess to
     * setCode, both as raw strings.
     */
    protected static BaseCmd parseScanInfoRet(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        mFactory.setNamespaceAware(true);
        XmlPullParser xpp = mFactory.newPullParser();

        String keyword = "";
        StatusParams cmd = new StatusParams();

        xpp.setInput(new StringReader(xml));
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_DOCUMENT) {

            } else if (eventType == XmlPullParser.START_TAG) {

            } else if (eventType == XmlPullParser.TEXT) {
                keyword = xpp.getText();
            } else if (eventType == XmlPullParser.END_TAG) {
                if (xpp.getName().equals("CmdType")) {
                    cmd.setCmdType(keyword);

                    if (keyword.equals("ScanInfoRet")) {
                        cmd.setTag(CmdTag.C_SCANINFO_RET);
                    }
                } else if (xpp.getName().equals("SN")) {
                    cmd.setSn(keyword);
                } else if (xpp.getName().equals("DeviceID")) {
                    cmd.setDeviceId(keyword);
                } else if (xpp.getName().equals("Type")) {
                    cmd.setSuccess(keyword);
                } else if (xpp.getName().equals("Mess")) {
                    cmd.setCode(keyword);
                }
            }

            eventType = xpp.next();
        }

        return cmd;
    }

    /**
     * Builds a ContactDetail from an SOS message by writing its public fields directly. Like
     * parseScanInfoRet, it never fills the text buffer, so toString is "". C_SOS is set whenever
     * any CmdType closes.
     */
    protected static BaseCmd parseSos(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        mFactory.setNamespaceAware(true);
        XmlPullParser xpp = mFactory.newPullParser();

        String keyword = "";
        ContactDetail cmd = new ContactDetail();

        xpp.setInput(new StringReader(xml));
        int eventType = xpp.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_DOCUMENT) {

            } else if (eventType == XmlPullParser.START_TAG) {

            } else if (eventType == XmlPullParser.TEXT) {
                keyword = xpp.getText();

            } else if (eventType == XmlPullParser.END_TAG) {
                if (xpp.getName().equals("CmdType")) {
                    cmd.setCmdType(keyword);
                    cmd.setTag(CmdTag.C_SOS);
                } else if (xpp.getName().equals("SN")) {
                    cmd.setSn(keyword);
                } else if (xpp.getName().equals("DeviceID")) {
                    cmd.setDeviceId(keyword);
                    // The DeviceID value is stored twice, as the device id and in phone.
                    cmd.phone = keyword;
                } else if (xpp.getName().equals("Time")) {
                    cmd.company = keyword;
                } else if (xpp.getName().equals("Location")) {
                    cmd.remark = keyword;
                } else if (xpp.getName().equals("PoliceID")) {
                    cmd.alias = keyword;
                } else if (xpp.getName().equals("Content")) {
                    cmd.title = keyword;
                }
            }

            eventType = xpp.next();
        }

        return cmd;
    }

    /**
     * Builds a DeviceGroup from attribute-only markup. <groups> creates the result, <groupInfo>
     * copies four attributes onto it, <devices> starts a new item list, and each <device> adds one
     * item built from six attributes. It reads no text, so it uses neither keyword nor the text
     * buffer.
     */
    public static BaseCmd parseGroups(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory mFactory = XmlPullParserFactory.newInstance();
        mFactory.setNamespaceAware(true);
        XmlPullParser xpp = mFactory.newPullParser();

        xpp.setInput(new StringReader(xml));
        int eventType = xpp.getEventType();

        // cmd and list stay null until their opening elements are seen. The checks below return
        // null for out-of-order input, such as a <device> before any <devices>, and a document
        // with no <groups> also returns null.
        DeviceGroup cmd = null;
        List<DeviceGroup.Item> list = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.START_TAG:
                    switch (xpp.getName()) {
                        case "groups":
                            cmd = new DeviceGroup();
                            cmd.setTag(CmdTag.C_GROUPS);
                            break;
                        case "groupInfo":
                            if (cmd == null)
                                return null;
                            // Attributes are looked up in the current element's namespace, and an
                            // absent one yields null. A second <groupInfo> overwrites the values
                            // of the first.
                            cmd.setName(xpp.getAttributeValue(xpp.getNamespace(), "gtid"));
                            cmd.setTitle(xpp.getAttributeValue(xpp.getNamespace(), "ip"));
                            cmd.setType(xpp.getAttributeValue(xpp.getNamespace(), "port"));
                            cmd.setRemark(xpp.getAttributeValue(xpp.getNamespace(), "status"));
                            break;
                        case "devices":
                            // Each <devices> starts a new list, and each </devices> passes it to
                            // setItems, so with several blocks the last one closed wins.
                            list = new ArrayList<>();
                            break;
                        case "device":
                            if (list == null)
                                return null;
                            DeviceGroup.Item item = new DeviceGroup.Item();

                            item.setLabel(xpp.getAttributeValue(xpp.getNamespace(), "id"));
                            item.setValue(xpp.getAttributeValue(xpp.getNamespace(), "policeNumber"));
                            item.setUnit(xpp.getAttributeValue(xpp.getNamespace(), "svcid"));
                            item.setFormat(xpp.getAttributeValue(xpp.getNamespace(), "sn"));
                            item.setHint(xpp.getAttributeValue(xpp.getNamespace(), "name"));
                            item.setExtra(xpp.getAttributeValue(xpp.getNamespace(), "flag"));

                            list.add(item);

                            break;
                        default:
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:

                    if (xpp.getName().equals("devices")) {
                        if (cmd == null)
                            return null;
                        // The collected list is attached only here, at </devices>, and only once
                        // <groups> has created cmd.
                        cmd.setItems(list);
                    } else if (xpp.getName().equals("groups")) {
                        if (cmd == null)
                            return null;

                        // At </groups>, each item's name, policeNumber and flag attributes are
                        // logged.
                        List<DeviceGroup.Item> tb = cmd.getItems();
                        for (int i = 0; i < tb.size(); i++) {
                            Log.e("YL-UA", tb.get(i).getHint() + "--" + tb.get(i).getValue() + "--" + tb.get(i).getExtra());
                        }
                    }

                    break;
            }

            eventType = xpp.next();
        }

        return cmd;
    }
}
