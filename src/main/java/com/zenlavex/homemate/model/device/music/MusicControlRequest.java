/*
 * Builds and sends "song control" orders to a music player. Every public method starts from the
 * base JSON of buildControlCommand. It sets value1 to the action code and, for actions that take
 * one, value2; play orders also set value3. The JSON then goes through getCommand and request. A
 * JSONException while building is logged and reported through callbackFail(1) instead of thrown.
 * Success and failure replies both end in handleEvent, which is empty here, so a subclass must
 * override it to see results.
 */
package com.zenlavex.homemate.model.device.music;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.json.GsonParser;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends "song control" orders with cmd 15. value1 selects the action: 0 pause, 1 play, 2 play
 * mode, 3 stop, 4 mute on/off, 5 volume, 6 previous, 7 next, 8 report the player's state, 9
 * repeat, 10 shuffle, 11 seek, 12 clear list, 13 sound effect, 14 audio source.
 */
public class MusicControlRequest extends BaseRequest {

    public MusicControlRequest() {
        this.cmd = 15;
    }

    /**
     * 播放歌曲。
     *
     * @param uid
     * @param deviceId
     * @param song
     */
    public void playSong(String uid, String deviceId, Song song) {
        // Plays with play type 0. playSongNext sends exactly the same order.
        playSongWithMode(uid, deviceId, song, 0);
    }

    /**
     * 播放歌曲。
     *
     * @param uid
     * @param deviceId
     * @param song
     * @param playType 播放方式。
     */
    public void playSongWithMode(String uid, String deviceId, Song song, int playType) {
        try {
            JSONObject jsonObject = buildControlCommand(uid, deviceId);
            jsonObject.put("value1", 1);
            // Play is the only order that uses value3: value2 stays 0, and the play type goes in
            // value3.
            jsonObject.put("value2", 0);
            jsonObject.put("value3", playType);
            // A null song still sends the custom key, as an empty string, so the field is never
            // absent.
            String custom = "";
            if (song != null) {
                GsonParser parser = new GsonParser();
                // The song travels as its JSON form in custom, so the device reads the fields of
                // Song from there.
                custom = parser.toJson(song);
            }
            jsonObject.put("custom", custom);
            request(getCommand(jsonObject));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            // Every method in this class reports a build error with the same code 1.
            callbackFail(1);
        }
    }

    public void playSongNext(String uid, String deviceId, Song song) {
        // Identical to playSong: no separate next action is sent, only a play order with type 0.
        playSongWithMode(uid, deviceId, song, 0);
    }

    /**
     * 暂停播放。
     *
     * @param uid
     * @param deviceId
     */
    public void pause(String uid, String deviceId) {
        try {
            JSONObject jsonObject = buildControlCommand(uid, deviceId);
            // Only value1 is set, so this order has no value2 key, unlike those built by
            // sendAction, which always add one.
            jsonObject.put("value1", 0);
            request(getCommand(jsonObject));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            callbackFail(1);
        }
    }

    /**
     * 设置播放模式。
     *
     * @param uid
     * @param deviceId 播放器设备ID。
     * @param playMode 播放模式。
     */
    public void setPlayMode(String uid, String deviceId, int playMode) {
        try {
            JSONObject jsonObject = buildControlCommand(uid, deviceId);
            jsonObject.put("value1", 2);
            // The mode is sent as given. No range check is made here.
            jsonObject.put("value2", playMode);
            request(getCommand(jsonObject));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            callbackFail(1);
        }
    }

    /**
     * 停止播放。
     *
     * @param uid
     * @param deviceId
     */
    public void stop(String uid, String deviceId) {
        try {
            JSONObject jsonObject = buildControlCommand(uid, deviceId);
            jsonObject.put("value1", 3);
            request(getCommand(jsonObject));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            callbackFail(1);
        }
    }

    /**
     * 设置音量。
     *
     * @param uid
     * @param deviceId
     * @param volume
     */
    public void setVolume(String uid, String deviceId, int volume) {
        try {
            JSONObject jsonObject = buildControlCommand(uid, deviceId);
            jsonObject.put("value1", 5);
            // The volume is sent as given, without the clamping that seekTo applies to its value.
            jsonObject.put("value2", volume);
            request(getCommand(jsonObject));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            callbackFail(1);
        }
    }

    /**
     * 播放下一首。
     *
     * @param uid
     * @param deviceId
     */
    public void next(String uid, String deviceId) {
        try {
            JSONObject jsonObject = buildControlCommand(uid, deviceId);
            jsonObject.put("value1", 7);
            request(getCommand(jsonObject));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            callbackFail(1);
        }
    }

    /**
     * 播放上一首。
     *
     * @param uid
     * @param deviceId
     */
    public void previous(String uid, String deviceId) {
        try {
            JSONObject jsonObject = buildControlCommand(uid, deviceId);
            jsonObject.put("value1", 6);
            request(getCommand(jsonObject));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            callbackFail(1);
        }
    }

    /**
     * 设置重复模式。
     *
     * @param uid
     * @param deviceId
     * @param repeatMode
     */
    public void setRepeatMode(String uid, String deviceId, int repeatMode) {
        try {
            JSONObject jsonObject = buildControlCommand(uid, deviceId);
            jsonObject.put("value1", 9);
            jsonObject.put("value2", repeatMode);
            request(getCommand(jsonObject));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            callbackFail(1);
        }
    }

    /**
     * 设置混乱模式。
     *
     * @param uid
     * @param deviceId
     * @param shuffleMode
     */
    public void setShuffleMode(String uid, String deviceId, int shuffleMode) {
        try {
            JSONObject jsonObject = buildControlCommand(uid, deviceId);
            jsonObject.put("value1", 10);
            jsonObject.put("value2", shuffleMode);
            request(getCommand(jsonObject));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            callbackFail(1);
        }
    }

    /**
     * 切换静音。
     */
    public void toggleMute(String uid, String deviceId) {
        // No on or off value is given: value2 is fixed at 0, so every call sends the same action
        // 4.
        sendAction(uid, deviceId, 4, 0);
    }

    /**
     * 查询播放器状态：设备以属性状态上报回答。
     */
    public void queryStatus(String uid, String deviceId) {
        sendAction(uid, deviceId, 8, 0);
    }

    /**
     * 设置音效。
     */
    public void setAudioEffect(String uid, String deviceId, int effect) {
        sendAction(uid, deviceId, 13, effect);
    }

    /**
     * 设置音源。
     */
    public void setAudioSource(String uid, String deviceId, int source) {
        sendAction(uid, deviceId, 14, source);
    }

    /**
     * Shared path for actions 4, 8, 13 and 14. It always writes value2, using 0 when the action
     * takes no value.
     */
    private void sendAction(String uid, String deviceId, int action, int value) {
        try {
            JSONObject jsonObject = buildControlCommand(uid, deviceId);
            jsonObject.put("value1", action);
            jsonObject.put("value2", value);
            request(getCommand(jsonObject));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            callbackFail(1);
        }
    }

    /**
     * 清空播放列表。
     *
     * @param uid
     * @param deviceId
     */
    public void clearPlaylist(String uid, String deviceId) {
        try {
            JSONObject jsonObject = buildControlCommand(uid, deviceId);
            // Like pause, stop, next and previous, this sets only value1 and no value2.
            jsonObject.put("value1", 12);
            request(getCommand(jsonObject));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            callbackFail(1);
        }
    }

    /**
     * 跳到进度。
     *
     * @param uid
     * @param deviceId
     * @param value    跳到进度，小于0时按0处理。
     */
    public void seekTo(String uid, String deviceId, long value) {
        try {
            if (value < 0)
                value = 0;

            JSONObject jsonObject = buildControlCommand(uid, deviceId);
            jsonObject.put("value1", 11);
            // value2 is written as a long here, the only order whose value is not an int.
            jsonObject.put("value2", value);
            request(getCommand(jsonObject));
        } catch (JSONException e) {
            DebugLog.getCommAlt().errorTrace(e);
            callbackFail(1);
        }
    }

    /**
     * Sets the fields every order shares: zero delay, quality of service 1, and defaultResponse
     * and propertyResponse both 0. Callers add the value fields afterwards on the returned object,
     * so a new action only needs its own values.
     */
    private JSONObject buildControlCommand(String uid, String deviceId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", uid);
        jsonObject.put("deviceId", deviceId);
        jsonObject.put("order", "song control");
        jsonObject.put("delayTime", 0);
        jsonObject.put("qualityOfService", 1);
        jsonObject.put("defaultResponse", 0);
        jsonObject.put("propertyResponse", 0);
        return jsonObject;
    }

    @Override
    protected final void onMainThreadSuccessResult(BaseEvent result) {
        // Marked final so subclasses cannot bypass the superclass handling. They see both outcomes
        // only through handleEvent, which runs after it.
        super.onMainThreadSuccessResult(result);
        handleEvent(result);
    }

    @Override
    protected final void onMainThreadFailResult(BaseEvent result) {
        super.onMainThreadFailResult(result);
        handleEvent(result);
    }

    /**
     * 子类覆写，处理音乐控制指令结果。
     *
     * @param result
     */
    public void handleEvent(BaseEvent result) {
    }

}
