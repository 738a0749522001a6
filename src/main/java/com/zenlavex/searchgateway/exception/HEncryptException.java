package com.zenlavex.searchgateway.exception;

/**
 * Thrown when a search packet cannot be encrypted.
 */
public class HEncryptException extends Exception {
    public HEncryptException(String message) {
        super(message);
    }
}
