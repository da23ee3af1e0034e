/*
 * Shows the notes of one past release, passed in as the "data" string extra by the version list
 * screen. onCreate sets up the layout, EventBus registration and an empty presenter. onLoadData
 * then reads the extra before initView puts it into the text view, and onDestroy reverses the
 * presenter attach and the registration.
 */
package com.zenlalio.mrec.ui.main.mine.version.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VersionHistoryContentActivity extends BaseActivity implements VersionHistoryContentView {

    /**
     * Callers must add the "data" extra themselves; this intent carries none.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, VersionHistoryContentActivity.class);
    }

    VersionHistoryContentPresenter<VersionHistoryContentView> presenter;

    private String content = null;

    private TextView contentTv = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_version_history_content, R.color.main_blue, R.color.white, false, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new VersionHistoryContentPresenter<>();
        presenter.attachView(this);

        // onLoadData must run before initView, which displays the content it reads.
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        content = getIntent().getStringExtra("data");
    }

    @Override
    public void initView(View parent) {
        super.initView(parent);
        setTitleStyle(1);
        selectByName("主要更新");

        contentTv = (TextView) findViewById(R.id.content_tv);

        // A missing extra leaves content null, which is shown as empty text; a missing view is
        // skipped.
        if (contentTv != null) {
            if (content != null) {
                contentTv.setText(content);
            } else {
                contentTv.setText("");
            }
        }
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the bus from holding on to the destroyed activity.
        presenter.detachView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Only logs events whose data is some other object; all other events are accepted without any
     * action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent msg) {
        if (msg.getData() != null && !msg.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + msg.getMessage());
            return;
        }
    }

}
