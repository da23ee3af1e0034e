// Stand-in for the Hyphenate chat SDK's EMConversation (com.hyphenate, not served by any registry): the messages with
// one peer, group or room, kept in memory in time order.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    public enum EMSearchDirection {
        UP, DOWN
    }

    private final String id;
    private final EMConversationType type;
    final List<EMMessage> messages = new ArrayList<>();
    int unread;

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    public String conversationId() {
        return id;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type != EMConversationType.Chat;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        return unread;
    }

    public synchronized void markAllMessagesAsRead() {
        unread = 0;
    }

    /** Removes the message; one of the unread (the last received ones) lowers the unread count. */
    public synchronized void removeMessage(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                int receivedFromHere = 0;
                for (EMMessage message : messages.subList(i, messages.size())) {
                    receivedFromHere += message.direct() == EMMessage.Direct.RECEIVE ? 1 : 0;
                }
                if (messages.remove(i).direct() == EMMessage.Direct.RECEIVE && receivedFromHere <= unread) {
                    unread--;
                }
                return;
            }
        }
    }

    /**
     * Up to maxCount text messages containing keywords (from the given sender, if any), before
     * (UP) or after (DOWN) timeStamp, the nearest first.
     */
    public synchronized List<EMMessage> searchMsgFromDB(String keywords, long timeStamp, int maxCount, String from,
                                                        EMSearchDirection direction) {
        List<EMMessage> found = new ArrayList<>();
        List<EMMessage> ordered = new ArrayList<>(messages);
        if (direction == EMSearchDirection.UP) {
            Collections.reverse(ordered);
        }
        for (EMMessage message : ordered) {
            boolean inRange = direction == EMSearchDirection.UP ? message.getMsgTime() <= timeStamp : message.getMsgTime() >= timeStamp;
            if (found.size() < maxCount && inRange && (from == null || from.equals(message.getFrom()))
                    && message.getBody() instanceof EMTextMessageBody
                    && ((EMTextMessageBody) message.getBody()).getMessage().contains(keywords)) {
                found.add(message);
            }
        }
        return found;
    }

    /** Adds the message in time order; one that came in counts as unread. */
    synchronized void insert(EMMessage message) {
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            unread++;
        }
        int i = messages.size();
        while (i > 0 && messages.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        messages.add(i, message);
    }
}
