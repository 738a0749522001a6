package com.zenlavex.homemate.event;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class DeleteSceneEvent extends BaseEvent {
    private String sceneNo;

    public DeleteSceneEvent(String uid, String sceneNo, int cmd, long serial, int result) {
        super(cmd, serial, uid, result);
        this.sceneNo = sceneNo;
    }
}
