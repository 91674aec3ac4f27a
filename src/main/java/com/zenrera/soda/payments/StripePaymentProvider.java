package com.zenrera.soda.payments;

import android.content.Context;

import com.zenrera.soda.R;
import com.zenrera.soda.data.model.payments.PaymentCreditCard;
import com.zenrera.soda.data.model.payments.PaymentTransaction;
import com.zenrera.soda.data.model.payments.PaymentsProviderInfo;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.StringUtils;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * Tokenizes a card with Stripe's Android SDK using providerInfo.api_key and passes the token id to
 * the listener; it never reports a final success itself. Errors from the SDK callback carry their
 * localized message. An exception thrown while building the card or starting the request is
 * reported with a generic string resource.
 */
public class StripePaymentProvider extends BasePaymentProvider {

    private Context mContext;
    private String mStripePublishedKey;

    StripePaymentProvider(Context context, PaymentsProviderInfo providerInfo){

        mContext = context;
        mStripePublishedKey = providerInfo.api_key;
    }

    private void tokenizeCreditCard(PaymentCreditCard creditCard) {

        try {
            // The expiry year is turned into four digits before both expiry fields are parsed to
            // the ints that Card takes.
            String expiry_year = DateUtils.getFourDigitYear(creditCard.expiry_year);

            Card card = new Card(
                    creditCard.number,
                    StringUtils.parseInt(creditCard.expiry_month),
                    StringUtils.parseInt(expiry_year),
                    creditCard.cvc);

            // The cardholder name is not a constructor argument, so it is set afterwards.
            card.setName(creditCard.name);

            Stripe stripe = new Stripe(mContext, mStripePublishedKey);
            stripe.createToken(
                    card,
                    new TokenCallback() {
                        @Override
                        public void onSuccess(Token token) {
                            // The callbacks run after tokenizeCreditCard has returned and read
                            // mListener at that time.
                            String tokenID = token.getId();
                            mListener.onPaymentTokenObtained(tokenID);
                        }
                        @Override
                        public void onError(Exception error) {
                            mListener.onPaymentFailure(error.getLocalizedMessage());
                        }
                    });
        } catch (Exception e){
            // Catches only exceptions thrown synchronously in this block; asynchronous errors
            // arrive through onError.
            mListener.onPaymentFailure(mContext.getString(R.string.error_dialog_title));
        }
    }

    @Override
    public void makeCreditCardPayment(PaymentCreditCard creditCard, PaymentTransaction paymentTransaction, PaymentProviderListener listener) {
        // The transaction is not used by this provider; only the listener must be stored before
        // tokenizing.
        mListener = listener;
        tokenizeCreditCard(creditCard);
    }
}
