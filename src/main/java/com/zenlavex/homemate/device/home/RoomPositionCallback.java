package com.zenlavex.homemate.device.home;

/**
 * Told by a room page when its progress shows (View.VISIBLE) or hides (View.GONE).
 */
public interface RoomPositionCallback {
    void onPositionChanged(int position);
}
