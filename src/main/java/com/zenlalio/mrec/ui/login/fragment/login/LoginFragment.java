/*
 * Runs the login screen. The fragment is the single listener for every control: the account and
 * password fields, both show-password controls, the forget link and the QQ and WeChat icons. It
 * passes login attempts to a LoginPresenter. Login outcomes arrive later as MSG_LOGIN EventBus
 * events on the main thread, and the extras map decides what happens next: a pending or rejected
 * dialog, saving group and role into ParamStore before chat sign-in and MainActivity, the
 * account-binding screen, or an error toast. The presenter and the EventBus subscription are
 * created in onCreateView and released in onDestroyView.
 */
package com.zenlalio.mrec.ui.login.fragment.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.LoginBean;
import com.zenlalio.mrec.database.ParamConstants;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseFragment;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.login.bind.BindeAccountActivity;
import com.zenlalio.mrec.ui.login.forget.ForgetActivity;
import com.zenlalio.mrec.ui.login.fragment.register.NewRegisterActivity;
import com.zenlalio.mrec.ui.main.MainActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.PermissionUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view for LoginPresenter and also as the text, click, checkbox, chat-client and
 * permission callback, so a single instance handles every input on the screen.
 */
public class LoginFragment extends BaseFragment implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, EMCallBack, LoginView, PermissionUtils.PermissionCallback {

    private TextView forgetView = null;
    private Button loginButton = null;
    private CheckBox hidePwdCheckBox = null;
    private EditText accountEdit = null;
    private EditText pwdEdit = null;
    private ImageView qqLoginView = null;
    private ImageView wxLoginView = null;
    private TextView clearView = null;
    private ImageView hidePwdView = null;
    /**
     * Stays false until setAgreed is called with true; while false the login button shows a hint
     * toast instead of logging in.
     */
    private boolean agreed = false;
    LoginPresenter<LoginView> presenter;
    /**
     * Used as the background of the eye icon when the password is shown, and as the password
     * field's background while the checkbox is checked.
     */
    private Drawable pwdOpenDrawable = null;
    /**
     * Holds the password field's original background so onCheckedChanged can restore it when the
     * checkbox is unchecked.
     */
    private Drawable pwdEditBackground = null;

    @Override
    public void onInit() {

    }

    /**
     * Lets an outside control, such as a terms checkbox, report whether the user accepted the
     * terms.
     */
    public void setAgreed(boolean isChecked) {
        agreed = isChecked;
    }

    /**
     * Creates the presenter before initViews2 because initViews2 reads the saved account and
     * password from it, and binds views before onPrepare attaches listeners to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // The guard keeps registration idempotent, since EventBus throws if the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new LoginPresenter<>();
        presenter.attachView(this);

        initViews2(view);
        onPrepare();
        return view;
    }

    /**
     * Left empty; views are bound in initViews2, which onCreateView calls directly.
     */
    @Override
    protected void initViews(View view) {
    }

    public void initViews2(View view) {
        forgetView = (TextView) view.findViewById(R.id.forget_tv);
        loginButton = (Button) view.findViewById(R.id.loginBtn);
        hidePwdCheckBox = (CheckBox) view.findViewById(R.id.hideShowPwd_cb);
        accountEdit = (EditText) view.findViewById(R.id.loginAccountEt);
        pwdEdit = (EditText) view.findViewById(R.id.loginPwdEt);
        pwdEditBackground = pwdEdit.getBackground();
        qqLoginView = (ImageView) view.findViewById(R.id.QQLogin_iv);
        wxLoginView = (ImageView) view.findViewById(R.id.WXLogin_iv);
        clearView = (TextView) view.findViewById(R.id.clear_tv);
        accountEdit.setText(presenter.getSavedAccount());
        // Places the caret after the prefilled account text.
        accountEdit.setSelection(accountEdit.getText().toString().length());
        // Prefilling happens before onPrepare adds the text watcher, so afterTextChanged has not
        // run yet and the clear button's visibility is set here instead.
        if (accountEdit.getText().length() > 0) {
            clearView.setVisibility(View.VISIBLE);
        }
        pwdEdit.setText(presenter.getSavedPassword());
        hidePwdView = (ImageView) view.findViewById(R.id.hideShowPwd_iv);
        // The open-eye vector is built through the compat loader with the activity theme; the
        // closed-eye icon is applied as the starting state.
        pwdOpenDrawable = VectorDrawableCompat.create(getResources(), R.drawable.pwd_open, getActivity().getTheme());
        hidePwdView.setBackgroundResource(R.drawable.pwd_close);
    }

    /**
     * Each listener is attached only if its view was found, so a layout without one of the ids
     * does not crash here.
     */
    @Override
    public void onPrepare() {
        if (forgetView != null) {
            forgetView.setOnClickListener(this);
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(this);
        }
        if (hidePwdCheckBox != null) {
            hidePwdCheckBox.setOnCheckedChangeListener(this);
        }
        if (qqLoginView != null) {
            qqLoginView.setOnClickListener(this);
        }
        if (wxLoginView != null) {
            wxLoginView.setOnClickListener(this);
        }
        if (clearView != null) {
            clearView.setOnClickListener(this);
        }

        if (accountEdit != null) {
            accountEdit.addTextChangedListener(this);
        }

        if (hidePwdView != null) {
            hidePwdView.setOnClickListener(this);
        }
    }


    @Override
    public void onPermissionGranted() {

    }

    /**
     * Detaching the presenter and unregistering stop login results from reaching a fragment whose
     * views are gone.
     */
    @Override
    public void onDestroyView() {
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Shows the clear button whenever the account field has text and hides it when the field is
     * empty; tapping clear sets "" and therefore hides it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int length = s.length();
        if (length > 0) {
            if (clearView != null) {
                clearView.setVisibility(View.VISIBLE);
            }
        } else {
            if (clearView != null) {
                clearView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_tv: {
                startActivity(ForgetActivity.newIntent(getBaseActivity()));
                break;
            }
            case R.id.loginBtn: {
                // Permissions are checked before anything else. Confirming the dialog starts a
                // permission check, and since onPermissionGranted is empty, the user has to tap
                // login again afterwards.
                if (!presenter.hasAllPermissions()) {
                    DialogHelper.showAskDialogWithButtons(getActivity(),
                            getString(R.string.we_need_permissions_please_open),
                            getString(R.string.cancel),
                            getString(R.string.go_to),
                            new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    PermissionUtils.checkPermissions(
                                            getActivity(),
                                            LoginPresenter.PERMISSIONS,
                                            LoginFragment.this);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                } else {
                    if (agreed) {
                        // The progress dialog is shown before the request starts. It is dismissed
                        // here on an immediate error, or later in onEventbus when MSG_LOGIN
                        // arrives.
                        DialogHelper.showProgressRes(getActivity(), R.string.login);
                        String account = StringUtils.trim(accountEdit.getText().toString());
                        String password = StringUtils.trim(pwdEdit.getText().toString());
                        // The account is always sent with the fixed "+86" prefix. A negative
                        // return is an immediate error code; any other value leaves the progress
                        // dialog up while the result is awaited as an event.
                        int result = presenter.login("+86", account, password);
                        if (result < 0) {//deal with error code
                            DialogHelper.dismissProgress();
                            // Error codes count down from -1, so -1 maps to errorMessageIds[0] and
                            // -3 to errorMessageIds[2].
                            ToastHelper.showToastBottom(getString(Constants.errorMessageIds[0 - result - 1]));
                        }
                    } else {
                        ToastHelper.showToastBottom(getString(R.string.check_accept_tip));
                    }
                }
                break;
            }
            case R.id.hideShowPwd_iv: {
                // The selected state records visibility. Selected shows the password in plain text
                // with the open-eye icon; unselected masks it with the closed-eye icon.
                hidePwdView.setSelected(!hidePwdView.isSelected());
                if (hidePwdView.isSelected()) {
                    hidePwdView.setBackground(pwdOpenDrawable);
                } else {
                    hidePwdView.setBackgroundResource(R.drawable.pwd_close);
                }
                if (hidePwdView.isSelected()) {
                    if (pwdEdit != null) {
                        pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        // Changing the input type can move the caret, so it is put back at the end
                        // of the text.
                        pwdEdit.setSelection(pwdEdit.getText().length());
                    }
                } else {
                    if (pwdEdit != null) {
                        pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        pwdEdit.setSelection(pwdEdit.getText().length());
                    }
                }
                break;
            }
            case R.id.QQLogin_iv: {
                // A non-zero return is turned into a message with the same index rule as the
                // password login.
                int result = presenter.loginByQq();
                if (result != 0) {
                    ToastHelper.showToastBottom(getString(Constants.errorMessageIds[0 - result - 1]));
                }
                break;
            }
            case R.id.WXLogin_iv: {
                // Handled in the same way as QQ login, using the same result-to-message mapping.
                int result = presenter.loginByWechat();
                if (result != 0) {
                    ToastHelper.showToastBottom(getString(Constants.errorMessageIds[0 - result - 1]));
                }
                break;
            }
            case R.id.clear_tv: {
                accountEdit.setText("");
                break;
            }
            default:
        }

    }

    /**
     * A second way to toggle visibility. Unlike the eye icon, this one also swaps the password
     * field's own background.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (pwdEdit != null) {
                pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                pwdEdit.setSelection(pwdEdit.getText().length());
                pwdEdit.setBackground(pwdOpenDrawable);
            }
        } else {
            if (pwdEdit != null) {
                pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                pwdEdit.setSelection(pwdEdit.getText().length());
                pwdEdit.setBackground(pwdEditBackground);
            }
        }
    }

    /**
     * account must be non-null because its length sets the caret. With autoLogin set, the login
     * goes through the login button's click handler, so the permission and agreement checks still
     * apply.
     */
    public void fillLoginInfo(String account, String passwrod,
                              boolean autoLogin) {
        accountEdit.setText(account);
        accountEdit.setSelection(account.length());
        pwdEdit.setText(passwrod);
        if (autoLogin) {
            loginButton.callOnClick();
        }
    }

    /**
     * Events whose data is a different object are dropped. Events with null data are handled by
     * every subscribed instance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        LogHelper.logInfo("onEventbus: " + event.getMessage());
        if (event.getData() != null) {
            if (!event.getData().equals(this)) {
                LogHelper.logDebug("drop message: " + event.getMessage());
                return;
            }
        }
        switch (event.getMessage()) {
            case MSG_LOGIN: {
                // The extras map is expected to hold "type", "result" and "data". The result is
                // parsed from its string form, so either an Integer or a numeric String works.
                HashMap hashMap = (HashMap) event.getExtras();
                ParamConstants.LOGIN_TYPE loginType = (ParamConstants.LOGIN_TYPE) hashMap.get("type");
                int result = Integer.parseInt(hashMap.get("result").toString());
                if (result == 0) {
                    LoginBean lb = (LoginBean) hashMap.get("data");
                    LogHelper.logError("lb : " + lb);
                    // applyStatus is a String compared with the decimal form of each APPLY_STATUS
                    // ordinal. A null status, or one matching none of the three, falls through to
                    // the generic success path below.
                    if (lb.getData() != null) {
                        if (lb.getData().getApplyStatus() != null) {
                            LogHelper.logError("lb : " + lb.getData().getApplyStatus() + ", " + "APPLY_INIT: " + Constants.APPLY_STATUS.APPLY_INIT.ordinal());
                            DialogHelper.dismissProgress();
                            if (lb.getData() != null && lb.getData().getApplyStatus().equals("" + Constants.APPLY_STATUS.APPLY_INIT.ordinal())) {//申请中
                                DialogHelper.showConfirm(getActivity(), getString(R.string.applying), null);
                                // While the application is pending, the stored login type and
                                // token are cleared and saved, so no session is kept.
                                ParamStore.getInstance().getParam().mLoginType = -1;
                                ParamStore.getInstance().getParam().mToken = null;
                                ParamStore.getInstance().save();
                                return;
                            } else if (lb.getData() != null && lb.getData().getApplyStatus().equals("" + Constants.APPLY_STATUS.APPLY_REJECT.ordinal())) {//已拒绝
                                ParamStore.getInstance().getParam().mLoginType = -1;
                                ParamStore.getInstance().getParam().mToken = null;
                                ParamStore.getInstance().save();
                                DialogHelper.showAskDefault(getActivity(),
                                        getActivity().getString(R.string.apply_reject), new DialogHelper.DialogCallback() {
                                            @Override
                                            public void onCancel() {
                                            }

                                            @Override
                                            public void onConfirm() {
                                                // Accepting the rejection dialog reopens
                                                // registration with type 2 in a fresh task.
                                                Intent intent = NewRegisterActivity.createIntent(getActivity());
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.putExtra("type", 2);
                                                startActivity(intent);
                                            }
                                        });
                                return;
                            } else if (lb.getData() != null && lb.getData().getApplyStatus().equals("" + Constants.APPLY_STATUS.APPLY_PASS.ordinal())) {//已同意
                                // When the application has passed, the group number and parsed
                                // role are stored before the chat client signs in with the saved
                                // credentials. Then MainActivity starts in a cleared task.
                                ParamStore.getInstance().getParam().mCustomerId = lb.getData().getGroupNumber();
                                ParamStore.getInstance().getParam().mIdentity = Integer.parseInt(lb.getData().getRoleType());
                                ParamStore.getInstance().save();
                                EMClient.getInstance().login(ParamStore.getInstance().getParam().mUsername, ParamStore.getInstance().getParam().mPassword, this);
                                Intent intent = MainActivity.newIntent(getBaseActivity());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                return;
                            }
                        }
                    }
                    // A successful result with no data payload is shown as a connection failure.
                    if (lb.getData() == null) {
                        DialogHelper.dismissProgress();
                        ToastHelper.showToastBottom(getString(R.string.Connection_failure));
                        break;
                    }
                    // This is the generic success path. It does the same saving, chat sign-in and
                    // navigation as the passed branch, and it also finishes the host activity.
                    ParamStore.getInstance().getParam().mCustomerId = lb.getData().getGroupNumber();
                    ParamStore.getInstance().getParam().mIdentity = Integer.parseInt(lb.getData().getRoleType());
                    ParamStore.getInstance().save();
                    EMClient.getInstance().login(ParamStore.getInstance().getParam().mUsername, ParamStore.getInstance().getParam().mPassword, this);
                    LogHelper.logError(ParamStore.getInstance().getParam().toString() + "\n RoleType: " + lb.getData().getRoleType() + ", LocalParamManager.getIntance().getLocalParam().mIdentity: " + ParamStore.getInstance().getParam().mIdentity);
                    Intent intent = MainActivity.newIntent(getBaseActivity());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getBaseActivity().finish();
                } else if (result == 1011017) {
                    // The result code 1011017 opens the account-binding screen with request code 0
                    // instead of showing an error.
                    startActivityForResult(BindeAccountActivity.createIntent(getBaseActivity()), 0);
                } else {
                    // The type of the data value picks the message: a String is shown as sent, a
                    // SocketTimeoutException gives the timeout text, and anything else gives a
                    // connection failure with the object's text.
                    Object obj = hashMap.get("data");
                    if (obj instanceof String) {
                        ToastHelper.showToastBottom(((String) obj) + "(" + result + ")");
                    } else if (obj instanceof SocketTimeoutException) {
                        ToastHelper.showToastBottom(getString(R.string.Connection_to_server_timed_out) + "(" + result + ")");
                    } else {
                        ToastHelper.showToastBottom(getString(R.string.Connection_failure) + "(" + obj.toString() + ")");
                    }
                }
                // Reached by every branch that breaks out of the switch, so the progress dialog
                // closes after success, binding or error. The return paths above dismiss it on
                // their own.
                DialogHelper.dismissProgress();
                break;
            }
            default:
                // Any other message type reaching this subscriber is only logged.
                LogHelper.logError("unknow: " + event.getMessage() + ", Please implement!!!!!!!");
                break;
        }
    }

    /**
     * Chat-client sign-in results are only logged here, and navigation to MainActivity does not
     * wait for them.
     */
    @Override
    public void onSuccess() {
        LogHelper.logError("onSuccess");
    }

    @Override
    public void onError(int i, String s) {
        LogHelper.logError("onError i: " + i + ", s: " + s);
    }

    @Override
    public void onProgress(int i, String s) {
        LogHelper.logError("onProgress i: " + i + ", s: " + s);
    }

    @Override
    public void requestPermissions(String... str) {
        // Asks for the given permissions with request code 2.
        PermissionUtils.requestPermissions(getActivity(), str, 2);
    }

    @Override
    public void openPermissionSettings(String... str) {
        // The permission names are ignored; the user is sent to this app's system settings page.
        PermissionUtils.openAppSettings(getActivity());
    }

}
