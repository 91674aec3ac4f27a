/*
 * Plain holder for a payment card's details, all kept as strings.
 */
package com.zenrera.soda.data.model.payments;

public class PaymentCreditCard {

    public String name;
    public String number;
    public String cvc;
    public String expiry_month;
    public String expiry_year;
}
