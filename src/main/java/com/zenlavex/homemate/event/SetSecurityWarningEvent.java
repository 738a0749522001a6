/*
 * Reply to a security warning change, giving the warning id, type and update time plus the added,
 * modified and deleted entries. The constructor stores each incoming raw list twice: once in a raw
 * field and once in a WarningMember-typed field that points at the same list. Only the typed
 * fields have getters.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.WarningMember;

import java.util.List;

/**
 * Result of cmd 131, posted on the EventBus by the code that received it.
 */
public class SetSecurityWarningEvent extends BaseEvent {
    private String secWarningId;
    private int warningType;
    private long updateTime;
    private List addList;
    private List modifyList;
    private List deleteList;
    /**
     * These share the list objects of addList, modifyList and deleteList, so a change made through
     * one field shows through the other.
     */
    private List<WarningMember> warningMemberAddList;
    private List<WarningMember> warningMemberModifyList;
    private List<WarningMember> warningMemberDeleteList;

    public SetSecurityWarningEvent(int cmd, long serial, int result, String secWarningId, int warningType, long updateTime, List addList, List modifyList, List deleteList) {
        super(cmd, serial, result);
        this.secWarningId = secWarningId;
        this.warningType = warningType;
        this.updateTime = updateTime;
        this.addList = addList;
        this.modifyList = modifyList;
        this.deleteList = deleteList;
        // Unchecked assignment from a raw List; an element that is not a WarningMember fails with
        // ClassCastException only when it is read as one.
        this.warningMemberAddList = addList;
        this.warningMemberModifyList = modifyList;
        this.warningMemberDeleteList = deleteList;
    }

    public String getSecWarningId() {
        return secWarningId;
    }

    public int getWarningType() {
        return warningType;
    }

    public List<WarningMember> getWarningMemberAddList() {
        return warningMemberAddList;
    }

    public List<WarningMember> getWarningMemberModifyList() {
        return warningMemberModifyList;
    }

    public List<WarningMember> getWarningMemberDeleteList() {
        return warningMemberDeleteList;
    }
}
