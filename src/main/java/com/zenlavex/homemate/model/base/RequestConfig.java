/*
 * Serializable bundle of routing settings for one request: state chooses gateway, server or both,
 * target the destination, type the sending mode, plus a no-network flag and optional retry
 * settings. The static factories return fresh preset instances, compatRequestConfig copies a
 * caller's settings onto a prepared one, and toString prints the numeric codes by name.
 */
package com.zenlavex.homemate.model.base;

import com.zenlavex.homemate.bo.RequestConf;

import java.io.Serializable;

/**
 * 请求配置：请求状态、类型与目标
 */
public class RequestConfig implements Serializable {
    /**
     * 请求状态
     */
    public int state;// all:0:both request from gateway and server;local:1,server:2
    public int type = 0;// 0:normal,1:onlyRequest,2:requestOnce
    /**
     * 设定请求的目标（只有gateway:0和server:1两个）
     */
    public int target;
    /**
     * 原始请求目标
     */
    public int originalTarget;

    public boolean isNoNeedNetwork = false;// 是否不需要网络

    public RequestConf requestConf;//重试配置

    /**
     * Server only: state 2 and target 1, with retry settings left null.
     */
    public static RequestConfig getOnlyRemoteConfig() {
        RequestConfig requestConfig = new RequestConfig();
        requestConfig.state = 2;
        requestConfig.target = 1;
        requestConfig.type = 0;
        requestConfig.isNoNeedNetwork = false;//该值默认为false
        return requestConfig;
    }

    public static RequestConfig getOnlyLocalConfig() {
        return getOnlyLocalConfig(false);
    }

    /**
     * Gateway only: state 1 and target 0; the flag lets the caller mark the request as not needing
     * a network.
     */
    public static RequestConfig getOnlyLocalConfig(boolean isNoNeedNetwork) {
        RequestConfig localConfig = new RequestConfig();
        localConfig.state = 1;
        localConfig.target = 0;
        localConfig.type = 0;
        localConfig.isNoNeedNetwork = isNoNeedNetwork;
        return localConfig;
    }

    /**
     * Both routes, with target 0; isNoNeedNetwork keeps its default false.
     */
    public static RequestConfig getAllRequestStateConfig() {
        RequestConfig allRequestStateConfig = new RequestConfig();
        allRequestStateConfig.state = 0;
        allRequestStateConfig.target = 0;
        allRequestStateConfig.type = 0;
        return allRequestStateConfig;
    }

    /**
     * 用再传的requestConfig覆盖已设定好的requestConfig的state/target/type/isNoNeedNetwork，
     * 再传的requestConf不为空时一并覆盖。
     *
     * @param religiousConfig 再传的requestConfig
     * @param interiorConfig  已设定好的requestConfig
     */
    public static RequestConfig compatRequestConfig(RequestConfig interiorConfig, RequestConfig religiousConfig) {
        // A null override returns the prepared config unchanged; otherwise the prepared object
        // itself is modified and returned rather than a copy, and its originalTarget is kept.
        // Example: prepared state 1, target 0 with override state 2, target 1 yields state 2,
        // target 1.
        if (religiousConfig != null) {
            interiorConfig.state = religiousConfig.state;
            interiorConfig.target = religiousConfig.target;
            interiorConfig.type = religiousConfig.type;
            interiorConfig.target = religiousConfig.target;
            interiorConfig.isNoNeedNetwork = religiousConfig.isNoNeedNetwork;
            if (religiousConfig.requestConf != null) {
                interiorConfig.requestConf = religiousConfig.requestConf;//重试次数，时间等
            }
        }

        return interiorConfig;
    }

    @Override
    public String toString() {
        return "RequestConfig{" +
                "state=" + stateName(state) +
                ", type=" + typeName(type) +
                ", target=" + targetName(target) +
                ", originalTarget=" + targetName(originalTarget) +
                ", isNoNeedNetwork=" + isNoNeedNetwork +
                ", requestConf=" + requestConf +
                '}';
    }

    private String stateName(int state) {
        // Codes outside the switch print as unknow- followed by the number, so state 5 prints
        // unknow-5; typeName and targetName behave the same way.
        String stateName = "unknow-" + state;
        switch (state) {
            case 0:
                stateName = "all";
                break;
            case 1:
                stateName = "local";
                break;
            case 2:
                stateName = "server";
                break;
        }

        return stateName;
    }

    private String typeName(int type) {
        String typeName = "unknow-" + type;
        switch (type) {
            case 0:
                typeName = "normal";
                break;
            case 1:
                typeName = "onlyRequest";
                break;
            case 2:
                typeName = "requestOnce";
                break;
        }

        return typeName;
    }

    private String targetName(int target) {
        String targetName = "unknow-" + target;
        switch (target) {
            case 0:
                targetName = "gateway";
                break;
            case 1:
                targetName = "server";
                break;
        }

        return targetName;
    }

}
