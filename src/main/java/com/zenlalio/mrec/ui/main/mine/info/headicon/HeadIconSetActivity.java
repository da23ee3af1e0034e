/*
 * Avatar screen whose title is set from the Avatar string. onCreate sets the layout, registers
 * with EventBus, attaches a HeadIconPresenter and initialises the title. onDestroy detaches the
 * presenter and unregisters before the base teardown.
 */
package com.zenlalio.mrec.ui.main.mine.info.headicon;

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

public class HeadIconSetActivity extends BaseActivity implements HeadIconView {

    HeadIconPresenter<HeadIconView> presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_head_icon_set, R.color.main_blue, R.color.white, false, false);

        // EventBus throws when a subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new HeadIconPresenter<HeadIconView>();
        presenter.attachView(this);

        // initView runs after setImmersive has set the layout that the title code works on.
        initView(null);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleStyle(1);
        setTitleRes(R.string.Avatar);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // An event whose data names a different object is logged and dropped. An event with null
        // data or with this activity as data falls through, and nothing more is done with it.
        if (event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
    }
}
