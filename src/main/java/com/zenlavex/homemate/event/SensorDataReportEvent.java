/*
 * Wraps one SensorData report with its command, serial and result codes. The constructor takes the
 * data before the result code.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.SensorData;

public class SensorDataReportEvent extends BaseEvent {

    private SensorData sensorData;

    public SensorDataReportEvent(int cmd, long serial, SensorData sensorData, int result) {
        super(cmd, serial, result);
        this.sensorData = sensorData;
    }

    public SensorData getSensorData() {
        return sensorData;
    }

}
