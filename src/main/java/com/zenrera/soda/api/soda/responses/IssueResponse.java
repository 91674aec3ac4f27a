package com.zenrera.soda.api.soda.responses;

/**
 * Response from an Issue API call to Soda
 */
public class IssueResponse extends BaseResponse {
    /**
     * Stays null when absent, which leaves no id to send log files under.
     */
    public String issue_id; // The log files of the report are sent under this id
    public String message;
}
