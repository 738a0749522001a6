/*
 * Fetches string resources through an application context captured once, at class load, so callers
 * need no Context of their own.
 */
package com.zenlavex.homemate.util;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;

/**
 * @Description 提供获取某些资源的帮助类
 */

public class ResourceHelper {
    protected static final Context appContext = ViHomeApplication.getContext();

    public static String getString(int StringResId){
        return  appContext.getString(StringResId);
    }
}
