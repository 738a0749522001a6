package com.zenlavex.homemate.exception;

/**
 * Thrown when data could not be decrypted.
 */
public class DecryptException extends Exception {
    public DecryptException(String message) {
        super(message);
    }
}
