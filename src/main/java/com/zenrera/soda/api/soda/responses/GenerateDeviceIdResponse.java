package com.zenrera.soda.api.soda.responses;

/**
 * Response from a Generate Device Id API call to Soda
 */
public class GenerateDeviceIdResponse extends BaseResponse {
    /**
     * Stays null when the body lacks it, so check success before keeping it.
     */
    public String device_id; // Sent back as the Device-ID header
}
