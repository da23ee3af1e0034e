/*
 * Change-password screen: it collects the old password, a new one and its confirmation, has its
 * presenter check them locally, and waits on EventBus for the server's result. Tapping the button
 * trims the three fields, shows a progress dialog and calls validatePasswords. A nonzero code
 * closes the dialog and shows a local error at once. Zero means a request was sent, and the dialog
 * stays up until an MSG_CHANGE_PASSWORD event arrives. That event either finishes the screen on
 * success or shows the error text.
 */
package com.zenlalio.mrec.ui.main.mine.set.changpwd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ChangePasswordView
{
    private EditText oldPwdEdit = null;
    private EditText newPwdEdit = null;
    private EditText confirmPwdEdit = null;
    /**
     * Switches between masked and plain-text display, but only for the new-password field.
     */
    private CheckBox showPwdCheckBox = null;
    private Button changePwdButton = null;


    ChangePasswordPresenter<ChangePasswordView> presenter;


    public static Intent newIntent(Context context)
    {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 状态栏透明和间距处理
        SystemUtils.setImmersive(this, R.layout.activity_change_password, R.color.main_blue, R.color.white, false, false);

        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        // The presenter is created before initView so that it is attached by the time the button
        // can be tapped.
        presenter = new ChangePasswordPresenter<>();
        presenter.attachView(this);

        initView(null);
        onRegisterListener();
    }


    @Override
    public void onLoadData()
    {
        super.onLoadData();
    }

    @Override
    public void initView(View view)
    {
        super.initView(view);

        setTitleStyle(1);
        setTitleRes(R.string.change_password);
        oldPwdEdit = findViewById(R.id.src_pwd_et);
        newPwdEdit = findViewById(R.id.first_pwd_et);
        confirmPwdEdit = findViewById(R.id.second_pwd_et);
        // The checkbox and button stay null if the layout lacks their ids, which
        // onRegisterListener checks before attaching listeners.
        showPwdCheckBox = findViewById(R.id.hideShowPwd_cb);
        changePwdButton = findViewById(R.id.changePwdBtn);
    }

    @Override
    public void onRegisterListener()
    {
        super.onRegisterListener();

        if(showPwdCheckBox != null) showPwdCheckBox.setOnCheckedChangeListener(this);
        if(changePwdButton != null) changePwdButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Unchecked restores masked input; checked switches the field to visible-password input.
        if(!isChecked)
        {
            // 隐藏密码
            if(newPwdEdit != null)
            {
                newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Changing the input type can move the cursor, so it is put back at the end of the
                // typed text.
                newPwdEdit.setSelection(newPwdEdit.getText().length());
            }
        }
        else
        {
            // 显示密码
            if(newPwdEdit != null)
            {
                newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                newPwdEdit.setSelection(newPwdEdit.getText().length());
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.changePwdBtn:
            {
                onDetachFragment();
                // Values are trimmed first, so a field holding only spaces counts as empty and
                // yields code -2.
                String srcPwd = StringUtils.trim(oldPwdEdit.getText().toString());
                String firstPwd = StringUtils.trim(newPwdEdit.getText().toString());
                String secondPwd = StringUtils.trim(confirmPwdEdit.getText().toString());

                // The dialog is shown before validation; when validation passes it is dismissed
                // only by the MSG_CHANGE_PASSWORD handler.
                DialogHelper.showProgressRes(this, R.string.bind_phone);
                int result = presenter.validatePasswords(srcPwd, firstPwd, secondPwd);
                if(result != 0)
                {
                    DialogHelper.dismissProgress();
                    // Codes are negative, so 0 - result - 1 maps them to array indexes: -2 gives
                    // 1, -4 gives 3, -7 gives 6 and -11 gives 10.
                    int resID = Constants.errorMessageIds[0 - result - 1];
                    ToastHelper.showToastBottom(getString(resID));
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        presenter.detachView();

        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event)
    {
        // Events whose data names another receiver are dropped; null data counts as addressed to
        // this screen.
        if(event.getData() != null && !event.getData().equals(this))
        {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }

        switch (event.getMessage())
        {
            case MSG_CHANGE_PASSWORD:
            {
                DialogHelper.dismissProgress();
                // Null extras mean the server returned code "0": report success and close this
                // screen.
                if(event.getExtras() == null)
                {
                    ToastHelper.showToastRes(R.string.password_reset_complete);
                    ChangePasswordActivity.this.finish();
                }
                else
                {
                    // The presenter's error map holds "data" (text to show) and "result" (server
                    // code or exception class name). The text is shown, then shown again with the
                    // result in brackets, e.g. "timeout[SocketTimeoutException]".
                    HashMap map = (HashMap)event.getExtras();
                    ToastHelper.showToastBottom((String)map.get("data"));
                    ToastHelper.showToastBottom((String)map.get("data")  + "[" + (String)map.get("result") + "]");
                }
                break;
            }

            default:
            {
                // Any other message type is only logged.
                LogHelper.logError("unknow: " + event.getMessage());
                break;
            }
        }
    }

}
