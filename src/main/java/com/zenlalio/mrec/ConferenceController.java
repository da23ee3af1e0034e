package com.zenlalio.mrec;

import com.easeui.domain.EaseUser;
import com.hyphenate.EMContactListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The chat session helper: whether the chat client is signed in, the chat contacts by user name,
 * and the listeners told when the contact lists change.
 */
public class ConferenceController implements EMContactListener {
    private static ConferenceController instance = null;

    private final Hashtable<String, EaseUser> contactList = new Hashtable<>();
    private String contactListUser;
    private final List<MrecApp.StateListener> contactSyncListeners = new ArrayList<>();
    private final List<MrecApp.StateListener> contactRefreshListeners = new ArrayList<>();

    public static synchronized ConferenceController getInstance() {
        if (instance == null) {
            instance = new ConferenceController();
        }
        return instance;
    }

    private ConferenceController() {
        EMClient.getInstance().contactManager().setContactListener(this);
    }

    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedIn();
    }

    /** The chat contacts of the signed-in user, read from the chat client once signed in; friends added later join through onContactAdded. */
    public synchronized Map<String, EaseUser> getContactMap() {
        String user = EMClient.getInstance().getCurrentUser();
        if (user != null && !user.equals(contactListUser)) {
            contactList.clear();
            try {
                for (String username : EMClient.getInstance().contactManager().getAllContactsFromServer()) {
                    contactList.put(username, new EaseUser(username));
                }
                contactListUser = user;
            } catch (HyphenateException e) {
                LogHelper.logError("contacts: " + e.getMessage());
            }
        }
        return contactList;
    }

    /** A friend was added: into the contact map, and the contact screens are told. */
    @Override
    public void onContactAdded(String username) {
        contactList.put(username, new EaseUser(username));
        notifyContactRefresh();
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
        notifyContactRefresh();
    }

    private void notifyContactRefresh() {
        for (MrecApp.StateListener listener : new ArrayList<>(contactRefreshListeners)) {
            listener.onStateChanged(true);
        }
    }
}
