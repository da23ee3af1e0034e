package com.zenlalio.mrec.ysip.event;

import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.cmdparser.CmdTag;
import com.zenlalio.mrec.comm.cmdparser.entries.DeviceGroup;
import com.zenlalio.mrec.comm.cmdparser.entries.EntryList;
import com.zenlalio.mrec.comm.service.cluster.UserTree;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.utils.SystemUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * What the SIP user agent learns from the platform. The registration state goes to the SIP login
 * flag of SystemUtils, the online states to the online contact list of Constants, and an SOS to the
 * app's SOS alert as the cluster's UserBean of the sender where the cluster knows its SIP id (the
 * user's sn), else as one naming the sender (the device id).
 * Commands, groups and server urls are posted on EventBus as a SipEvents that names the call
 * ("command", "groups", "msgServerUrl", "recordServerUrl") and carries its arguments in order; the
 * preview tab carries out the commands.
 */
public class SipEvents {
    public final String type;
    public final Object[] args;

    private SipEvents(String type, Object... args) {
        this.type = type;
        this.args = args;
    }

    private static void post(String type, Object... args) {
        EventBus.getDefault().post(new SipEvents(type, args));
    }

    public static void setRegistered(String id, boolean registered) {
        SystemUtils.setSipLogin(registered);
    }

    public static void onCommand(CmdTag tag) {
        post("command", tag);
    }

    public static void onSos(String phoneAndLocation, String policeId, String time, String content, int code) {
        String id = phoneAndLocation.split("##")[0];
        UserBean sender = new UserBean();
        sender.name = id;
        // the cluster's user whose sn is the sender's SIP id, where the cluster service knows it
        for (UserBean user : UserTree.getInstance().userBeans) {
            if (id.equals(user.sn)) sender = user;
        }
        EventBus.getDefault().post(sender);
    }

    public static void onGroups(String name, String title, String type, String remark, List<DeviceGroup.Item> items) {
        post("groups", name, title, type, remark, items);
    }

    public static void onOnlineStatus(List<EntryList.Entry> entries) {
        Constants.updateOnlineContacts(entries);
    }

    public static void onMsgServerUrl(String url) {
        post("msgServerUrl", url);
    }

    public static void onRecordServerUrl(String url) {
        post("recordServerUrl", url);
    }
}
