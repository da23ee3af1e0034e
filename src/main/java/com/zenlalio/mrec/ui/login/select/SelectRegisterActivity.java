/*
 * Lets the user choose how to register. On first use it shows an agreement dialog, and declining
 * it closes the screen. Its buttons open the registration screen with a "type" extra (1 create
 * group, 2 join group, 3 tourist) or go to login. Invite data from the launching intent is passed
 * on and triggers an automatic join-group click. onCreate's order matters: onLoadData reads
 * inviteData before initView finds the views, and onRegisterListener uses both.
 */
package com.zenlalio.mrec.ui.login.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.login.LoginActivity;
import com.zenlalio.mrec.ui.login.fragment.register.NewRegisterActivity;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectRegisterActivity extends BaseActivity implements View.OnClickListener, SelectRegisterView {
    /**
     * Attached in onCreate and detached in onDestroy; it adds no behaviour of its own.
     */
    SelectRegisterPresenter<SelectRegisterView>  presenter;

    private TextView loginTv = null;
    private TextView touristTv = null;
    private Button createGroupButton = null;
    private Button joinGroupButton = null;

    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, SelectRegisterActivity.class);
        return intent;
    }

    /**
     * Filled from the "data" extra; a non-empty value starts the join flow on its own.
     */
    private String inviteData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_select_register, R.color.main_blue, R.color.white, false, false);

        // EventBus throws if the same subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new SelectRegisterPresenter<>();
        presenter.attachView(this);

        onLoadData();

        initView(null);

        onRegisterListener();

    }

    @Override
    public void onLoadData() {
        super.onLoadData();

        inviteData = getIntent().getStringExtra("data");

    }


    @Override
    public void initView(View rootView) {
        super.initView(rootView);

            loginTv = findViewById(R.id.login_tv);
            touristTv = findViewById(R.id.tourist_tv);
            createGroupButton = findViewById(R.id.createGroupBtn);
            joinGroupButton = findViewById(R.id.joinGroupBtn);

            // On first use, ask the user to accept the service agreement and privacy policy
            if (ParamStore.getInstance().getParam().mFirstUse && getString(R.string.help_preview).equals("help_preview.html")) {
                String doc = getString(R.string.Service_Agreement_and_Privacy_Policy_tip);
                SpannableString spannableString = new SpannableString(doc);
                URLSpan urlSpanService = new URLSpan("http://docs.example/apk/ServiceAgreement.html");
                // The span reaches one character beyond each side of the last occurrence of the
                // term. For example, a term of length 4 at index 10 gives the span 9 to 15.
                spannableString.setSpan(urlSpanService, doc.lastIndexOf(getString(R.string.service_agreement)) - 1, doc.lastIndexOf(getString(R.string.service_agreement)) + getString(R.string.service_agreement).length() + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                URLSpan urlSpanPrivacy = new URLSpan("http://docs.example/apk/PrivatePolicy.html");
                spannableString.setSpan(urlSpanPrivacy, doc.lastIndexOf(getString(R.string.privacy_policy)) - 1, doc.lastIndexOf(getString(R.string.privacy_policy)) + getString(R.string.privacy_policy).length() + 1
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                DialogHelper.showAskDialogRich(this, getString(R.string.Service_Agreement_and_Privacy_Policy), spannableString,
                        getString(R.string.agree), getString(R.string.Not_in_use), new DialogHelper.DialogCallback() {
                            @Override
                            public void onConfirm() {
                                // Only confirming clears mFirstUse and saves it, so after a
                                // decline the dialog shows again on the next launch.
                                ParamStore.getInstance().getParam().mFirstUse = false;
                                ParamStore.getInstance().save();
                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        });
            }
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
        if (loginTv != null) {
            loginTv.setOnClickListener(this);
        }
        if (touristTv != null) {
            touristTv.setOnClickListener(this);
        }
        if (createGroupButton != null) {
            createGroupButton.setOnClickListener(this);
        }
        if (joinGroupButton != null) {
            joinGroupButton.setOnClickListener(this);
        }

        if (inviteData != null && inviteData.length() > 0) {
            // Runs right after the listeners are attached, so onClick at once opens registration
            // with type 2 and the invite data.
            joinGroupButton.callOnClick();
        }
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
        // Events whose data is null or is this activity pass the check but are not acted on
        // either.
        if (event.getData() != null && !event.getData().equals(this)) {
            // Messages addressed to another page are ignored.
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tourist_tv:
                intent = NewRegisterActivity.createIntent(this);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;

            case R.id.login_tv:
                intent = LoginActivity.newIntent(this);
                // Clearing the task leaves the login screen as the only activity, which drops this
                // screen from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;

            case R.id.createGroupBtn:
                intent = NewRegisterActivity.createIntent(this);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;

            case R.id.joinGroupBtn:
                intent = NewRegisterActivity.createIntent(this);
                intent.putExtra("type", 2);
                if (inviteData != null && inviteData.length() > 0) {
                    intent.putExtra("data", inviteData);
                }
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
