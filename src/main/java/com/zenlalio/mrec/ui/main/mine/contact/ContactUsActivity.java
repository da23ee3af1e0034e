/*
 * Shows a contact page with two rows, and each row opens a fixed web page through an ACTION_VIEW
 * intent. onCreate lays out the screen through SystemUtils, registers with the default EventBus,
 * attaches an empty ContactUsPresenter, then finds the two rows and makes this activity their
 * click listener. onDestroy undoes the presenter and bus steps. Bus events arrive on the main
 * thread, and any event addressed to another receiver is logged and dropped.
 */
package com.zenlalio.mrec.ui.main.mine.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener, ContactUsView {

    /**
     * Created and attached in onCreate and detached in onDestroy; it adds nothing beyond the base
     * Presenter.
     */
    ContactUsPresenter<ContactUsView> presenter;

    //公司简介
    private LinearLayout companyProfileLayout = null;
    //行业新闻
    private LinearLayout newsLayout = null;

    public ContactUsActivity() {
    }

    /**
     * Carries no extras, so a caller needs only a context to start this screen.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, ContactUsActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this,
                R.layout.activity_contact_us,
                R.color.main_blue,
                R.color.white,
                false,
                false);
        // The isRegistered check avoids a second register call for the same instance, which
        // EventBus rejects.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        presenter = new ContactUsPresenter<ContactUsView>();
        presenter.attachView(this);
        //加载数据
        onLoadData();
        //初始化视图
        initView(null);
        //监听
        onRegisterListener();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleStyle(1);
        setTitleRes(R.string.contact_us);
        companyProfileLayout = (LinearLayout) findViewById(R.id.company_profile_ll);
        newsLayout = (LinearLayout) findViewById(R.id.news_ll);
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
        // Listeners are set only after initView has looked up the rows; the null checks skip any
        // row the inflated layout lacks.
        if(companyProfileLayout != null) {
            companyProfileLayout.setOnClickListener(this);
        }
        if(newsLayout != null) {
            newsLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        // Unregistering before super.onDestroy stops the bus from delivering events to a finished
        // activity.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both rows hand a web address to the system with ACTION_VIEW, so whichever app handles
        // http links shows the page; this screen does not load it itself.
        switch (v.getId()) {
            case R.id.company_profile_ll:
                //公司简介
                Uri aboutUri = Uri.parse("http://www.vendor.example/int/about.html");
                Intent webIntent = new Intent(Intent.ACTION_VIEW,aboutUri);
                startActivity(webIntent);
                break;
            case R.id.news_ll:
                //行业新闻
                Uri newsUri = Uri.parse("http://www.vendor.example/int/news.html");
                startActivity(new Intent(Intent.ACTION_VIEW,newsUri));
                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // A non-null data field marks an event as meant for one receiver; events for another
        // object are logged and ignored, and events with null data fall through with nothing
        // further done here.
        if(event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
    }
}
