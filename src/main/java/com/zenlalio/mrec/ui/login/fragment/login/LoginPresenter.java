/*
 * SMSSDK callbacks flow from smsEventHandler through a Handler created in registerSmsHandler to
 * handleMessage, which reposts them as MSG_SMSSDK_INFO. Server logins run through OkHttpHelper or
 * ServerApi with this object as the listener. onResponse tells a code login apart from the others
 * by its request tag, and every reply or failure ends as a MSG_LOGIN event. ParamStore's shared
 * param object carries credentials, tokens, names and login type between these calls. Countdown
 * state is shared with a Timer thread under this presenter's lock, and getView() must be a
 * Fragment for any network call.
 */
package com.zenlalio.mrec.ui.login.fragment.login;

import android.Manifest;
import android.os.Handler;
import android.support.v4.app.Fragment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.zenlalio.mrec.MrecApp;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.entity.LoginBean;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.comm.transfer.network.okhttp.OkHttpHelper;
import com.zenlalio.mrec.database.ParamConstants;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.PermissionUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

/**
 * Sends and verifies SMS codes through SMSSDK, runs the 60-second resend countdown and performs
 * the server login: by SMS code, by password, or by QQ or WeChat. Results go to the view as
 * EventBus messages.
 */
public class LoginPresenter<V extends LoginView> extends Presenter<V> implements Handler.Callback,
        PlatformActionListener, EMCallBack, NetworkRequest.ResponseListener {

    /**
     * The full set that hasAllPermissions checks against the view's context.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CALENDAR,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.DISABLE_KEYGUARD,
            Manifest.permission.REORDER_TASKS, Manifest.permission.VIBRATE,
            Manifest.permission.WRITE_CALENDAR};

    /**
     * A password of 5 characters makes login return -4.
     */
    private final int passwordMinLength = 6;


    public String getSavedAccount(){
        return ParamStore.getInstance().getParam().mUsername;
    }
    public String getSavedPassword(){
        return ParamStore.getInstance().getParam().mPassword;
    }

    /**
     * Returns 0 after starting the request, or the code of the first failed check in this order:
     * empty username -1, empty password -2, empty domain -3, short password -4, bad mobile -5, bad
     * email -6. A numeric username is checked as a mobile number in domain; anything else must be
     * an email. The server's answer arrives later through onResponse.
     */
    public int login(String domain, String username, String password) {
        if (username == null || username.length() == 0) {
            return -1;
        } else if (password == null || password.length() == 0) {
            return -2;
        } else if (domain == null || domain.length() == 0) {
            return -3;
        }

        if (password.length() < passwordMinLength) {
            return -4;
        }

        if (StringUtils.isNumeric(username)) {
            if (!StringUtils.isValidMobile(domain, username)) {
                return -5;
            }
        } else {
            if (!StringUtils.isEmail(username)) {
                return -6;
            }
        }

        // Mode 1 sends account and password. The username, password and login type 0 are written
        // to ParamStore's param object only after the request has been started.
        doLogin(username, password, 1);

        ParamStore.getInstance().getParam().mUsername = username;
        ParamStore.getInstance().getParam().mPassword = password;
        ParamStore.getInstance().getParam().mLoginType = 0;

        return 0;
    }

    /**
     * If QQ already holds a valid authorization, the server login starts at once, using the
     * platform user id as both account and password with mode 3. Otherwise authorize() starts SSO,
     * and the outcome arrives in onComplete or onError. Returns -12 when the QQ client isn't
     * valid.
     */
    public int loginByQq() {
        Platform qzone = ShareSDK.getPlatform(QQ.NAME);
        if (qzone.isClientValid()) {
            qzone.setPlatformActionListener(this);
            if (qzone.isAuthValid()) {
                ParamStore.getInstance().getParam().mLoginType = 1;
                ParamStore.getInstance().getParam().mThreeUserId = qzone.getDb().getUserId();
                // 登录应用
                doLogin(qzone.getDb().getUserId(), qzone.getDb().getUserId(), 3);
            } else {

                qzone.SSOSetting(true);
                qzone.authorize();
            }
            return 0;
        } else {
            return -12;
        }
    }

    /**
     * Works like loginByQq but with mode 2 and login type 2, and returns -13 when the WeChat
     * client isn't valid.
     */
    public int loginByWechat() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat.isClientValid()) {
            wechat.setPlatformActionListener(this);
            if (wechat.isAuthValid()) {
                ParamStore.getInstance().getParam().mLoginType = 2;
                ParamStore.getInstance().getParam().mThreeUserId = wechat.getDb().getUserId();
                // 登录应用
                doLogin(wechat.getDb().getUserId(), wechat.getDb().getUserId(), 2);
            } else {
                wechat.SSOSetting(true);
                wechat.authorize();
            }
            return 0;
        } else {
            return -13;
        }
    }

    /**
     * Called after a successful authorize(). It stores the platform token, nickname and icon, then
     * starts the server login with the platform user id.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        LogHelper.logError("onComplete i: " + i);
        PlatformDb pd = platform.getDb();
        LogHelper.logError("pd: " + pd.toString());
        LogHelper.logError(pd.getUserIcon());
        LogHelper.logError(pd.getUserName());

        ParamStore.getInstance().getParam().mThreeToken = pd.getToken();
        ParamStore.getInstance().getParam().mThreeUserNickNmae = pd.getUserName();
        ParamStore.getInstance().getParam().mThreeUserIcon = pd.getUserIcon();

        HashMap<String, Object> data = new HashMap<>();
        // Any platform other than QQ is handled as WeChat, with mode 2 and login type 2; QQ uses
        // mode 3 and type 1.
        if (platform.getName().equals(QQ.NAME)) {
            data.put("type", ParamConstants.LOGIN_TYPE.QQ);

            ParamStore.getInstance().getParam().mLoginType = 1;
            ParamStore.getInstance().getParam().mThreeUserId = pd.getUserId();
            // 登录应用
            doLogin(platform.getDb().getUserId(), platform.getDb().getUserId(), 3);

        } else {
            data.put("type", ParamConstants.LOGIN_TYPE.WX);

            ParamStore.getInstance().getParam().mLoginType = 2;
            ParamStore.getInstance().getParam().mThreeUserId = pd.getUserId();
            // 登录应用
            doLogin(platform.getDb().getUserId(), platform.getDb().getUserId(), 2);
        }
    }

    /**
     * Reports an authorization failure as MSG_LOGIN, with the platform type, the code i as result
     * and the Throwable as data. The view shows a non-string Throwable as a connection failure.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        LogHelper.logError("onError i: " + i + ", " + throwable.getMessage());
        HashMap<String, Object> data = new HashMap<>();
        if (platform.getName().equals(QQ.NAME)) {
            data.put("type", ParamConstants.LOGIN_TYPE.QQ);
        } else {
            data.put("type", ParamConstants.LOGIN_TYPE.WX);
        }
        data.put("result", i);
        data.put("data", throwable);
        LogHelper.logError("onError sned MSG_LOGIN");
        EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, data);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        LogHelper.logError("onCancel i: " + i);
    }

    /**
     * Builds the login URL by appending key=value pairs, each value URL-encoded, to
     * ServerApi.loginUrl. Type 1 sends mobileNo and pwd; other types send third_id. HashMap gives
     * no fixed order to the pairs. The request sets no tag here, so onResponse passes its reply to
     * onPasswordLoginResponse.
     */
    public void doLogin(String account, String password, int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mode", "" + type);
        if (type == 1) {
            map.put("mobileNo", account);
            map.put("pwd", password);
        } else {
            map.put("third_id", account);
        }

        String url = ServerApi.loginUrl;
        String dd = "";
        for (String s : map.keySet()) {
            dd += s + "=" + encodeQueryValue(map.get(s));
            dd += "&";
        }
        // map always holds mode, so dd is never empty and ends with exactly one trailing &. For
        // example, mode=1&mobileNo=X&pwd=Y& loses only its last character.
        url += dd.substring(0, dd.length() - 1);

        NetworkRequest req = new NetworkRequest();
        req.setResponseListener(this);
        // 只记录基础地址，查询参数中含有密码
        LogHelper.logError("URL: " + ServerApi.loginUrl);
        // getView() must be a Fragment with a context, as both the cast and getContext depend on
        // it.
        OkHttpHelper.get(((Fragment)getView()).getContext(), url, null, req);
    }

    /**
     * String.valueOf turns a null value into the text null. UTF-8 is always supported, so the
     * catch only keeps the raw text as a fallback.
     */
    private static String encodeQueryValue(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }


    /**
     * Countdown state touched by sendCode, the Timer thread and detachView. The timer task and
     * detachView read and change it under this presenter's lock.
     */
    private Timer countdownTimer = null;
    private TimerTask countdownTask = null;
    /**
     * Seconds left. Each sendCode resets it to 60, and it is decremented after each tick is
     * posted.
     */
    private int countdown = 60;
    /**
     * Created in registerSmsHandler on the calling thread, so handleMessage runs on that thread's
     * looper.
     */
    private android.os.Handler handler = null;

    /**
     * Packs each SMSSDK callback into a Message, with event in arg1, result in arg2 and data in
     * obj, and sends it through handler. The handler must exist before events arrive, which
     * registerSmsHandler ensures.
     */
    EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            LogHelper.logError("event: " + event + ", result: " + result + ", data: " + data.toString());
            android.os.Message msg = new android.os.Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    };

    /**
     * Must run before any SMSSDK request so that afterEvent finds a handler. The handler is kept
     * across repeated calls.
     */
    public void registerSmsHandler() {
        if (handler == null) {
            handler = new android.os.Handler(this);
        }
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    public void unregisterSmsHandler() {
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }


    /**
     * 是否绑定了手机
     */
    public boolean isBindPhone() {
        LogHelper.logError("LocalParamManager.getIntance().getLocalParam().mBindPhone: " + ParamStore.getInstance().getParam().mBindPhone);
        // True when the stored bound phone is neither null nor empty.
        return (ParamStore.getInstance().getParam().mBindPhone != null && ParamStore.getInstance().getParam().mBindPhone.length() != 0);
    }

    /**
     * Returns 0 once SMSSDK has been asked for a code and the countdown has restarted. Otherwise
     * it returns -1 for an empty phone, -3 for an empty country code, -5 for an invalid mobile and
     * -6 for a non-numeric value that isn't an email. A valid email also returns -5, so only
     * mobile numbers start a request.
     */
    public int sendCode(final String countryCode, String phone) {
        if (phone == null || phone.length() == 0) {
            return -1;
        }

        if (countryCode == null || countryCode.length() == 0) {
            return -3;
        }

        if (StringUtils.isNumeric(phone)) {
            if (!StringUtils.isValidMobile(countryCode, phone)) {
                return -5;
            }

            // The request goes out before the countdown is set up. Its outcome is reported through
            // smsEventHandler, not by this return value.
            SMSSDK.getVerificationCode(countryCode, phone);
        } else {
            if (!StringUtils.isEmail(phone)) {
                return -6;
            }
            return -5;
        }

        // Any earlier countdown is cancelled and replaced, so a second request restarts the count
        // at 60 instead of running two timers.
        synchronized (this) {
            countdown = 60;
            if (countdownTask != null) {
                countdownTask.cancel();
                countdownTask = null;
            }
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            countdownTimer = new Timer();
        }
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The guard drops a tick from a task that has been replaced, or from a timer that
                // was cancelled by detachView or by a newer request.
                synchronized (LoginPresenter.this) {
                    if (countdownTimer == null || countdownTask != this) {
                        return;
                    }
                    Map<String, Integer> m = new HashMap<>();
                    m.put("countDwonTime", countdown);

                    // The tick with countdown 0 still posts its value and then cancels the timer,
                    // so counting 60 down to 0 makes 61 ticks over about 60 seconds.
                    if (countdown == 0) {
                        countdownTimer.cancel();
                    }
                    EventPoster.post(getView(), EventbusMessage.MSG_RESHREH_COUNTDOWN, m);
                    countdown--;
                }
            }
        };
        // With a delay of 0 and a period of 1000 ms, the first tick, value 60, posts at once.
        countdownTimer.schedule(countdownTask, 0L, 1000L);

        return 0;
    }

    /**
     * Runs the same checks as sendCode, plus -8 for an empty code. A return of 0 means the code
     * was submitted; the verdict comes later through smsEventHandler.
     */
    public int verifyCode(final String countryCode, String phone, String code) {
        if (phone == null || phone.length() == 0) {
            return -1;
        }

        if (countryCode == null || countryCode.length() == 0) {
            return -3;
        }

        if (code == null || code.length() == 0) {
            return -8;
        }

        if (StringUtils.isNumeric(phone)) {
            if (!StringUtils.isValidMobile(countryCode, phone)) {
                return -5;
            }

            SMSSDK.submitVerificationCode(countryCode, phone, code);
        } else {
            if (!StringUtils.isEmail(phone)) {
                return -6;
            }
            return -5;
        }

        return 0;
    }

    /**
     * Wraps the SMSSDK Message under the key data and posts it as MSG_SMSSDK_INFO. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(android.os.Message msg) {
        Map<String, android.os.Message> m = new HashMap<>();
        m.put("data", msg);
        EventPoster.post(getView(), EventbusMessage.MSG_SMSSDK_INFO, m);
        return false;
    }



    /**
     * Called by the view after SMSSDK confirms the code. The request goes through
     * ServerApi.thirdPartyLogin, whose reply onResponse recognises by its tag. Returns -1 or -3
     * for an empty username or country code, else 0; code itself is not checked.
     */
    public int loginByCode(String countryCode, String username, String code) {
        LogHelper.logError("loginByCode username: " + username);
        if (username == null || username.length() == 0) {
            return -1;
        }

        if (countryCode == null || countryCode.length() == 0) {
            return -3;
        }

        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);
        ServerApi.thirdPartyLogin(((Fragment) getView()).getContext(), username, code, request);

        return 0;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String s) {

    }

    @Override
    public void onResponse(Request request, String response) {
        LogHelper.logError(request.tag() + ", response received");
        // The code login is tagged with thirdPartyLoginUrl; password, QQ and WeChat logins go
        // out untagged.
        if (request.tag() != null && request.tag().equals(ServerApi.thirdPartyLoginUrl)) {
            Map<String, Object> eventArgs = new HashMap<String, Object>();
            try {
                Gson g = new Gson();
                LoginBean loginBean = g.fromJson(response, LoginBean.class);
                // Code "0" stores the token, names and mobile with login type 0, saves, and posts
                // MSG_LOGIN with null extras, which the view reads as success.
                if (loginBean.getCode().equals("0")) {
                    ParamStore.getInstance().getParam().mToken = loginBean.getData().getToken();
                    // An empty nickname falls back to the mobile number for both nickname and full
                    // name.
                    if (!(loginBean.getData().getNickName().length() == 0)) {
                        ParamStore.getInstance().getParam().mNickname = loginBean.getData().getNickName();
                        ParamStore.getInstance().getParam().mFullName = loginBean.getData().getFullName();
                    } else {
                        ParamStore.getInstance().getParam().mNickname = loginBean.getData().getMobile();
                        ParamStore.getInstance().getParam().mFullName = loginBean.getData().getMobile();
                    }

                    ParamStore.getInstance().getParam().mUsername = loginBean.getData().getMobile();
                    ParamStore.getInstance().getParam().mLoginType = 0;
                    ParamStore.getInstance().save();
                    LogHelper.logError(ParamStore.getInstance().getParam().mUsername + ", " + ParamStore.getInstance().getParam().mNickname + ",  " + ParamStore.getInstance().getParam().mFullName);
                    EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, null);
                    return;
                } else {
                    // The text from getErrorMessage is preferred; the server's errMsg is used only
                    // when it returns null.
                    String error = ServerApi.getErrorMessage(loginBean.getCode(), ((Fragment) getView()).getContext());
                    if (error == null) {
                        error = loginBean.getErrMsg();
                    }
                    eventArgs.put("result", loginBean.getCode());
                    eventArgs.put("data", error);
                }
            } catch (Exception e1) {
                // Any parse or field error, such as a missing data object, reports result -255
                // with the raw response.
                eventArgs.put("result", "-255");
                eventArgs.put("data", e1.toString() + "Data err(" + response + ")");
            }
            EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, eventArgs);
        } else {
            onPasswordLoginResponse(response);
        }
    }

    // the reply to a password, QQ or WeChat login
    private void onPasswordLoginResponse(String response) {
        LogHelper.logError("response: " + response);
        Gson gson = new Gson();
        try {
            LoginBean bean = gson.fromJson(response, LoginBean.class);
            // On code 0 the view receives result "0" with the bean, which it treats as success. A
            // disk value that isn't a number throws into the catch and is reported as -1.
            if (bean.getCode().equals("0")) {
                ParamStore.getInstance().getParam().mToken = bean.getData().getToken();
                ParamStore.getInstance().getParam().mNickname = bean.getData().getNickName();
                ParamStore.getInstance().getParam().mFullName = bean.getData().getFullName();
                ParamStore.getInstance().getParam().mCloudCapacity = Long.parseLong(bean.getData().getDisk());

                ParamStore.getInstance().save();

                HashMap<String, Object> data = new HashMap<>();
                data.put("result", bean.getCode());
                data.put("data", bean);
                LogHelper.logError("onError send MSG_LOGIN");
                EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, data);
            } else {
                String errMsg = ServerApi.getErrorMessage(bean.getCode(), ((Fragment)getView()).getContext());
                if (errMsg == null) {
                    errMsg = bean.getErrMsg();
                }
                HashMap<String, Object> data = new HashMap<>();
                // For this code, ParamStore is saved even though the login is reported as failed.
                if (bean.getCode().equals("1011017")) {
                    ParamStore.getInstance().save();
                }
                data.put("result", bean.getCode());
                data.put("data", errMsg);
                LogHelper.logError("onError send MSG_LOGIN");
                EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, data);
            }
        } catch (Exception e) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("result", "-1");
            data.put("data", e.toString() + ", response: " + response);
            LogHelper.logError("onError send MSG_LOGIN");
            EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, data);
        }
    }

    @Override
    public void onFailure(Request request, Exception e) {
        // Network failure: result -1 with the exception as data. The view shows a
        // SocketTimeoutException as a timeout and anything else as a connection failure.
        HashMap<String, Object> data = new HashMap<>();
        data.put("result", "-1");
        data.put("data", e);
        EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, data);
    }

    @Override
    public void onSuccess() {
        ParamStore.getInstance().getParam().mThreeUserIcon = "";
        ParamStore.getInstance().save();
        try {
            EMClient.getInstance().pushManager().enableOfflinePush();
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        MrecApp.getInstance().getAccountManager().getCurrentUser2().setNickname(ParamStore.getInstance().getParam().mNickname);
        MrecApp.getInstance().getAccountManager().getCurrentUser2().setToken("");

        LogHelper.logError("onError sned MSG_LOGIN");
        EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, null);
    }

    @Override
    public void onError(int i, String s) {
        LogHelper.logError("onError i: " + i + ", s: " + s);
        // On error 204 an IM account is created from the stored username and password, and the
        // login is retried with this callback. If creation throws, or for any other code,
        // MSG_LOGIN carries the code as a string and a failure text.
        if (i == 204) {
            try {
                EMClient.getInstance().createAccount(ParamStore.getInstance().getParam().mUsername,
                        ParamStore.getInstance().getParam().mPassword);
                EMClient.getInstance().login(ParamStore.getInstance().getParam().mUsername,
                        ParamStore.getInstance().getParam().mPassword, this);
            } catch (HyphenateException e) {
                e.printStackTrace();
                HashMap<String, Object> data = new HashMap<>();
                data.put("result", "" + i);
                data.put("data", "创建账号失败(" + e.toString() + ")");
                LogHelper.logError("onError sned MSG_LOGIN");
                EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, data);
            }
        } else {
            HashMap<String, Object> data = new HashMap<>();
            data.put("result", "" + i);
            data.put("data", "登录失败(" + s + ")");
            LogHelper.logError("onError sned MSG_LOGIN");
            EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, data);
        }
    }

    @Override
    public void onProgress(int i, String s) {
        LogHelper.logError("onProgress i: " + i + ", s: " + s);
    }

    public boolean hasAllPermissions() {
        // True only when no entry of PERMISSIONS is denied.
        return PermissionUtils.getDeniedPermissions(((Fragment)getView()).getContext(), LoginPresenter.PERMISSIONS).size() <= 0;
    }

    @Override
    public void onRequest(Request request) {

    }

    @Override
    public void detachView() {
        // super runs first. The countdown is then cancelled under the lock, so the timer task's
        // guard stops any tick still pending.
        super.detachView();
        synchronized (this) {
            if (countdownTask != null) {
                countdownTask.cancel();
                countdownTask = null;
            }

            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        }
    }
}
