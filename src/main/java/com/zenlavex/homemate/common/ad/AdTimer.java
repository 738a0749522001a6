/*
 * Records and measures, per family, the time since a lock event, stored in "ViHome_SPF" under the
 * family id followed by "current_time". recordLockTime writes System.currentTimeMillis, and
 * getLockElapsed subtracts the stored value from the current time; AdServiceHelper compares the
 * result with a 48-hour limit.
 */
package com.zenlavex.homemate.common.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.StringUtil;

public class AdTimer {

    /**
     * 纪录锁定时间
     *
     * @param context
     * @param familyId
     */
    public static void recordLockTime(Context context, String familyId) {
        // A null context or empty family id stores nothing.
        if (context != null && !StringUtil.isEmpty(familyId)) {
            SharedPreferences preferences = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(familyId + "current_time", System.currentTimeMillis());
            editor.commit();
        }

    }

    /**
     * 获取锁定的时间差=当前时间-上一次锁定时间
     *
     * @param context
     * @param familyId
     */
    public static long getLockElapsed(Context context, String familyId) {
        if (context != null && !StringUtil.isEmpty(familyId)) {
            SharedPreferences preferences = context.getSharedPreferences("ViHome_SPF", Context.MODE_PRIVATE);
            // Defaults to 0 when nothing was recorded, so the elapsed value becomes the whole
            // current epoch time in ms, far above any limit.
            long lock_time = preferences.getLong(familyId + "current_time", 0);
            DebugLog.getLockLogger().debug("lock time=" + lock_time);
            return System.currentTimeMillis() - lock_time;
        }
        // A null context or empty family id reads as no time elapsed.
        return 0;
    }

}
