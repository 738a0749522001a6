/*
 * Remembers the room chosen for each device, under either a device-only key or a key that combines
 * the family and device ids. Values live in a private SharedPreferences file with synchronous
 * commits. Reads fall back to allRoom for the device-only key and to the current family id for the
 * family key.
 */
package com.zenlavex.homemate.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.StringUtil;

/**
 * 设备房间
 */
public class RoomStore {


    /**
     * Skips the write when context is null or deviceId is empty.
     */
    public static void saveRoom(Context context, String deviceId, String room) {
        if (context != null && !StringUtil.isEmpty(deviceId)) {
            SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(legacyRoomKey(deviceId), room);
            editor.commit();
        }
    }

    public static String getRoom(Context context, String deviceId) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
            return sp.getString(legacyRoomKey(deviceId), "allRoom");
        }
        return "allRoom";
    }

    public static void saveRoomForFamily(Context context, String familyId, String deviceId, String room) {
        if (context != null && !StringUtil.isEmpty(familyId) && !StringUtil.isEmpty(deviceId)) {
            SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(roomKey(familyId + "_" + deviceId), room);
            editor.commit();
        }
    }

    /**
     * The fallback is the current family id rather than a room name, both when nothing is stored
     * and when context is null.
     */
    public static String getRoomForFamily(Context context, String familyId, String deviceId) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
            return sp.getString(roomKey(familyId + "_" + deviceId), FamilyManager.getCurrentFamilyId());
        }
        return FamilyManager.getCurrentFamilyId();
    }

    /**
     * Example: family f1 and device d1 give roomStore_f1_d1.
     */
    private static String roomKey(String familyDeviceId) {
        return "roomStore_" + familyDeviceId;
    }

    private static String legacyRoomKey(String deviceId) {
        // Example: device d1 gives roomStore__d1, with two underscores.
        return "roomStore_" + "_" + deviceId;
    }
}
