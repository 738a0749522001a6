package com.zenlavex.homemate.data;

import java.io.Serializable;

/**
 * What an IR remote of the code library was made from: area, brand, TV provider and country.
 */
public class AlloneSaveData implements Serializable {
    private int areaId;
    private int brandId;
    private int spId;
    private int spType;
    private String countryCode;

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public void setSpId(int spId) {
        this.spId = spId;
    }

    public void setSpType(int spType) {
        this.spType = spType;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
