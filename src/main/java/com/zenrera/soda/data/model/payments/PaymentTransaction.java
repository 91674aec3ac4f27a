/*
 * Plain holder for one payment request: provider, currency, order and buyer details, a total
 * amount and the products with their quantities.
 */
package com.zenrera.soda.data.model.payments;

import java.util.List;

public class PaymentTransaction {
    public String provider_id;
    public String currency;
    public String order_id;
    public String notes;

    public String name;
    public String email;
    public String phone;

    public Float total_amount;

    public List<Product> product_info;

    public static class Product {

        public String product_id;
        public String description;
        public int quantity;
    }
}
