/*
 * Lists help topics and opens each one in HelpContentActivity as a page bundled in the app's
 * assets. The workbench topic is the exception and opens WorkenchHelpActivity instead. onCreate
 * attaches HelpPresenter before initView, because initView asks the presenter for the stored
 * identity to label the communication entry. It then sets this activity as the click listener on
 * every view it found. onClick maps the clicked id to an asset file name held in a string resource
 * and passes the full file URL as the "data" extra.
 */
package com.zenlalio.mrec.ui.main.mine.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.mine.help.content.HelpContentActivity;
import com.zenlalio.mrec.ui.main.mine.help.workench.WorkenchHelpActivity;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HelpActivity extends BaseActivity implements View.OnClickListener, HelpView {

    /**
     * Its identity checks read the shared parameter store, so the labels and page choices follow
     * whichever account identity is saved there.
     */
    HelpPresenter<HelpView> presenter;

    //预览
    private TextView previewTv = null;
    //集群通话/本地数据
    private TextView communicationTv = null;
    //工作台
    private TextView workenchTv = null;
    //我
    private TextView mineTv = null;
    //注册账号
    private RelativeLayout registerAccountRl = null;
    //登录APP
    private RelativeLayout loginAppRl = null;
    //个人信息
    private RelativeLayout personalRl = null;
    //注销
    private RelativeLayout logoutRl = null;
    //预览
    private LinearLayout previewLl = null;
    //集群通话/本地数据
    private LinearLayout communicationLl = null;
    //工作台
    private LinearLayout workenchLl = null;
    //我
    private LinearLayout mineLl = null;

    public HelpActivity() {
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, HelpActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this,
                R.layout.activity_help,
                R.color.main_blue,
                R.color.white,
                false,
                false);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        presenter = new HelpPresenter<HelpView>();
        presenter.attachView(this);
        // Must come after attachView, because initView calls presenter.isUser().
        initView(null);
        //监听
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleStyle(1);
        setTitleRes(R.string.help);
        previewTv = (TextView) findViewById(R.id.help_preview_tv);
        communicationTv = (TextView) findViewById(R.id.help_communication_tv);
        workenchTv = (TextView) findViewById(R.id.help_workench_tv);
        mineTv = (TextView) findViewById(R.id.help_mine_tv);
        registerAccountRl = (RelativeLayout) findViewById(R.id.help_register_account_rl);
        loginAppRl = (RelativeLayout) findViewById(R.id.help_login_app_rl);
        personalRl = (RelativeLayout) findViewById(R.id.help_personal_rl);
        logoutRl = (RelativeLayout) findViewById(R.id.help_logout_rl);
        previewLl = (LinearLayout) findViewById(R.id.help_preview_ll);
        communicationLl = (LinearLayout) findViewById(R.id.help_communication_ll);
        workenchLl = (LinearLayout) findViewById(R.id.help_workench_ll);
        mineLl = (LinearLayout) findViewById(R.id.help_mine_ll);
        // Only the USER identity gets the local-data label; admin and any other stored value show
        // cluster management.
        if (presenter.isUser()) {
            communicationTv.setText(R.string.local_data);
        }
        else {
            communicationTv.setText(R.string.cluster_management);
        }
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
        // Each view is guarded in case the layout lacks its id. The text view and the layout of
        // one topic share a case in onClick, so tapping either opens the same page.
        if(previewTv != null) {
            previewTv.setOnClickListener(this);
        }
        if(communicationTv != null) {
            communicationTv.setOnClickListener(this);
        }
        if(workenchTv != null) {
            workenchTv.setOnClickListener(this);
        }
        if(mineTv != null) {
            mineTv.setOnClickListener(this);
        }
        if(registerAccountRl != null) {
            registerAccountRl.setOnClickListener(this);
        }
        if(loginAppRl != null) {
            loginAppRl.setOnClickListener(this);
        }
        if(personalRl != null) {
            personalRl.setOnClickListener(this);
        }
        if(logoutRl != null) {
            logoutRl.setOnClickListener(this);
        }
        if(previewLl != null) {
            previewLl.setOnClickListener(this);
        }
        if(communicationLl != null) {
            communicationLl.setOnClickListener(this);
        }
        if(workenchLl != null) {
            workenchLl.setOnClickListener(this);
        }
        if(mineLl != null) {
            mineLl.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        String urlPath = "file:///android_asset/";

        switch (v.getId()) {
            case R.id.help_communication_ll:
            case R.id.help_communication_tv:
                // Admin is checked first, so admins and unknown identities both get the group-talk
                // page and only USER gets the local-data page.
                if (presenter.isAdmin()) {
                    urlPath += getString(R.string.help_group_talk);
                }
                else if (presenter.isUser()) {
                    urlPath += getString(R.string.help_local_data);
                }
                else {
                    urlPath += getString(R.string.help_group_talk);
                }
                break;
            case R.id.help_login_app_rl:
                urlPath += getString(R.string.help_login_app);
                break;
            case R.id.help_logout_rl:
                urlPath += getString(R.string.help_logout);
                break;
            case R.id.help_mine_ll:
            case R.id.help_mine_tv:
                urlPath += getString(R.string.help_mine);
                break;
            case R.id.help_personal_rl:
                urlPath += getString(R.string.help_personal);
                break;
            case R.id.help_preview_ll:
            case R.id.help_preview_tv:
                urlPath += getString(R.string.help_preview);
                break;
            case R.id.help_register_account_rl:
                urlPath += getString(R.string.help_register_account);
                break;
            case R.id.help_workench_ll:
            case R.id.help_workench_tv:
                // Returns at once, so no asset URL is built or sent for this topic.
                startActivity(WorkenchHelpActivity.newIntent(this));
                return;
            // An id not listed here leaves urlPath at the bare asset root, and that root is still
            // passed on below.
            default:
                break;
        }
        LogHelper.logError("urlPath: " + urlPath);
        Intent intent =  HelpContentActivity.newIntent(this);
        // The full file URL is sent under the "data" key.
        intent.putExtra("data", urlPath);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Detaches before unregistering and before super.onDestroy, which reverses the order
        // onCreate set them up in.
        presenter.detachView();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Events addressed to another object are logged and dropped; no other event is acted on
        // here.
        if(event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
    }
}
