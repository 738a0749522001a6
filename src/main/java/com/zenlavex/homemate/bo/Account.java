/*
 * Carries one account row as plain fields with getters and setters that store and return values
 * unchanged. Nothing here checks or converts a value, so callers read back exactly what the JSON
 * or the table row held. idc is the only field without a setter, so it stays 0 unless something
 * writes the field directly.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the account table (field names as the server JSON and the columns name them).
 */
public class Account extends BaseBo {

    private String userId;
    private String password;
    private String familyId;
    private String phone;
    private String email;
    /**
     * userType and registerType are plain ints that default to 0 when the source leaves them out.
     * Their values are not checked or interpreted here.
     */
    private int userType;
    private int registerType;
    /**
     * There is no setter for this field, so only code that writes fields directly can change it
     * from 0.
     */
    private int idc;
    private String country;
    private String state;
    private String city;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getRegisterType() {
        return registerType;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    public int getIdc() {
        return idc;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
