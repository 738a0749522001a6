package com.zenlavex.homemate.device.home.otherdevice;

/**
 * The "other devices" list as its presenter sees it.
 */
public interface OtherDeviceContract {

    interface DeviceListView {
        /**
         * The device list is loaded: the list gets its adapter.
         */
        void setupAdapter();

        /**
         * A device changed (property or online report): the list is redrawn.
         */
        void refreshList();
    }
}
