/*
 * Builds keys for socket model entries by prefixing the given key, so "x" becomes "socketModel_x".
 * Both searchers call checkContext with each found uid.
 */
package com.zenlavex.searchgateway.cache;

import android.content.Context;
import android.text.TextUtils;

public class SocketModelCache{
    private static final String TAG = SocketModelCache.class.getSimpleName();

    public static void checkContext(Context context, String uid) {
        if(context != null && TextUtils.isEmpty(uid)){
        }
    }

    protected static String socketModelKey(String cacheKey) {
        return "socketModel_" + cacheKey;
    }

}
