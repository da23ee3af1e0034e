/*
 * Drives the phone-binding screen: it checks the form input, asks the SMS SDK for a verification
 * code and submits it, then logs in through ServerApi and reports every outcome to the view as
 * EventPoster messages. initSms must run first, because the SDK callback in eventHandler forwards
 * each result through the Handler it creates to handleMessage. Network replies come back through
 * the ResponseListener callbacks, and onResponse picks the branch by the request tag. The
 * countdown timer and its counter are shared between the timer thread and detachView, which lock
 * on the view before touching them.
 */
package com.zenlalio.mrec.ui.login.bind;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.entity.LoginBean;
import com.zenlalio.mrec.comm.entity.RegisterBean;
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

public class BindPresenter<V extends BindView> extends Presenter<V> implements Handler.Callback, NetworkRequest.ResponseListener {
	/**
	 * Created in initSms; eventHandler posts through it, so it must not be used before initSms
	 * runs.
	 */
	private Handler handler = null;
	private int state = -1;
	private Timer timer = null;
	/**
	 * Seconds left in the resend countdown, reset to 60 on each code request and decremented once
	 * per tick by the timer thread.
	 */
	private int countdown = 60;
	private final int codeLength = 6;
	public void initSms() {
		// Handler(Callback) binds to the calling thread's Looper, so SDK callbacks from other
		// threads reach handleMessage on that thread, which is the UI thread when called from
		// onCreate.
		handler = new Handler(this);
		SMSSDK.registerEventHandler(eventHandler);
	}

	// Requests an SMS code and starts a 60 second countdown; returns 0 or a negative error
	public int requestVerificationCode(String country, String phone) {
		if( phone == null || phone.length() == 0 ) {
			return -1;
		}

		if( country == null || country.length() == 0 ) {
			return -3;
		}

		if( !StringUtils.isNumeric(phone) ) {
			return -5;
		}

		if( !StringUtils.isValidMobile(country, phone) ) {
			return -5;
		}

		// The request is sent before the countdown starts; its success or failure arrives later
		// through eventHandler, not through this return value.
		SMSSDK.getVerificationCode(country, phone);
		countdown = 60;

		// Cancel any countdown that is still running so that a repeated request never leaves two
		// timers posting ticks.
		if( timer != null ) {
			timer.cancel();
			timer = null;
		}

		timer = new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				// detachView takes the same lock and nulls the timer, so a tick already queued at
				// detach time sees null here and posts nothing.
				synchronized (getView()) {
					if( timer == null ) {
						return;
					}

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("countDwonTime", countdown);

					// Ticks post 60, 59, … down to 0, which is 61 posts in all; the tick that
					// posts 0 also cancels the timer so no negative value follows.
					if (countdown == 0) {
						timer.cancel();
					}

					EventPoster.post(getView(), EventbusMessage.MSG_RESHREH_COUNTDOWN, map);
					countdown--;
				}
			}
		};
		// A delay of 0 posts the first value (60) at once; after that a tick runs every 1000 ms.
		timer.schedule(task,0,1000);

		return 0;
	}

	// Validates the input and submits the SMS code for checking
	public int submitBind(String country, String phone, String password, String confirmPassword, String code) {
		if( phone == null || phone.length() == 0 ) {
			return -1;
		}

		if( password == null || password.length() == 0 ) {
			return -2;
		}

		if( confirmPassword == null || confirmPassword.length() == 0 ) {
			return -2;
		}

		if( !confirmPassword.equals(password) ) {
			return -7;
		}

		if( country == null || country.length() == 0 ) {
			return -3;
		}

		if( !StringUtils.isValidPassword(password) ) {
			return -4;
		}

		// The code is only checked for being present; its length and digits are left to the SMS
		// service.
		if( code == null || code.length() == 0 ) {
			return -8;
		}

		if( !StringUtils.isNumeric(phone) ) {
			return -5;
		}

		if( !StringUtils.isValidMobile(country, phone) ) {
			return -5;
		}

		// Returning 0 means only that the code was sent; acceptance arrives as
		// EVENT_SUBMIT_VERIFICATION_CODE through eventHandler, and the activity then calls
		// bindAccount.
		SMSSDK.submitVerificationCode(country, phone, code);

		return 0;
	}

	// Stores the password and logs in with the mode that matches the stored login type
	public int bindAccount(String phone, String mPassword, String confirmPassword) {
		// Saved before the login request, but it is not written out here; ParamStore.save runs
		// later in onResponse.
		ParamStore.getInstance().getParam().mPassword = mPassword;
		// A stored login type of 1 selects login mode 3, and any other type selects mode 2; the
		// validation code from registerAccount is dropped, so this returns 0 in every case.
		if( ParamStore.getInstance().getParam().mLoginType == 1 ) {
			registerAccount(phone, mPassword, confirmPassword,3);
		} else {
			registerAccount(phone, mPassword, confirmPassword,2);
		}
		return 0;
	}

	/**
	 * Runs the same checks as registerAccount, then starts a plain login; returns 0 when the
	 * request was sent, and the outcome comes back through onResponse in the loginUrl branch.
	 */
	public int validateRegister(String phone, String password, String confirmPassword) {
		if( phone == null || phone.length() == 0 ) {
			return -1;
		}

		if( password == null || password.length() == 0 ) {
			return -2;
		}

		if( confirmPassword == null || confirmPassword.length() == 0 ) {
			return -2;
		}

		if( !password.equals(confirmPassword)  ) {
			return -7;
		}

		if( !StringUtils.isValidPassword(password) ) {
			return -4;
		}

		if( !StringUtils.isNumeric(phone) ) {
			return -5;
		}

		NetworkRequest request = new NetworkRequest();
		request.setResponseListener(this);

		// The cast needs the attached view to be an Activity, and BindeAccountActivity is one.
		ServerApi.login(((Activity)getView()).getBaseContext(), phone, password, request);
		return 0;
	}

	/**
	 * Forwards SMS SDK callbacks to the handler thread.
	 */
	EventHandler eventHandler = new EventHandler() {
		@Override
		public void afterEvent(int event, int result, Object data) {
			LogHelper.logError("event: " + event + ", result: " + result + ", data: " + data.toString());
			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			// Sends to the Handler from initSms; if SMSSDK calls back before initSms has run,
			// handler is still null.
			handler.sendMessage(msg);
		}
	};

	/**
	 * Posts SMS SDK results to the view.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("data", msg);

		EventPoster.post(getView(), EventbusMessage.MSG_SMSSDK_INFO, map);
		// Returning false tells the Handler that the message was not fully handled, so any default
		// handling still runs; the view has already been notified.
		return false;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess(String message) {

	}

	@Override
	public void detachView() {
		// Unregisters the SMS listener before the timer is stopped so that no further SDK result
		// is forwarded to a view that is going away.
		SMSSDK.unregisterEventHandler(eventHandler);
		synchronized (getView()) {
			if( timer != null ) {
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * Returns -1 for an empty phone, -2 for an empty password or confirmation, -7 when they
	 * differ, -4 for a password that fails isValidPassword and -5 for a phone that is not numeric;
	 * 0 means the login request was sent.
	 */
	public int registerAccount(String phone, String password, String confirmPassword, int loginMode) {
		if( phone == null || phone.length() == 0 ) {
			return -1;
		}

		if( password == null || password.length() == 0 ) {
			return -2;
		}

		if( confirmPassword == null || confirmPassword.length() == 0 ) {
			return -2;
		}

		if( !password.equals(confirmPassword)  ) {
			return -7;
		}

		if( !StringUtils.isValidPassword(password) ) {
			return -4;
		}

		if( !StringUtils.isNumeric(phone) ) {
			return -5;
		}

		NetworkRequest request = new NetworkRequest();
		request.setResponseListener(this);
		// The loginMode is passed through unchanged; the caller decides it (1 after a successful
		// register, 2 or 3 from bindAccount).
		ServerApi.loginByMode((Activity) getView(), phone, password,loginMode, request);

		return 0;
	}

	@Override
	public void onRequest(Request request) {

	}

	@Override
	public void onFailure(Request request, Exception e) {
		// A transport failure is reported as result "-1" under MSG_BIND_PHONE, which the activity
		// handles the same way as a failed login.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("result", "-1");
		map.put("data", e.toString());
		EventPoster.post(getView(), EventbusMessage.MSG_BIND_PHONE, map);
	}

	@Override
	public void onResponse(Request request, String response) {
		LogHelper.logError("response length: " + (response == null ? 0 : response.length()));
		// The request tag picks the branch; a reply without a tag, or with a tag that is neither
		// URL, is ignored.
		if( request.tag() == null ) {
			return;
		}

		if( request.tag().equals(ServerApi.loginUrl)) {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			try {
				LoginBean lb = new Gson().fromJson(response, LoginBean.class);
				LogHelper.logError("lb.getCode() : " + lb.getCode());
				// A code of "0" is success: token and mobile are stored and persisted, then
				// MSG_LOGIN is posted with null extras, which the activity reads as success.
				if( lb.getCode().equals("0") ) {
					ParamStore.getInstance().getParam().mToken = lb.getData().getToken();
					ParamStore.getInstance().getParam().mBindPhone = lb.getData().getMobile();
					ParamStore.getInstance().getParam().mUsername = lb.getData().getMobile();

					ParamStore.getInstance().save();

					EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, null);
					return;
				} else {
					// A local message for the code is preferred; the server's errMsg is used only
					// when ServerApi has none.
					String error = ServerApi.getErrorMessage(lb.getCode(),(Activity)getView());
					if( error == null ) {
						error = lb.getErrMsg();
					}

					// For this code the parameters are persisted as well, and the activity
					// navigates to the main screen for the same code.
					if(lb.getCode().equals("1011017")){
                        ParamStore.getInstance().save();
                    }

					hm.put("result", lb.getCode());
					hm.put("data", error);
				}
			} catch (Exception e) {
				// Any parse or null failure, such as a missing data field, becomes result "-255"
				// with the raw response attached.
				hm.put("result", "-255");
				hm.put("data", "Data is err!(" + response + ")");
			}
			LogHelper.logError("hm: " + hm.toString());
			EventPoster.post(getView(), EventbusMessage.MSG_LOGIN, hm);
		}else if(request.tag().equals(ServerApi.registerUrl)){
			HashMap<String, Object> hm = new HashMap<String, Object>();
			try {
				RegisterBean rb = new Gson().fromJson(response, RegisterBean.class);
				// Success posts null extras; the activity answers by calling registerAccount with
				// mode 1.
				if( rb.getCode().equals("0") ) {
					EventPoster.post(getView(), EventbusMessage.MSG_REGISTER, null);
					return;
				} else {
					String error = ServerApi.getErrorMessage(rb.getCode(),(Activity)getView());
					if( error == null ){
						error = rb.getErrMsg();
					}

					hm.put("result", rb.getCode());
					hm.put("data", error);
				}
			} catch (Exception e) {
				hm.put("result", "-255");
				hm.put("data", "Data is err!(" + response + ")");
			}
			EventPoster.post(getView(), EventbusMessage.MSG_REGISTER, hm);
		}
	}
}
