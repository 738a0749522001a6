/*
 * Owns the single BLE link that sends command frames to a device, building on BleManager with
 * UartGattCallback as its GATT handler. processNextCommand takes commands one at a time from the
 * queue returned by BleDataSender.getUartQueue. It keeps the current command as currentCommand and
 * skips any command whose serial SerialNumberTracker no longer reports as pending. sendData starts
 * a transfer with a first write of at most 20 bytes, and UartGattCallback continues it through the
 * shared buffer, offset and chunk counter. Connection events go to one UartCallback; progress and
 * completion go to the command's BleCallback and to any listeners; received bytes go to
 * BleDataSender.
 */
package com.zenlavex.homemate.uart;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.ble.callback.BleCallback;
import com.zenlavex.homemate.ble.core.serial.SerialNumberTracker;
import com.zenlavex.homemate.ble.frame.BleDataSender;
import com.zenlavex.homemate.bo.lock.BleCommand;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.StringUtil;

import java.util.List;
import java.util.UUID;

public class UartManager extends BleManager<BleManagerCallbacks> {

    static UUID SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");

    static UUID RX_CHAR_UUID = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");//写特性
    static UUID TX_CHAR_UUID = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");//读特性

    /**
     * Built once, with the application context, when the class is initialized.
     */
    private static UartManager instance = new UartManager(ViHomeApplication.getContext());

    public static UartManager getInstance() {
        return instance;
    }

    /**
     * The command being transmitted or awaiting its reply. It blocks the queue for as long as its
     * serial stays pending.
     */
    private BleCommand currentCommand;
    private List<BleCallback> listeners;

    UartCallback callback;
    BluetoothGattCharacteristic rxCharacteristic, txCharacteristic;

    // Sending data over BLE
    byte[] outgoingBuffer;
    /**
     * A non-null outgoingBuffer means a transfer is in progress, or has finished but not yet been
     * released. outgoingOffset counts the bytes already handed to write requests.
     */
    int outgoingOffset; // data source offset
    /**
     * Counts continuation slices since the last pause. Neither resetBuffers nor reset clears it.
     */
    int chunkCounter = 0;
    int pauseMs = 10; // pause after every five chunks in onCharacteristicWritten
    boolean logWrites = true; //是否输出写日志

    /**
     * Finds the first service whose UUID contains "0000fff0" or "00001234" and reports it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    void handleServices(List<BluetoothGattService> services) {
        if (services != null) {
            for (BluetoothGattService service : services) {
                String uuid = service.getUuid().toString();
                if (!uuid.contains("0000fff0") && !uuid.contains("00001234")) {
                    continue;
                }
                onServiceFound(uuid);
                return;
            }
        }
    }

    /**
     * Called by handleServices with the matching UUID string. The body is empty, so an override
     * supplies any reaction.
     */
    public void onServiceFound(String service) {
    }

    public void setCallback(UartCallback callback) {
        this.callback = callback;
    }

    /**
     * @param pauseMs - pause in ms
     */
    public void setPauseMs(final int pauseMs) {
        this.pauseMs = pauseMs;
    }

    /**
     * BluetoothGatt callbacks for disconnection, service discovery, writing and receiving data
     */
    private BleManager<BleManagerCallbacks>.BleManagerGattCallback gattCallback = null;

    @Override
    protected BleManager<BleManagerCallbacks>.BleManagerGattCallback createGattCallback() {
        if (gattCallback == null) {
            gattCallback = new UartGattCallback(this);
        }
        return gattCallback;
    }

    /**
     * Installs the manager callbacks once. They read callback, currentCommand and listeners each
     * time an event fires, so a later setCallback takes effect without registering again.
     */
    public UartManager(Context context) {
        super(context);
        setManagerCallbacks(new BleManagerCallbacks() {
            @Override
            public void onDeviceConnected(final BluetoothDevice device) {
                if (callback != null) {
                    callback.onConnected(device);
                }
            }

            @Override
            public void onDataReceived(final BluetoothDevice device, final byte[] data) {
                try {
                    // The raw device address is passed here, unlike the normalized MAC used in
                    // onProgress. Any exception from frame handling is logged and not rethrown.
                    BleDataSender.getInstance().onReceiveData(device.getAddress(), data);
                } catch (Exception e) {
                    DebugLog.getDefault().errorTrace(e);
                }
            }

            @Override
            public void onDataSent(final BluetoothDevice device, final byte[] data) {
                // Runs after the last slice of outgoingBuffer is written. It only notifies; it
                // neither releases the buffer nor starts the next command.
                if (currentCommand != null) {
                    BleCallback bleCallback = currentCommand.getCallback();
                    if (bleCallback != null) {
                        bleCallback.onFinish();
                    }
                }
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onFinish();
                    }
                }
            }

            @Override
            public void onDeviceDisconnected(final BluetoothDevice device) {
                if (callback != null) {
                    callback.onDisconnected(device);
                }
            }

            @Override
            public void onLinklossOccur(final BluetoothDevice device) {

            }

            @Override
            public void onServicesDiscovered(final BluetoothDevice device, final boolean optionalServicesFound) {
                DebugLog.getDefault().debug("onServicesDiscovered:" + device.getAddress());
            }

            @Override
            public void onDeviceReady(final BluetoothDevice device) {
                DebugLog.getDefault().debugCaller();
                // Queue processing starts before the UartCallback receives onReady, so a first
                // command may already be writing by then.
                processNextCommand();
                if (callback != null) {
                    callback.onReady(device);
                }
            }

            @Override
            public boolean onRetryRequired(final BluetoothDevice device) {
                return false;
            }

            @Override
            public void onRssi(final BluetoothDevice device, final int rssi) {

            }

            @Override
            public void onBonded(final BluetoothDevice device) {
            }

            @Override
            public void onBondingRequired(final BluetoothDevice device) {

            }

            @Override
            public void onProgress(final BluetoothDevice device, long now, long full) {
                if (currentCommand != null) {
                    BleCallback bleCallback = currentCommand.getCallback();
                    if (bleCallback != null) {
                        bleCallback.onProgress(StringUtil.normalizeMac(device.getAddress()),
                                now, full);
                    }
                }
                //回调使用StringUtil.normalizeMac处理后的mac
                if (listeners != null) {
                    String macNew = StringUtil.normalizeMac(device.getAddress());
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onProgress(macNew,
                                now, full);
                    }
                }
            }

            @Override
            public void onError(final BluetoothDevice device, final String message, final int errorCode) {

            }

            @Override
            public void onConnectFailed(BluetoothDevice device) {
                if (callback != null) {
                    callback.onConnectFailed(device);
                }
            }

            @Override
            public void onRequestFailed(BluetoothDevice device) {
                // A failed request is reported through onRequestFinished, the same hook that a
                // disconnect calls with a null device.
                DebugLog.getSecondary().info("蓝牙连接失败");
                if (callback != null) {
                    callback.onRequestFinished(device);
                }
            }

            @Override
            public void onDataTimeout(BluetoothDevice device) {
                if (callback != null) {
                    callback.onDataTimeout(device);
                }
            }
        });
    }

    @Override
    protected boolean isAutoConnect() {
        return true;
    }

    /**
     * Also clears currentCommand, so the next processNextCommand goes straight to the queue. It is
     * used on disconnect, on an empty queue and for a stale dequeued command.
     */
    final void resetBuffers() {
        outgoingBuffer = null;
        outgoingOffset = 0;
        currentCommand = null;
    }

    /**
     * Matches only currentCommand, and only by serial; a command still in the queue stays there.
     * Nothing new is sent until processNextCommand runs again.
     */
    public void cancelCommand(BleCommand command) {
        DebugLog.getDefault().debug( "当前发送数据为:" + currentCommand);
        DebugLog.getDefault().debug( "要发送数据为:" + command);
        if (command != null && currentCommand != null && command.getSerial() == currentCommand.getSerial()) {
            outgoingBuffer = null;
            outgoingOffset = 0;
            currentCommand = null;
        }
    }

    /**
     * Queues the first slice of up to 20 bytes and advances outgoingOffset immediately;
     * UartGattCallback queues the rest as each write completes. For example, 8 bytes take one
     * write, and 45 bytes take writes of 20, 20 and 5.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void sendData(byte[] data) {
        // A missing write characteristic is looked up again from the current GATT connection. If
        // it is still missing, the link is disconnected and the data is dropped.
        if (rxCharacteristic == null) {
            final String log = "mRXCharacteristic is null";
            DebugLog.getDefault().error(log);
            if (bluetoothGatt != null) {
                BluetoothGattService service = bluetoothGatt.getService(SERVICE_UUID);
                if (service != null) {
                    rxCharacteristic = service.getCharacteristic(RX_CHAR_UUID);
                    txCharacteristic = service.getCharacteristic(TX_CHAR_UUID);
                }
            }
            if (rxCharacteristic == null) {
                final String log2 = "mRXCharacteristic is still null";
                DebugLog.getDefault().error(log2);
                getInstance().disconnect();
                return;
            }
        }

        //如果mOutgoingBuffer不为空，可能还有上一条命令未发送完
        if (data != null && outgoingBuffer == null) {
            outgoingBuffer = data;
            outgoingOffset = 0;

            // 每次最多发送20个字节
            final int length = Math.min(outgoingBuffer.length, 20);
            outgoingOffset += length;
            enqueue(Request.newWriteRequest(rxCharacteristic, outgoingBuffer, 0, length));
        } else {
            // Rejected data, whether null or arriving while a buffer is still held, is only
            // logged; it is not kept for a later send.
            DebugLog.getDefault().error( ("mOutgoingBuffer>>>" + HexUtils.toHexString(outgoingBuffer)));
        }

    }

    /**
     * Drops the current transfer without checking its serial, then starts the next queued command
     * straight away.
     */
    public void reset() {
        outgoingBuffer = null;
        currentCommand = null;
        outgoingOffset = 0;
        processNextCommand();
    }

    /**
     * A current command whose serial is still pending is resent from the start if its buffer was
     * cleared, and left alone while its buffer is held. A command that is no longer pending is
     * dropped and the queue is consulted. Each dequeued command is checked the same way; stale
     * ones are discarded by recursion, one level per consecutive stale command.
     */
    public void processNextCommand() {
        if (currentCommand != null) {
            if (SerialNumberTracker.getInstance().isSendSerialPending(currentCommand.getSerial())) {
                if (outgoingBuffer == null) {
                    DebugLog.getDefault().debug("当前的任务前面被暂停了，重新执行：" + currentCommand);
                    sendData(currentCommand.getData());
                    return;
                } else {
                    DebugLog.getDefault().debug("抱歉，当前正在发送请求：" + currentCommand);
                    return;
                }
            } else {
                DebugLog.getDefault().info("当前任务已被丢弃:" + currentCommand);
                outgoingBuffer = null;//丢弃本地缓存区
                currentCommand = null;
            }
        } else {
            DebugLog.getDefault().info("处理下一个请求");
        }
        CommandQueue uartQueue = BleDataSender.getInstance().getUartQueue();
        int size = uartQueue.size();
        // size is checked first so that dequeue does not wait 100 ms on an empty queue. If dequeue
        // still returns null, currentCommand stays null and only an error is logged.
        if (size > 0) {
            currentCommand = uartQueue.dequeue();
            DebugLog.getDefault().debug("开始发送请求：" + currentCommand);
            if (currentCommand != null) {
                if (SerialNumberTracker.getInstance().isSendSerialPending(currentCommand.getSerial())) {
                    sendData(currentCommand.getData());
                } else {
                    DebugLog.getDefault().info("当前任务已被丢弃");
                    resetBuffers();
                    processNextCommand();
                }
            } else {
                DebugLog.getDefault().error("command is null");
            }
        } else {
            resetBuffers();
            //当前没有请求了
            DebugLog.getDefault().debug("当前没有请求了");
        }
    }

    public interface UartCallback {

        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);

        void onReady(BluetoothDevice device);

        void onConnectFailed(BluetoothDevice device);

        /**
         * @param device 设备
         */
        void onRequestFinished(BluetoothDevice device);

        /**
         * 数据超时回调
         *
         * @param device 设备
         */
        void onDataTimeout(BluetoothDevice device);
    }
}
