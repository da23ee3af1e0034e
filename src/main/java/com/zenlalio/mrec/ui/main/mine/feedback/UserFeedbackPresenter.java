/*
 * Builds a plain-text feedback mail from the user's input, the stored account name and details of
 * the device, then sends it off the main thread. submitFeedback returns at once. The result comes
 * back later as an MSG_FEEDBACK event posted for the attached view: null extras mean success and a
 * map means failure.
 */
package com.zenlalio.mrec.ui.main.mine.feedback;

import android.app.Activity;

import com.zenlalio.mrec.R;
import com.zenlalio.mrec.comm.EventbusMessage;
import com.zenlalio.mrec.database.ParamStore;
import com.zenlalio.mrec.ui.base.EventPoster;
import com.zenlalio.mrec.ui.base.Presenter;
import com.zenlalio.mrec.utils.AppUtils;
import com.zenlalio.mrec.utils.mail.MailHelper;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.MessagingException;

/**
 * 意见反馈
 */
public class UserFeedbackPresenter<V extends UserFeedbackView> extends Presenter<V> {

    //反馈的内容
    private String feedbackBody = null;

    public UserFeedbackPresenter() {};

    /**
     * 提交反馈意见
     * @param feedbackContent 反馈内容
     * @param contactDetails 联系方式
     * @return 0:正常 -1:反馈内容为空
     */
    public int submitFeedback(String feedbackContent, String contactDetails) {
        // Only null or zero-length content is rejected; text made only of spaces passes.
        if(feedbackContent == null || feedbackContent.length() == 0) {
            return -1;
        }
        String account = ParamStore.getInstance().getParam().mUsername;                 //账号
        // The attached view must be an Activity, because its getString and context supply the
        // labels and the version lookup.
        final Activity activity = (Activity) getView();
        String versionName = AppUtils.getVersionName(activity);                         //版本名字
        String phoneBrand = AppUtils.getPhoneBrand();                                   //手机品牌
        String phoneModel = AppUtils.getDeviceModel();                                   //手机型号
        String buildVersion = AppUtils.getBuildVersion();                               //系统版本
        //邮件内容
        String text = activity.getString(R.string.account) + ": " + account;
        // The body holds one label and value per line. With account u1 it begins "<account label>:
        // u1", followed by the phone-info heading, version name, brand, model, OS version, contact
        // detail, and the feedback content last.
        text += "\n";
        text += activity.getString(R.string.phone_info) + "\n";
        text += activity.getString(R.string.version_name) + ": " + versionName + "\n";
        text += activity.getString(R.string.phone_Brand) + ": " + phoneBrand + "\n";
        text += activity.getString(R.string.phone_Model) + ": " + phoneModel + "\n";
        text += activity.getString(R.string.build_version) + ": " + buildVersion + "\n";
        text += activity.getString(R.string.contact_details) + ":" + contactDetails + "\n";
        text += activity.getString(R.string.content) + ": " + feedbackContent;
        feedbackBody = text;
        // Each submit creates its own Timer and schedules one task with zero delay, so the mail is
        // sent on the Timer's thread and this method returns 0 before sending finishes.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                //发送邮件
                HashMap extras = new HashMap<String, String>();
                try{
                    // Success posts null extras; the catch below posts the empty map, which the
                    // activity treats as failure because it is not null.
                    MailHelper.sendMail(activity.getString(R.string.feedback), feedbackBody, "feedback@vendor.example");
                    EventPoster.post(getView(), EventbusMessage.MSG_FEEDBACK, null);
                } catch (MessagingException e) {
                    e.printStackTrace();
                    EventPoster.post(getView(), EventbusMessage.MSG_FEEDBACK, extras);
                } finally {
                    // Cancelling in finally ends the Timer thread after its one run, whether or
                    // not the send failed.
                    timer.cancel();
                }
            }
        };
        timer.schedule(timerTask,0);
        return 0;
    }
}
