/*
 * Bundles the result of binding to a scene: the scene number plus three lists, successList,
 * failList (as BindFail entries) and exitList, on top of BaseEvent's cmd, serial and result.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.BindFail;

import java.util.List;

/**
 * Result of cmd 194, posted on the EventBus by the code that received it.
 */
public class AddSceneBindEvent extends BaseEvent {
    private String sceneNo;
    private List successList;
    private List<BindFail> failList;
    private List exitList;

    /**
     * The three-argument super call never sets uid, so getUid returns null. Each list is kept as
     * the reference passed in, not a copy.
     */
    public AddSceneBindEvent(int cmd, long serial, int result, String sceneNo, List successList, List<BindFail> failList, List exitList) {
        super(cmd, serial, result);
        this.sceneNo = sceneNo;
        this.successList = successList;
        this.failList = failList;
        this.exitList = exitList;
    }

    public List getSuccessList() {
        return successList;
    }

    public List<BindFail> getFailList() {
        return failList;
    }

    public List getExitList() {
        return exitList;
    }

    public String getSceneNo() {
        return sceneNo;
    }
}
