/*
 * Reads and removes the detector events stored under a uid.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.SensorEvent;

/**
 * Settings and states reported by detectors (sensorEvent table, cmd 144).
 */
public class SensorEventDao extends BaseDao {

    public SensorEventDao() {
        tableName = "sensorEvent";
        boClass = SensorEvent.class;
    }

    public SensorEvent getSensorEvent(String uid) {
        // Newest updateTime first, so the latest report comes first when a uid has several rows.
        return querySingle("uid=? order by updateTime desc", new String[]{uid});
    }

    public void deleteSensorEvent(String uid) {
        delete("uid=?", new String[]{uid});
    }
}
