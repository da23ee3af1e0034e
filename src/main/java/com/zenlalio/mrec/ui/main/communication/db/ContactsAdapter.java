package com.zenlalio.mrec.ui.main.communication.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The friend requests not yet answered, by the requesting user name, kept in SharedPreferences.
 */
public class ContactsAdapter {
    private final SharedPreferences prefs;

    public ContactsAdapter(Context context) {
        prefs = context.getSharedPreferences("invite_messages", Context.MODE_PRIVATE);
    }

    public int getCount() {
        return prefs.getAll().size();
    }

    public Set<String> getUsernames() {
        return prefs.getAll().keySet();
    }

    public void deleteByName(String username) {
        prefs.edit().remove(username).apply();
    }
}
