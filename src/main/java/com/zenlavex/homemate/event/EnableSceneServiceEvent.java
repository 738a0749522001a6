package com.zenlavex.homemate.event;

/**
 * Result of cmd 197, posted on the EventBus by the code that received it.
 */
public class EnableSceneServiceEvent extends BaseEvent {
    private String sceneNo;

    public EnableSceneServiceEvent(int cmd, long serial, int result, String sceneNo) {
        super(cmd, serial, result);
        this.sceneNo = sceneNo;
    }

    public String getSceneNo() {
        return sceneNo;
    }
}
