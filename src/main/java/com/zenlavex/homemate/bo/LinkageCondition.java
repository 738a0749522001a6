/*
 * Models one trigger condition of a linkage: the device or authorization it watches, the
 * condition, status type, value, key number and key action, plus an optional list of
 * sub-conditions that is not serialized. Three comparisons are offered. equals and hashCode
 * include the ids, the linkageId and the creation time. isEqual and isEqualByLocal ignore those
 * and compare only what the condition tests, and they differ in how strings are compared. status
 * is not part of any of the comparisons.
 */
package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.util.StringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 联动条件
 */
public class LinkageCondition extends BaseBo implements Serializable {

    private static final long serialVersionUID = -6977674424709188528L;
    private String linkageConditionId = "";
    private String linkageId;
    private int linkageType;
    private int condition;
    /**
     * Defaults to "" so that a condition from the no-arg constructor has a non-null device id;
     * isEqual calls equals on lc1's device id without a null check.
     */
    private String deviceId = "";
    private int statusType;
    private int value;
    private int keyNo;
    private int keyAction;
    private String authorizedId;
    private int status;
    /**
     * Marked transient, so sub-conditions are dropped on serialization and read back as null. None
     * of equals, hashCode or the isEqual methods look at them.
     */
    private transient List<LinkageCondition> subLinkageConditions;

    public LinkageCondition() {
    }

    /**
     * The creation time is stored through the inherited setCreateTime. status and the
     * sub-condition list keep their defaults of 0 and null.
     */
    public LinkageCondition(String linkageConditionId, String linkageId,
                            int linkageType, int condition, String deviceId, int statusType, int value, int keyNo, int keyAction, long createTime, String authorizedId) {
        this.linkageConditionId = linkageConditionId;
        this.linkageId = linkageId;
        this.linkageType = linkageType;
        this.condition = condition;
        this.deviceId = deviceId;
        this.statusType = statusType;
        this.value = value;
        this.keyNo = keyNo;
        this.keyAction = keyAction;
        this.setCreateTime(createTime);
        this.authorizedId = authorizedId;
    }

    public String getLinkageConditionId() {
        return linkageConditionId;
    }

    public void setLinkageConditionId(String linkageConditionId) {
        this.linkageConditionId = linkageConditionId;
    }

    public String getLinkageId() {
        return linkageId;
    }

    public void setLinkageId(String linkageId) {
        this.linkageId = linkageId;
    }

    public int getLinkageType() {
        return linkageType;
    }

    public void setLinkageType(int linkageType) {
        this.linkageType = linkageType;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getAuthorizedId() {
        return authorizedId;
    }

    public void setAuthorizedId(String authorizedId) {
        this.authorizedId = authorizedId;
    }

    public int getKeyNo() {
        return keyNo;
    }

    public void setKeyNo(int keyNo) {
        this.keyNo = keyNo;
    }

    public int getKeyAction() {
        return keyAction;
    }

    public void setKeyAction(int keyAction) {
        this.keyAction = keyAction;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<LinkageCondition> getSubLinkageConditions() {
        return subLinkageConditions;
    }

    public void setSubLinkageConditions(List<LinkageCondition> subLinkageConditions) {
        this.subLinkageConditions = subLinkageConditions;
    }

    @Override
    public String toString() {
        return "LinkageCondition{" +
                "linkageConditionId='" + linkageConditionId + '\'' +
                ", linkageId='" + linkageId + '\'' +
                ", linkageType=" + linkageType +
                ", condition=" + condition +
                ", deviceId='" + deviceId + '\'' +
                ", statusType=" + statusType +
                ", value=" + value +
                ", keyNo=" + keyNo +
                ", keyAction=" + keyAction +
                ", authorizedId='" + authorizedId + '\'' +
                ", status='" + status + '\'' +
                "} " + super.toString();
    }

    /**
     * 按设备、授权及条件属性比较两个联动条件，不比较id与创建时间
     */
    public static boolean isEqual(LinkageCondition lc1, LinkageCondition lc2) {
        // Two nulls count as equal, and exactly one null counts as different.
        boolean same = true;
        if (lc1 == null && lc2 == null) {
            return same;
        }

        if (lc1 == null || lc2 == null) {
            return false;
        }

        // Any single differing field makes the result false. authorizedId is compared null-safely,
        // so null matches only null; the device id must be non-null on lc1.
        if (!lc1.getDeviceId().equals(lc2.getDeviceId())
                || !(lc1.getAuthorizedId() == null ? lc2.getAuthorizedId() == null : lc1.getAuthorizedId().equals(lc2.getAuthorizedId()))
                || lc1.getLinkageType() != lc2.getLinkageType()
                || lc1.getCondition() != lc2.getCondition()
                || lc1.getStatusType() != lc2.getStatusType()
                || lc1.getKeyNo() != lc2.getKeyNo()
                || lc1.getKeyAction() != lc2.getKeyAction()
                || lc1.getValue() != lc2.getValue()) {
            same = false;
        }

        return same;
    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;

        if (object != null && object instanceof LinkageCondition) {
            LinkageCondition linkageCondition = (LinkageCondition) object;
            String linkageConditionId2 = linkageCondition.getLinkageConditionId();
            String linkageId2 = linkageCondition.getLinkageId();
            String deviceId2 = linkageCondition.getDeviceId();
            String authorizedId2 = linkageCondition.getAuthorizedId();

            // Nulls on either side are read as "" before comparing, so a null linkageId equals an
            // empty one.
            if (linkageConditionId == null) {
                linkageConditionId = "";
            }
            if (linkageId == null) {
                linkageId = "";
            }
            if (deviceId == null) {
                deviceId = "";
            }
            if (authorizedId == null) {
                authorizedId = "";
            }

            if (linkageConditionId2 == null) {
                linkageConditionId2 = "";
            }
            if (linkageId2 == null) {
                linkageId2 = "";
            }
            if (deviceId2 == null) {
                deviceId2 = "";
            }
            if (authorizedId2 == null) {
                authorizedId2 = "";
            }

            // Every string and int field plus the creation time must match. Two conditions that
            // differ only in status are still equal.
            isEqual = this.linkageConditionId.equals(linkageConditionId2) &&
                    this.linkageId.equals(linkageId2) &&
                    this.deviceId.equals(deviceId2) &&
                    this.authorizedId.equals(authorizedId2) &&
                    this.linkageType == linkageCondition.getLinkageType() &&
                    this.condition == linkageCondition.getCondition() &&
                    this.statusType == linkageCondition.getStatusType() &&
                    this.value == linkageCondition.getValue() &&
                    this.keyNo == linkageCondition.getKeyNo() &&
                    this.keyAction == linkageCondition.getKeyAction() &&
                    this.getCreateTime() == linkageCondition.getCreateTime();
        }
        return isEqual;
    }

    /**
     * Same fields as isEqual, but strings go through StringUtil.isSame instead of String.equals.
     * Ids, linkageId, createTime and status are ignored.
     */
    public static boolean isEqualByLocal(LinkageCondition lc1, LinkageCondition lc2) {

        // Same null handling as isEqual: both null is true, one null is false.
        boolean same = true;
        if (lc1 == null && lc2 == null) {
            return same;
        }
        if (lc1 == null || lc2 == null) {
            return false;
        }

        // Compares the same eight fields as isEqual in a different order, which does not change
        // the result.
        if (!StringUtil.isSame(lc1.getDeviceId(), lc2.getDeviceId())
                || !StringUtil.isSame(lc1.getAuthorizedId(), lc2.getAuthorizedId())
                || lc1.getLinkageType() != lc2.getLinkageType()
                || lc1.getCondition() != lc2.getCondition()
                || lc1.getStatusType() != lc2.getStatusType()
                || lc1.getValue() != lc2.getValue()
                || lc1.getKeyNo() != lc2.getKeyNo()
                || lc1.getKeyAction() != lc2.getKeyAction()) {
            same = false;
        }

        return same;
    }

    @Override
    public int hashCode() {
        // Folds the fields that equals compares, in a fixed order, through the inherited
        // getHashCode. status is left out, matching equals.
        int hashCode = 0;
        hashCode = getHashCode(hashCode, linkageConditionId);
        hashCode = getHashCode(hashCode, linkageId);
        hashCode = getHashCode(hashCode, deviceId);
        hashCode = getHashCode(hashCode, authorizedId);
        hashCode = getHashCode(hashCode, linkageType);
        hashCode = getHashCode(hashCode, condition);
        hashCode = getHashCode(hashCode, statusType);
        hashCode = getHashCode(hashCode, value);
        hashCode = getHashCode(hashCode, keyNo);
        hashCode = getHashCode(hashCode, keyAction);
        hashCode = getHashCode(hashCode, getCreateTime());
        return hashCode;
    }

}
