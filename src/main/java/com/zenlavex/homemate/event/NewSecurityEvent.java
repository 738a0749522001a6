/*
 * Holds a security reply for one family: a hub count and a raw list named offList, all fixed at
 * construction.
 */
package com.zenlavex.homemate.event;

import java.util.ArrayList;

/**
 * Result of cmd 117, posted on the EventBus by the code that received it.
 */
public class NewSecurityEvent extends BaseEvent {
    private String familyId;
    private int hubCount;
    private ArrayList offList;

    /**
     * No uid is passed to BaseEvent here, unlike the four-argument super form; the family is
     * carried in familyId.
     */
    public NewSecurityEvent(int cmd, long serial, String familyId, int result, int hubCount, ArrayList offList) {
        super(cmd, serial, result);
        this.familyId = familyId;
        this.hubCount = hubCount;
        this.offList = offList;
    }

    public String getFamilyId() {
        return familyId;
    }

    public int getHubCount() {
        return hubCount;
    }

    public ArrayList getOffList() {
        return offList;
    }
}
