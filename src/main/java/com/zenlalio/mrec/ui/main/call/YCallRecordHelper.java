/*
 * Turns the outcome of a call into a text message saved in the local chat history, and returns a
 * line to show the user. The message direction follows the call: an outgoing call becomes a sent
 * message to info.mSn, and an incoming call becomes a received message from it. The body text is
 * chosen by CallingState, and the call type adds a voice or video attribute. The message is stored
 * already marked successful.
 */
package com.zenlalio.mrec.ui.main.call;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.mob.tools.utils.Strings;
import com.zenlalio.mrec.R;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.UUID;

public class YCallRecordHelper {

    /**
     * The outcomes a call can end with. buildCallRecord maps each one to body text, and INIT and
     * CANCELLED share the default text.
     */
    public enum CallingState {
        /**
         * 主动挂断
         */
        CANCELLED,
        /**
         * 通话结束
         */
        NORMAL,
        /**
         * 拒绝通话
         */
        REFUSED,
        /**
         * 对方拒绝
         */
        BEREFUSED,
        /**
         * 未接听
         */
        UNANSWERED,
        /**
         * 对方不在线
         */
        OFFLINE,
        /**
         * 对方无响应
         */
        NO_RESPONSE,
        /**
         * 对方忙
         */
        BUSY,
        /**
         * 版本不一致
         */
        VERSION_NOT_SAME,
        /**
         * 拨打电话异常：服务余额不足
         */
        SERVICE_ARREARAGES,
        /**
         * 拨打电话异常：没开通服务
         */
        SERVICE_NOT_ENABLE,

        INIT
    }

    /**
     * Returns the body text for every state except NORMAL, which returns the call-dropped string
     * instead. For example, BUSY yields the busy string both in the saved body and as the result.
     * NORMAL with "05:12" saves the duration label followed by "05:12" but returns the
     * call-dropped string.
     */
    public static String buildCallRecord(YCallInfo info, Context mContext,
                                         CallingState state,
                                         String durationString) {
        EMMessage message;
        if (!info.mCallIn) {
            message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            message.setTo(info.mSn);
        } else {
            message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            message.setFrom(info.mSn);
        }

        LogHelper.logError(info.mSn + ":" + info.mRemoteName + ":" + state + ":" + durationString);
        // All labels are looked up before the switch whatever the state is, and each case then
        // uses one of them.
        String st0 = mContext.getString(R.string.call_droped);

        String st1 = mContext.getResources().getString(R.string.call_duration);
        String st2 = mContext.getResources().getString(R.string.Refused);

        String st3 = mContext.getResources().getString(R.string.The_other_party_has_refused_to);

        String st4 = mContext.getResources().getString(R.string.The_other_is_not_online);
        String st5 = mContext.getResources()
                .getString(R.string.The_other_is_on_the_phone);
        String st6 = mContext.getResources()
                .getString(R.string.The_other_party_did_not_answer);
        String st7 = mContext.getResources().getString(R.string.did_not_answer);
        String st8 = mContext.getResources().getString(R.string.Has_been_cancelled);

        EMTextMessageBody body;
        switch (state) {
            case NORMAL: {
                body = new EMTextMessageBody(st1 + durationString);
                break;
            }
            case REFUSED: {
                body = new EMTextMessageBody(st2);
                break;
            }
            case BEREFUSED: {
                body = new EMTextMessageBody(st3);
                break;
            }
            case OFFLINE: {
                body = new EMTextMessageBody(st4);
                break;
            }
            case BUSY: {
                body = new EMTextMessageBody(st5);
                break;
            }
            case NO_RESPONSE: {
                body = new EMTextMessageBody(st6);
                break;
            }
            case UNANSWERED: {
                body = new EMTextMessageBody(st7);
                break;
            }
            case VERSION_NOT_SAME: {
                body = new EMTextMessageBody(Strings.getString(R.string.call_version_inconsistent));
                break;
            }
            case SERVICE_ARREARAGES: {
                body = new EMTextMessageBody("service arrearages");
                break;
            }
            case SERVICE_NOT_ENABLE: {
                body = new EMTextMessageBody("service not enable");
                break;
            }
            case CANCELLED:
            default:
                body = new EMTextMessageBody(st8);
                break;
        }
        // An mType of 0 marks a voice call, and any other value marks a video call.
        if (info.mType == 0) {
            message.setAttribute("is_voice_call", true);
        } else {
            message.setAttribute("is_video_call", true);
        }
        message.addBody(body);
        // A fresh random UUID gives each saved record its own message id, and SUCCESS status marks
        // the stored message as successful rather than pending.
        message.setMsgId(UUID.randomUUID().toString());
        message.setStatus(EMMessage.Status.SUCCESS);
        EMClient.getInstance().chatManager().saveMessage(message);
        if (state != CallingState.NORMAL)
            return body.getMessage();

        return st0;
    }

}
