/*
 * Shows a blurred quick-control dialog for a floor-heating device, with a power button, a
 * horizontal temperature picker holding 10 to 30, and shortcuts to the timing and settings
 * screens. onCreateDialog builds the views, fills the picker from the stored DeviceStatus, creates
 * the DeviceControl and registers for property reports; onDismiss unregisters. Each matching
 * property report reruns refreshStatus, as does each onResume; it reads the stored status again
 * and redraws the name, target temperature, picker and on/off state. The controlling flag goes up
 * when a command is sent and down when its result arrives, and while it is up refreshStatus leaves
 * the picker where it is.
 */
package com.zenlavex.homemate.device.home.fastcontrol.floorheat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.callback.PropertyReportListener;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.device.home.fastcontrol.BaseFastControlFragment;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.device.timing.DeviceTimingListActivity;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.DeviceStatusUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.XinFengButton;
import com.zenlavex.homemate.view.custom.horizontalwheelview.HorizontalView;

import java.util.ArrayList;
import java.util.List;

public class FloorHeatFastControlFragment extends BaseFastControlFragment implements PropertyReportListener, HorizontalView.OnItemSelectListener {
    private TextView deviceNameView, tempView;
    private XinFengButton onOffButton;
    private HorizontalView tempPicker;
    private DeviceControl controller;
    /**
     * Raised by the power button (when a status exists) and by onItemSelect, and cleared in
     * onControlDeviceResult. While it is true, refreshStatus does not move the picker, so a report
     * that arrives mid-command does not snap the wheel back to the old target.
     */
    private boolean controlling;
    private ImageView timingIcon, settingIcon;
    /**
     * Holds the labels "10" to "30", 21 entries, so a picker index maps to a list position: index
     * 0 is 10 and index 20 is 30. Both the initial selection and onItemSelect look values up here.
     */
    private List<String> temperatures =  new ArrayList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.activity_floor_heat_fast_control, null);
        initViews(contentView);
        initController();
        // Every report for any device arrives at onNewPropertyReport, which filters by deviceId;
        // onDismiss removes this registration.
        PropertyReportManager.getInstance(ViHomeProApp.getAppContext()).registerNewPropertyReportListener(this);
        return createBlurDialog(contentView);
    }

    private void initViews(View contentView) {
        tempPicker = (HorizontalView) contentView.findViewById(R.id.pickViewTemp);
        onOffButton = (XinFengButton) contentView.findViewById(R.id.btnOnOff);
        deviceNameView = (TextView) contentView.findViewById(R.id.tv_device_name);
        tempView = (TextView) contentView.findViewById(R.id.tv_temp);
        timingIcon = (ImageView) contentView.findViewById(R.id.iv_timing);
        settingIcon = (ImageView) contentView.findViewById(R.id.iv_setting);
        contentView.findViewById(R.id.view_top).setOnClickListener(this);
        contentView.findViewById(R.id.view_bottom).setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        timingIcon.setOnClickListener(this);
        onOffButton.setOnClickListener(this);
        // The stored status is used here only to choose the starting wheel position; refreshStatus
        // sets the position again from onResume.
        DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDeviceId(deviceId);
        tempPicker.setVoice(true, 4);
        // indexOf gives -1 when the target temperature is outside 10–30.
        tempPicker.setData(buildTemperatureList(), temperatures.indexOf("" + DeviceStatusUtil.getTargetTemp(deviceStatus)));
        tempPicker.setOnItemSelectListener(this);
    }

    /**
     * Refills the shared temperatures list in place and returns that same list, so the picker and
     * onItemSelect see the same entries. It clears first, so calling it again still leaves 21
     * items.
     */
    private List<String> buildTemperatureList() {
        if (temperatures != null) {
            temperatures.clear();
            for (int i = 10; i <= 30; i++) {
                temperatures.add("" + i);
            }

            return temperatures;
        }else {
            return null;
        }
    }

    public void initController() {
        // The result handler clears controlling whether the command succeeded or not, and shows a
        // toast only for a nonzero error code.
        controller = new DeviceControl(getActivity()) {
            @Override
            public void onControlDeviceResult(String uid, String deviceId, int errorCode) {
                controlling = false;
                if (errorCode != 0) {
                    ToastUtil.showErrorCode(errorCode);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViews();
    }

    private void updateViews() {
        // Members who are not admins of the current family don't get the settings shortcut.
        if(!FamilyManager.isCurrentFamilyAdmin()) {
            settingIcon.setVisibility(View.GONE);
        }
        refreshStatus();
    }

    private void refreshStatus() {
        // A missing device shows a not-exist toast and dismisses, but the method still goes on to
        // read the status by deviceId.
        if (device != null ) {
            deviceNameView.setText(device.getDeviceName());
        }else {
            ToastUtil.showToastResId(R.string.DATA_NOT_EXIST);
            dismissAllowingStateLoss();
        }
        if (StringUtil.isEmpty(deviceId)) {
            return;
        }
        DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDeviceId(deviceId);
        if (deviceStatus != null) {
            // Mode 8 counts as on; any other mode counts as off, which disables the picker,
            // unselects the button and greys the temperature text.
            boolean isOn = DeviceStatusUtil.getMode(deviceStatus)==8?true:false;
            tempView.setText(String.format(getString(R.string.floorheat_temp),""+DeviceStatusUtil.getTargetTemp(deviceStatus)));
            DebugLog.getLogger().debug("current tem="+DeviceStatusUtil.getCurrentTemp(deviceStatus)) ;
            if (!controlling) {
                // The picker follows the target temperature shown in the label (index = temp − 10,
                // so 22 gives 12).
                tempPicker.setIndexSelect(DeviceStatusUtil.getTargetTemp(deviceStatus)-10);
            }
            tempPicker.setEnable(isOn);
            onOffButton.setSelected(isOn);
            tempView.setTextColor(isOn?ContextCompat.getColor(getActivity(), R.color.black):ContextCompat.getColor(getActivity(), R.color.gray_white));
            return;
        }else {
            // Without a stored status the picker goes to index 15, which is 25 in the 10–30 list,
            // and the label shows the unknown text. The enabled and selected states stay as they
            // were.
            tempPicker.setIndexSelect(15);
            tempView.setText(getString(R.string.unknown));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOnOff:
                SoundPlayer.getInstance().playTouchFeedback(4);
                // With a status the button toggles: mode 8 sends off and any other mode sends on.
                // With no stored status it sends off and does not raise controlling.
                if (controller!=null && device != null) {
                    DeviceStatus deviceStatus = DeviceStatusDao.getInstance().getStatusByDevice(device);
                    if (deviceStatus != null) {
                        controlling = true;
                        if (DeviceStatusUtil.getMode(deviceStatus)==8) {
                            controller.off(device.getUid(), device.getDeviceId());
                        }else {
                            controller.on(device.getUid(), device.getDeviceId());
                        }
                    }else {
                        controller.off(device.getUid(), device.getDeviceId());
                    }
                }
                break;
            case R.id.iv_setting:
                // Both shortcuts pass the Device as the "device" extra and close the dialog after
                // starting the new screen.
                Intent intent = new Intent();
                intent.putExtra("device", device);
                intent.setClass(getActivity(), BaseDeviceSettingActivity.class);
                startActivity(intent);
                dismissAllowingStateLoss();
                break;
            case R.id.iv_timing:
                Intent timingIntent = new Intent();
                timingIntent.putExtra("device", device);
                timingIntent.setClass(getActivity(), DeviceTimingListActivity.class);
                startActivity(timingIntent);
                dismissAllowingStateLoss();
                break;
            // Other clicks, including the top and bottom views, dismiss the dialog and then pass
            // the view to the base class.
            default:
                dismissAllowingStateLoss();
                super.onClick(view);
                break;
        }

    }

    @Override
    public void onNewPropertyReport(Device reportDevice, DeviceStatus reportStatus, PayloadData payloadData) {
        // Reports for other devices are ignored. For this device the view is redrawn from the DAO,
        // not from reportStatus.
        if (reportDevice != null && reportDevice.getDeviceId().equals(deviceId)) {
            refreshStatus();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        PropertyReportManager.getInstance(ViHomeProApp.getAppContext()).unregisterNewPropertyReportListener(this);
    }

    @Override
    public void onItemSelect(int index) {
        try {
            // Example: index 12 gives "22", so 22 is sent as the new target. An index outside the
            // list sends nothing. A NumberFormatException from parsing is an
            // IllegalArgumentException, so the catch below takes it with no action.
            if (index < temperatures.size() && index >= 0) {
                String temperature = temperatures.get(index);
                int temp = Integer.parseInt(temperature);
                DebugLog.getLogger().debug("set tem="+temperature) ;
                controlling = true;
                controller.setFloorHeatTemp(device.getUid(),device.getDeviceId(),temp);
            }
        } catch (IllegalArgumentException e) {
        }
    }
}
