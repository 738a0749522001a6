/*
 * Receives the player commands that the music screens and popups build.
 */
package com.zenlavex.homemate.device.HopeMusic.listener;

import com.zenlavex.homemate.device.HopeMusic.Bean.HopeCmd;

public interface OnCmdSendListener {
    void sendCmd(HopeCmd hopeCmd);
}
