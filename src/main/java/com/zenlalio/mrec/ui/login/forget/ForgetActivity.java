/*
 * Hosts the forgot-password screen. onCreate sets the immersive layout, registers with EventBus
 * and attaches an empty ForgetPresenter. It then builds a RegisterFragment flagged with
 * register_forget_type 1 and adds it to forgetFrame. onLoadData must run before initView, because
 * initView adds the fragment that onLoadData created. onDestroy undoes the presenter attachment
 * and the EventBus registration, and a touch that reaches the activity itself hides the soft
 * keyboard.
 */
package com.zenlalio.mrec.ui.login.forget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.login.fragment.register.RegisterFragment;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForgetActivity extends BaseActivity implements ForgetView {

    /**
     * A new instance is created in each onLoadData call, but it is added to the frame only when
     * forgetFrame holds no fragment yet.
     */
    private RegisterFragment forgetFragment = null;
    ForgetPresenter<ForgetView> presenter = null;

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, ForgetActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_forget, R.color.main_blue, R.color.white, false, false);
        // The isRegistered check avoids a second register call, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new ForgetPresenter<>();
        presenter.attachView(this);

        onLoadData();
        initView(null);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onLoadData() {
        forgetFragment = RegisterFragment.newInstance();
        // The value 1 under register_forget_type is how this screen configures the shared
        // RegisterFragment. The put needs newInstance to have attached an arguments Bundle.
        forgetFragment.getArguments().putInt("register_forget_type", 1);
    }

    @Override
    public void initView(View view) {
        setTitleStyle(1);
        setTitle(R.string.forget_pwd);
        // After a configuration change the fragment manager restores the earlier fragment into
        // forgetFrame, so this check stops a second copy from being added on top of it.
        if (getSupportFragmentManager().findFragmentById(R.id.forgetFrame) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.forgetFrame, forgetFragment);
            ft.commit();
        }
    }


    @Override
    @SuppressLint("WrongConstant")
    public boolean onTouchEvent( MotionEvent event) {
        // Activity.onTouchEvent receives only touches that no child view consumed. A tap on empty
        // space therefore dismisses the keyboard of whichever view holds focus, on ACTION_DOWN.
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏输入法
        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                mInputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Events whose data names some other receiver are only logged. The method also gives
        // EventBus the subscriber method that register() requires.
        if (event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
        }
    }
}
