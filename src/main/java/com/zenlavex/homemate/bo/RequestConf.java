package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.model.base.RequestConfig;

import java.io.Serializable;

/**
 * Retry plan of a request: the same frame is sent totalCount times, intervalTime ms apart, then
 * the request times out lastTimeoutTime ms after the last send.
 */
public class RequestConf implements Serializable {

    public int totalCount;
    public int intervalTime;
    public int lastTimeoutTime;

    public RequestConf(int totalCount, int intervalTime, int lastTimeoutTime) {
        this.totalCount = totalCount;
        this.intervalTime = intervalTime;
        this.lastTimeoutTime = lastTimeoutTime;
    }

    /**
     * The plan for this command: its own when its config carries one, the hub plan for a command
     * sent to a hub, else the server plan (3 sends, 3 s apart, 5 s final wait).
     */
    public RequestConf(Command command) {
        this(3, 3000, 5000);
        RequestConfig config = command == null ? null : command.getConfig();
        RequestConf conf = config == null ? null : config.requestConf;
        if (conf == null && config != null && config.target == 0 && !command.isToServer()) {
            conf = getHubDefaultRequestConf();
        }
        if (conf != null) {
            totalCount = conf.totalCount;
            intervalTime = conf.intervalTime;
            lastTimeoutTime = conf.lastTimeoutTime;
        }
    }

    /**
     * Hubs answer on the LAN: 3 sends, 2 s apart, 3 s final wait.
     */
    public static RequestConf getHubDefaultRequestConf() {
        return new RequestConf(3, 2000, 3000);
    }

    @Override
    public String toString() {
        return "RequestConf{totalCount=" + totalCount + ", intervalTime=" + intervalTime
                + ", lastTimeoutTime=" + lastTimeoutTime + '}';
    }
}
