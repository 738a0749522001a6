package com.zenlavex.homemate.exception;

/**
 * Thrown when data could not be encrypted.
 */
public class EncryptException extends Exception {
    public EncryptException(String message) {
        super(message);
    }
}
