/*
 * Maps a device to its room's display name from a table built from a device list, falling back to
 * a localized default for room ids missing from it.
 */
package com.zenlavex.homemate.message;

import android.content.Context;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceRoomNameResolver {
    private String defaultRoomName;
    private Map<String, String> roomNames;

    public DeviceRoomNameResolver(Context context) {
        defaultRoomName = context.getString(R.string.floor_default_room);
        roomNames = new HashMap<>();
    }

    /**
     * Replaces the whole table; until this is first called the map is empty, so every device gets
     * the default name.
     */
    public void setDevices(List<Device> devices) {
        roomNames = RoomFloorHelper.getRoomDisplayNames(devices);
    }

    private String getRoomNameById(String roomId) {
        String roomName = defaultRoomName;
        if (roomNames.containsKey(roomId)) {
            roomName = roomNames.get(roomId);
        }
        return roomName;
    }

    public String getRoomName(Device device) {
        return getRoomNameById(device.getRoomId());
    }
}
