/*
 * Serializable value object for one gateway found by a search, so it can travel as an Intent extra
 * and be handed to callbacks. Fields are public and the response handlers set them directly. The
 * four-argument constructor sets every field except hubName, which only its setter fills, and port
 * stays 0 when no service port was reported.
 */
package com.zenlavex.searchgateway.bo;

import java.io.Serializable;

public class GatewayInfo implements Serializable {
    /**
     * 主机ID
     */
    public String uid;

    /**
     * 主机型号
     */
    public String model;

    /**
     * 主机名称
     */
    public String hubName;

    /**
     * 主机ip
     */
    public String ip;

    /**
     * 主机服务端口
     */
    public int port;

    public GatewayInfo() {
    }

    public GatewayInfo(String uid, String model, String ip, int port) {
        this.uid = uid;
        this.model = model;
        this.ip = ip;
        this.port = port;
    }

    public String getHubName() {
        return hubName;
    }

    public void setHubName(String hubName) {
        this.hubName = hubName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    @Override
    public String toString() {
        return "GatewayInfo{" +
                "uid='" + uid + '\'' +
                ", model='" + model + '\'' +
                ", hubName='" + hubName + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                '}';
    }
}
