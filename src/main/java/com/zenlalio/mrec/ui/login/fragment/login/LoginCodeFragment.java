/*
 * Runs login by phone number and SMS code. A get-code tap calls LoginPresenter.sendCode, which
 * asks SMSSDK for a code and starts a countdown. A login tap, allowed only once agreed is set,
 * submits the code through verifyCode. Results return on the main thread through onEventbus:
 * countdown ticks relabel the get-code button, and SMSSDK results either toast or, once the code
 * is verified, trigger loginByCode. MSG_LOGIN then opens MainActivity, the bind-account screen or
 * an error toast, and the presenter's SMS handler must be registered in onResume before any SMSSDK
 * result can arrive.
 */
package com.zenlalio.mrec.ui.login.fragment.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.database.ParamConstants;
import com.zenlalio.mrec.ui.base.BaseFragment;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.login.bind.BindeAccountActivity;
import com.zenlalio.mrec.ui.main.MainActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCodeFragment extends BaseFragment implements TextWatcher, View.OnClickListener, LoginView {

    /**
     * Created once and reused if the view is rebuilt. It is attached in onCreateView and detached
     * in onDestroyView.
     */
    LoginPresenter<LoginView> presenter;
    private Button getCodeButton = null;
    private Button loginButton = null;
    private EditText phoneEdit = null;
    private EditText codeEdit = null;
    private TextView clearTextView = null;
    /**
     * Set from outside through setAgreed. Until it is true, a login tap only shows the
     * accept-terms tip and sends nothing.
     */
    private boolean agreed = false;

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_by_code, container, false);

        if (presenter == null) {
            presenter = new LoginPresenter<>();
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter.attachView(this);

        // onPrepare wires listeners to the views that bindViews found, so these calls must stay in
        // this order. Each listener is skipped if its view id was not found.
        onInit();
        bindViews(view);
        onPrepare();

        return view;
    }

    public void bindViews(View v) {
        getCodeButton = (Button) v.findViewById(R.id.codeGetBtn);
        loginButton = (Button) v.findViewById(R.id.codeLoginBtn);
        phoneEdit = (EditText) v.findViewById(R.id.loginPhoneEt);
        codeEdit = (EditText) v.findViewById(R.id.codeEt);
        clearTextView = (TextView) v.findViewById(R.id.clear_tv);
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        if (getCodeButton != null) {
            getCodeButton.setOnClickListener(this);
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(this);
        }
        if (phoneEdit != null) {
            phoneEdit.addTextChangedListener(this);
        }
        if (clearTextView != null) {
            clearTextView.setOnClickListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // SMSSDK callbacks reach the presenter's handler only between onResume and onPause.
        // Results that come while the fragment is paused are not seen here.
        presenter.unregisterSmsHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.registerSmsHandler();
    }

    @Override
    protected void initViews(View v) {
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only phoneEdit has this watcher, so the clear button follows the phone field: it is
        // shown while the field holds text and hidden when it is empty.
        if (s.length() > 0) {
            clearTextView.setVisibility(View.VISIBLE);
        } else {
            clearTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.codeGetBtn:
                String phone = StringUtils.trim(phoneEdit.getText().toString());
                // The country code is fixed to +86. A result of -5, for example, gives index 0 -
                // (-5) - 1 = 4, so errorMessageIds[4] is shown.
                int result = presenter.sendCode("+86", phone);
                if (result != 0) {
                    // error codes are negative and map to message ids from index 0
                    ToastHelper.showToastBottom(getString(Constants.errorMessageIds[0 - result - 1]));
                } else {
                    // The button stays disabled until a countdown tick of 0 re-enables it.
                    getCodeButton.setEnabled(false);
                }
                break;
            case R.id.codeLoginBtn:
                if (agreed) {
                    phone = StringUtils.trim(phoneEdit.getText().toString());
                    String code = StringUtils.trim(codeEdit.getText().toString());
                    // A result of 0 only means the code went to SMSSDK for checking. The verdict
                    // arrives later as MSG_SMSSDK_INFO.
                    result = presenter.verifyCode("+86", phone, code);
                    if (result != 0) {
                        ToastHelper.showToastBottom(getString(Constants.errorMessageIds[0 - result - 1]));
                    } else {
                        // The progress dialog and the disabled login button stay until an SMSSDK
                        // failure or a MSG_LOGIN event clears them.
                        DialogHelper.showProgressRes(this.getBaseActivity(), R.string.login);
                        loginButton.setEnabled(false);
                    }
                } else {
                    ToastHelper.showToastBottom(getString(R.string.check_accept_tip));
                }
                break;
            case R.id.clear_tv:
                phoneEdit.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching also cancels the presenter's countdown timer, so no further ticks are produced
        // for this view.
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        LogHelper.logInfo("onEventbus: " + event.getMessage());
        // Events carrying another object as data are meant for a different receiver and are only
        // logged. Events with no data, or with this fragment as data, are handled.
        if (event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
        } else {
            switch (event.getMessage()) {

                case MSG_RESHREH_COUNTDOWN: {
                    HashMap extras = (HashMap) event.getExtras();
                    if (extras != null) {
                        String countDownStr = null;
                        // The key is spelled exactly as LoginPresenter puts it. Values run from 60
                        // down to 0, one per second.
                        if (extras.get("countDwonTime") != null) {
                            countDownStr = extras.get("countDwonTime").toString();
                        }
                        if (countDownStr != null && getCodeButton != null) {
                            // The button is disabled on every tick, so it stays blocked for the
                            // whole countdown.
                            if (getCodeButton.isEnabled()) {
                                getCodeButton.setEnabled(false);
                            }
                            getCodeButton.setText(countDownStr);
                            // The presenter's last tick is 0. It restores the button label and
                            // lets the user request a code again.
                            if (Integer.parseInt(countDownStr) == 0) {
                                getCodeButton.setText(R.string.get_verification_code);
                                if (getCodeButton.isEnabled() == false) {
                                    getCodeButton.setEnabled(true);
                                }
                            }
                        }
                    }
                }
                break;
                case MSG_SMSSDK_INFO: {
                    HashMap extras = (HashMap) event.getExtras();
                    if (extras != null) {
                        // This is the Message built by the presenter's SMSSDK handler: arg1 is the
                        // SMSSDK event, arg2 the result and obj the SDK data.
                        android.os.Message data = (android.os.Message) extras.get("data");
                        if (data != null) {
                            if (data.arg2 == SMSSDK.RESULT_COMPLETE) {
                                if (data.arg1 == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                    ToastHelper.showToastRes(R.string.get_code_successful);
                                } else if (data.arg1 == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                                    // Phone and code are read again from the fields, so their
                                    // current text is what goes to the server login.
                                    String phone = StringUtils.trim(phoneEdit.getText().toString());
                                    String code = StringUtils.trim(codeEdit.getText().toString());
                                    LogHelper.logError("loginByCode 111111");
                                    presenter.loginByCode("+86", phone, code);
                                }
                            } else {
                                // Any result that is not complete undoes the login tap's disabled
                                // button and progress dialog, including a failed get-code request.
                                loginButton.setEnabled(true);
                                DialogHelper.dismissProgress();
                                // A message about hostname resolution is shown as the
                                // network-error text.
                                if (data.obj.toString().indexOf("No address associated with hostname") >= 0) {
                                    ToastHelper.showToastRes(R.string.net_error);
                                } else {
                                    // Otherwise obj is treated as a Throwable whose message is a
                                    // JSON body. A status of 468 shows the wrong-code text. Any
                                    // other status, a JSON parse failure or a null message shows
                                    // the raw error together with the result code.
                                    Throwable throwable = (Throwable) data.obj;
                                    if (throwable != null) {
                                        String string = throwable.getMessage();
                                        if (string != null) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(string);
                                                String des = jsonObject.get("status").toString();
                                                if (des.equals("468")) {
                                                    ToastHelper.showToastRes(R.string.code_input_error);
                                                } else {
                                                    ToastHelper.showToastBottom(getString(R.string.error_info) + "[" + data.arg2 + "]" + data.obj.toString());
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                ToastHelper.showToastBottom(getString(R.string.error_info) + "[" + data.arg2 + "]" + data.obj.toString());
                                            }
                                        } else {
                                            ToastHelper.showToastBottom(getString(R.string.error_info) + "[" + data.arg2 + "]" + data.obj.toString());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                case MSG_LOGIN: {
                    // A null extras map is the success signal, posted after a code login or an IM
                    // login succeeds. It opens MainActivity and finishes the host activity.
                    loginButton.setEnabled(true);
                    if (event.getExtras() == null) {
                        startActivity(MainActivity.newIntent(getBaseActivity()));
                        getBaseActivity().finish();
                    } else {
                        HashMap extras = (HashMap) event.getExtras();
                        ParamConstants.LOGIN_TYPE loginType = (ParamConstants.LOGIN_TYPE) extras.get("type");
                        // result may arrive as a String or an Integer, so it goes through toString
                        // before parsing. For example, onFailure's "-1" becomes -1 and falls
                        // through to the error branch.
                        int result = Integer.parseInt(extras.get("result").toString());
                        if (result == 0) {
                            LogHelper.logError("mPresenter.isBindPhone() : " + presenter.isBindPhone());
                            startActivity(MainActivity.newIntent(getBaseActivity()));
                            getBaseActivity().finish();
                        } else if (result == 1001007) {
                            String phone = StringUtils.trim(phoneEdit.getText().toString());
                            Intent intent = BindeAccountActivity.createIntent(getBaseActivity());
                            intent.putExtra("account", phone);
                            startActivityForResult(intent, 0);
                        }
                        else {
                            // data is either a server message string or an exception or throwable.
                            // A string is shown with the code; a SocketTimeoutException gets the
                            // timeout text; anything else gets the connection-failure text.
                            Object data = extras.get("data");
                            if (data instanceof String) {
                                ToastHelper.showToastBottom(((String) data) + "(" + result + ")");
                            } else {
                                if (data instanceof SocketTimeoutException) {
                                    ToastHelper.showToastBottom(getString(R.string.Connection_to_server_timed_out) + "(" + result + ")");
                                } else {
                                    ToastHelper.showToastBottom(getString(R.string.Connection_failure) + "(" + data.toString() + ")");
                                }
                            }
                        }
                    }
                    // The progress dialog is dismissed after every branch that had extras,
                    // including the navigation branches.
                    DialogHelper.dismissProgress();
                }
                break;
                default:
                    LogHelper.logError("unknow: " + event.getMessage());
                    break;
            }
        }
    }
}
