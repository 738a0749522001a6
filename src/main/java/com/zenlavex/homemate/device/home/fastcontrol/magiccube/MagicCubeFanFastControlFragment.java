/*
 * Shows a quick-control dialog for an infrared fan whose keys come from stored IR data. findViews
 * wires the buttons, then converts irData for the device type into an IrCodeBuilder whose key map
 * decides which of the four fan buttons are enabled. A tap on a fan button maps that button to a
 * fixed key code, looks up the key's pulse in the map and sends it with the frequency from irData.
 * Navigation buttons open other screens and close the dialog, and the leaf image turns once on
 * each fan tap.
 */
package com.zenlavex.homemate.device.home.fastcontrol.magiccube;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.app.data.IrData;
import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.api.ControlCommand;
import com.zenlavex.homemate.core.SoundPlayer;
import com.zenlavex.homemate.data.ControlData;
import com.zenlavex.homemate.data.IrCodeBuilder;
import com.zenlavex.homemate.device.magiccube.RemoteControlActivity;
import com.zenlavex.homemate.device.setting.BaseDeviceSettingActivity;
import com.zenlavex.homemate.device.timing.TimingCountdownActivity;
import com.zenlavex.homemate.model.family.FamilyManager;
import com.zenlavex.homemate.util.IrDataConverter;

import java.util.HashMap;

public class MagicCubeFanFastControlFragment extends MagicCubeFastControlFragment {
    /**
     * Built from irData in updateButtonsEnabled; it stays null when irData or device is missing or
     * the conversion returns null.
     */
    protected IrCodeBuilder alloneData;
    /**
     * Maps the codes from getKeyCode to IR keys; it is filled only when the conversion succeeds.
     */
    protected HashMap<Integer, IrData.IrKey> irKeyMap;
    private ImageView leafImage;
    private TextView powerText;
    private TextView windSpeedText;
    private TextView windDirectionText;
    private TextView windTypeText;
    private ImageView moreButton;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // findViews must run before the dialog is built, because it also sets which buttons are
        // enabled.
        View contentView = View.inflate(getActivity(), R.layout.activity_magic_cube_fan_fast_control, null);
        findViews(contentView);
        return createBlurDialog(contentView);
    }

    protected void findViews(View contentView) {
        nameText = (TextView) contentView.findViewById(R.id.tv_device_name);
        deviceIcon = (ImageView) contentView.findViewById(R.id.iv_device_icon);
        timerIcon = (ImageView) contentView.findViewById(R.id.iv_bottom_timer);
        timerIcon.setOnClickListener(this);
        setupIcon = (ImageView) contentView.findViewById(R.id.iv_bottom_setup);
        setupIcon.setOnClickListener(this);
        moreButton=(ImageView)contentView.findViewById(R.id.ivMore);
        moreButton.setOnClickListener(this);
        leafImage = (ImageView) contentView.findViewById(R.id.iv_magic_cube_fan_fast_control_leaf_roate);
        powerText = (TextView) contentView.findViewById(R.id.ll_fast_control_magic_cube_fan_power);
        windSpeedText = (TextView) contentView.findViewById(R.id.ll_fast_control_magic_cube_fan_wind_speed);
        windDirectionText = (TextView) contentView.findViewById(R.id.ll_fast_control_magic_cube_fan_wind_direction);
        windTypeText = (TextView) contentView.findViewById(R.id.ll_fast_control_magic_cube_fan_wind_type);
        powerText.setOnClickListener(this);
        windSpeedText.setOnClickListener(this);
        windDirectionText.setOnClickListener(this);
        windTypeText.setOnClickListener(this);
        contentView.findViewById(R.id.view_bottom).setOnClickListener(this);
        contentView.findViewById(R.id.view_top).setOnClickListener(this);

        updateButtonsEnabled();
        // The setup button is hidden unless the current user is the family's admin.
        if (!FamilyManager.isCurrentFamilyAdmin()) {
            setupIcon.setVisibility(View.GONE);
        }
    }

    /**
     * A button is enabled only when the map has a non-null key for its code. The early return
     * keeps those results. With no irData, no device or a failed conversion, all four buttons fall
     * through to the lines below and are disabled.
     */
    private void updateButtonsEnabled() {
        if (irData != null && device != null) {
            alloneData = IrDataConverter.convert(irData, device.getDeviceType());
            if (alloneData != null) {
                irKeyMap = alloneData.getIrKeys();
                int keyCode = getKeyCode(powerText);
                if (irKeyMap.containsKey(keyCode) && irKeyMap.get(keyCode) != null) {
                    powerText.setEnabled(true);
                } else {
                    powerText.setEnabled(false);
                }
                keyCode = getKeyCode(windSpeedText);
                if (irKeyMap.containsKey(keyCode) && irKeyMap.get(keyCode) != null) {
                    windSpeedText.setEnabled(true);
                } else {
                    windSpeedText.setEnabled(false);
                }
                keyCode = getKeyCode(windDirectionText);
                if (irKeyMap.containsKey(keyCode) && irKeyMap.get(keyCode) != null) {
                    windDirectionText.setEnabled(true);
                } else {
                    windDirectionText.setEnabled(false);
                }
                keyCode = getKeyCode(windTypeText);
                if (irKeyMap.containsKey(keyCode) && irKeyMap.get(keyCode) != null) {
                    windTypeText.setEnabled(true);
                } else {
                    windTypeText.setEnabled(false);
                }
                return;
            } else {
                DebugLog.getCommAlt().error("Could not found alloneData by " + irData + " and " + device);
            }
        }

        powerText.setEnabled(false);
        windSpeedText.setEnabled(false);
        windDirectionText.setEnabled(false);
        windTypeText.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.view_bottom:
            case R.id.view_top:
                dismissAllowingStateLoss();
                return;
            case R.id.iv_bottom_setup:
                Intent settingIntent = new Intent();
                settingIntent.putExtra("device", device);
                settingIntent.setClass(getActivity(), BaseDeviceSettingActivity.class);
                startActivity(settingIntent);
                dismissAllowingStateLoss();
                return;
            case R.id.iv_bottom_timer:
                Intent intent = new Intent();
                intent.putExtra("device", device);
                intent.setClass(getActivity(), TimingCountdownActivity.class);
                startActivity(intent);
                dismissAllowingStateLoss();
                return;
            case R.id.ivMore:
                 Intent remoteIntent = new Intent();
                 remoteIntent.setClassName(getActivity(), RemoteControlActivity.class.getName());
                 remoteIntent.putExtra("device", device);
                remoteIntent.putExtra("is_home_click",true);
                 getActivity().startActivity(remoteIntent);
                 dismissAllowingStateLoss();
                 // Unlike the other navigation cases this breaks instead of returning; nothing
                 // follows the switch, so the effect is the same.
                 break;
            default:// 其他
                // Any tap not matched above starts the leaf turning before the key is looked up,
                // even when no code ends up being sent.
                setLeafRotating(true);
                if (irData != null) {
                    int keyCode = getKeyCode(v);
                    IrData.IrKey irKey = irKeyMap.get(keyCode);
                    if (irKey != null) {
                        SoundPlayer.getInstance().playTouchFeedback(4);
                        // Every key uses the frequency from irData, and the pulse comes from the
                        // key itself.
                        ControlData controlData = new ControlData(irData.fre, irKey.pulse);
                        ControlCommand.sendIrCommand(device.getUid(), deviceId, controlData.getFreq(),
                                controlData.getPluseNum(), controlData.getPluseData(), false, this);
                    } else {
                        DebugLog.getCommAlt().error("Could not get irkey by " + keyCode + ",keyHashMap:" + irKeyMap);
                    }
                } else {
                    DebugLog.getCommAlt().error("mIrData is null by " + device);
                }
                break;
        }
    }

    /**
     * Returns the fixed code for each of the four fan buttons, and 0 for any other or null view.
     * These codes are the keys looked up in irKeyMap.
     */
    private int getKeyCode(View view) {
        int keycode = 0;
        if (view != null) {
            if (view == powerText) {
                keycode = 1;
            } else if (view == windSpeedText) {
                keycode = 9367;
            } else if (view == windDirectionText) {
                keycode = 9362;
            } else if (view == windTypeText) {
                keycode = 9372;
            }
        }
        return keycode;
    }

    /**
     * true loads the one-turn rotation with a linear interpolator, so the leaf turns at a constant
     * speed; false clears any running animation. This class only passes true.
     */
    private void setLeafRotating(boolean rotate) {
        if (rotate) {
            Animation animationRotate = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    R.anim.rotate_0_to_360_once);
            animationRotate.setInterpolator(new LinearInterpolator());
            leafImage.startAnimation(animationRotate);
        } else {
            leafImage.clearAnimation();
        }
    }
}
