/*
 * Holds one failure entry of a linkage request: the bind and linkage ids it concerns, an integer
 * result code and the matching SceneBind. Because the sceneBind field is not transient,
 * serializing a LinkageFail also serializes the SceneBind it refers to.
 */
package com.zenlavex.homemate.bo;

import java.io.Serializable;

/**
 * One failed linkage condition or output of a linkage request.
 */
public class LinkageFail implements Serializable {
    private String bindId;
    private String linkageId;
    /**
     * result is 0 on a new object until setResult is called.
     */
    private int result;
    private SceneBind sceneBind;

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public String getLinkageId() {
        return linkageId;
    }

    public void setLinkageId(String linkageId) {
        this.linkageId = linkageId;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public SceneBind getSceneBind() {
        return sceneBind;
    }

    public void setSceneBind(SceneBind sceneBind) {
        this.sceneBind = sceneBind;
    }
}
