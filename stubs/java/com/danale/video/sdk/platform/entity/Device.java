// Stand-in for the Danale camera SDK (not served): only what the app calls.
package com.danale.video.sdk.platform.entity;

import com.danale.video.sdk.device.entity.Connection;
import com.danale.video.sdk.platform.constant.DeviceType;
import com.danale.video.sdk.platform.constant.OnlineType;

import java.util.HashMap;
import java.util.Map;

/**
 * A camera of the session's account, reachable through its connection.
 */
public class Device {

    /** One connection per camera, so what was set on it stays while the app runs. */
    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    private final String deviceId;
    private final Connection connection;

    public Device(String deviceId) {
        this.deviceId = deviceId;
        Connection c = CONNECTIONS.get(deviceId);
        if (c == null) {
            c = new Connection(deviceId);
            CONNECTIONS.put(deviceId, c);
        }
        this.connection = c;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public DeviceType getDeviceType() {
        return DeviceType.IPC;
    }

    /** As danale/cameras.json says; cameras added here are online. */
    public OnlineType getOnlineType() {
        return Connection.camera(deviceId).optBoolean("online", true) ? OnlineType.ONLINE : OnlineType.OFFLINE;
    }

    public Connection getConnection() {
        return connection;
    }
}
