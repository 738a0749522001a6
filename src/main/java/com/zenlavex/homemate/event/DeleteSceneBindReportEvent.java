package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.BindFail;

import java.util.List;

/**
 * Result of a request or report, posted on the EventBus by the code that received it.
 */
public class DeleteSceneBindReportEvent extends BaseEvent {
    private List<String> sceneBindIds;
    private List<BindFail> failBinds;

    public DeleteSceneBindReportEvent(String uid, int cmd, long serial, int result, List<String> sceneBindIds, List<BindFail> failBinds) {
        super(cmd, serial, uid, result);
        this.sceneBindIds = sceneBindIds;
        this.failBinds = failBinds;
    }

    public List<String> getSceneBindIds() {
        return sceneBindIds;
    }

    public List<BindFail> getFailBinds() {
        return failBinds;
    }
}
