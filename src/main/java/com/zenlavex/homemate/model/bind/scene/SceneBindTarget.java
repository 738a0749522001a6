/*
 * Holds one bind target for a linkage: an id and a name fixed at construction, plus a settable
 * source type, extra text and info, delay time and order. LinkageBindEditor receives lists of
 * these from SceneLinkageManager.buildDeviceStatusList and passes them to onBindResult.
 */
package com.zenlavex.homemate.model.bind.scene;

/**
 * 联动绑定目标信息
 *
 */

public final class SceneBindTarget {
    private String linkageId;
    private String linkageName;

    private int sourceType;
    private String extraText;
    private String extraInfo;
    private int delayTime;

    private int order;

    public SceneBindTarget(String linkageId, String linkageName) {
        this.linkageId = linkageId;
        this.linkageName = linkageName;
    }

    public String getLinkageId() {
        return linkageId;
    }

    public String getLinkageName() {
        return linkageName;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }


    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
