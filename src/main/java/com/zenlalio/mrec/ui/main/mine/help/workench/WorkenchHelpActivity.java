package com.zenlalio.mrec.ui.main.mine.help.workench;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.mine.help.content.HelpContentActivity;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Workench帮助
 */
public class WorkenchHelpActivity extends BaseActivity implements View.OnClickListener, WorkenchHelpView {

    // 我的单位
    private RelativeLayout myUnitLayout = null;
    // 数据上线
    private RelativeLayout dataOnlineLayout = null;
    // 备注
    private RelativeLayout remarkLayout = null;
    // 日程安排
    private RelativeLayout scheduleLayout = null;

    // presenter
    WorkenchHelpPresenter<WorkenchHelpView> presenter;

    /**
     * 创建Intent
     */
    public static Intent newIntent(Context c) {
        // Returns a plain explicit intent with no extras.
        Intent i = new Intent(c, WorkenchHelpActivity.class);
        return i;
    }

    /**
     * 初始化
     */
    @Override protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SystemUtils.setImmersive(this, R.layout.activity_workench_help, R.color.main_blue, R.color.white, false, false);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new WorkenchHelpPresenter<>();
        presenter.attachView(this);

        initView(null);
        onRegisterListener();
    }

    /**
     * 初始化页面
     */
    @Override public void initView(View v) {

        super.initView(v);

        setTitleStyle(1);
        // The title text joins the help and workench strings with a hyphen.
        selectByName(getString(R.string.help) + "-" + getString(R.string.workench));

        myUnitLayout = (RelativeLayout)findViewById(R.id.help_my_unit_rl);
        dataOnlineLayout = (RelativeLayout)findViewById(R.id.help_dataonline_rl);
        remarkLayout = (RelativeLayout)findViewById(R.id.help_remark_rl);
        scheduleLayout = (RelativeLayout)findViewById(R.id.help_schedule_rl);
    }

    @Override public void onRegisterListener() {
        super.onRegisterListener();

        // Rows missing from the layout are skipped rather than failing.
        if (null != myUnitLayout) {
            myUnitLayout.setOnClickListener(this);
        }

        if (null != dataOnlineLayout) {
            dataOnlineLayout.setOnClickListener(this);
        }

        if (null != remarkLayout) {
            remarkLayout.setOnClickListener(this);
        }

        if (null != scheduleLayout) {
            scheduleLayout.setOnClickListener(this);
        }
    }

    @Override protected void onDestroy() {

        presenter.detachView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * eventbus 消息处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventbus(MessageEvent msg) {

        // drop
        if (msg.getData() != null && !msg.getData().equals(this)) {

            // Only events addressed to another object are dropped; the rest reach the end of the
            // method without any handling.
            LogHelper.logDebug("drop message: " + msg.getMessage());

            return;
        }

    }

    @Override public void onClick(View v) {

        // Each known row appends a file name from a string resource to this asset root. For
        // example, tapping the schedule row yields the root followed by the help_schedule string.
        String urlPath = "file:///android_asset/";

        // 根据id分发事件
        switch (v.getId()) {
            // 我的单位
            case R.id.help_my_unit_rl: {
                urlPath += getString(R.string.help_mine_unit);
                break;
            }
            // 数据上线
            case R.id.help_dataonline_rl: {
                urlPath += getString(R.string.help_data_online);
                break;
            }
            // 备注
            case R.id.help_remark_rl: {
                urlPath += getString(R.string.help_remark);
                break;
            }
            // 日程安排
            case R.id.help_schedule_rl: {
                urlPath += getString(R.string.help_schedule);
                break;
            }
            // An unknown id leaves the bare asset root, and the help screen is still started with
            // it.
            default: {
                break;
            }
        }

        LogHelper.logError("urlPath: " + urlPath);

        Intent webIntent = HelpContentActivity.newIntent(this);
        // This key must match the "data" extra that HelpContentActivity reads in onLoadData.
        webIntent.putExtra("data", urlPath);
        startActivity(webIntent);
    }
}
