// Stand-in for the Hyphenate chat SDK's EMContactManager (com.hyphenate, not served by any registry): friends and the
// blacklist kept in memory. A friend request counts as accepted at once: the contact listener is
// told the friend was added.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private final List<String> contacts = new ArrayList<>();
    private final List<String> blackList = new ArrayList<>();
    private EMContactListener contactListener;

    EMContactManager() {
    }

    public synchronized void addContact(String username, String reason) throws HyphenateException {
        if (!contacts.contains(username)) {
            contacts.add(username);
            if (contactListener != null) {
                contactListener.onContactAdded(username);
            }
        }
    }

    public void setContactListener(EMContactListener listener) {
        contactListener = listener;
    }

    public synchronized List<String> getAllContactsFromServer() throws HyphenateException {
        return new ArrayList<>(contacts);
    }

    public synchronized void deleteContact(String username) throws HyphenateException {
        contacts.remove(username);
    }

    public synchronized void addUserToBlackList(String username, boolean both) throws HyphenateException {
        if (!blackList.contains(username)) {
            blackList.add(username);
        }
    }

    public synchronized List<String> getBlackListUsernames() {
        return new ArrayList<>(blackList);
    }
}
