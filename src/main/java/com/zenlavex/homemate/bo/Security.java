/*
 * Holds one row of the security table: a security id, family, name, int arm flag, type, secType
 * and an occurred flag. It also keeps a deviceId that lives only in memory.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the security table (field names as the server JSON and the columns name them).
 */
public class Security extends BaseBo {
    /**
     * Both Java serialization and Gson's default field mapping skip transient fields. As a result,
     * deviceId is null after deserialization and never travels in JSON handled this way, so it has
     * to be set again with setDeviceId once a row is loaded.
     */
    private transient String deviceId;

    private String securityId;
    private String familyId;
    private String name;
    /**
     * isArm and isOccurred are int flags; any int value is stored unchanged.
     */
    private int isArm;
    private int type;
    private int secType;
    private int isOccurred;

    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsArm() {
        return isArm;
    }

    public void setIsArm(int isArm) {
        this.isArm = isArm;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSecType() {
        return secType;
    }

    public void setSecType(int secType) {
        this.secType = secType;
    }

    public int getIsOccurred() {
        return isOccurred;
    }

    public void setIsOccurred(int isOccurred) {
        this.isOccurred = isOccurred;
    }

    /**
     * The lock a lock security mode belongs to (not stored).
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
