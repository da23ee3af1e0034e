/*
 * Owns the single LocalParam shared through getParam and stores it as one Gson JSON string under
 * "param" in the private "local_param" preferences. Until load runs, getParam returns a default
 * LocalParam and save returns false without writing. Callers change the returned object in place
 * and then call save.
 */
package com.zenlalio.mrec.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 本地参数的读取和保存 (SharedPreferences 里的一段 JSON)
 */
public class ParamStore {

    private static ParamStore instance = null;

    private SharedPreferences prefs = null;
    private LocalParam param = new LocalParam();

    public static synchronized ParamStore getInstance() {
        if (instance == null) {
            instance = new ParamStore();
        }
        return instance;
    }

    public void load(Context context) {
        prefs = context.getSharedPreferences("local_param", Context.MODE_PRIVATE);
        String json = prefs.getString("param", null);
        param = json == null ? new LocalParam() : new Gson().fromJson(json, LocalParam.class);
    }

    public LocalParam getParam() {
        return param;
    }

    public boolean save() {
        if (prefs != null) {
            prefs.edit().putString("param", new Gson().toJson(param)).apply();
            return true;
        }
        return false;
    }
}
