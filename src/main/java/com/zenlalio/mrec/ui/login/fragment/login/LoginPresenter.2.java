package com.zenlalio.mrec.ui.login.fragment.login;

import android.Manifest;
import android.support.v4.app.Fragment;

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

import okhttp3.Request;

public class LoginPresenter<V extends LoginView> extends Presenter<V> implements
		PlatformActionListener, EMCallBack, NetworkRequest.ResponseListener {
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

	private final int passwordMinLength = 6;


	public String getUsername(){
		return ParamStore.getInstance().getParam().mUsername;
	}
	public String getPassword(){
		return ParamStore.getInstance().getParam().mPassword;
	}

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

		doLogin(username, password, 1);

		ParamStore.getInstance().getParam().mUsername = username;
		ParamStore.getInstance().getParam().mPassword = password;
		ParamStore.getInstance().getParam().mLoginType = 0;

		return 0;
	}

	public int loginByQq() {
		Platform qzone = ShareSDK.getPlatform(QQ.NAME);
		if (qzone.isClientValid()) {
			qzone.setPlatformActionListener(this);
			if (qzone.isAuthValid()) {
				ParamStore.getInstance().getParam().mLoginType = 1;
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

	public void doLogin(String p1, String p2, int type) {
		HashMap<String, String> map = new HashMap<>();
		map.put("mode", "" + type);
		if (type == 1) {
			map.put("mobileNo", p1);
			map.put("pwd", p2);
		} else {
			map.put("third_id", p1);
		}

		String url = ServerApi.loginUrl;
		String dd = "";
		for (String s : map.keySet()) {
			dd += s + "=" + encodeQueryValue(map.get(s));
			dd += "&";
		}
		url += dd.substring(0, dd.length() - 1);

		NetworkRequest req = new NetworkRequest();
		req.setResponseListener(this);
		// 只记录基础地址，查询参数中含有密码
		LogHelper.logError("URL: " + ServerApi.loginUrl);
		OkHttpHelper.get(((Fragment)getView()).getContext(), url, null, req);
	}

	private static String encodeQueryValue(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	@Override
	public void onRequest(Request request) {

	}

	@Override
	public void onFailure(Request request, Exception e) {
		HashMap<String, Object> data = new HashMap<>();
		data.put("result", "-1");
		data.put("data", e);
		EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, data);
	}

	@Override
	public void onResponse(Request request, String response) {
		LogHelper.logError("response: " + response);
		Gson gson = new Gson();
		try {
			LoginBean bean = gson.fromJson(response, LoginBean.class);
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
	public void onSuccess() {
		ParamStore.getInstance().getParam().mThreeUserIcon = "";
		ParamStore.getInstance().save();
		try {
			EMClient.getInstance().pushManager().enableOfflinePush();
		} catch (HyphenateException e) {
			e.printStackTrace();
		}
		MrecApp.getInstance().getAccountManager().getAccount().setNickname(ParamStore.getInstance().getParam().mNickname);
		MrecApp.getInstance().getAccountManager().getAccount().setToken("");

		LogHelper.logError("onError sned MSG_LOGIN");
		EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, null);
	}

	@Override
	public void onError(int i, String s) {
		LogHelper.logError("onError i: " + i + ", s: " + s);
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

	@Override
	public void onSuccess(String error) {

	}

	@Override
	public void onStart() {

	}

	public boolean hasAllPermissions() {
		return PermissionUtils.getDeniedPermissions(((Fragment)getView()).getContext(), LoginPresenter.PERMISSIONS).size() <= 0;
	}
}
