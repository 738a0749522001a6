package com.zenlavex.homemate.bo.lock;

/**
 * A grant on a lock that checks passwords by itself: the password made on the phone goes with it
 * (in clear for the SMS and encrypted for the lock).
 */
public class AutonomouslyLockAuthUnLock extends BleLockAuthUnLock {
    private int pwdGenerateType;
    private String unencryptedPassword;
    private String password;

    public void setPwdGenerateType(int pwdGenerateType) {
        this.pwdGenerateType = pwdGenerateType;
    }

    public void setUnencryptedPassword(String unencryptedPassword) {
        this.unencryptedPassword = unencryptedPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
