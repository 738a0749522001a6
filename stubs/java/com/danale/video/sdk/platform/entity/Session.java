// Stand-in for the Danale camera SDK (not served): a plain stand-in, only what the app calls. There is
// no camera service here: a session logs in only with a token and secret the app's server handed out
// (the cloud stand-in's cmd 148 hands them to this camera service too), its device list is the
// family's cameras of danale/cameras.json and those added through it (kept in the app's
// preferences), and every connection and player call reports its outcome back to the caller's
// handler on the main thread.
package com.danale.video.sdk.platform.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.danale.video.comm.constant.PushMsgType;
import com.danale.video.comm.entity.AppType;
import com.danale.video.sdk.cloud.storage.constant.CloudState;
import com.danale.video.sdk.cloud.storage.constant.UseType;
import com.danale.video.sdk.cloud.storage.entity.CloudStateInfo;
import com.danale.video.sdk.cloud.storage.entity.UserCloudInfo;
import com.danale.video.sdk.cloud.storage.result.GetCloudStateResult;
import com.danale.video.sdk.cloud.storage.result.GetUserCloudInfoResult;
import com.danale.video.sdk.Danale;
import com.danale.video.sdk.device.entity.Connection;
import com.danale.video.sdk.platform.base.PlatformResult;
import com.danale.video.sdk.platform.constant.AddType;
import com.danale.video.sdk.platform.constant.GetType;
import com.danale.video.sdk.platform.constant.OnlineType;
import com.danale.video.sdk.platform.handler.PlatformResultHandler;
import com.danale.video.sdk.platform.result.GetDeviceAddStateResult;
import com.danale.video.sdk.platform.result.GetDeviceListResult;
import com.danale.video.sdk.platform.result.GetDeviceOtherInfoResult;
import com.danale.video.sdk.platform.result.GetPushMsgListResult;
import com.danale.video.sdk.player.DanalePlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Session {

    /** Error code of a login without a token the server handed out. */
    public static final int ERROR_NO_TOKEN = 1001;

    /** token|secret pairs the app's server handed out. */
    private static final Set<String> ISSUED = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private static Session current;

    private Session() {
    }

    /** The logged-in session, null when none. */
    public static Session current() {
        return current;
    }

    /** The app's server hands out a token and its secret for this camera service. */
    public static void issue(String token, String tokenSecret) {
        ISSUED.add(token + "|" + tokenSecret);
    }

    /**
     * Logs in with a token and secret the app's server issued.
     */
    public static void loginWithTokenAuth(final int requestId, String token, String tokenSecret, AppType appType,
                                          String phoneModel, String phoneOsVersion, final PlatformResultHandler handler) {
        final boolean ok = !TextUtils.isEmpty(token) && ISSUED.contains(token + "|" + tokenSecret);
        if (ok) {
            current = new Session();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    handler.onSuccess(new PlatformResult(requestId));
                } else {
                    handler.onCommandExecFailure(new PlatformResult(requestId), ERROR_NO_TOKEN);
                }
            }
        });
    }

    public void logout(final int requestId, final PlatformResultHandler handler) {
        if (current == this) {
            current = null;
        }
        if (handler != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onSuccess(new PlatformResult(requestId));
                }
            });
        }
    }

    /** Page pageNo (from 1) of pageSize devices of this account. */
    public void getDeviceList(final int requestId, GetType getType, int pageNo, int pageSize, final PlatformResultHandler handler) {
        List<String> ids = new ArrayList<>(devices());
        final List<Device> page = new ArrayList<>();
        for (int i = (pageNo - 1) * pageSize; i >= 0 && i < ids.size() && page.size() < pageSize; i++) {
            page.add(new Device(ids.get(i)));
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(new GetDeviceListResult(requestId, page));
            }
        });
    }

    /** Whether each device is already on this account. */
    public void getDeviceAddState(final int requestId, List<String> deviceIds, int pageNo, int pageSize,
                                  final PlatformResultHandler handler) {
        Set<String> mine = devices();
        final List<DeviceAddState> states = new ArrayList<>();
        for (String id : deviceIds) {
            states.add(new DeviceAddState(id, mine.contains(id) ? AddType.ADDED_BY_ME : AddType.NO_ADDED,
                    OnlineType.ONLINE, ""));
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(new GetDeviceAddStateResult(requestId, states));
            }
        });
    }

    /** The product code each camera reports (known for the cameras on this host's network). */
    public void getDeviceOtherInfo(final int requestId, List<String> deviceIds, final PlatformResultHandler handler) {
        final List<DeviceOtherInfo> infos = new ArrayList<>();
        for (String id : deviceIds) {
            infos.add(new DeviceOtherInfo(id, Connection.lanProductCode(id)));
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(new GetDeviceOtherInfoResult(requestId, infos));
            }
        });
    }

    /** Adds the device to this account; a device already on it fails. */
    public void addDevice(final int requestId, String deviceId, String alias, Location location,
                          final PlatformResultHandler handler) {
        Set<String> mine = devices();
        final boolean added = !TextUtils.isEmpty(deviceId) && mine.add(deviceId);
        if (added) {
            prefs().edit().putStringSet("devices", mine).commit();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (added) {
                    handler.onSuccess(new PlatformResult(requestId));
                } else {
                    handler.onCommandExecFailure(new PlatformResult(requestId), 1);
                }
            }
        });
    }

    /** Cloud recording state of each device: opened for the cameras danale/cameras.json says so. */
    public void getCloudState(final int requestId, List<String> deviceIds, final PlatformResultHandler handler) {
        final List<CloudStateInfo> states = new ArrayList<>();
        for (String id : deviceIds) {
            states.add(new CloudStateInfo(id, Connection.camera(id).optBoolean("cloudOpened")
                    ? CloudState.OPENED : CloudState.NOT_OPEN));
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(new GetCloudStateResult(requestId, states));
            }
        });
    }

    /** The account's cloud recording services: none here, so nothing of it is used. */
    public void getUserCloudInfo(final int requestId, final PlatformResultHandler handler) {
        final List<UserCloudInfo> infos = new ArrayList<>();
        infos.add(new UserCloudInfo(UseType.UNUSED));
        post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(new GetUserCloudInfoResult(requestId, infos));
            }
        });
    }

    /** Up to count alarm messages of the device (danale/cameras.json) raised before endTime, newest first. */
    public void getPushMsgList(final int requestId, String deviceId, long endTime, int count,
                               final PlatformResultHandler handler) {
        final List<PushMsg> msgs = new ArrayList<>();
        JSONArray alarms = Connection.camera(deviceId).optJSONArray("alarms");
        for (int i = 0; alarms != null && i < alarms.length(); i++) {
            JSONObject a = alarms.optJSONObject(i);
            if (a.optLong("createTime") < endTime) {
                msgs.add(new PushMsg(a.optString("msgId"), deviceId, a.optLong("createTime"),
                        PushMsgType.valueOf(a.optString("type", "MOTION"))));
            }
        }
        Collections.sort(msgs, new Comparator<PushMsg>() {
            @Override
            public int compare(PushMsg a, PushMsg b) {
                return Long.compare(b.getCreateTime(), a.getCreateTime());
            }
        });
        if (msgs.size() > count) {
            msgs.subList(count, msgs.size()).clear();
        }
        post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(new GetPushMsgListResult(requestId, msgs));
            }
        });
    }

    /**
     * Plays in player the cloud recording of the device's alarm raised at startTime; fails (1) when
     * the device does not record to the cloud or raised no alarm then.
     */
    public void startCloudRecordVideo(final int requestId, String deviceId, long startTime, final DanalePlayer player,
                                      final PlatformResultHandler handler) {
        JSONArray alarms = Connection.camera(deviceId).optJSONArray("alarms");
        boolean held = false;
        for (int i = 0; Connection.camera(deviceId).optBoolean("cloudOpened") && alarms != null && i < alarms.length(); i++) {
            held |= alarms.optJSONObject(i).optLong("createTime") == startTime;
        }
        final boolean ok = held;
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    handler.onSuccess(new PlatformResult(requestId));
                    player.onStreamStarted(1);
                } else {
                    handler.onCommandExecFailure(new PlatformResult(requestId), 1);
                }
            }
        });
    }

    private Set<String> devices() {
        Set<String> ids = new LinkedHashSet<>();
        JSONArray cameras = Connection.cameras();
        for (int i = 0; i < cameras.length(); i++) {
            ids.add(cameras.optJSONObject(i).optString("deviceId"));
        }
        ids.addAll(prefs().getStringSet("devices", new LinkedHashSet<String>()));
        return ids;
    }

    private static SharedPreferences prefs() {
        return Danale.getContext().getSharedPreferences("danale_devices", Context.MODE_PRIVATE);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
