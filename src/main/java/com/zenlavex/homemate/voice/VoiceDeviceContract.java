package com.zenlavex.homemate.voice;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceStatus;

import java.util.List;
import java.util.Map;

/**
 * The devices shown for one voice answer: the presenter controls them, the view redraws them.
 */
public interface VoiceDeviceContract {

    interface Presenter {
        void initDevices();
    }

    interface IDeviceView {
        void onDeviceInit(List<Device> devices, List<Device> otherDevices, Map<String, DeviceStatus> statusMap, boolean isClickRefresh);

        void onControlDevice(Device device);

        void setProgressBarVisibility(int visibility);

        void onToast(String text);

        void onRefreshDeviceStatus(int position);

        void onRefreshDeviceList();
    }
}
