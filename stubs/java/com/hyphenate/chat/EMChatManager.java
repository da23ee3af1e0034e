// Stand-in for the Hyphenate chat SDK's EMChatManager (com.hyphenate, not served by any registry). It does the chat
// service's work in memory for the running process: each user's conversations are kept apart, one per
// peer or group; a sent message lands, unread, in the recipient's conversation with the sender (a
// group's in each member's but the sender's, members from the group manager), and when the recipient
// is the signed-in user the message listeners get onMessageReceived. A recall takes the message out of
// the sender's and each recipient's conversation, and tells the listeners when the signed-in user is
// one of them. The rest works on the signed-in user's conversations.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> users = new HashMap<>();
    final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** This user's conversations by peer or group, as the service keeps them (the tests play other users through it). */
    public synchronized Map<String, EMConversation> getAllConversations(String user) {
        Map<String, EMConversation> conversations = users.get(user);
        if (conversations == null) {
            conversations = new LinkedHashMap<>();
            users.put(user, conversations);
        }
        return conversations;
    }

    private Map<String, EMConversation> conversations() {
        return getAllConversations(EMClient.getInstance().getCurrentUser());
    }

    /** The conversation with this id, or null when there is none. */
    public synchronized EMConversation getConversation(String id) {
        return conversations().get(id);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations().get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations().put(id, conversation);
        }
        return conversation;
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations());
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        return conversations().remove(id) != null;
    }

    public synchronized int getUnreadMessageCount() {
        int count = 0;
        for (EMConversation conversation : conversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations().values()) {
            for (EMMessage message : conversation.messages) {
                if (message.getMsgId().equals(msgId)) {
                    return message;
                }
            }
        }
        return null;
    }

    /** Stores the message in its conversation without sending it. */
    public void saveMessage(EMMessage message) {
        save(EMClient.getInstance().getCurrentUser(), message);
    }

    private synchronized void save(String user, EMMessage message) {
        EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.Chat
                ? EMConversation.EMConversationType.Chat
                : message.getChatType() == EMMessage.ChatType.GroupChat
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.ChatRoom;
        Map<String, EMConversation> conversations = getAllConversations(user);
        if (!conversations.containsKey(message.conversationId())) {
            conversations.put(message.conversationId(), new EMConversation(message.conversationId(), type));
        }
        conversations.get(message.conversationId()).insert(message);
    }

    /** Sends the message: the sender's copy is stored as delivered, and each recipient gets a copy coming in. */
    public void sendMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.SUCCESS);
        save(message.getFrom(), message);
        for (String user : recipients(message)) {
            EMMessage received = message.receivedCopy();
            save(user, received);
            if (user.equals(EMClient.getInstance().getCurrentUser())) {
                for (EMMessageListener listener : listeners) {
                    listener.onMessageReceived(Collections.singletonList(received));
                }
            }
        }
    }

    /** The users a message reaches: the peer, or each member of the group (with its owner) but the sender. */
    private List<String> recipients(EMMessage message) {
        List<String> recipients = new ArrayList<>();
        EMGroup group = message.getChatType() == EMMessage.ChatType.GroupChat ? EMClient.getInstance().groupManager().getGroup(message.getTo()) : null;
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            recipients.add(message.getTo());
        } else if (group != null) {
            recipients.add(group.getOwner());
            recipients.addAll(group.getMembers());
        }
        recipients.remove(message.getFrom());
        return recipients;
    }

    /**
     * Recalls the message handed in: it leaves the sender's conversation and each recipient's, where still there, and
     * the listeners are told when the signed-in user is the sender or a recipient.
     */
    public void recallMessage(EMMessage message) throws HyphenateException {
        List<String> users = recipients(message);
        users.add(0, message.getFrom());
        String received = message.receivedCopy().conversationId();
        for (String user : users) {
            EMConversation conversation;
            synchronized (this) {
                conversation = getAllConversations(user).get(user.equals(message.getFrom()) ? message.conversationId() : received);
            }
            if (conversation != null) {
                conversation.removeMessage(message.getMsgId());
            }
        }
        if (users.contains(EMClient.getInstance().getCurrentUser())) {
            for (EMMessageListener listener : listeners) {
                listener.onMessageRecalled(Collections.singletonList(message));
            }
        }
    }
}
