/*
 * Holds one door user binding as a mutable bean: the binding id, the authorized id, the user id
 * and name, four fp slots, two pwd slots and the extended address. Each getter and setter passes
 * its value through unchanged, with no check that slots are filled in order or differ from one
 * another.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the doorUserBind table (field names as the server JSON and the columns name them).
 */
public class DoorUserBind extends BaseBo {

    private String bindId;
    /**
     * An int, unlike the string ids, so it reads 0 until set.
     */
    private int authorizedId;
    private String userId;
    private String name;
    /**
     * fp1 to fp4 are independent strings; an empty or null slot is stored as given, and nothing
     * here counts or compacts them.
     */
    private String fp1;
    private String fp2;
    private String fp3;
    private String fp4;
    /**
     * pwd1 and pwd2 are stored as given, with no encoding or check in this class.
     */
    private String pwd1;
    private String pwd2;
    private String extAddr;

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public int getAuthorizedId() {
        return authorizedId;
    }

    public void setAuthorizedId(int authorizedId) {
        this.authorizedId = authorizedId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFp1() {
        return fp1;
    }

    public void setFp1(String fp1) {
        this.fp1 = fp1;
    }

    public String getFp2() {
        return fp2;
    }

    public void setFp2(String fp2) {
        this.fp2 = fp2;
    }

    public String getFp3() {
        return fp3;
    }

    public void setFp3(String fp3) {
        this.fp3 = fp3;
    }

    public String getFp4() {
        return fp4;
    }

    public void setFp4(String fp4) {
        this.fp4 = fp4;
    }

    public String getPwd1() {
        return pwd1;
    }

    public void setPwd1(String pwd1) {
        this.pwd1 = pwd1;
    }

    public String getPwd2() {
        return pwd2;
    }

    public void setPwd2(String pwd2) {
        this.pwd2 = pwd2;
    }

    public String getExtAddr() {
        return extAddr;
    }

    public void setExtAddr(String extAddr) {
        this.extAddr = extAddr;
    }
}
