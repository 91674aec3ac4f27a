package com.zenrera.soda.api.soda.responses;

/**
 * Response from a Campaign Action API call to Soda
 */
public class CampaignActionResponse extends BaseResponse {
    /**
     * Stays null when the body has no message; check success first.
     */
    public String message; // Confirmation shown to the user
}
