package com.zenlavex.homemate.device.home.contract;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;

import java.util.List;
import java.util.Map;

/**
 * One room page of the home tab as RoomDevicePresenter sees it.
 */
public interface RoomDeviceView {

    /**
     * The room's devices, the family's controllable devices (admins) and their statuses are loaded.
     */
    void onDevicesLoaded(List<Device> devices, List<Device> otherDevices, Map<String, DeviceStatus> deviceStatusMap, boolean isRefresh);

    void updateEnergyRemind();

    /**
     * Redraws the device at this list position (-1: none).
     */
    void onItemChanged(int pos);

    /**
     * Shows (View.VISIBLE) or hides (View.GONE) the progress of the title bar.
     */
    void forwardPosition(int position);

    void showToast(String message);

    /**
     * Opens the device's quick-control popup.
     */
    void showFastControl(Device device);

    /**
     * Reloads the room's devices.
     */
    void onDeviceAdded();

    void notifyAdapterChanged();

    /**
     * A command was sent to the device.
     */
    void onDeviceChanged(Device device);

    /**
     * The camera that floats over the room's list, or null.
     */
    void onCameraDeviceSelected(Device defaultCameraDevice, boolean isClickArrow);
}
