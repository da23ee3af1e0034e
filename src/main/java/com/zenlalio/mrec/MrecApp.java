package com.zenlalio.mrec;

import android.app.Application;

import com.easeui.model.EaseNotifier;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.database.greendao.b.BaseCache;
import com.zenlalio.mrec.ysip.database.DatabaseManager;

public class MrecApp extends Application {

    private static MrecApp instance = null;

    private final ContactManager accountManager = new ContactManager();
    private EaseNotifier notifier;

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
        String serverIp = ParamStore.getInstance().getParam().mFTPServerIP;
        if (serverIp != null && serverIp.length() > 0) {
            ServerApi.setServerHost(serverIp);
        }
        ContactsStore.getInstance().load(this);
        DatabaseManager.getInstance().load(this);
        BaseCache.initAll(this);
        ToastHelper.init(this);
        accountManager.init(this);
        notifier = new EaseNotifier(this);
    }
}
