/*
 * Provides one eagerly created GsonManager that builds a single Gson on the first getGson call and
 * returns that same instance afterwards.
 */
package com.zenlavex.homemate.common.util;

import com.google.gson.Gson;

public class GsonManager {
    private static GsonManager instance = new GsonManager();
    private Gson gson;

    public static GsonManager getInstance() {
        return instance;
    }

    public Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
