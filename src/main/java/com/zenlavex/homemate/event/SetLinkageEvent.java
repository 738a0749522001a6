/*
 * Collects the outcome of a linkage change. The constructor sets the id, name, type and update
 * time. The condition relation, the three maps of changed parts and the exit list are attached
 * later through setters. Each typed accessor such as getLinkageOutputAddList looks up one fixed
 * key in its map and returns null when that map was never set or lacks the key. Deleted conditions
 * and deleted outputs share one map of LinkageFail lists and are told apart only by key.
 */
package com.zenlavex.homemate.event;

import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageFail;
import com.zenlavex.homemate.bo.LinkageOutput;

import java.util.List;
import java.util.Map;

/**
 * Result of setting a linkage (cmd 61/165). The changed parts come keyed by the reply's list names
 * (Linkage.OUTPUT_LIST_KEYS, CONDITION_LIST_KEYS, DELETE_LIST_KEYS).
 */
public class SetLinkageEvent extends BaseEvent {
    private long updateTime;
    private String linkageId;
    private String linkageName;
    private int type;
    private String conditionRelation;
    /**
     * Holds both kinds of deletion, keyed linkageConditionDeleteList or linkageOutputDeleteList.
     */
    private Map<String, List<LinkageFail>> deleteMap;
    private Map<String, List<LinkageOutput>> linkageOutputMap;
    private Map<String, List<LinkageCondition>> linkageConditionMap;
    private List exitList;

    /**
     * uid goes to BaseEvent; the maps start null, so every list accessor returns null until its
     * setter is called.
     */
    public SetLinkageEvent(int cmd, long serial, int result, String uid, long updateTime, String linkageId,
                           String linkageName, int type) {
        super(cmd, serial, uid, result);
        this.updateTime = updateTime;
        this.linkageId = linkageId;
        this.linkageName = linkageName;
        this.type = type;
    }

    public String getLinkageId() {
        return linkageId;
    }

    public String getLinkageName() {
        return linkageName;
    }

    public String getConditionRelation() {
        return conditionRelation;
    }

    public Map<String, List<LinkageFail>> getDeleteMap() {
        return deleteMap;
    }

    public Map<String, List<LinkageOutput>> getLinkageOutputMap() {
        return linkageOutputMap;
    }

    public Map<String, List<LinkageCondition>> getLinkageConditionMap() {
        return linkageConditionMap;
    }

    public List getExitList() {
        return exitList;
    }

    public List<LinkageCondition> getLinkageConditionAddList() {
        // Example: if the condition map holds only linkageConditionModifyList, this returns null
        // while getLinkageConditionModifyList returns that list.
        return linkageConditionMap == null ? null : linkageConditionMap.get("linkageConditionAddList");
    }

    public List<LinkageCondition> getLinkageConditionModifyList() {
        return linkageConditionMap == null ? null : linkageConditionMap.get("linkageConditionModifyList");
    }

    /**
     * Reads deleteMap, not linkageConditionMap, because deleted conditions arrive as LinkageFail
     * entries.
     */
    public List<LinkageFail> getLinkageConditionDeleteList() {
        return deleteMap == null ? null : deleteMap.get("linkageConditionDeleteList");
    }

    public List<LinkageOutput> getLinkageOutputAddList() {
        return linkageOutputMap == null ? null : linkageOutputMap.get("linkageOutputAddList");
    }

    public List<LinkageOutput> getLinkageOutputModifyList() {
        return linkageOutputMap == null ? null : linkageOutputMap.get("linkageOutputModifyList");
    }

    public List<LinkageFail> getLinkageOutputDeleteList() {
        return deleteMap == null ? null : deleteMap.get("linkageOutputDeleteList");
    }

    /**
     * Replaces the whole map; its keys must match the accessors' strings exactly, or their lookups
     * return null.
     */
    public void setLinkageOutputMap(Map<String, List<LinkageOutput>> linkageOutputMap) {
        this.linkageOutputMap = linkageOutputMap;
    }

    public void setLinkageConditionMap(Map<String, List<LinkageCondition>> linkageConditionMap) {
        this.linkageConditionMap = linkageConditionMap;
    }

    public void setDeleteMap(Map<String, List<LinkageFail>> deleteMap) {
        this.deleteMap = deleteMap;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setConditionRelation(String conditionRelation) {
        this.conditionRelation = conditionRelation;
    }

    public void setLinkageId(String linkageId) {
        this.linkageId = linkageId;
    }

    public void setLinkageName(String linkageName) {
        this.linkageName = linkageName;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Raw list; the caller decides its element type.
     */
    public void setExitList(List exitList) {
        this.exitList = exitList;
    }
}
