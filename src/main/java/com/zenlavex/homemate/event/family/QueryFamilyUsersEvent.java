/*
 * Adds a list of family members to an existing event. The constructor hands the given event to the
 * BaseEvent constructor, and the member list is attached afterwards through setFamilyUsersList.
 */
package com.zenlavex.homemate.event.family;

import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.event.BaseEvent;

import java.util.List;

/**
 * 查询家成员事件
 */

public class QueryFamilyUsersEvent extends BaseEvent {

    /**
     * Null until setFamilyUsersList is called.
     */
    private List<FamilyMember> familyUsersList;


    public QueryFamilyUsersEvent(BaseEvent event) {
        super(event);
    }

    public List<FamilyMember> getFamilyUsersList() {
        return familyUsersList;
    }

    public void setFamilyUsersList(List<FamilyMember> familyUsersList) {
        this.familyUsersList = familyUsersList;
    }
}
