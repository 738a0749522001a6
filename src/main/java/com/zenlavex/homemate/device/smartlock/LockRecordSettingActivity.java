/*
 * Hosts the lock record settings page. It picks a settings fragment by device kind, passes it the
 * device, and sends the navigation bar's right-button click to that fragment's save. showLoading
 * and hideLoading drive the bar's progress indicator for whoever calls them.
 */
package com.zenlavex.homemate.device.smartlock;

import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.device.smartlock.ble.BleLockRecordSettingFragment;
import com.zenlavex.homemate.view.custom.NavigationBar;

public class LockRecordSettingActivity extends BaseActivity {
    private NavigationBar navigationBar;
    private Device device;
    private BaseLockRecordSettingFragment settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_record_setting);
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        device = (Device) getIntent().getSerializableExtra("device");
        // Type 107 devices get the BLE settings fragment; special devices get the smart-lock one.
        if (DeviceCapabilities.isType107Device(device)) {
            settingFragment = new BleLockRecordSettingFragment();
        } else if (DeviceCapabilities.isSpecialDevice(device)) {
            settingFragment = new SmartLockRecordSettingFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        settingFragment.setArguments(bundle);
        // After the activity is recreated, the fragment manager already holds the restored
        // fragment in the container. That fragment is reused, and the newly built one is dropped
        // instead of being added a second time.
        BaseLockRecordSettingFragment restoredFragment = (BaseLockRecordSettingFragment) getFragmentManager().findFragmentById(R.id.fragment_container);
        if (restoredFragment != null) {
            settingFragment = restoredFragment;
        } else {
            getFragmentManager().beginTransaction().add(R.id.fragment_container, settingFragment, settingFragment.getClass().getSimpleName()).commit();
        }
    }

    @Override
    public void onBarRightClick(View rightView) {
        super.onBarRightClick(rightView);
        // Saves through whichever fragment is current, including a restored one.
        settingFragment.save();
    }

    public void showLoading() {
        if (navigationBar != null) {
            navigationBar.showLoadProgressBar();
        }

    }

    public void hideLoading() {
        if (navigationBar != null) {
            navigationBar.cancelLoadProgressBar(true);
        }
    }
}
