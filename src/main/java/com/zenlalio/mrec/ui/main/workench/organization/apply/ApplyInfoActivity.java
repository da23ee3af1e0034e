/*
 * Shows the pending join applications held in Constants.getApplyGroups() as a list and lets the
 * user accept or reject each one through ApplyPresenter. The outcome does not come back as a
 * return value: it arrives later on the main thread as an MSG_UPDATE_APPLY_STAUTS EventBus
 * message. onAccept and onReject store the chosen position and whether it was an accept in fields
 * that the event handler reads, so a second tap before the first result arrives overwrites them.
 * On success the entry is removed from the shared list, and an accept also appends a new contact
 * to ContactsStore.
 */
package com.zenlalio.mrec.ui.main.workench.organization.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.Constants;
import com.zenlalio.mrec.comm.entity.ApplyGroupBean;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.ui.view.adapter.ApplyJoinAdapter;
import com.zenlalio.mrec.ui.view.widget.ListDividerDecoration;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyInfoActivity extends BaseActivity implements ApplyView,
        ApplyJoinAdapter.ApplyActionListener {

    private RecyclerView applyRecyclerView = null;
    private ApplyJoinAdapter applyAdapter = null;
    ApplyPresenter<ApplyView> presenter;
    /**
     * Index into the shared apply list; it stays -1 until onAccept or onReject sets it, and the
     * event handler reads it to find the affected entry.
     */
    private int selectedPosition = -1;
    public static Intent createIntent(Context context) {
        return new Intent(context, ApplyInfoActivity.class);
    }

    /**
     * True from onAccept until its successful result is handled; the event handler adds a contact
     * only when it is set.
     */
    private boolean agreePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resource is handed over here, and initView's findViewById of apply_rv expects
        // that layout to be in place.
        SystemUtils.setImmersive(this, R.layout.activity_apply_info,
                R.color.main_blue, R.color.white, false, false);
        // EventBus rejects registering the same subscriber twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        presenter = new ApplyPresenter<>();
        presenter.attachView(this);

        // onLoadData has to run before initView, because initView attaches the applyAdapter
        // created there.
        onLoadData();
        initView(null);
        onRegisterListener();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();

        applyAdapter = new ApplyJoinAdapter(this);
        // The adapter shows the same list that the event handler later indexes and removes from,
        // so adapter positions match selectedPosition.
        applyAdapter.setItems(Constants.getApplyGroups());
        applyAdapter.setListener(this);
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        setTitleStyle(1);
        setTitleRes(R.string.unit_msg);

        applyRecyclerView = (RecyclerView)findViewById(R.id.apply_rv);
        applyRecyclerView.setAdapter(applyAdapter);
        applyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ListDividerDecoration decoration = new ListDividerDecoration(this);
        applyRecyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent messageEvent){
        // A message addressed to some other object is logged and dropped; a message with null data
        // is handled by every subscriber.
        if(null!=messageEvent.getData() && !messageEvent.getData().equals(this)){
            LogHelper.logDebug("drop message: " + messageEvent.getMessage());
            return;
        }

        switch (messageEvent.getMessage()){
            case MSG_UPDATE_APPLY_STAUTS:
                // ApplyPresenter fills the map: "result" holds the server code ("0" on success,
                // empty after a transport failure), and "data" holds the new uid or an error text.
                HashMap<String,String> map = (HashMap<String, String>) messageEvent.getExtras();
                DialogHelper.dismissProgress();
                if(map.get("result").equals("0")){
                    ToastHelper.showToastRes(R.string.control_hint);
                    ApplyGroupBean.DataBeanX.DataBean applyBean = Constants.getApplyGroups().get(selectedPosition);
                    if(agreePending){
                        ContactsBean.DataBeanX.DataBean contactInfo = new ContactsBean.DataBeanX.DataBean();

                        String group_id = null;
                        // The user's own group is the contact that has a parent_id and whose
                        // number equals the logged-in customer id; ManagerUnitActivity uses the
                        // same lookup in its mode 2.
                        for(ContactsBean.DataBeanX.DataBean contact : ContactsStore.getInstance().contacts) {
                            if (contact.getParent_id() != null && contact.getNumber() != null && contact.getNumber().equals(ParamStore.getInstance().getParam().mCustomerId)) {
                                group_id = contact.getId();
                                break;
                            }
                        }

                        // If no such group exists, no contact is added, but the application is
                        // still removed from the list below.
                        if(group_id != null) {
                            // This is null when the server reply had no nested data, because the
                            // presenter then leaves "data" out.
                            contactInfo.setId(map.get("data"));
                            contactInfo.setFull_name(applyBean.getUser_mobile());
                            contactInfo.setGroup_id(group_id);
                            contactInfo.setUser_mobile(applyBean.getUser_mobile());
                            contactInfo.setRole_type("2");

                            ContactsStore.getInstance().contacts.add(contactInfo);
                            LogHelper.logError("ContactInfoManager.getInstance().mContactInfoList: " + ContactsStore.getInstance().contacts);
                        }
                        agreePending = false;
                    }
                    // The entry is removed by object rather than by index, then the whole list is
                    // redrawn.
                    Constants.getApplyGroups().remove(applyBean);
                    applyAdapter.setItems(Constants.getApplyGroups());
                    applyAdapter.notifyDataSetChanged();

                } else {
                    String code = map.get("result");
                    // The alert shows the text followed by the code, e.g. code 7 with text
                    // "denied" gives "denied(7)"; a transport failure has an empty code and shows
                    // the exception message followed by "()".
                    DialogHelper.showAlert(this,map.get("data")+"("+code+")");

                }
                break;
            default:
                LogHelper.logError("unknow: " + messageEvent.getMessage());
        }
    }

    @Override
    public void onAccept(int position) {
        DialogHelper.showProgressRes(this, R.string.agree);
        // Both fields must be set before the request goes out, since the result handler reads
        // them.
        agreePending = true;
        selectedPosition = position;
        presenter.agree(applyAdapter.getItems().get(position).getUser_mobile());
    }

    @Override
    public void onReject(int position) {

        DialogHelper.showProgressRes(this, R.string.refuse);
        // Cleared so that an earlier unfinished accept does not cause this rejection to add a
        // contact.
        agreePending = false;
        selectedPosition = position;
        presenter.reject(applyAdapter.getItems().get(position).getUser_mobile());
    }
}
