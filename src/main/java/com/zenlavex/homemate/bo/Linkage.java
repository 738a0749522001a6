/*
 * Holds one linkage as a mutable bean with pass-through accessors, plus the shared key names used
 * to pick its lists out of a linkage reply. The three key arrays hold four names each: the add and
 * modify lists for outputs and for conditions, each followed by its Fail variant, and the delete
 * lists of both.
 */
package com.zenlavex.homemate.bo;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the linkage table (field names as the server JSON and the columns name them).
 */
public class Linkage extends BaseBo {
    /**
     * Keys of the linkage reply (cmd 61/165) holding outputs, conditions and deleted parts.
     */
    public static final String[] OUTPUT_LIST_KEYS = {"linkageOutputAddList", "linkageOutputAddListFail",
            "linkageOutputModifyList", "linkageOutputModifyListFail"};
    /**
     * Same layout as the output keys: add, add fail, modify, modify fail.
     */
    public static final String[] CONDITION_LIST_KEYS = {"linkageConditionAddList", "linkageConditionAddListFail",
            "linkageConditionModifyList", "linkageConditionModifyListFail"};
    /**
     * Unlike the two arrays above, this one mixes conditions and outputs: the two condition delete
     * keys come first, then the two output delete keys.
     */
    public static final String[] DELETE_LIST_KEYS = {"linkageConditionDeleteList", "linkageConditionDeleteListFail",
            "linkageOutputDeleteList", "linkageOutputDeleteListFail"};


    private String linkageId;
    private String linkageName;
    private String userId;
    private String familyId;
    private String conditionRelation;
    /**
     * An int flag read and written as is; nothing here limits it to 0 or 1.
     */
    private int isPause;
    /**
     * -1 while unset (then LinkageDao leaves the stored value).
     */
    @SerializedName("linkageSequence")
    private int sequence = -1;

    public String getLinkageId() {
        return linkageId;
    }

    public void setLinkageId(String linkageId) {
        this.linkageId = linkageId;
    }

    public String getLinkageName() {
        return linkageName;
    }

    public void setLinkageName(String linkageName) {
        this.linkageName = linkageName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getConditionRelation() {
        return conditionRelation;
    }

    public void setConditionRelation(String conditionRelation) {
        this.conditionRelation = conditionRelation;
    }

    public int getIsPause() {
        return isPause;
    }

    public void setIsPause(int isPause) {
        this.isPause = isPause;
    }

    /**
     * Gson maps this field to the JSON key linkageSequence, not sequence.
     */
    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
}
