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

    /**
     * The same bind: binds numbered in a request (itemId above 0) by their number, as the replies
     * report them; saved binds by id and action.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SceneBind)) {
            return false;
        }
        SceneBind other = (SceneBind) o;
        if (itemId > 0 && other.itemId > 0) {
            return itemId == other.itemId;
        }
        return sceneBindId != null && !sceneBindId.isEmpty() && sceneBindId.equals(other.sceneBindId)
                && getDelayTime() == other.getDelayTime() && Action.isActionEqualExceptUidAndTime(this, other);
    }

    @Override
    public int hashCode() {
        // Numbered binds are equal whatever their device, so no field can go into the hash.
        return 0;
    }
}
