package com.zenlavex.homemate.device.smartlock;

import android.content.Intent;
import android.os.Bundle;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.base.BaseFragmentActivity;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.device.smartlock.ble.status.BleLockFragmentNew;

/**
 * The page of a Bluetooth lock ("device" extra): its status screen.
 */
public class SmartLockActivity extends BaseFragmentActivity {
    /**
     * The signed-in user, read by the hosted screens.
     */
    public String userName;
    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userName = super.userName;
        device = (Device) getIntent().getSerializableExtra("device");
        if (savedInstanceState == null) {
            BleLockFragmentNew fragment = new BleLockFragmentNew();
            Bundle args = new Bundle();
            args.putSerializable("device", device);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(getContainerId(), fragment).commit();
        }
    }

    /**
     * The page is singleTask: a jump to it returns here (the screens above finished) and shows the
     * device it names.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        device = (Device) intent.getSerializableExtra("device");
        BleLockFragmentNew fragment = new BleLockFragmentNew();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(getContainerId(), fragment).commit();
    }

    public Device getDevice() {
        return device;
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }
}
