/*
 * Holds one floor of a family as a mutable bean with pass-through getters and setters; sequence is
 * an int defaulting to 0, and the ids and name default to null.
 */
package com.zenlavex.homemate.bo;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the floor table (field names as the server JSON and the columns name them).
 */
public class Floor extends BaseBo {

    private String floorId;
    private String userId;
    /**
     * Gson reads and writes this field under the JSON key is_default_floor rather than its Java
     * name; the other fields keep their own names.
     */
    @SerializedName("is_default_floor")
    private int isDefaultFloor;
    private int sequence;
    private String familyId;
    private String floorName;

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the raw int, not a boolean; callers compare it themselves.
     */
    public int getIsDefaultFloor() {
        return isDefaultFloor;
    }

    public void setIsDefaultFloor(int isDefaultFloor) {
        this.isDefaultFloor = isDefaultFloor;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }
}
