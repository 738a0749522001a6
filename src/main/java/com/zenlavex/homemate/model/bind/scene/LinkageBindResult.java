/*
 * Carries the outcome of a linkage bind: outputs and conditions that were added, modified or
 * deleted, each split into successes and failures, plus exit ids and the linkage itself. The lists
 * sit in three maps under fixed key names. Every typed list getter reads one key through
 * getLinkageByKey, so those getters never return null. The maps are filled by the three-argument
 * constructor or the setters.
 */
package com.zenlavex.homemate.model.bind.scene;

import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageFail;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.util.CollectionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 绑定返回类
 *
 */

public class LinkageBindResult implements Serializable {

    /**
     * These ids are handed on as invalidIds to onBindResult by LinkageBindEditor.
     */
    private List<String> exitList;

    private Map<String, List<LinkageOutput>> linkageOutputMap;

    private Map<String, List<LinkageCondition>> linkageConditionMap;

    /**
     * Readable only through the delete-list getters; no getter returns the map itself.
     */
    private Map<String, List<LinkageFail>> deleteMap;

    private Linkage linkage;

    public LinkageBindResult() {
    }

    public LinkageBindResult(Map<String, List<LinkageOutput>> linkageOutputMap, Map<String, List<LinkageCondition>> linkageConditionMap,
                             Map<String, List<LinkageFail>> deleteMap) {
        this.linkageOutputMap = linkageOutputMap;
        this.linkageConditionMap = linkageConditionMap;
        this.deleteMap = deleteMap;
    }

    public List<LinkageFail> getLinkageConditionDeleteList() {
        return getLinkageByKey("linkageConditionDeleteList", deleteMap);
    }

    public List<LinkageFail> getLinkageOutputDeleteList() {
        return getLinkageByKey("linkageOutputDeleteList", deleteMap);
    }

    /**
     * Each failure key is the matching success key with the suffix Fail.
     */
    public List<LinkageFail> getLinkageConditionDeleteFailList() {
        return getLinkageByKey("linkageConditionDeleteListFail", deleteMap);
    }

    public List<String> getExitList() {
        return exitList;
    }

    public void setExitList(List<String> exitList) {
        this.exitList = exitList;
    }

    /**
     * 根据key获取相应的关联列表，不存在时返回空列表
     *
     * @param key
     */
    public <T> List<T> getLinkageByKey(String key, Map<String, List<T>> linkageMap) {
        // When the key maps to a non-null list, that stored list itself is returned, so changes to
        // it show up in the map. A missing map, a missing key or a null value yields a new empty
        // list that is not stored. Example: with "linkageOutputAddList" absent, every call returns
        // a fresh empty list.
        List<T> linkages = null;
        if (!CollectionUtil.isEmpty(linkageMap)) {
            if (linkageMap.containsKey(key)) {
                linkages = linkageMap.get(key);
            }
        }
        if (linkages == null) {
            linkages = new ArrayList<>(1);
        }
        return linkages;
    }

    public List<LinkageFail> getLinkageOutputDeleteFailList() {
        return getLinkageByKey("linkageOutputDeleteListFail", deleteMap);
    }

    public Map<String, List<LinkageOutput>> getLinkageOutputMap() {
        return linkageOutputMap;
    }

    public void setLinkageOutputMap(Map<String, List<LinkageOutput>> linkageOutputMap) {
        this.linkageOutputMap = linkageOutputMap;
    }

    public Map<String, List<LinkageCondition>> getLinkageConditionMap() {
        return linkageConditionMap;
    }

    public void setLinkageConditionMap(Map<String, List<LinkageCondition>> linkageConditionMap) {
        this.linkageConditionMap = linkageConditionMap;
    }

    public List<LinkageCondition> getLinkageConditionAddList() {
        return getLinkageByKey("linkageConditionAddList", linkageConditionMap);
    }

    public List<LinkageCondition> getLinkageConditionAddFailList() {
        return getLinkageByKey("linkageConditionAddListFail", linkageConditionMap);
    }

    public List<LinkageCondition> getLinkageConditionModifyList() {
        return getLinkageByKey("linkageConditionModifyList", linkageConditionMap);
    }

    public List<LinkageCondition> getLinkageConditionModifyFailList() {
        return getLinkageByKey("linkageConditionModifyListFail", linkageConditionMap);
    }

    public List<LinkageOutput> getLinkageOutputAddList() {
        return getLinkageByKey("linkageOutputAddList", linkageOutputMap);
    }

    public List<LinkageOutput> getLinkageOutputAddFailList() {
        return getLinkageByKey("linkageOutputAddListFail", linkageOutputMap);
    }

    public List<LinkageOutput> getLinkageOutputModifyList() {
        return getLinkageByKey("linkageOutputModifyList", linkageOutputMap);
    }

    public List<LinkageOutput> getLinkageOutputModifyFailList() {
        return getLinkageByKey("linkageOutputModifyListFail", linkageOutputMap);
    }

    public void setDeleteMap(Map<String, List<LinkageFail>> deleteMap) {
        this.deleteMap = deleteMap;
    }

    public Linkage getLinkage() {
        return linkage;
    }

    public void setLinkage(Linkage linkage) {
        this.linkage = linkage;
    }
}
