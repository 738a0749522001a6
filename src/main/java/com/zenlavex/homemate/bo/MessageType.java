package com.zenlavex.homemate.bo;

/**
 * One row of the messageType table (field names as the server JSON and the columns name them).
 */
public class MessageType extends BaseBo {

    private String typeId;
    private int type;
    private String familyId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }
}
