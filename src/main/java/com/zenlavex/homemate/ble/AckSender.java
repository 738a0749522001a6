package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.ble.callback.BleCallback;
import com.zenlavex.homemate.ble.core.serial.SerialNumberTracker;
import com.zenlavex.homemate.ble.frame.BleCommandFactory;
import com.zenlavex.homemate.ble.frame.BleDataSender;
import com.zenlavex.homemate.bo.lock.BleCommand;

/**
 * Acks a report of the lock with the report's cmd and serial. The lock does not answer an ack, so
 * the queue moves on once it has been written.
 */
public class AckSender implements BleCallback {
    private long serial;

    public void sendAck(int cmd, long serial) {
        this.serial = serial;
        BleCommand command = BleCommandFactory.buildSerialCommand(cmd, serial);
        command.setRequest(this);
        SerialNumberTracker.getInstance().putSendSerial(command.getSerial());
        BleDataSender.getInstance().addCommand(command);
    }

    @Override
    public void onProgress(String address, long progress, long total) {
    }

    @Override
    public void onFinish() {
        SerialNumberTracker.getInstance().putReturnSerial(serial);
        BleDataSender.getInstance().sendNextCommand();
    }
}
