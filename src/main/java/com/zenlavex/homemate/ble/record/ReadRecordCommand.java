package com.zenlavex.homemate.ble.record;

import com.zenlavex.homemate.ble.core.BaseBleCmd;

/**
 * Asks for the records after time (seconds).
 */
public class ReadRecordCommand extends BaseBleCmd {
    private int time;

    public void setTime(int time) {
        this.time = time;
    }
}
