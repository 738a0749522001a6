package com.zenlavex.homemate.device.HopeMusic.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * json as a T; null when it is not one.
     */
    public static <T> T parseJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
