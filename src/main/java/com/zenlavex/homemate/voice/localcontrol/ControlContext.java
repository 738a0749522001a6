/*
 * Maps the device ids in a VoiceControlResult to the devices DeviceDao holds and drops ids it
 * cannot find. The rest go to the listener with the status: as a channel result when the result
 * has a url, otherwise as a remote control result. Nothing is reported when the result, the
 * listener or the id list is missing or empty, or when no id matches. The constructor's context is
 * not kept.
 */
package com.zenlavex.homemate.voice.localcontrol;

import android.content.Context;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.model.voice.VoiceControlResult;
import com.zenlavex.homemate.voice.IVoiceControlReturnListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a voice control answer into what the screen shows: the family's devices it names become
 * controllable rows (with a channel url, as a channel to add).
 */
public class ControlContext {
    private IVoiceControlReturnListener listener;

    public ControlContext(Context context) {
    }

    public void setVoiceControlReturnListener(IVoiceControlReturnListener listener) {
        this.listener = listener;
    }

    public void handle(VoiceControlResult result) {
        // The listener is checked before any lookups, so without one no device is read.
        if (result == null || listener == null || result.getDeviceList() == null || result.getDeviceList().isEmpty()) {
            return;
        }
        List<Device> devices = new ArrayList<>();
        for (String deviceId : result.getDeviceList()) {
            Device device = DeviceDao.getInstance().getDeviceById(deviceId);
            if (device != null) {
                devices.add(device);
            }
        }
        // If none of the ids match a stored device, the listener hears nothing at all rather than
        // an empty list.
        if (devices.isEmpty()) {
            return;
        }
        // Only a null url chooses remoteControlResult.
        if (result.getUrl() != null) {
            listener.addChannelResult(result.getStatus(), result.getUrl(), devices);
        } else {
            listener.remoteControlResult(result.getStatus(), devices);
        }
    }
}
