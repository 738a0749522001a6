/*
 * Callback for the device home screen: loading, status, room-list and single-item change
 * notifications.
 */
package com.zenlavex.homemate.device.home;

public interface DeviceHomeContract {

    interface Callback {

        void onLoadingChanged(boolean loading);

        void onStatusChanged(int status);

        void refreshRooms();

        void onItemChanged(int position);
    }

}
