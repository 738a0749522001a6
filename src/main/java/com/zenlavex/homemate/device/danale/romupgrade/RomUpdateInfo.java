package com.zenlavex.homemate.device.danale.romupgrade;

/**
 * States of a camera firmware update, sent with the broadcast FIRMWARE_UPGRADE_ACTION (extra
 * FIRMWARE_UPGRADE_PROGRESS).
 */
public class RomUpdateInfo {

    public enum RomUpdateState {
        WAITING_FOR_UPDATE, UPDATE_SUCCESS, UPDATE_TIMEOUT
    }
}
