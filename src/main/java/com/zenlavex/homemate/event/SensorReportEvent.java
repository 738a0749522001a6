/*
 * Wraps one SensorEvent with its command, serial and result codes. The constructor takes the event
 * before the result code.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.SensorEvent;

public class SensorReportEvent extends BaseEvent {

    private SensorEvent sensorEvent;

    public SensorReportEvent(int cmd, long serial, SensorEvent sensorEvent, int result) {
        super(cmd, serial, result);
        this.sensorEvent = sensorEvent;
    }

    public SensorEvent getSensorEvent() {
        return sensorEvent;
    }
}
