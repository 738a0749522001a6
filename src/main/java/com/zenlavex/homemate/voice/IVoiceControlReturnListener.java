/*
 * Callbacks that report a voice command's outcome: local text, a remote result code with devices,
 * or an added channel's URL.
 */
package com.zenlavex.homemate.voice;

import com.zenlavex.homemate.bo.Device;

import java.util.List;

public interface IVoiceControlReturnListener {

    void localControlResult(String text);

    void remoteControlResult(int ret, List<Device> deviceList);

    void addChannelResult(int ret, String url, List<Device> deviceList);
}
