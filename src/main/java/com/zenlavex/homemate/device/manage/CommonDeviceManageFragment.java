package com.zenlavex.homemate.device.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.device.bind.SelectDeviceTypeActivity;
import com.zenlavex.homemate.device.manage.edit.DeviceInfoActivity;
import com.zenlavex.homemate.device.manage.edit.SensorModifyTypeActivity;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.view.custom.CustomItemView;

/**
 * Settings of a device ("device" argument) that has no settings page of its own: a row for each
 * screen that applies to it. Name and room, and the device info, for every device; the type for
 * curtains (SelectDeviceTypeActivity) and for sensors, outlets and lamps (what they are attached
 * to); the alarm and push switches for CO and formaldehyde detectors. attachToRoot is false because
 * the fragment manager attaches the view to the container.
 */
public class CommonDeviceManageFragment extends BaseFragment {
    private CustomItemView nameView;
    private CustomItemView typeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setData(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_common_device_manage, container, false);
        nameView = (CustomItemView) view.findViewById(R.id.civ_device_name);
        nameView.setOnClickListener(this);
        view.findViewById(R.id.civ_device_info).setOnClickListener(this);
        typeView = (CustomItemView) view.findViewById(R.id.civ_device_type);
        typeView.setVisibility(isTypeSelectable() || isSubTypeSelectable() ? View.VISIBLE : View.GONE);
        typeView.setOnClickListener(this);
        View warningView = view.findViewById(R.id.civ_detector_warning);
        warningView.setVisibility(DeviceDisplayUtil.isFormalinOrCoDetector(device) ? View.VISIBLE : View.GONE);
        warningView.setOnClickListener(this);

        return view;
    }

    /**
     * The screens opened from here change the device: it is read again from the table.
     */
    @Override
    public void onResume() {
        super.onResume();
        Device stored = device != null ? DeviceDao.getInstance().getDeviceById(device.getDeviceId()) : null;
        if (stored != null) {
            device = stored;
        }
        if (device != null) {
            nameView.setRightText(device.getDeviceName());
            typeView.setRightText(isTypeSelectable() ? getString(DeviceDisplayUtil.getDeviceTypeNameRes(device.getDeviceType())) : "");
        }
    }

    private boolean isTypeSelectable() {
        return device != null && DeviceTypeUtil.isCurtainType(device.getDeviceType());
    }

    private boolean isSubTypeSelectable() {
        return device != null && (device.getDeviceType() == 93 || DeviceDisplayUtil.isSmartOutlet(device)
                || DeviceDisplayUtil.isLampOrSocket(device));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (device == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.civ_device_name) {
            ActivityJumper.jump(context, DeviceSettingActivity.class, device);
        } else if (id == R.id.civ_device_type) {
            ActivityJumper.jump(context, isTypeSelectable() ? SelectDeviceTypeActivity.class
                    : SensorModifyTypeActivity.class, device);
        } else if (id == R.id.civ_detector_warning) {
            ActivityJumper.jump(context, DetectorWarningSetActivity.class, device);
        } else if (id == R.id.civ_device_info) {
            Intent intent = new Intent();
            intent.putExtra("device", device);
            intent.putExtra("gateway", GatewayDao.getInstance().getGateway(device.getUid()));
            ActivityJumper.jump(context, DeviceInfoActivity.class, intent);
        }
    }
}
