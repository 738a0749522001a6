/*
 * Shows and edits the settings of one distribution-box breaker: a power-off switch (a network lock
 * on type 104), over-current protection with its current and delay, and a monthly self-check
 * schedule. onCreate reads the device from the arguments, takes the first device sharing its uid
 * and ext address, and reads that device's "general_gate" setting; when this breaker is that
 * general gate, the page shows only the self-check rows. Switch and picker changes go out through
 * DeviceControlSender with this fragment as the ResultListener. Each answer, and each reload of
 * the deviceSetting or messagePush table, rebuilds the views from stored DeviceSetting rows
 * through setupSettingViews. Self-check schedules are type-27 MessagePush records sent through
 * messagePushSender and re-read by refreshSelfCheckView.
 */
package com.zenlavex.homemate.device.distributionbox.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.api.ClotheShorseControl;
import com.zenlavex.homemate.api.DeviceControlSender;
import com.zenlavex.homemate.callback.ResultListener;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceSettingDao;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceSetting;
import com.zenlavex.homemate.bo.DistributionBoxData;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.event.DistributionBoxDataQueryEvent;
import com.zenlavex.homemate.model.SetMessagePushRequest;
import com.zenlavex.homemate.util.DeviceFeatureUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.util.VersionUtil;
import com.zenlavex.homemate.view.custom.CustomItemView;
import com.zenlavex.homemate.view.custom.SwitchButton;
import com.zenlavex.homemate.view.custom.dialog.CustomizeDialog;
import com.zenlavex.homemate.view.popup.ElectricDataSelectPopup;
import com.zenlavex.homemate.view.popup.SelectDatePopup;

import java.util.List;

/**
 * Description : 配电箱设置 Fragment
 */

public class ControllerSetFragment extends BaseFragment implements View.OnClickListener
        , ResultListener
        , ElectricDataSelectPopup.ITimeListener {

    /**
     * The view fields below are assigned by the generated binding in onCreateView and set to null
     * by unbind in onDestroyView, so callbacks that arrive after the view is gone must not touch
     * them.
     */
    @BindView(R.id.cv_power_check)
    CustomItemView mCvPowerCheck;
    @BindView(R.id.cv_electric_check)
    CustomItemView mCvElectricCheck;
    @BindView(R.id.cv_electric_view)
    CustomItemView mCvElectricView;
    @BindView(R.id.cv_self_check)
    CustomItemView mCvSelfCheckView;
    @BindView(R.id.cv_self_check_time_view)
    CustomItemView mCvSelfCheckTime;
    @BindView(R.id.selfcheckTv)
    TextView mTvSelfCheckTip;
    @BindView(R.id.settingGroupLL)
    LinearLayout mSettingGroupLL;
    /**
     * Kept so onDestroyView can release the bindings made in onCreateView.
     */
    Unbinder unbinder;

    /**
     * Taken from the "device" argument in onCreate; every command, query and DAO lookup here uses
     * its uid and deviceId.
     */
    private Device device;

    private DeviceSettingDao deviceSettingManager;
    private String deviceId;
    /**
     * The first device the DAO returns for this device's uid and ext address; the "general_gate"
     * setting is read from this device.
     */
    private String mainDeviceId;
    private View rootView;
    private SetMessagePushRequest messagePushSender;
    /**
     * The stored type-27 record for this device. refreshSelfCheckView replaces it, and the
     * self-check switch creates a fresh one when none is stored.
     */
    private MessagePush selfCheckPush;
    private SelectDatePopup selectDatePopup;
    private MessagePushDao messagePushManager;
    /**
     * The value of the main device's "general_gate" setting, or "" when that row is missing. When
     * it equals this device's id, the page uses the general-gate layout and a 03:02 default
     * self-check start.
     */
    private String generalGateId;
    /**
     * This stays -1 until the device reports its protect current (type 104) or onResume sets the
     * fixed value. While it is -1, onViewClicked refuses to open the current picker and the
     * protection switch sends nothing.
     */
    private int protectCurrent = -1;
    private ElectricDataSelectPopup electricDataSelectPopup;
    /**
     * In amps. setupSettingViews overwrites it from the stored "electric_value", which is divided
     * by 1000, so 16000 becomes 16.
     */
    private int electricValue = 24; //电流值,默认为24A
    /**
     * In minutes. It comes from the stored "eletric_time" divided by 60, so 300 becomes 5; on type
     * 64 a value of 0 is shown as "at once".
     */
    private int electricTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a Device under the "device" key; every later step reads from it.
        device = (Device) getArguments().getSerializable("device");
        deviceId = device.getDeviceId();
        messagePushManager = new MessagePushDao();
        deviceSettingManager = DeviceSettingDao.getInstance();
        // Devices sharing this uid and ext address; the first one is taken as the main device
        // holding the general_gate setting.
        List<Device> boxDeviceList = DeviceDao.getInstance().queryDevicesByExtAddr(device.getUid(), device.getExtAddr(), true);
        if (boxDeviceList != null && boxDeviceList.size() > 0) {
            mainDeviceId = boxDeviceList.get(0).getDeviceId();
            DeviceSetting generalGateSetting = deviceSettingManager.findByDeviceIdAndParamId(mainDeviceId, "general_gate");
            generalGateId = generalGateSetting != null ? generalGateSetting.getParamValue() : "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_controller_set, container, false);
        // The views must be bound here before onViewCreated, because setupSettingViews reads the
        // bound fields at once.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after binding. The listeners set up here use messagePushSender and selectDatePopup
        // only when the user acts, so those can be built afterwards.
        setupSettingViews();
        initMessagePushSender();
        initDatePopup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. Type 104 asks the device for attribute 4185 to learn its protect
        // current; all other types use a fixed 24.
        if (device.getDeviceType() == 104) {
            ClotheShorseControl.queryAttribute(device.getUid(), deviceId, 4185, new ResultListener() {
                @Override
                public void onResultReturn(BaseEvent baseEvent) {
                    // An answer after the page was left has no views to show it in.
                    if (!isFragmentWork()) {
                        return;
                    }
                    if (baseEvent.getResult() == 0) {
                        DistributionBoxDataQueryEvent event = (DistributionBoxDataQueryEvent) baseEvent;
                        DistributionBoxData distributionBoxData = event.getDistributionBoxData();
                        // Only an answer for this device and attribute 4185 is used; for example,
                        // a value of 32 is stored in protectCurrent and shown as "32A" in the tip.
                        if (distributionBoxData.getDeviceId().equalsIgnoreCase(deviceId) && distributionBoxData.getAttributeId() == 4185) {
                            protectCurrent = distributionBoxData.getAttrValue();
                            TextView curretnProtectTv = (TextView) rootView.findViewById(R.id.curretnProtectTv);
                            curretnProtectTv.setText(String.format(getString(R.string.current_set_tip), protectCurrent + "A"));
                        }
                    } else {
                        // On failure, protectCurrent keeps its old value, which is -1 on a first
                        // visit, so the current picker stays closed. formatElectricText with -1
                        // shows "--" for types other than 64.
                        mCvElectricView.setRightText(formatElectricText(-1, electricTime));
                        TextView curretnProtectTv = (TextView) rootView.findViewById(R.id.curretnProtectTv);
                        curretnProtectTv.setText(String.format(getString(R.string.current_set_tip), "--"));
                    }
                }
            });
        } else {
            // Non-104 types get a fixed 24, which unlocks the picker and the protection switch. It
            // is shown as a bare number, without the "A" added on the type-104 path.
            protectCurrent = 24;
            TextView curretnProtectTv = (TextView) rootView.findViewById(R.id.curretnProtectTv);
            curretnProtectTv.setText(String.format(getString(R.string.current_set_tip), String.valueOf(protectCurrent)));
        }
    }

    /**
     * Called on view creation, after each command answer and after each table reload. It reads the
     * stored settings every time, so the switches always return to the stored state, and a toggle
     * whose command failed goes back.
     */
    private void setupSettingViews() {
        //二合一总闸只能设置自检
        if (generalGateId.equals(device.getDeviceId())) {
            // The general gate hides the whole setting group, renames the host activity's title
            // (the host must be a BaseDeviceSettingActivity) and shows the self-check rows. The
            // return skips the power and protection setup.
            mSettingGroupLL.setVisibility(View.GONE);
            ((BaseDeviceSettingActivity) getActivity()).setTitleText(getString(R.string.main_break));
            mCvSelfCheckView.setVisibility(View.VISIBLE);
            mTvSelfCheckTip.setVisibility(View.VISIBLE);
            mCvSelfCheckTime.setVisibility(View.VISIBLE);
            setupSelfCheck();
            return;
        }
        //断电开关
        mCvPowerCheck.setRightCheck(DeviceFeatureUtil.isPowerOffEnabled(device));
        mCvPowerCheck.setOnRightCheckListener(new SwitchButton.OnSwitchButtonOnOffListener() {
            @Override
            public void onSwitchButtonOnOff(SwitchButton v, View view, boolean check) {
                // While the hardware lock is on, the switch flips back to its previous state and a
                // dialog explains why; no command is sent.
                if (DeviceFeatureUtil.isHardwareLocked(device.getDeviceId())) {//硬件锁开启后不可控制断电
                    mCvPowerCheck.setRightCheck(!check);
                    CustomizeDialog customizeDialog = new CustomizeDialog(getActivity());
                    customizeDialog.setDialogTitleText(getString(R.string.tip));
                    customizeDialog.showSingleKnowBtnDialog(getString(R.string.hard_ward_lock_tip));
                    return;
                }
                showDialog();
                // Sends the switch's new state. onResultReturn closes the progress dialog and
                // rebuilds the views from the stored settings.
                DeviceControlSender.setPowerSwitch(device.getUid(), deviceId, mCvPowerCheck.isChecked(), ControllerSetFragment.this);
            }
        });
        //设备类型为104时，修改相应的文字
        if (device.getDeviceType() == 104) {
            TextView netLockTv = (TextView) rootView.findViewById(R.id.netLockTv);
            netLockTv.setText(getResources().getString(R.string.net_lock_tip));
            mCvPowerCheck.setLeftText(getResources().getString(R.string.net_lock));
        }
        //过流保护开关
        DeviceSetting setting = deviceSettingManager.findByDeviceIdAndParamId(deviceId, "enable_protect");
        // With no stored enable_protect row, protection is shown as off.
        if (setting == null) {
            mCvElectricCheck.setRightCheck(false);
        } else {
            mCvElectricCheck.setRightCheck(setting.isEnable());
        }
        mCvElectricCheck.setOnRightCheckListener(new SwitchButton.OnSwitchButtonOnOffListener() {
            @Override
            public void onSwitchButtonOnOff(SwitchButton v, View view, boolean check) {
                // As for the picker, type 104 sends nothing until the device has reported its
                // protect current; the switch goes back to match the unchanged state.
                if (device != null && device.getDeviceType() == 104 && protectCurrent == -1) {
                    mCvElectricCheck.setRightCheck(!check);
                    ToastUtil.showToastResId(R.string.get_data_fail_tip);
                    return;
                }
                showDialog();
                // Type 64 sends 24 when switching on and 25 when switching off. Type 104 sends the
                // reported protectCurrent. Other types send 0. The value is multiplied by 1000 and
                // the delay is 0, so type 104 with 32 sends 32000.
                int electroValue = 0;
                if (device != null && device.getDeviceType() == 64) {
                    electroValue = mCvElectricCheck.isChecked() ? 24 : 25;
                } else if (device != null && device.getDeviceType() == 104) {
                    electroValue = protectCurrent;
                }
                DeviceControlSender.setCurrentProtect(device.getUid(), deviceId, mCvElectricCheck.isChecked(),
                        electroValue * 1000, 0, ControllerSetFragment.this);
            }
        });

        DeviceSetting settingWithKey = deviceSettingManager.findByDeviceIdAndParamId(deviceId, "electric_value");
        if (settingWithKey != null) {
            // The stored value is the current times 1000, the same scale that setCurrentProtect is
            // given, so 24000 is read back as 24.
            electricValue = Integer.parseInt(settingWithKey.getParamValue()) / 1000;
        }

        DeviceSetting timeSetting = deviceSettingManager.findByDeviceIdAndParamId(deviceId, "eletric_time");
        if (timeSetting != null) {
            electricTime = Integer.parseInt(timeSetting.getParamValue()) / 60;
        }
        //保护电流
        mCvElectricView.setVisibility(mCvElectricCheck.isChecked() ? View.VISIBLE : View.GONE);
        mCvElectricCheck.setBottomLine(mCvElectricCheck.isChecked());
        mCvElectricView.setRightText(formatElectricText(electricValue, electricTime));
        if (device != null && device.getDeviceType() == 104) {
            // On type 104 the current tip is shown only while protection is off. Only type 104
            // sets up self-check on this path; other non-general-gate types never do.
            rootView.findViewById(R.id.curretnProtectTv).setVisibility(mCvElectricCheck.isChecked() ? View.GONE : View.VISIBLE);
            //自动检测
            setupSelfCheck();
        }
    }

    private void setupSelfCheck() {
        // The switch listener is set only when the device supports self-check.
        // refreshSelfCheckView may make the rows visible, but the version check below can still
        // hide them.
        if (DeviceFeatureUtil.isSupportSelfCheck(device)) {
            mTvSelfCheckTip.setVisibility(View.VISIBLE);
            mTvSelfCheckTip.setText(R.string.self_check_tip);
            refreshSelfCheckView();
            mCvSelfCheckView.setOnRightCheckListener(new SwitchButton.OnSwitchButtonOnOffListener() {

                @Override
                public void onSwitchButtonOnOff(SwitchButton v, View view, boolean check) {
                    String startTime;
                    // When no record is stored, a new one is built with this device's uid, the
                    // device id as task id, type 27, and a start of 03:02 for the general gate or
                    // 03:00 otherwise.
                    if (selfCheckPush == null) {
                        selfCheckPush = new MessagePush();
                        selfCheckPush.setUid(device.getUid());
                        selfCheckPush.setTaskId(device.getDeviceId());
                        selfCheckPush.setType(27);
                        if (generalGateId.equals(device.getDeviceId())) {//2合1总闸
                            startTime = "03:02";
                        } else {
                            startTime = "03:00";
                        }
                        selfCheckPush.setStartTime(startTime);
                    }
                    // Turning the switch on sends nothing yet. It opens the date picker with the
                    // stored day (0 becomes 15) and the time split from "HH:mm" or "HH:mm:ss", so
                    // "03:00" gives hour 3 and minute 0. selectTime does the sending.
                    if (check) {
                        int day = selfCheckPush.getDay();
                        if (day == 0) {
                            day = 15;
                        }
                        int hour = 3;
                        int minute = 0;
                        String time = selfCheckPush.getStartTime();
                        if (time.contains(":")) {
                            String[] timeArray = time.split(":");
                            hour = Integer.parseInt(timeArray[0]);
                            minute = Integer.parseInt(timeArray[1]);
                        }
                        selectDatePopup.show(getString(R.string.self_check_time), day, hour, minute);
                    } else {
                        // Turning the switch off marks the record with isPush 1, which
                        // refreshSelfCheckView shows as unchecked, and sends it.
                        selfCheckPush.setIsPush(1);
                        messagePushSender.setMessagePush(selfCheckPush);
                    }
                }
            });
        }
        // The self-check rows stay visible only when the uid passes isDeviceAtLeast350100 and the
        // device version is greater than V1.0.4; otherwise all three are hidden.
        if (!VersionUtil.isDeviceAtLeast350100(device.getUid())
                || !VersionUtil.isVersionGreater(device.getVersion(), "V1.0.4")) {
            mCvSelfCheckView.setVisibility(View.GONE);
            mTvSelfCheckTip.setVisibility(View.GONE);
            mCvSelfCheckTime.setVisibility(View.GONE);
        }
    }

    private void initMessagePushSender() {
        // Each answer re-reads the stored record, so after a failed set the switch and time row go
        // back to the stored state, and the error code is shown.
        messagePushSender = new SetMessagePushRequest() {
            @Override
            public void onSetMessagePushResult(int result, MessagePush messagePush) {
                if (!isFragmentWork()) {
                    return;
                }
                refreshSelfCheckView();
                if (result != 0) {
                    ToastUtil.showErrorCode(result);
                }
            }
        };
    }

    private void initDatePopup() {
        selectDatePopup = new SelectDatePopup(getActivity()) {
            @Override
            public void selectTime(int day, int hour, int minute) {
                super.selectTime(day, hour, minute);
                // The conflict check runs before dismiss. On a conflict the popup stays open
                // behind the dialog, so the user can pick another time.
                boolean isGeneralGate = generalGateId.equals(device.getDeviceId());
                boolean hasConfict = hasTimeConflict(isGeneralGate, day, hour, minute);
                if (hasConfict) {// 冲突提示不消失
                    CustomizeDialog customizeDialog = new CustomizeDialog(getActivity());
                    customizeDialog.setDialogTitleText(getString(R.string.tip));
                    customizeDialog.showSingleBtnDialog(isGeneralGate ?
                            getString(R.string.self_check_main_conflict_tip) :
                            getString(R.string.self_check_conflict_tip));
                    return;
                }
                dismiss();
                // Hour and minute are padded to two digits. Day 5, hour 3, minute 7 give the row
                // text every_month(5) plus "03:07", a stored start of "03:07:00", and isPush 0,
                // which counts as enabled.
                String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
                String minuteStr = minute < 10 ? "0" + minute : String.valueOf(minute);
                String time = hourStr + ":" + minuteStr;
                String text = String.format(getActivity().getString(R.string.every_month), day) + time;
                selfCheckPush.setDay(day);
                selfCheckPush.setStartTime(time + ":00");
                selfCheckPush.setIsPush(0);
                mCvSelfCheckTime.setRightText(text);
                messagePushSender.setMessagePush(selfCheckPush);
            }

            @Override
            public void cancle() {
                refreshSelfCheckView();
            }
        };
    }

    /**
     * 检测时间是否有冲突
     */
    private boolean hasTimeConflict(boolean isGeneralGate, int day, int hour, int minute) {
        DeviceDao deviceManager = DeviceDao.getInstance();
        List<Device> boxDeviceList = deviceManager.queryDevicesByExtAddr(device.getUid(), device.getExtAddr(), true);
        if (isGeneralGate) {
            for (Device boxDevice : boxDeviceList) {
                if (deviceId.equals(boxDevice.getDeviceId())) {
                    continue; //排除总闸
                }
                MessagePush confictPush = messagePushManager.queryMessagePush(familyId, boxDevice, 27);
                if (confictPush != null && confictPush.getIsPush() == 0) {
                    int pushDay = confictPush.getDay();
                    if (confictPush.getStartTime().length() == 8) {
                        int pushHour = Integer.parseInt(confictPush.getStartTime().substring(0, 2));
                        int pushMinute = Integer.parseInt(confictPush.getStartTime().substring(3, 5));
                        if (day == pushDay && hour == pushHour && minute == pushMinute) {
                            return true;
                        }
                    }
                }
            }
        } else {
            for (Device boxDevice : boxDeviceList) {
                if (generalGateId.equals(boxDevice.getDeviceId())) { //该设备为二合一总闸
                    MessagePush confictPush = messagePushManager.queryMessagePushByDevice(familyId, boxDevice.getDeviceId(), 27);
                    if (confictPush != null && confictPush.getStartTime().length() == 8) {
                        int pushHour = Integer.parseInt(confictPush.getStartTime().substring(0, 2));
                        int pushMinute = Integer.parseInt(confictPush.getStartTime().substring(3, 5));
                        if (day == confictPush.getDay() && hour == pushHour && minute == pushMinute) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void refreshSelfCheckView() {
        // The switch counts as on only when a record exists and its isPush is 0.
        selfCheckPush = messagePushManager.queryMessagePushByDevice(familyId, device.getDeviceId(), 27);
        boolean checked = selfCheckPush != null && selfCheckPush.getIsPush() == 0;
        mCvSelfCheckView.setVisibility(View.VISIBLE);
        mCvSelfCheckView.setRightCheck(checked);
        mCvSelfCheckView.setBottomLine(checked);
        mCvSelfCheckTime.setVisibility(checked ? View.VISIBLE : View.GONE);
        // formatPushTime returns "" when no record is stored.
        mCvSelfCheckTime.setRightText(formatPushTime(selfCheckPush));
        mCvElectricView.setBottomLine(true);
    }

    /**
     * The breaker's settings arrive after the command's answer (the deviceSetting table is reloaded);
     * the views are rebuilt from them then.
     */
    @Override
    public void refreshData(ViewEvent event) {
        // rootView is null before onCreateView, so an earlier event is ignored; a change to any
        // other table does not rebuild the page.
        if (rootView != null && event != null && event.tableNames != null
                && (event.tableNames.contains("deviceSetting") || event.tableNames.contains("messagePush"))) {
            setupSettingViews();
        }
    }

    @Override
    public void onResultReturn(BaseEvent event) {
        // The progress dialog is closed even when the page has been left; only the view rebuild is
        // skipped.
        dismissDialog();
        // An answer after the page was left has no views to rebuild.
        if (!isFragmentWork()) {
            return;
        }
        // Rebuilding from the stored settings resets every switch to the stored state, which also
        // undoes a toggle whose command failed.
        setupSettingViews();
        if (!event.isSuccess()) {
            ToastUtil.showErrorCode(event.getResult());
        }
    }

    @Override
    public void onTimeReturn(int electric, int timeMinute) {
        // The picker's choice shows at once and is sent with the current protection switch state,
        // the amps times 1000 and the minutes times 60; 20 A and 5 minutes send 20000 and 300.
        mCvElectricView.setRightText(formatElectricText(electric, timeMinute));
        showDialog();
        DeviceControlSender.setCurrentProtect(device.getUid(), deviceId, mCvElectricCheck.isChecked(),
                electric * 1000, timeMinute * 60, ControllerSetFragment.this);
    }

    /**
     * 自检时间格式化
     */
    private String formatPushTime(MessagePush messagePush) {
        // A day of 0 is shown as 15, and only the first five characters of the start time are
        // shown, so "03:00:00" appears as "03:00".
        String showTime = "";
        if (messagePush != null) {
            int day = messagePush.getDay();
            day = day == 0 ? 15 : day;
            showTime = String.format(getActivity().getString(R.string.every_month), day)
                    + messagePush.getStartTime().substring(0, 5);
        }
        return showTime;
    }

    /**
     * 保护电流文字格式化
     */
    private String formatElectricText(int electric, int timeMinute) {
        // For type 64, 24 amps and 0 minutes give "24A / " plus at_once, and 5 minutes give "24A /
        // 5" plus time_minutes. Other types ignore the time and show "--" for a negative current,
        // so 32 gives "32A".
        StringBuilder builder = new StringBuilder();
        String timeStr;
        if (device.getDeviceType() == 64) {
            Context context = getActivity();
            builder.append(electric).append("A").append(" / ");
            if (timeMinute == 0) {
                builder.append(context.getString(R.string.at_once));
            } else {
                builder.append(timeMinute).append(context.getString(R.string.time_minutes));
            }
            timeStr = builder.toString();
        } else {
            if (electric < 0) {
                builder.append("--");
            } else {
                builder.append(electric).append("A");
            }
            timeStr = builder.toString();
        }
        return timeStr;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, the bound view fields are null; the command and push callbacks check
        // isFragmentWork before touching them.
        unbinder.unbind();
    }

    @OnClick({R.id.cv_electric_view, R.id.cv_self_check_time_view})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.cv_electric_view) {
            // The picker needs a known maximum, so while protectCurrent is -1 only a toast is
            // shown.
            if (protectCurrent == -1) {
                ToastUtil.showToastResId(R.string.get_data_fail_tip);
            } else {
                // Any open picker is closed before a new one is built. The new one gets the
                // maximum current, the current value, the delay and whether the device is type 64,
                // and its choice comes back through onTimeReturn.
                if (electricDataSelectPopup != null && electricDataSelectPopup.isShowing()) {
                    electricDataSelectPopup.dismiss();
                }
                electricDataSelectPopup = new ElectricDataSelectPopup(getActivity(), protectCurrent, electricValue, electricTime, device.getDeviceType() == 64);
                electricDataSelectPopup.setTimeListener(ControllerSetFragment.this);
                electricDataSelectPopup.show();
            }
        } else if (view.getId() == R.id.cv_self_check_time_view) {
            // The day and time are parsed the same way as when the self-check switch is turned on:
            // a day of 0 becomes 15, and the time defaults to 03:00 when it has no colon.
            String time = selfCheckPush.getStartTime();
            int day = selfCheckPush.getDay();
            if (day == 0) {
                day = 15;
            }
            int hour = 3;
            int minute = 0;
            if (time.contains(":")) {
                String[] timeArray = time.split(":");
                hour = Integer.parseInt(timeArray[0]);
                minute = Integer.parseInt(timeArray[1]);
            }
            selectDatePopup.show(getString(R.string.self_check_time), day, hour, minute);
        }
    }

}
