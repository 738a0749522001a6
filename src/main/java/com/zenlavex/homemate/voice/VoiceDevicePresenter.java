/*
 * Backs a voice-driven device list. It splits a caller-supplied device list into home, security
 * and other groups, looks up each device's status, and hands the result to the view. It then keeps
 * rows current as property reports, sensor events and deletions arrive. Clicks either toggle a
 * device on or off through the DeviceControl given by setControlDevice, or open the matching
 * control or settings Activity, fetching IR data first where none is stored. deviceIds mirrors the
 * final order of devices and turns a device into a row position for refreshes; setControlDevice
 * and initDevices must run before switch clicks and property reports, and release undoes the
 * registrations.
 */
package com.zenlavex.homemate.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.seldeno.app.data.IrData;
import com.seldeno.app.data.IrDataList;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.bo.SensorData;
import com.zenlavex.homemate.callback.DeviceStatusListener;
import com.zenlavex.homemate.callback.PropertyReportListener;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.dao.CameraInfoDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.device.control.CameraActivity;
import com.zenlavex.homemate.device.danale.CameraModelUtils;
import com.zenlavex.homemate.device.danale.DanaleDeviceVideoActivity;
import com.zenlavex.homemate.device.home.otherdevice.OtherDeviceActivity;
import com.zenlavex.homemate.device.magiccube.channel.ChannelInfoActivity;
import com.zenlavex.homemate.device.rfhub.RfControlActivity;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.device.smartlock.LockRecordActivity;
import com.zenlavex.homemate.device.smartlock.SmartLockActivity;
import com.zenlavex.homemate.device.ys.YsCameraActivity;
import com.zenlavex.homemate.event.SensorDataReportEvent;
import com.zenlavex.homemate.message.SensorStatusRecordActivity;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.model.device.DeviceDeletedManager;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.security.SecurityDeviceComparator;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.DeviceSorter;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.RemoteTypeUtil;
import com.zenlavex.homemate.util.ClickUtil;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.SwitchButton;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VoiceDevicePresenter implements Handler.Callback, View.OnClickListener, DeviceStatusListener, PropertyReportListener, VoiceDeviceContract.Presenter {
    private Context context;
    private VoiceDeviceContract.IDeviceView iDeviceView;
    private Handler handler;
    /**
     * Given by setControlDevice; while it is null, onSwitchClick does nothing.
     */
    private DeviceControl controlDevice;//用来控制的
    private Room room;
    /**
     * Keyed by deviceId. refreshDeviceStatus rebuilds it, and property reports and the delayed
     * RGBW refresh update it in place. A null value makes onSwitchClick ignore that device.
     */
    private Map<String, DeviceStatus> deviceStatusMap;//所有的设备的状态
    /**
     * The caller's own list object. dealDevices rewrites it in place, and getDevices returns the
     * same object.
     */
    private List<Device> devices; // 设备列表
    private List<Device> homeDevices; // 主页设备
    private List<Device> securityDevices; // 安防设备
    private List<Device> otherDevices; // 其它设备
    /**
     * Shared with the caller by reference. It holds ids that were sent a command and have had no
     * property report since, and a switch click on a listed id is ignored.
     */
    private Set<String> controllingDevices; // 正在控制的设备列表
    private SecurityDeviceComparator securitySequenceSort; // 安防设备排序
    /**
     * Filled by refreshDeviceStatus in the same order as devices, so an index here is the row
     * position passed to the view.
     */
    private List<String> deviceIds = new ArrayList<>(); // deviceId列表
    private String familyId; // 家庭Id

    /**
     * These are the what codes for handler messages. TIME_ANIMATION is the delay, in milliseconds,
     * before an RGBW refresh runs.
     */
    private static final int DELAY_REFRESH_RGBW_STATE = 1; // message, 延迟刷新rgbw灯状态
    private static final int DELAY_REFRESH_CURTAIN_STATE = 2; // message, 延迟刷新电动窗帘状态
    private static final int TIME_ANIMATION = 200;

    public static final int VOICE_USE = 1; // 作为语音交互使用

    /**
     * The Handler uses the constructing thread's Looper, so delayed refreshes run on that thread.
     * EventBus registration is guarded against a second register call. Property reports are
     * registered only later, in initDevices.
     */
    public VoiceDevicePresenter(VoiceDeviceContract.IDeviceView iDeviceView, Context context, String familyId, List<Device> devices) {
        this.iDeviceView = iDeviceView;
        this.context = context;
        this.handler = new Handler(this);
        this.devices = devices;
        this.familyId = familyId;

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        DeviceDeletedManager.getInstance().registerListener(this);
    }

    @Override
    public void initDevices() {
        // Registers before the first load; from here on onNewPropertyReport needs deviceStatusMap
        // and controllingDevices to exist.
        PropertyReportManager.getInstance(context).registerNewPropertyReportListener(this);
        initData(false);
    }

    /**
     * Recreates the three groups, regroups devices, rebuilds the status map and deviceIds, then
     * hands everything to the view. isClickRefresh is only forwarded to the view.
     */
    public void initData(boolean isClickRefresh) {
        DebugLog.getDeviceLogger().debug("Start to init devices.");
        long time = System.currentTimeMillis();

        homeDevices = new ArrayList<>();
        securityDevices = new ArrayList<>();
        otherDevices = new ArrayList<>();

        dealDevices(devices);
        DebugLog.getDeviceLogger().debug("other devices " + otherDevices);
        DebugLog.getDeviceLogger().debug("devices " + devices);
        // Must follow dealDevices, because deviceIds is built from the reordered list and every
        // later row position depends on it.
        refreshDeviceStatus();
        iDeviceView.onDeviceInit(devices, otherDevices, deviceStatusMap, isClickRefresh);
        DebugLog.getDeviceLogger().debug("Finish to init device. cost " + (System.currentTimeMillis() - time) + "ms");
    }

    /**
     * Mutates the caller's list. Devices not found among this family's stored devices go to
     * otherDevices, and security types other than 14 go to securityDevices. The list is then rebuilt as
     * room-and-floor-sorted home devices followed by sorted security devices. A device in both
     * groups therefore still ends up in the list through the security group.
     */
    private void dealDevices(List<Device> devices) {
        if (devices != null) {
            DeviceDao deviceDao = DeviceDao.getInstance();
            List<Device> myDeviceList = deviceDao.queryDevicesForFamily(familyId);
            int[] securityDeviceTypes = DeviceTypeUtil.getSecurityDeviceTypes();
            for (Device device : devices) {
                // Membership uses Device.equals against the family query result; the family's own
                // devices get rows of their own.
                if (!myDeviceList.contains(device)) {
                    otherDevices.add(device);
                }
                for (int i = 0; i < securityDeviceTypes.length; i++) {
                    // A device matching a listed security type joins securityDevices unless its
                    // type is 14, so type-14 devices stay with the home devices.
                    if (device.getDeviceType() == securityDeviceTypes[i] && device.getDeviceType() != 14) {
                        securityDevices.add(device);
                    }
                }
            }

            // removeAll uses Device.equals, so any device equal to a grouped one leaves the list
            // too. A device from another family that is not a security type is not added back, and
            // appears only in otherDevices.
            devices.removeAll(securityDevices);
            devices.removeAll(otherDevices);

            // homeDevices is whatever remains after both removals, in room-and-floor order.
            homeDevices = RoomFloorHelper.sortDevicesByRoomAndFloor(devices);

            securityDevices = sortDevices(securityDevices);

            if (devices != null) {
                // The list is cleared and refilled rather than replaced, so the caller's list
                // object, which this.devices also references, sees the new order.
                devices.clear();
            }

            if (homeDevices != null && homeDevices.size() > 0) {
                devices.addAll(homeDevices);
            }
            if (securityDevices != null && securityDevices.size() > 0) {
                devices.addAll(securityDevices);
            }

        }
    }

    /**
     * 安防设备排序
     *
     * @param securityDevices
     * @return
     */
    private List<Device> sortDevices(List<Device> securityDevices) {
        if (!CollectionUtil.isEmpty(securityDevices)) {
            if (securitySequenceSort == null) {
                securitySequenceSort = new SecurityDeviceComparator();
            }
            // The comparator is created on first use and reused. It sorts the list in place.
            Collections.sort(securityDevices, securitySequenceSort);
        }
        // Reads the securityDevices field, which is the same list object as the parameter when
        // dealDevices calls this, so it orders the list just sorted.
        return DeviceSorter.orderByDeviceType(this.securityDevices);
    }

    /**
     * 更新设备状态
     */
    private void refreshDeviceStatus() {
        deviceStatusMap = new HashMap<>();
        DeviceDao deviceDao = DeviceDao.getInstance();
        DeviceStatusDao mDeviceStatusDao = DeviceStatusDao.getInstance();
        // Cleared and refilled in the same loop as the map, so position i in deviceIds always
        // matches devices.get(i).
        deviceIds.clear();
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);
            deviceIds.add(device.getDeviceId());
            DeviceStatus deviceStatus;
            // A router-linked device shows the status of the type-30 device with the same uid, and
            // a host-linked one shows that of the type-67 device. Any other device shows its own
            // status.
            if (DeviceCapabilities.isRouterLinkedDevice(device)) {
                deviceStatus = mDeviceStatusDao.getStatusByDevice(deviceDao.queryDeviceByType(device.getUid(),
                        30));

            } else if (DeviceCapabilities.isHostLinkedDevice(device)) {
                deviceStatus = mDeviceStatusDao.getStatusByDevice(deviceDao.queryDeviceByType(device.getUid(), 67));
            } else {
                deviceStatus = mDeviceStatusDao.getStatusByDevice(device);
            }
            // This check runs after the branches above, so for an E1b7-model device the extAddr
            // lookup replaces whatever status they found.
            if (DeviceCapabilities.isModelE1b7Device(device)) {
                deviceStatus = mDeviceStatusDao.findByExtAddr(device);
            }
            deviceStatusMap.put(device.getDeviceId(), deviceStatus);
        }

        DebugLog.getDeviceLogger().debug("deviceStatusMap " + deviceStatusMap);
    }

    /**
     * Toggles a device from its cached status. It returns early when there is no device or
     * DeviceControl, or while an earlier command to the device is still outstanding. An offline
     * supported device only gets a toast, while an online device or an unsupported one gets the
     * command. It also gets the switch animation and is marked as controlling until its property
     * report arrives.
     */
    public void onSwitchClick(Device device, View v) {
        if (device == null || controlDevice == null) {
            //如果设备或者设备为空
            return;
        }

        if (controllingDevices.contains(device.getDeviceId())) {
            return;
        }
        String uid = device.getUid();
        String deviceId = device.getDeviceId();
        DeviceStatus deviceStatus = deviceStatusMap.get(deviceId);
        if (deviceStatus != null) {
            // All three branches show the same offline message.
            if (!deviceStatus.isOnline() && DeviceCapabilities.getInstance().isSupportedDevice(device)) {
                if (DeviceCapabilities.getInstance().isModel56Device(device)) {
                    ToastUtil.showToast(context.getString(
                            R.string.device_offline));
                } else if (DeviceCapabilities.getInstance().isModelWifiDevice(device)) {
                    ToastUtil.showToast(context.getString(R.string
                            .device_offline));
                } else {
                    ToastUtil.showToast(context
                            .getString(R.string.device_offline));
                }
            } else {
                //播放点击声音
                SoundPlayer.getInstance().playTouchFeedback(3);
                SwitchButton switchButton = (SwitchButton) v;
                // A value1 of 0 sends off and shows the switch off. Any other value sends on. v
                // must be a SwitchButton.
                if (deviceStatus.getValue1() == 0) {
                    DebugLog.getCommAlt().debug("Close device." + device);
                    controlDevice.off(uid, deviceId);
                    switchButton.setIsOn(false, true);
                } else {
                    DebugLog.getCommAlt().debug("Open device." + device);
                    switchButton.setIsOn(true, true);
                    controlDevice.on(uid, deviceId);
                }
                if (controllingDevices != null) {
                    controllingDevices.add(deviceId);
                    DebugLog.getStatusLogger().debug("controllingDevices size=" + controllingDevices.size());
                }
                // The view is notified after the command has been sent and the id recorded.
                iDeviceView.onControlDevice(device);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The add-channel button carries a VoiceData in its plain tag. Every other view carries
        // its Device under R.id.device; when it is not the switch, it also carries an item type
        // under R.id.voice_item_type.
        if (v.getId() == R.id.btnAdd) {    // 添加频率按钮
            VoiceData data = (VoiceData) v.getTag();
            Intent intent = new Intent(context, ChannelInfoActivity.class);
            intent.putExtra("channel_name", data.getChannelName());
            intent.putExtra("device", data.getDevice());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            int vId = v.getId();
            Device d = null;
            Object t = v.getTag(R.id.device);
            if (t instanceof Device) {
                d = (Device) t;
            }
            DebugLog.getCommAlt().debug("Click " + d + "\nv:" + v);
            // Rapid repeat clicks are dropped after the log line. This applies to the switch and
            // to row clicks, but not to the add-channel button, which returns earlier.
            if (ClickUtil.isFastClick()) {
                return;
            }

            if (vId == R.id.switchButton) {
                onSwitchClick(d, v);
            } else {
                //跳转到控制界面
                int type = (int) v.getTag(R.id.voice_item_type);
                switch (type) {
                    case VoiceData.receivedTextType:
                    case VoiceData.normalDeviceType:
                    case VoiceData.otherDeviceType:
                        // A relay device not bound to a router takes the IR-data path first. Any
                        // other device opens its screen directly.
                        if (DeviceCapabilities.isRelayDevice(d) && !DeviceCapabilities.isUnboundRouterDevice(d)) {
                            clickAlloneSunItem(d);//执行的方法一样
                        } else {
                            jumpControl(d);
                        }
                        break;
                    // Type 4 goes through clickArrowItem, which also loads IR data when none is
                    // stored.
                    case 4:
                        clickArrowItem(d);
                        break;
                    case 5: // 其它设备列表
                        Intent intent = new Intent(context, OtherDeviceActivity.class);
                        // Works because initData makes otherDevices an ArrayList, which is
                        // Serializable.
                        intent.putExtra("devices", (Serializable) otherDevices);
                        intent.putExtra("uset_type", 1);
                        context.startActivity(intent);
                        break;
                }
            }
        }
    }

    /**
     * 遥控类型的设备进入遥控界面,其他设备进入设置界面，
     * 对功能模块进行设置。
     *
     * @param device
     */
    private void clickArrowItem(Device device) {
        // Follows the same flow as clickAlloneSunItem but accepts a null device, which it ignores.
        // With stored IR data it opens the screen at once; otherwise it fetches the data, stores
        // the first entry, then opens the screen.
        if (null != device) {
            IrData irData = AllOneStore.getIrData(device.getDeviceId());
            if (null == irData) {
                loadIrData(device, new IRequestResult<IrDataList>() {
                    @Override
                    public void onSuccess(String msg, IrDataList irDataList) {
                        iDeviceView.setProgressBarVisibility(View.GONE);
                        // An empty result is handled like a failure: the progress bar is hidden, a
                        // toast is shown, nothing is stored and no screen opens.
                        if (irDataList.getIrDataList().isEmpty()) {
                            iDeviceView.onToast(context.getString(R.string.allone_error_data_tip));
                            return;
                        }
                        //本地的为空
                        AllOneStore.saveIrData(irDataList.getIrDataList().get(0), device.getDeviceId());
                        //跳转的代码
                        jumpControl(device);
                    }

                    @Override
                    public void onFail(Integer errCode, String msg) {
                        iDeviceView.setProgressBarVisibility(View.GONE);
                        iDeviceView.onToast(context.getString(R.string.allone_error_data_tip));
                    }
                });
            } else {
                jumpControl(device);
            }
        }
    }

    /**
     * 进入控制界面第一个也是执行的这个方法
     *
     * @param device
     */
    private void clickAlloneSunItem(Device device) {
        //首先判断本地有没有数据
        if (null == AllOneStore.getIrData(device.getDeviceId())) {
            // Unlike clickArrowItem there is no null check here, so device must be non-null.
            loadIrData(device, new IRequestResult<IrDataList>() {
                @Override
                public void onSuccess(String msg, IrDataList irDataList) {
                    iDeviceView.setProgressBarVisibility(View.GONE);
                    if (irDataList.getIrDataList().isEmpty()) {
                        iDeviceView.onToast(context.getString(R.string.allone_error_data_tip));
                        return;
                    }
                    //本地的为空
                    AllOneStore.saveIrData(irDataList.getIrDataList().get(0), device.getDeviceId());
                    //跳转的代码
                    jumpControl(device);
                }

                @Override
                public void onFail(Integer errCode, String msg) {
                    iDeviceView.setProgressBarVisibility(View.GONE);
                    iDeviceView.onToast(context.getString(R.string.allone_error_data_tip));
                }
            });
        } else {
            jumpControl(device);
        }
    }

    /**
     * 进入控制界面
     *
     * @param device
     */
    private void jumpControl(Device device) {
        // Chooses the Activity by device type, and the first match wins. Type 14 picks a camera
        // screen from the stored CameraInfo, and 107 picks the smart lock screen. Type 21 picks
        // the lock record screen, or, for a non-special device, the settings screen only for
        // family admins. Any other type goes to RF control, the sensor record screen, or
        // DeviceDisplayUtil's choice.
        if (device != null && !StringUtil.isEmpty(device.getDeviceId())) { // 设备不为空
            String cls = BaseDeviceSettingActivity.class.getName();
            int deviceType = device.getDeviceType();
            if (deviceType == 14) {
                CameraInfoDao cameraInfoDao = new CameraInfoDao();
                CameraInfo cameraInfo = cameraInfoDao.findByUid(device.getUid());
                if (cameraInfo != null && CameraModelUtils.isDanaleCameraType(cameraInfo.getType())) {
                    cls = DanaleDeviceVideoActivity.class.getName();
                } else if (cameraInfo != null
                        && (cameraInfo.getType() == -1 || cameraInfo.getType
                        () == 1 || cameraInfo.getType() == 2)) {
                    // Camera types -1, 1 and 2 open YsCameraActivity. A missing CameraInfo or any
                    // other type falls through to CameraActivity.
                    cls = YsCameraActivity.class.getName();
                } else {
                    cls = CameraActivity.class.getName();
                }
            } else if (deviceType == 107) {
                cls = SmartLockActivity.class.getName();
            } else if (deviceType == 21) {
                if (DeviceCapabilities.isSpecialDevice(device)) {
                    cls = LockRecordActivity.class.getName();
                } else {
                    if (FamilyManager.isCurrentFamilyAdmin()) {
                        cls = BaseDeviceSettingActivity.class.getName();
                    } else {
                        // An empty class name means no screen opens and only an error is logged;
                        // this happens for a non-special type-21 device when the user is not a
                        // family admin.
                        cls = "";
                    }
                }
            } else {
                if (DeviceCapabilities.isControllableDevice(device) && !DeviceCapabilities.isOutletDevice
                        (device)) {
                    // A controllable device that is not an outlet opens the RF control screen
                    // before the sensor check is tried.
                    cls = RfControlActivity.class.getName();
                } else if (DeviceCapabilities.isSensorType(deviceType)) {
                    cls = SensorStatusRecordActivity.class.getName();
                } else {
                    cls = DeviceDisplayUtil.getSettingActivityName(device);
                }
            }
            if (!StringUtil.isEmpty(cls)) {
                Intent intent = new Intent();
                intent.setClassName(context, cls);
                intent.putExtra("device", device);
                intent.putExtra("is_home_click", true);// 首页点击进入的
                intent.putExtra("is_voice_click", true); // 语音点击进入控制界面
                context.startActivity(intent);
            } else {
                DebugLog.getDeviceLogger().error("Could not found device view by " + device);
            }
        }
    }

    /**
     * Stores the caller's set by reference, so ids added on switch clicks and removed on property
     * reports are visible to the caller.
     */
    public void setControlDevice(DeviceControl controlDevice, Set<String> controllingDevices) {
        this.controlDevice = controlDevice;
        this.controllingDevices = controllingDevices;
    }

    public void loadIrData(Device device, IRequestResult<IrDataList> requestResult) {
        // Shows the progress bar before the asynchronous request. The callback must hide it; both
        // callbacks in this class do so on success and on failure.
        iDeviceView.setProgressBarVisibility(View.VISIBLE);
        KookongSDK.getIRDataById(device.getIrDeviceId(), RemoteTypeUtil.getDeviceTypeForRemote(device.getDeviceType()),
                PhoneInfo.getLanguage(ViHomeApplication.getContext()), requestResult);
    }

    @Override
    public void onNewPropertyReport(Device device, DeviceStatus status, PayloadData payloadData) {
        if (status != null) {
            // Any report for a device clears its controlling mark, so onSwitchClick accepts the
            // next click.
            controllingDevices.remove(status.getDeviceId());
        }
        // For an E1b7 model outside type 19, the status in this report is not stored. After 200
        // ms, handleMessage reads the sub-device's stored status instead.
        if (DeviceCapabilities.isModelE1b7NonType19(device)) {
            Message msg = handler.obtainMessage();
            msg.obj = device;
            msg.what = DELAY_REFRESH_RGBW_STATE;
            handler.sendMessageDelayed(msg, TIME_ANIMATION);
        } else {
            deviceStatusMap.put(device.getDeviceId(), status);
            if (DeviceTypeUtil.isCurtainType(device.getDeviceType())) {// 窗帘设备延迟500ms刷新
                // One refresh per curtain is pending at a time. Each report brings a new Device
                // object and hasMessages compares by identity, so the message carries the
                // interned device id.
                String reportedId = device.getDeviceId().intern();
                if (!handler.hasMessages(DELAY_REFRESH_CURTAIN_STATE, reportedId)) {
                    Message msg = handler.obtainMessage();
                    msg.obj = reportedId;
                    msg.what = DELAY_REFRESH_CURTAIN_STATE;
                    // Each report still updates the map at once, but the row is redrawn only when
                    // the message fires. Example: reports at 0, 100 and 300 ms give one redraw at
                    // 500 ms, while a report at 600 ms schedules another redraw at 1100 ms.
                    handler.sendMessageDelayed(msg, 500);
                }
            } else {
                // getDevicePostion returns -1 for an id not in deviceIds, and the view receives
                // that value unchanged.
                iDeviceView.onRefreshDeviceStatus(getDevicePostion(device));
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for an unknown what code lets the Handler's own handleMessage run as
        // well.
        boolean isHandle = true;
        switch (msg.what) {
            case DELAY_REFRESH_RGBW_STATE:
                Device lockDevice = (Device) msg.obj;
                DeviceDao deviceDao = DeviceDao.getInstance();
                // Maps the reported device to its sub-device id and stored Device, then stores
                // that device's extAddr status under the sub-device's id.
                String deviceId = deviceDao.findSubDeviceId(lockDevice.getDeviceId());
                lockDevice = deviceDao.getDeviceById(deviceId);
                DeviceStatusDao deviceStatusDao = DeviceStatusDao.getInstance();
                DeviceStatus deviceStatus = deviceStatusDao.findByExtAddr(lockDevice);
                deviceStatusMap.put(lockDevice.getDeviceId(), deviceStatus);
                iDeviceView.onRefreshDeviceStatus(getDevicePostion(lockDevice));
                break;
            case DELAY_REFRESH_CURTAIN_STATE:
                // The message carries only the interned id, and the row position is looked up when
                // the message fires. A list rebuilt in the meantime therefore yields the current
                // position.
                iDeviceView.onRefreshDeviceStatus(deviceIds.indexOf((String) msg.obj));
                break;
            default:
                isHandle = false;
                break;
        }
        return isHandle;
    }

    /**
     * EventBus delivers this on the main thread. The device is found by the sensor's uid and only
     * its row is redrawn; the status map is not changed.
     */
    public void onEventMainThread(SensorDataReportEvent event) {
        SensorData sensorData = event.getSensorData();
        if (sensorData != null) {
            DeviceDao deviceDao = DeviceDao.getInstance();
            Device device = deviceDao.queryDeviceByType(sensorData.getUid());
            if (device != null) {
                iDeviceView.onRefreshDeviceStatus(getDevicePostion(device));
            }
        }
    }

    public Room getRoom() {
        return room;
    }

    public Map<String, DeviceStatus> getDeviceStatusMap() {
        return deviceStatusMap;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public List<Device> getHomeDevices() {
        return homeDevices;
    }

    public List<Device> getSecurityDevices() {
        return securityDevices;
    }

    public List<Device> getOtherDevices() {
        return otherDevices;
    }

    public Set<String> getControllingDevices() {
        return controllingDevices;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Undoes the listener and EventBus registrations and drops every pending delayed refresh,
        // so none fires after release. An exception from unregister is swallowed.
        PropertyReportManager.getInstance(context).unregisterNewPropertyReportListener(this);
        DeviceDeletedManager.getInstance().unregisterListener(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

    public int getDevicePostion(Device device) {
        // A linear search over the ids from the last refreshDeviceStatus; it returns -1 when the
        // device is not in them.
        return deviceIds.indexOf(device.getDeviceId());
    }

    /**
     * Only asks the view to reload; the lists and maps here stay unchanged until initData runs
     * again.
     */
    @Override
    public void onDeviceDeleted(String uid, String deviceId) {
        // 刷新设备列表
        iDeviceView.onRefreshDeviceList();
    }
}
