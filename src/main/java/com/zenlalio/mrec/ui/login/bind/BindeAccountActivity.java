/*
 * Screen for binding a phone number to an account, with an editable server address. The typed IP
 * is checked as it changes, and every input stays enabled only while the IP is valid. Without an
 * "account" extra the user requests an SMS code and submits it, and the SDK result that comes back
 * through the presenter triggers bindAccount. With an account extra the phone and code fields are
 * hidden and a plain login is made. Presenter results arrive as EventBus messages on the main
 * thread and either open MainActivity, show a toast, update the countdown button or start the next
 * request.
 */
package com.zenlalio.mrec.ui.login.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.MainActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BindeAccountActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, BindView {
	public static Intent createIntent(Context context) {
		return new Intent(context, BindeAccountActivity.class);
	}
	/**
	 * Created and attached in onCreate and detached in onDestroy; every request on this screen
	 * goes through it.
	 */
	BindPresenter<BindView> presenter;

	private EditText phoneEditText = null;
	private EditText passwordEditText = null;
	private EditText confirmPasswordEditText = null;
	private EditText codeEditText = null;
	private EditText serverEditText = null;
	private Button codeGetButton = null;
	private Button bindButton = null;
	private CheckBox hidePwdCheckBox = null;
	private TextView tipTextView = null;
	private RelativeLayout phoneLayout = null;
	private LinearLayout codeLayout = null;
	/**
	 * Read from the "account" intent extra; whether it is non-null decides which submit path the
	 * bind button takes.
	 */
	private String account = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtils.setImmersive(this, R.layout.activity_binde_account, R.color.main_blue,R.color.white, false, false);
		// Registration is guarded so that a second registration of the same subscriber cannot
		// happen.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}

		presenter = new BindPresenter<>();
		presenter.attachView(this);

		// onLoadData must come before initView, because initView uses account, and initSms must
		// run before any code is requested.
		onLoadData();
		initView(null);
		// Listeners are added after initView has filled in the server address, so that prefill
		// does not trigger afterTextChanged, and the inputs start enabled whatever the stored host
		// is.
		onRegisterListener();
	}

	@Override
	public void onLoadData() {
		presenter.initSms();
		account = getIntent().getStringExtra("account");
	}

	@Override
	public void initView(View root) {
		setTitleStyle(1);
		if( account != null && account.length() > 0 ) {
			setTitleRes(R.string.bind_phone);
		} else {
			setTitleRes(R.string.bind_phone);
		}

		phoneEditText = (EditText) findViewById(R.id.bind_phone_et);
		passwordEditText = (EditText) findViewById(R.id.bind_pwd_et);
		confirmPasswordEditText = (EditText) findViewById(R.id.bind_pwd2_et);
		codeEditText = (EditText) findViewById(R.id.code_et);
		codeGetButton = (Button) findViewById(R.id.codeGetBtn);
		bindButton = (Button) findViewById(R.id.bindBtn);
		hidePwdCheckBox = (CheckBox) findViewById(R.id.hideShowPwd_cb);
		tipTextView = (TextView) findViewById(R.id.bind_tip_tv);
		phoneLayout = (RelativeLayout) findViewById(R.id.bind_phone_rl);
		codeLayout = (LinearLayout) findViewById(R.id.bind_code_ll);

		serverEditText = (EditText) findViewById(R.id.service_et);

		// An account passed in means the phone is known: hide phone and code input
		if( account != null && account.length() > 0 ) {
			phoneEditText.setText(account);
			phoneLayout.setVisibility(View.GONE);
			tipTextView.setVisibility(View.GONE);
			codeLayout.setVisibility(View.GONE);
		}

		// Prefill the stored server IP
		if( serverEditText != null ) {
			serverEditText.setText(ParamStore.getInstance().getParam().mServerHost);
		}
	}

	@Override
	public void onRegisterListener() {
		if( codeGetButton != null ) {
			codeGetButton.setOnClickListener(this);
		}
		if( bindButton != null ) {
			bindButton.setOnClickListener(this);
		}
		if( hidePwdCheckBox != null ) {
			hidePwdCheckBox.setOnCheckedChangeListener(this);
		}

		// Validate the server IP while it is typed
		if( serverEditText != null ) {
			serverEditText.addTextChangedListener(this);
		}

		setLeftInfo(0, null, this);
	}

	@Override
	protected void onDestroy() {
		// Detaching first stops the countdown timer and the SMS listener before this subscriber
		// leaves EventBus.
		presenter.detachView();
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.left_tv: {
				setResult(RESULT_CANCELED);
				finish();
			} break;

			case R.id.codeGetBtn: {
				String phone = StringUtils.trim(phoneEditText.getText().toString());
				// The country code is always "+86" here.
				int result = presenter.requestVerificationCode("+86", phone);
				if( result < 0 ) {
					// A result of -n maps to errorMessageIds[n - 1]; for example -5, an invalid
					// phone, selects index 4.
					ToastHelper.showToastBottom(getString(Constants.errorMessageIds[0 - result - 1]));
					codeGetButton.setEnabled(true);
				}
			} break;

			case R.id.bindBtn: {
				String phone = StringUtils.trim(phoneEditText.getText().toString());
				String password = StringUtils.trim(passwordEditText.getText().toString());
				String confirmPassword = StringUtils.trim(confirmPasswordEditText.getText().toString());
				String code = StringUtils.trim(codeEditText.getText().toString());

				// Any non-null account, even an empty one, takes the login path, although initView
				// hides the phone and code fields only for a non-empty one.
				if( account != null ) {
					DialogHelper.showProgressRes(this, R.string.set);
					int result = presenter.validateRegister(phone, password, confirmPassword);
					// The button stays disabled while a request is pending; it is enabled again
					// only on a validation error here, or by the SMS failure branch and IP checks
					// below.
					bindButton.setEnabled(false);

					if( result < 0 ) {
						DialogHelper.dismissProgress();
						ToastHelper.showToastBottom(getString(Constants.errorMessageIds[0 - result - 1]));
						bindButton.setEnabled(true);
					}
				} else {
					DialogHelper.showProgressRes(this, R.string.bind_phone);
					int result = presenter.submitBind("+86", phone, password, confirmPassword, code);
					bindButton.setEnabled(false);
					if( result < 0 ) {
						DialogHelper.dismissProgress();
						ToastHelper.showToastBottom(getString(Constants.errorMessageIds[0 - result - 1]));
						bindButton.setEnabled(true);
					}

					// The server address is stored and applied for both outcomes of submitBind,
					// and before the SMS result leads on to the login request.
					ParamStore.getInstance().getParam().mServerHost = serverEditText.getText().toString();
					ParamStore.getInstance().save();
					ServerApi.setServerHost(serverEditText.getText().toString());
				}
			} break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			if( passwordEditText != null ) {
				passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// Changing the input type resets the cursor; move it back to the end
				passwordEditText.setSelection(passwordEditText.getText().length());
			}
		} else {
			if( passwordEditText != null ) {
				passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				// Changing the input type resets the cursor; move it back to the end
				passwordEditText.setSelection(passwordEditText.getText().length());
			}
		}
	}

	/**
	 * Runs on the main thread, so views can be touched directly even when the presenter posted
	 * from a timer or network thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventbus(MessageEvent bem) {
		LogHelper.logInfo("onEventbus: " + bem.getMessage());

		// Ignore messages addressed to another receiver
		if( bem.getData() != null && (!bem.getData().equals(this)) ) {
			LogHelper.logDebug("drop message: " + bem.getMessage());
			return;
		}

		switch (bem.getMessage()) {
			case MSG_BIND_PHONE:
			// Null extras mean success, so the app starts MainActivity and clears the task; a
			// failed network call arrives as MSG_BIND_PHONE and takes the else branch.
			case MSG_LOGIN: {
				LogHelper.logError("bem.getMessageData(): " + bem.getExtras());
				if( bem.getExtras() == null ) {
					DialogHelper.dismissProgress();
					Intent intent = MainActivity.newIntent(this);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					LogHelper.logError("bem.getMessageData startActivity");
				} else {
                    HashMap<String, Object> hm = (HashMap<String, Object>) bem.getExtras();
                    DialogHelper.dismissProgress();
                    // The result "1011017" also leads to MainActivity; any other result shows its
                    // data text in a toast.
                    if( ((String)hm.get("result")).equals("1011017")){
                        Intent intent = MainActivity.newIntent(this);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }else{
                        ToastHelper.showToastBottom((String)hm.get("data"));
                    }
				}
			} break;

			case MSG_REGISTER:{
				// A successful register is followed by a login in mode 1, using the current form
				// fields.
				if( bem.getExtras() == null ) {
					String phone = StringUtils.trim(phoneEditText.getText().toString());
					String password = StringUtils.trim(passwordEditText.getText().toString());
					String confirmPassword = StringUtils.trim(confirmPasswordEditText.getText().toString());
					presenter.registerAccount(phone, password, confirmPassword, 1);
				} else {
                    HashMap<String, Object> hm = (HashMap<String, Object>) bem.getExtras();
                    DialogHelper.dismissProgress();
                    ToastHelper.showToastBottom((String)hm.get("data"));
                }
			} break;

			case MSG_RESHREH_COUNTDOWN: {
				HashMap<String, Object> countDwon = (HashMap<String, Object>) bem.getExtras();
				if (countDwon != null) {
					String countdown = null;
					if( countDwon.get("countDwonTime") != null ) {
						countdown = countDwon.get("countDwonTime").toString();
					}

					if (countdown != null) {
						if (codeGetButton != null) {
							// The button is disabled for the whole countdown; at "0" its label
							// returns to the request text and it is enabled again.
							if( codeGetButton.isEnabled() ) {
								codeGetButton.setEnabled(false);
							}
							codeGetButton.setText(countdown);
							// parseInt succeeds because the presenter puts an int under this key.
							if (Integer.parseInt(countdown) == 0) {
								codeGetButton.setText(R.string.get_verification_code);
								if (!codeGetButton.isEnabled()) {
									codeGetButton.setEnabled(true);
								}
							}
						}
					}
				}
			} break;

			case MSG_SMSSDK_INFO: {
				HashMap<String, Object> bemMap = (HashMap<String, Object>) bem.getExtras();
				if (bemMap != null) {
					Message msg = (Message) bemMap.get("data");
					if (msg != null) {
						// arg2 holds the SDK result and arg1 the event, as eventHandler packed
						// them.
						if (msg.arg2 == SMSSDK.RESULT_COMPLETE) {
							if (msg.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
								ToastHelper.showToastRes(R.string.get_code_successful);
							} else if (msg.arg1 == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
								// Verification code accepted: continue with the binding
								String phone = StringUtils.trim(phoneEditText.getText().toString());
								String password = StringUtils.trim(passwordEditText.getText().toString());
								String confirmPassword = StringUtils.trim(confirmPasswordEditText.getText().toString());
								presenter.bindAccount(phone, password, confirmPassword);
							}
							// Success returns without closing the progress dialog; the following
							// login reply closes it.
							return;
						} else {
							// On any SMS failure the bind button and the progress dialog are reset
							// first so that the user can retry.
							if (!bindButton.isEnabled()) {
								bindButton.setEnabled(true);
							}
                            DialogHelper.dismissProgress();
							// A failure whose text contains this host-lookup message is shown as a
							// network error; any other failure is read as a Throwable.
							if( msg.obj.toString().indexOf("No address associated with hostname") >= 0 ){
                                ToastHelper.showToastRes( R.string.net_error);
							}else {
                                Throwable throwable = (Throwable) msg.obj;
                                if (throwable != null) {
                                    String error = throwable.getMessage();
                                    if (error != null) {
                                        try {
                                            // The throwable message is parsed as JSON; a "status"
                                            // of "468" shows code_input_error, and any other
                                            // status or a parse failure shows the generic error
                                            // with the result code.
                                            JSONObject jsonObj = new JSONObject(error);
                                            String status = jsonObj.get("status").toString();
                                            if (status.equals("468"))
                                                ToastHelper.showToastRes(R.string.code_input_error);
                                            else
                                                ToastHelper.showToastBottom(getString(R.string.error_info) + "[" + msg.arg2 + "]" + msg.obj.toString());

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ToastHelper.showToastBottom(getString(R.string.error_info) + "[" + msg.arg2 + "]" + msg.obj.toString());
                                        }
                                    } else {
                                        ToastHelper.showToastBottom(getString(R.string.error_info) + "[" + msg.arg2 + "]" + msg.obj.toString());
                                    }
                                }
                            }
						}
					}
				}
			} break;

			default:
				LogHelper.logError("unknow: " + bem.getMessage() + ", Please implement!!!!!!!");
				break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Input is only possible while the server IP is valid
		String ip = s.toString();
		// Any edit to the server field that leaves an invalid IP disables all six inputs; a valid
		// one enables them again.
		if( isValidIp(ip) ) {
			phoneEditText.setEnabled(true);
			passwordEditText.setEnabled(true);
			confirmPasswordEditText.setEnabled(true);
			codeEditText.setEnabled(true);
			codeGetButton.setEnabled(true);
			bindButton.setEnabled(true);
		} else {
			phoneEditText.setEnabled(false);
			passwordEditText.setEnabled(false);
			confirmPasswordEditText.setEnabled(false);
			codeEditText.setEnabled(false);
			codeGetButton.setEnabled(false);
			bindButton.setEnabled(false);
		}
	}

	private boolean isValidIp(String ip) {
		Pattern pattern = Pattern.compile("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
				+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
				+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
				+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)(:([1-9]\\d{0,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5]))?$");
		Matcher matcher = pattern.matcher(ip);
		if( matcher.matches() ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
