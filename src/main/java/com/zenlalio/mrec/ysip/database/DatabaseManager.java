/*
 * Keeps one SipLocalParam in memory and stores it as JSON under the "param" key of the private
 * "sip_param" preferences. save writes nothing while prefs is null, so load must run first; until
 * then getParam returns defaults.
 */
package com.zenlalio.mrec.ysip.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SIP 参数的读取和保存 (SharedPreferences 里的一段 JSON)
 */
public class DatabaseManager {

    private static DatabaseManager instance = null;

    private SharedPreferences prefs = null;
    private SipLocalParam param = new SipLocalParam();

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public void load(Context context) {
        prefs = context.getSharedPreferences("sip_param", Context.MODE_PRIVATE);
        String json = prefs.getString("param", null);
        // A missing entry gives a fresh SipLocalParam with empty strings and zero ports.
        param = json == null ? new SipLocalParam() : new Gson().fromJson(json, SipLocalParam.class);
    }

    public SipLocalParam getParam() {
        return param;
    }

    public void save() {
        if (prefs != null) {
            prefs.edit().putString("param", new Gson().toJson(param)).apply();
        }
    }
}
