/*
 * Generic panel popup that keeps the device's last known status values and lets a PanelCodec edit
 * them. onCreateDialog wires the buttons, registers for property reports and loads the values from
 * DeviceStatusDao. Each power, mode or step click edits the array and sends all four values
 * through DeviceControl.acControl with the codec's order. A report for this device reloads the
 * array from the stored status, and dismissal unregisters the listener and stops the controller.
 */
package com.zenlavex.homemate.device.home.fastcontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.PayloadData;
import com.zenlavex.homemate.callback.PropertyReportListener;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.device.timing.DeviceTimingListActivity;
import com.zenlavex.homemate.model.PropertyReportManager;
import com.zenlavex.homemate.model.control.DeviceControl;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.prefs.UserPrefs;
import com.zenlavex.homemate.util.ToastUtil;

/**
 * Popup of a panel whose whole state travels in the four status values (air-conditioner panels,
 * VRV units, fresh-air panels): the state as text, power, mode and up/down buttons. Each button
 * changes the values as the panel's codec says and sends them with its order; the device's
 * property report then redraws the popup.
 */
public class PanelFastControlFragment extends BaseFastControlFragment implements PropertyReportListener {
    private final PanelCodec codec;
    /**
     * Sized five so that indices 1..4 mirror value1..value4; index 0 is never read or written.
     */
    private final int[] values = new int[5];
    private TextView statusText;
    private DeviceControl control;

    protected PanelFastControlFragment(PanelCodec codec) {
        this.codec = codec;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_panel_fast_control, null);
        nameText = (TextView) view.findViewById(R.id.tv_device_name);
        deviceIcon = (ImageView) view.findViewById(R.id.iv_device_icon);
        statusText = (TextView) view.findViewById(R.id.tv_status);
        timerIcon = (ImageView) view.findViewById(R.id.iv_bottom_timer);
        setupIcon = (ImageView) view.findViewById(R.id.iv_bottom_setup);
        // The top and bottom views share this listener and fall through to the final else branch,
        // so tapping outside the panel closes it.
        int[] clickable = {R.id.tv_power, R.id.tv_mode, R.id.tv_down, R.id.tv_up, R.id.iv_bottom_timer,
                R.id.iv_bottom_setup, R.id.view_top, R.id.view_bottom};
        for (int id : clickable) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.tv_mode).setVisibility(codec.hasModes() ? View.VISIBLE : View.GONE);
        // Only family admins get the settings entry.
        if (!FamilyManager.isCurrentFamilyAdmin()) {
            setupIcon.setVisibility(View.GONE);
        }
        // Only failures are shown here. Success is seen when a property report redraws the popup.
        control = new DeviceControl(getActivity()) {
            @Override
            public void onControlDeviceResult(String uid, String deviceId, int result) {
                if (result != 0) {
                    ToastUtil.showErrorCode(result);
                }
            }
        };
        // Registered here and unregistered in onDismiss, so reports are heard only while the
        // dialog exists.
        PropertyReportManager.getInstance(getActivity().getApplicationContext()).registerNewPropertyReportListener(this);
        refresh();
        return createBlurDialog(view);
    }

    private void refresh() {
        DeviceStatus status = DeviceStatusDao.getInstance().getStatusByDevice(device);
        // Without a stored status the values keep what they held, which is zeros on first open. A
        // button press then sends edits of those zeros.
        if (status != null) {
            values[1] = status.getValue1();
            values[2] = status.getValue2();
            values[3] = status.getValue3();
            values[4] = status.getValue4();
            statusText.setText(codec.getStatusText(status));
        } else {
            statusText.setText(R.string.unknown);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tv_power) {
            codec.togglePower(values);
            send();
        } else if (id == R.id.tv_mode) {
            codec.nextMode(values);
            send();
        } else if (id == R.id.tv_up || id == R.id.tv_down) {
            // Up passes +1 and down passes -1. The codec decides whether that moves a temperature
            // or a fan level, and within what range.
            codec.step(values, id == R.id.tv_up ? 1 : -1);
            send();
        } else if (id == R.id.iv_bottom_timer || id == R.id.iv_bottom_setup) {
            Intent intent = new Intent(getActivity(), id == R.id.iv_bottom_timer
                    ? DeviceTimingListActivity.class : BaseDeviceSettingActivity.class);
            intent.putExtra("device", device);
            startActivity(intent);
            // The popup closes once the timing list or settings screen is opened.
            dismissAllowingStateLoss();
        } else {
            dismissAllowingStateLoss();
        }
    }

    private void send() {
        // The local values are already changed before this send. A later matching report reloads
        // them from the stored status.
        SoundPlayer.getInstance().playTouchFeedback(4);
        control.acControl(UserPrefs.getLastLoginUserName(getActivity()), device.getUid(), deviceId, codec.getOrder(),
                values[1], values[2], values[3], values[4]);
    }

    @Override
    public void onNewPropertyReport(Device reportDevice, DeviceStatus deviceStatus, PayloadData payloadData) {
        // isAdded keeps a late report from redrawing views after the fragment has left its
        // activity.
        if (reportDevice != null && reportDevice.getDeviceId().equals(deviceId) && isAdded()) {
            refresh();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pairs with the registration in onCreateDialog, so the manager stops calling this popup
        // once it is closed.
        PropertyReportManager.getInstance(getActivity().getApplicationContext()).unregisterNewPropertyReportListener(this);
        control.stopProcessResult();
    }
}
