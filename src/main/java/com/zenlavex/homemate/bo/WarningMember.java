/*
 * Holds one contact of a security warning list: its own id, the warning it belongs to through
 * secWarningId, a sort number, a name and phone, the device and an authorizedId.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the warningMember table (field names as the server JSON and the columns name them).
 */
public class WarningMember extends BaseBo {

    private String warningMemberId;
    private String secWarningId;
    private int memberSortNum;
    private String memberName;
    private String memberPhone;
    private String deviceId;
    /**
     * authorizedId is an int, unlike the string ids above, so when unset it reads 0, not null.
     */
    private int authorizedId;

    public String getWarningMemberId() {
        return warningMemberId;
    }

    public String getSecWarningId() {
        return secWarningId;
    }

    public void setSecWarningId(String secWarningId) {
        this.secWarningId = secWarningId;
    }

    public String getMemberName() {
        return memberName;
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
}
