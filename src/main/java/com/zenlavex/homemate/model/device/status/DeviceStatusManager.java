/*
 * Turns property status reports into stored DevicePropertyStatus rows and UI callbacks; the
 * manager uses cmd 286. Each report is parsed on a background thread. Missing uid or deviceId
 * fields in each status are filled from the report, or else from the device table. The list is
 * saved and then passed in a Message to the UI thread, where every registered listener is called.
 * The instance subscribes to the bus when created, and setContext only stores the context.
 */
package com.zenlavex.homemate.model.device.status;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenlavex.homemate.bo.device.DevicePropertyStatus;
import com.zenlavex.homemate.common.util.GsonManager;
import com.zenlavex.homemate.dao.DevicePropertyStatusDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.base.BaseRequestModel;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.util.ConcurrentHashSet;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceStatusManager extends BaseRequestModel {

    private static DeviceStatusManager instance;
    /**
     * Maps a status uid to the single device id found for it in the device table. When none or
     * several devices were found, it maps to the empty string, so later reports for that uid skip
     * the table lookup.
     */
    private ConcurrentHashMap<String, String> deviceIdCache;
    private ConcurrentHashSet<DeviceStatusListener> listeners = new ConcurrentHashSet<>();
    private Context context;

    private DeviceStatusManager() {
        deviceIdCache = new ConcurrentHashMap<>(20);
        cmd = 286;
        registerEvent(this);
    }

    public static DeviceStatusManager getInstance() {
        if (instance == null) {
            instance = new DeviceStatusManager();
        }
        return instance;
    }

    public DeviceStatusManager setContext(Context context) {
        this.context = context;
        return instance;
    }

    @Override
    protected void onBackgroundThreadReport(BaseEvent event) {
        JSONObject json = event.getPayloadJson();
        if (json != null) {
            String uid = event.getUid();
            JSONArray arr = json.optJSONArray("statusList");
            List<DevicePropertyStatus> list = GsonManager.getInstance().getGson()
                    .fromJson(arr.toString(), new TypeToken<List<DevicePropertyStatus>>() {
                    }.getType());
            if (CollectionUtil.isNotEmpty(list)) {
                // optString yields an empty value when the report has no deviceId. isEmptyOrZero
                // then treats it like "0".
                String deviceId = json.optString("deviceId");
                for (DevicePropertyStatus status : list) {
                    // 状态中的deviceId为空或0时，使用上报的deviceId。
                    if (isEmptyOrZero(status.getDeviceId())
                            && (!isEmptyOrZero(deviceId))) {
                        status.setDeviceId(deviceId);
                    }

                    // 状态中没有uid时，使用上报的uid。
                        if (TextUtils.isEmpty(status.getUid())) {
                            status.setUid(uid);
                        }

                    // Order matters. The report's deviceId and uid are applied first, so the table
                    // is consulted only when neither the status nor the report gives a usable
                    // deviceId. The lookup then uses the uid as filled in.
                    if (isEmptyOrZero(status.getDeviceId())) {
                        String flatusUid = status.getUid();
                        if (deviceIdCache.containsKey(flatusUid)) {
                            String deviceIdCached = deviceIdCache.get(flatusUid);
                            if (!TextUtils.isEmpty(deviceIdCached))
                                status.setDeviceId(deviceIdCached);
                        } else {
                            String deviceIdFound = "";
                            List<String> deviceIds = DeviceDao.getInstance().getDeviceIdsByUid(flatusUid);
                            // Only a uid with exactly one device resolves. Example: devices [a]
                            // give a, while [a, b] or none leave the status deviceId unchanged,
                            // and the empty answer is still cached.
                            if (deviceIds.size() == 1) {
                                deviceIdFound = deviceIds.get(0);
                            }
                            if (!TextUtils.isEmpty(deviceIdFound)) {
                                status.setDeviceId(deviceIdFound);
                            }
                            // The answer is cached under the status uid.
                            deviceIdCache.put(flatusUid, deviceIdFound);
                        }
                    }
                }
                // 上报的deviceId为空或0时按uid保存，否则按deviceId保存。
                if (isEmptyOrZero(deviceId)) {
                    DevicePropertyStatusDao.getInstance().saveByUid(list);
                } else {
                    DevicePropertyStatusDao.getInstance().saveByDeviceId(list);
                }
                /* 到ui主线程处理 */
                Message msg = getCallbackMessage();
                // The list, uid and deviceId travel in the Message, because onUIThreadCallback
                // runs later and reads them back under the same keys. Listeners get the report's
                // deviceId, which can be empty even when the statuses were resolved.
                msg.obj = list;
                Bundle bundle = msg.getData();
                bundle.putString("uid", uid);
                bundle.putString("deviceId", deviceId);
                msg.setData(bundle);
                callbackOnUIThread(msg);
            }
        }
    }

    @Override
    protected void onUIThreadCallback(Message msg) {
        // The cast matches what onBackgroundThreadReport puts in obj.
        List<DevicePropertyStatus> list = (List<DevicePropertyStatus>) msg.obj;
        Bundle bundle = msg.getData();
        String uid = bundle.getString("uid");
        String deviceId = bundle.getString("deviceId");
        if (CollectionUtil.isNotEmpty(listeners)) {
            for (DeviceStatusListener listener : listeners) {
                if (listener != null) {
                    listener.onStatusChanged(uid, deviceId, list);
                }
            }
        }
    }

    /**
     * 判断得到的deviceID字符串是否为空或为"0"。
     *
     * @param deviceId
     * @return deviceID为空或为"0"时返回true，否则，返回false。
     */
    private boolean isEmptyOrZero(String deviceId) {
        return TextUtils.isEmpty(deviceId) || "0".equals(deviceId);
    }

    /**
     * 注册监听器
     *
     * @param listener 监听器
     */
    public void addListener(DeviceStatusListener listener) {
        // Subscribes again on every add, as the constructor already did. removeListener never
        // unsubscribes.
        registerEvent(this);
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 注销监听器
     *
     * @param listener 监听器
     */
    public void removeListener(DeviceStatusListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

}
