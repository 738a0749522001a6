package com.zenlavex.homemate.model.base;

/**
 * The envelope fields of a reply: cmd, serial, uid and its status as result.
 */
public class BaseResult {
    public int cmd;
    public long serial;
    public String uid;
    public int result;

    @Override
    public String toString() {
        return "BaseResult{cmd=" + cmd + ", serial=" + serial + ", uid=" + uid + ", result=" + result + '}';
    }
}
