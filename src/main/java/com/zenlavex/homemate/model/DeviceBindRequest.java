/*
 * Sends device bind commands and saves what a successful bind returns. Each bind variant stores
 * the context and, in most variants, the target address. It then builds a command through
 * RequestFactory.createBindCommand, with a variant-specific type string and an optional JSON
 * payload, and hands it to doRequestAsync. The reply arrives on the main thread as a
 * DeviceBindEvent. When this request still processes its serial and the command code is 48, the
 * returned gateway, device, status, binding, camera, timing and mode records are saved, a data
 * load is started, and onBindResult is called. Send failures are posted on the default EventBus as
 * a DeviceBindEvent with code 48, the code the handler accepts.
 */
package com.zenlavex.homemate.model;

import android.content.Context;

import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.FrequentlyMode;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.bo.TimingGroup;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.core.load.loader.DataLoader;
import com.zenlavex.homemate.dao.CameraInfoDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.FrequentlyModeDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.TimingDao;
import com.zenlavex.homemate.dao.TimingGroupDao;
import com.zenlavex.homemate.dao.UserGatewayBindDao;
import com.zenlavex.homemate.event.DeviceBindEvent;
import com.zenlavex.homemate.prefs.DeviceOnlinePrefs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBindRequest extends BaseRequest {

    private Context context;
    /**
     * Address of the most recent bind call; the first bindCamera overload leaves it unchanged.
     */
    private String uid;

    /**
     * 发送一个绑定设备请求
     */
    public void bind(Context context, String extAddr) {
        bind(context, extAddr, "");
    }

    public void bind(Context context, String extAddr, String version) {
        this.context = context;
        this.uid = extAddr;
        // A plain bind attaches no JSON payload; null goes to createBindCommand as the data
        // argument.
        Command command = RequestFactory.createBindCommand(context, extAddr, version,
                null);
        // Returns at once; the outcome comes later to onEventMainThread(DeviceBindEvent), matched
        // by the command's serial.
        doRequestAsync(context, this, command);
    }

    /**
     * 发送一个绑定设备请求
     */
    public void bindWithSsid(Context context, String extAddr, String version, String deviceType) {
        // The extra value forwarded is the caller's deviceType, through the five-argument
        // createBindCommand overload; the data argument is null.
        this.context = context;
        this.uid = extAddr;
        Command command = RequestFactory.createBindCommand(context, extAddr, version,
                deviceType, null);
        doRequestAsync(context, this, command);
    }

    public void bindCamera(Context context, String extAddr, String username, String password, int quality) {
        this.context = context;
        // Camera credentials and quality travel in the JSON payload under "user", "password" and
        // "type"; this overload does not set uid.
        JSONObject data = new JSONObject();
        try {
            data.put("user", username);
            data.put("password", password);
            data.put("type", quality);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        Command command = RequestFactory.createBindCommand(context, extAddr, "14",
                data);
        doRequestAsync(context, this, command);
    }

    /**
     * 绑定音乐设备
     */
    public void bindHopeMusic(Context context, String extAddr, String irDeviceId) {
        this.context = context;
        this.uid = extAddr;
        JSONObject data = new JSONObject();
        try {
            // The irDeviceId is the only payload field for this bind.
            data.put("irDeviceId", irDeviceId);
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        Command command = RequestFactory.createBindCommand(context, extAddr, "57",
                data);
        doRequestAsync(context, this, command);
    }

    /**
     * 绑定摄像头
     */
    public void bindCamera(Context context, String extAddr, String username, String password, int quality, String modelId, String accessToken) {
        this.context = context;
        this.uid = extAddr;
        JSONObject data = new JSONObject();
        try {
            data.put("user", username);
            data.put("password", password);
            data.put("type", quality);
            // modelId and accessToken are optional: a null value leaves the key out rather than
            // writing a JSON null.
            if (modelId != null) {
                data.put("modelId", modelId);
            }
            if (accessToken != null) {
                data.put("accessToken", accessToken);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
        Command command = RequestFactory.createBindCommand(context, extAddr, "14",
                data);
        doRequestAsync(context, this, command);
    }

    /**
     * 绑定蓝牙设备
     */
    public void bindBleDevice(Context context, String blueAddress, JSONObject data) {
        this.context = context;
        this.uid = blueAddress;
        // The caller builds the whole payload; it is forwarded unchanged with the type string
        // "107".
        Command command = RequestFactory.createBindCommand(context, blueAddress, "107", data);
        doRequestAsync(context, this, command);
    }

    /**
     * 添加设备响应事件
     *
     * @param event
     */
    public final void onEventMainThread(DeviceBindEvent event) {
        long reSerial = event.getSerial();
        // Replies for other serials, or with a command code other than 48, only reach the log
        // branch and change nothing.
        if (needProcess(reSerial) && event.getCmd() == 48) {
            // stopRequest runs before any saving, so it is reached even if a DAO call below
            // throws.
            stopRequest(reSerial);
            UserGatewayBind userGatewayBind;
            // Result 0 is the only case that writes to storage; any other result goes straight to
            // onBindResult with that code.
            if (event.getResult() == 0) {
                // Uses the inherited mContext, not the context field set by the bind methods.
                DeviceOnlinePrefs.setOnline(mContext, event.getUid());
                Gateway gateway = event.getGateway();
                // Each single object in the reply is wrapped in a one-element list because the DAO
                // saveAll methods take lists; a null object is simply not saved.
                if (gateway != null) {
                    List<Gateway> gateways = new ArrayList<>();
                    gateways.add(gateway);
                    GatewayDao.getInstance().saveAll(gateways);
                }

                Device device = event.getDevice();
                if (device != null) {
                    List<Device> devices = new ArrayList<>();
                    devices.add(device);
                    DeviceDao.getInstance().saveAll(devices);
                }

                DeviceStatus deviceStatus = event.getDeviceStatus();
                if (deviceStatus != null) {
                    List<DeviceStatus> deviceStatusList = new ArrayList<>();
                    deviceStatusList.add(deviceStatus);
                    DeviceStatusDao.getInstance().saveAll(deviceStatusList);
                }

                userGatewayBind = event.getUserGatewayBind();
                if (userGatewayBind != null) {
                    List<UserGatewayBind> userGatewayBindList = new ArrayList<>();
                    userGatewayBindList.add(userGatewayBind);
                    UserGatewayBindDao.getInstance().saveAll(userGatewayBindList);
                }

                CameraInfo cameraInfo = event.getCameraInfo();
                if (cameraInfo != null) {
                    List<CameraInfo> cameraInfoList = new ArrayList<>();
                    cameraInfoList.add(cameraInfo);
                    // The camera, timing, timing-group and frequently-mode DAOs are created per
                    // call here instead of through getInstance.
                    new CameraInfoDao().saveAll(cameraInfoList);
                }

                List<Timing> timingList = event.getTimingList();
                if (timingList != null) {
                    new TimingDao().saveAll(timingList);
                }

                List<TimingGroup> timingGroupList = event.getTimingGroupList();
                if (timingGroupList != null) {
                    new TimingGroupDao().saveAll(timingGroupList);
                }

                List<FrequentlyMode> frequentlyModeList = event.getFrequentlyModeList();
                if (frequentlyModeList != null) {
                    new FrequentlyModeDao().saveAll(frequentlyModeList);
                }
                // The load is started only when the reply included a device.
                if (device != null) {
                    loadServerData(device.getUid());
                }
            } else {
                // On failure the binding record is still read from the event, so onBindResult can
                // receive it even though nothing was saved.
                userGatewayBind = event.getUserGatewayBind();
            }

            // Called for success and failure alike, after all saving, so an override finds the
            // stored records already in place.
            onBindResult(event.getUid(), reSerial, event.getResult(), userGatewayBind);
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    /**
     * 从服务端获取新数据
     *
     */
    private void loadServerData(String gatewayUid) {
        // Starts a load through the shared DataLoader instance; the gatewayUid argument is not
        // passed on.
        DataLoader dataLoader = DataLoader.getInstance(mContext);
        dataLoader.load();
    }

    /**
     * 停止接收回调和发送请求
     */
    public void stopBind() {
        // Stops every outstanding request, since no serial is given, and then unregisters this
        // object.
        stopRequest();
        unregisterEvent(this);
    }

    /**
     * 绑定结果回调
     *
     * @param deviceId
     * @param serial
     * @param result
     * @param data
     */
    public void onBindResult(String deviceId, long serial, int result, UserGatewayBind data) {

    }

    /**
     * A failed async send becomes a DeviceBindEvent with command code 48 and the error code,
     * posted on the default EventBus so it takes the same handler path as a server reply.
     */
    @Override
    protected final void onAsyncException(String uid, long mSerial, int error) {
        DeviceBindEvent event = new DeviceBindEvent(uid, 48, mSerial, error);
        EventBus.getDefault().post(event);
    }

}
