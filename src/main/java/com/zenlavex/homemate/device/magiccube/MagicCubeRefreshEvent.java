package com.zenlavex.homemate.device.magiccube;

/**
 * The remotes of an IR blaster changed (one added, or the device list reloaded).
 */
public class MagicCubeRefreshEvent {
    private int type;

    public MagicCubeRefreshEvent() {
    }

    public MagicCubeRefreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
