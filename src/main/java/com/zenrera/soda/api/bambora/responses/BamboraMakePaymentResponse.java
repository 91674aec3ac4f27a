/*
 * Extends the empty base response and keeps every payment reply field, amount and approved
 * included, as a plain string.
 */
package com.zenrera.soda.api.bambora.responses;

/**
 * Response from a Bambora MakePayment request
 */
public class BamboraMakePaymentResponse extends BamboraBaseResponse {
    public String amount;
    public String authorizing_merchant_id;
    public String message_id;
    public String id;
    public String approved;
    public String order_number;
    public String message;
}
