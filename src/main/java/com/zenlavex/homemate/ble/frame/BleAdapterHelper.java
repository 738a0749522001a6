/*
 * Wraps Android's Bluetooth system service for BLE use. The constructor asks getBluetoothManager
 * for the manager and, if one comes back, keeps its adapter, so every later check and request
 * works off those two cached fields. getBluetoothManager itself checks isBleAvailable, which needs
 * both API level 18 or higher and the FEATURE_BLUETOOTH_LE system feature, and returns null
 * otherwise. When either check fails the adapter stays null, isBluetoothEnabled reports false and
 * getConnectedDevices returns an empty list.
 */
package com.zenlavex.homemate.ble.frame;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.common.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public final class BleAdapterHelper {

    /**
     * Taken from the application object when the helper is built; the feature checks and the
     * system-service lookup both go through it.
     */
    private final Context context = ViHomeApplication.getContext();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    @TargetApi(18)
    public BleAdapterHelper() {
        try{
            bluetoothManager = getBluetoothManager();
            if(bluetoothManager != null){
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
        }catch(Exception e){
            // A failure while obtaining the manager or adapter is only logged, so the fields it
            // did not reach stay null and the helper is still constructed.
            e.printStackTrace();
            DebugLog.getMainLogger().errorTrace(e);
        }
    }

    public void requestEnableBluetooth(Activity activity) {
        if (activity == null) {
            DebugLog.getMainLogger().error("the activity is null");
            return;
        }

        if (isBleSupported()) {
            // A null adapter is treated like a disabled one, so the system dialog is still
            // requested; the answer comes back to the activity's onActivityResult under request
            // code 2001.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, 2001);
            }
        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * 判断硬件是否支持BLE
     */
    public boolean isBleSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Get is bluetooth enable status
     */
    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            return false;
        }

        return bluetoothAdapter.isEnabled();

    }

    /**
     * 系统版本与硬件是否都支持BLE
     */

    public boolean isBleAvailable() {
        return isSdkSupported() ? isBleSupported() : false;
    }

    public boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public BluetoothManager getBluetoothManager() {
        if (!isBleAvailable()) {
            return null;
        }

        // Looked up once and cached, so later calls return the same manager without another
        // service lookup.
        if (bluetoothManager == null && context != null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }

        return bluetoothManager;
    }

    @TargetApi(18)
    public List<BluetoothDevice> getConnectedDevices() {
        List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

        final BluetoothManager manager = getBluetoothManager();

        if (manager != null) {
            devices.addAll(manager.getConnectedDevices(BluetoothProfile.GATT));
        }

        return devices;
    }


}
