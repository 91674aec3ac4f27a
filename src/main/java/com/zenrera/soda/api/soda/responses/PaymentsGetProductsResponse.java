package com.zenrera.soda.api.soda.responses;

import com.zenrera.soda.data.model.payments.PaymentsProduct;
import com.zenrera.soda.data.model.payments.PaymentsProviderInfo;

import java.util.List;

/**
 * Response from a Payments Get Products API call to Soda
 */
public class PaymentsGetProductsResponse extends BaseResponse {
    public PaymentsProviderInfo provider; // Which payment provider takes the payment
    public List<PaymentsProduct> products;
    /**
     * Kept as the text the server sends; it is not parsed into a number here.
     */
    public String total_amount;           // The amount charged for all products
}
