/*
 * Holds one row of the securityWarning table, linking a security id to a family and user with an
 * int warning type; it stores values only.
 */
package com.zenlavex.homemate.bo;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the securityWarning table (field names as the server JSON and the columns name them).
 */
public class SecurityWarning extends BaseBo {

    private String secWarningId;
    private String familyId;
    private String userId;
    private String securityId;
    /**
     * Gson reads and writes this field under the JSON key warning_type instead of warningType,
     * while every other field uses its own name as the key.
     */
    @SerializedName("warning_type")
    private int warningType;

    public String getSecWarningId() {
        return secWarningId;
    }

    public void setSecWarningId(String secWarningId) {
        this.secWarningId = secWarningId;
    }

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

    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public int getWarningType() {
        return warningType;
    }

    public void setWarningType(int warningType) {
        this.warningType = warningType;
    }
}
