/*
 * Ties an Android service to the system Bluetooth adapter state. onCreate registers a receiver for
 * ACTION_STATE_CHANGED and onDestroy unregisters it, so broadcasts are handled only while the
 * service exists. Each broadcast is logged with a readable state name and then routed to
 * onBluetoothOff or onBluetoothOn, which subclasses override.
 */
package com.zenlavex.homemate.uart;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenlavex.homemate.common.log.DebugLog;

/**
 * Base service that reacts to Bluetooth adapter state changes.
 */
@SuppressWarnings("unused")
public abstract class BleProfileService extends Service implements BleProfileCallbacks {
    //这个方法是系统打开和关闭蓝牙时通知该App的，而不是App本身的蓝牙扫描或连接时通知App的。

    /**
     * Receiver used to listen for Bluetooth state changes
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //蓝牙打开的状态，默认关闭
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            final String message = "[Broadcast] Action received: " + BluetoothAdapter.ACTION_STATE_CHANGED + ", state changed to " + stateToString(state);
            DebugLog.getDefault().debug( message);
            // STATE_TURNING_ON and unrecognized values are only logged. Both off states call
            // onBluetoothOff, so a normal shutdown, which passes through TURNING_OFF and then OFF,
            // calls it twice.
            switch (state) {
                //蓝牙关闭
                case BluetoothAdapter.STATE_OFF:
                case BluetoothAdapter.STATE_TURNING_OFF:
                    //当系关闭蓝牙时，连接将丢失，因此让我们调用此方法
                    onBluetoothOff();
                    break;
                case BluetoothAdapter.STATE_ON:
                    onBluetoothOn();
                    break;
            }
        }

        // Maps the four adapter states to names for the log line; any other value is shown as
        // "UNKNOWN (" plus the raw number plus ")".
        private String stateToString(int state) {
            final String stateName;
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    stateName = "OFF";
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    stateName = "TURNING ON";
                    break;
                case BluetoothAdapter.STATE_ON:
                    stateName = "ON";
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    stateName = "TURNING OFF";
                    break;
                default:
                    stateName = "UNKNOWN (" + state + ")";
            }
            return stateName;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothStateReceiver);
    }

    /**
     * Called only for STATE_ON. The base body is empty, so a subclass must override it to react to
     * Bluetooth being enabled.
     */
    protected void onBluetoothOn() {
        //TODO 蓝牙打开了
    }

    protected void onBluetoothOff() {
        //TODO 蓝牙关闭了
    }
}
