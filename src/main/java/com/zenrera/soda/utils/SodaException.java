package com.zenrera.soda.utils;

/**
 * Raised when an action can't be carried out; the message is meant to be shown to the user.
 */
public class SodaException extends Exception {

    /**
     * Keeps the underlying cause so its stack trace reaches the logs.
     */
    public SodaException(String message, Throwable cause) {
        super(message, cause);
    }
}
