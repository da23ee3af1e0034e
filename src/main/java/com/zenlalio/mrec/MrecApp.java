/*
 * Holds the process-wide application object. onCreate stores itself in a static field, loads the
 * saved parameters and the local stores in a fixed order, and then builds the account manager's
 * state and the notifier that the getters hand out. getInstance returns null until onCreate has
 * run, so any code reached before that point cannot use it. Joining a conference is not handled
 * here: it is turned into a video call event and posted through CallEvents.
 */
package com.zenlalio.mrec;

import android.app.Application;

import com.easeui.model.EaseNotifier;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.main.call.CallEvents;
import com.zenlalio.mrec.ui.main.call.YCallInfo;
import com.zenlalio.mrec.ui.main.communication.domain.RobotUser;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.mail.MailHelper;
import com.zenlalio.mrec.database.greendao.b.BaseCache;
import com.zenlalio.mrec.ysip.database.DatabaseManager;

import java.util.Hashtable;
import java.util.Map;

public class MrecApp extends Application {

    /**
     * Set in onCreate. The platform creates one Application per process, so this holds that single
     * object.
     */
    private static MrecApp instance = null;

    /**
     * Constructed together with the application object. onCreate later calls init on it with the
     * application context.
     */
    private final ContactManager accountManager = new ContactManager();
    /**
     * Stays null until the very end of onCreate, which creates it last.
     */
    private EaseNotifier notifier;
    private final Settings settings = new Settings();
    /**
     * A Hashtable, so each call is synchronized and a null key or value throws.
     */
    private final Map<String, RobotUser> robotUsers = new Hashtable<>();

    public static MrecApp getInstance() {
        return instance;
    }

    public static ConferenceController getConferenceController() {
        return ConferenceController.getInstance();
    }

    public ContactManager getAccountManager() {
        return accountManager;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public Settings getSettings() {
        return settings;
    }

    /** The chat robots by user name; the platform offers none. */
    public Map<String, RobotUser> getRobotUsers() {
        return robotUsers;
    }

    /** A conference is a SIP room: joining it is a video call to its number. */
    public void joinConference(String conferenceId, String password, String extension) {
        // The conference id is passed twice into the call info, which is posted as an event
        // through CallEvents rather than dialled here.
        CallEvents.postCallInfo(new YCallInfo(conferenceId, YCallInfo.T_CALL_VIDEO_SENDRECV, false, false, conferenceId, 5));
    }

    public void joinInvitedConference(String conferenceId, String password, String inviterUsername) {
        // Takes the same path as a direct join, with the inviter's user name placed in the
        // extension slot.
        joinConference(conferenceId, password, inviterUsername);
    }

    /** The chat options; the app has no screen that changes them. */
    public static class Settings {
        public boolean isCallEnabled() {
            return true;
        }

        public boolean isRobotEnabled() {
            return false;
        }
    }

    public interface StateListener {
        void onStateChanged(boolean ok);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 目录和参数先于其他初始化
        Constants.setContext(this);
        ParamStore.getInstance().load(this);
        // 注册、绑定界面保存的服务器地址
        LocalParam param = ParamStore.getInstance().getParam();
        String serverIp = param.mServerHost;
        // A missing or empty saved host leaves ServerApi on the host it already has.
        if (serverIp != null && serverIp.length() > 0) {
            ServerApi.setServerHost(serverIp);
        }
        // 意见反馈的邮件服务器
        if (param.mMailHost.length() > 0) {
            // Feedback mail is configured only when a mail host was saved.
            MailHelper.configure(param.mMailHost, param.mMailPort, param.mMailSender, param.mMailPassword, param.mMailSsl);
        }
        ContactsStore.getInstance().load(this);
        DatabaseManager.getInstance().load(this);
        BaseCache.initAll(this);
        // 按数据库和目录建立本地文件列表
        Constants.startFileScan();
        ToastHelper.init(this);
        // Runs only after the parameter, contact, database and cache stores above are loaded.
        accountManager.init(this);
        notifier = new EaseNotifier(this);
    }
}
