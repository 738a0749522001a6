/*
 * Holds one user's notification authorization flag. It has value equality on the user id and the
 * int flag, so equal instances collapse in hash sets and maps.
 */
package com.zenlavex.homemate.bo;

import java.io.Serializable;

public class NotificationAuth implements Serializable {
    private String userId;
    private int isAuthorized;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getIsAuthorized() {
        return isAuthorized;
    }

    public void setIsAuthorized(int isAuthorized) {
        this.isAuthorized = isAuthorized;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationAuth that = (NotificationAuth) o;

        if (isAuthorized != that.isAuthorized) return false;
        // A null userId equals only another null userId.
        return userId != null ? userId.equals(that.userId) : that.userId == null;

    }

    @Override
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        // For example, a null userId with flag 1 gives 31 * 0 + 1 = 1.
        result = 31 * result + isAuthorized;
        return result;
    }
}
