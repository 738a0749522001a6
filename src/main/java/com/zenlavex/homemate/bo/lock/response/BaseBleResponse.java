/*
 * Holds the fields every lock reply shares, read from its JSON. Subclasses add their own fields,
 * and PropertyReport sets cmd and status through the protected fields.
 */
package com.zenlavex.homemate.bo.lock.response;

/**
 * JSON body of the lock's reply.
 */
public class BaseBleResponse {
    protected int cmd;
    protected long serial;
    protected int status;
    private int userId;

    public int getCmd() {
        return cmd;
    }

    public int getStatus() {
        return status;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // The runtime class name lets each subclass print as itself, and userId is left out.
        return getClass().getSimpleName() + "{cmd=" + cmd + ", serial=" + serial + ", status=" + status + "}";
    }
}
