package com.zenrera.soda.api.soda.responses;

/**
 * Response from a Register Device API call to Soda
 */
public class RegisterDeviceResponse extends BaseResponse {
    /**
     * Stays null when absent, so read it only once success is true.
     */
    public String device_token; // The token the server registered
}
