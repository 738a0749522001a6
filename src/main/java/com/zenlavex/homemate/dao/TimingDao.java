/*
 * Reads timers by id, by hub and id, by hub and device, or by scene number, and saves one timer
 * through saveBo.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.Timing;

import java.util.List;

/**
 * Timers of devices and scenes (timing table; a scene's timers carry its sceneNo as deviceId).
 */
public class TimingDao extends BaseDao {

    public TimingDao() {
        tableName = "timing";
        boClass = Timing.class;
    }

    public Timing getTiming(String timingId) {
        return querySingle("timingId=?", new String[]{timingId});
    }

    public Timing getTiming(String uid, String timingId) {
        return querySingle("uid=? and timingId=?", new String[]{uid, timingId});
    }

    public List<Timing> getDeviceTimings(String uid, String deviceId) {
        // Sorting by hour, then minute, then second lists the timers in time-of-day order, e.g.
        // 07:05:00 before 07:30:00.
        return queryList("uid=? and deviceId=? order by hour asc, minute asc, second asc", new String[]{uid, deviceId});
    }

    public List<Timing> queryTimingsByScene(String familyId, String sceneNo) {
        // The scene number is matched against deviceId, as scene timers store it there.
        return queryList("deviceId=? order by hour asc, minute asc, second asc", new String[]{sceneNo});
    }

    public void updateTiming(Timing timing) {
        saveBo(timing);
    }
}
