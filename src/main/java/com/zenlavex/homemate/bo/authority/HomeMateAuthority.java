/*
 * Stores whether one family object, named by objId, is authorised: a family id, the object id, an
 * authority type and range, and an isAuthorized int. The accessors shown copy values in and out
 * unchanged.
 */
package com.zenlavex.homemate.bo.authority;

import com.zenlavex.homemate.bo.BaseBo;

/**
 * One row of the homeMateAuthority table (field names as the server JSON and the columns name them).
 */
public class HomeMateAuthority extends BaseBo {

    private String familyId;
    private String objId;
    private int authorityType;
    /**
     * Here the flag is a raw int with no check; where ObjAuthority and DeviceAuthority read the
     * same kind of flag, only 1 counts as authorised.
     */
    private int isAuthorized;
    private int authorityRange;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setAuthorityType(int authorityType) {
        this.authorityType = authorityType;
    }

    public int getIsAuthorized() {
        return isAuthorized;
    }

    public void setIsAuthorized(int isAuthorized) {
        this.isAuthorized = isAuthorized;
    }

    public void setAuthorityRange(int authorityRange) {
        this.authorityRange = authorityRange;
    }
}
