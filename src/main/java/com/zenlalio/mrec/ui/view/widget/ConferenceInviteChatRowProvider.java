/*
 * Chat-row presenter for conference invitation messages. Each such message is drawn with
 * ChatRowConferenceInvite. A bubble tap reads the conference id, password and extension from the
 * message attributes and asks the application to join that conference.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.easeui.widget.chatrow.EaseChatRow;
import com.easeui.widget.presenter.EaseChatRowPresenter;
import com.hyphenate.chat.EMMessage;
import com.zenlalio.mrec.MrecApp;

public class ConferenceInviteChatRowProvider extends EaseChatRowPresenter {
    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new ChatRowConferenceInvite(context, message, position, adapter);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        super.onBubbleClick(message);
        // Each attribute falls back to an empty string when it is absent. joinConference therefore
        // always receives three non-null strings.
        String conferenceId = message.getStringAttribute("conferenceId", "");
        String password = message.getStringAttribute("password", "");
        String extension = message.getStringAttribute("msg_extension", "");


        MrecApp.getInstance().joinConference(conferenceId, password, extension);
    }
}
