/*
 * Builds each player command as a JSON string through one helper, request. It writes the command
 * name, the token read from HopeLoginBusiness at call time and the player id, then any extra
 * key/value pairs the caller adds. Each public method fixes one command name and its extra fields;
 * source and sound effect are sent by their codes.
 */
package com.zenlavex.homemate.device.HopeMusic.factory;

import com.lib.smartlib.HopeLoginBusiness;
import com.zenlavex.homemate.device.HopeMusic.Bean.MediaSource;
import com.zenlavex.homemate.device.HopeMusic.Bean.SoundEffect;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The requests to the background-music cloud for a player: JSON with the command, the signed-in
 * account's token and the player's id.
 */
public class TcpRequestFactory {

    public static String playRequest(long deviceId) {
        return request("play", deviceId);
    }

    public static String playWithIdRequest(long deviceId, int musicId) {
        return request("playex", deviceId, "musicId", musicId);
    }

    public static String pauseRequest(long deviceId) {
        return request("pause", deviceId);
    }

    public static String prevRequest(long deviceId) {
        return request("prev", deviceId);
    }

    public static String nextRequest(long deviceId) {
        return request("next", deviceId);
    }

    public static String setVolRequest(long deviceId, int vol) {
        return request("volumeset", deviceId, "vol", vol);
    }

    public static String inVolRequest(long deviceId) {
        return request("volumeInc", deviceId);
    }

    public static String setMuteRequest(long deviceId, boolean mute) {
        return request("setMute", deviceId, "mute", mute);
    }

    public static String setSourceRequest(long deviceId, MediaSource source) {
        return request("changeSource", deviceId, "source", source.getCode());
    }

    public static String setPlayModeRequest(long deviceId, int mode) {
        return request("changeMode", deviceId, "mode", mode);
    }

    public static String setSoundEffectRequest(long deviceId, SoundEffect effect) {
        return request("soundEffect", deviceId, "effect", effect.getCode());
    }

    /**
     * Plays on from position (seconds).
     */
    public static String skinProgressRequest(long deviceId, long position) {
        return request("music_play_position", deviceId, "position", position);
    }

    /**
     * The player's state: its song, playing or not, volume, mode, effect, source and position.
     */
    public static String statusRequest(long deviceId) {
        return request("status", deviceId);
    }

    /**
     * Page page (from 1) of size songs of the player.
     */
    public static String songListRequest(long deviceId, int page, int size) {
        return request("songList", deviceId, "page", page, "size", size);
    }

    /**
     * The players bound to the signed-in account.
     */
    public static String deviceListRequest() {
        // Carries deviceId 0 alongside the token.
        return request("deviceList", 0);
    }

    /**
     * keyValues must alternate a String key and its value. For songListRequest this adds page and
     * size after the three common fields.
     */
    private static String request(String cmd, long deviceId, Object... keyValues) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", cmd);
            json.put("token", HopeLoginBusiness.getInstance().getToken());
            json.put("deviceId", deviceId);
            // Steps two at a time: index i is a key and i + 1 is its value.
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
            return json.toString();
        } catch (JSONException e) {
            // A JSON error becomes an unchecked exception, so callers never handle JSONException.
            throw new IllegalStateException(e);
        }
    }
}
