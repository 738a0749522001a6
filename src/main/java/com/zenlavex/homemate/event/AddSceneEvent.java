package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Scene;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class AddSceneEvent extends BaseEvent {
    private Scene scene;

    public AddSceneEvent(String uid, Scene scene, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
        this.scene = scene;
    }
}
