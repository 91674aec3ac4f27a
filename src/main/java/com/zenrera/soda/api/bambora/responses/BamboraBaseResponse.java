package com.zenrera.soda.api.bambora.responses;

/**
 * Base class for all Bambora API responses
 */
public class BamboraBaseResponse {

}
