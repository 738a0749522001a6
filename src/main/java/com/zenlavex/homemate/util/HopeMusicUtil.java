/*
 * Helpers for music devices. One turns a device description in JSON into a binding request built
 * with the current login token. The other flattens song ids for a request.
 */
package com.zenlavex.homemate.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lib.smartlib.HopeLoginBusiness;
import com.zenlavex.homemate.device.HopeMusic.factory.HttpRequestFactory;
import com.zenlavex.homemate.model.device.music.Song;

import java.util.ArrayList;
import java.util.List;

public class HopeMusicUtil {
    /**
     * 从音乐设备的JSON中解析出 comName/deviceSN/deviceCata/deviceName/playerType/parentId，并生成设备绑定请求
     *
     * @param uri
     * @return [deviceSN_deviceCata, 绑定请求]
     */
    public static String[] parseDeviceBinding(String uri) {
        String[] requestUri = new String[2];
        String comName;
        String deviceSn;
        String deviceCat;
        String deviceName;
        String playerType;
        long parentId;
        final JsonParser parser = new JsonParser();
        try {
            // A missing key makes get return null, and the resulting NullPointerException is
            // caught. JSON that is not an object raises IllegalStateException, and malformed text
            // raises JsonParseException. In each caught case both array slots stay null, because
            // they are assigned only after the request is built.
            final JsonElement jsonTree = parser.parse(uri);
            JsonObject jsonObject = jsonTree.getAsJsonObject();
            comName = jsonObject.get("comName").getAsString();
            deviceSn = jsonObject.get("deviceSN").getAsString();
            deviceCat = jsonObject.get("deviceCata").getAsString();
            deviceName = jsonObject.get("deviceName").getAsString();
            playerType = jsonObject.get("playerType").getAsString();
            parentId = jsonObject.get("parentId").getAsLong();
            String ret = HttpRequestFactory.deviceBinding(HopeLoginBusiness.getInstance().getToken(), comName, deviceSn, deviceCat, deviceName, playerType, parentId);
            // The serial and category are joined by an underscore; for example, deviceSN "A1" and
            // deviceCata "3" give "A1_3".
            requestUri[0] = deviceSn+ "_" + deviceCat;
            requestUri[1] = ret;
        } catch (IllegalStateException | JsonParseException | NullPointerException e) {

        }

        return requestUri;
    }

    public static String songIdsToString(List<Song> songs) {
        // Null songs and a null list are skipped, so an empty list, not null, reaches
        // listToString.
        List<Integer> songIds = new ArrayList<>();
        if (songs != null) {
            for (Song song : songs) {
                if (song != null) {
                    songIds.add(song.getHopeMusicId());
                }
            }
        }
        return IdGenerator.listToString(songIds);
    }
}
