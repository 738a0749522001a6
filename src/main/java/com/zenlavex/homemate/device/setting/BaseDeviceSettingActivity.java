package com.zenlavex.homemate.device.setting;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.BaseFragment;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * A device's settings page (extra "device"): the title bar over the settings fragment of the
 * device's type. The intent's extras are the fragment's arguments. Results of what its screens
 * start through this page (e.g. the lock's Bluetooth connect, request code 2) go on to the fragment.
 */
public class BaseDeviceSettingActivity extends BaseActivity {
    private NavigationBar navigationBar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_device_setting);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        Device device = (Device) getIntent().getSerializableExtra("device");
        if (device != null) {
            navigationBar.setCenterTitleText(device.getDeviceName());
        }
        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            Fragment fragment = Fragment.instantiate(this, settingFragmentName(device), arguments);
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * The settings fragment of the device's type (named, so this page does not need every device
     * module built).
     */
    private String settingFragmentName(Device device) {
        int deviceType = device != null ? device.getDeviceType() : -1;
        switch (deviceType) {
            case 21:
            case 107:
                return "com.zenlavex.homemate.device.smartlock.LockSettingFragment";
            case 52:
                return "com.zenlavex.homemate.device.clotheshorse.ClotheShorseSetFragment";
            case 64:
            case 104:
                return "com.zenlavex.homemate.device.distributionbox.controller.ControllerSetFragment";
            default:
                return "com.zenlavex.homemate.device.manage.CommonDeviceManageFragment";
        }
    }

    /**
     * Local table changes go on to the settings fragment (BaseFragment.refreshData).
     */
    @Override
    protected void onRefresh(ViewEvent event) {
        super.onRefresh(event);
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).refreshData(event);
        }
    }

    public void setTitleText(String title) {
        navigationBar.setCenterTitleText(title);
    }
}
