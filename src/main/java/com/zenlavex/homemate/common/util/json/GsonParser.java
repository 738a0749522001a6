/*
 * Implements JsonConverter on top of a single lazily built Gson whose int and Integer handling
 * goes through IntTypeAdapter. The fromJson variants and fromJsonArray catch JsonSyntaxException,
 * log the input and the target type through DebugLog.getAsh(), and return null. fromJsonList turns
 * that null into an empty list.
 */
package com.zenlavex.homemate.common.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.zenlavex.homemate.common.log.DebugLog;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 功能:gson解析json
 */
public class GsonParser extends JsonConverter {

    /**
     * Built on the first getGson call and then reused by every method.
     */
    private Gson gson;

    @Override
    public String toJson(Object object) {
        Gson gson = getGson();
        return gson.toJson(object);
    }

    @Override
    public <T> T fromJson(String json, Class<T> clazz) {
        T t = null;
        try {
            t = getGson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            DebugLog.getAsh().error("parse json \"" + json + "\" to " + clazz.getSimpleName() + " causes wrong:" + e.getMessage());
        }
        return t;
    }

    @Override
    public <T> T fromJson(String json, Type type) {
        T t = null;
        try {
            t = getGson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            DebugLog.getAsh().error("parse json \"" + json + "\" to " + type.toString() + " causes wrong:" + e.getMessage());
        }
        return t;
    }

    public <T> T[] fromJsonArray(String json, Class<T[]> clazz) {
        T[] t = null;
        try {
            t = getGson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            DebugLog.getAsh().error("parse json \"" + json + "\" to " + clazz.getSimpleName() + " causes wrong:" + e.getMessage());
        }
        return t;
    }

    @Override
    public <T> List<T> fromJsonList(String json, Class<T[]> clazz) {
        T[] t = fromJsonArray(json, clazz);
        // Arrays.asList gives a fixed-size list backed by the parsed array; the empty-list
        // fallback cannot be modified.
        return t == null ? Collections.<T>emptyList() : Arrays.asList(t);
    }


    private Gson getGson() {
        if (gson == null) {
            // The adapter is registered for both the boxed and the primitive int type, because
            // Gson looks up adapters by exact type.
            gson = new GsonBuilder()
                    .registerTypeAdapter(Integer.class, new IntTypeAdapter())
                    .registerTypeAdapter(int.class, new IntTypeAdapter())
                    .create();
        }
        return gson;
    }


}
