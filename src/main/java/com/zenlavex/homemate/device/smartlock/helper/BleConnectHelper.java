package com.zenlavex.homemate.device.smartlock.helper;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.zenlavex.homemate.ble.BleHandshaker;
import com.zenlavex.homemate.ble.frame.BleAdapterHelper;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.uart.BleScanner;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.PermissionDialogUtil;
import com.zenlavex.homemate.util.PermissionUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Connects the phone to a lock by its Bluetooth address: checks BLE, Bluetooth, the location
 * permission and service, scans for the address, connects and shakes hands. The listener set
 * when connect was called hears how that attempt went, on the main thread (others set the shared
 * listener meanwhile; null detaches it); the callback of the connect call hears of the ready link.
 */
public class BleConnectHelper implements BleScanner.ScanListener, UartManager.UartCallback {
    private static final BleConnectHelper instance = new BleConnectHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanStateListener listener;
    private ScanStateListener attemptListener;
    private ConnectCallback callback;
    private String address;
    private boolean scanning;
    private boolean connected;
    private BleHandshaker handshaker;

    public static BleConnectHelper getInstance() {
        return instance;
    }

    public void setScanStateListener(ScanStateListener listener) {
        this.listener = listener;
        if (listener == null) {
            attemptListener = null;
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * @return true while the link made by this helper is up and its handshake passed
     */
    public boolean isConnected() {
        return connected && UartManager.getInstance().isConnected(address);
    }

    public void connect(Activity activity, String bleAddress, ConnectCallback callback) {
        this.callback = callback;
        attemptListener = listener;
        BleAdapterHelper adapterHelper = new BleAdapterHelper();
        if (!adapterHelper.isBleAvailable()) {
            report(0);
        } else if (!adapterHelper.isBluetoothEnabled()) {
            report(1);
        } else if (!PermissionUtil.hasAppPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            report(4);
        } else if (activity != null && !PermissionDialogUtil.isLocationEnabled(activity)) {
            report(5);
        } else if (StringUtil.isEmpty(bleAddress)) {
            report(6);
        } else if (StringUtil.normalizeMac(bleAddress).equals(StringUtil.normalizeMac(address)) && isConnected()) {
            onLinkReady();
        } else if (UartManager.getInstance().isConnected(bleAddress)) {
            address = bleAddress;
            UartManager.getInstance().setCallback(this);
            onReady(UartManager.getInstance().getBluetoothDevice());
        } else {
            address = bleAddress;
            connected = false;
            scanning = true;
            BleScanner scanner = BleScanner.getInstance();
            scanner.setListener(this);
            try {
                scanner.startScan();
            } catch (Exception e) {
                DebugLog.getBle().errorTrace(e);
                scanning = false;
                report(2);
            }
        }
    }

    public void release() {
        callback = null;
        if (scanning) {
            scanning = false;
            BleScanner.getInstance().stopScan();
        }
        if (handshaker != null) {
            handshaker.stopRequest();
            handshaker = null;
        }
    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        if (!scanning || results == null) {
            return;
        }
        for (ScanResult result : results) {
            BluetoothDevice device = result.getDevice();
            if (StringUtil.normalizeMac(device.getAddress()).equals(StringUtil.normalizeMac(address))) {
                scanning = false;
                BleScanner.getInstance().stopScan();
                UartManager.getInstance().setCallback(this);
                UartManager.getInstance().connect(device);
                return;
            }
        }
    }

    @Override
    public void onScanTimeout() {
        if (scanning) {
            scanning = false;
            report(6);
            report(10);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        scanning = false;
        report(2);
    }

    @Override
    public void onScanStopped() {
    }

    @Override
    public void onConnected(BluetoothDevice device) {
    }

    @Override
    public void onReady(BluetoothDevice device) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handshaker = new BleHandshaker();
                handshaker.setListener(new BleHandshaker.HandshakeListener() {
                    @Override
                    public void onHandshakeResult(int result) {
                        handshaker = null;
                        if (result == 0) {
                            connected = true;
                            onLinkReady();
                        } else if (result == 2 || result == 3) {
                            report(9);
                        } else {
                            report(8);
                        }
                    }
                });
                handshaker.start();
            }
        });
    }

    @Override
    public void onDisconnected(BluetoothDevice device) {
        if (connected) {
            connected = false;
            report(7);
        }
    }

    @Override
    public void onConnectFailed(BluetoothDevice device) {
        report(6);
    }

    @Override
    public void onRequestFinished(BluetoothDevice device) {
        connected = false;
    }

    @Override
    public void onDataTimeout(BluetoothDevice device) {
        report(8);
    }

    private void onLinkReady() {
        report(3);
        if (callback != null) {
            callback.onConnected();
        }
        report(10);
    }

    /**
     * Tells the listener, on the main thread, event 0-10 in the order of ScanStateListener.
     */
    private void report(final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ScanStateListener l = attemptListener;
                if (l == null) {
                    return;
                }
                switch (event) {
                    case 0: l.onUnsupported(); break;
                    case 1: l.onScanRequired(); break;
                    case 2: l.onScanFailed(); break;
                    case 3: l.onReady(); break;
                    case 4: l.onDenied(); break;
                    case 5: l.onLocationOff(); break;
                    case 6: l.onConnectFail(); break;
                    case 7: l.onConnectInterrupt(); break;
                    case 8: l.onConnectError(); break;
                    case 9: l.onUnavailable(); break;
                    default: l.onFinished(); break;
                }
            }
        });
    }

    public interface ScanStateListener {
        /** The phone has no Bluetooth LE. */
        void onUnsupported();

        /** Bluetooth is off: it must be switched on first. */
        void onScanRequired();

        void onScanFailed();

        /** Connected and the lock took the handshake. */
        void onReady();

        /** No location permission (scans need it). */
        void onDenied();

        /** The location service is off. */
        void onLocationOff();

        /** No address, the lock was not found or the link could not be made. */
        void onConnectFail();

        /** The link was lost. */
        void onConnectInterrupt();

        /** The lock did not answer the handshake. */
        void onConnectError();

        /** The lock is no longer this family's: it holds another key or must be reset. */
        void onUnavailable();

        /** The connect attempt is over. */
        void onFinished();
    }

    public interface ConnectCallback {
        void onConnected();
    }
}
