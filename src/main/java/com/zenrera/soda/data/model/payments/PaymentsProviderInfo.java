package com.zenrera.soda.data.model.payments;

/**
 * The payment provider to use ("stripe" or "bambora") and its public credentials.
 */
public class PaymentsProviderInfo {
    public String _id;
    /**
     * Compared with "stripe" or "bambora" to choose the provider.
     */
    public String type;
    public String merchant_id;
    public String api_key;
    public String currency;
}
