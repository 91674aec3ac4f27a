package com.zenrera.soda.api.soda.responses;

/**
 * Response from a Membership API call to Soda
 */
public class MembershipDataResponse extends BaseResponse {
    /**
     * The memberships kept as a JSON string, parsed by the membership screen.
     */
    public String memberships;
}
