package com.zenrera.soda.api.soda.responses;

/**
 * Fields every Soda API response carries. A response counts as successful only when success is
 * true, whatever the HTTP code; otherwise error_message and error_code describe the failure.
 */
public class BaseResponse {
    /**
     * Defaults to false, so a body missing this field reads as a failure.
     */
    public boolean success;
    public String error_message; // shown to the user; the app's default text is used when empty
    public String error_code;    // e.g. "INVALID_ENTITY"
}
