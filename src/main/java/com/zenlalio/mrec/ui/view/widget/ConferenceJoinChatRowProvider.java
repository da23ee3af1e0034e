/*
 * Chat-row presenter for messages carrying em_conference_id and em_conference_password attributes.
 * They are drawn with the same ChatRowConferenceInvite row as invitations. A bubble tap joins
 * through the application's joinInvitedConference, passing the message sender's id.
 */
package com.zenlalio.mrec.ui.view.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.easeui.widget.chatrow.EaseChatRow;
import com.easeui.widget.presenter.EaseChatRowPresenter;
import com.hyphenate.chat.EMMessage;
import com.zenlalio.mrec.MrecApp;

public class ConferenceJoinChatRowProvider extends EaseChatRowPresenter {
    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new ChatRowConferenceInvite(context, message, position, adapter);
    }

    @Override
    public void onBubbleClick(EMMessage message) {
        super.onBubbleClick(message);
        String conferenceId = message.getStringAttribute("em_conference_id", "");
        String password = message.getStringAttribute("em_conference_password", "");
        message.getIntAttribute("em_conference_type", 0);
        // This path passes getFrom where the invite presenter passes an extension string, and it
        // calls a different join method.
        MrecApp.getInstance().joinInvitedConference(conferenceId, password, message.getFrom());

    }
}
