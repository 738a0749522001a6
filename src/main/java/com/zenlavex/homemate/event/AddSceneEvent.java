package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Scene;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class AddSceneEvent extends BaseEvent {
    private Scene scene;
    private int arg4;

    public AddSceneEvent(String uid, Scene scene, int result, long serial, int arg4) {
        this.serial = serial;
        this.result = result;
        this.uid = uid;
        this.scene = scene;
        this.arg4 = arg4;
    }
}
