package com.zenlavex.homemate.smartscene.manager;

/**
 * Posted when a scene made from a preset has been saved (status 0) or failed, so the preset page
 * can close.
 */
public class SavePresuppositionSceneEvent {
    private final int status;

    public SavePresuppositionSceneEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
