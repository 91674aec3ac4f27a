package com.zenrera.soda.data.model.payments;

/**
 * A product as priced by the server for a payment; total_amount is a decimal number as text.
 */
public class PaymentsProduct {
    public String _id;
    public String description;
    public String display_text;
    public String currency;
    /**
     * Decimal text such as "12.50". Parse it as a number before any arithmetic.
     */
    public String total_amount;
}
