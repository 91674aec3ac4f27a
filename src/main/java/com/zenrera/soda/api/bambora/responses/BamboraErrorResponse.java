/*
 * Plain data holder with three public string fields: category, code and message.
 */
package com.zenrera.soda.api.bambora.responses;

public class BamboraErrorResponse {

    public String category;
    public String code;
    public String message;

}
