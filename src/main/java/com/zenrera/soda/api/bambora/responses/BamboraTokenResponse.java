package com.zenrera.soda.api.bambora.responses;

/**
 * Response from a Bambora Token request
 */
public class BamboraTokenResponse extends BamboraBaseResponse {
    /**
     * The token is only meaningful alongside code and message; check them before using it.
     */
    public String token;
    public String code;
    public String version;
    public String message;
}
