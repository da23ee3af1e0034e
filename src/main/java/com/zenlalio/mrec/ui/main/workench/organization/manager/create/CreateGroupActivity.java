/*
 * Screen that lets the user name a new group and create it on the server. The confirm button trims
 * the typed name and rejects an empty one with a dialog. Otherwise it shows progress and hands the
 * name to the presenter, which calls back onCreateGroupResult. On code "0" the new entry, tagged
 * with the parent id from the launching intent, is appended to the shared contact store and the
 * screen finishes with RESULT_OK. On any other code the progress is dismissed and the message and
 * code are toasted.
 */
package com.zenlalio.mrec.ui.main.workench.organization.manager.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.comm.entity.CreateGroup;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.string.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateGroupActivity extends BaseActivity implements CreateGroupView {

    CreateGroupPresenter<CreateGroupView> presenter = null;

    public static Intent newIntent(Context context) {
        return new Intent(context, CreateGroupActivity.class);
    }

    private EditText nameEt = null;
    /**
     * Parent id read from the "data" extra; it stays null when the extra is absent and is stored
     * as-is on the created entry.
     */
    private String parentId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_create_group, R.color.main_blue, R.color.white, false, false);

        // eventbus register
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        presenter = new CreateGroupPresenter<>();
        presenter.attachView(this);

        // The presenter is attached above so the confirm click can use it, and parentId is read
        // before the views and their listeners are set up.
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        Intent intent = getIntent();
        parentId = intent.getStringExtra("data");
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        setTitleStyle(3);
        setTitleRes(R.string.add_groupNo);
        setRightInfo(-1, R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed text is what gets checked and sent, so a name that trims to nothing
                // shows the prompt instead of starting a request.
                String groupName = StringUtils.trim(nameEt.getText().toString());
                if(groupName.length() == 0){
                    DialogHelper.showConfirm(CreateGroupActivity.this, getString(R.string.unit_input_tip), null);
                }else {
                    DialogHelper.showProgressRes(CreateGroupActivity.this, R.string.create);
                    presenter.createGroup(groupName);
                }
            }
        });

        nameEt = (EditText) findViewById(R.id.create_group_et);
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();

        setRightInfo(0, null, null);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        // eventbus unregister
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Events aimed at another receiver are logged and dropped; any other event reaches the end
        // of the method with no further handling.
        if (event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
    }

    @Override
    public void onCreateGroupResult(String code, String errMsg, final CreateGroup result) {
        // "0" is the only branch that reads result; the presenter's failure paths ("-100" and
        // "-1") pass a null result.
        if(code.equals("0")) {
            ContactsBean.DataBeanX.DataBean bean = new ContactsBean.DataBeanX.DataBean();
            bean.setId(result.getData().getData().getId());
            // The stored name is read again from the input field and trimmed the same way as when
            // the request was sent.
            bean.setName(StringUtils.trim(nameEt.getText().toString()));
            bean.setParent_id(parentId);
            bean.setNumber(result.getData().getData().getGroupNo());
            ContactsStore.getInstance().contacts.add(bean);
            LogHelper.logError("ContactInfoManager.getInstance().mContactInfoList: " + ContactsStore.getInstance().contacts);


            // Both branches go through runOnUiThread so the progress dialog, toast and finish run
            // on the UI thread whichever thread delivers the result.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.dismissProgress();
                    setResult(RESULT_OK);
                    finish();
                }
            });

        }else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.dismissProgress();
                    // Shown as the message followed by the code in parentheses; for example, a
                    // transport failure shows the exception text and then (-100).
                    ToastHelper.showToastBottom(errMsg + "(" + code + ")");
                }
            });
        }
    }
}
