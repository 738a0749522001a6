package com.zenlavex.homemate.bo;

/**
 * One row of the localSecuritySort table (field names as the server JSON and the columns name them).
 */
public class LocalSecuritySort extends BaseBo {

    private String familyId;
    private String userId;
    private String deviceId;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
