package com.zenlalio.mrec.ui.login.fragment.login;

import android.os.Handler;
import android.support.v4.app.Fragment;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.entity.LoginBean;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

/**
 * Sends and verifies SMS codes through SMSSDK, runs the 60-second resend countdown and performs
 * the server login. Results go to the view as EventBus messages.
 */
public class LoginPresenter<V extends LoginView> extends Presenter<V> implements Handler.Callback, NetworkRequest.ResponseListener {

    private Timer countdownTimer = null;
    private TimerTask countdownTask = null;
    private int countdown = 60;
    private android.os.Handler handler = null;

    /**
     * SDK callbacks are passed through handler, so they reach handleMessage on the handler's
     * thread. registerSmsHandler must run first, and data must be non-null for the log line.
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

    public void registerSmsHandler() {
        if (handler == null) {
            // Bound to the looper of the calling thread. Created once and then reused across
            // resumes.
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
        // A null or empty bound phone counts as not bound.
        return (ParamStore.getInstance().getParam().mBindPhone != null && ParamStore.getInstance().getParam().mBindPhone.length() != 0);
    }

    /**
     * Returns 0 or a negative code: -1 empty phone, -3 empty country code, -5 phone invalid for
     * the country, -6 invalid account. Phone is checked first, so if both are empty the result is
     * -1.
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

            SMSSDK.getVerificationCode(countryCode, phone);
        } else {
            if (!StringUtils.isEmail(phone)) {
                return -6;
            }
        }

        // Any earlier timer is cancelled, so only one countdown ticks.
        countdown = 60;
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Shares the presenter lock with detachView. A tick that runs after detach sees a
                // null timer and stops.
                synchronized (LoginPresenter.this) {
                    if (countdownTimer == null) {
                        return;
                    }
                    Map<String, Integer> m = new HashMap<>();
                    m.put("countDwonTime", countdown);

                    // Cancelling does not skip this tick: 0 is still posted. That makes 61 posts,
                    // from 60 down to 0, after which countdown is -1.
                    if (countdown == 0) {
                        countdownTimer.cancel();
                    }
                    EventPoster.post(getView(), EventbusMessage.MSG_RESHREH_COUNTDOWN, m);
                    countdown--;
                }
            }
        };
        // The first tick fires at once, then one every 1000 ms.
        countdownTimer.schedule(countdownTask, 0L, 1000L);

        return 0;
    }

    /**
     * Same codes as sendCode, plus -8 for an empty code. A result of 0 means submitted, not
     * verified.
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
        }

        return 0;
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        Map<String, android.os.Message> m = new HashMap<>();
        m.put("data", msg);
        EventPoster.post(getView(), EventbusMessage.MSG_SMSSDK_INFO, m);
        // Returning false leaves the message marked as not handled.
        return false;
    }



    /**
     * Only username and country code are checked; the code is sent as given. The view must be a
     * Fragment for the cast. A result of 0 means the request was started.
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
    public void onResponse(Request request, String arg1) {
        LogHelper.logError(request.tag() + ", response received");
        // Only responses tagged with thirdPartyLoginUrl are handled.
        if (request.tag() != null && request.tag().equals(ServerApi.thirdPartyLoginUrl)) {
            Map<String, Object> eventArgs = new HashMap<String, Object>();
            try {
                Gson g = new Gson();
                LoginBean loginBean = g.fromJson(arg1, LoginBean.class);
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
                    // Saved before MSG_LOGIN is posted, so the next screen sees the new token.
                    ParamStore.getInstance().save();
                    LogHelper.logError(ParamStore.getInstance().getParam().mUsername + ", " + ParamStore.getInstance().getParam().mNickname + ",  " + ParamStore.getInstance().getParam().mFullName);
                    // Null extras tells the view the login succeeded.
                    EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, null);
                    return;
                } else {
                    String error = ServerApi.getErrorMessage(loginBean.getCode(), ((Fragment) getView()).getContext());
                    if (error == null) {
                        // Uses the server's errMsg when no local message is mapped to the code.
                        error = loginBean.getErrMsg();
                    }
                    eventArgs.put("result", loginBean.getCode());
                    eventArgs.put("data", error);
                }
            } catch (Exception e1) {
                // Any parse or data error is reported as "-255", with the raw body appended.
                eventArgs.put("result", "-255");
                eventArgs.put("data", e1.toString() + "Data err(" + arg1 + ")");
            }
            EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, eventArgs);
        }
    }

    @Override
    public void onFailure(Request request, Exception arg1) {

    }

    @Override
    public void onRequest(Request request) {

    }

    @Override
    public void detachView() {
        super.detachView();
        // Holds the same lock as the timer task, so a running tick completes before the timer is
        // cleared.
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
