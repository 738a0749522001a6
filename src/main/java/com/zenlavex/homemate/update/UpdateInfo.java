/*
 * Carries one app-upgrade answer as read-only properties: no method here sets a field, and every
 * accessor is a plain getter. Callers compare status, version and minVersion against the installed
 * build to decide whether to offer an update. The remind fields tell how hard and how often to
 * prompt. The class is Serializable, so an instance can be put into an Intent or Bundle as it is.
 */
package com.zenlavex.homemate.update;

import java.io.Serializable;

/**
 * App upgrade info (the data of getAppUpgradeInfo): status 1 = a newer version exists; remindType 1
 * forces the update; the reminder repeats every remindFrequency days between remindStartTime and
 * remindEndTime ("HH:mm").
 */
public class UpdateInfo implements Serializable {
    private String id;
    private int status;
    private int version;
    private int minVersion;
    private String url;
    private String md5;
    private String content;
    private int remindType;
    private int remindFrequency;
    private String remindStartTime;
    private String remindEndTime;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getVersion() {
        return version;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getContent() {
        return content;
    }

    public int getRemindType() {
        return remindType;
    }

    public int getRemindFrequency() {
        return remindFrequency;
    }

    public String getRemindStartTime() {
        return remindStartTime;
    }

    public String getRemindEndTime() {
        return remindEndTime;
    }

    @Override
    public String toString() {
        // Only id, status, the two versions, url and remindType are printed. md5, content and the
        // remind schedule stay out of log lines.
        return "UpdateInfo{id='" + id + "', status=" + status + ", version=" + version + ", minVersion=" + minVersion
                + ", url='" + url + "', remindType=" + remindType + '}';
    }
}
