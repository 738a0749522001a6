package com.zenlavex.homemate.model.family;

/**
 * A geofence event of this phone (terminal) in a family, uploaded with cmd 278.
 */
public class UserTerminalInfo {
    public String familyId;
    /**
     * The phone's id.
     */
    public String identifier;
    /**
     * 1 entered, 2 left the fence.
     */
    public int value;
    /**
     * The fence as JSON: longitude, latitude, radius.
     */
    public String geofence;
}
