/*
 * Carries hourly sensor data with the command, serial and result codes. The constructor does not
 * set dataType, so it reads 0 until setDataType is called.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.SensorHourData;

import java.util.List;

public class SensorAverageEvent extends BaseEvent {

    private int dataType;

    private List<SensorHourData> dataList;

    public SensorAverageEvent(int cmd, long serial, int result, List<SensorHourData> dataList) {
        super(cmd, serial, result);
        this.dataList = dataList;
    }

    public List<SensorHourData> getDataList() {
        return dataList;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
