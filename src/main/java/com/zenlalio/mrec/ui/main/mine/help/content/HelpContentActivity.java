/*
 * Shows one help page in a WebView, loading the address passed in the "data" intent extra.
 * onCreate sets the layout, registers with EventBus and attaches an empty presenter, then reads
 * the extra before building the view, because initView loads whatever url holds at that moment.
 * onDestroy detaches the presenter and unregisters, so the bus keeps no reference to a finished
 * activity.
 */
package com.zenlalio.mrec.ui.main.mine.help.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 帮助中心
 */
public class HelpContentActivity extends BaseActivity implements HelpContentView {

    // 网页
    private WebView webView = null;
    private String url = null;

    // presenter
    HelpContentPresenter<HelpContentView> presenter;

    /**
     * 创建intent
     */
    public static Intent newIntent(Context context) {
        // Carries no extra; callers must add the "data" string themselves, as WorkenchHelpActivity
        // does with an asset file URL.
        Intent intent = new Intent(context, HelpContentActivity.class);
        return intent;
    }

    /**
     * 初始化
     */
    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SystemUtils.setImmersive(this, R.layout.activity_help_content, R.color.main_blue, R.color.white, false, false);

        // Checking isRegistered first avoids the EventBus exception for registering the same
        // subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new HelpContentPresenter<>();
        presenter.attachView(this);

        onLoadData();
        initView(null);
    }

    @Override public void onLoadData() {

        super.onLoadData();

        // Null when the caller sent no "data" extra.
        url = getIntent().getStringExtra("data");
    }

    /**
     * 初始化view
     */
    @Override public void initView(View v) {

        super.initView(v);

        setTitleStyle(1);
        // 设置标题
        setTitleRes(R.string.help);

        webView = (WebView)findViewById(R.id.webview);
        webView.loadUrl(url);
    }

    @Override protected void onDestroy() {

        presenter.detachView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * eventbus事件接收
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventbus(MessageEvent msg) {

        // drop
        if (msg.getData() != null && !msg.getData().equals(this)) {

            // Only events whose data names a different receiver are logged and dropped; events
            // with null data or addressed to this activity fall through, and nothing further is
            // done with them.
            LogHelper.logDebug("drop message: " + msg.getMessage());

            return;
        }

    }

}
