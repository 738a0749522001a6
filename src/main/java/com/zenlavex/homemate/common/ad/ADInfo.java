/*
 * Carries one launch-screen ad answer: an error code, whether the ad is shown, a target flag, the
 * image and link, and an update time. The class has only getters and toString. Being Serializable
 * lets the whole object be stored, as the per-user cache mentioned below needs.
 */
package com.zenlavex.homemate.common.ad;

import java.io.Serializable;

/**
 * 启动页广告信息（getAdvInfo 的应答，按用户缓存在 AdInfoStore）
 */
public class ADInfo implements Serializable {

    private int errorCode;
    private boolean showAdv;
    private boolean target;
    private String image;
    private String url;
    /**
     * No constructor or setter assigns any field here, so every field keeps its Java default (0,
     * false, null) unless filled from outside the class.
     */
    private long updateTime;

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isShowAdv() {
        return showAdv;
    }

    public boolean isTarget() {
        return target;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public String toString() {
        return "ADInfo{errorCode=" + errorCode + ", showAdv=" + showAdv + ", target=" + target + ", image='" + image
                + "', url='" + url + "', updateTime=" + updateTime + '}';
    }
}
