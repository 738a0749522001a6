package com.zenlavex.homemate.bo.lock.request;

import com.zenlavex.homemate.ble.core.BaseBleCmd;

/**
 * Asks for the members changed since timestamp.
 */
public class BleUserSync extends BaseBleCmd {
    private long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A member as the lock lists it.
     */
    public static class BleUser {
        private int id;
        private String identify;

        public int getId() {
            return id;
        }

        public String getIdentify() {
            return identify;
        }
    }

    /**
     * A member and its credentials.
     */
    public static class BleUserAuth {
        private int authorizedId;
        private String identify;

        public void setAuthorizedId(int authorizedId) {
            this.authorizedId = authorizedId;
        }

        public void setIdentify(String identify) {
            this.identify = identify;
        }
    }
}
