package com.zenrera.soda.api.soda.responses;

/**
 * Response from a Vote API call to Soda
 */
public class VoteResponse extends BaseResponse {
    /**
     * Server text for the vote; stays null when the body omits it.
     */
    public String message;
}
