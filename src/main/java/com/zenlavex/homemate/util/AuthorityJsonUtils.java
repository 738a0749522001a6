/*
 * Converts lists of rooms, devices, scenes and authority records into JSON arrays of small
 * objects, each pairing an id key with an isAuthorized value. Room and device lists are always
 * written as 0 and scene lists always as 1. DeviceAuthority and ObjAuthority map their boolean to
 * 1 or 0, and BaseAuthority's field is written as it stands. Each method walks its list by index,
 * so array order follows list order and an empty list gives an empty array. JSONException from put
 * is passed on to the caller.
 */
package com.zenlavex.homemate.util;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.authority.BaseAuthority;
import com.zenlavex.homemate.bo.authority.DeviceAuthority;
import com.zenlavex.homemate.bo.authority.ObjAuthority;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转成点到点授权的json
 */
public class AuthorityJsonUtils {

    /**
     * 房间列表未授权空授权数据
     */
    public static JSONArray toRoomAuthJson(List<Room> roomList) throws JSONException {
        final JSONArray roomArray = new JSONArray();
        final int size = roomList.size();
        Room room;
        for (int i = 0; i < size; i++) {
            room = roomList.get(i);
            // Null rooms are skipped, so the array can be shorter than the list. The other
            // converters do not check entries for null.
            if (room != null) {
                JSONObject auth = new JSONObject();
                auth.put("roomId", room.getRoomId());
                // Every room is written as unauthorized, e.g. {"roomId": id, "isAuthorized": 0}.
                auth.put("isAuthorized", 0);
                roomArray.put(auth);
            }
        }
        return roomArray;
    }

    /**
     * 设备列表未授权空数据
     */
    public static JSONArray toDeviceAuthJson(List<Device> deviceList) throws JSONException {
        final JSONArray deviceArray = new JSONArray();
        Device device;
        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            device = deviceList.get(i);
            JSONObject auth = new JSONObject();
            auth.put("deviceId", device.getDeviceId());
            auth.put("isAuthorized", 0);
            deviceArray.put(auth);
        }
        return deviceArray;
    }

    /**
     * 设备授权的json数据
     */
    public static JSONArray toAuthorityJson(List<DeviceAuthority> list) throws JSONException {
        final JSONArray deviceArray = new JSONArray();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            DeviceAuthority deviceAuthority = list.get(i);
            JSONObject auth = new JSONObject();
            auth.put("deviceId", deviceAuthority.getDeviceId());
            // The boolean becomes 1 or 0, e.g. an authorized entry gives {"deviceId": id,
            // "isAuthorized": 1}.
            if (deviceAuthority.isAuthorized()) {
                auth.put("isAuthorized", 1);
            } else {
                auth.put("isAuthorized", 0);
            }
            deviceArray.put(auth);
        }
        return deviceArray;
    }

    /**
     * 场景列表授权json
     */
    public static JSONArray toSceneAuthJson(List<Scene> sceneList) throws JSONException {
        final JSONArray sceneArray = new JSONArray();
        Scene scene;
        int size = sceneList.size();
        for (int i = 0; i < size; i++) {
            scene = sceneList.get(i);
            JSONObject auth = new JSONObject();
            auth.put("sceneNo", scene.getSceneNo());
            // Every scene is written as authorized (1), unlike the room and device lists, which
            // are all written as 0.
            auth.put("isAuthorized", 1);
            sceneArray.put(auth);
        }
        return sceneArray;
    }

    /**
     * 按objId授权的json
     */
    public static JSONArray toObjAuthJson(List<ObjAuthority> list) throws JSONException {
        final JSONArray deviceArray = new JSONArray();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ObjAuthority objAuthority = list.get(i);
            JSONObject auth = new JSONObject();
            // The key is "objId" rather than "deviceId", although the objects otherwise have the
            // same shape as in toAuthorityJson.
            auth.put("objId", objAuthority.getObjId());
            if (objAuthority.isAuthorized()) {
                auth.put("isAuthorized", 1);
            } else {
                auth.put("isAuthorized", 0);
            }
            deviceArray.put(auth);
        }
        return deviceArray;
    }

    public static JSONArray toBaseAuthorityJson(List<BaseAuthority> list) throws JSONException {
        final JSONArray deviceArray = new JSONArray();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            BaseAuthority authority = list.get(i);
            JSONObject auth = new JSONObject();
            auth.put("objId", authority.objId);
            // The field is written as it stands, with no 1/0 conversion in this method.
            auth.put("isAuthorized", authority.isAuthorized);
            deviceArray.put(auth);
        }
        return deviceArray;
    }
}
