package com.zenlavex.homemate.bo;

/**
 * One row of the deviceStatus table (field names as the server JSON and the columns name them).
 */
public class DeviceStatus extends Action {

    private String statusId;
    private int online;

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online == 1;
    }

    /**
     * On: value1 0 (the devices report 1 for off).
     */
    public boolean isOpen() {
        return getValue1() == 0;
    }
}
