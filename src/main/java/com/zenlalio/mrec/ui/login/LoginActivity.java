/*
 * Runs the login screen. Two tab radio buttons switch between a password fragment and a code
 * fragment: an indicator image slides across, and the visible fragment changes once the slide
 * ends. Taps on register, QQ and WeChat either open the registration screen or call the presenter,
 * and any nonzero return code becomes a toast. Later results arrive as EventBus MSG_LOGIN events,
 * which onEventbus turns into navigation to the main screen, navigation to the account-binding
 * screen, or an error toast. The agreement checkbox state is pushed to both fragments, and the
 * activity holds its EventBus registration from onCreate to onDestroy.
 */
package com.zenlalio.mrec.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.BaseFragment;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.login.bind.BindeAccountActivity;
import com.zenlalio.mrec.ui.login.fragment.login.LoginCodeFragment;
import com.zenlalio.mrec.ui.login.fragment.login.LoginFragment;
import com.zenlalio.mrec.ui.login.fragment.register.NewRegisterActivity;
import com.zenlalio.mrec.ui.main.MainActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.ScreenUtils;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录Activity
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, Animation.AnimationListener, CompoundButton.OnCheckedChangeListener, LoginView {
    private RadioGroup accountGroup = null; //账号模块
    private RadioButton codeRadio = null, passwordRadio = null; //账号选项
    private ImageView indicatorIv = null; //指示位置
    /**
     * Distance in pixels that the indicator slides between tabs; it stays 0 until the first switch
     * to the code tab measures it.
     */
    private float indicatorWidth;
    private TextView registerTv = null; //注册
    private ImageView qqLoginIv = null, wxLoginIv = null;
    /**
     * Index 0 is the password fragment and index 1 the code fragment; initView, onAnimationEnd and
     * onEventbus all rely on this order.
     */
    private ArrayList<BaseFragment> fragments = null; //要使用的Fragment
    private TextView acceptTv = null;
    private CheckBox acceptCb = null;
    private LoginCodeFragment codeFragment = null;
    private LoginFragment passwordFragment = null;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Subscribe
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is passed here, and initView looks up its views afterwards.
        SystemUtils.setImmersive(this, R.layout.activity_login, R.color.white, R.color.white, false, false);
        // EventBus rejects registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The presenter is attached before any listener is set, so clicks and callbacks always
        // find a view to report to.
        presenter = new LoginPresenter<>();
        presenter.attachView(this);

        // This order matters: initView reads the fragments list and the two fragment fields filled
        // by onLoadData, and listeners are bound only after initView has found the views.
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        fragments = new ArrayList<BaseFragment>();
        codeFragment = new LoginCodeFragment();
        passwordFragment = new LoginFragment();
        fragments.add(passwordFragment);
        fragments.add(codeFragment);
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void initView(View root) {
        accountGroup = (RadioGroup) findViewById(R.id.meun_account);
        indicatorIv = (ImageView) findViewById(R.id.instructionsIv);
        codeRadio = (RadioButton) findViewById(R.id.login_code_Rb);
        passwordRadio = (RadioButton) findViewById(R.id.login_password_Rb);
        passwordRadio.setTextSize(18);
        registerTv = (TextView) findViewById(R.id.register_tv);
        qqLoginIv = (ImageView) findViewById(R.id.QQLogin_iv);
        wxLoginIv = (ImageView) findViewById(R.id.WXLogin_iv);
        acceptTv = (TextView) findViewById(R.id.accept_tv);
        acceptTv.setMovementMethod(LinkMovementMethod.getInstance());
        acceptCb = (CheckBox) findViewById(R.id.accept_cb);
        // Seeds both fragments with the checkbox's starting state; later changes arrive through
        // onCheckedChanged.
        setAgreeChecked(acceptCb.isChecked());

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager restores the old fragments, so they are removed
        // first; otherwise the new fragments would be stacked over the stale ones.
        for (android.support.v4.app.Fragment restored : getSupportFragmentManager().getFragments()) {
            t.remove(restored);
        }
        // Every fragment is added to the same container and all but index 0 are hidden, so the
        // password tab shows first.
        for (int i = 0; i < fragments.size(); ++i) {
            t.add(R.id.loginFragment, fragments.get(i));
            if (i != 0) {
                t.hide(fragments.get(i));
            }
        }
        t.commit();
    }

    @Override
    public void onRegisterListener() {
        accountGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Animation animation = null;
                switch (checkedId) {
                    case R.id.login_code_Rb:
                        // Before layout the indicator's width reads 0, so it is measured on the
                        // first switch and reused after that; a value below 1 means it has not
                        // been measured yet.
                        if (indicatorWidth < 1.0) {
                            ScreenUtils.adjustForScreen(LoginActivity.this);
                            indicatorWidth = indicatorIv.getWidth();
                        }
                        // Slides from 0 to the indicator's own width; fill-after keeps it at the
                        // end position, and the listener triggers onAnimationEnd to swap
                        // fragments.
                        animation = new TranslateAnimation(0, indicatorWidth, 0, 0);
                        animation.setDuration(200);//设置动画持续时间
                        animation.setFillAfter(true);
                        animation.setAnimationListener(LoginActivity.this);
                        indicatorIv.startAnimation(animation);
                        break;
                    case R.id.login_password_Rb:
                        // The reverse slide, from the measured width back to 0.
                        animation = new TranslateAnimation(indicatorWidth, 0, 0, 0);
                        animation.setDuration(200);//设置动画持续时间
                        animation.setFillAfter(true);
                        animation.setAnimationListener(LoginActivity.this);
                        indicatorIv.startAnimation(animation);
                        break;
                }
            }
        });
        // Each view is checked before binding because findViewById returns null when an id is
        // absent from the layout.
        if (registerTv != null) {
            registerTv.setOnClickListener(this);
        }
        if (qqLoginIv != null) {
            qqLoginIv.setOnClickListener(this);
        }
        if (wxLoginIv != null) {
            wxLoginIv.setOnClickListener(this);
        }
        if (acceptCb != null) {
            acceptCb.setOnCheckedChangeListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the presenter so its later callbacks stop reaching this activity, then drops
        // the EventBus registration before the base teardown.
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * 选项卡切换动画执行完成
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // The fragment swap follows the checked tab, not the animation. For example, with the code
        // tab checked, index 0 is hidden, index 1 is shown, and the code label grows to 20 while
        // the password label returns to 18.
        if (accountGroup.getCheckedRadioButtonId() == R.id.login_code_Rb) {
            t.hide(fragments.get(0));
            t.show(fragments.get(1));
            codeRadio.setTextSize(20);
            passwordRadio.setTextSize(18);
        } else {
            t.hide(fragments.get(1));
            t.show(fragments.get(0));
            codeRadio.setTextSize(18);
            passwordRadio.setTextSize(20);
        }
        t.commit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On each touch-down that reaches the activity, the soft keyboard of the focused view is
        // hidden; the event is still passed on to the base class.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 登录界面的按钮事件
     */
    @Override
    public void onClick(View view) {
        // Presenter return codes are 0 for started and negative for errors. Error -n maps to
        // message index n-1, so -12 reads errorMessageIds[11].
        int result = 0;
        switch (view.getId()) {
            case R.id.register_tv: //注册
                // Request code 1002; onActivityResult only logs whatever comes back.
                startActivityForResult(NewRegisterActivity.createIntent(this), 1002);
                break;
            case R.id.QQLogin_iv: //QQ登录
                result = ((LoginPresenter) presenter).loginWithQQ();
                if (result != 0) {
                    ToastHelper.showToastBottom(getString(Constants.errorMessageIds[-result - 1]));
                }
                break;
            case R.id.WXLogin_iv: //微信登录
                result = ((LoginPresenter) presenter).loginWithWechat();
                if (result != 0) {
                    ToastHelper.showToastBottom(getString(Constants.errorMessageIds[-result - 1]));
                }
                break;
        }
    }

    /**
     * Activity返回值处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.logError("onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
    }

    /**
     * EventBus消息处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        LogHelper.logError("onEventbus: " + event.getMessage() + ", " + event.getExtras());
        // Events that carry data other than this activity are dropped; events with no data are
        // handled.
        if(event.getData() != null && !event.getData().equals(this)){
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
        switch (event.getMessage()) {
            // Switches to the password tab and fills its fields from the extras map; a missing
            // account or password becomes an empty string.
            case MSG_GOTO_LOGIN:
                if (accountGroup != null) {
                    accountGroup.check(R.id.login_password_Rb);
                    HashMap<String, Object> data = (HashMap<String, Object>) event.getExtras();
                    String account = (data.get("account") == null ? "" : data.get("account").toString());
                    String password = (data.get("password") == null ? "" : data.get("password").toString());
                    ((LoginFragment) fragments.get(0)).fillLoginInfo(account, password, true);
                }
                break;
            case MSG_LOGIN:
                // Null extras come from the presenter's chat-login success, so the main screen
                // opens and this activity finishes.
                if (event.getExtras() == null) {
                    startActivity(MainActivity.newIntent(this));
                    finish();
                } else {
                    HashMap<String, Object> data = (HashMap<String, Object>) event.getExtras();
                    // The result may be stored as a String or an Integer; toString followed by
                    // parseInt accepts both, so "-1" becomes -1.
                    int result = Integer.parseInt(data.get("result").toString());
                    LogHelper.logError("mPresenter.isBindPhone() : " + ((LoginPresenter) presenter).isBindPhone() + ", result: " + result);
                    if (result == 0) {
                        // A successful login without a bound phone goes to the binding screen
                        // first, and this activity stays open.
                        if (!((LoginPresenter) presenter).isBindPhone()) {
                            startActivityForResult(BindeAccountActivity.createIntent(this), 0);
                        } else {
                            startActivity(MainActivity.newIntent(this));
                            finish();
                        }
                    } else if (result == 1011017) { //没有绑定的手机号
                        startActivityForResult(BindeAccountActivity.createIntent(this), 0);
                    } else {
                        // The data entry holds a server or chat message string, a network
                        // exception, or another object; each case chooses a different toast text.
                        Object obj = data.get("data");
                        if (obj instanceof String) {
                            ToastHelper.showToastBottom((String) obj + "(" + result + ")");
                        } else if (obj instanceof SocketTimeoutException) {
                            ToastHelper.showToastBottom(getString(R.string.Connection_to_server_timed_out) + "(" + result + ")");
                        } else {
                            ToastHelper.showToastBottom(getString(R.string.Connection_failure) + "(" + obj.toString() + ")");
                        }
                    }
                }
                // Runs for every MSG_LOGIN branch, so the progress dialog closes on success and on
                // failure alike.
                DialogHelper.dismissProgress();
                break;
        }
    }

    /**
     * CheckBox处理
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setAgreeChecked(isChecked);
    }

    /**
     * The null checks cover calls made before onLoadData has created the fragments.
     */
    public void setAgreeChecked(boolean checked) {
        if (codeFragment != null) {
            codeFragment.setAgreed(checked);
        }
        if (passwordFragment != null) {
            passwordFragment.setAgreed(checked);
        }
    }

    LoginPresenter<LoginView> presenter;

    /**
     * Required by AnimationListener; only the end of the animation is used.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
