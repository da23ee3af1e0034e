/*
 * Edits a contact's full name. The contact is found by the "account" extra, and its current name
 * fills the field. The commit button sends the trimmed text with the stored token to the server.
 * The network answer is not handled in place: it is turned into a MSG_SET_NICKNAME event on
 * EventBus, which onEventbus receives on the main thread. On success the name is written into the
 * contact, ContactsStore is saved and the screen closes with RESULT_OK; the nickname field carries
 * the sent text from onClick to that handler.
 */
package com.zenlalio.mrec.ui.main.mine.info.nickname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.UserRepository;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.comm.ServerApi;
import com.zenlalio.mrec.comm.entity.CommonBean;
import com.zenlalio.mrec.comm.entity.ContactsBean;
import com.zenlalio.mrec.comm.transfer.network.NetworkRequest;
import com.zenlalio.mrec.database.ContactsStore;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.SystemUtils;

import java.util.HashMap;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改名字：发给平台，平台接受后改写 extra "account" 对应联系人的 full_name，保存后返回 RESULT_OK
 */
public class SetNicknameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nicknameEt = null;
    /**
     * Null when no contact matches the account; onClick then does nothing.
     */
    private ContactsBean.DataBeanX.DataBean contact = null;
    private String nickname = null;

    public static Intent newIntent(Context context) {
        return new Intent(context, SetNicknameActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this, R.layout.activity_set_nickname, R.color.main_blue, R.color.white, false, false);
        // Registered here and unregistered in onDestroy, so an answer arriving after the screen is
        // gone is not delivered to it.
        EventBus.getDefault().register(this);
        contact = UserRepository.getInstance().findContact(getIntent().getStringExtra("account"));
        initView(null);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleStyle(3);
        setTitleRes(R.string.name);
        setRightInfo(-1, R.string.commit, this);
        nicknameEt = (EditText) findViewById(R.id.nickname_et);
        if (contact != null) {
            nicknameEt.setText(contact.getFull_name());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The trimmed text is kept in the nickname field because the event handler later writes
        // that value, not whatever the edit field holds by then.
        nickname = nicknameEt.getText().toString().trim();
        // Input of only spaces trims to empty and sends nothing, with no message shown.
        if (contact == null || nickname.length() == 0) {
            return;
        }
        DialogHelper.showProgressRes(this, R.string.set);
        NetworkRequest request = new NetworkRequest();
        request.setResponseListener(profileListener);
        ServerApi.changeNickname(this, ParamStore.getInstance().getParam().mToken, nickname, request);
    }

    // the platform's answer: MSG_SET_NICKNAME with no extras when it took the name
    private final NetworkRequest.ResponseListener profileListener = new NetworkRequest.ResponseListener() {
        @Override
        public void onResponse(Request request, String response) {
            CommonBean bean = new Gson().fromJson(response, CommonBean.class);
            HashMap<String, Object> map = null;
            // Code "0" means accepted and leaves map null. Any other code fills result and data,
            // with the local text from getErrorMessage preferred over the server's errMsg.
            if (!bean.getCode().equals("0")) {
                String msg = ServerApi.getErrorMessage(bean.getCode(), SetNicknameActivity.this);
                map = new HashMap<>();
                map.put("result", bean.getCode());
                map.put("data", msg == null ? bean.getErrMsg() : msg);
            }
            // The activity is passed as the event data so onEventbus can tell its own answer
            // apart.
            EventPoster.post(SetNicknameActivity.this, EventbusMessage.MSG_SET_NICKNAME, map);
        }

        @Override
        public void onFailure(Request request, Exception e) {
            HashMap<String, Object> map = new HashMap<>();
            // A transport failure reports result "-1" with the exception text and goes down the
            // same toast path as a rejected name.
            map.put("result", "-1");
            map.put("data", e.toString());
            EventPoster.post(SetNicknameActivity.this, EventbusMessage.MSG_SET_NICKNAME, map);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onRequest(Request request) {
        }

        @Override
        public void onSuccess(String response) {
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(MessageEvent event) {
        // Returns for any other message, and for events whose data is a different non-null sender.
        if (event.getData() != null && !event.getData().equals(this) || event.getMessage() != EventbusMessage.MSG_SET_NICKNAME) {
            return;
        }
        DialogHelper.dismissProgress();
        // Null extras is the success signal set by onResponse. Otherwise the toast shows data
        // followed by the result in parentheses, so a transport failure reads as the exception
        // text then (-1).
        if (event.getExtras() == null) {
            contact.setFull_name(nickname);
            ContactsStore.getInstance().save();
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            ToastHelper.showToastBottom(event.getExtras().get("data") + "(" + event.getExtras().get("result") + ")");
        }
    }
}
