package com.zenlavex.homemate.bo;

/**
 * One row of the secLeftCallCount table (field names as the server JSON and the columns name them).
 */
public class SecLeftCallCount extends BaseBo {

    private String secLeftCallCountId;
    private String userId;
    private int leftCount;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
