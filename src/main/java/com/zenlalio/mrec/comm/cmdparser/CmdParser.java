/*
 * Routes raw command text to the matching CmdXmlParser method in two steps: parse picks a CmdTag
 * by looking for marker substrings, and parseByTag maps that tag to a parser. The tag picked here
 * only selects the parser, and the parser sets the final tag from the XML content. Parse failures
 * are logged and come back as a null result.
 */
package com.zenlalio.mrec.comm.cmdparser;

import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class CmdParser {

    /**
     * Checks run in the order written and the first substring found wins, so text containing both
     * "RecordCmd" and "SOS" is parsed as a record command. Matching is case-sensitive, text with
     * none of the markers returns null, and a null text throws NullPointerException.
     */
    public static BaseCmd parse(String text) {
        BaseCmd retVal = null;

        if (text.contains("RecordCmd")) {
            retVal = parseByTag(CmdTag.C_START_RECORD, text);
        } else if (text.contains("GuardCmd")) {
            retVal = parseByTag(CmdTag.C_SET_GUARD, text);
        } else if (text.contains("AlarmCmd")) {
            retVal = parseByTag(CmdTag.C_ALARM, text);
        } else if (text.contains("TeleBoot")) {
            retVal = parseByTag(CmdTag.C_TELEBOOT, text);
        } else if (text.contains("Catalog") || text.contains("DeviceInfo") || text.contains("DeviceStatus")) {
            retVal = parseByTag(CmdTag.Q_INFO, text);
        } else if (text.contains("RecordInfo")) {
            retVal = parseByTag(CmdTag.Q_RECORD_INFO, text);
        } else if (text.contains("OnlineStatus")) {
            retVal = parseByTag(CmdTag.S_OnlineStatus, text);
        } else if (text.contains("ScanInfoRet")) {
            retVal = parseByTag(CmdTag.C_SCANINFO_RET, text);
        }else if (text.contains("SOS")) {
            retVal = parseByTag(CmdTag.C_SOS, text);
        }else if (text.contains("groups")) {
            retVal = parseByTag(CmdTag.C_GROUPS, text);
        } else if (text.contains("CleanData:")) {
            retVal = parseByTag(CmdTag.C_CLEAN_DATA, text);
        }

        return retVal;
    }

    /**
     * Only the XML parser's checked exceptions are caught here; others, such as the
     * NullPointerException a StringReader throws for null text, pass through to the caller.
     */
    public static BaseCmd parseByTag(CmdTag tag, String text) {
        BaseCmd retVal = null;

        try {
            switch (tag) {
                case C_START_RECORD:
                case C_STOP_RECORD:
                case C_START_RECORD_AUDIO:
                case C_STOP_RECORD_AUDIO:

                case C_TAKE_PICTURE:
                case C_SHUTDOWN:
                case C_REBOOT:
                case C_OUT_ELECTRIC_FENCE:
                case C_SCREEN_LOCK:
                case C_SCREEN_UNLOCK:
                case C_Format_TFcard:
                case C_Restore_Factory_settings:
                case C_CLEAN_DATA:
                    // All these tags share parseRecord, which reads the real action from the
                    // RecordCmd element, so C_START_RECORD chosen by parse can come back as
                    // C_STOP_RECORD.
                    retVal = CmdXmlParser.parseRecord(text);
                    break;

                case C_SET_GUARD:
                case C_RESET_GUARD:
                    retVal = CmdXmlParser.parseGuard(text);
                    break;

                case C_ALARM:
                    retVal = CmdXmlParser.parseAlarm(text);
                    break;
                case C_TELEBOOT:
                    retVal = CmdXmlParser.parseTeleBoot(text);
                    break;

                case Q_INFO:
                case Q_CATALOG:
                case Q_STATUS:
                    retVal = CmdXmlParser.parseQuery(text);
                    break;
                case Q_RECORD_INFO:
                    retVal = CmdXmlParser.parseRecordInfo(text);
                    break;
                case S_OnlineStatus:
                    retVal = CmdXmlParser.parseOnlineStatus(text);
                    break;
                case C_SCANINFO_RET:
                    retVal = CmdXmlParser.parseScanInfoRet(text);
                    break;
                case C_SOS:
                    retVal = CmdXmlParser.parseSos(text);
                    break;

                case C_GROUPS:
                    retVal = CmdXmlParser.parseGroups(text);
                    break;
                // E_UNDEFINED and E_FORMAT_ERROR have no parser, so retVal stays null.
                default:
                    break;
            }
        } catch (XmlPullParserException e) {
            Log.d("YL-TEST", "xml err:" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("YL-TEST", "io e:" + e.toString());
            e.printStackTrace();
        }

        return retVal;
    }
}
