/*
 * Keeps the signed-in user's profile and a list of state listeners, and passes user lookups and
 * profile changes on to UserRepository. init must run first, since it prepares the repository and
 * creates the listener list that addListener, removeListener and notifyStateChanged use. The
 * current user is built lazily from the chat client's login name and the nickname and avatar saved
 * in UserPrefs. changeNickname and uploadAvatar update both that cached object and the saved
 * values only after the repository reports success, and reset clears the cached user, the saved
 * values and the fetch flag.
 */
package com.zenlalio.mrec;

import android.content.Context;

import com.easeui.domain.EaseUser;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.List;

public class ContactManager {
    /*
     * sync flag
     */
    private volatile boolean fetching = false;

    private boolean initialized = false;

    protected Context context = null;

    private EaseUser currentUser;

    private List<MrecApp.StateListener> listeners;

    /**
     * Repeated calls return true without initializing again, so the existing listener list and its
     * registrations are kept.
     */
    public synchronized boolean init(Context context) {
        if(initialized){
            return true;
        }
        UserRepository.getInstance().init(context);

        listeners = new ArrayList<MrecApp.StateListener>();

        initialized = true;

        return true;
    }

    public void addListener(MrecApp.StateListener listener) {
        if (listener == null) {
            return;
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MrecApp.StateListener listener) {
        if (listener == null) {
            return;
        }

        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * A call made while another fetch is running returns at once, and its callback is never
     * invoked. The flag is cleared on both success and error. A successful result is dropped
     * without calling back if the conference controller no longer reports a login.
     */
    public void fetchUsers(List<String> usernames, EMValueCallBack<List<EaseUser>> callback){
        synchronized (this) {
            if (fetching){
                return;
            }
            fetching = true;
        }

        UserRepository.getInstance().fetchUsers(usernames, new EMValueCallBack() {
            @Override
            public void onSuccess(Object value) {
                onUsersFetched((List<EaseUser>)value);
            }

            public void onUsersFetched(List<EaseUser> users) {
                fetching = false;
                if (!MrecApp.getConferenceController().isLoggedIn()) {
                    return;
                }

                if (callback != null){
                    callback.onSuccess(users);
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                fetching = false;
                if (callback != null){
                    callback.onError(error, errorMsg);
                }
            }
        });
    }

    public void notifyStateChanged(boolean isOk) {
        for (MrecApp.StateListener listener : listeners) {
            listener.onStateChanged(isOk);
        }
    }

    public synchronized void reset() {
        fetching = false;
        currentUser = null;
        UserPrefs.getInstance().clear();
    }

    /**
     * Built once and then cached. The nickname falls back to the login name when none is saved, so
     * login name user1 with no saved nickname gives nickname user1.
     */
    public synchronized EaseUser getCurrentUser2(){
        if (currentUser == null){
            String username = EMClient.getInstance().getCurrentUser();
            currentUser = new EaseUser(username);
            String nick = getSavedNickname();
            currentUser.setNickname(nick != null ? nick : username);
            currentUser.setAvatar(getSavedAvatar());
        }
        return currentUser;
    }

    public boolean changeNickname(String nickname) {
        boolean success = UserRepository.getInstance().changeNickname(nickname);
        if(success){
            saveNickname(nickname);
        }
        return success;
    }

    public String uploadAvatar(byte[] imgBytes) {
        String url = UserRepository.getInstance().uploadAvatar(imgBytes);
        if(url != null){
            saveAvatar(url);
        }
        return url;
    }

    public void fetchUser(String username, EMValueCallBack<EaseUser> callback) {
        UserRepository.getInstance().fetchUser(username, callback);
    }

    private void saveNickname(String nick){
        getCurrentUser2().setNickname(nick);
        UserPrefs.getInstance().setNickname(nick);
    }

    private void saveAvatar(String avatar){
        getCurrentUser2().setAvatar(avatar);
        UserPrefs.getInstance().setAvatar(avatar);
    }

    private String getSavedNickname(){
        return UserPrefs.getInstance().getNickname();
    }

    private String getSavedAvatar(){
        return UserPrefs.getInstance().getAvatar();
    }
}
