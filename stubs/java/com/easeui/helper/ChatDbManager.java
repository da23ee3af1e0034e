// Stand-in for the chat database helper ChatDbManager (com.easeui, a fork of Easemob EaseUI that no registry serves): the messages live
// in the chat SDK stand-in's memory, so deleting removes them there.
package com.easeui.helper;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

public class ChatDbManager {
    private static final ChatDbManager instance = new ChatDbManager();

    public static ChatDbManager getInstance() {
        return instance;
    }

    public void delete(EMMessage message) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(message.conversationId());
        if (conversation != null) {
            conversation.removeMessage(message.getMsgId());
        }
    }

    public void delete(EMConversation conversation) {
        EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true);
    }
}
