/*
 * Holds one row of the scene table. A scene is identified both by a string sceneNo and an int
 * sceneId, and it carries its name, family, user and room. It also has an int on/off flag, an int
 * picture number alongside an image URL, an ordering number and a group id. Values are stored as
 * set, with no checks.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the scene table (field names as the server JSON and the columns name them).
 */
public class Scene extends BaseBo {

    private String familyId;
    private String userId;
    private String sceneNo;
    private String sceneName;
    private String roomId;
    /**
     * onOffFlag and pic are ints of the same kind as the sceneOnOffFlag and pic that LinkageResult
     * carries for a scene output.
     */
    private int onOffFlag;
    private int pic;
    /**
     * pic and imgUrl can both be set at once; this class does not choose between them.
     */
    private String imgUrl;
    private int sceneId;
    /**
     * sceneSequence is a plain int with no uniqueness check, so two scenes may share a value.
     */
    private int sceneSequence;
    /**
     * groupId is 0 on a new object until setGroupId is called.
     */
    private int groupId;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSceneNo() {
        return sceneNo;
    }

    public void setSceneNo(String sceneNo) {
        this.sceneNo = sceneNo;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getOnOffFlag() {
        return onOffFlag;
    }

    public void setOnOffFlag(int onOffFlag) {
        this.onOffFlag = onOffFlag;
    }

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getSceneSequence() {
        return sceneSequence;
    }

    public void setSceneSequence(int sceneSequence) {
        this.sceneSequence = sceneSequence;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
