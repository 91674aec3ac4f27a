package com.zenrera.soda.api.soda.responses;

/**
 * Response from a Request Password Reset API call to Soda
 */
public class PasswordResetResponse extends BaseResponse {
    /**
     * Server text for the reset request; stays null when the body omits it.
     */
    public String message;
}
