package com.zenlavex.homemate.event;

import java.util.List;

/**
 * Result of cmd 24, posted on the EventBus by the code that received it.
 */
public class DeleteSceneBindEvent extends BaseEvent {
    private String sceneNo;
    private List<String> successList;
    private List failList;

    public DeleteSceneBindEvent(int cmd, long serial, int result, String sceneNo, List<String> successList, List failList) {
        super(cmd, serial, result);
        this.sceneNo = sceneNo;
        this.successList = successList;
        this.failList = failList;
    }

    public List<String> getSuccessList() {
        return successList;
    }

    public List getFailList() {
        return failList;
    }
}
