/*
 * Connects the generic BLE manager's GATT events to UartManager's shared fields. isSupported finds
 * the service and its write (rx) and notify (tx) characteristics and stores them on the manager;
 * initRequests asks for notifications on tx; onDeviceDisconnected clears them along with the send
 * state. Outgoing data goes out in writes of at most 20 bytes: each completed write either queues
 * the next slice or, once the buffer is done, reports onDataSent. Received notifications are
 * passed on unchanged.
 */
package com.zenlavex.homemate.uart;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Build;

import com.zenlavex.homemate.common.log.DebugLog;

import java.util.Deque;
import java.util.LinkedList;

class UartGattCallback extends BleManager<BleManagerCallbacks>.BleManagerGattCallback {
    final UartManager uartManager;

    UartGattCallback(UartManager manager) {
        // Qualified superclass constructor call. It is required because BleManagerGattCallback is
        // an inner class that must be bound to an enclosing BleManager instance.
        manager.super();
        uartManager = manager;
    }


    @Override
    protected Deque<BleManager.Request> initRequests(BluetoothGatt gatt) {
        final LinkedList<BleManager.Request> requests = new LinkedList<>();
        requests.add(BleManager.Request.newNotificationRequest(uartManager.txCharacteristic));
        return requests;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean isSupported(final BluetoothGatt gatt) {
        // The full service list is passed to handleServices before the check, so onServiceFound
        // can fire even on a device that turns out to be unsupported.
        uartManager.handleServices(gatt.getServices());
        final BluetoothGattService service = gatt.getService(UartManager.SERVICE_UUID);
        if (service != null) {
            uartManager.rxCharacteristic = service.getCharacteristic(UartManager.RX_CHAR_UUID);//写
            uartManager.txCharacteristic = service.getCharacteristic(UartManager.TX_CHAR_UUID);//读
        }
        boolean writeRequest = false;
        boolean writeCommand = false;
        if (uartManager.rxCharacteristic != null) {
            final int rxProperties = uartManager.rxCharacteristic.getProperties();
            writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;//写请求
            writeCommand = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;//写命令（无操作响应）
        }
        DebugLog.getDefault().debug("writeRequest:" + writeRequest + ",writeCommand:" + writeCommand);
        // For example, an rx characteristic with only WRITE_NO_RESPONSE still passes. An rx with
        // neither write bit, or a missing tx, makes the device unsupported.
        return uartManager.rxCharacteristic != null && uartManager.txCharacteristic != null && (writeRequest || writeCommand);
    }

    @Override
    protected void onDeviceDisconnected() {
        // Clearing the characteristics and buffers makes the next connection look them up again,
        // and lets sendData accept new data. onRequestFinished receives null here.
        uartManager.rxCharacteristic = null;
        uartManager.txCharacteristic = null;
        uartManager.resetBuffers();
        if (uartManager.callback != null) {
            uartManager.callback.onRequestFinished(null);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onCharacteristicWritten(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] buffer = uartManager.outgoingBuffer;
        // Progress counts bytes already queued, because outgoingOffset advances when a slice is
        // enqueued. For a 50-byte buffer it reports 20, 40, then 50, and at 50 the buffer is
        // complete.
        uartManager.managerCallbacks.onProgress(gatt.getDevice(), uartManager.outgoingOffset, buffer.length);
        if (uartManager.outgoingOffset == buffer.length) {
            if (uartManager.logWrites)
                DebugLog.getDefault().debug ("\"" + HexUtils.toHexString(buffer) + "\" sent");

            // Notify callback about data sent
            uartManager.managerCallbacks.onDataSent(gatt.getDevice(), buffer);
            // No further write is queued and outgoingBuffer stays set, so sendData refuses new
            // data until UartManager clears the buffer.
            DebugLog.getDefault().info("等待该条命令返回再继续发送下一条命令");

        } else {
            final int length = Math.min(buffer.length - uartManager.outgoingOffset, 20);
            // Only continuation slices are counted, not the first slice queued by sendData. The
            // counter carries over between buffers, so the pause after every fifth slice can fall
            // inside the next command.
            uartManager.chunkCounter++;
            try {
                if (uartManager.chunkCounter > 4) {
                    uartManager.chunkCounter = 0;
                    DebugLog.getDefault().debug( "休息" + uartManager.pauseMs + "ms");
                    Thread.sleep(uartManager.pauseMs);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            uartManager.enqueue(BleManager.Request.newWriteRequest(uartManager.rxCharacteristic, buffer, uartManager.outgoingOffset, length));
            uartManager.outgoingOffset += length;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        DebugLog.getDefault().debug("\"" + HexUtils.characteristicToHex(characteristic) + "\" received");

        // Notify callback about data received
        uartManager.managerCallbacks.onDataReceived(gatt.getDevice(), characteristic.getValue());
    }
}
