/*
 * Holds everything needed for one reconnect attempt: the target UID, the request configuration and
 * optional command, the hub and server results, and the listener to call back. NetReconnector
 * fills it in through setters, and ReconnectManager receives it in a queue.
 */
package com.zenlavex.homemate.core.reconnect;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.model.base.RequestConfig;

/**
 * 重连信息
 **/
public class ReconnectAction {
    /**
     * Either the literal "server" or a hub UID, as chosen in NetReconnector.createReconnectAction.
     */
    private String uid;
    private int cmd;
    private int reconnectType;
    private int loginType;
    private boolean forceReconnect;
    private int currentTarget;
    /**
     * Its state field separates server actions (2) from hub actions (1), and
     * NetReconnector.onReconnectFinish relies on that to decide whether to cascade.
     */
    private RequestConfig requestConfig;
    private Command command;
    /**
     * -1 means no hub result has been recorded yet.
     */
    private int reconnectHubResult = -1;
    /**
     * -1 means no server result has been recorded yet.
     */
    private int reconnectServerResult = -1;
    /**
     * Gets onReconnectFinish and onReconnectProgress for this action. NetReconnector sets itself
     * here.
     */
    private ReconnectListener reconnectListener;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    public void setRequestConfig(RequestConfig requestConfig) {
        this.requestConfig = requestConfig;
    }

    public int getReconnectType() {
        return reconnectType;
    }

    public void setReconnectType(int reconnectType) {
        this.reconnectType = reconnectType;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setForceReconnect(boolean forceReconnect) {
        this.forceReconnect = forceReconnect;
    }

    public void setCurrentTarget(int currentTarget) {
        this.currentTarget = currentTarget;
    }

    public ReconnectListener getReconnectListener() {
        return reconnectListener;
    }

    public void setReconnectListener(ReconnectListener reconnectListener) {
        this.reconnectListener = reconnectListener;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    /**
     * True if either this action's own config or its command's config sets isNoNeedNetwork. A null
     * config or null command counts as false instead of throwing.
     */
    public boolean needsNoNetwork() {
        return (requestConfig != null && requestConfig.isNoNeedNetwork) || (command != null && command.getRequestConfig() != null && command.getRequestConfig().isNoNeedNetwork);
    }

    public void setReconnectHubResult(int reconnectHubResult) {
        this.reconnectHubResult = reconnectHubResult;
    }

    public int getReconnectServerResult() {
        return reconnectServerResult;
    }

    public void setReconnectServerResult(int reconnectServerResult) {
        this.reconnectServerResult = reconnectServerResult;
    }

    /**
     * Used in the debug log of onReconnectFinish, so every field appears there.
     */
    @Override
    public String toString() {
        return "ReconnectAction{" +
                "uid='" + uid + '\'' +
                " cmd=" + cmd +
                " reconnectType=" + reconnectType +
                " loginType=" + loginType +
                " forceReconnect=" + forceReconnect +
                " currentTarget=" + currentTarget +
                " requestConfig=" + requestConfig +
                " command=" + command +
                " reconnectHubResult=" + reconnectHubResult +
                " reconnectServerResult=" + reconnectServerResult +
                " reconnectListener=" + reconnectListener +
                '}';
    }
}
