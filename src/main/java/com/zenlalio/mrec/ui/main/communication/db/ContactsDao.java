package com.zenlalio.mrec.ui.main.communication.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat contacts saved on the device, by user name, kept in SharedPreferences.
 */
public class ContactsDao {
    private final SharedPreferences prefs;

    public ContactsDao(Context context) {
        prefs = context.getSharedPreferences("chat_contacts", Context.MODE_PRIVATE);
    }

    public void deleteContact(String username) {
        prefs.edit().remove(username).apply();
    }
}
