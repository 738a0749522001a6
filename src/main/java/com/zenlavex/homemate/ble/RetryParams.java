package com.zenlavex.homemate.ble;

import com.zenlavex.homemate.bo.lock.BleCommand;

/**
 * How a command is sent: count times, intervalMs apart, then timeoutMs for the last reply.
 * Firmware data is written once; a lock takes longer with it.
 */
public class RetryParams {
    public final int count;
    public final int intervalMs;
    public final int timeoutMs;

    public RetryParams(BleCommand command) {
        if (command != null && command.getCmdCode() == 17) {
            count = 1;
            intervalMs = 0;
            timeoutMs = 10000;
        } else {
            count = 3;
            intervalMs = 3000;
            timeoutMs = 5000;
        }
    }
}
