package com.zenlavex.searchgateway.exception;

/**
 * Thrown when a reply from a gateway cannot be decrypted.
 */
public class HDecryptException extends Exception {
    public HDecryptException(String message) {
        super(message);
    }
}
