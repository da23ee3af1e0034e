/*
 * Handles the register and password-reset screen. It checks the user's input and reports problems
 * as negative codes. It asks SMSSDK for verification codes and passes SDK callbacks through an
 * Android Handler to the view as event posts. It runs a 60-second countdown on a Timer and sends
 * the register, forget-password and account-check HTTP requests, then routes each reply by its
 * request tag. register() must run before any SMS event arrives because it creates the handler,
 * and unregister() removes the SDK listener. The timer and task are shared by the countdown,
 * gotoLogin and detachView, which all lock on the view object.
 */
package com.zenlalio.mrec.ui.login.fragment.register;

import android.Manifest;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.entity.CheckAccountBean;
import com.zenlalio.mrec.comm.entity.ForgetPwdBean;
import com.zenlalio.mrec.comm.entity.RegisterBean;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.comm.transfer.network.okhttp.OkHttpHelper;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.Md5Util2;
import com.zenlalio.mrec.utils.PermissionUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

public class RegisterPresenter2<V extends RegisterView2> extends Presenter<V> implements Handler.Callback, NetworkRequest.ResponseListener {
    /**
     * isPermissionsGranted checks this whole array, and any single denied entry makes it return
     * false.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.DISABLE_KEYGUARD,
            Manifest.permission.REORDER_TASKS,
            Manifest.permission.VIBRATE,
            Manifest.permission.WRITE_CALENDAR
    };

    /**
     * Compared with RF_TYPE values in onFailure and onResponse to choose between MSG_REGISTER and
     * MSG_FORGET; it stays -1 until setType is called.
     */
    private int type = -1;
    private Timer timer = null;
    private TimerTask countDownTask = null;
    /**
     * Seconds left on the countdown; each code request resets it to 60, and the timer task lowers
     * it after every post.
     */
    private int countDown = 60;
    private final int codeLength = 6;
    /**
     * Stays null until register() runs, and afterEvent sends through it, so SDK events must not
     * arrive before then.
     */
    private Handler handler = null;

    public RegisterPresenter2() {
        handler = null;
    }

    public void register() {
        // The Handler binds to the Looper of the calling thread, so handleMessage runs on
        // whichever thread calls register().
        handler = new Handler(this);
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    public void unregister() {
        SMSSDK.unregisterEventHandler(smsEventHandler);
    }

    // Forwards SMS SDK callbacks to the handler thread
    EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            LogHelper.logError("event: " + event + ", result: " + result + ", data: " + data.toString());
            // The event code goes in arg1, the result in arg2 and the payload in obj, so
            // handleMessage can hand the whole Message to the view.
            Message msg = new Message();
            msg.arg1 = event;
            msg.arg2 = result;
            msg.obj = data;
            handler.sendMessage(msg);
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", msg);
        // The raw Message travels under the key "data"; returning false lets the Handler go on to
        // its own handleMessage, which does nothing for a plain Handler.
        EventPoster.post(getView(), EventbusMessage.MSG_SMSSDK_INFO, map);
        return false;
    }

    public void setType(int type) {
        this.type = type;
    }

    // Returns 0 on success or a negative error code
    public int requestVerificationCode(String countryCode, String mobile) {
        // Codes are -1 for an empty mobile, -3 for an empty country code, -5 for an invalid number
        // and -6 for input that is neither numeric nor an email. The mobile is checked first, so
        // if both are empty the result is -1.
        if (mobile == null || mobile.length() == 0) {
            return -1;
        }

        if (countryCode == null || countryCode.length() == 0) {
            return -3;
        }
        // Numeric input is treated as a phone number and gets an SMS. Other input must be an
        // email; no code is requested for it here, but the countdown below still starts.
        if (StringUtils.isNumeric(mobile)) {
            if (!StringUtils.isValidMobile(countryCode, mobile)) {
                return -5;
            }
            SMSSDK.getVerificationCode(countryCode, mobile);
        } else {
            if (!StringUtils.isEmail(mobile)) {
                return -6;
            }
        }

        countDown = 60;
        // The previous timer is cancelled before it is replaced, so repeated requests never leave
        // two countdowns posting at once.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();

        // Posts the remaining seconds once per second until it reaches zero
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                // Shares the view lock with gotoLogin and detachView; the null check stops further
                // posts once either of them has cleared the timer.
                synchronized (getView()) {
                    if (timer == null) {
                        return;
                    }
                    Map<String, Object> data = new HashMap<>();
                    data.put("countDwonTime", countDown);
                    // With no delay and a 1000 ms period, the values posted are 60, 59 … 0, which
                    // is 61 posts. The run that posts 0 also cancels the timer, and countDown ends
                    // at -1.
                    if (countDown == 0) {
                        timer.cancel();
                    }
                    EventPoster.post(getView(), EventbusMessage.MSG_RESHREH_COUNTDOWN, data);
                    countDown--;
                }
            }
        };

        timer.schedule(countDownTask, 0, 1000);
        return 0;
    }

    /**
     * Uses the same codes as requestVerificationCode, plus -2 for either password empty, -4 for an
     * invalid password, -7 when the passwords differ and -8 for an empty code. A return of 0 means
     * only that the code was submitted; the SDK's verdict arrives later through smsEventHandler.
     */
    public int verifyCode(String countryCode, String mobile, String newPassword, String confirmPassword, String validationCode) {
        if (mobile == null || mobile.length() == 0) {
            return -1;
        }

        if (newPassword == null || newPassword.length() == 0) {
            return -2;
        }

        if (confirmPassword == null || confirmPassword.length() == 0) {
            return -2;
        }

        if (countryCode == null || countryCode.length() == 0) {
            return -3;
        }

        if (validationCode == null || validationCode.length() == 0) {
            return -8;
        }

        if (!StringUtils.isValidPassword(newPassword)) {
            return -4;
        }

        if (StringUtils.isNumeric(mobile)) {
            if (!StringUtils.isValidMobile(countryCode, mobile)) {
                return -5;
            }
            // The passwords are compared before the submit, so SMSSDK is called only when they
            // match.
            if (!confirmPassword.equals(newPassword)) {
                return -7;
            }
            SMSSDK.submitVerificationCode(countryCode, mobile, validationCode);
        } else {
            if (!StringUtils.isEmail(mobile)) {
                return -6;
            }
        }
        if (!confirmPassword.equals(newPassword)) {
            return -7;
        }
        return 0;
    }

    /**
     * Runs the same checks as verifyCode but never calls SMSSDK. Once every check passes, it sends
     * only the mobile, password, roleType, groupNo and remark; the country code and validation
     * code are checked but not sent. For example, a mobile of "abc" that is not an email returns
     * -6.
     */
    public int submitRegister(String countryCode, String mobile, String newPassword, String confirmPassword, String validationCode, int roleType, String groupNo, String remark) {
        if (mobile == null || mobile.length() == 0) {
            return -1;
        }

        if (newPassword == null || newPassword.length() == 0) {
            return -2;
        }

        if (confirmPassword == null || confirmPassword.length() == 0) {
            return -2;
        }

        if (countryCode == null || countryCode.length() == 0) {
            return -3;
        }

        if (validationCode == null || validationCode.length() == 0) {
            return -8;
        }

        if (!StringUtils.isValidPassword(newPassword)) {
            return -4;
        }

        if (StringUtils.isNumeric(mobile)) {
            if (!StringUtils.isValidMobile(countryCode, mobile)) {
                return -5;
            }
        } else {
            if (!StringUtils.isEmail(mobile)) {
                return -6;
            }
        }

        if (!confirmPassword.equals(newPassword)) {
            return -7;
        }

        requestRegister(mobile, newPassword, roleType, groupNo, remark);

        return 0;
    }

    /**
     * Passes only the mobile and the new password to requestForgetPassword and always returns 0.
     */
    public int resetPassword(String countryCode, String mobile, String newPassword, String confirmPassword, String validationCode) {
        requestForgetPassword(mobile, newPassword);

        return 0;
    }

    public void gotoLogin(String username, String password) {
        // Stops the countdown under the same lock the timer task uses, then broadcasts
        // MSG_GOTO_LOGIN with the keys "account" and "password" and a null target.
        synchronized (getView()) {
            if (countDownTask != null) {
                countDownTask.cancel();
                countDownTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            Map<String, Object> data = new HashMap<>();
            data.put("account", username);
            data.put("password", password);
            EventPoster.post(null, EventbusMessage.MSG_GOTO_LOGIN, data);
        }
    }

    public void checkAccount(String account) {
        requestCheckAccount(account);
    }

    /**
     * onFailure and onSuccess also call this, so any finished request stops the countdown as well.
     */
    @Override
    public void detachView() {
        synchronized (getView()) {
            if (countDownTask != null) {
                countDownTask.cancel();
                countDownTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Builds a query string onto registerUrl. groupNo and remark are added only when non-empty,
     * and roleType, being an int, is not encoded. For example, a username of "a b" becomes
     * "mobileNo=a+b".
     */
    public void requestRegister(String username, String password, int roleType, String groupNo, String remark) {

        String url = ServerApi.registerUrl + "mobileNo=" + encodeParam(username);
        url += "&pwd=" + encodeParam(password);
        url += "&roleType=" + roleType;
        if (groupNo != null && groupNo.length() > 0) {
            url += "&groupNo=" + encodeParam(groupNo);
        }
        if (remark != null && remark.length() > 0) {
            url += "&remark=" + encodeParam(remark);
        }

        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);
        LogHelper.logError("URL: " + ServerApi.registerUrl);
        // The bare registerUrl is passed as the tag, and onResponse compares it to recognise the
        // reply.
        OkHttpHelper.sendRequestWithParams(((Fragment) getView()).getContext(), url, null, null, request, ServerApi.registerUrl);
    }

    // Query values are URL-encoded, so "#" or "&" in them reach the platform
    private static String encodeParam(String value) {
        try {
            // Java guarantees UTF-8 support, so the catch that returns the raw value is not
            // expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The signature covers the raw, unencoded username and password. Every value is encoded
     * afterwards. HashMap order decides the order of the parameters in the URL.
     */
    public void requestForgetPassword(String username, String password) {
        String url = ServerApi.forgetPwdUrl;
        long timestamp = System.currentTimeMillis();

        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("new_password", password);

        // Signature: md5 of username, new password, timestamp and app id
        String sign = params.get("username") + params.get("new_password") + timestamp + ServerApi.appId;
        // The same timestamp that was signed is sent as "t", so the receiver can rebuild the
        // signed string.
        params.put("t", "" + timestamp);
        sign = Md5Util2.md5Hex(sign);
        params.put("sign", sign);

        String limit = "";
        for (String key : params.keySet()) {
            limit += key + "=" + encodeParam(params.get(key)) + "&";
        }

        // The map always holds four entries, so limit is never empty, and cutting one character
        // removes only the trailing "&".
        url = url + limit.substring(0, (limit.length() - 1));

        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);

        LogHelper.logError("URL: " + ServerApi.forgetPwdUrl);

        OkHttpHelper.sendRequest(((Fragment) getView()).getContext(), url, null, request, ServerApi.forgetPwdUrl);
    }

    public void requestCheckAccount(String mobile) {
        String url = ServerApi.checkMobileUrl;

        LogHelper.logError("CHECK_ACCOUNT: " + url + ", SERVER_URL: " + ServerApi.serverHost);

        url += "mobileNo=" + encodeParam(mobile);

        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(this);

        LogHelper.logError("url: " + url);

        // Sends a POST with the query placed in the URL; the tag checkMobileUrl routes the reply
        // in onResponse.
        OkHttpHelper.post(((Fragment) getView()).getContext(), url, null, request, ServerApi.checkMobileUrl);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRequest(Request request) {

    }

    @Override
    public void onFailure(Request request, Exception e) {
        LogHelper.logError("onError: " + request.url().encodedPath() + " -> " + e.toString());
        // Stops the countdown, then posts result "-1" with the exception text. Routing uses only
        // type, so any type other than RF_REGISTER, including the unset -1 and account-check
        // failures, posts MSG_FORGET.
        detachView();
        Map<String, Object> map = new HashMap<>();
        map.put("result", "-1");
        map.put("data", e.toString());
        if (type == RF_TYPE.RF_REGISTER.getValue()) {
            EventPoster.post(getView(), EventbusMessage.MSG_REGISTER, map);
        } else {
            EventPoster.post(getView(), EventbusMessage.MSG_FORGET, map);
        }
    }

    @Override
    public void onSuccess(String s) {
        // Only stops the countdown and logs; parsing the body happens in onResponse.
        detachView();
        LogHelper.logError("2222 onResponse: " + s.toString() + ", body: " + s);
    }

    @Override
    public void onResponse(Request request, String s) {
        LogHelper.logError("1111 onResponse: " + s.toString() + ", body: " + s + ", " + request.tag().toString());
        // The request tag is the base URL, which tells the responses apart
        String tag = request.tag().toString();
        // An empty body posts nothing. A check-account tag takes priority. After that, register
        // wins if either type or tag says register, so a presenter whose type is register treats
        // every non-check reply as a register reply.
        if (s != null && s.length() > 0) {
            Gson gson = new Gson();
            if (tag != null && tag.equals(ServerApi.checkMobileUrl)) {
                LogHelper.logError("response: " + s);
                CheckAccountBean data = gson.fromJson(s, CheckAccountBean.class);
                Map<String, Object> map = new HashMap<>();
                map.put("result", data.getCode());
                map.put("data", data);
                EventPoster.post(getView(), EventbusMessage.MSG_CHECK_ACCOUNT, map);
            } else if (type == RF_TYPE.RF_REGISTER.getValue() || (tag != null && tag.equals(ServerApi.registerUrl))) {
                RegisterBean data = gson.fromJson(s, RegisterBean.class);
                Map<String, Object> map = new HashMap<>();
                map.put("result", data.getCode());
                map.put("data", data);
                EventPoster.post(getView(), EventbusMessage.MSG_REGISTER, map);
            } else if (type == RF_TYPE.RF_FORGET.getValue() || (tag != null && tag.equals(ServerApi.forgetPwdUrl))) {
                ForgetPwdBean data = gson.fromJson(s, ForgetPwdBean.class);
                // Code "0" posts MSG_FORGET with a null map to signal success. Otherwise the
                // message comes from ServerApi.getErrorMessage, falling back to the server's
                // errMsg.
                if (data.getCode().equals("0")) {
                    EventPoster.post(getView(), EventbusMessage.MSG_FORGET, null);
                } else {
                    String msg = ServerApi.getErrorMessage(data.getCode(), ((Fragment) getView()).getContext());
                    if (msg == null) {
                        msg = data.getErrMsg();
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("result", data.getCode());
                    map.put("data", msg);
                    EventPoster.post(getView(), EventbusMessage.MSG_FORGET, map);
                }
            }
        }
    }

    public boolean isPermissionsGranted() {
        List<String> permissions = PermissionUtils.getDeniedPermissions(((Fragment) getView()).getContext(), PERMISSIONS);
        // Returns true only when getDeniedPermissions returns an empty list.
        if (permissions.size() > 0) {
            return false;
        }
        return true;
    }
}
