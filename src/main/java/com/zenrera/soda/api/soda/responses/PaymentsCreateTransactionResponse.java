package com.zenrera.soda.api.soda.responses;

/**
 * Response from a Payments Create Transaction API call to Soda
 */
public class PaymentsCreateTransactionResponse extends BaseResponse {
    /**
     * This id becomes the order_id path segment for paymentsUpdateTransaction.
     */
    public String order_id; // The order id of the created transaction
}
