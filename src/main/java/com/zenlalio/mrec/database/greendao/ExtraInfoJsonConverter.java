/*
 * Converts an Owner to Gson JSON text and back, creating a new Gson for each call.
 */
package com.zenlalio.mrec.database.greendao;

import com.google.gson.Gson;
import com.zenlalio.mrec.database.greendao.a.Owner;

/**
 * Stores an Owner as JSON text.
 */
public class ExtraInfoJsonConverter {

    public String toJson(Owner owner) {
        return new Gson().toJson(owner);
    }

    public Owner fromJson(String json) {
        return new Gson().fromJson(json, Owner.class);
    }
}
