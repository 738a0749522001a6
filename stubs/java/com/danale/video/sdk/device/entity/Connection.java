// Stand-in for the Danale camera SDK (not served): a plain stand-in, only what the app calls. There is
// no camera service here: a session logs in with the token it is given, its device list is the
// family's cameras of danale/cameras.json and those added through it (kept in the app's
// preferences), and every connection and player call reports its outcome back to the caller's
// handler on the main thread.
// A connection answers as its camera of danale/cameras.json: live video, audio, talk-back, quality and
// PTZ commands succeed (the stream carries no frames), the SD card is the one listed there (formatting
// fails without one) with its recordings (played on request), the record plan and time zone are kept as set.
package com.danale.video.sdk.device.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import android.os.Handler;
import android.os.Looper;

import com.danale.video.jni.DanaDevSession;
import com.danale.video.sdk.device.constant.DeviceCmd;
import com.danale.video.sdk.device.constant.PTZ;
import com.danale.video.sdk.device.handler.DeviceResultHandler;
import com.danale.video.sdk.device.result.DeviceResult;
import com.danale.video.sdk.device.result.GetDeviceDetailsResult;
import com.danale.video.sdk.device.result.GetRecordListResult;
import com.danale.video.sdk.device.result.GetRecordPlanResult;
import com.danale.video.sdk.device.result.GetTimeInfoResult;
import com.danale.video.sdk.device.result.SearchLanDeviceResult;
import com.danale.video.sdk.device.result.StartLiveVideoResult;
import com.danale.video.sdk.platform.constant.DeviceType;
import com.danale.video.sdk.player.DanalePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class Connection {

    public interface LiveAudioReceiver {
        void onReceiveAudio(byte[] data);
    }

    public interface OnConnectionErrorListener {
        void onConnectionError();
    }

    /** Error code of a command the camera cannot carry out (no SD card). */
    public static final int ERROR_NO_SDCARD = 5;
    /** Error code of a recording the SD card does not hold. */
    public static final int ERROR_NO_RECORD = 6;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<RecordPlan> recordPlans = new ArrayList<>();
    private TimeZone timeZone = TimeZone.getDefault();
    private final long sdcardSize;
    private long sdcardFree;
    private final List<RecordInfo> records = new ArrayList<>();

    /** The connection to camera deviceId (one per camera, see Device). */
    public Connection(String deviceId) {
        JSONObject camera = camera(deviceId);
        sdcardSize = camera.optLong("sdcardSize");
        sdcardFree = camera.optLong("sdcardFree");
        JSONArray sdRecords = camera.optJSONArray("sdRecords");
        for (int i = 0; sdcardSize > 0 && sdRecords != null && i < sdRecords.length(); i++) {
            records.add(new RecordInfo(sdRecords.optJSONObject(i).optLong("startTime"), sdRecords.optJSONObject(i).optInt("length")));
        }
    }


    /**
     * The cameras on this host's network: those listed in danale/lan.json of the stand-ins' data
     * (-Dstandin.data, else stubs/data), and its waiting ones once AirLink sent them a network; none
     * when there is no such file.
     */
    public static void searchLanDevice(int requestId, DeviceType deviceType, DeviceResultHandler handler) {
        List<LanDevice> found = new ArrayList<>();
        JSONArray cameras = lanCameras();
        for (int i = 0; i < cameras.length(); i++) {
            found.add(new LanDevice(cameras.optJSONObject(i).optString("deviceId")));
        }
        reply(handler, new SearchLanDeviceResult(requestId, found), 0);
    }

    /** The product code a camera on this host's network reports (danale/lan.json); empty when unknown. */
    public static String lanProductCode(String deviceId) {
        JSONArray cameras = lanCameras();
        for (int i = 0; i < cameras.length(); i++) {
            if (cameras.optJSONObject(i).optString("deviceId").equals(deviceId)) {
                return cameras.optJSONObject(i).optString("productCode");
            }
        }
        return "";
    }

    private static JSONArray lanCameras() {
        JSONObject lan = readData("danale/lan.json");
        JSONArray cameras = lan.optJSONArray("lanDevices") != null ? lan.optJSONArray("lanDevices") : new JSONArray();
        JSONArray waiting = lan.optJSONArray("waiting");
        JSONObject network = lan.optJSONObject("network");
        boolean joined = network != null && network.optString("ssid").equals(AirLink.sentSsid())
                && network.optString("password").equals(AirLink.sentPassword());
        for (int i = 0; waiting != null && joined && i < waiting.length(); i++) {
            cameras.put(waiting.optJSONObject(i));
        }
        return cameras;
    }

    /** The cameras on the family's camera account (danale/cameras.json). */
    public static JSONArray cameras() {
        JSONArray cameras = readData("danale/cameras.json").optJSONArray("cameras");
        return cameras != null ? cameras : new JSONArray();
    }

    /** The entry of camera deviceId in danale/cameras.json; empty when it is not listed. */
    public static JSONObject camera(String deviceId) {
        JSONArray cameras = cameras();
        for (int i = 0; i < cameras.length(); i++) {
            if (cameras.optJSONObject(i).optString("deviceId").equals(deviceId)) {
                return cameras.optJSONObject(i);
            }
        }
        return new JSONObject();
    }

    /** A file of the stand-ins' data (-Dstandin.data, else stubs/data); empty when there is none. */
    private static JSONObject readData(String name) {
        String dir = System.getProperty("standin.data");
        File file = new File(dir != null ? dir : new File("stubs/data").isDirectory() ? "stubs/data" : "/work/main/stubs/data",
                name);
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (IOException | JSONException e) {
            // no such file: nothing is there
            return new JSONObject();
        }
    }

    /** The stand-in connection never breaks, so the listener is never called. */
    public void setOnConnectionErrorListener(OnConnectionErrorListener listener) {
    }

    public void startLiveVideo(int requestId, final int channel, int quality, final DanalePlayer player,
                               DeviceResultHandler handler) {
        reply(handler, new StartLiveVideoResult(requestId, new StartLiveVideoResult.VideoInfo(1280, 720)), 0);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                player.onStreamStarted(channel);
            }
        });
    }

    public void stopLiveVideo(int requestId, int channel, DanalePlayer player, DeviceResultHandler handler) {
        player.stop(false);
        reply(handler, new DeviceResult(requestId, DeviceCmd.stopLiveVideo), 0);
    }

    public void startLiveAudio(int requestId, int channel, DanaDevSession.AudioInfo audioInfo, DanalePlayer player,
                               DeviceResultHandler handler) {
        reply(handler, new DeviceResult(requestId, DeviceCmd.startLiveAudio), 0);
    }

    public void stopLiveAudio(int requestId, int channel, DeviceResultHandler handler) {
        reply(handler, new DeviceResult(requestId, DeviceCmd.stopLiveAudio), 0);
    }

    public void startTalkBack(int requestId, int channel, int codec, int sampleRate, int sampleBit, int track,
                              DanaDevSession.TalkBackInfo info, DeviceResultHandler handler) {
        reply(handler, new DeviceResult(requestId, DeviceCmd.startTalkBack), 0);
    }

    public void stopTalkBack(int requestId, int channel, DeviceResultHandler handler) {
        reply(handler, new DeviceResult(requestId, DeviceCmd.stopTalkBack), 0);
    }

    public void sendTalkBackData(int channel, byte[] data) {
    }

    public void setVideoQuality(int requestId, int channel, int quality, DeviceResultHandler handler) {
        reply(handler, new DeviceResult(requestId, DeviceCmd.setVideoQuality), 0);
    }

    public void ptzCtrl(int requestId, int channel, PTZ command, DeviceResultHandler handler) {
        reply(handler, new DeviceResult(requestId, DeviceCmd.ptzCtrl), 0);
    }

    public void getDeviceDetail(int requestId, int channel, DeviceResultHandler handler) {
        reply(handler, new GetDeviceDetailsResult(requestId, new DeviceDetails(sdcardSize, sdcardFree)), 0);
    }

    /** The SD card's recordings (danale/cameras.json "sdRecords"), newest first; none without a card. */
    public void getRecordList(int requestId, int channel, DeviceResultHandler handler) {
        List<RecordInfo> list = new ArrayList<>(records);
        Collections.sort(list, (a, b) -> Long.compare(b.getStartTime(), a.getStartTime()));
        reply(handler, new GetRecordListResult(requestId, list), 0);
    }

    /** Plays in player the SD card's recording that starts at startTime; fails when the card holds none such. */
    public void startRecordVideo(int requestId, final int channel, long startTime, final DanalePlayer player,
                                 DeviceResultHandler handler) {
        boolean held = false;
        for (RecordInfo record : records) {
            held |= record.getStartTime() == startTime;
        }
        reply(handler, new DeviceResult(requestId, DeviceCmd.startRecordVideo), held ? 0 : ERROR_NO_RECORD);
        if (held) {
            MAIN.post(() -> player.onStreamStarted(channel));
        }
    }

    /** Empties the SD card (its recordings too); fails without one. */
    public void formatSdcard(int requestId, int deviceType, DeviceResultHandler handler) {
        if (sdcardSize > 0) {
            sdcardFree = sdcardSize;
            records.clear();
        }
        reply(handler, new DeviceResult(requestId, DeviceCmd.formatSdcard), sdcardSize > 0 ? 0 : ERROR_NO_SDCARD);
    }

    public void getRecordPlan(int requestId, int channel, DeviceResultHandler handler) {
        reply(handler, new GetRecordPlanResult(requestId, new ArrayList<>(recordPlans)), 0);
    }

    public void setRecordPlan(int requestId, int channel, RecordPlan plan, DeviceResultHandler handler) {
        recordPlans.clear();
        recordPlans.add(plan);
        reply(handler, new DeviceResult(requestId, DeviceCmd.setRecordPlan), 0);
    }

    /** The camera's clock is the host's; its zone is the last one set. */
    public void getTimeInfo(int requestId, int channel, DeviceResultHandler handler) {
        TimeInfo info = new TimeInfo(System.currentTimeMillis() / 1000, timeZone, "", "");
        reply(handler, new GetTimeInfoResult(requestId, info), 0);
    }

    public void setTimeInfo(int requestId, int channel, TimeInfo timeInfo, DeviceResultHandler handler) {
        timeZone = timeInfo.getTimeZone();
        reply(handler, new DeviceResult(requestId, DeviceCmd.setTimeInfo), 0);
    }

    /**
     * Hands result to handler (may be null) on the main thread: success for errorCode 0.
     */
    private static void reply(final DeviceResultHandler handler, final DeviceResult result, final int errorCode) {
        if (handler == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result, errorCode);
                }
            }
        });
    }
}
