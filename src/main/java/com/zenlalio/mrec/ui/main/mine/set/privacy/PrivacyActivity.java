/*
 * Shows the privacy settings screen: a line of text with two tappable links to the service
 * agreement and privacy policy pages, and a row that opens the account cancellation screen. The
 * activity attaches an empty presenter, builds its views and then wires click listeners. It stays
 * subscribed to the event bus for its lifetime. It closes itself on start whenever the shared
 * scanning flag is set, which the cancellation screen raises after a confirmed cancellation.
 */
package com.zenlalio.mrec.ui.main.mine.set.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.main.mine.set.privacy.cancelaccount.CancelAccountActivity;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener, PrivacyView
{
    /**
     * Created and attached in onCreate and detached in onDestroy; its class adds nothing beyond
     * the base presenter.
     */
    PrivacyPresenter<PrivacyView> presenter;
    private TextView       statementTv        = null;
    private RelativeLayout cancelAccountRl = null;

    public static Intent newIntent(Context context)
    {
        return new Intent(context, PrivacyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_privacy, R.color.main_blue, R.color.white, false, false);
        // The isRegistered check keeps a second register call from failing, since EventBus rejects
        // a subscriber that is already registered.
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        presenter = new PrivacyPresenter<PrivacyView>();
        presenter.attachView(this);
        // initView must run before onRegisterListener, because the listener is attached to the row
        // that initView looks up.
        initView(null);
        onRegisterListener();
    }

    @Override
    public void initView(View view)
    {
        super.initView(view);
        setTitleStyle(1);
        setTitleRes(R.string.Privacy);
        statementTv = (TextView) findViewById(R.id.statement_tv);
        cancelAccountRl = (RelativeLayout) findViewById(R.id.cancelAccount_rl);
        /**
         * 添加服务协议和隐私政策选项
         */
        String statementStr = getString(R.string.service_agreement) + " | " + getString(R.string.privacy_policy);
        SpannableString spannableString = new SpannableString(statementStr);
        String serviceAgreementStr = getString(R.string.service_agreement);
        String privacyPolicyStr = getString(R.string.privacy_policy);

        URLSpan clickSpanStr = new URLSpan("http://docs.example/apk/ServiceAgreement.html");
        // Each span covers the first occurrence of its label. For example, with labels "Terms" and
        // "Privacy" the text is "Terms | Privacy" and the spans cover [0,5) and [8,15).
        spannableString.setSpan(clickSpanStr, statementStr.indexOf(serviceAgreementStr), statementStr.indexOf(serviceAgreementStr) + serviceAgreementStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        URLSpan clickSpanSupport = new URLSpan("http://docs.example/apk/PrivatePolicy.html");
        spannableString.setSpan(clickSpanSupport, statementStr.indexOf(privacyPolicyStr), statementStr.indexOf(privacyPolicyStr) + privacyPolicyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        statementTv.setText(spannableString);
        // Without LinkMovementMethod the URLSpans are drawn, but taps on them are not handled as
        // link clicks.
        statementTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onRegisterListener()
    {
        super.onRegisterListener();
        if(cancelAccountRl != null)
        {
            cancelAccountRl.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        presenter.detachView();
        // This mirrors the registration in onCreate, so the bus keeps no reference to the
        // destroyed activity.
        if(EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent msgEvent)
    {
        // Events carrying some other non-null target are logged and dropped, and events with null
        // data are accepted, but no message is acted on here.
        if(msgEvent.getData() != null && !msgEvent.getData().equals(this))
        {
            LogHelper.logDebug("drop message: " + msgEvent.getMessage());
            return;
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // CancelAccountActivity sets this flag just before finishing after a confirmed
        // cancellation, so this screen also finishes when it comes back to the front.
        if(Constants.scanning)
        {
            finish();
        }
    }


    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            // Only the cancel-account row is registered with this listener, so other ids fall
            // through.
            case R.id.cancelAccount_rl:
                startActivity(CancelAccountActivity.newIntent(this));
                break;
        }
    }
}
