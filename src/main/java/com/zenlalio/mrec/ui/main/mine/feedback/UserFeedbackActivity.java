/*
 * Collects feedback text and a contact detail, then hands them to UserFeedbackPresenter, which
 * mails them on a background timer thread. A tap on the commit button in the title bar reaches
 * onClick, which checks the network, shows a progress dialog, saves the contact detail and calls
 * submitFeedback. The dialog stays up until the presenter posts MSG_FEEDBACK on the EventBus.
 * onEventbus handles that event on the main thread: it closes the dialog, then either finishes the
 * screen or shows an error toast.
 */
package com.zenlalio.mrec.ui.main.mine.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.BaseActivity;
import com.zenlalio.mrec.ui.base.MessageEvent;
import com.zenlalio.mrec.ui.view.DialogHelper;
import com.zenlalio.mrec.ui.view.ToastHelper;
import com.zenlalio.mrec.utils.SystemUtils;
import com.zenlalio.mrec.utils.log.LogHelper;
import com.zenlalio.mrec.utils.network.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 意见反馈
 */
public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener, UserFeedbackView {

    /**
     * Must be attached before any click reaches submitFeedback, which casts the attached view to
     * an Activity.
     */
    UserFeedbackPresenter<UserFeedbackView> presenter;

    //反馈内容
    private EditText feedbackContentEt = null;
    //联系方式
    private EditText contactDetailsEt = null;

    public UserFeedbackActivity() {
    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, UserFeedbackActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtils.setImmersive(this,
                R.layout.activity_user_feedback,
                R.color.main_blue,
                R.color.white,
                false,
                false);
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        presenter = new UserFeedbackPresenter<UserFeedbackView>();
        presenter.attachView(this);
        //加载数据
        onLoadData();
        //初始化视图
        initView(null);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        setTitleStyle(3);
        setTitleRes(R.string.feedback);
        // Passes this activity as the listener for the right title button, so clicks on
        // R.id.right_tv reach onClick even though onRegisterListener sets nothing.
        setRightInfo(-1, R.string.commit, this);
        TextView rightTextView = (TextView) findViewById(R.id.right_tv);
        rightTextView.setTextColor(getResources().getColor(R.color.white));
        //反馈内容
        feedbackContentEt = (EditText) findViewById(R.id.feedback_content_et);
        //联系方式
        contactDetailsEt = (EditText) findViewById(R.id.feeback_contact_details_et);
        // Prefills the contact field with the value saved by the previous submit.
        contactDetailsEt.setText(ParamStore.getInstance().getParam().mFeedbackContact);
    }

    @Override
    public void onRegisterListener() {
        super.onRegisterListener();
    }

    @Override
    public void onClick(View v) {
        LogHelper.logError("v: " + v);
        switch (v.getId()) {
            case R.id.right_tv:
                // Checked before the dialog is shown, so an offline tap only shows a toast and
                // leaves no dialog to dismiss.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastHelper.showToastRes(R.string.net_error);
                    return;
                }
                //显示进度
                DialogHelper.showProgressRes(this, R.string.commit);
                // The contact detail is saved before submitFeedback runs, so it is kept even when
                // empty content makes the submit fail.
                ParamStore.getInstance().getParam().mFeedbackContact = contactDetailsEt.getText().toString();
                ParamStore.getInstance().save();
                //发送邮件
                int ret = presenter.submitFeedback(feedbackContentEt.getText().toString(), contactDetailsEt.getText().toString());
                // -1 means the feedback content was empty; no mail task was scheduled and no event
                // will come, so the dialog must be closed here. On 0 the dialog stays open until
                // MSG_FEEDBACK arrives.
                if(ret == -1) {
                    //关闭进度条
                    DialogHelper.dismissProgress();
                    ToastHelper.showToastRes(R.string.feedback_is_null);
                }
                break;
        }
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
    public void onEventbus(MessageEvent event) {
        // Events whose data is non-null and not this activity are dropped before the message
        // switch.
        if(event.getData() != null && !event.getData().equals(this)) {
            LogHelper.logDebug("drop message: " + event.getMessage());
            return;
        }
        switch(event.getMessage()) {
            case MSG_FEEDBACK:
                //关闭进度条
                DialogHelper.dismissProgress();
                //反馈成功
                if(event.getExtras() == null) {
                    // The presenter posts null extras on success and an empty map on failure, so
                    // only null counts as success and closes the screen.
                    ToastHelper.showToastRes(R.string.feedback_success);
                    finish();
                }
                //发送失败
                else {
                    ToastHelper.showToastRes(R.string.network_err);
                }
                break;
            default:
                // Any other message type reaching this screen is only logged.
                LogHelper.logError("unknow: " + event.getMessage());
                break;
        }
    }
}
