/*
 * Reads the latest stored reading of a sensor.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.SensorData;

/**
 * Last readings of CO/formaldehyde sensors (sensorDataLast table, cmd 143).
 */
public class SensorDataDao extends BaseDao {

    public SensorDataDao() {
        tableName = "sensorDataLast";
        boClass = SensorData.class;
    }

    /**
     * Sorting by timestamp descending puts the newest reading first when a uid has more than one
     * row.
     */
    public SensorData getSensorData(String uid) {
        return querySingle("uid=? order by timestamp desc", new String[]{uid});
    }
}
