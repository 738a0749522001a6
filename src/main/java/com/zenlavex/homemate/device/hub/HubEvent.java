/*
 * Carries one hub notification: uid, event type and update status. HubUpgradeManager receives it
 * through the event bus and treats type 16 with status 1 as a finished upgrade.
 */
package com.zenlavex.homemate.device.hub;

/**
 * Hub事件
 */
public class HubEvent {

    private int updateStatus;
    private int type;
    private String uid;

    /**
     * The arguments come in the order uid, type, updateStatus, which differs from the field order.
     */
    public HubEvent(String uid,  int type,int updateStatus) {
        this.uid = uid;
        this.type = type;
        this.updateStatus = updateStatus;
    }

    public int getType() {
        return type;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "HubEvent{" +
                "uid=" + uid +
                "type=" + type +
                ", updateStatus=" + updateStatus +
                '}';
    }
}
