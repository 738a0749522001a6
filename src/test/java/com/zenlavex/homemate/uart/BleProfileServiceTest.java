/*
 * Checks that a BleProfileService subclass reacts to the Bluetooth adapter turning off. The test
 * creates the service and broadcasts an adapter state change with STATE_OFF. It then runs the main
 * looper so the broadcast is delivered, and reads the flag set by the overridden onBluetoothOff
 * hook. AdapterWatcher gives every other callback an empty body so the service can be built.
 */
package com.zenlavex.homemate.uart;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A running BLE profile service hears the system adapter being switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class BleProfileServiceTest {

    @Test
    public void theAdapterTurnedOffReachesTheHook() {
        // Only create() is run, so a receiver registered anywhere later than onCreate would miss
        // the broadcast below.
        AdapterWatcher service = Robolectric.buildService(AdapterWatcher.class).create().get();
        // Sent from the service's own context, so it reaches receivers registered within the same
        // application.
        service.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Broadcasts are delivered on the main looper, and without idling it the receiver would
        // not run before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.off);
    }

    public static class AdapterWatcher extends BleProfileService {
        /**
         * Package-private and written only by onBluetoothOff, so it stays false until that hook
         * runs.
         */
        boolean off;

        @Override protected void onBluetoothOff() { off = true; }
        /**
         * Returning null refuses binding, since the test only needs the service created.
         */
        @Override public IBinder onBind(Intent intent) { return null; }
        @Override public void onDeviceConnected(BluetoothDevice device) { }
        @Override public void onDataReceived(BluetoothDevice device, byte[] data) { }
        @Override public void onDataSent(BluetoothDevice device, byte[] data) { }
        @Override public void onDeviceDisconnected(BluetoothDevice device) { }
        @Override public void onLinklossOccur(BluetoothDevice device) { }
        @Override public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) { }
        @Override public void onDeviceReady(BluetoothDevice device) { }
        @Override public boolean onRetryRequired(BluetoothDevice device) { return false; }
        @Override public void onRssi(BluetoothDevice device, int rssi) { }
        @Override public void onBonded(BluetoothDevice device) { }
        @Override public void onBondingRequired(BluetoothDevice device) { }
        @Override public void onProgress(BluetoothDevice device, long now, long full) { }
        @Override public void onError(BluetoothDevice device, String message, int errorCode) { }
        @Override public void onConnectFailed(BluetoothDevice device) { }
        @Override public void onRequestFailed(BluetoothDevice device) { }
        @Override public void onDataTimeout(BluetoothDevice device) { }
    }
}
