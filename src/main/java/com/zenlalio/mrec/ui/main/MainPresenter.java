/*
 * Main-screen presenter that runs device setup and background work once initialize has given it an
 * activity context. A broadcast receiver and one handler thread chain the steps on each usable
 * network: login, then server parameters (which set FTP and SIP values and start the SIP engine),
 * an FTP scan of the user's cloud folders, and an apply-group fetch; each is skipped once its flag
 * shows it done. Contacts and then users are fetched page by page into one list before it is
 * saved. SIP call events, IM messages and teardown in detachView are handled here too.
 */
package com.zenlalio.mrec.ui.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.zenlalio.mrec.MrecApp;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.StorageFileInfo;
import com.zenlalio.mrec.comm.entity.ApplyGroupBean;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.comm.entity.PlatformParamBean;
import com.zenlalio.mrec.comm.entity.UpgradeVersion;
import com.zenlalio.mrec.comm.service.cluster.ClusterService;
import com.zenlalio.mrec.comm.transfer.DownloadManager;
import com.zenlalio.mrec.comm.transfer.FtpDownloadManager;
import com.zenlalio.mrec.comm.transfer.UploadManager;
import com.zenlalio.mrec.comm.transfer.UpgradeManager;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.comm.transfer.network.okhttp.OkHttpHelper;
import com.zenlalio.mrec.comm.ylmp4.Mp4Recorder;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.LocalParam;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.receiver.ReceiverManager;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.ui.base.SOSActivity;
import com.zenlalio.mrec.ui.main.call.CallFlag;
import com.zenlalio.mrec.ui.main.call.CallInfoEvent;
import com.zenlalio.mrec.ui.main.call.YCallActivity;
import com.zenlalio.mrec.ui.main.call.YCallInfo;
import com.zenlalio.mrec.ui.main.call.YCallRecordHelper;
import com.zenlalio.mrec.ui.main.preview.storage.StorageActivity;
import com.zenlalio.mrec.ui.main.workench.clustermanager.ClusterManagerActivity;
import com.zenlalio.mrec.ui.main.workench.clustermanager.UserTreeView.bean.UserBean;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.PicturePreviewManager;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.AppUtils;
import com.zenlalio.mrec.utils.NotificationHelper;
import com.zenlalio.mrec.utils.PermissionUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.VibratorHelper;
import com.zenlalio.mrec.utils.location.BaiduLocator;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;
import com.zenlalio.mrec.ysip.SipCommandSender;
import com.zenlalio.mrec.ysip.database.DatabaseManager;
import com.zenlalio.mrec.ysip.database.SipLocalParam;
import com.zenlalio.mrec.ysip.event.CallStateEvent;
import com.zenlalio.mrec.ysip.sip.sipua.ui.Receiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.apache.commons.net.ftp.FTPFile;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter is itself the FTP listener and the response listener for the paged contact/user
 * fetch and the apply-group fetch, so those replies all land in onResponse. Login and parameter
 * replies go to the separate anonymous listeners below.
 */
public class MainPresenter<V extends MainView> extends Presenter<V>
        implements MediaPlayer.OnCompletionListener, FtpDownloadManager.FtpDownloadListener,
        com.zenlalio.mrec.comm.transfer.network.NetworkRequest.ResponseListener {

    /**
     * Forwards the flag unchanged to Constants.setRecycleSuspended and does nothing else.
     */
    public void setRecordingEnabled(boolean enabled) {
        Constants.setRecycleSuspended(enabled);
    }

    /**
     * Registered in initialize without a handler, so onReceive runs on the main thread. Network
     * work is never done inline: it is handed to stateHandler as messages.
     */
    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Battery broadcasts arrive often, so they are the only action left out of the log.
            if (action != null && !action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                Log.e("MainPresenter", action);
            }
            if (action == null) {
                return;
            }

            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Scales the raw level to a percentage: level 45 of scale 50 gives 90. A missing
                // scale defaults to 100, so the level is then taken as a percent. A value of 0
                // keeps MSG_STATE_REPORT from sending any status.
                batteryLevel = level * 100 / scale;
            } else if (action.equals("action_group_changed") || action.equals("action_contact_changed")) {
                // Both custom actions only refresh the unread-message badge.
                updateUnreadCount();
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

                // Each step is queued only while its flag is still false and no such message is
                // waiting, so repeated connectivity broadcasts never stack duplicate logins, FTP
                // scans or group fetches.
                if ((activeNetInfo != null) && activeNetInfo.isAvailable()) {
                    LogHelper.logError("network is ok");
                    if (!loggedIn && !stateHandler.hasMessages(MSG_LOGIN)) {
                        stateHandler.sendEmptyMessage(MSG_LOGIN);
                    }
                    if (!fileListLoaded && !stateHandler.hasMessages(MSG_FTP_CONNECT)) {
                        stateHandler.sendEmptyMessage(MSG_FTP_CONNECT);
                    }
                    if (!applyGroupLoaded && !stateHandler.hasMessages(MSG_FETCH_CONTACTS)) {
                        stateHandler.sendEmptyMessage(MSG_FETCH_CONTACTS);
                    }

                    // Every usable-network broadcast enqueues each entry of the log directory for
                    // upload again.
                    queueLocalFiles(context);
                    // initialSyncPending is static, so the upgrade check runs once per process on
                    // the first usable network, not once per presenter.
                    if (initialSyncPending) {
                        initialSyncPending = false;
                        UpgradeManager.getInstance(((Activity) getView())).checkUpgradeInfo();
                    }
                } else {
                    LogHelper.logError("network is unavailable");
                }
            } else {
                // Only Bluetooth actions reach this point. Adapter-level actions such as
                // ACTION_STATE_CHANGED carry no device extra, so mbtDevice is read only in the
                // device branches. Other registered Bluetooth actions match no branch and are
                // ignored.
                BluetoothDevice mbtDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // Turning the adapter off posts CallFlag(false) on EventBus, as does losing an
                    // audio/video device below; connecting one posts CallFlag(true).
                    if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {

                        EventBus.getDefault().post(new CallFlag(false));

                    }
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    ToastHelper.showToastRes(R.string.bt_connect);
                    // Only the major class decides the CallFlag; the wearable-headset check below
                    // only logs.
                    int type = mbtDevice.getBluetoothClass().getMajorDeviceClass();
                    if (mbtDevice.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                        Log.v("MainPresenter", "蓝牙耳机！");
                    }
                    Log.i("MainPresenter", "devicetype = " + type);
                    if (type == BluetoothClass.Device.Major.AUDIO_VIDEO) {

                        EventBus.getDefault().post(new CallFlag(true));
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    int type = mbtDevice.getBluetoothClass().getMajorDeviceClass();

                    Log.i("MainPresenter", "蓝牙连接已断开！！！" + type);
                    if (type == BluetoothClass.Device.Major.AUDIO_VIDEO) {

                        EventBus.getDefault().post(new CallFlag(false));
                    }
                } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    // Bond state changes are only logged; nothing else reacts to pairing.
                    if (mbtDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
                        Log.i("MainPresenter", "正在配对" + mbtDevice.getName());
                    } else if (mbtDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        Log.i("MainPresenter", "完成配对" + mbtDevice.getName());
                    } else if (mbtDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        Log.i("MainPresenter", "取消配对" + mbtDevice.getName());

                    }
                }
            }

        }
    }

    /**
     * Wraps each entry of the log directory, files and folders alike, in a StorageFileInfo and
     * enqueues it. listFiles returns null when the directory is missing or unreadable, and then
     * nothing is queued.
     */
    private void queueLocalFiles(Context context) {
        File logDir = new File(Constants.getLogDir());
        File[] files = logDir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            StorageFileInfo info = new StorageFileInfo(file);
            UploadManager.getInstance(context).enqueueUpload(info);
        }
    }

    /**
     * Set by initialize and used by the handler, the callbacks and detachView, so initialize must
     * run before any of them.
     */
    private Context context;
    /**
     * Made non-reference-counted, so one release in detachView frees it however many times it was
     * acquired.
     */
    private PowerManager.WakeLock wakeLock;
    private StateReceiver stateReceiver;
    /**
     * Non-null only while an incoming-call notification is up. It is guarded by lock, and
     * MSG_CALL_TIMEOUT reads it to tell whether the notification is still showing.
     */
    private NotificationHelper notificationHelper;

    /**
     * Background looper thread named YL-STATE; every MSG_* job below runs on it, off the main
     * thread.
     */
    private HandlerThread stateThread;
    private Handler stateHandler;
    /**
     * Message codes for stateHandler: 0x1xx and 0x2xx are periodic jobs, 0x3xx are the connection
     * setup steps, and 0x4xx is the incoming-call reminder and its timeout.
     */
    private final int MSG_STATE_REPORT = 0x100;
    private final int MSG_CHECK_CLOUD = 0x200;
    private final int MSG_FETCH_PARAMS = 0x300;
    private final int MSG_LOGIN = 0x301;
    private final int MSG_FTP_CONNECT = 0x302;
    private final int MSG_FETCH_CONTACTS = 0x303;

    private final int MSG_CALL_IN = 0x401;
    private final int MSG_CALL_TIMEOUT = 0x402;

    /**
     * 0 means no battery broadcast has been seen yet.
     */
    private int batteryLevel = 0;
    /**
     * Progress flags of the setup chain. loggedIn and paramsLoaded are cleared again on request
     * failure; the other two stay false until their step completes, so the next connectivity
     * broadcast retries any unfinished step.
     */
    private boolean paramsLoaded;
    public static boolean initialSyncPending = true;
    private boolean loggedIn;
    private boolean fileListLoaded = false;
    private boolean applyGroupLoaded = false;
    private boolean serviceBound = false;
    /**
     * Last CallStateEvent type; MSG_CALL_TIMEOUT rejects only while it is still 1, the incoming
     * state.
     */
    private int callState = 0;
    /**
     * Shared request with this presenter as listener; every page of the contact and user fetch is
     * sent through it.
     */
    private NetworkRequest httpTask = null;
    /**
     * Collects groups and then users across all pages. It is created in initialize and copied into
     * ContactsStore after the last user page.
     */
    private ArrayList<ContactsBean.DataBeanX.DataBean> contacts = null;

    /**
     * Sub folders of the user's cloud root, fixed by the first root listing; while it is null,
     * sub-folder listings are ignored. allFiles gathers the entries found inside those sub
     * folders.
     */
    private ArrayList<FTPFile> topLevelFiles = null;
    private ArrayList<FTPFile> allFiles = new ArrayList<>();

    /**
     * Zero-length array used only as a monitor for notificationHelper, which both the main thread
     * and YL-STATE touch.
     */
    private byte[] lock = new byte[0];

    /**
     * Only the admin identity reacts; others return before any effect. An admin gets a vibration,
     * a screen wake if the app is backgrounded, a toast with the user's name, any picture preview
     * closed, and then SOSActivity opened with the UserBean.
     */
    public void startSosActivity(UserBean userBean) {
        if (ParamStore.getInstance().getParam().mIdentity != Constants.IDENTITY.ADMIN.ordinal()) {
            return;
        }
        VibratorHelper.vibrate(Constants.shortVibratePattern, -1);
        if (SystemUtils.isAppInBackground(context)) {
            SystemUtils.wakeUpAndUnlock(context);
        }
        String start = String.format(context.getString(R.string.dev_sos), userBean.name);
        ToastHelper.showToastBottom(start);

        PicturePreviewManager.getInstance().dismiss();

        Intent intent = new Intent(context, SOSActivity.class);
        intent.putExtra("data", userBean);

        context.startActivity(intent);

    }

    /**
     * Built in initialize with up to four streams; outgoingSoundId is the loaded outgoing tone, -1
     * until it loads.
     */
    private SoundPool soundPool;
    private int outgoingSoundId = -1;

    /**
     * Stamps the start time, opens YCallActivity and, if the app is backgrounded, schedules
     * MSG_CALL_IN 1.5 s later. That message checks whether the call screen really came up and
     * falls back to a notification if it did not.
     */
    public void showCallInActivity(Context context, YCallInfo info) {
        Intent start = new Intent(context, YCallActivity.class);
        start.putExtra(YCallInfo.key, info);
        info.mStartTime = System.currentTimeMillis();
        LogHelper.logError("show callin");
        context.startActivity(start);

        // stateHandler is null before initialize, in which case no reminder is scheduled.
        if (SystemUtils.isAppInBackground(context) && stateHandler != null) {
            Message message = Message.obtain();
            message.what = MSG_CALL_IN;
            message.obj = info;
            LogHelper.logError("check callin");
            stateHandler.sendMessageDelayed(message, 1500);
        }
    }


    public void startCallActivity(Context context, CallInfoEvent event) {
        Intent start = new Intent(context, YCallActivity.class);
        start.putExtra(YCallInfo.key, event.info);
        context.startActivity(start);
    }

    /**
     * Stores the event type, keeps SystemUtils' in-call flag true for every type except 0, and for
     * type 1 resolves a display name and opens the call screen. Type 3 also stops a ring; every
     * type besides 1 drops any pending MSG_CALL_IN and the call notification.
     */
    public void onSipCallEvent(Context context, CallStateEvent bem) {

        callState = bem.eventType;
        // 0: the call has ended
        if (bem.eventType == 0) {
            SystemUtils.setInCall(false);
            stopRingtone();
        } else {
            SystemUtils.setInCall(true);
        }
        // 1: incoming call
        if (bem.eventType == 1) {
            LogHelper.logError("bem.remoteName: " + bem.remoteName);
            String name = null;

            if (bem.isAdmin) {
                name = context.getString(R.string.admin);
            } else {
                name = Constants.getContactName(bem.remoteName);
            }
            if (name == null) { // no contact holds the number: the number stands for the name
                name = bem.remoteName;
            }
            // The second argument is 0 for a local call, otherwise 1 for an admin and 2 for anyone
            // else; for example, a remote non-admin caller gives 2.
            YCallInfo info = new YCallInfo(name, bem.isLocal ? 0 : (bem.isAdmin ? 1 : 2), true, bem.isAdmin, bem.remoteName, 5);
            if (SystemUtils.isAppInBackground(context)) {
                SystemUtils.wakeUpAndUnlock(context);
            }

            showCallInActivity(context, info);
        } else if (bem.eventType == 3) {
            // 3: the call has been answered
            stateHandler.removeMessages(MSG_CALL_IN);
            // Answering stops the ring only when one is playing; stopRingtone would also return
            // early on -1.
            if (ringStreamId != -1) {
                stopRingtone();
            }
            cancelCallNotification();
        } else {
            stateHandler.removeMessages(MSG_CALL_IN);
            cancelCallNotification();
        }
    }

    /**
     * Under lock, cancels every notification the helper posted and drops the helper, so a later
     * MSG_CALL_TIMEOUT sees none. Errors from cancelAll are ignored, and a second call does
     * nothing.
     */
    private void cancelCallNotification() {
        synchronized (lock) {
            if (notificationHelper != null) {
                try {
                    notificationHelper.cancelAll();
                } catch (Exception ex) {
                }
                notificationHelper = null;
            }
        }
    }

    /**
     * Replaces any earlier helper under lock and posts notification id 0 at high priority with
     * FLAG_NO_CLEAR, so clear-all leaves it. Tapping it reopens YCallActivity. The helper is built
     * on the presenter's own context; the argument only supplies the title string.
     */
    public void showCallNotification(Context context, YCallInfo callInfo) {
        synchronized (lock) {
            notificationHelper = new NotificationHelper(this.context);
            notificationHelper.setOngoing(false).setContentIntent(createCallPendingIntent(this.context, callInfo)).setPriority(Notification.PRIORITY_HIGH).setExtraFlags(new int[]{Notification.FLAG_NO_CLEAR}).show(0, callInfo.mRemoteName, context.getString(R.string.callin_ing), R.drawable.fcr_call_in, -1);
        }
    }

    /**
     * Request code 3 with FLAG_ONE_SHOT gives a PendingIntent that can be sent only once. NEW_TASK
     * lets the activity start from the notification.
     */
    public PendingIntent createCallPendingIntent(Context context, YCallInfo callInfo) {
        Intent notificationIntent = new Intent(context, YCallActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra(YCallInfo.key, callInfo);
        LogHelper.logError("try show callin again");
        PendingIntent clickIntent = PendingIntent.getActivity(context, 3, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        return clickIntent;
    }

    /**
     * Package-visible so DismissDialogListener can close it.
     */
    AlertDialog dialog;

    public void dismissCallNotification() {
        cancelCallNotification();

    }

    /**
     * Bound in paramCallback for admins only and unbound in detachView only when that bind
     * succeeded. On connect it just logs whether the service reports itself running.
     */
    private ServiceConnection clusterConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ClusterService service = ((ClusterService.LocalBinder) iBinder).getService();
            boolean running = service.isRunning();
            LogHelper.logError("- onServiceConnected:" + running);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogHelper.logError(" - onServiceDisconnected");
        }
    };


    /**
     * Runs on a new thread. It zeroes the media counters, empties the cached FTP file list,
     * configures FtpDownloadManager from the stored parameters and registers this presenter as
     * listener. Results come back through onConnectResult and onListResult.
     */
    public void connectFtp()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalParam param = ParamStore.getInstance().getParam();
                Constants.imageCount = Constants.videoCount = Constants.audioCount = 0;
                Constants.getFtpFiles().clear();

                FtpDownloadManager.getInstance().setConfig(param.mFTPServerUsername, param.mFTPServerPassword, param.mFTPServerIP, param.mFTPServerPort);
                FtpDownloadManager.getInstance().addListener(MainPresenter.this);
                FtpDownloadManager.getInstance().scheduleClose();
            }
        }).start();

    }


    /**
     * Dispatches on the request URL: group pages, then user pages, then apply groups. Limit and
     * page are read from the values after '=' in the third and fourth '&'-separated parts of the
     * URL, so ServerApi's URL layout must keep them in those places.
     */
    @Override
    public void onResponse(Request request, String response) {
        String url = request.url().toString();
        // the token query parameter is left out of the log
        String loggedUrl = request.url().newBuilder().removeAllQueryParameters("token").build().toString();
        LogHelper.logError(" request.url().toString()： " + loggedUrl + ", request.tag().toString(): " + request.tag().toString() + ", response: " + response);
        Gson gson = new Gson();
        int limit = -1, page = -1, totalPage;
        try {
            int index = url.indexOf("r=mobile/getgroups");

            if (index >= 0) {
                String[] split = url.split("&");
                if (split != null) {
                    int part = 2;
                    limit = Integer.parseInt(split[part++].split("=")[1]);
                    page = Integer.parseInt(split[part++].split("=")[1]);
                }
                LogHelper.logError("limit: " + limit + ", page: " + page);
                ContactsBean contactsBean = gson.fromJson(response, ContactsBean.class);
                if (contactsBean.getCode().equals("0")) {
                    contacts.addAll(contactsBean.getData().getData());
                    // Ceiling division: a total of 45 with limit 20 gives (45 + 19) / 20 = 3
                    // pages. When page equals totalPage, the user listing starts at page 1. Any
                    // parse error, or a limit of 0, throws into the catch below and the chain ends
                    // there.
                    totalPage = (Integer.parseInt(contactsBean.getData().getTotal()) + (limit - 1)) / limit;
                    LogHelper.logError("111 limit: " + limit + ", page: " + page + ", totalPage: " + totalPage);
                    if (page < totalPage) {
                        ServerApi.getContacts((Activity) getView(), ParamStore.getInstance().getParam().mToken, page, httpTask);
                    } else if (totalPage == page) {
                        ServerApi.getUsers((Activity) getView(), ParamStore.getInstance().getParam().mToken, 1, httpTask);
                    }
                }
            } else if (url.indexOf("r=mobile/getusers") >= 0) {
                String[] split = url.split("&");
                if (split != null) {
                    int part = 2;
                    limit = Integer.parseInt(split[part++].split("=")[1]);
                    page = Integer.parseInt(split[part++].split("=")[1]);
                }

                ContactsBean contactsBean = gson.fromJson(response, ContactsBean.class);
                if (contactsBean.getCode().equals("0")) {
                    totalPage = (Integer.parseInt(contactsBean.getData().getTotal()) + (limit - 1)) / limit;
                    contacts.addAll(contactsBean.getData().getData());
                    LogHelper.logError("222 limit: " + limit + ", page: " + page + ", totalPage: " + totalPage);
                    if (page < totalPage) {
                        ServerApi.getUsers((Activity) getView(), ParamStore.getInstance().getParam().mToken, page, httpTask);
                    } else if (totalPage == page) {
                        // Only after the last user page does the gathered list replace
                        // ContactsStore's contents, get saved, and trigger the account manager's
                        // state notification.
                        ContactsStore.getInstance().contacts.clear();
                        ContactsStore.getInstance().contacts.addAll(contacts);
                        for (ContactsBean.DataBeanX.DataBean contact : ContactsStore.getInstance().contacts) {
                            LogHelper.logError("db111: " + contact + ", " + contact.getId());
                        }
                        ContactsStore.getInstance().save();
                        MrecApp.getInstance().getAccountManager().notifyStateChanged(true);
                    }
                }
            } else if (url.indexOf("r=mobile/getApplyGroup") >= 0) {
                // The flag is set as soon as any reply arrives, even one with a non-zero code, so
                // connectivity changes do not fetch the groups again.
                applyGroupLoaded = true;
                Constants.getApplyGroups().clear();
                ApplyGroupBean applyGroupBean = gson.fromJson(response, ApplyGroupBean.class);
                if (applyGroupBean.getCode().equals("0")) {
                    Constants.addApplyGroups((ArrayList) applyGroupBean.getData().getData());
                }
            }
        } catch (Exception e) {
            // Errors are only printed; no flag is reset here, so a failed page is not retried.
            e.printStackTrace();
        }
    }

    /**
     * Listener for loginToServer. A failure clears loggedIn, so the next connectivity broadcast
     * queues the login again.
     */
    private NetworkRequest.ResponseListener contactsCallback = new NetworkRequest.ResponseListener() {
        @Override
        public void onFailure(Request request, Exception e) {
            LogHelper.logError("onError: " + e.toString());
            loggedIn = false;
        }

        @Override
        public void onRequest(Request request) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result) {

            try {
                JSONObject json = new JSONObject(result);
                String code = json.getString("code");
                String errmsg = json.getString("errMsg");

                LogHelper.logError("code = " + code + " errmsg = " + errmsg);
                // Codes 0 and 1001005 both count as logged in. MSG_FETCH_PARAMS is then queued
                // unless parameters are already loaded, a fetch is already waiting, or the state
                // thread is stopped.
                if (code.equals("0") || code.equals("1001005")) {
                    loggedIn = true;
                    if (stateHandler != null && !stateHandler.hasMessages(MSG_FETCH_PARAMS)) {
                        if (!paramsLoaded && stateThread != null) {
                            stateHandler.sendEmptyMessage(MSG_FETCH_PARAMS);
                        }
                    }
                } else {
                    // With no view attached, an error reply has no effect.
                    if (getView() == null)
                    {
                        return;
                    }
                    // Code 1000002 resets the stored login type to -1 and sends the user to the
                    // login screen. Any other code is shown as a toast, posted to the UI thread
                    // because toasts must be shown there.
                    if (code.equals("1000002")) {
                        ParamStore.getInstance().getParam().mLoginType = -1;
                        ParamStore.getInstance().save();
                        ((MainView) getView()).goToLogin();
                    } else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.showToastBottom(ServerApi.getErrorMessage(code, context));
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                LogHelper.logError("json err: " + e.toString());
            }
        }
    };

    /**
     * Listener for fetchServerParams. A failure clears paramsLoaded, so the next successful login
     * asks again.
     */
    private NetworkRequest.ResponseListener paramCallback = new NetworkRequest.ResponseListener() {
        @Override
        public void onFailure(Request request, Exception e) {
            LogHelper.logError("onError: " + e.toString());
            paramsLoaded = false;
        }

        @Override
        public void onRequest(Request request) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(String result) {
            Gson gson = new Gson();
            try {
                PlatformParamBean param = gson.fromJson(result, PlatformParamBean.class);
                if (param == null) {
                    LogHelper.logError("ReqParam ret err:" + result);
                    return;
                }
                LogHelper.logError("ReqParam ret:" + param.toString());
                // paramsLoaded becomes true for any reply that parses, whatever its code.
                // detachView uses this flag to decide whether to stop the engine and unbind the
                // service.
                paramsLoaded = true;
                if (param.getCode().equals("0")) {
                    // Code 0 copies the FTP and web endpoints into LocalParam and saves them. It
                    // then fills the SIP, app and RTMP settings into SipLocalParam and saves
                    // those, all before the SIP engine is started.
                    LocalParam localParam = ParamStore.getInstance().getParam();
                    localParam.mFTPServerIP = param.getData().ftp_host;
                    localParam.mFTPServerUsername = param.getData().ftp_user;
                    localParam.mFTPServerPort = param.getData().ftp_port;
                    localParam.mFTPServerPassword = param.getData().ftp_password;
                    localParam.mWebHost = param.getData().web_host;
                    localParam.mWebPort = param.getData().web_port;
                    ParamStore.getInstance().save();

                    SipLocalParam sipParam = DatabaseManager.getInstance().getParam();
                    sipParam.mServerUsername = localParam.mUsername;
                    sipParam.mServerPassword = localParam.mUsername;
                    sipParam.mServerIP = param.getData().sip_host;
                    sipParam.mServerPort = param.getData().sip_port;

                    sipParam.mAppIP = param.getData().app_host;
                    sipParam.mAppPort = param.getData().app_port;
                    sipParam.mAppUser = param.getData().app_user;
                    sipParam.mAppPwd = param.getData().app_pwd;

                    sipParam.mRtmpIP = param.getData().rtmp_host;
                    sipParam.mRtmpPort = param.getData().rtmp_port;
                    sipParam.mRtmpUser = localParam.mUsername;
                    DatabaseManager.getInstance().save();
                    // The engine starts, and admins bind the cluster service, only while a view is
                    // attached. bindService's result is kept so detachView unbinds only a
                    // successful bind.
                    if (getView() != null) {
                        Receiver.startEngine(context);
                        if (isAdmin()) {
                            Intent clusterIntent = new Intent(context, ClusterService.class);
                            serviceBound = context.bindService(clusterIntent, clusterConnection, Context.BIND_AUTO_CREATE);
                        }
                    }
                }
            } catch (Exception e) {
                LogHelper.logError("gson err: " + e.toString());
            }
        }
    };

    /**
     * Compares the stored identity with the enum's ordinal, so the stored value must follow
     * Constants.IDENTITY's declaration order.
     */
    public boolean isAdmin() {
        return ParamStore.getInstance().getParam().mIdentity == Constants.IDENTITY.ADMIN.ordinal();
    }

    /**
     * POSTs to the parameter URL with the token appended as a query parameter and no body;
     * paramCallback handles the reply.
     */
    private void fetchServerParams() {
        LocalParam param = ParamStore.getInstance().getParam();
        String url = ServerApi.devParamsUrl + "&token=" + param.mToken;
        NetworkRequest request = new NetworkRequest();

        request.setResponseListener(paramCallback);
        OkHttpHelper.post(context, url, null, null, request);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * On status 1 it lists /customerId/userName/. Any other status reconnects at once while the
     * scan is unfinished, so a failing server is retried with no delay.
     */
    @Override
    public void onConnectResult(int connectStatus) {
        LogHelper.logError("connectStatus : " + connectStatus);
        if (connectStatus == 1) {
            String userName = ParamStore.getInstance().getParam().mUsername;
            String customerId = ParamStore.getInstance().getParam().mCustomerId;
            LogHelper.logError("getFileList " + "/" + customerId + "/" + userName);
            FtpDownloadManager.getInstance().listDirectory("/" + customerId + "/" + userName + "/");
        } else if (!fileListLoaded) {
            connectFtp();
        }
    }

    @Override
    public void onSuccess(String result) {
    }

    @Override
    public void onCheckResult(String path, int status, int current, int total) {
    }

    @Override
    public void onDownloadProgress(String fileName, long downSize, long fileSize, long progress) {
    }


    /**
     * Two-level scan driven by listing callbacks. The root listing fixes topLevelFiles and lists
     * the first sub folder. Each sub-folder listing adds its entries to allFiles and the counters,
     * then lists the next folder, until the last one publishes the result.
     */
    @Override
    public void onListResult(String path, ArrayList<FTPFile> files) {
        String userName = ParamStore.getInstance().getParam().mUsername;
        String customerId = ParamStore.getInstance().getParam().mCustomerId;

        if (path.equals("/" + customerId + "/" + userName + "/")) {
            // Only the first root listing is used; later ones are ignored while topLevelFiles is
            // set.
            if (topLevelFiles == null) {
                // Constants.lastScanTime serves as the running byte total of the scan and restarts
                // from 0 here.
                Constants.lastScanTime = 0;
                allFiles.clear();
                topLevelFiles = new ArrayList<>();
                topLevelFiles.addAll(files);
                // An empty root ends the scan at once and posts a capacity of zero used bytes.
                if (files.size() > 0) {
                    // scan the first sub folder, the others follow one by one
                    listCloudDirectory("/" + customerId + "/" + userName + "/" + files.get(0).getName());
                } else {
                    fileListLoaded = true;
                    HashMap map = new HashMap();
                    map.put("data", getCapacityText());
                    EventPoster.post(null, EventbusMessage.MSG_UPDATE_CLOUD_CAPACITY, map);
                }
            }
        } else if (path.indexOf("/" + customerId + "/" + userName + "/") >= 0) {
            if (topLevelFiles == null) {
                return;
            }
            int i;
            boolean found = false;
            // find which top level folder this listing belongs to
            for (i = 0; i < topLevelFiles.size(); i++) {
                // The first folder whose name occurs anywhere in the path is taken as the one
                // listed; for example, path /c/u/video with folders [photo, video] gives i = 1.
                // With no match, index 0 is used.
                if (path.indexOf(topLevelFiles.get(i).getName()) >= 0) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                i = 0;
            }
            // Entries are counted by extension, ignoring case: .mp4 as video, .jpg and .png as
            // images, .wav as audio. Every entry's size, whatever its type, adds to the byte
            // total.
            for (FTPFile file : files) {
                allFiles.add(file);
                String name = file.getName().toLowerCase();
                if (name.endsWith(".mp4")) {
                    Constants.videoCount++;
                } else if (name.endsWith(".jpg") || name.endsWith(".png")) {
                    Constants.imageCount++;
                } else if (name.endsWith(".wav")) {
                    Constants.audioCount++;
                }
                Constants.lastScanTime += file.getSize();
            }

            // Index of the next folder. With 3 folders, the listing of index 2 makes i 3, which
            // ends the scan and publishes every file to Constants along with the capacity text.
            i++;
            if (i == topLevelFiles.size()) {
                fileListLoaded = true;
                Constants.getFtpFiles().addAll(allFiles);

                LogHelper.logError("Constants.getDownloadServerFtpFileList(): " + Constants.getFtpFiles() + ", getCapacity(): " + (getCapacityText()));
                HashMap map = new HashMap();
                map.put("data", getCapacityText());
                EventPoster.post(null, EventbusMessage.MSG_UPDATE_CLOUD_CAPACITY, map);
            } else {
                listCloudDirectory("/" + customerId + "/" + userName + "/" + topLevelFiles.get(i).getName());
            }
        }
    }

    /**
     * Formats "used/total". Used bytes are scaled to the largest of GB, MB, KB or B in steps of
     * 1024, with one decimal. mCloudCapacity is read as MB and shown in GB from 1024 up. For
     * example, 1,572,864 bytes and a capacity of 2048 give "1.5MB/2.0GB". The default locale may
     * turn the decimal point into a comma.
     */
    public String getCapacityText() {
        String ret = "";
        if (Constants.lastScanTime >= 1024 * 1024 * 1024) {
            ret += String.format("%.1fGB", Constants.lastScanTime / (1024 * 1024 * 1024f));
        } else if (Constants.lastScanTime >= 1024 * 1024) {
            ret += String.format("%.1fMB", Constants.lastScanTime / (1024 * 1024f));
        } else if (Constants.lastScanTime >= 1024) {
            ret += String.format("%.1fKB", Constants.lastScanTime / (1024f));
        } else {
            ret += String.format("%.1fB", Constants.lastScanTime / (1f));
        }
        ret += "/";

        if (ParamStore.getInstance().getParam().mCloudCapacity >= 1024) {
            ret += String.format("%.1fGB", ParamStore.getInstance().getParam().mCloudCapacity / (1024f));
        } else {
            ret += String.format("%.1fMB", ParamStore.getInstance().getParam().mCloudCapacity / (1f));
        }
        return ret;
    }

    public void listCloudDirectory(String path) {
        FtpDownloadManager.getInstance().listDirectory(path);
    }

    /**
     * Admins get the cluster manager; every other identity gets the storage screen.
     */
    public void openFileManager(Context context) {
        if (isAdmin()) {

            context.startActivity((ClusterManagerActivity.getStartIntent(context)));
        } else {
            context.startActivity((StorageActivity.newIntent(context)));
        }
    }

    /**
     * On API 23 and up without coarse location, it either requests both location permissions with
     * code 100 (the code onActivityResult handles) or, depending on PermissionUtils, exits,
     * finishes and relaunches the app. Otherwise location starts at once. It then registers the IM
     * listener and shows at most one prompt, for lock-screen display or for notifications.
     */
    public void checkStartupPermissions(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                if (PermissionUtils.hasPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) &&
                        PermissionUtils.hasPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions((Activity) ctx, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                } else {
                    ToastHelper.showToastRes(R.string.req_location);
                    EventPoster.post(this, EventbusMessage.MSG_EXIT, null);
                    ((MainActivity) ctx).finish();
                    // Relaunches through the app's launch intent with CLEAR_TOP; any failure is
                    // ignored. This path returns before the message listener is registered.
                    try {
                        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getApplicationContext().getPackageName());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ctx.startActivity(intent);
                    } catch (Exception e) {
                    }
                    LogHelper.logErrorTrace("MainPresenter", "donot requst permission!");
                    return;
                }
            } else {
                BaiduLocator.getInstance(ctx).start();
            }


        } else {
            BaiduLocator.getInstance(ctx).start();
        }
        // Paired with removeMessageListener in detachView.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // The lock-screen prompt takes precedence; the notification prompt is shown only when
        // lock-screen display is already allowed.
        if (!SystemUtils.isLockScreenShown(ctx)) {
            DialogHelper.showConfirm(context, context.getString(R.string.req_lockshow), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {
                    SystemUtils.applyLockScreenWorkaround(ctx);
                }

                @Override
                public void onCancel() {
                }
            });
        } else if (!NotificationHelper.isNotificationEnabled(context)) {
            DialogHelper.showConfirm(context, context.getString(R.string.req_notification), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {
                    // First tries the app notification settings screen, carrying both the newer
                    // extras and the older app_package/app_uid ones. If starting it throws, for
                    // example when no activity handles that action, it falls back to the app
                    // details screen.
                    try {
                        Intent intent = new Intent();

                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", ctx.getPackageName());
                        intent.putExtra("android.intent.extra.CHANNEL_ID", ctx.getApplicationInfo().uid);
                        intent.putExtra("app_package", ctx.getPackageName());
                        intent.putExtra("app_uid", ctx.getApplicationInfo().uid);

                        ctx.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent();

                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", ctx.getPackageName(), null));
                        ctx.startActivity(intent);
                    }

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Code 100 starts location after the permission flow. Code 128 answers the pending SIP call on
     * RESULT_OK, after telling the view it is ready, and rejects it for any other result.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100: {
                LogHelper.logError("request permission return ,try startlocation");
                BaiduLocator.getInstance(context).start();
            }
            break;
            case 128: {
                if (resultCode == Activity.RESULT_OK) {
                    ((MainView) getView()).onViewReady();
                    SipCommandSender.getInstance().answerCall();
                } else {
                    SipCommandSender.getInstance().rejectCall();
                }
            }
            break;
        }
    }

    /**
     * Call once the view is attached, since getView() is cast to Activity. It saves the context,
     * starts YL-STATE, creates the wake lock, registers StateReceiver and ReceiverManager, loads
     * the outgoing tone and starts the paged group fetch at page 1 through httpTask.
     */
    public void initialize(Context context) {
        this.context = context;
        initStateThread();
        wakeLock = (((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mrec:name"));
        wakeLock.setReferenceCounted(false);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("action_contact_changed");
        intentFilter.addAction("action_group_changed");
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        stateReceiver = new StateReceiver();
        // Unregistered in detachView. Battery-changed is sticky, so registering delivers the
        // current level right away and fills batteryLevel early.
        context.registerReceiver(stateReceiver, intentFilter);
        ReceiverManager.getInstance().register(((Activity) getView()));
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        outgoingSoundId = soundPool.load(context, R.raw.em_outgoing, 1);
        httpTask = new NetworkRequest();
        httpTask.setResponseListener(this);
        contacts = new ArrayList<>();
        ServerApi.getContacts((Activity) getView(), ParamStore.getInstance().getParam().mToken, 1, httpTask);
    }

    private boolean inForeground = false;

    /**
     * Only a switch to the foreground schedules the first status report 5 s later, and only if
     * none is queued. Going to the background just clears the flag; MSG_STATE_REPORT then stops
     * rescheduling itself.
     */
    public void setForeground(boolean is) {
        if (inForeground == is) {
            return;
        }
        inForeground = is;
        if (inForeground && stateThread != null) {
            if (!stateHandler.hasMessages(MSG_STATE_REPORT)) {
                stateHandler.sendEmptyMessageDelayed(MSG_STATE_REPORT, 5000);
            }
        }
    }

    /**
     * A running thread is kept, so repeat calls do nothing. Otherwise it starts YL-STATE, builds
     * the handler that runs every MSG_* job, and schedules the first recycle purge 120000 ms (2
     * minutes) out.
     */
    private void initStateThread() {
        if (stateThread != null) {
            return;
        }
        stateThread = new HandlerThread("YL-STATE");
        stateThread.start();
        stateHandler = new Handler(stateThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after the view detaches are dropped, self-rescheduling ones
                // included, which ends their loops.
                if (getView() == null) {
                    return;
                }
                if (msg.what != MSG_STATE_REPORT) {
                    LogHelper.logError("handle :" + msg.what);
                }
                switch (msg.what) {
                    case MSG_STATE_REPORT: {
                        // While in the foreground with a known battery level, it sends the level,
                        // whether recording is on (record mode not -1), false, and the in-call
                        // state. It then repeats every 20 s for as long as the app stays in the
                        // foreground.
                        if (batteryLevel != 0) {
                            if (inForeground) {
                                SipCommandSender.getInstance().sendDeviceStatus(batteryLevel,
                                        Mp4Recorder.getInstance().getRecordMode() != -1,
                                        false, SystemUtils.isInCall());
                            }
                        }
                        if (inForeground) {
                            stateHandler.sendEmptyMessageDelayed(MSG_STATE_REPORT, 20000);
                        }
                    }
                    break;

                    case MSG_CALL_IN: {
                        // If the call screen is not in front and a call is still active, it posts
                        // the notification and arms a 15 s timeout carrying the same info.
                        if (!((MainActivity) context).isCallActivity()) {
                            YCallInfo info = (YCallInfo) msg.obj;
                            if (info != null && SystemUtils.isInCall()) {
                                showCallNotification(context, info);
                                Message message = Message.obtain();
                                message.what = MSG_CALL_TIMEOUT;
                                message.obj = info;
                                sendMessageDelayed(message, 15000);
                            }
                        }
                    }
                    break;

                    case MSG_CALL_TIMEOUT: {
                        // After 15 s, a call that is still active, whose screen never showed and
                        // whose notification is still up, loses its notification. If it is still
                        // in state 1 it is rejected, and when mPc is false a toast shows an
                        // unanswered record with zero duration.
                        if (SystemUtils.isInCall() && !((MainActivity) context).isCallActivity() && notificationHelper != null) {
                            cancelCallNotification();
                            if (callState == 1) {
                                YCallInfo info = (YCallInfo) msg.obj;
                                LogHelper.logError("handle reject ");
                                SipCommandSender.getInstance().rejectCall();
                                if (info == null) {
                                    return;
                                }
                                if (!info.mPc) {
                                    String time = StringUtils.formatDuration(0);
                                    String call = YCallRecordHelper.buildCallRecord(info, context, YCallRecordHelper.CallingState.UNANSWERED, time);
                                    ToastHelper.showToastBottom(call);
                                }


                            }
                        }
                    }
                    break;

                    case MSG_FETCH_PARAMS:
                        fetchServerParams();
                        break;

                    case MSG_LOGIN:
                        loginToServer();
                        break;

                    case MSG_FTP_CONNECT: {
                        connectFtp();
                    }
                    break;

                    case MSG_FETCH_CONTACTS: {
                        fetchContactGroups();
                    }
                    break;

                    case MSG_CHECK_CLOUD: {
                        // Retries every 300000 ms (5 minutes) until Constants.purgeExpiredRecycle
                        // returns true, then stops.
                        if (!Constants.purgeExpiredRecycle())
                        {
                            sendEmptyMessageDelayed(MSG_CHECK_CLOUD, 300000);
                        }
                    }
                    break;
                }
            }
        };
        stateHandler.sendEmptyMessageDelayed(MSG_CHECK_CLOUD, 1000 * 120);
    }

    /**
     * Drops every queued message before quitting, so no delayed report, reminder or timeout fires
     * later. Clearing stateThread lets initStateThread start a new one.
     */
    private void stopStateThread() {
        if (stateThread == null) {
            return;
        }
        stateHandler.removeCallbacksAndMessages(null);
        stateThread.quitSafely();
        stateThread = null;
    }

    /**
     * Undoes initialize: unregisters the receiver and, only if parameters were loaded, stops the
     * SIP engine (releasing it on its own thread) and unbinds. It then stops the thread, locator,
     * transfer managers, wake lock, sound pool and message listener. getView() is still used here,
     * so super.detachView must stay last.
     */
    @Override
    public void detachView() {
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
        }
        if (paramsLoaded) {
            Receiver.stopEngine();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Receiver.releaseEngine();
                }
            }).start();

            if (serviceBound) {
                context.unbindService(clusterConnection);
            }

        }
        stopStateThread();

        BaiduLocator.getInstance((Activity) getView()).stop();
        UploadManager.getInstance(context).release();
        DownloadManager.getInstance(context).release();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        UpgradeManager.getInstance(context).release();
        FtpDownloadManager.getInstance().release();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.detachView();
    }

    /**
     * Posts the IM client's total unread count, as a string under "result", on the event bus; it
     * is called from the receiver and from the message listener.
     */
    public void updateUnreadCount() {
        HashMap map = new HashMap();
        map.put("result", "" + EMClient.getInstance().chatManager().getUnreadMessageCount());
        EventPoster.post(null, EventbusMessage.MSG_UPDAE_CONVERSATION_INFO, map);
    }

    /**
     * GET to the register URL with token, pn, user and pwd appended; contactsCallback handles the
     * reply.
     */
    private void loginToServer() {
        LocalParam param = ParamStore.getInstance().getParam();
        String url = ServerApi.devRegUrl + "&token=" + param.mToken;
        url += "&pn=" + param.mUsername;
        url += "&user=" + param.mUsername;
        url += "&pwd=" + param.mUsername;

        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(contactsCallback);
        OkHttpHelper.get(context, url, null, null, request);
    }

    /**
     * Does nothing when no ring is playing (-1). Otherwise it stops that stream, skipping a
     * released pool and ignoring errors, and resets the id.
     */
    private void stopRingtone() {
        LogHelper.logError("stop out");
        if (ringStreamId == -1) {
            return;
        }
        try {

            if (soundPool != null) {
                soundPool.stop(ringStreamId);
            }
        } catch (Exception e) {
        }
        ringStreamId = -1;
    }

    /**
     * The reply goes to onResponse's apply-group branch; the attached view serves as the Context.
     */
    public void fetchContactGroups() {
        LocalParam param = ParamStore.getInstance().getParam();
        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);
        ServerApi.getApplyGroup((Context) getView(), param.mToken, request);
    }

    /**
     * Reads the whole file into one string in the platform default charset, loads it into
     * UpgradeVersion and compares it with the app's version name. A missing file or a read error
     * returns false.
     */
    public boolean checkUpgrade(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        try {
            byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream inputStream = new FileInputStream(file)) {
                inputStream.read(bytes, 0, (int) file.length());
            }
            String descJson = new String(bytes);
            UpgradeVersion version = UpgradeVersion.getInstance();
            version.setData(descJson);
            String ver = AppUtils.getVersionName((Activity) getView());
            LogHelper.logError("version: " + ver);
            return version.checkVersion(ver);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stream id of a playing ring, -1 when none; onSipCallEvent and stopRingtone both check it.
     */
    int ringStreamId = -1;

    /**
     * Empty ResponseListener hooks; of this presenter's own listener methods, only onResponse does
     * any work.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onRequest(Request request) {

    }

    @Override
    public void onFailure(Request request, Exception e) {

    }

    /**
     * For each message: non-voice messages, and voice messages when auto-play is off, go to the
     * app notifier. A voice message with auto-play on plays at once only when no call and no
     * recording is active; otherwise it is neither played nor notified. The unread count refreshes
     * after every batch.
     */
    EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            for (EMMessage msg : list) {
                LogHelper.logError(msg.toString());
                EMMessage.Type type = msg.getType();
                if (type != EMMessage.Type.VOICE ||
                        !ParamStore.getInstance().getParam().mAutoPlaySound) {
                    MrecApp.getInstance().getNotifier().onNewMessage(msg);
                } else if (!SystemUtils.isInCall() && Mp4Recorder.getInstance().getRecordMode() == -1) {
                    com.easeui.widget.chatrow.EaseChatRowVoicePlayer.getInstance(context).play(msg, MainPresenter.this);
                }
            }
            updateUnreadCount();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            // Command messages and recalls only refresh the unread count.
            updateUnreadCount();
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {

        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {

        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {
            updateUnreadCount();
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {

        }
    };
}
