/*
 * Punch screen that applies the immersive layout, registers for EventBus, attaches an empty
 * presenter and sets the title. Its onCreate calls initView but neither onLoadData nor
 * onRegisterListener, so those overrides run only if the base class invokes them.
 */
package com.zenlalio.mrec.ui.main.workench.punch;

import android.os.Bundle;
import android.view.View;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PunchActivity extends BaseActivity implements PunchView {

    PunchPresenter<PunchView> presenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_punch, R.color.main_blue, R.color.white, false, false);

        // eventbus register
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new PunchPresenter<>();
        presenter.attachView(this);

        initView(null);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();

    }

    @Override
    public void initView(View view) {
        super.initView(view);

        setTitleStyle(3);
        setTitleRes(R.string.punch);
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();

    }

    @Override
    protected void onDestroy() {
        // Teardown runs in the reverse order of onCreate: the presenter is detached first, then
        // the EventBus registration is removed if present.
        presenter.detachView();
        // eventbus unregister
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Messages aimed at another receiver are logged and dropped; nothing else is handled here.
        if (event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
    }
}
