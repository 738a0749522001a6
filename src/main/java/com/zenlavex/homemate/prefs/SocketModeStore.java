/*
 * Stores an integer socket mode per uid in "ViHome_SPF", with keys built by socketModelKey from
 * the SocketModelCache parent. Reads and writes hold the same lock. The write uses apply(), so it
 * reaches disk asynchronously, but SharedPreferences makes it visible at once to getSocketMode.
 * The mode defaults to 1, and isDirectMode is true only for a stored 0.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.BuildUtils;
import com.zenlavex.searchgateway.cache.SocketModelCache;

/**
 * 本地保存uid对应的socket模式
 *
 */
public class SocketModeStore extends SocketModelCache {

    /**
     * 设置uid对应的模式
     */
    public static void setSocketMode(Context context, String uid, int mode) {
        if (context == null) {
            // A null context falls back to the application instance, so this setter, unlike the
            // getter, can still write without a caller context.
            context = ViHomeApplication.getInstance();
        }
        if (context != null && !BuildUtils.isEmpty(uid)) {
            DebugLog.logger().debug("Set " + uid + " socketMode to " + mode);
            synchronized (ViHomePro_Lock) {
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        ViHomePro_Config, Context.MODE_PRIVATE).edit();
                editor.putInt(socketModelKey(uid), mode);
                editor.apply();
            }
        }
    }

    /**
     * 获取uid对应的模式，默认为1
     */
    public static int getSocketMode(Context context, String uid){
        int mode = 1;
        if(context != null && !BuildUtils.isEmpty(uid)){
            synchronized (ViHomePro_Lock) {
                SharedPreferences sp = context.getSharedPreferences(ViHomePro_Config,
                        Context.MODE_PRIVATE);
                mode = sp.getInt(socketModelKey(uid), 1);
            }
        }else{
            // Bad input is only logged; the method still returns the default 1.
            DebugLog.logger().error("context:" + context + ",uid:" + uid + ",mode:" + mode);
        }
        return mode;
    }

    /**
     * 是否直连模式（模式为0）
     */
    public static boolean isDirectMode(Context context, String uid){
        if(context != null && !BuildUtils.isEmpty(uid)){
            // Invalid input returns false here instead of reaching getSocketMode's default of 1,
            // which would also give false.
            if (getSocketMode(context, uid) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lock and file name are equal literals, so as interned strings they are one object. Any code
     * locking on "ViHome_SPF" shares this monitor.
     */
    private static final String ViHomePro_Lock = "ViHome_SPF";
    private static final String ViHomePro_Config = "ViHome_SPF";
}
