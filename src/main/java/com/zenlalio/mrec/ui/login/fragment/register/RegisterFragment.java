/*
 * Drives a phone-number account screen in one of four modes, read from the "register_forget_type"
 * argument: password reset, plain registration, creating a company, or joining one with a company
 * number. Taps and focus changes hand work to a RegisterPresenter2: requestVerificationCode,
 * verifyCode, checkAccount, then submitRegister or resetPassword. Results come back as EventBus
 * MessageEvents on the main thread, and onEventbus turns them into button states, dialogs and
 * navigation. A code is requested first, the code check reports through MSG_SMSSDK_INFO, and only
 * that success event sends the real register or reset request, whose answer arrives as
 * MSG_REGISTER or MSG_FORGET. The server address typed in the service field decides whether the
 * other inputs are enabled. It is applied to ServerApi live, saved to ParamStore on submit, and
 * put back to the saved value on teardown if nothing was submitted.
 */
package com.zenlalio.mrec.ui.login.fragment.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.google.zxing.activity.CaptureActivity;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.entity.CheckAccountBean;
import com.zenlalio.mrec.comm.entity.RegisterBean;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseFragment;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.login.LoginActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.widget.AnimatorImageView;
import com.zenlalio.mrec.utils.PermissionUtils;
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

/**
 * The fragment is itself the listener for every widget it wires up, the view the presenter reports
 * to, and the permission callback, so all UI events come through the methods below.
 */
public class RegisterFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
        CompoundButton.OnCheckedChangeListener, RegisterView2, PermissionUtils.PermissionCallback {
    /**
     * Created and attached in onCreateView, tied to the resume/pause cycle through
     * register/unregister, and detached in onDestroyView.
     */
    RegisterPresenter2<RegisterView2> presenter;

    /**
     * Holds an RF_TYPE value taken from the arguments in onInit and defaults to 0. It picks the
     * visible fields, the button label, accountType and the success handling.
     */
    private int registerType = 0;

    /* 注册 */
    RelativeLayout secondPwdLayout = null;
    LinearLayout companyNumLayout = null;
    Button registerButton = null;
    Button codeGetButton = null;
    CheckBox hideShowPwdCheckBox = null;
    RelativeLayout serviceLayout = null;
    EditText firstPwdEdit = null;
    EditText secondPwdEdit = null;
    EditText codeEdit = null;
    EditText accountEdit = null;
    EditText companyEdit = null;
    EditText companyNumEdit = null;
    private EditText serviceEdit = null;
    private AnimatorImageView waitingCheckImage = null;
    private Button checkStatusButton = null;
    private LinearLayout acceptLayout = null;
    private TextView acceptTextView = null;
    private ImageView scanQrcodeImage = null;
    private LinearLayout remarkLayout = null;
    private TextView remarkTextView = null;

    /**
     * Set to true once a register tap gets past the permission check, whatever verifyCode returns.
     * onDestroyView reads it to decide whether to put ServerApi back to the saved host.
     */
    private boolean submitted = false;

    /**
     * Starts at 3 and keeps that value in the reset and plain register modes. initViews3 sets it
     * to 1 or 2 for create and join, and it is sent unchanged to submitRegister.
     */
    private int accountType = 3; // JOIN(2)-用户 CREATE(1)-企业

    /**
     * The "data" argument; when it is non-empty it prefills the company number field, so a join
     * screen can open with the company already filled in.
     */
    private String customerId = null;

    /**
     * The bundle is empty, so onInit falls back to RF_REGISTER and customerId stays null. Other
     * modes need a caller that puts "register_forget_type" into the arguments.
     */
    public static RegisterFragment newInstance() {
        Bundle args = new Bundle();

        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The order of these calls matters. The presenter must exist before onInit so setType reaches
     * it, onInit must run before initViews3 because that reads registerType and customerId, and
     * onPrepare can only attach listeners once the views are bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        // The isRegistered guard keeps a recreated view from registering the same subscriber with
        // EventBus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new RegisterPresenter2<>();
        presenter.attachView(this);

        onInit();
        initViews3(view);
        onPrepare();

        return view;

    }

    /**
     * The presenter only hears of two types: reset stays reset, while create, join and plain
     * register all become RF_REGISTER. The finer mode stays in registerType here.
     */
    @Override
    public void onInit() {

        if (getArguments() != null) {
            registerType = getArguments().getInt("register_forget_type", RF_TYPE.RF_REGISTER.getValue());
            customerId = getArguments().getString("data");
        }

        if (presenter != null) {
            presenter.setType(registerType);

            if (registerType != RF_TYPE.RF_FORGET.getValue()) {
                presenter.setType(RF_TYPE.RF_REGISTER.getValue());
            }
        }
    }


    /**
     * Binds every widget and shapes the form for the current mode. The company number and remark
     * rows are hidden by default and shown only for join. Reset hides the second password, the
     * terms row and the server field.
     */
    @SuppressWarnings("ResourceType")
    public void initViews3(View view) {
        secondPwdLayout = (RelativeLayout) view.findViewById(R.id.second_pwd_rl);
        registerButton = (Button) view.findViewById(R.id.registerBtn);
        codeGetButton = (Button) view.findViewById(R.id.codeGetBtn);
        hideShowPwdCheckBox = (CheckBox) view.findViewById(R.id.hideShowPwd_cb);
        firstPwdEdit = (EditText) view.findViewById(R.id.first_pwd_et);
        secondPwdEdit = (EditText) view.findViewById(R.id.second_pwd_et);
        codeEdit = (EditText) view.findViewById(R.id.code_et);
        companyEdit = (EditText) view.findViewById(R.id.company_et);
        companyNumEdit = (EditText) view.findViewById(R.id.compnaynum_et);
        accountEdit = (EditText) view.findViewById(R.id.account_et);
        waitingCheckImage = (AnimatorImageView) view.findViewById(R.id.waiting_check_iv);
        serviceEdit = (EditText) view.findViewById(R.id.service_et);
        serviceLayout = (RelativeLayout) view.findViewById(R.id.service_rl);
        checkStatusButton = (Button) view.findViewById(R.id.check_status_btn);
        acceptLayout = (LinearLayout) view.findViewById(R.id.accept_ll);
        acceptTextView = (TextView) view.findViewById(R.id.accept_tv);
        // Without LinkMovementMethod, links inside the terms text would display but not respond to
        // taps.
        acceptTextView.setMovementMethod(LinkMovementMethod.getInstance());
        companyNumLayout = (LinearLayout) view.findViewById(R.id.companynum_rl);
        scanQrcodeImage = (ImageView) view.findViewById(R.id.scan_qrcode_iv);
        remarkLayout = (LinearLayout) view.findViewById(R.id.remark_ll);
        remarkTextView = (TextView) view.findViewById(R.id.remark_et);

        if (companyNumLayout != null) {
            companyNumLayout.setVisibility(View.GONE);
        }
        if (remarkLayout != null) {
            remarkLayout.setVisibility(View.GONE);
        }

        if (registerType == RF_TYPE.RF_FORGET.getValue()) {
            if (secondPwdLayout != null) {
                secondPwdLayout.setVisibility(View.GONE);
            }
            if (registerButton != null) {
                registerButton.setText(R.string.sure);
            }
            if (acceptLayout != null) {
                acceptLayout.setVisibility(View.GONE);
            }
            if (serviceLayout != null) {
                serviceLayout.setVisibility(View.GONE);
            }
        } else if (registerType == RF_TYPE.RF_CREATE.getValue()) {
            if (registerButton != null) {
                registerButton.setText(R.string.create);
            }
            accountType = 1;
        } else if (registerType == RF_TYPE.RF_JOIN.getValue()) {
            if (registerButton != null) {
                registerButton.setText(R.string.join);
            }
            if (companyNumLayout != null) {
                companyNumLayout.setVisibility(View.VISIBLE);
            }
            if (remarkLayout != null) {
                remarkLayout.setVisibility(View.VISIBLE);
            }
            accountType = 2;
        }

        // The stored host is written here, before onPrepare adds the TextWatcher, so this setText
        // does not run afterTextChanged. The inputs therefore start enabled whatever the stored
        // host looks like.
        if (serviceEdit != null) {
            serviceEdit.setText(ParamStore.getInstance().getParam().mServerHost);
        }
        LogHelper.logError("22222 mCustomerId: " + customerId);
        if (customerId != null && customerId.length() > 0) {
            // companyNumEdit is used without the null check the other views get, so the layout
            // must contain compnaynum_et whenever customerId is given.
            companyNumEdit.setText(customerId);
        }
    }

    /**
     * The account field gets only a focus listener, which starts the availability check. The
     * server field gets a focus listener and a TextWatcher, so it is validated while typing and
     * applied on focus changes.
     */
    @Override
    public void onPrepare() {
        if (registerButton != null) {
            registerButton.setOnClickListener(this);
        }
        if (codeGetButton != null) {
            codeGetButton.setOnClickListener(this);
        }
        if (hideShowPwdCheckBox != null) {
            hideShowPwdCheckBox.setOnCheckedChangeListener(this);
        }
        if (accountEdit != null) {
            accountEdit.setOnFocusChangeListener(this);
        }
        if (serviceEdit != null) {
            serviceEdit.setOnFocusChangeListener(this);
            serviceEdit.addTextChangedListener(this);
        }
        if (checkStatusButton != null) {
            checkStatusButton.setOnClickListener(this);
        }
        if (scanQrcodeImage != null) {
            scanQrcodeImage.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unregister();
    }

    /**
     * Detaching and unregistering first keeps late presenter or EventBus results from touching
     * views that are being torn down.
     */
    @Override
    public void onDestroyView() {
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();

        // 未提交时恢复已保存的服务器地址
        if (!submitted) {
            // Undoes any host that onFocusChange pushed into ServerApi during this visit, so
            // leaving without submitting keeps the last saved server.
            ServerApi.setServerHost(ParamStore.getInstance().getParam().mServerHost);
        }
    }

    /**
     * Left empty; BaseFragment's view hook is not used, and views are bound through initViews3
     * from onCreateView.
     */
    @Override
    protected void initViews(View view) {
    }

    /* 实现TextWatcher */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isValidIp(s.toString())) {
            accountEdit.setEnabled(true);
            firstPwdEdit.setEnabled(true);
            secondPwdEdit.setEnabled(true);
            codeEdit.setEnabled(true);
            codeGetButton.setEnabled(true);
            checkStatusButton.setEnabled(true);
            registerButton.setEnabled(true);
        } else {
            accountEdit.setEnabled(false);
            firstPwdEdit.setEnabled(false);
            secondPwdEdit.setEnabled(false);
            codeEdit.setEnabled(false);
            codeGetButton.setEnabled(false);
            checkStatusButton.setEnabled(false);
            registerButton.setEnabled(false);
        }
    }

    /* 实现OnClickListener */
    @Override
    @SuppressWarnings("ResourceType")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.codeGetBtn:
                // Disabled before the request so repeated taps can't send several code requests.
                // On success it stays disabled until the countdown event reaches 0.
                codeGetButton.setEnabled(false);

                String account = accountEdit.getText().toString();
                account = StringUtils.trim(account);
                // Only the "+86" zone is used. A negative return is an error number mapped to
                // Constants.errorMessageIds[-ret-1], so -1 shows index 0 and -9 shows index 8, and
                // the button is then re-enabled.
                int ret = presenter.requestVerificationCode("+86", account);
                if (ret < 0) {
                    ToastHelper.showToastBottom((getString(Constants.errorMessageIds[0 - ret - 1])));
                    codeGetButton.setEnabled(true);
                }
                break;
            case R.id.registerBtn:
                // Nothing is submitted until the presenter reports its permissions granted.
                // Confirming the dialog starts PermissionUtils.checkPermissions with this fragment
                // as callback, and the user has to tap register again afterwards.
                if (!presenter.isPermissionsGranted()) {
                    DialogHelper.showAskDialogWithButtons(getActivity(), getString(R.string.we_need_permissions_please_open),
                            getString(R.string.cancel), getString(R.string.go_to), new DialogHelper.DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    PermissionUtils.checkPermissions(getActivity(), RegisterPresenter2.PERMISSIONS, RegisterFragment.this);
                                }

                                @Override
                                public void onCancel() {}
                            });
                    break;
                }

                // Blocks double submission. The button is re-enabled by the error branch below, by
                // the countdown reaching 0, or by the MSG_REGISTER and MSG_SMSSDK_INFO handlers.
                registerButton.setEnabled(false);
                DialogHelper.showProgressRes(getActivity(), R.string.register);
                String account2 = accountEdit.getText().toString();
                account2 = StringUtils.trim(account2);
                String pwd1, pwd2, companynum, remark;
                pwd1 = firstPwdEdit.getText().toString();
                pwd1 = StringUtils.trim(pwd1);
                pwd2 = secondPwdEdit.getText().toString();
                pwd2 = StringUtils.trim(pwd2);
                companynum = companyNumEdit.getText().toString();
                companynum = StringUtils.trim(companynum);
                remark = remarkTextView.getText().toString();
                remark = StringUtils.trim(remark);

                if (registerType == RF_TYPE.RF_FORGET.getValue()) {
                    DialogHelper.showProgressRes(getActivity(), R.string.change_password);
                } else {
                    DialogHelper.showProgressRes(getActivity(), R.string.register);
                }

                // the reset screen has no confirm field
                int ret2 = presenter.verifyCode("+86", account2, pwd1, registerType == RF_TYPE.RF_FORGET.getValue() ? pwd1 : pwd2, codeEdit.getText().toString());
                if (ret2 < 0) {
                    DialogHelper.dismissProgress();
                    ToastHelper.showToastBottom((getString(Constants.errorMessageIds[0 - ret2 - 1])));
                    registerButton.setEnabled(true);
                }
                // These lines run even when verifyCode returned an error, so the typed host is
                // saved and applied as soon as a submission is attempted.
                submitted = true;

                ParamStore.getInstance().getParam().mServerHost = serviceEdit.getText().toString();
                ParamStore.getInstance().save();
                ServerApi.setServerHost(serviceEdit.getText().toString());
                break;
            case R.id.check_status_btn:
                // The button's selected state means there is nothing to report, so a tap does
                // nothing. When it is unselected, a non-null tag (set to "1" for a badly formed
                // number in onFocusChange) gives the format alert, and a null tag (set by
                // MSG_CHECK_ACCOUNT) gives the already-registered alert.
                if (!checkStatusButton.isSelected()) {
                    if (checkStatusButton.getTag() != null) {
                        DialogHelper.showAlertRes(getActivity(), R.string.phone_format_err);
                    } else {
                        DialogHelper.showAlertRes(getActivity(), R.string.Account_has_been_registered);
                    }
                }

                break;
            case R.id.scan_qrcode_iv:
                Intent open = new Intent(getActivity(), CaptureActivity.class);
                // Request code 1000 is the one onActivityResult checks before reading the scanned
                // company number.
                startActivityForResult(open, 1000);
                break;
            default:
                break;
        }
    }

    /* 实现OnCheckedChangeListener */
    @SuppressWarnings("ResourceType")
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the first password field switches between visible and masked text. Changing the
        // input type can move the cursor, so it is put back at the end of the text each time.
        if (isChecked) {
            if (firstPwdEdit != null) {
                firstPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                firstPwdEdit.setSelection(firstPwdEdit.getText().length());
            }
        } else {
            if (firstPwdEdit != null) {
                firstPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                firstPwdEdit.setSelection(firstPwdEdit.getText().length());
            }
        }
    }

    /* 实现OnFocusChangeListener */
    @SuppressWarnings("ResourceType")
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LogHelper.logError("View: " + v + ", mFirstPwdEt: " + firstPwdEdit + ", hasFocus: " + hasFocus);
        // Leaving the account field checks it. A badly formed +86 mobile number shows the status
        // button unselected with tag "1", so tapping it shows the format error. A well-formed one
        // starts presenter.checkAccount. Entering the field hides the status button until the next
        // check.
        if (v == accountEdit) {
            if (hasFocus == false) {
                String account = accountEdit.getText().toString();
                account = StringUtils.trim(account);
                if (StringUtils.isValidMobile("+86", account) == false) {
                    checkStatusButton.setSelected(false);
                    checkStatusButton.setVisibility(View.VISIBLE);
                    checkStatusButton.setTag("1"); // 账户格式
                } else {
                    // The visible spinner marks a check already in flight, and it is hidden again
                    // in MSG_CHECK_ACCOUNT. This stops repeated focus changes from starting
                    // duplicate checks.
                    if (waitingCheckImage.getVisibility() != View.VISIBLE) {
                        presenter.checkAccount(account);
                        waitingCheckImage.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                checkStatusButton.setVisibility(View.GONE);
            }
        } else if (v == serviceEdit) {
            // This runs when the field gains focus and when it loses it. A valid address goes to
            // ServerApi at once, but it is stored in ParamStore only on submit.
            if (isValidIp(serviceEdit.getText().toString())) {
                ServerApi.setServerHost(serviceEdit.getText().toString());
            } else {
                ToastHelper.showToastRes(R.string.params_ip_err);
            }
        }
    }

    private boolean isValidIp(String str) {
        String IP_regexp = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)(:([1-9]\\d{0,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5]))?$";
        Pattern pattern = Pattern.compile(IP_regexp);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /* 接收启动线程消息 */
    // Main thread(UI)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent msg) {
        // Messages addressed to another receiver are dropped. Messages with null data count as
        // broadcasts and are handled here.
        if (msg.getData() != null && msg.getData().equals(this) == false) {
            LogHelper.logDebug("drop message: " + msg.getMessage());
            return;
        }

        switch (msg.getMessage()) {
            case MSG_RESHREH_COUNTDOWN:
                // The countdown arrives as a number string under "countDwonTime" and is read with
                // Integer.parseInt. Each tick shows the remaining seconds on the disabled code
                // button. At "0" the label is restored and both buttons are enabled again.
                HashMap obj = (HashMap) msg.getExtras();
                if (obj != null) {
                    String time = null;
                    if (obj.get("countDwonTime") != null) {
                        time = obj.get("countDwonTime").toString();
                    }
                    if (time != null && codeGetButton != null) {
                        if (codeGetButton.isEnabled() == true) {
                            codeGetButton.setEnabled(false);
                        }
                        codeGetButton.setText(time);
                        if (Integer.parseInt(time) == 0) {
                            codeGetButton.setText(R.string.get_verification_code);
                            if (codeGetButton.isEnabled() == false) {
                                codeGetButton.setEnabled(true);
                            }
                            if (registerButton.isEnabled() == false) {
                                registerButton.setEnabled(true);
                            }
                        }
                    }
                }
                break;
            case MSG_REGISTER:
                registerButton.setEnabled(true);
                if (msg.getExtras() != null) {
                    // The RegisterBean under "data" reports success with code "0". Any other code
                    // is shown as the localized text from ServerApi.getErrorMessage, or the bean's
                    // own errMsg when there is none, followed by the code, for example
                    // "message(1003)".
                    RegisterBean result = (RegisterBean) msg.getExtras().get("data");
                    DialogHelper.dismissProgress();
                    if (result.getCode().equals("0") == false) {
                        HashMap obj2 = (HashMap) msg.getExtras();
                        String errinfo = ServerApi.getErrorMessage(result.getCode(), getActivity());
                        if (errinfo == null) {
                            errinfo = result.getErrMsg();
                        }
                        ToastHelper.showToastBottom(errinfo + '(' + result.getCode() + ')');
                        codeGetButton.setText(R.string.get_verification_code);
                        if (codeGetButton.isEnabled() == false) {
                            codeGetButton.setEnabled(true);
                        }
                        if (registerButton.isEnabled() == false) {
                            registerButton.setEnabled(true);
                        }
                    } else {
                        String account2 = accountEdit.getText().toString();
                        account2 = StringUtils.trim(account2);
                        String pwd1;
                        pwd1 = firstPwdEdit.getText().toString();
                        pwd1 = StringUtils.trim(pwd1);
                        // The trimmed account and password are saved first, so the login screen
                        // can be filled in even if the dialog below is never confirmed.
                        ParamStore.getInstance().getParam().mUsername = account2;
                        ParamStore.getInstance().getParam().mPassword = pwd1;
                        ParamStore.getInstance().save();

                        // These branches compare registerType with RF_TYPE ordinals, whereas the
                        // rest of the class uses getValue(). Each branch ends with a break that
                        // leaves the switch, so the code after them runs only when registerType
                        // matches none of the three ordinals.
                        if (registerType == RF_TYPE.RF_JOIN.ordinal()) {
                            DialogHelper.showConfirm(getActivity(), getString(R.string.commit_successful) + '\n' + getString(R.string.user_register_tip),
                                    new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onConfirm() {
                                            // Confirming saves the raw, untrimmed field text again
                                            // and restarts LoginActivity in a cleared task with
                                            // the credentials as extras. Only the join branch also
                                            // finishes the current activity itself.
                                            ParamStore.getInstance().getParam().mUsername = accountEdit.getText().toString();
                                            ParamStore.getInstance().getParam().mPassword = firstPwdEdit.getText().toString();
                                            ParamStore.getInstance().save();
                                            Intent intent = LoginActivity.newIntent(getActivity());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("account", accountEdit.getText().toString());
                                            intent.putExtra("password", firstPwdEdit.getText().toString());
                                            startActivity(intent);
                                            getActivity().finish();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                            break;
                        } else if (registerType == RF_TYPE.RF_CREATE.ordinal()) {
                            // Only the create dialog shows the new company's group number, read
                            // from the nested data of the server result.
                            DialogHelper.showConfirm(getActivity(),
                                    getString(R.string.create_successful) + '\n' + getString(R.string.create_tip) + ':'
                                            + result.getData().getData().getGroupNo(),
                                    new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onConfirm() {
                                            ParamStore.getInstance().getParam().mUsername = accountEdit.getText().toString();
                                            ParamStore.getInstance().getParam().mPassword = firstPwdEdit.getText().toString();
                                            ParamStore.getInstance().save();
                                            Intent intent = LoginActivity.newIntent(getActivity());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("account", accountEdit.getText().toString());
                                            intent.putExtra("password", firstPwdEdit.getText().toString());
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                            break;
                        } else  if (registerType == RF_TYPE.RF_REGISTER.ordinal()) {
                            DialogHelper.showConfirm(getActivity(), getString(R.string.register_successful),
                                    new DialogHelper.DialogCallback() {
                                        @Override
                                        public void onConfirm() {
                                            Intent intent = LoginActivity.newIntent(getActivity());
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("account", accountEdit.getText().toString());
                                            intent.putExtra("password", firstPwdEdit.getText().toString());
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                            break;
                        }
                        ToastHelper.showToastRes(R.string.register_successful);
                        codeGetButton.setText(R.string.get_verification_code);
                        if (codeGetButton.isEnabled() == false) {
                            codeGetButton.setEnabled(true);
                        }
                        if (registerButton.isEnabled() == false) {
                            registerButton.setEnabled(true);
                        }
                        Intent intent = null;
                        // When hosted by NewRegisterActivity, the account and password are handed
                        // back through setResult with the keys "account" and "pwd" and the
                        // activity closes. Any other host goes to login through the presenter.
                        if (getBaseActivity() instanceof NewRegisterActivity) {
                            intent = new Intent();
                            intent.putExtra("account", account2);
                            intent.putExtra("pwd", pwd1);
                            getBaseActivity().setResult(Activity.RESULT_OK, intent);
                            getBaseActivity().finish();
                        } else {
                            presenter.gotoLogin(account2, pwd1);
                        }
                    }
                }
                break;
            case MSG_FORGET:
                // Null extras mean the reset succeeded and the host activity closes. Otherwise the
                // map's "data" text is shown once alone and once followed by the "result" value in
                // brackets.
                if (msg.getExtras() == null) {
                    DialogHelper.dismissProgress();
                    ToastHelper.showToastRes(R.string.password_reset_complete);
                    getBaseActivity().finish();
                } else {
                    LogHelper.logError("implement");
                    HashMap obj2 = (HashMap) msg.getExtras();
                    DialogHelper.dismissProgress();
                    ToastHelper.showToastBottom((String) obj2.get("data"));
                    ToastHelper.showToastBottom((String) obj2.get("data") + '[' + (String) obj2.get("result") + ']');
                }
                break;
            case MSG_SMSSDK_INFO:
                HashMap smssdkObj = (HashMap) msg.getExtras();
                if (smssdkObj != null) {
                    // The extras hold an android.os.Message under "data". arg1 is the SMSSDK event
                    // and arg2 the result, and only RESULT_COMPLETE counts as success.
                    Message data = (Message) smssdkObj.get("data");
                    if (data != null) {
                        int smsEvent = data.arg1;
                        if (data.arg2 == SMSSDK.RESULT_COMPLETE) { // Success
                            if (smsEvent == SMSSDK.EVENT_GET_VERIFICATION_CODE) { // 获取验证码
                                ToastHelper.showToastRes(R.string.get_code_successful);
                            } else if (smsEvent == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) { // 验证数据
                                // In reset mode, a confirmed code leads straight to resetPassword
                                // with the new password as both entries. A return of -9 is shown
                                // as an unknown account and re-enables the button; the break
                                // leaves the switch.
                                if (registerType == RF_TYPE.RF_FORGET.getValue()) {
                                    String account2 = accountEdit.getText().toString();
                                    account2 = StringUtils.trim(account2);
                                    String pwd1;
                                    pwd1 = firstPwdEdit.getText().toString();
                                    pwd1 = StringUtils.trim(pwd1);
                                    int ret = presenter.resetPassword("+86", account2, pwd1, pwd1, codeEdit.getText().toString());
                                    if (ret == -9) {
                                        DialogHelper.dismissProgress();

                                        ToastHelper.showToastRes(R.string.account_does_not_exist); // Account unregistered...
                                        if (registerButton.isEnabled() == false) {
                                            registerButton.setEnabled(true);
                                        }
                                    }

                                    break;
                                }

                                String account2 = accountEdit.getText().toString();
                                account2 = StringUtils.trim(account2);
                                String pwd1, pwd2, companynum, remarks;
                                pwd1 = firstPwdEdit.getText().toString();
                                pwd1 = StringUtils.trim(pwd1);
                                pwd2 = secondPwdEdit.getText().toString();
                                pwd2 = StringUtils.trim(pwd2);
                                companynum = companyNumEdit.getText().toString();
                                companynum = StringUtils.trim(companynum);
                                remarks = remarkTextView.getText().toString();
                                remarks = StringUtils.trim(remarks);
                                // Registration, creation and joining all go through this one call.
                                // accountType, company number and remark are what tell them apart
                                // on the server.
                                presenter.submitRegister("+86", account2, pwd1, pwd2, codeEdit.getText().toString(), accountType, companynum, remarks);
                                codeGetButton.setText(R.string.get_verification_code);
                                if (codeGetButton.isEnabled() == false) {
                                    codeGetButton.setEnabled(true);
                                }
                                if (registerButton.isEnabled() == false) {
                                    registerButton.setEnabled(true);
                                }
                            }
                        } else {
                            if (registerButton.isEnabled() == false) {
                                registerButton.setEnabled(true);
                            }
                            DialogHelper.dismissProgress();
                            // A message containing this resolver text is shown as a network error.
                            // Any other error's obj is treated as a Throwable whose message may be
                            // JSON with a "status" field.
                            if (data.obj.toString().indexOf("No address associated with hostname") >= 0) {
                                ToastHelper.showToastRes(R.string.net_error);
                            } else {
                                // server error
                                Object obj1 = data.obj;
                                if (obj1 != null) {
                                    String msgStr = ((Throwable) obj1).getMessage();
                                    if (msgStr != null) {
                                        try {
                                            JSONObject jobj;
                                            jobj = new JSONObject(msgStr);
                                            String status = jobj.get("status").toString();
                                            // Status "468" is shown as a wrong code. Other
                                            // statuses, and messages that are not JSON, fall back
                                            // to a generic error toast with arg2 and the raw error
                                            // text.
                                            if (status.equals("468")) {
                                                ToastHelper.showToastRes(R.string.code_input_error);
                                                break;
                                            }
                                            ToastHelper.showToastBottom(getString(R.string.error_info)
                                                    +'[' + data.arg2
                                                    + ']' + data.obj.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            ToastHelper.showToastBottom(getString(R.string.error_info)
                                                    +'[' + data.arg2
                                                    + ']' + data.obj.toString());
                                        }
                                    } else {
                                        ToastHelper.showToastBottom(getString(R.string.error_info)
                                                +'[' + data.arg2
                                                + ']' + data.obj.toString());
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case MSG_CHECK_ACCOUNT:
                // Ends the check started in onFocusChange and clears the format tag. Code "0" with
                // no data or roleType "1" leaves the button unselected, so a tap alerts that the
                // account is registered. Any other roleType, or a non-zero code, selects it and a
                // tap does nothing.
                waitingCheckImage.setVisibility(View.GONE);
                checkStatusButton.setVisibility(View.VISIBLE);
                checkStatusButton.setTag(null);
                CheckAccountBean result = (CheckAccountBean) msg.getExtras().get("data");
                if (result.getCode().equals("0")) {
                    if (result.getData() == null || result.getData().getRoleType().equals("1")) {
                        checkStatusButton.setSelected(false);
                    } else {
                        checkStatusButton.setSelected(true);
                    }
                } else {
                    checkStatusButton.setSelected(true);
                }
                break;
            default:
                LogHelper.logError("unknow: " + msg.getMessage() + ", Please implement!!!!!!!");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogHelper.logError("onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode
                + ", data: " + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only scans started from the QR icon are handled, and only when the scanner returned
        // RESULT_OK with a "qr_scan_result" extra.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("qr_scan_result");
            LogHelper.logError("result: " + result);
            // 取扫码结果中第一个查询参数的值作为企业编号
            String []remark = result.split("\\?");
            if (remark.length >= 2) {
                String []remark2 = remark[1].split("&");
                if (remark2.length >= 1) {
                    String []remark3 = remark2[0].split("=");
                    if (remark3.length > 1) {
                        companyNumEdit.setText(remark3[1]);
                        // Puts the cursor after the pasted number so further typing appends to it.
                        companyNumEdit.setSelection(companyNumEdit.getText().toString().length());
                    }
                }
            }
        }
    }

    /**
     * Called through the PermissionCallback passed to checkPermissions from the register dialog.
     * The permissions are requested with request code 2.
     */
    @Override
    public void requestPermissions(String ... roles) {
        PermissionUtils.requestPermissions(getActivity(), roles, 2);
    }

    /**
     * The role list is ignored and the app's system settings page is opened instead.
     */
    @Override
    public void openPermissionSettings(String ... roles) {
        PermissionUtils.openAppSettings(getActivity());
    }

    /**
     * Left empty, so a grant does not resubmit the form; the user has to tap register again.
     */
    @Override
    public void onPermissionGranted() {
    }
}
