/*
 * Writes per-device setting parameters and saves the confirmed values locally. Single settings are
 * built as DeviceSetting objects and sent through sendSetting, while a batch of integer parameters
 * goes as a JSON array through setParams. Both paths end in sendRequest, which builds the command
 * with RequestFactory.createSettingCommand and sends it asynchronously. The DeviceSettingEvent
 * reply with command code 185 is handled on the main thread: on result 0 the returned settings are
 * saved through DeviceSettingDao, and any EventDataListener is told of the result. The static
 * updateT1UserUpdateTime builds its own setter and records the time in BleDeviceCache once the
 * reply reports success.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceSetting;
import com.zenlavex.homemate.callback.EventDataListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceSettingDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.DeviceSettingEvent;
import com.zenlavex.homemate.prefs.BleDeviceCache;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.CollectionUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceParamSetter extends BaseRequest {
    private static final String TAG = DeviceParamSetter.class.getSimpleName();

    private Context context;
    /**
     * Last setting object built by setVolume; setKeepTime and setMediaType keep theirs in the next
     * two fields, and each call replaces the stored object.
     */
    private DeviceSetting volumeSetting;
    private DeviceSetting keepTimeSetting;
    private DeviceSetting mediaTypeSetting;

    public DeviceParamSetter(Context context) {
        this.context = context;
    }

    /**
     * 更新T1设备的userUpdateTime
     */
    public static void updateT1UserUpdateTime(String blueAddress, long userUpdateTime) {
        // Zero and negative times are logged and dropped without sending anything.
        if (userUpdateTime <= 0) {
            DebugLog.getTrace().warn("时间小于0，不发命令设置时间:" + userUpdateTime);
            return;
        }
        // Finds the newest device whose extAddr column equals the given address; with no match the
        // method does nothing.
        final Device device = DeviceDao.getInstance().getLatestDeviceByColumn("extAddr",
                blueAddress);
        if (device != null) {
            DebugLog.getTrace().info("更新T1设备设置表userUpdateTime到:" + userUpdateTime);
            Context context = ViHomeApplication.getContext();
            String lastLoginUserName = UserPrefs.getLastLoginUserName(context);
            DeviceParamSetter deviceParamSetter = new DeviceParamSetter(ViHomeApplication.getContext());
            // The cache is written only when the returned event is non-null and reports success,
            // so any other outcome leaves the previously cached time in place.
            deviceParamSetter.setEventDataListener(new EventDataListener() {
                @Override
                public void onResultReturn(BaseEvent event) {
                    if (event != null && event.isSuccess()) {
                        BleDeviceCache.saveUpdateTime(device.getBlueExtAddr(), userUpdateTime);
                    }
                }
            });
            // The setting is sent for the last logged-in user, using the device's own uid and
            // deviceId.
            deviceParamSetter.setUserUpdateTime(device.getUid(), lastLoginUserName, device.getDeviceId(), userUpdateTime);
        }
    }

    public void setParams(String uid, String userName, String deviceId, Map<String, Integer> params) {
        // Nothing is sent when CollectionUtil.isEmpty reports the map empty.
        if (!CollectionUtil.isEmpty(params)) {
            JSONArray jsonArray = new JSONArray();
            JSONObject object;
            try {
                // Each entry becomes one array element of INT type; for example {"volume": 5}
                // gives [{"deviceId": deviceId, "paramId": "volume", "paramType": INT ordinal,
                // "paramValue": 5}].
                for (Map.Entry<String, Integer> entry : params.entrySet()) {
                    object = new JSONObject();
                    object.put("deviceId", deviceId);
                    object.put("paramId", entry.getKey());
                    object.put("paramType", DeviceSetting.ParmType.INT.ordinal());
                    object.put("paramValue", entry.getValue());
                    jsonArray.put(object);
                }
            } catch (JSONException e) {
                // A JSONException ends the loop, and the array built so far is still sent.
                e.printStackTrace();
            }
            // paramId and paramValue are empty and paramType is 0 because the values travel in the
            // array.
            sendRequest(uid, userName, deviceId, "",
                    0, "", jsonArray);
        }

    }

    /**
     * 设置media_type
     *
     * @param uid
     * @param userName
     * @param deviceId
     * @param mediaType
     */
    public void setMediaType(String uid, String userName, String deviceId, String mediaType) {
        mediaTypeSetting = new DeviceSetting();
        mediaTypeSetting.setUid(uid);
        mediaTypeSetting.setUserName(userName);
        mediaTypeSetting.setDeviceId(deviceId);
        mediaTypeSetting.setParamId("media_type");
        mediaTypeSetting.setParamType(DeviceSetting.ParmType.INT.ordinal());
        // String.valueOf returns a String argument unchanged, except that null becomes the text
        // "null".
        mediaTypeSetting.setParamValue(String.valueOf(mediaType));
        sendSetting(mediaTypeSetting);
    }

    /**
     * 设置keep_time
     *
     * @param uid
     * @param userName
     * @param deviceId
     * @param time
     */
    public void setKeepTime(String uid, String userName, String deviceId, String time) {
        keepTimeSetting = new DeviceSetting();
        keepTimeSetting.setUid(uid);
        keepTimeSetting.setUserName(userName);
        keepTimeSetting.setDeviceId(deviceId);
        keepTimeSetting.setParamId("keep_time");
        keepTimeSetting.setParamType(DeviceSetting.ParmType.INT.ordinal());
        keepTimeSetting.setParamValue(String.valueOf(time));
        sendSetting(keepTimeSetting);
    }

    /**
     * 设置音量
     *
     * @param uid
     * @param userName
     * @param deviceId
     * @param volume   音量
     */
    public void setVolume(String uid, String userName, String deviceId, String volume) {
        volumeSetting = new DeviceSetting();
        volumeSetting.setUid(uid);
        volumeSetting.setUserName(userName);
        volumeSetting.setDeviceId(deviceId);
        volumeSetting.setParamId("volume");
        volumeSetting.setParamType(DeviceSetting.ParmType.INT.ordinal());
        volumeSetting.setParamValue(String.valueOf(volume));
        sendSetting(volumeSetting);
    }

    /**
     * 设置userUpdateTime
     *
     * @param uid            设备的uid
     * @param userName
     * @param deviceId
     * @param userUpdateTime
     */
    public void setUserUpdateTime(String uid, String userName, String deviceId, long userUpdateTime) {
        DeviceSetting userUpdateTimeSetting = new DeviceSetting();
        userUpdateTimeSetting.setUid(uid);
        userUpdateTimeSetting.setUserName(userName);
        userUpdateTimeSetting.setDeviceId(deviceId);
        userUpdateTimeSetting.setParamId("userUpdateTime");
        // The timestamp is sent with the INT type as decimal text, so 12345 becomes "12345".
        userUpdateTimeSetting.setParamType(DeviceSetting.ParmType.INT.ordinal());
        userUpdateTimeSetting.setParamValue(String.valueOf(userUpdateTime));
        sendSetting(userUpdateTimeSetting);
    }

    public void sendSetting(DeviceSetting deviceSetting) {
        // A single setting sends a null array; its value goes in paramId, paramType and
        // paramValue.
        sendRequest(deviceSetting.getUid(), deviceSetting.getUserName(), deviceSetting.getDeviceId(),
                deviceSetting.getParamId(), deviceSetting.getParamType(), deviceSetting.getParamValue(),
                null);
    }

    public void sendRequest(String uid, String userName, String deviceId, String paramId,
                            int paramType, String paramValue, JSONArray jsonArray) {
        // createSettingCommand takes userName before uid, the reverse of this method's parameter
        // order.
        Command command = RequestFactory.createSettingCommand(context, userName, uid, deviceId, paramId,
                paramType, paramValue, jsonArray);
        doRequestAsync(context, this, command);
    }

    public final void onEventMainThread(DeviceSettingEvent event) {
        long reSerial = event.getSerial();
        // Other serials or command codes only reach the log branch.
        if (needProcess(reSerial) && event.getCmd() == 185) {
            // Unregistering comes before the isUpdateData check, so it happens even when the event
            // is then skipped.
            unregisterEvent(this);
            // When isUpdateData returns true nothing else happens for this event: no stop, no save
            // and no listener call.
            boolean isUpdate = isUpdateData(reSerial, event.getResult());
            if (!isUpdate) {
                stopRequest(reSerial);
                if (event.getResult() == 0) {
                    // A reply carrying a list is saved as it is; otherwise its single
                    // DeviceSetting is wrapped in a one-element list for saveAll.
                    if (!CollectionUtil.isEmpty(event.getDeviceSettings())) {
                        DeviceSettingDao.getInstance().saveAll(event.getDeviceSettings());
                    } else {
                        DeviceSetting deviceSetting = event.getDeviceSetting();
                        List<DeviceSetting> deviceSettings = new ArrayList<>();
                        deviceSettings.add(deviceSetting);
                        DeviceSettingDao.getInstance().saveAll(deviceSettings);
                    }
                }
                // The listener hears of every handled result, success or not, after any saving.
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    /**
     * A failed send becomes a DeviceSettingEvent with code 185 and the error code, posted on the
     * default EventBus; it carries no uid.
     */
    @Override
    protected final void onAsyncException(String uid, long mSerial, int error) {
        DeviceSettingEvent event = new DeviceSettingEvent(185, mSerial, error);
        EventBus.getDefault().post(event);
    }

}
