/*
 * Holds a static, thread-safe map from uid to a session string for the whole process. Entries with
 * an empty uid or value are ignored, and later saves overwrite earlier ones.
 */
package com.zenlavex.searchgateway.protocol;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class SessionCache{
    private static ConcurrentHashMap<String, String> CACHE = new ConcurrentHashMap<>();

    public static void saveSession(Context context, String uid, String sessionId) {
        if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(sessionId)){
            CACHE.put(uid, sessionId);
        }
    }

}
