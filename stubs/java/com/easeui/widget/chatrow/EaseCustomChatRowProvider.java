// Stand-in for EaseCustomChatRowProvider (com.easeui, a fork of Easemob EaseUI that no registry serves): supplies the chat list's own row
// kinds.
package com.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.easeui.widget.presenter.EaseChatRowPresenter;
import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {
    /** How many custom row kinds there are; kinds are numbered from 1. */
    int getCustomChatRowTypeCount();

    /** The message's custom row kind, or 0 for a built-in row. */
    int getCustomChatRowType(EMMessage message);

    EaseChatRowPresenter getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
