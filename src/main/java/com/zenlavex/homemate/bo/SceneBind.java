package com.zenlavex.homemate.bo;

/**
 * One row of the sceneBind table (field names as the server JSON and the columns name them).
 */
public class SceneBind extends Action {
    private int itemId;

    private String sceneBindId;
    private String sceneNo;

    public String getSceneBindId() {
        return sceneBindId;
    }

    public void setSceneBindId(String sceneBindId) {
        this.sceneBindId = sceneBindId;
    }

    public String getSceneNo() {
        return sceneNo;
    }

    public void setSceneNo(String sceneNo) {
        this.sceneNo = sceneNo;
    }

    /**
     * The number of the bind in its request (set before sending, matched in the replies).
     */
    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
}
