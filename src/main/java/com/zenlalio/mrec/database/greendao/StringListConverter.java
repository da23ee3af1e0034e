/*
 * Converts a String list to a Gson JSON array and back; the TypeToken supplies the generic list
 * type when reading.
 */
package com.zenlalio.mrec.database.greendao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Stores a String list as JSON text.
 */
public class StringListConverter {

    public String toJson(List<String> list) {
        return new Gson().toJson(list);
    }

    public List<String> fromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<List<String>>() {}.getType());
    }
}
