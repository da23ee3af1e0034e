/*
 * Drives QQ and WeChat sign-in for a LoginView. Each entry point checks that the matching client
 * is installed, then either reuses an existing authorization or starts one whose ShareSDK callback
 * continues the same path. Both paths write third-party details into the shared ParamStore and
 * call ServerApi.loginByMode. The parsed server reply stores the account token and names, then
 * logs the chat client in with the stored username and password. Results reach the view as
 * EventBus MSG_LOGIN events: null extras on full success, otherwise a map with "result" and "data"
 * entries. One instance listens to ShareSDK, network and chat-login callbacks.
 */
package com.zenlalio.mrec.ui.login;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.zenlalio.mrec.MrecApp;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.entity.LoginBean;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.database.ParamConstants;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.HashMap;

import okhttp3.Request;

public class LoginPresenter<V extends LoginView> extends Presenter<V> implements PlatformActionListener, EMCallBack, NetworkRequest.ResponseListener {
    public boolean isBindPhone() {
        LogHelper.logError("LocalParamManager.getIntance().getLocalParam().mBindPhone: " + ParamStore.getInstance().getParam().mBindPhone);
        // True only when the stored bound phone is neither null nor empty.
        return !(ParamStore.getInstance().getParam().mBindPhone == null || ParamStore.getInstance().getParam().mBindPhone.length() == 0);
    }

    /**
     * QQ登录
     *
     * @return 错误代码
     */
    public int loginWithQQ() {
        // Returns 0 once the request or the authorization has started, and -12 when the QQ client
        // is not valid; the activity turns -12 into message index 11.
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        if (platform.isClientValid()) { //检查是否安装该类型终端
            platform.setPlatformActionListener(this);
            if (platform.isAuthValid()) { //是否授权登陆
                //确定自己的请求执行
                ParamStore.getInstance().getParam().mLoginType = 1;
                ParamStore.getInstance().getParam().mThreeUserId  = platform.getDb().getUserId();
                NetworkRequest request = new NetworkRequest();
                request.setResponseListener(this);
                ServerApi.loginByMode((Activity) getView(), platform.getDb().getUserId(), platform.getDb().getUserId(), 3, request);
            } else { //授权登录
                // With SSO enabled, authorize hands off to the platform, and the outcome comes
                // back to this listener through onComplete, onError or onCancel.
                platform.SSOSetting(true);
                platform.authorize();//手动授权
            }
        } else {
            return -12;
        }
        return 0;
    }

    /**
     * 微信登录
     *
     * @return 错误代码
     */
    public int loginWithWechat() {
        // The WeChat counterpart of loginWithQQ, using stored type 2 and mode 2, and returning -13
        // (message index 12) when the client is not valid.
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        if (platform.isClientValid()) { //检查是否安装该类型终端
            platform.setPlatformActionListener(this);
            if (platform.isAuthValid()) { //是否授权登陆
                //确定自己的请求执行
                ParamStore.getInstance().getParam().mLoginType = 2;
                ParamStore.getInstance().getParam().mThreeUserId  = platform.getDb().getUserId();
                NetworkRequest request = new NetworkRequest();
                request.setResponseListener(this);
                ServerApi.loginByMode((Activity) getView(), platform.getDb().getUserId(), platform.getDb().getUserId(), 2, request);
            } else { //授权登录
                platform.SSOSetting(true);
                platform.authorize();//手动授权
            }
        } else {
            return -13;
        }
        return 0;
    }

    /**
     * 第三方授权完成
     *
     * @param platform    平台
     * @param action      请求
     * @param stringStringHashMap 第三方返回数据
     */
    @Override
    public void onComplete(cn.sharesdk.framework.Platform platform, int action, HashMap<String, Object> stringStringHashMap) {
        LogHelper.logError("onComplete i: " + action);
        PlatformDb pd = platform.getDb();
        LogHelper.logError("pd: " + pd.toString());
        LogHelper.logError(pd.getUserIcon());
        LogHelper.logError(pd.getUserName());
        // The token, nickname and icon are kept only in ParamStore here; they are written to
        // storage when a later step calls save.
        ParamStore.getInstance().getParam().mThreeToken = pd.getToken();
        ParamStore.getInstance().getParam().mThreeUserNickNmae = pd.getUserName();
        ParamStore.getInstance().getParam().mThreeUserIcon = pd.getUserIcon();
        HashMap<String, Object> paras = new HashMap<String, Object>();
        // Any platform other than QQ is handled as WeChat.
        if (platform.getName().equals(QQ.NAME)) {
            paras.put("type", ParamConstants.LOGIN_TYPE.QQ);
            ParamStore.getInstance().getParam().mLoginType = 1;
            ParamStore.getInstance().getParam().mThreeUserId  = pd.getUserId();
            NetworkRequest request = new NetworkRequest();
            request.setResponseListener(this);
            ServerApi.loginByMode((Activity) getView(), platform.getDb().getUserId(), platform.getDb().getUserId(), 3, request);
        } else { //微信
            paras.put("type", ParamConstants.LOGIN_TYPE.WX);
            ParamStore.getInstance().getParam().mLoginType = 2;
            ParamStore.getInstance().getParam().mThreeUserId  = pd.getUserId();
            NetworkRequest request = new NetworkRequest();
            request.setResponseListener(this);
            ServerApi.loginByMode((Activity) getView(), platform.getDb().getUserId(), platform.getDb().getUserId(), 2, request);
        }
    }

    /**
     * 登录失败
     *
     * @param platform  平台
     * @param action    请求
     * @param throwable 错误信息
     */
    @Override
    public void onError(cn.sharesdk.framework.Platform platform, int action, Throwable throwable) {
        LogHelper.logError("onError i: " + action + ", " + throwable.getMessage());
        HashMap<String, Object> paras = new HashMap<String, Object>();
        if (platform.getName().equals(QQ.NAME)) {
            paras.put("type", ParamConstants.LOGIN_TYPE.QQ);
        } else {
            paras.put("type", ParamConstants.LOGIN_TYPE.WX);
        }
        // The ShareSDK action code becomes the result and the throwable becomes the data, so the
        // activity shows a timeout or connection-failure toast.
        paras.put("result", action);
        paras.put("data", throwable);
        EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, paras);
    }

    /**
     * 登录取消
     *
     * @param platform 平台
     * @param action   请求
     */
    @Override
    public void onCancel(cn.sharesdk.framework.Platform platform, int action) {
        // Cancelling only logs; no event is posted, so the activity receives nothing.
        LogHelper.logError("onCancel i: " + action);
    }

    /**
     * 登录错误
     * @param request 请求
     * @param exception 错误信息
     */
    @Override
    public void onFailure(Request request, Exception exception) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        // The string "-1" is parsed by the activity to -1; a SocketTimeoutException gives the
        // timeout toast, and any other exception gives the failure toast with its text.
        data.put("result", "-1");
        data.put("data", exception);
        EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, data);
    }

    @Override
    public void onRequest(Request request) {
    }

    /**
     * 登录返回信息解析
     * @param request 请求
     * @param response 返回信息
     */
    @Override
    public void onResponse(Request request, String response) {
        // A null response is logged as length 0.
        LogHelper.logError("response length: " + (response == null ? 0 : response.length()));
        Gson gson = new Gson();
        try {
            LoginBean info = gson.fromJson(response, LoginBean.class);
            // Server code "0" means success; any other code is reported to the view as an error.
            if (info.getCode().equals("0")) {
                ParamStore.getInstance().getParam().mToken = info.getData().getToken();
                // An empty nickname is replaced by the mobile number, which is used for both the
                // nickname and the full name.
                if(info.getData().getNickName().length() == 0){
                    ParamStore.getInstance().getParam().mNickname = info.getData().getMobile();
                    ParamStore.getInstance().getParam().mFullName = info.getData().getMobile();
                } else {
                    ParamStore.getInstance().getParam().mNickname = info.getData().getNickName();
                    ParamStore.getInstance().getParam().mFullName = info.getData().getFullName();
                }
                ParamStore.getInstance().getParam().mUsername  = info.getData().getMobile();
                // The chat login uses the mobile number as its username, with whatever password
                // ParamStore already holds; the outcome comes back through onSuccess or
                // onError(int, String).
                EMClient.getInstance().login(ParamStore.getInstance().getParam().mUsername, ParamStore.getInstance().getParam().mPassword, this);
            } else {
                // A local message for the code is preferred, and the server's own errMsg is used
                // when none exists.
                String msg = ServerApi.getErrorMessage(info.getCode(), (Activity) getView());
                if(msg == null){
                    msg = info.getErrMsg();
                }
                HashMap<String, String> data = new HashMap<String, String>();
                if(info.getCode().equals("1011017")){
                    // For this code the parameters gathered so far are saved before the event is
                    // posted; the activity then opens the binding screen.
                    ParamStore.getInstance().save();
                }
                data.put("result", info.getCode());
                data.put("data", msg);
                EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, data);
            }
        } catch (Exception e) {
            // Any exception while parsing or storing ends here, and the raw response becomes the
            // toast text with result -1.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("result", "-1");
            data.put("data", response);
            EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, data);
        }
    }

    /**
     * 环信登录处理
     */
    @Override
    public void onSuccess() {
        // Parameters are saved only once the chat login succeeds. A failure to enable offline push
        // is printed but does not block the success event.
        ParamStore.getInstance().save();
        try {
            EMClient.getInstance().pushManager().enableOfflinePush();
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        MrecApp.getInstance().getAccountManager().getCurrentUser2().setNickname(ParamStore.getInstance().getParam().mNickname);
        MrecApp.getInstance().getAccountManager().getCurrentUser2().setAvatar("http://img.mp.itc.cn/upload/20170724/cf678e09eb384401aa616ba134126357_th.jpg");
        // Null extras tell the activity to open the main screen.
        EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, null);
    }

    @Override
    public void onError(int i, String s) {
        LogHelper.logError("onError i: " + i + ", s: " + s);
        // For chat error 204 an account is created from the stored username and password, and the
        // login is retried with this same callback; if creation throws, a failure event is posted
        // instead.
        if(i == 204){
            try {
                EMClient.getInstance().createAccount(ParamStore.getInstance().getParam().mUsername, ParamStore.getInstance().getParam().mPassword);
                EMClient.getInstance().login(ParamStore.getInstance().getParam().mUsername, ParamStore.getInstance().getParam().mPassword, this);
            } catch (HyphenateException e) {
                e.printStackTrace();
                HashMap<String, String> data = new HashMap<>();
                data.put("result", i + "");
                data.put("data", "创建账号失败(" + e.toString() + ")");
                EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, data);
            }
        } else {
            // Any other chat error is posted with its code as the result and the chat message in
            // the text.
            HashMap<String, String> data = new HashMap<>();
            data.put("result", i + "");
            data.put("data", "登录失败(" + s + ")");
            EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, data);
        }
    }

    /**
     * Progress is only logged.
     */
    @Override
    public void onProgress(int i, String s) {
        LogHelper.logError("onProgress i: " + i + ", s: " + s);
    }

    /**
     * Empty callbacks; they post nothing to the view.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String account){

    }
}
