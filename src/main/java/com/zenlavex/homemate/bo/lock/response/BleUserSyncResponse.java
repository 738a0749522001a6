package com.zenlavex.homemate.bo.lock.response;

import com.zenlavex.homemate.bo.lock.request.BleUserSync.BleUser;

import java.util.List;

/**
 * Members changed since the asked time, and the time of this answer.
 */
public class BleUserSyncResponse extends BaseBleResponse {
    private List<BleUser> data;
    private long timestamp;

    public List<BleUser> getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
