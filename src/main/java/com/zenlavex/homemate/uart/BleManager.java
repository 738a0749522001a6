/*
 * Keeps one GATT connection and feeds it one request at a time. connect opens the link; a
 * successful connection starts service discovery. onServicesDiscovered checks isSupported and
 * fills initQueue from the subclass. nextRequest drains initQueue, reports onDeviceReady once it
 * is empty, then drains taskQueue. operationInProgress keeps a single request outstanding until
 * its write callback clears it. On disconnect the queues are reset and, depending on the flags,
 * the manager reports a failed connect or a disconnect, or reconnects after a link loss. The queue
 * fields are guarded by the manager's own lock because both callers and GATT callbacks touch them.
 */
package com.zenlavex.homemate.uart;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.util.StringUtil;

import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedList;
import java.util.UUID;

/**
 * One GATT link at a time: connects, discovers services, runs the init requests the subclass asks
 * for and then the queued requests one after another (each waits for its GATT callback).
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BleManager<E extends BleManagerCallbacks> {
    /**
     * Standard Client Characteristic Configuration descriptor (0x2902); writing
     * ENABLE_NOTIFICATION_VALUE to it turns on notifications on the peer.
     */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final Context context;
    protected E managerCallbacks;
    protected BluetoothGatt bluetoothGatt;
    private BluetoothAdapter bluetoothAdapter;
    private BleManagerGattCallback gattCallback;
    private BluetoothDevice bluetoothDevice;
    /**
     * Set only when a connection succeeds and cleared on disconnect or close. On disconnect it
     * tells a failed connect apart from a lost link.
     */
    private boolean connected;
    /**
     * These two flags decide whether a drop of an established link is reported as a disconnect or
     * answered with gatt.connect().
     */
    private boolean userDisconnected;
    private boolean reconnectEnabled;
    /**
     * True while one request waits for its write callback. Read and written only under the lock.
     */
    private boolean operationInProgress;
    /**
     * Non-null only from service discovery until the init requests are done. While it is set,
     * taskQueue waits, and its emptying triggers onDeviceReady once.
     */
    private Deque<Request> initQueue;
    private final LinkedList<Request> taskQueue = new LinkedList<>();

    public BleManager(Context context) {
        this.context = context;
    }

    public void setManagerCallbacks(E callbacks) {
        managerCallbacks = callbacks;
    }

    protected abstract BleManagerGattCallback createGattCallback();

    protected boolean isAutoConnect() {
        return false;
    }

    /**
     * Lazy and repeatable; if no BluetoothManager is available the adapter stays null.
     */
    public void init() {
        if (bluetoothAdapter == null && context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = manager != null ? manager.getAdapter() : null;
        }
    }

    /**
     * Connects to the device; a link to another device is closed first.
     */
    public void connect(BluetoothDevice device) {
        if (device == null) {
            return;
        }
        init();
        reconnectEnabled = true;
        userDisconnected = false;
        // The same address with a live gatt reuses it: it reconnects when down and otherwise does
        // nothing.
        if (bluetoothGatt != null && bluetoothDevice != null && bluetoothDevice.getAddress().equals(device.getAddress())) {
            if (!connected) {
                bluetoothGatt.connect();
            }
            return;
        }
        // close() first so the old link's queues and flags do not carry over to the new device.
        close();
        bluetoothDevice = device;
        // Each new gatt gets a fresh callback from the subclass.
        gattCallback = createGattCallback();
        bluetoothGatt = device.connectGatt(context, isAutoConnect(), gattCallback);
    }

    public void disconnect() {
        // The flags are set before disconnecting so the disconnect callback reports
        // onDeviceDisconnected instead of reconnecting.
        userDisconnected = true;
        reconnectEnabled = false;
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        connected = false;
        bluetoothDevice = null;
        // Queue state is shared with the GATT callbacks, hence the lock.
        synchronized (this) {
            taskQueue.clear();
            initQueue = null;
            operationInProgress = false;
        }
    }

    public void clearCache() {
        disconnect();
        close();
    }

    public void setReconnectEnabled(boolean enabled) {
        reconnectEnabled = enabled;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * @param mac address with or without colons, any case
     */
    public boolean isConnected(String mac) {
        // Both sides are normalized, so colon and case differences do not matter.
        return connected && mac != null && StringUtil.normalizeMac(mac).equals(getConnectedMac());
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * @return address of the device (connected or being connected) without colons, lower case
     */
    public String getConnectedMac() {
        return bluetoothDevice == null ? null : StringUtil.normalizeMac(bluetoothDevice.getAddress());
    }

    /**
     * @return uid of the lock on the other end, as bound to the family, or "" when unknown
     */
    public String getGatewayUid() {
        String mac = getConnectedMac();
        // The device is looked up by its normalized BLE address; with no link or no match the
        // result is "".
        Device device = mac == null ? null : DeviceDao.getInstance().getDeviceByBlueExtAddr(mac);
        return device == null ? "" : device.getUid();
    }

    protected void enqueue(Request request) {
        synchronized (this) {
            taskQueue.add(request);
        }
        // The request starts at once only if nothing is in progress, a gatt exists and init is
        // finished. Otherwise a later callback picks it up.
        nextRequest();
    }

    private void nextRequest() {
        Request request;
        boolean ready = false;
        // The choice of request and the setting of operationInProgress happen in one locked step,
        // so two threads cannot start two requests.
        synchronized (this) {
            if (operationInProgress || bluetoothGatt == null) {
                return;
            }
            request = initQueue != null ? initQueue.poll() : null;
            // An empty but present initQueue means init just finished: it is dropped and readiness
            // is reported outside the lock.
            if (request == null && initQueue != null) {
                initQueue = null;
                ready = true;
            } else if (request == null) {
                request = taskQueue.poll();
            }
            // The flag is set before execute() runs.
            operationInProgress = request != null;
        }
        if (ready) {
            managerCallbacks.onDeviceReady(bluetoothDevice);
            // After onDeviceReady the queued tasks start.
            nextRequest();
            return;
        }
        // A request the stack refuses is dropped without retry: the failure is reported and the
        // next one runs. For example, a failing write followed by a good one gives one
        // onRequestFailed, then the good write.
        if (request != null && !execute(request)) {
            synchronized (this) {
                operationInProgress = false;
            }
            managerCallbacks.onRequestFailed(bluetoothDevice);
            nextRequest();
        }
    }

    /**
     * Returns false when there is no gatt or characteristic, or when Android refuses the
     * operation. On true, completion arrives in onDescriptorWrite or onCharacteristicWrite.
     */
    private boolean execute(Request request) {
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattCharacteristic characteristic = request.characteristic;
        if (gatt == null || characteristic == null) {
            return false;
        }
        if (request.type == Request.TYPE_NOTIFICATION) {
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
            // Local notification delivery is enabled first; the peer is only told after a CCCD
            // write.
            if (!gatt.setCharacteristicNotification(characteristic, true) || descriptor == null) {
                return false;
            }
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }
        characteristic.setValue(request.value);
        return gatt.writeCharacteristic(characteristic);
    }

    public static final class Request {
        static final int TYPE_WRITE = 0;
        static final int TYPE_NOTIFICATION = 1;

        final int type;
        final BluetoothGattCharacteristic characteristic;
        final byte[] value;

        private Request(int type, BluetoothGattCharacteristic characteristic, byte[] value) {
            this.type = type;
            this.characteristic = characteristic;
            this.value = value;
        }

        /**
         * Writes value[offset, offset + length).
         */
        public static Request newWriteRequest(BluetoothGattCharacteristic characteristic, byte[] value, int offset, int length) {
            // The slice is copied, so a caller can reuse its buffer: a 50-byte array with offset
            // 20 and length 20 sends bytes 20..39.
            return new Request(TYPE_WRITE, characteristic, Arrays.copyOfRange(value, offset, offset + length));
        }

        public static Request newNotificationRequest(BluetoothGattCharacteristic characteristic) {
            return new Request(TYPE_NOTIFICATION, characteristic, null);
        }
    }

    /**
     * Subclasses supply the checks, init requests and disconnect hook. The final overrides below
     * drive the queues and must not be replaced.
     */
    public abstract class BleManagerGattCallback extends BluetoothGattCallback {

        protected abstract Deque<Request> initRequests(BluetoothGatt gatt);

        protected abstract boolean isSupported(BluetoothGatt gatt);

        protected abstract void onDeviceDisconnected();

        protected void onCharacteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            DebugLog.getDefault().debug("onConnectionStateChange status:" + status + ",newState:" + newState);
            // After a successful connect, discovery follows; init requests come only once
            // discovery succeeds.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                managerCallbacks.onDeviceConnected(device);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Captured before clearing, to tell a connect that never succeeded from a drop of
                // a live link.
                boolean wasConnected = connected;
                connected = false;
                // Pending requests are discarded, because they cannot complete on a dropped link.
                synchronized (BleManager.this) {
                    operationInProgress = false;
                    initQueue = null;
                    taskQueue.clear();
                }
                onDeviceDisconnected();
                if (!wasConnected) {
                    managerCallbacks.onConnectFailed(device);
                } else if (userDisconnected || !reconnectEnabled) {
                    managerCallbacks.onDeviceDisconnected(device);
                } else {
                    managerCallbacks.onLinklossOccur(device);
                    // This reconnects the same gatt object; after rediscovery the init requests
                    // run again.
                    gatt.connect();
                }
            } else {
                // Covers intermediate states and a connected state reported with an error status.
                managerCallbacks.onError(device, "connection state " + newState, status);
            }
        }

        @Override
        public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS || !isSupported(gatt)) {
                managerCallbacks.onError(gatt.getDevice(), "service discovery", status);
                // Reconnect is turned off so the disconnect that follows is reported as
                // onDeviceDisconnected rather than treated as link loss.
                reconnectEnabled = false;
                gatt.disconnect();
                return;
            }
            managerCallbacks.onServicesDiscovered(gatt.getDevice(), false);
            synchronized (BleManager.this) {
                // Called under the lock. A null from the subclass becomes an empty queue, so
                // onDeviceReady still fires.
                initQueue = initRequests(gatt);
                if (initQueue == null) {
                    initQueue = new LinkedList<>();
                }
            }
            nextRequest();
        }

        @Override
        public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The next chunk the subclass enqueues here waits until this write is done with.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onCharacteristicWritten(gatt, characteristic);
            } else {
                // The failed write is not retried, and the queue moves on.
                managerCallbacks.onRequestFailed(gatt.getDevice());
            }
            synchronized (BleManager.this) {
                operationInProgress = false;
            }
            nextRequest();
        }

        @Override
        public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Completes a notification request; on success there is nothing more to report.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                managerCallbacks.onRequestFailed(gatt.getDevice());
            }
            synchronized (BleManager.this) {
                operationInProgress = false;
            }
            nextRequest();
        }

        @Override
        public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications go straight to the subclass and do not touch the queues.
            onCharacteristicNotified(gatt, characteristic);
        }
    }
}
