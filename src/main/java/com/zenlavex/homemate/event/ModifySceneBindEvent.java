/*
 * Carries the outcome of a scene binding change, with the scene number and three raw lists that
 * the building code sorts its entries into; the scene number has no getter.
 */
package com.zenlavex.homemate.event;

import java.util.List;

/**
 * Result of cmd 195, posted on the EventBus by the code that received it.
 */
public class ModifySceneBindEvent extends BaseEvent {
    private String sceneNo;
    /**
     * Raw List types leave the element type to whoever builds the event, so readers must cast the
     * entries themselves.
     */
    private List successList;
    private List failList;
    private List exitList;

    public ModifySceneBindEvent(int cmd, long serial, int result, String sceneNo, List successList, List failList, List exitList) {
        super(cmd, serial, result);
        this.sceneNo = sceneNo;
        this.successList = successList;
        this.failList = failList;
        this.exitList = exitList;
    }

    public List getSuccessList() {
        return successList;
    }

    public List getExitList() {
        return exitList;
    }

    public List getFailList() {
        return failList;
    }
}
