/*
 * Reads and writes the nickname and avatar strings in the SharedPreferences file "user_prefs",
 * through one lazily created instance. Both getters return null when nothing has been stored yet.
 */
package com.zenlalio.mrec;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The current chat user's nickname and avatar, kept in SharedPreferences.
 */
public class UserPrefs {
    private static UserPrefs instance = null;

    private final SharedPreferences prefs;

    private UserPrefs(Context context) {
        prefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized UserPrefs getInstance() {
        if (instance == null) {
            // Uses the Application object from MrecApp, so the first call must come after
            // MrecApp.onCreate has set it.
            instance = new UserPrefs(MrecApp.getInstance());
        }
        return instance;
    }

    public void clear() {
        // apply() writes to disk asynchronously, but reads made right after it already see the
        // in-memory change.
        prefs.edit().clear().apply();
    }

    public String getNickname() {
        return prefs.getString("nickname", null);
    }

    public void setNickname(String nickname) {
        prefs.edit().putString("nickname", nickname).apply();
    }

    public String getAvatar() {
        return prefs.getString("avatar", null);
    }

    public void setAvatar(String avatar) {
        prefs.edit().putString("avatar", avatar).apply();
    }
}
