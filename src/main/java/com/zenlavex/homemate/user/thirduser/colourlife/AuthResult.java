/*
 * Holds a numeric code and a message that are set once in the constructor and only read through
 * getters.
 */
package com.zenlavex.homemate.user.thirduser.colourlife;

public class AuthResult {
    private String message;
    private int code;
    public AuthResult(int code,String message){
        this.message=message;
        this.code=code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
