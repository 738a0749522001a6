/*
 * Holds one door user record as a mutable bean with pass-through accessors; authorizedId and type
 * are ints defaulting to 0.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the doorUser table (field names as the server JSON and the columns name them).
 */
public class DoorUserData extends BaseBo {

    /**
     * Only a getter is offered for this field, so nothing in this class assigns it and it reads
     * null unless filled by other means.
     */
    private String doorUserId;
    private String deviceId;
    private int authorizedId;
    private int type;
    private String name;

    public String getDoorUserId() {
        return doorUserId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getAuthorizedId() {
        return authorizedId;
    }

    public void setAuthorizedId(int authorizedId) {
        this.authorizedId = authorizedId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
