/*
 * Looks up one timer group of a device by its timingGroupId, the only query it offers.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.TimingGroup;

/**
 * Groups of timers of a device (timingGroup table).
 */
public class TimingGroupDao extends BaseDao {

    public TimingGroupDao() {
        tableName = "timingGroup";
        boClass = TimingGroup.class;
    }

    public TimingGroup getTimingGroupById(String timingGroupId) {
        return querySingle("timingGroupId=?", new String[]{timingGroupId});
    }
}
