/*
 * Describes a hub found while adding one, with a display name, a numeric hubState and a flag for
 * the already-added tip. Each state predicate compares hubState with a single code (0 to 7 or 23),
 * and the codes are distinct, so at most one predicate is true and none is for any other value.
 */
package com.zenlavex.homemate.device.hub.addhub;

import com.zenlavex.homemate.core.capability.DeviceCapabilities;
import com.zenlavex.homemate.model.gateway.HubBaseBean;

/**
 * 添加主机Bean类
 */
public class AddHubBean extends HubBaseBean {
    private String hubName;
    private int hubState;
    //是否顯示 該主機已被其他用戶添加的提示語
    private boolean isShowAlreadyAddTip;
    private boolean isMinHub;

    public String getHubName() {
        return hubName;
    }

    public void setHubName(String hubName) {
        this.hubName = hubName;
    }

    public int getHubState() {
        return hubState;
    }

    public void setHubState(int hubState) {
        this.hubState = hubState;
    }

    public boolean isShowAlreadyAddTip() {
        return isShowAlreadyAddTip;
    }

    public void setShowAlreadyAddTip(boolean isShowAlreadyAddTip) {
        this.isShowAlreadyAddTip = isShowAlreadyAddTip;
    }

    /**
     * Computed from uid and model through DeviceCapabilities: true unless the Wi-Fi flag check
     * passes or the hub is an alarm host.
     */
    public boolean isMinHub() {
        return !(DeviceCapabilities.getInstance().isWifiFlagMatch(getUid(), getModel())||isAlarmHost());
    }

    public boolean isAlarmHost() {
        // Passes the model, not the uid, to isAlarmHostUid.
        return DeviceCapabilities.getInstance().isAlarmHostUid(getModel());
    }

    public boolean isAddedByCurrentUser() {
        return hubState == 1;
    }


    public boolean isNewAddedByCurrentUser() {
        return hubState == 3;
    }

    public boolean isAddedByOtherUser() {
        return hubState == 2;
    }

    public boolean isAddingHub() {
        return hubState == 23;
    }

    public boolean isUnknowState() {
        return hubState == 5;
    }

    public boolean isAddedByOtherFamily() {
        return hubState == 6;
    }

    public boolean isIniting(){
        return hubState == 7;
    }

    public boolean isCheckingState() {
        return hubState == 4;
    }

    public boolean isNewHub() {
        return hubState == 0;
    }

    @Override
    public String toString() {
        // Includes the derived predicates, so building the string also consults DeviceCapabilities
        // through isMinHub.
        return "AddHubBean{" +
                "hubName='" + hubName + "'" +
                "uid='" + getUid() + '\'' +
                ", model='" + getModel() + '\'' +
                ", ip='" + getIp() + '\'' +
                ", port=" + getPort() +
                ", hubState=" + hubState +
                ", isMinHub=" + isMinHub() +
                ", isAddedByCurrentUser=" + isAddedByCurrentUser() +
                ", isNewAddedByCurrentUser=" + isNewAddedByCurrentUser() +
                ", isAddedByOtherUser=" + isAddedByOtherUser() +
                ", isAddingHub=" + isAddingHub() +
                ", isNewHub=" + isNewHub() +
                ", isShowAlreadyAddTip=" + isShowAlreadyAddTip +
                "} ";
    }
}
