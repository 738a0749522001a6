/*
 * Receives the result of a version query: new-version entries on success, or the non-zero result
 * code.
 */
package com.zenlavex.homemate.device.hub;

import com.zenlavex.homemate.model.device.queryDeviceVersion.DeviceNewVersionInfo;

import java.util.List;

public interface HubVersionCallback {
    void onVersionInfos(List<DeviceNewVersionInfo> infos);

    void onVersionError(int errorCode);
}
