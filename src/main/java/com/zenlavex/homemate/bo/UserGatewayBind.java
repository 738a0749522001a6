/*
 * Records that a user is bound to a gateway within a family: the bind id, the user id and user
 * type, and location text such as longitude, country, city and state. Each value is kept as a
 * string or int, without conversion.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the userGatewayBind table (field names as the server JSON and the columns name them).
 */
public class UserGatewayBind extends BaseBo {

    private String bindId;
    private String userId;
    /**
     * Longitude is stored as text, so parsing it to a number and any range check are left to the
     * caller.
     */
    private String longitude;
    private String latotide;
    private String country;
    private String city;
    private String state;
    /**
     * userType is a raw int code, and nothing checks its value.
     */
    private int userType;
    private String familyId;

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }
}
