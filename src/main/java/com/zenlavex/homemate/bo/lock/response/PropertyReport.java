package com.zenlavex.homemate.bo.lock.response;

/**
 * A report the lock sent on its own; status 322 when none came in time.
 */
public class PropertyReport extends BaseBleResponse {

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
