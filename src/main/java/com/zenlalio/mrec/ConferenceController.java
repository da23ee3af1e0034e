package com.zenlalio.mrec;

import com.easeui.domain.EaseUser;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The chat session helper: whether the chat client is signed in, the chat contacts by user name,
 * and the listeners told when the contact lists change.
 */
public class ConferenceController {
    private static ConferenceController instance = null;

    private final Hashtable<String, EaseUser> contactList = new Hashtable<>();
    private final List<MrecApp.StateListener> contactSyncListeners = new ArrayList<>();
    private final List<MrecApp.StateListener> contactRefreshListeners = new ArrayList<>();

    public static synchronized ConferenceController getInstance() {
        if (instance == null) {
            instance = new ConferenceController();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedIn();
    }

    public Map<String, EaseUser> getContactMap() {
        return contactList;
    }

    public void addContactSyncListener(MrecApp.StateListener listener) {
        contactSyncListeners.add(listener);
    }

    public void removeContactSyncListener(MrecApp.StateListener listener) {
        contactSyncListeners.remove(listener);
    }

    public void addContactRefreshListener(MrecApp.StateListener listener) {
        contactRefreshListeners.add(listener);
    }

    public void removeContactRefreshListener(MrecApp.StateListener listener) {
        contactRefreshListeners.remove(listener);
    }

    /** The chat client keeps its contacts itself, so they are in sync once it is signed in. */
    public boolean isSyncDone() {
        return isLoggedIn();
    }

    public boolean isSyncing() {
        return false;
    }

    /** A chat group was created: the contact screens are told to show it. */
    public void addGroup(String groupId, String groupName, String desc) {
        for (MrecApp.StateListener listener : new ArrayList<>(contactRefreshListeners)) {
            listener.onStateChanged(true);
        }
    }
}
