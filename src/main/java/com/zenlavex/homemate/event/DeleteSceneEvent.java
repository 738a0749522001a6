package com.zenlavex.homemate.event;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class DeleteSceneEvent extends BaseEvent {
    private String sceneNo;
    private int arg4;

    public DeleteSceneEvent(String uid, String sceneNo, int result, long serial, int arg4) {
        this.serial = serial;
        this.result = result;
        this.uid = uid;
        this.sceneNo = sceneNo;
        this.arg4 = arg4;
    }
}
