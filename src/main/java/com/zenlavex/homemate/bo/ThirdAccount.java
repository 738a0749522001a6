/*
 * Links a local user to an account on an outside service: the local userId, the outside id and
 * user name, a token, a file reference, a phone number and two integer type codes. Plain accessors
 * store and return each value unchanged, with no checks.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the thirdAccount table (field names as the server JSON and the columns name them).
 */
public class ThirdAccount extends BaseBo {

    private String thirdAccountId;
    private String userId;
    private String thirdId;
    private String thirdUserName;
    /**
     * The token is an ordinary string with a public getter, and this class does nothing to mask or
     * clear it.
     */
    private String token;
    /**
     * file is only a string; nothing here opens it, resolves it or checks it.
     */
    private String file;
    /**
     * userType and registerType are raw int codes, and nothing here limits them to known values.
     */
    private int userType;
    private String phone;
    private int registerType;

    public String getThirdAccountId() {
        return thirdAccountId;
    }

    public void setThirdAccountId(String thirdAccountId) {
        this.thirdAccountId = thirdAccountId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getThirdUserName() {
        return thirdUserName;
    }

    public void setThirdUserName(String thirdUserName) {
        this.thirdUserName = thirdUserName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getRegisterType() {
        return registerType;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }
}
