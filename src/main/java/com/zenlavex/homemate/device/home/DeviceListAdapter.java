/*
 * Feeds a RecyclerView of a room's devices from a RoomDevicePresenter, which supplies the device
 * list, the family-device list, the per-device status map and the set of devices being controlled,
 * and which also receives row clicks. getItemCount adds one trailing "other" row when the family
 * list is non-empty. getItemViewType maps each position to one of five display types from the
 * device type, its capabilities and stored IR data. bindDeviceItem fills the single shared row
 * layout for that type. No row data is cached, so every bind reads the presenter, DAOs and
 * preferences again, and the presenter's device list must keep the same order from count to bind.
 */
package com.zenlavex.homemate.device.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hzy.tvmao.KKACManagerV2;
import com.seldeno.app.data.IrData;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.dao.DevicePropertyStatusDao;
import com.zenlavex.homemate.dao.SensorDataDao;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceIr;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.SensorData;
import com.zenlavex.homemate.bo.device.DevicePropertyStatus;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.device.smartlock.ble.status.LockSafetyChecker;
import com.zenlavex.homemate.device.smartlock.ble.status.LockSafetyProblem;
import com.zenlavex.homemate.device.vrv.VrvStatusUtil;
import com.zenlavex.homemate.device.xinfeng.XinfengStatusUtil;
import com.zenlavex.homemate.prefs.AllOneStore;
import com.zenlavex.homemate.prefs.DeviceStatusPrefs;
import com.zenlavex.homemate.prefs.SensorUnitPrefs;
import com.zenlavex.homemate.util.AcPanelStatusUtil;
import com.zenlavex.homemate.util.AcTextUtil;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.DeviceStatusUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.NumberConvert;
import com.zenlavex.homemate.util.ProgressLevelHelper;
import com.zenlavex.homemate.util.SensorDataUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Acts as both the data source and the click and long-click listener for rows and settings
     * buttons; index i of its getDevices() list is adapter position i, and the one extra position
     * after the list is the "other" row.
     */
    private RoomDevicePresenter callback;// 提供设备数据并处理点击事件

    /**
     * One instance serves every IR air-conditioner row, so each type-4 bind reloads it with
     * initIRData and setACStateV2FromString before reading power, temperature or mode, which keeps
     * one row's state from showing on the next.
     */
    private KKACManagerV2 irAcManager = new KKACManagerV2();
    /**
     * Looked up by device uid for the sensor rows of device types 65 and 66.
     */
    private SensorDataDao sensorDataManager = new SensorDataDao(); // 传感器数据

    /**
     * Resolved once in the constructor; createOnIconDrawable tints every "on" status icon with it,
     * so a theme change made after construction is not picked up.
     */
    private int topicColor;// 主题色

    public DeviceListAdapter(Context context, RoomDevicePresenter callback) {
        this.context = context;
        this.callback = callback;
        // An empty setting falls back to R.color.green; a non-empty string goes through
        // Color.parseColor, which throws IllegalArgumentException if it cannot be parsed.
        String color = AppSettingUtil.getTopicColor();
        if (TextUtils.isEmpty(color)) {
            topicColor = context.getResources().getColor(R.color.green);
        } else {
            topicColor = Color.parseColor(color);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's view type: 1 plain text status, 2 on/off icon, 3 open/close/stop
        // position, 4 IR air conditioner, 5 the trailing "other" row. bindDeviceItem switches on
        // these values, so both must change together.
        int type = 1;
        // Checked before any device lookup so the extra last position, which lies past the end of
        // the device list, never indexes it; with 4 devices and a non-empty family list the count
        // is 5 and position 4 gets type 5, matching getItemCount.
        List<Device> orderedFamilyDevices = callback.getFamilyDevices();
        if (orderedFamilyDevices != null && !orderedFamilyDevices.isEmpty() && position == getItemCount() - 1) {
            type = 5; // 列表末尾的“其它”设备项
        } else {
            List<Device> deviceList = callback.getDevices();
            if (deviceList != null) {
                // Assumes position is below deviceList.size(), which holds for every position
                // except the trailing "other" row already handled above.
                Device device = deviceList.get(position);
                int deviceType = device.getDeviceType();

                switch (deviceType) {
                    case 0:
                    case 1:
                    case 2:
                    case 10:
                    case 19:
                    case 29:
                    case 38:
                    case 43:
                    case 102:
                    case 116:
                        type = 2; // 显示开关状态图标
                        break;

                    case 14:
                    case 18:
                    case 22:
                    case 23:
                    case 52:
                    case 57:
                    case 64:
                    case 65:
                    case 66:
                    case 101:
                    case 104:
                    case 107:
                    case 112:
                    case 120:
                        type = 1;
                        break;

                    // The checks run in order, curtain, then hub or host, then on/off or type 11;
                    // a device type matching none of them keeps the initial type 1.
                    default:
                        if (DeviceTypeUtil.isCurtainType(deviceType)) {
                            type = 3;
                        } else if (DeviceCapabilities.isHubOrHostDevice(device)) {
                            // For hub or host devices, device type 5 shows as a plain text row
                            // when its stored IrData has type 1; any other type 5, including one
                            // with no IrData, and type 58 get the air-conditioner row, e.g. type 5
                            // with null IrData gives 4.
                            IrData irData = AllOneStore.getIrData(device.getDeviceId());
                            if (deviceType == 5 && irData != null && irData.type == 1) {
                                type = 1;
                            } else if (deviceType == 5 || deviceType == 58) {
                                type = 4;
                            } else {
                                type = 1;
                            }
                        } else if (DeviceTypeUtil.isOnOffDevice(device) || deviceType == 11) {
                            type = 1;
                        }
                        break;
                }
            }
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they move with the rows whenever the list changes instead of
        // following a device.
        return position;
    }

    @Override
    public int getItemCount() {
        // Zero when the device list is null and the family list is empty or null; a null device
        // list with a non-empty family list gives 1, only the "other" row.
        int count = 0;
        List<Device> deviceList = callback.getDevices();
        List<Device> orderedFamilyDevices = callback.getFamilyDevices();
        if (deviceList != null) {
            count += deviceList.size();
        }
        if (orderedFamilyDevices != null && !orderedFamilyDevices.isEmpty()) {
            count++;
        }
        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every type uses the same layout, and bindDeviceItem shows or hides
        // views per type.
        View view = View.inflate(parent.getContext(), R.layout.home_device_text_item, null);
        // A single holder class serves all five view types, which is why bindDeviceItem must reset
        // every view it may have changed for another type.
        return new DeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDeviceItem(holder, position);
    }

    /**
     * 用于设备反馈刷新
     * <p>
     *
     * @param holder
     * @param position
     * @param payloads
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Both branches rebind the whole row, so payload contents are never read; a non-empty
        // payload only lets RecyclerView update the existing holder in place rather than run a
        // change animation.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            bindDeviceItem(holder, position);
        }
    }

    /**
     * Recomputes the view type instead of reading holder.getItemViewType(), then resets the shared
     * views and fills them for that type; the final block sets the row background for every device
     * row.
     */
    private void bindDeviceItem(RecyclerView.ViewHolder holder, int position) {

        int type = getItemViewType(position);

        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        // Stores the type on the row view so code that only holds the view, such as a click
        // handler, can read what kind of row it is.
        deviceViewHolder.itemView.setTag(R.id.home_item_type, type);//标记当前项的类型

        //初始化视图
        deviceViewHolder.status2View.setVisibility(View.GONE);

        if (type == 5) {
            // 列表末尾的“其它”设备
            deviceViewHolder.iconView.setImageResource(R.drawable.home_icon_equipment);
            deviceViewHolder.nameView.setText(R.string.device_other);
            deviceViewHolder.statusView.setText("");
            deviceViewHolder.settingView.setVisibility(View.GONE);
            deviceViewHolder.statusIconView.setVisibility(View.GONE);
            deviceViewHolder.rootLayout.setBackgroundResource(R.drawable.btn_rectangle_white);
            return;
        }

        Map<String, DeviceStatus> deviceStatusMap = null;
        // A device row is reached only when getItemCount counted this position from a non-null
        // device list, so the list needs no null check here.
        Device device = callback.getDevices().get(position);
        String deviceId = device.getDeviceId();
        DeviceStatus deviceStatus = null;

        // Status may be absent for a device; deviceStatus then stays null and each type branch has
        // its own handling for that.
        deviceStatusMap = callback.getDeviceStatusMap();
        if (deviceStatusMap != null) {
            deviceStatus = deviceStatusMap.get(deviceId);
        }

        //图片
        int iconRes = DeviceDisplayUtil.getDeviceIconRes(device, false, false);
        deviceViewHolder.iconView.setImageResource(iconRes);

        //名称
        String deviceName = device.getDeviceName();
        deviceViewHolder.nameView.setText(deviceName);
        deviceViewHolder.settingView.setVisibility(View.VISIBLE);
        deviceViewHolder.itemView.setTag(R.id.device, device);
        deviceViewHolder.settingView.setTag(R.id.device, device);
        deviceViewHolder.statusIconView.setVisibility(View.GONE);

        //状态显示
        int deviceType = device.getDeviceType();
        // Defaults to online when there is no status, so a missing status alone never shows a
        // device as offline.
        boolean online = true;
        if (deviceStatus != null) {
            online = deviceStatus.isOnline();
        }
        // Reset to gray on every bind because the lock-tip and sensor-alarm branches change the
        // colour and the holder is reused.
        deviceViewHolder.statusView.setTextColor(context.getResources().getColor(R.color.gray));
        Set<String> controllingDevices = callback.getControllingDevices();
        switch (type) {
            case 1:
                // Overrides the visible setting made above: in plain text rows the settings button
                // appears only for devices the presenter reports as hub devices.
                deviceViewHolder.settingView.setVisibility(callback.isHubDevice(device) ? View.VISIBLE : View.GONE);
                if (deviceStatus != null) {
                    if (DeviceCapabilities.isType107Device(device)) {
                        deviceViewHolder.statusIconView.setVisibility(View.GONE);
                        deviceViewHolder.settingView.setVisibility(View.GONE);
                        // Only controllable lock models get a tip; its text and colour both come
                        // from the LockSafetyProblem computed from this status.
                        if (DeviceCapabilities.getInstance().isControllableModelUid(device.getUid())) {
                            // 显示门锁的安全提示
                            LockSafetyProblem lockSafetyProblem = LockSafetyChecker.getSafetyProblem(context, device, deviceStatus);
                            deviceViewHolder.statusView.setTextColor(context.getResources().getColor(lockSafetyProblem.getHomeTiptextColorResId()));
                            deviceViewHolder.statusView.setText(lockSafetyProblem.getHomeTip());
                        } else {
                            deviceViewHolder.statusView.setText("");
                        }
                    } else if (deviceType == 23) {
                        int value2 = deviceStatus.getValue2();
                        // value2 is converted with centiToInt and shown with a percent sign
                        // appended.
                        int h2OLevel = NumberConvert.centiToInt(value2);
                        deviceViewHolder.statusView.setText(h2OLevel + "%");

                    } else if (deviceType == 22) { // 温度
                        int lu_value1 = deviceStatus.getValue1();
                        int currentTemp = NumberConvert.centiToInt(lu_value1);
                        // The stored unit string is read with the Celsius unit resource as
                        // default; isCelsius is true when the stored unit equals that resource,
                        // otherwise the integer reading goes through celsiusToFahrenheit before
                        // the stored unit is appended.
                        String tempUnit = SensorUnitPrefs.getSensorUnit(context.getString(R.string.conditioner_temperature_unit));
                        boolean isCelsius = SensorUnitPrefs.isSensorUnit(context.getString(R.string.conditioner_temperature_unit),
                                context.getString(R.string.conditioner_temperature_unit));
                        if (!isCelsius) {
                            currentTemp = NumberConvert.celsiusToFahrenheit(currentTemp);
                        }
                        deviceViewHolder.statusView.setText(currentTemp + tempUnit);

                    } else if (deviceType == 66 || deviceType == 65) {
                        // Offline wins over sensor data; online with a non-zero alarm status shows
                        // the alarm text in red, otherwise type 66 passes sensorType 1 and type 65
                        // passes 2 to SensorDataUtil.
                        if (!online) {
                            deviceViewHolder.statusView.setText(R.string.offline);
                        } else {
                            SensorData sensorData = sensorDataManager.getSensorData(device.getUid());
                            if (sensorData != null) {
                                if (sensorData.getAlarmStatus() != 0) {
                                    // 报警中
                                    String alarmText = context.getString(R.string.sensor_alarming);
                                    deviceViewHolder.statusView.setTextColor(context.getResources().getColor(R.color.arm_red));
                                    deviceViewHolder.statusView.setText(alarmText);
                                } else {
                                    int sensorType = deviceType == 66 ? 1 : 2;
                                    deviceViewHolder.statusView.setText(SensorDataUtil.getStatusText(sensorType, sensorData));
                                }
                            } else {
                                deviceViewHolder.statusView.setText("");
                            }
                        }
                    } else if (deviceType == 18) {//调光
                        // getLevelTexts returns an array from value1 and only element 1 is
                        // displayed.
                        String[] levelTexts = ProgressLevelHelper.getLevelTexts(context, deviceStatus.getValue1());
                        deviceViewHolder.statusView.setText(levelTexts[1]);
                    } else if (DeviceCapabilities.isHubOrHostDevice(device) || deviceType == 52 || deviceType == 101) {
                        if (!online) {
                            deviceViewHolder.statusView.setText(R.string.offline);
                        } else {
                            deviceViewHolder.statusView.setText("");
                        }
                    } else if (deviceType == 36) { // 空调
                        deviceViewHolder.statusIconView.setVisibility(View.VISIBLE);
                        deviceViewHolder.status2View.setVisibility(View.VISIBLE);
                        // Sensor-hub devices read VRV-encoded values, with value1 equal to 1
                        // meaning off and the temperature decoded from value4, shown only when the
                        // mode decoded from value2 allows it; other devices use AcPanelStatusUtil.
                        if (DeviceCapabilities.isSensorHubDevice(device)) {
                            if (deviceStatus.getValue1() == 1) {
                                deviceViewHolder.statusIconView.setImageResource(R.drawable.home_icon_off);
                                deviceViewHolder.statusView.setText(R.string.closed);
                                deviceViewHolder.status2View.setText("");
                            } else {
                                deviceViewHolder.statusIconView.setImageDrawable(createOnIconDrawable());
                                int temperature = VrvStatusUtil.getTemperature(deviceStatus.getValue4());
                                deviceViewHolder.statusView.setText(VrvStatusUtil.getModeText(deviceStatus));
                                deviceViewHolder.status2View.setText(VrvStatusUtil.isTemperatureShown(VrvStatusUtil.getMode(deviceStatus.getValue2()))
                                        ? temperature + context.getString(R.string.conditioner_temperature_unit) : "");
                            }
                        } else if (!AcPanelStatusUtil.isPowerOn(deviceStatus)) {
                            deviceViewHolder.statusIconView.setImageResource(R.drawable.home_icon_off);
                            deviceViewHolder.statusView.setText(R.string.closed);
                            deviceViewHolder.status2View.setText("");
                        } else {
                            deviceViewHolder.statusIconView.setImageDrawable(createOnIconDrawable());
                            deviceViewHolder.statusView.setText(AcPanelStatusUtil.getModeText(deviceStatus));
                            deviceViewHolder.status2View.setText(AcPanelStatusUtil.getTemperatureText(deviceStatus));
                        }
                    } else if (deviceType == 14) { //情景面板，忽略
                        deviceViewHolder.statusView.setText("");
                    } else if (deviceType == 57) {
                        deviceViewHolder.statusView.setText("");
                    } else if (deviceType == 120) { // 状态在下面单独显示
                        deviceViewHolder.statusView.setText("");
                    } else if (DeviceTypeUtil.isOnOffDevice(device)) {
                        deviceViewHolder.statusView.setText("");
                    } else if (deviceType == 11) {
                        deviceViewHolder.statusView.setText("");
                    } else if (DeviceTypeUtil.isStatelessDevice(device)) {
                        deviceViewHolder.statusView.setText("");
                    } else if (deviceType == 108) {
                        String modeText = XinfengStatusUtil.getStatusText(deviceStatus);
                        deviceViewHolder.statusView.setText(modeText);
                    } else if (deviceType == 112) { // 地暖
                        // The cast requires this status object to actually be an Action; any other
                        // DeviceStatus subclass throws ClassCastException here.
                        int powerOn = DeviceStatusUtil.getFloorHeatPower((Action) deviceStatus);
                        // A power value of 0 shows closed; any other value shows the target
                        // temperature through the floor_heat_temp format string.
                        if (powerOn == 0) {
                            deviceViewHolder.statusView.setText(context.getString(R.string.closed));
                        } else {
                            int tempTarget = DeviceStatusUtil.getTargetTemp(deviceStatus);
                            String temp = String.format(context.getString(R.string.floor_heat_temp), tempTarget);
                            deviceViewHolder.statusView.setText(temp);
                        }
                    }
                } else {
                    DebugLog.getHmDebug().d("Could not found deviceStatus by " + device);
                    if (!online) {
                        deviceViewHolder.statusView.setText(R.string.offline);
                    } else {
                        deviceViewHolder.statusView.setText("");
                    }
                }
                // Runs after the status branch whether or not a status existed, so for type 120
                // these properties overwrite the text; an "online" value of 0 shows offline,
                // otherwise a music_play_status of 1 shows playing and anything else leaves the
                // empty text set above.
                if (deviceType == 120) { // 在线状态和音乐播放状态
                    int value;
                    DevicePropertyStatus devicePropertyStatus = DevicePropertyStatusDao.getInstance().findByUidAndProperty(device.getUid(), "online");
                    if (devicePropertyStatus != null) {
                        // Property values are stored as strings; Integer.parseInt throws
                        // NumberFormatException if one is not numeric.
                        value = Integer.parseInt(devicePropertyStatus.getValue());
                        if (value == 0) {
                            deviceViewHolder.statusView.setText(R.string.offline);
                        } else {
                            devicePropertyStatus = DevicePropertyStatusDao.getInstance().findByUidAndProperty(device.getUid(), "music_play_status");
                            if (devicePropertyStatus != null && Integer.parseInt(devicePropertyStatus.getValue()) == 1) {
                                deviceViewHolder.statusView.setText(R.string.playing);
                            }
                        }
                    }
                }
                break;
            case 2:
                // While a control command for this device is pending, only the status icon is made
                // visible; its image and the status text stay as they were last bound.
                if (controllingDevices != null && controllingDevices.contains(deviceId)) {
                    // 设备正在控制中，显示状态图标
                    if (online || !DeviceCapabilities.getInstance().isSpecialTypeDevice(device)) {
                        deviceViewHolder.statusIconView.setVisibility(View.VISIBLE);
                    }
                    DebugLog.getHmDebug().d("controllingDevices:" + controllingDevices + ",deviceId:" + deviceId);
                } else {
                    if (deviceStatus != null) {
                        // For these rows value1 equal to 0 means on: 0 shows the themed on icon
                        // with device_on, and any other value shows home_icon_off with device_off.
                        boolean isOn = deviceStatus.getValue1() == 0;
                        // Special-type devices that are offline show the offline text instead of
                        // an icon; for other devices this condition is always true.
                        if (online || !DeviceCapabilities.getInstance().isSpecialTypeDevice(device)) {
                            deviceViewHolder.statusIconView.setVisibility(View.VISIBLE);
                            if (isOn) {
                                deviceViewHolder.statusIconView.setImageDrawable(createOnIconDrawable());
                            } else {
                                deviceViewHolder.statusIconView.setImageResource(R.drawable.home_icon_off);
                            }
                            deviceViewHolder.statusView.setText(isOn ? R.string.device_on : R.string.device_off);
                        } else {
                            if (DeviceCapabilities.getInstance().isSpecialTypeDevice(device)) {
                                deviceViewHolder.statusView.setText(R.string.offline);
                            } else {
                                DebugLog.getHmDebug().d("Unknow device status.\ndeviceStatus:" + deviceStatus);
                            }
                        }
                    } else {
                        DebugLog.getHmDebug().d("deviceStatus is null." + device);
                        deviceViewHolder.statusView.setText("");
                    }
                }
                break;
            case 3:
                // A curtain being controlled keeps whatever text it showed before, so the pending
                // command is not overwritten by stale position data.
                if (controllingDevices != null && controllingDevices.contains(deviceId)) {
                    // Nothing to do
                } else {
                    if (DeviceCapabilities.isHostDevice(device)) {
                        if (!online) {
                            deviceViewHolder.statusView.setText(R.string.offline);
                        } else {
                            deviceViewHolder.statusView.setText("");
                        }
                    } else if (deviceStatus != null) {
                        // Only camera models can be marked offline here; other offline devices
                        // still show their open, close or stop position.
                        boolean isCloudCameraOnline = DeviceCapabilities.isCameraModel(device.getModel());
                        boolean isOffline = false;
                        if (isCloudCameraOnline && !online) {
                            isOffline = true;
                        }

                        if (DeviceCapabilities.getInstance().isType118Device(device)) {
                            if (isOffline) {
                                deviceViewHolder.statusView.setText(R.string.offline);
                            } else {
                                DeviceIr deviceIr = null;
                                int lastControl = deviceStatus.getValue1();
                                // value1 of 98 or more looks up the "open" IR key, 2 or less
                                // "close", anything between "stop"; e.g. 50 shows the stored name
                                // of the stop key, or nothing if that key is not stored.
                                if (lastControl >= 98) {
                                    deviceIr = DeviceIrDao.getInstance().queryByDeviceAndCommand(deviceId, "open");
                                } else if (lastControl <= 2) {
                                    deviceIr = DeviceIrDao.getInstance().queryByDeviceAndCommand(deviceId, "close");
                                } else {
                                    deviceIr = DeviceIrDao.getInstance().queryByDeviceAndCommand(deviceId, "stop");
                                }
                                if (deviceIr != null) {
                                    deviceViewHolder.statusView.setText(deviceIr.getKeyName());
                                } else {
                                    deviceViewHolder.statusView.setText("");
                                }
                            }
                        } else {
                            // The same thresholds treat values near either end as fully open or
                            // closed; reversed-position types swap the labels, so 99 on a reversed
                            // type shows device_close.
                            if (deviceStatus.getValue1() >= 98) {
                                if (DeviceTypeUtil.isReversedPosition(deviceType)) {
                                    deviceViewHolder.statusView.setText(isOffline ? R.string.offline : R.string.device_close);
                                } else {
                                    deviceViewHolder.statusView.setText(isOffline ? R.string.offline : R.string.device_open);
                                }
                            } else if (deviceStatus.getValue1() <= 2) {
                                if (DeviceTypeUtil.isReversedPosition(deviceType)) {
                                    deviceViewHolder.statusView.setText(isOffline ? R.string.offline : R.string.device_open);
                                } else {
                                    deviceViewHolder.statusView.setText(isOffline ? R.string.offline : R.string.device_close);
                                }
                            } else {
                                deviceViewHolder.statusView.setText(isOffline ? R.string.offline : R.string.device_stop);
                            }
                        }
                    } else {
                        deviceViewHolder.statusView.setText("");
                    }
                }
                break;
            case 4:
                // SC10 and SN10 devices never show a status in this row, even when offline.
                if (DeviceCapabilities.isSc10OrSn10Device(device)) {
                    deviceViewHolder.statusView.setText(""); // 不显示状态
                } else if (!online) {
                    //离线模式
                    deviceViewHolder.statusView.setText(R.string.offline);
                } else {
                    if (deviceType == 5) {
                        IrData irData = AllOneStore.getIrData(deviceId);
                        if (irData != null) {
                            deviceViewHolder.statusIconView.setVisibility(View.VISIBLE);
                            deviceViewHolder.status2View.setVisibility(View.VISIBLE);
                            // Compares the IR device id saved in prefs with the device's current
                            // one, then always saves the current id, so only the first bind after
                            // a change sees a mismatch; a first bind with no saved id also counts
                            // as a mismatch and clears stored state.
                            boolean keepState = false;
                            String lastIrDeviceId = DeviceStatusPrefs.getIrDeviceId(deviceId);
                            String irDeviceId = device.getIrDeviceId();
                            if (!TextUtils.isEmpty(lastIrDeviceId) && StringUtil.isEqual(lastIrDeviceId, irDeviceId)) {
                                keepState = true;
                            }
                            DeviceStatusPrefs.saveIrDeviceId(deviceId, irDeviceId);
                            if (!keepState) {
                                //此空调在其他客户端更换了遥控器，它的状态需要重置
                                DebugLog.getHmDebug().d("此空调在其他客户端更换了遥控器，它的状态需要重置");
                                AllOneStore.clearAllOneData(deviceId);
                                AllOneStore.removeAcState(deviceId);
                                deviceViewHolder.statusView.setText("");
                                deviceViewHolder.status2View.setText("");
                                deviceViewHolder.statusIconView.setVisibility(View.GONE);
                                // Leaves the switch with the status views cleared; the row
                                // background below is still set.
                                break;
                            }
                            // The shared manager is loaded from this row's rid and exts, then from
                            // its saved AC state string, before any state is read.
                            irAcManager.initIRData(irData.rid, irData.exts, null);

                            String acState = AllOneStore.getAcState(deviceId);
                            irAcManager.setACStateV2FromString(acState);
                            if (irAcManager.getPowerState() == 1) {//值1表示关机
                                deviceViewHolder.statusView.setText(R.string.closed);
                                deviceViewHolder.status2View.setText("");
                                deviceViewHolder.statusIconView.setImageResource(R.drawable.home_icon_off);
                            } else {
                                // Temperature is shown only when the loaded remote allows
                                // temperature control; the mode text comes from AcTextUtil using
                                // the same loaded manager.
                                if (irAcManager.isTempCanControl()) {// 可以控制温度就显示温度
                                    deviceViewHolder.status2View.setText(irAcManager.getCurTemp() + context.getString(R.string.conditioner_temperature_unit));
                                } else {
                                    deviceViewHolder.status2View.setText("");
                                }
                                String state = AcTextUtil.getAcStateText(irAcManager);
                                deviceViewHolder.statusView.setText(state);
                                deviceViewHolder.statusIconView.setImageDrawable(createOnIconDrawable());
                            }
                        } else {
                            deviceViewHolder.statusView.setText("");
                            deviceViewHolder.status2View.setText("");
                        }
                    } else {
                        deviceViewHolder.statusView.setText("");
                    }
                }
                break;
        }

        // rootLayout can be null when the inflated layout lacks llItemRootView, so it is checked
        // before use.
        if (deviceViewHolder.rootLayout != null) {
            // Only on/off rows use the pressed background, and only while DeviceAnimHelper reports
            // this device as animating; every other row is reset to white because holders are
            // reused.
            if (type == 2 && DeviceAnimHelper.getInstance().isAnimating(device)) {
                deviceViewHolder.rootLayout.setBackgroundResource(R.drawable.main_item_pressed);
            } else {
                deviceViewHolder.rootLayout.setBackgroundResource(R.drawable.btn_rectangle_white);
            }
        } else {
            DebugLog.getHmDebug().e("llItemRootView is null");
        }
    }

    /**
     * Holds the views of one device row.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        ImageView iconView;
        TextView nameView;
        TextView statusView;
        TextView status2View; // 备用，用来显示更详细的状态
        ImageView settingView;
        ImageView statusIconView;
        /**
         * Holds the same view passed to super, so it refers to the same object as
         * RecyclerView.ViewHolder.itemView.
         */
        View itemView;

        /**
         * Listeners are attached once per holder and survive recycling; which device a click
         * concerns is read from the R.id.device tag that each bind sets again.
         */
        public DeviceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Every row gets the same id, R.id.home_device_item, so a listener shared with the
            // settings button sees different view ids for the two.
            itemView.setId(R.id.home_device_item);
            // The presenter handles clicks for both the row and the settings button, and the row's
            // long press (an admin's way to its settings). Both views
            // carry the Device under R.id.device, set on each bind.
            itemView.setOnClickListener(callback);//设备条目的单击事件
            itemView.setOnLongClickListener(callback);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.llItemRootView);
            iconView = (ImageView) itemView.findViewById(R.id.iconImageView);
            nameView = (TextView) itemView.findViewById(R.id.nameTextView);
            statusView = (TextView) itemView.findViewById(R.id.statusTextView);
            status2View = (TextView) itemView.findViewById(R.id.status2TextView);
            settingView = (ImageView) itemView.findViewById(R.id.iv_home_setting);
            statusIconView = (ImageView) itemView.findViewById(R.id.iv_device_status);

            settingView.setOnClickListener(callback);//设置按钮的单击事件
        }
    }

    // 主题色 ON 图标
    private Drawable createOnIconDrawable() {
        // The cast requires R.drawable.device_icon_on to load as a GradientDrawable; its fill is
        // then set to the theme colour chosen in the constructor.
        GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.device_icon_on);
        drawable.setColor(topicColor);
        return drawable;
    }

}
