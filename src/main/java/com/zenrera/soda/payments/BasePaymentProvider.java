/*
 * Sets the contract for card payment providers. A subclass keeps the listener passed to
 * makeCreditCardPayment in mListener and reports through it either a final success or failure, or
 * an intermediate token.
 */
package com.zenrera.soda.payments;

import com.zenrera.soda.data.model.payments.PaymentCreditCard;
import com.zenrera.soda.data.model.payments.PaymentTransaction;

public abstract class BasePaymentProvider {

    PaymentProviderListener mListener;
    public abstract void makeCreditCardPayment(PaymentCreditCard creditCard, PaymentTransaction paymentTransaction, PaymentProviderListener listener);

    public interface PaymentProviderListener {
        void onPaymentSuccess(String confirmationNumber, String message);
        void onPaymentFailure(String message);
        void onPaymentTokenObtained(String token);
    }
}
