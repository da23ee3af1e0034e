/*
 * Turns server XML into cluster state using XmlPullParser. parseUserTree reads the login response
 * into the UserTree singleton, appending areas and users to its shared list and setting status,
 * WebSocket address, power and state flags. parseEvent reads a pushed pv element, finds the
 * non-area user whose devid matches and updates that bean in place, returning a UserStateEvent
 * when there is something to report. Both walk the document event by event, act only on start
 * tags, compare tag names in lower case, and return null on a nameless tag, an exception or no
 * result.
 */
package com.zenlalio.mrec.comm.service.cluster;

import android.util.Log;

import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.UserStateEvent;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ysip.database.DatabaseManager;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserTreeParser {
    /**
     * Returns the singleton, or null when data is null, the ret status is non-zero, stwebsvr has
     * no value, or any exception occurs. The list is appended to, not reset, so ClusterService2
     * clears it before login, and entries added before a failure stay in it.
     */
    public static UserTree parseUserTree(String data, String appip) {
        if (data == null) return null;
        try {
            UserTree ut = UserTree.getInstance();
            // Re-encoding through ISO-8859-1 maps each char to one byte unchanged, and decoding
            // those bytes as UTF-8 rebuilds text whose UTF-8 bytes had been read as single
            // characters.
            String str = new String(data.getBytes("iso8859-1"), "UTF-8");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, attribute lookups by name below pass the element's
            // namespace.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(str));
            int type = xpp.getEventType();
            Log.e("YL-UT", "type:" + type + ", xml: " + str);
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT: {

                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String tagName = xpp.getName();
                        if (tagName == null) {
                            return null;
                        }
                        switch (tagName.toLowerCase()) {
                            case "ret": {
                                // The status is the first attribute of ret; a missing or
                                // non-numeric value throws, and the catch returns null.
                                int status = Integer.valueOf(xpp.getAttributeValue(0));
                                if (status != 0) {
                                    return null;
                                } else {
                                    ut.status = status;
                                }
                                break;
                            }
                            case "stwebsvr": {
                                // The WebSocket address ClusterService2 connects to; without it
                                // the whole parse fails.
                                ut.url = xpp.getAttributeValue(0);
                                if (ut.url == null) {
                                    return null;
                                }
                                break;
                            }
                            case "power": {
                                ut.power = Integer.valueOf(xpp.getAttributeValue(0));
                                break;
                            }
                            case "arealist": {
                                break;
                            }
                            case "area": {
                                // Areas are read by attribute name and flagged isArea; their pid
                                // links them to a parent area's id, which the filtering in
                                // ClusterService2 follows.
                                String name = xpp.getAttributeValue(xpp.getNamespace(), "name");
                                String id = xpp.getAttributeValue(xpp.getNamespace(), "id");
                                int pid = Integer.valueOf(xpp.getAttributeValue(xpp.getNamespace(), "pid"));
                                UserBean userBean = new UserBean();
                                userBean.name = name;
                                userBean.id = id;
                                userBean.pid = pid;
                                userBean.isArea = true;
                                ut.userBeans.add(userBean);
                                break;
                            }
                            case "userlist": {
                                break;
                            }
                            // User attributes are read by position, so the server must send them
                            // in a fixed order: name, id, pid, media address, port, sid, devpoint,
                            // devid, sn, devtype, subtype. Too few attributes throws, and the
                            // parse fails.
                            case "user": {
                                UserBean userBean = new UserBean();
                                userBean.name = xpp.getAttributeValue(0);
                                userBean.id = xpp.getAttributeValue(1);
                                userBean.sn = xpp.getAttributeValue(8);
                                userBean.pid = Integer.valueOf(xpp.getAttributeValue(2));

                                //过滤sn和自己相同的用户
                                if (userBean.sn.equals(DatabaseManager.getInstance().getParam().mServerUsername)) {
                                    break;
                                }

                                userBean.mediaIp = xpp.getAttributeValue(3);
                                // mediaIp ends up as appip, the login host, whatever attribute 3
                                // held.
                                userBean.mediaIp = appip;
                                userBean.port = Integer.valueOf(xpp.getAttributeValue(4));
                                userBean.sid = xpp.getAttributeValue(5);
                                userBean.devpoint = xpp.getAttributeValue(6);
                                userBean.devid = xpp.getAttributeValue(7);
                                userBean.devtype = xpp.getAttributeValue(9);
                                userBean.subtype = Integer.valueOf(xpp.getAttributeValue(10));
                                // Subtype sets tree-wide flags that this method only turns on,
                                // never off; subtypes 1, 2 and 6 also mark the user isZFY. E.g.
                                // one user with subtype 4 makes isRecording true for the whole
                                // tree.
                                if (userBean.subtype == 7) {
                                    ut.isMonitoring = true;
                                } else if (userBean.subtype == 4) {
                                    ut.isRecording = true;
                                } else if (userBean.subtype == 1 || userBean.subtype == 6 || userBean.subtype == 2) {
                                    ut.isConnected = true;
                                    userBean.isZFY = true;
                                }
                                ut.userBeans.add(userBean);
                                break;
                            }
                            default: {

                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {

                        break;
                    }
                }
                //下一个解析事件
                type = xpp.next();
            }
            // Reached at END_DOCUMENT; the same singleton instance is returned on every successful
            // call.
            return ut;
        } catch (Exception e) {
            Log.e("YL-UT", "parse err->" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an event for the first non-area user whose devid equals the pv element's devid,
     * ignoring case, or null when nothing matched, the value did not change, or parsing failed.
     * Beans in currentUserTree are changed before the event is returned, so the tree already holds
     * the new state.
     */
    public static UserStateEvent parseEvent(String data, UserTree currentUserTree) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(data));
            int type = xpp.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT: {

                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String tagName = xpp.getName();
                        if (tagName == null) {
                            return null;
                        }
                        switch (tagName.toLowerCase()) {
                            case "pv": {
                                String devid = xpp.getAttributeValue(xpp.getNamespace(), "devid");
                                String sid = xpp.getAttributeValue(xpp.getNamespace(), "sid");
                                String devtype = xpp.getAttributeValue(xpp.getNamespace(), "devtype");
                                String stype = xpp.getAttributeValue(xpp.getNamespace(), "bstype");
                                String value = xpp.getAttributeValue(xpp.getNamespace(), "value");
                                String sn = xpp.getAttributeValue(xpp.getNamespace(), "sn");
                                // bstype is the ordinal of UserTree.TYPE; a missing, non-numeric
                                // or out-of-range value throws and the outer catch returns null.
                                // E.g. bstype "0" selects the first constant declared in TYPE.
                                UserTree.TYPE sendType = UserTree.TYPE.values()[Integer.valueOf(stype)];
                                // Types without a case here fall out of the switch and parsing
                                // continues with the next tag.
                                switch (sendType) {
                                    case BS_GPS: {
                                        String lat = xpp.getAttributeValue(xpp.getNamespace(), "lat");
                                        String lng = xpp.getAttributeValue(xpp.getNamespace(), "lng");
                                        // Each case scans the list in order and acts on the first
                                        // match only.
                                        for (UserBean user : currentUserTree.userBeans) {
                                            if (user.isArea) continue;
                                            if (user.devid.equalsIgnoreCase(devid)) {
                                                // Coordinates are replaced only when both are
                                                // present, yet the GPS event is returned either way.
                                                if (lat != null && lng != null) {
                                                    user.lat = lat;
                                                    user.lng = lng;
                                                }
                                                return new UserStateEvent(UserTree.TYPE.BS_GPS, user);
                                            }
                                        }
                                        break;
                                    }
                                    // SOS always produces an event for the matched user, with no
                                    // change check.
                                    case BS_SOS: {
                                        for (UserBean user : currentUserTree.userBeans) {
                                            if (user.isArea) continue;
                                            if (user.devid.equalsIgnoreCase(devid)) {
                                                Log.e("YL-UT", user.name + ":SOS");
                                                return new UserStateEvent(UserTree.TYPE.BS_SOS, user);
                                            }
                                        }
                                        break;
                                    }
                                    case BS_DEVWORK: {

                                        // Online only when the value is "1", in any case; any
                                        // other value means offline.
                                        String online = xpp.getAttributeValue(xpp.getNamespace(), "value");
                                        for (UserBean user : currentUserTree.userBeans) {
                                            if (user.isArea) continue;
                                            if (user.devid.equalsIgnoreCase(devid)) {
                                                boolean newOnline = online.equalsIgnoreCase("1");
                                                // No event when the state is unchanged, so repeated
                                                // reports produce nothing.
                                                if (user.Online == newOnline)
                                                    return null;
                                                user.Online = newOnline;
                                                Log.i("YL-UT", user.name + ":Online:" + user.Online);
                                                // Going offline also clears the call and both
                                                // recording flags, so an offline user is not left
                                                // marked as calling or recording.
                                                if (!user.Online) {

                                                    user.call = false;
                                                    user.arcd = false;
                                                    user.vrcd = false;
                                                }
                                                return new UserStateEvent(UserTree.TYPE.BS_DEVWORK, user);
                                            }
                                        }
                                        break;
                                    }
                                    case BS_BATTERY: {
                                        for (UserBean user : currentUserTree.userBeans) {
                                            if (user.isArea) continue;
                                            if (user.devid.equalsIgnoreCase(devid)) {
                                                try {
                                                    // A non-numeric value is swallowed by the inner
                                                    // catch and the scan goes on to later users with the
                                                    // same devid; if none succeeds, the case breaks and
                                                    // parsing continues.
                                                    int newSets = Integer.valueOf(value);
                                                    if (user.battery != newSets) {
                                                        user.battery = newSets;
                                                        Log.e("YL-UT", "battery:" + user.battery);
                                                        return new UserStateEvent(UserTree.TYPE.BS_BATTERY, user, newSets);
                                                    } else {
                                                        return null;
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case BS_CALLING: {
                                        for (UserBean user : currentUserTree.userBeans) {
                                            if (user.isArea) continue;
                                            if (user.devid.equalsIgnoreCase(devid)) {
                                                try {
                                                    int newSets = Integer.valueOf(value);
                                                    // Any positive value means calling and zero or below
                                                    // means not; e.g. value "2" on a user already
                                                    // calling returns null, while "0" on that user
                                                    // returns an event carrying 0.
                                                    if ((user.call != ((newSets > 0) ? true : false))) {
                                                        user.call = newSets > 0 ? true : false;
                                                        Log.e("YL-UT", "call:" + user.call);
                                                        return new UserStateEvent(UserTree.TYPE.BS_CALLING, user, newSets);
                                                    } else {
                                                        return null;
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case BS_MEDIARECORDING: {
                                        for (UserBean user : currentUserTree.userBeans) {
                                            if (user.isArea) continue;
                                            if (user.devid.equalsIgnoreCase(devid)) {
                                                try {
                                                    int newSets = Integer.valueOf(value);
                                                    // Same rule as calling, applied to vrcd.
                                                    if ((user.vrcd != ((newSets > 0) ? true : false))) {
                                                        user.vrcd = newSets > 0 ? true : false;
                                                        Log.e("YL-UT", "vrcd:" + user.vrcd);
                                                        return new UserStateEvent(UserTree.TYPE.BS_MEDIARECORDING, user, newSets);
                                                    } else {
                                                        return null;
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case BS_AUDIORECORDING: {
                                        for (UserBean user : currentUserTree.userBeans) {
                                            if (user.isArea) continue;
                                            if (user.devid.equalsIgnoreCase(devid)) {
                                                try {
                                                    int newSets = Integer.valueOf(value);
                                                    // Same rule again, applied to arcd.
                                                    if ((user.arcd != ((newSets > 0) ? true : false))) {
                                                        user.arcd = newSets > 0 ? true : false;
                                                        Log.e("YL-UT", "arcd:" + user.arcd);
                                                        return new UserStateEvent(UserTree.TYPE.BS_AUDIORECORDING, user, newSets);
                                                    } else {
                                                        return null;
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case BS_DROPCALL: {
                                        for (UserBean user : currentUserTree.userBeans) {
                                            if (user.isArea) continue;
                                            if (user.devid.equalsIgnoreCase(devid)) {
                                                try {
                                                    // Drop-call events carry the raw value and are
                                                    // returned without comparing or changing any stored
                                                    // state.
                                                    int newSets = Integer.valueOf(value);
                                                    Log.e("YL-UT", "battery:" + user.battery);
                                                    return new UserStateEvent(UserTree.TYPE.BS_DROPCALL, user, newSets);
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // A pv with no matching user lets parsing move on, so a later pv in the
                        // same message can still match; the first match ends the method.
                        break;
                    }
                    case XmlPullParser.END_TAG: {

                        break;
                    }
                }
                //下一个解析事件
                type = xpp.next();
            }
        } catch (Exception e) {
            Log.e("YL-UT", "parse err->" + e.toString());
        }
        // Reached when the document ends with no event, or after any exception, including bad
        // numbers and out-of-range ordinals.
        return null;
    }

}
