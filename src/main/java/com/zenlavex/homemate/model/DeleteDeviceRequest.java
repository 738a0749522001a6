/*
 * Deletes either a sub-device or a whole gateway on the server, then removes the matching local
 * data. The deleteDevice overloads set blueExtAddr and pick a device type, then feed
 * requestDelete, which stores the fields onEventMainThread reads back when the reply arrives. An
 * empty deviceId marks a gateway deletion, which clears linkages, remote bindings, theme rows and
 * family data, and may reload everything. Async failures are posted as synthetic events on the
 * same EventBus path.
 */
package com.zenlavex.homemate.model;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.core.load.loader.DataLoader;
import com.zenlavex.homemate.dao.RemoteBindDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.LinkageConditionDao;
import com.zenlavex.homemate.dao.LinkageOutputDao;
import com.zenlavex.homemate.dao.SceneBindSaver;
import com.zenlavex.homemate.dao.ThemeDao;
import com.zenlavex.homemate.event.DeleteDeviceEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DataCleaner;
import com.zenlavex.homemate.util.DeviceTypeUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 删除设备。
 */
public class DeleteDeviceRequest extends BaseRequest {

    private Context context;
    private String uid;
    private String deviceId;
    /**
     * Stays -1 when the caller gives no type. Types 44, 45 and 113 trigger the reload and the
     * failure cleanup; type 116 triggers theme cleanup.
     */
    private int deviceType;
    private String extAddr;
    /**
     * The instance is reused, so every overload except the Bluetooth one resets this to null;
     * otherwise a stale address would be copied into the removed Device.
     */
    private String blueExtAddr; //蓝牙设备地址

    public DeleteDeviceRequest(Context context) {
        this.context = context;
    }

    /**
     * 删除网关下设备相关参数
     *
     * @param uid
     * @param familyId
     * @param deviceId
     * @param extAddr
     * @param deviceType
     */
    public void deleteDevice(String uid, String familyId, String deviceId, String extAddr, int deviceType) {
        DebugLog.getCommAlt().debug("uid:" + uid + ",extAddr:" + extAddr + ",deviceId:" + deviceId + ",deviceType:" + deviceType);
        this.blueExtAddr = null;
        requestDelete(uid, familyId, deviceId, extAddr, deviceType);
    }

    public void deleteDevice(String uid, String familyId) {
        // A null deviceId sends the reply down the gateway branch of onEventMainThread.
        deleteDevice(uid, familyId, null);
    }

    /**
     * 设备本身相关参数
     *
     * @param uid
     * @param familyId
     * @param deviceId
     */
    public void deleteDevice(String uid, String familyId, String deviceId) {
        DebugLog.getCommAlt().debug("uid:" + uid);
        this.blueExtAddr = null;
        // A uid that isControllableModelUid accepts is treated as type 44, so a later reply can
        // trigger the reload or the failure cleanup; any other uid gets -1.
        if (DeviceCapabilities.getInstance().isControllableModelUid(uid)) {
            this.deviceType = 44;
            requestDelete(uid, familyId, deviceId, null, deviceType);
            return;
        }
        requestDelete(uid, familyId, deviceId, null, -1);
    }

    /**
     * @param uid
     * @param familyId
     * @param deviceId
     * @param extAddr
     * @param deviceType
     */
    public void requestDelete(String uid, String familyId, String deviceId, String extAddr, int deviceType) {
        // These fields must be set before the request is sent, because onEventMainThread rebuilds
        // the Device and chooses its branch from them.
        this.uid = uid;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.extAddr = extAddr;
        Command command = RequestFactory.deleteDevice(context, uid, familyId, deviceId, extAddr);
        doRequestAsync(context, this, command);
    }

    /**
     * 删除蓝牙设备
     *
     * @param uid
     * @param familyId
     * @param blueExtAddr
     */
    public void deleteDevice(String uid, String familyId, String deviceId, String extAddr, String blueExtAddr, int deviceType) {
        this.blueExtAddr = blueExtAddr;
        requestDelete(uid, familyId, deviceId, extAddr, deviceType);
    }

    public final void onEventMainThread(DeleteDeviceEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 18) {
            unregisterEvent(this);
            if (!isUpdateData(reSerial, event.getResult())) {
                stopRequest(reSerial);
                DebugLog.getCommAlt().debug("uid:" + uid + ",extAddr:" + extAddr + ",deviceId:" + deviceId);
                int result = event.getResult();
                // Results 0 and 26 both count as success.
                if (result == 0 || result == 26) {
                    // Only a non-empty deviceId goes through DeviceTypeUtil.removeDevice; null or
                    // "" is handled as a gateway.
                    if (!TextUtils.isEmpty(deviceId)) {
                        Device device = new Device();
                        device.setDeviceId(deviceId);
                        device.setDeviceType(deviceType);
                        device.setUid(uid);
                        device.setExtAddr(extAddr);
                        device.setBlueExtAddr(blueExtAddr);
                        DeviceTypeUtil.removeDevice(context, device);
                    } else { //网关删除
                        // This local uid comes from the reply and hides the field for the rest of
                        // the gateway branch.
                        String uid = event.getUid();
                        String familyId = FamilyManager.getCurrentFamilyId();
                        DebugLog.getCommAlt().debug("Delete " + uid + " from family " + familyId);
                        removeDeviceData(context, uid);
                        removeDeviceBindings(uid);
                        if (deviceType == 116) {
                            // All of the uid's devices are fetched, and their theme rows are
                            // removed one device at a time.
                            List<Device> themeDevices = DeviceDao.getInstance().queryDevicesOrderedByUpdate(uid);
                            if (CollectionUtil.isNotEmpty(themeDevices)) {
                                for (Device themeDevice : themeDevices) {
                                    ThemeDao.getInstance().deleteByDevice(themeDevice.getDeviceId());
                                }
                            }
                        }
                        DataCleaner.deleteDeviceData(context, familyId, uid);
                        //删除网关时，重新加载数据。
                        if (deviceType == 44 || deviceType == 45 || deviceType == 113) {
                            DataLoader.getInstance(context).load();
                        }
                    }
                    // Only the local result is set to 0; the event keeps its original code. For
                    // example, on 26 onDeleteDeviceResult gets 0 while the listener's event still
                    // holds 26.
                    result = 0;
                    ViewEvent.postViewEvent("device");
                } else {
                    // For types 44, 45 and 113, an unbind error or result 7 or 48 still drops the
                    // local family data and refreshes the view, but the failure code is reported
                    // unchanged.
                    if (deviceType == 44 || deviceType == 45 || deviceType == 113) {
                        if (DeviceTypeUtil.isUnbindError(result) || result == 7 || result == 48) {
                            DataCleaner.deleteDeviceData(context, FamilyManager.getCurrentFamilyId(), uid);
                            ViewEvent.postViewEvent("device");
                        }
                    }
                }
                // The uid passed here comes from the reply, not from the stored field.
                onDeleteDeviceResult(event.getUid(), reSerial, result);
                if (eventDataListener != null) {
                    eventDataListener.onResultReturn(event);
                }
            }
        } else {
            DebugLog.getComm().error("onEventMainThread()-Serial not equal." + "reSerial:" + reSerial + ",serial:" + mSerials);
        }
    }

    /**
     * Empty hook that subclasses override; it receives the result after 26 has been mapped to 0.
     */
    public void onDeleteDeviceResult(String uid, long serial, int result) {

    }

    @Override
    protected final void onAsyncException(String uid, long serial, int errorCode) {
        // Posting through EventBus runs the failure through the same onEventMainThread checks as a
        // real reply.
        DeleteDeviceEvent event = new DeleteDeviceEvent(uid, 18, serial, errorCode);
        EventBus.getDefault().post(event);
    }

    /**
     * 清除删除设备的相关联动和定制联动的数据以及联动规则
     *
     * @param context
     * @param uid
     */
    public void removeDeviceData(Context context, String uid) {
        // 删除和该设备有关的联动操作数据
        new LinkageOutputDao().deleteByColumn("uid", uid);

        // 删除和该设备有关的联动条件数据
        LinkageConditionDao.getInstance().deleteByColumn("uid", uid);
        // 删除和该设备有关的情景联动
        new SceneBindSaver().deleteByColumn("uid", uid);
    }

    /**
     * 解绑定时同时删除设备对应关联表相关参数项数据
     *
     * @param uid
     */
    private void removeDeviceBindings(String uid) {
        // 删除绑定中的数据
        if (!TextUtils.isEmpty(uid)) {
            DebugLog.getWifi().info("删除wifi设备,同时删除对应的遥控器绑定 ；" +
                    " delete device uid = " + uid);
            // 删除和该设备有关的绑定
            List<Device> deviceList = DeviceDao.getInstance().queryDevicesOrderedByUpdate(uid);
            if (CollectionUtil.isNotEmpty(deviceList)) {
                RemoteBindDao dao = new RemoteBindDao();
                for (Device device : deviceList) {
                    // Each of the uid's devices has its remote bindings deleted by device id.
                    String deviceId = device.getDeviceId();
                    dao.deleteByDeviceId(deviceId);
                }
            }
        }
    }
}
