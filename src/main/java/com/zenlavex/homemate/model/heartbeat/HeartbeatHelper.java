/*
 * Static heartbeat helpers: one sends a local broadcast on "viCenter_action" carrying the "hb"
 * flag, and the other says whether the last successful heartbeat stored for an id is more than 210
 * seconds old.
 */
package com.zenlavex.homemate.model.heartbeat;

import android.content.Context;
import android.content.Intent;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.BroadcastSender;

/**
 * 心跳工具类
 *
 */

public class HeartbeatHelper {

    /**
     * 发送心跳广播
     *
     * @param context
     * @param heartbeatNow
     */
    public static void sendHeartbeatBroadcast(Context context, boolean heartbeatNow) {
        DebugLog.getComm().debug("Notice check heartbeat now:" + heartbeatNow);
        Intent intent = new Intent("viCenter_action");
        intent.putExtra("hb", true);
        BroadcastSender.sendLocalBroadcast(context, intent);
    }

    public static boolean isHeartbeatOverdue(String uid) {
        int heartbeatTime = HeartbeatTimeStore.getHeartbeatTime(uid);
        int now = (int) (System.currentTimeMillis() / 1000);
        // Both values are whole seconds. For example, a stored 1000 and a current 1211 give 211,
        // which is overdue, while a gap of exactly 210 is not.
        int timeInterv = now - heartbeatTime;
        DebugLog.getCommAlt().debug("心跳包执行成功后的间隔时间：" + timeInterv + "s");
        return timeInterv > 210;
    }
}
