package com.zenrera.soda.api.soda.responses;

/**
 * Response from an Issue Log File API call to Soda
 */
public class IssueLogFileResponse extends BaseResponse {
    /**
     * Server text for this call; stays null when the body carries none.
     */
    public String message;
}
