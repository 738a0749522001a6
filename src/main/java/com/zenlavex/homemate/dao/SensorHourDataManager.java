/*
 * Reads a device's hourly averages oldest hour first and replaces them as a whole set keyed by
 * family, device and data type.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.SensorHourData;

import java.util.List;

/**
 * Hourly averages of a sensor for the 24-hour charts (sensorAverageData table, cmd 163).
 */
public class SensorHourDataManager extends BaseDao {

    public SensorHourDataManager() {
        tableName = "sensorAverageData";
        boClass = SensorHourData.class;
    }

    public List<SensorHourData> getSensorHourDataList(String familyId, String deviceId, String dataType) {
        return queryList("familyId=? and deviceId=? and dataType=? order by time asc",
                new String[]{familyId, deviceId, dataType});
    }

    /**
     * Replaces the device's averages of the data type.
     */
    public void save(String uid, String familyId, String dataType, String deviceId, List<SensorHourData> list) {
        // Old rows go first, so hours missing from the new list do not linger; an empty list just
        // clears the set.
        delete("familyId=? and deviceId=? and dataType=?", new String[]{familyId, deviceId, dataType});
        for (SensorHourData data : list) {
            // Stamps the keys on each entry so the saved rows match the delete and the read
            // queries.
            data.setUid(uid);
            data.setFamilyId(familyId);
            data.setDataType(dataType);
            data.setDeviceId(deviceId);
        }
        saveAll(list);
    }
}
