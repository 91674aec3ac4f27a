package com.zenrera.soda.api.soda.responses;

/**
 * Response from a Payments Update Transaction API call to Soda
 */
public class PaymentsUpdateTransactionResponse extends BaseResponse {
    /**
     * Stays null when the body omits it; success still decides the outcome.
     */
    public String message; // The order status shown to the user
}
