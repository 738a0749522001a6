/*
 * Deletes given warning members from the warningMember table.
 */
package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.WarningMember;

import java.util.List;

/**
 * The people a security warning calls (warningMember table).
 */
public class WarningMemberDao extends BaseDao {

    public WarningMemberDao() {
        tableName = "warningMember";
        boClass = WarningMember.class;
    }

    public void deleteWarningMembers(List<WarningMember> members) {
        for (WarningMember member : members) {
            // Each member is deleted by its own id, one statement per member; an empty list
            // changes nothing.
            delete("warningMemberId=?", new String[]{member.getWarningMemberId()});
        }
    }
}
