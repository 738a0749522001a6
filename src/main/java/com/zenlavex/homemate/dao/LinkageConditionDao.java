package com.zenlavex.homemate.dao;

import com.zenlavex.homemate.bo.LinkageCondition;

import java.util.List;

/**
 * Conditions of the automations (linkageCondition table); they go with their linkage (trigger
 * delete_linkage).
 */
public class LinkageConditionDao extends BaseDao {
    private static LinkageConditionDao instance = new LinkageConditionDao();

    private LinkageConditionDao() {
        tableName = "linkageCondition";
        boClass = LinkageCondition.class;
    }

    public static LinkageConditionDao getInstance() {
        return instance;
    }

    public List<LinkageCondition> queryByLinkageId(String linkageId) {
        return queryList("linkageId=? order by createTime asc", new String[]{linkageId});
    }

    /**
     * The conditions on a device (or a phone, for location conditions) in the family's linkages.
     */
    public List<LinkageCondition> findByFamilyAndDevice(String familyId, String deviceId) {
        return queryJoined("linkage", "linkageId", "linkageId",
                "linkage.familyId=? and linkage.delFlag=0 and linkageCondition.deviceId=?", new String[]{familyId, deviceId});
    }

    public void deleteByIds(List<String> linkageConditionIds) {
        for (String id : linkageConditionIds) {
            delete("linkageConditionId=?", new String[]{id});
        }
    }
}
