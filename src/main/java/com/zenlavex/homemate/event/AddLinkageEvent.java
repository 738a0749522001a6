/*
 * Carries the reply to adding a linkage: the base event fields plus the linkage, its conditions
 * and outputs grouped by list name, and an exit list. The code that parses the reply fills all of
 * these through setters after construction. The two add-list getters each read one fixed key from
 * their map and return null when the map was never set or lacks that key.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageOutput;

import java.util.List;
import java.util.Map;

/**
 * Result of adding a linkage (cmd 60/164): the linkage and its parts, keyed by the reply's list names.
 */
public class AddLinkageEvent extends BaseEvent {
    private Linkage linkage;
    private Map<String, List<LinkageCondition>> linkageConditionMap;
    private Map<String, List<LinkageOutput>> linkageOutputMap;
    private List exitList;

    public AddLinkageEvent(int cmd, long serial, int result, String uid) {
        super(cmd, serial, uid, result);
    }

    public Linkage getLinkage() {
        return linkage;
    }

    public List<LinkageCondition> getLinkageConditionAddList() {
        // For example, a map that holds only "linkageConditionAddList" returns that list here,
        // while an unset map gives null rather than an empty list.
        return linkageConditionMap == null ? null : linkageConditionMap.get("linkageConditionAddList");
    }

    public List<LinkageOutput> getLinkageOutputAddList() {
        return linkageOutputMap == null ? null : linkageOutputMap.get("linkageOutputAddList");
    }

    public void setLinkage(Linkage linkage) {
        this.linkage = linkage;
    }

    public void setLinkageConditionMap(Map<String, List<LinkageCondition>> linkageConditionMap) {
        this.linkageConditionMap = linkageConditionMap;
    }

    public void setLinkageOutputMap(Map<String, List<LinkageOutput>> linkageOutputMap) {
        this.linkageOutputMap = linkageOutputMap;
    }

    public void setExitList(List exitList) {
        this.exitList = exitList;
    }

    public Map<String, List<LinkageCondition>> getLinkageConditionMap() {
        return linkageConditionMap;
    }

    public Map<String, List<LinkageOutput>> getLinkageOutputMap() {
        return linkageOutputMap;
    }

    public List getExitList() {
        return exitList;
    }
}
