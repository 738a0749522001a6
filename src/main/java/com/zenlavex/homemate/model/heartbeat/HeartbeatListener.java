/*
 * Callback invoked on each heartbeat timer tick with that tick's hbNow flag.
 */
package com.zenlavex.homemate.model.heartbeat;

public interface HeartbeatListener {
    void onHeartbeat(boolean hbNow);
}
