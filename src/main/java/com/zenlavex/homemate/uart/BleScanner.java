/*
 * Runs one app-wide BLE scan through the Nordic compatibility scanner and reports to a single
 * ScanListener. startScan restarts the scan in low-latency mode with results batched every second,
 * arms a main-thread timeout, and immediately reports devices that BleAdapterHelper lists as
 * connected. stopScan and the timeout both stop the scanner through the main-looper handler. The
 * scanning flag is shared by these paths and by the batch callback.
 */
package com.zenlavex.homemate.uart;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.homemate.ble.core.GatewayPasswordCache;
import com.zenlavex.homemate.ble.frame.BleAdapterHelper;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * <p/>
 * macro   :单例扫描
 */
public class BleScanner {
    private Handler handler;
    private boolean scanning = false;
    private BleAdapterHelper deviceStore;
    /**
     * Because startScan sets a one-second report delay, results arrive through onBatchScanResults,
     * which is why onScanResult stays empty.
     */
    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {

        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            DebugLog.getDefault().info("mIsScanning:" + scanning);
            if (scanning && listener != null) {
                listener.onScanResults(results);
            } else if (!scanning) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
                    }
                });
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (listener != null) {
                listener.onScanFailed(errorCode);
            }
        }
    };

    private ScanListener listener;

    private BleScanner() {
        ensureHandler();
    }

    public static BleScanner getInstance() {
        return ScannerHolder.instance;
    }

    /**
     * The holder class is initialized, and the instance built, on the first getInstance call. JVM
     * class initialization guarantees this happens only once, even across threads.
     */
    private static class ScannerHolder {
        private static final BleScanner instance = new BleScanner();
    }

    /**
     * Length of the timeout window. With 10000, onScanTimeout fires 10 s after the latest
     * startScan unless stopScan cancels it first.
     */
    private long scanDuration = 10000;//ms

    /**
     * 开始扫描，并回调已经连接上的设备
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void startScan() {
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000L)
                .setUseHardwareBatchingIfSupported(false).build();
        // Stops any scan already using scanCallback, so that startScan can be called again with
        // the same callback object.
        scanner.stopScan(scanCallback);
        // UartManager auto-reconnect is switched off for the scan; nothing in this class turns it
        // back on.
        UartManager.getInstance().setReconnectEnabled(false);
        scanner.startScan(null, settings, scanCallback);
        GatewayPasswordCache.clearPassword();
        scanning = true;
        ensureHandler();
        // Cancels the timeout from an earlier startScan, so each call gets a fresh full window.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onScanTimeout is called before the onScanStopped posted by stopScan runs.
                if (scanning) {
                    stopScan();
                }
                if (listener != null) {
                    listener.onScanTimeout();
                }
            }
        }, scanDuration);

        // Connected devices are reported synchronously, before startScan returns and only if a
        // listener is already set. Each is wrapped as a ScanResult with no scan record, RSSI 0 and
        // timestamp 0.
        if (deviceStore == null) {
            deviceStore = new BleAdapterHelper();
        }
        List<BluetoothDevice> connectedDevices = deviceStore.getConnectedDevices();
        if (!CollectionUtil.isEmpty(connectedDevices) && listener != null) {
            List<ScanResult> connectedList = new ArrayList<>();
            BluetoothDevice device;
            for (int i = 0; i < connectedDevices.size(); i++) {
                device = connectedDevices.get(i);
                connectedList.add(new ScanResult(device, null, 0, 0));
            }
            DebugLog.getDefault().info("返回已经连接的蓝牙设备列表：" + connectedList);
            listener.onScanResults(connectedList);
        } else {
            DebugLog.getDefault().info("未发现已经连接的蓝牙设备列表");
        }
    }

    private void ensureHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Does nothing unless scanning is true. Otherwise it removes the pending timeout, so
     * onScanTimeout will not fire, and defers the actual stop, the flag reset and onScanStopped to
     * the main thread.
     */
    public void stopScan() {
        if (scanning) {
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
                    scanning = false;
                    if (listener != null) {
                        listener.onScanStopped();
                    }
                }
            });
        }

    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public interface ScanListener {
        void onScanStopped();

        void onScanFailed(int errorCode);

        void onScanResults(List<ScanResult> results);

        void onScanTimeout();
    }
}
