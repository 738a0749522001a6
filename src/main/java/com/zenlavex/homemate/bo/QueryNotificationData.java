/*
 * Holds four strings that identify one notification entry: family, user uid, device and data type.
 * It stores each value as given and checks none of them. Because the class is Serializable, an
 * entry can be passed whole wherever Java serialization is used.
 */
package com.zenlavex.homemate.bo;

import java.io.Serializable;

/**
 * One notification setting (cmd 276 data).
 */
public class QueryNotificationData implements Serializable {
    private String familyId;
    private String uid;
    private String deviceId;
    /**
     * dataType is a String, so any type code is kept as text.
     */
    private String dataType;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
