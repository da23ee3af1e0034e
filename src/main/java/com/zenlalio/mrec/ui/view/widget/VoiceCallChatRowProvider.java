/*
 * Chat-row presenter that renders voice-call messages through ChatRowVoiceCall. It overrides only
 * row creation, so bubble clicks keep EaseChatRowPresenter's default handling.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.easeui.widget.chatrow.EaseChatRow;
import com.easeui.widget.presenter.EaseChatRowPresenter;
import com.hyphenate.chat.EMMessage;

public class VoiceCallChatRowProvider extends EaseChatRowPresenter {
    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new ChatRowVoiceCall(context, message, position, adapter);
    }

}
