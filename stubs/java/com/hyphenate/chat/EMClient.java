// Stand-in for the Hyphenate chat SDK's EMClient (com.hyphenate, not served by any registry). There is no chat cloud:
// any user name and password sign in (an account need not exist first), and the managers keep
// their state in memory for the running process. As the SDK's auto-login does, the signed-in user
// is kept in the app's storage, so the next start of the app is signed in as that user.
package com.hyphenate.chat;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMPushManager pushManager = new EMPushManager();

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    public void createAccount(String username, String password) throws HyphenateException {
        if (username == null || username.isEmpty()) {
            throw new HyphenateException(205, "Invalid user name");
        }
    }

    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty()) {
            callback.onError(101, "Invalid user name");
            return;
        }
        store().edit().putString("user", username).apply();
        callback.onSuccess();
    }

    public String getCurrentUser() {
        return store().getString("user", null);
    }

    public boolean isLoggedIn() {
        return getCurrentUser() != null;
    }

    /** Connected while signed in: there is no link that could drop. */
    public boolean isConnected() {
        return isLoggedIn();
    }

    /** The SDK's own storage in the app; the app hands the stand-in no context, so it takes the running application's. */
    private static SharedPreferences store() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("hyphenate", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void sendHMSPushTokenToServer(String token) {
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMPushManager pushManager() {
        return pushManager;
    }
}
