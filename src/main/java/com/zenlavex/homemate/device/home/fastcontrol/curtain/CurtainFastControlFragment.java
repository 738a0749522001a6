package com.zenlavex.homemate.device.home.fastcontrol.curtain;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.callback.PropertyReportListener;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.device.home.fastcontrol.BaseFastControlFragment;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * Base of the curtain popups: the device under control, its current position (value1 of its
 * status, followed through property reports) and the controller its commands go through.
 */
public abstract class CurtainFastControlFragment extends BaseFastControlFragment implements PropertyReportListener {
    protected TextView deviceNameView;
    protected ImageView deviceIconView, timerButton, setupButton;
    protected Device selectedDevice;
    protected String uid;
    protected int deviceType;
    /**
     * The position the device last reported (0..100).
     */
    protected int currentProgress;
    protected DeviceControl curtainControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (device != null) {
            selectedDevice = device;
            uid = device.getUid();
            deviceType = device.getDeviceType();
            curtainControl = new DeviceControl(getActivity()) {
                @Override
                public void onControlDeviceResult(String uid, String deviceId, int result) {
                    onCommandResult(uid, deviceId, result);
                    if (result != 0) {
                        ToastUtil.showErrorCode(result);
                    }
                }
            };
            PropertyReportManager.getInstance(getActivity().getApplicationContext()).registerNewPropertyReportListener(this);
        }
    }

    protected Dialog createDialog(View view) {
        return createBlurDialog(view);
    }

    /**
     * Shows the device (name and icon through the base class) and its stored position.
     */
    protected void initData() {
        nameText = deviceNameView;
        deviceIcon = deviceIconView;
        DeviceStatus status = DeviceStatusDao.getInstance().getStatusByDevice(selectedDevice);
        currentProgress = status == null ? 0 : status.getValue1();
        updateProgress(currentProgress, true);
    }

    /**
     * Shows the position: the buttons that make sense there and, when andInvalidate, the curtain drawing.
     */
    public abstract void updateProgress(int progress, boolean andInvalidate);

    /**
     * The reply to a command sent through curtainControl (result 0 = done).
     */
    protected boolean onCommandResult(String uid, String deviceId, int result) {
        return false;
    }

    /**
     * A command went out.
     */
    protected void onControlSent() {
        SoundPlayer.getInstance().playTouchFeedback(4);
    }

    @Override
    public void onNewPropertyReport(Device reportDevice, DeviceStatus deviceStatus, PayloadData payloadData) {
        if (reportDevice != null && deviceStatus != null && reportDevice.getDeviceId().equals(deviceId)) {
            currentProgress = deviceStatus.getValue1();
            if (isAdded()) {
                updateProgress(currentProgress, true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (curtainControl != null) {
            curtainControl.stopProcessResult();
        }
        PropertyReportManager.getInstance(getActivity().getApplicationContext()).unregisterNewPropertyReportListener(this);
    }
}
