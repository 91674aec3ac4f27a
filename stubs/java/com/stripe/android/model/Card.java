// Stand-in for stripe-android's Card model: the card details a token is asked for.
package com.stripe.android.model;

public class Card {
    private final String mNumber;
    private final Integer mExpMonth;
    private final Integer mExpYear;
    private final String mCvc;
    private String mName;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        mNumber = number;
        mExpMonth = expMonth;
        mExpYear = expYear;
        mCvc = cvc;
    }

    public void setName(String name) {
        mName = name;
    }
}
