/*
 * Reports how a batch of scene bindings went for one uid. It holds the bindings that succeeded,
 * the failures as BindFail entries and a list of strings named exitList, all passed in with the
 * codes and kept by reference.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.SceneBind;

import java.util.List;

public class SceneBindReportEvent extends BaseEvent {

    private String uid;

    private List<SceneBind> successSceneBinds;

    private List<BindFail> failBinds;

    private List<String> exitList;

    /**
     * The success argument is stored as successSceneBinds. Null lists are kept as given, so the
     * getters may return null.
     */
    public SceneBindReportEvent(String uid, int cmd, long serial, int result, List<SceneBind> success, List<BindFail> failBinds, List<String> exitList) {
        super(cmd, serial, result);
        this.uid = uid;
        this.successSceneBinds = success;
        this.failBinds = failBinds;
        this.exitList = exitList;
    }


    @Override
    public String getUid() {
        return uid;
    }

    public List<SceneBind> getSuccessSceneBinds() {
        return successSceneBinds;
    }

    public List<BindFail> getFailBinds() {
        return failBinds;
    }

    public List<String> getExitList() {
        return exitList;
    }

    /**
     * Only exitList can be replaced after construction; the success and failure lists stay as the
     * constructor set them.
     */
    public void setExitList(List<String> exitList) {
        this.exitList = exitList;
    }

    @Override
    public String toString() {
        return "SceneBindReportEvent{" +
                "uid='" + uid + '\'' +
                ", successSceneBinds=" + successSceneBinds +
                ", failBinds=" + failBinds +
                ",exitList=" + exitList +
                "} " + super.toString();
    }
}
