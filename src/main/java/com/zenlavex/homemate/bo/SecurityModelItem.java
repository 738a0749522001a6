/*
 * Holds one entry of a security picker: family and security ids, an order and a name as strings, a
 * tips text, an int icon resource and a delay time. Every value is stored as given.
 */
package com.zenlavex.homemate.bo;

import java.io.Serializable;

/**
 * One security mode row of the security picker.
 */
public class SecurityModelItem implements Serializable {
    private String familyId;
    private String securityId;
    /**
     * securityOrder is a String, so if entries are sorted by it the comparison is textual: "10"
     * sorts before "9".
     */
    private String securityOrder;
    private String securityName;
    private String securityTips;
    private int securityModelIconRes;
    /**
     * delayTime is a plain int with no range check; a negative value is stored as given.
     */
    private int delayTime;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getSecurityId() {
        return securityId;
    }

    public void setSecurityId(String securityId) {
        this.securityId = securityId;
    }

    public String getSecurityOrder() {
        return securityOrder;
    }

    public void setSecurityOrder(String securityOrder) {
        this.securityOrder = securityOrder;
    }

    public String getSecurityName() {
        return securityName;
    }

    public void setSecurityName(String securityName) {
        this.securityName = securityName;
    }

    public void setSecurityTips(String securityTips) {
        this.securityTips = securityTips;
    }

    public int getSecurityModelIconRes() {
        return securityModelIconRes;
    }

    public void setSecurityModelIconRes(int securityModelIconRes) {
        this.securityModelIconRes = securityModelIconRes;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }
}
