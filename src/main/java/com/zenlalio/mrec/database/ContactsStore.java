/*
 * Keeps the contact list in a public in-memory list and stores it as one Gson JSON string under
 * the key "contacts" in the private "contacts" preferences. load must run first: save writes
 * nothing until load has opened the preferences. load replaces the list with the stored contents,
 * or leaves it empty when nothing is stored.
 */
package com.zenlalio.mrec.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlalio.mrec.comm.entity.ContactsBean;

import java.util.ArrayList;

/**
 * 通讯录, 保存在 SharedPreferences 里
 */
public class ContactsStore {

    private static ContactsStore instance = null;

    private SharedPreferences prefs = null;
    public ArrayList<ContactsBean.DataBeanX.DataBean> contacts = new ArrayList<>();

    public static synchronized ContactsStore getInstance() {
        if (instance == null) {
            instance = new ContactsStore();
        }
        return instance;
    }

    public void load(Context context) {
        prefs = context.getSharedPreferences("contacts", Context.MODE_PRIVATE);
        String json = prefs.getString("contacts", null);
        contacts.clear();
        if (json != null) {
            contacts.addAll((ArrayList<ContactsBean.DataBeanX.DataBean>) new Gson().fromJson(json,
                    new TypeToken<ArrayList<ContactsBean.DataBeanX.DataBean>>() {}.getType()));
        }
    }

    public void save() {
        if (prefs != null) {
            prefs.edit().putString("contacts", new Gson().toJson(contacts)).apply();
        }
    }
}
