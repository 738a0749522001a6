package com.zenlavex.homemate.bo.authority;

/**
 * An object authority as the authority editors hold it.
 */
public class ObjAuthority extends BaseAuthority {

    public String getObjId() {
        return objId;
    }

    public boolean isAuthorized() {
        return isAuthorized == 1;
    }
}
