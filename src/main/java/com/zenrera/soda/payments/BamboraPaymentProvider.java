/*
 * Charges a card through Bambora using two chained asynchronous requests. The first request
 * tokenizes the card; when it completes, a payment is made with that token. The outcome goes to
 * the listener stored by makeCreditCardPayment. The transaction is kept in a field between the two
 * requests because the callback carries only the request type and the response. A failure of
 * either request is reported through onPaymentFailure, and onPaymentTokenObtained is never called
 * here.
 */
package com.zenrera.soda.payments;

import com.zenrera.soda.api.bambora.BamboraApiClient;
import com.zenrera.soda.api.bambora.BamboraRequestError;
import com.zenrera.soda.api.bambora.responses.BamboraBaseResponse;
import com.zenrera.soda.api.bambora.responses.BamboraMakePaymentResponse;
import com.zenrera.soda.api.bambora.responses.BamboraTokenResponse;
import com.zenrera.soda.data.model.payments.PaymentCreditCard;
import com.zenrera.soda.data.model.payments.PaymentTransaction;
import com.zenrera.soda.data.model.payments.PaymentsProviderInfo;

import java.util.HashMap;

import timber.log.Timber;

public class BamboraPaymentProvider extends BasePaymentProvider implements BamboraApiClient.BamboraRequestListener {

    /**
     * Built once from the merchant id and API key, and used for both the tokenize and payment
     * requests.
     */
    private BamboraApiClient mBamboraApiClient;
    /**
     * Set in makeCreditCardPayment and read when tokenization completes, because the token
     * callback does not carry the transaction.
     */
    private PaymentTransaction mPaymentTransaction;


    BamboraPaymentProvider(PaymentsProviderInfo providerInfo){

        mBamboraApiClient = new BamboraApiClient(providerInfo.merchant_id, providerInfo.api_key );
    }

    private void tokenizeCreditCard(PaymentCreditCard creditCard) {

        HashMap<String,String> parameters = new HashMap<String,String>();
        parameters.put("number", creditCard.number);
        parameters.put("expiry_month", creditCard.expiry_month);
        parameters.put("expiry_year", creditCard.expiry_year);
        // The card's cvc is sent under the key "cvd".
        parameters.put("cvd", creditCard.cvc);

        mBamboraApiClient.tokenizeCreditCard(parameters, this);
    }

    /**
     * The token map is nested under "token", and payment_method is set to "token". order_id has
     * already been filled in by PaymentManager from the create-transaction response.
     */
    private void makePaymentWithToken(String token, PaymentTransaction paymentTransaction) {
        Timber.i("makePaymentWithToken");

        HashMap<String,Object> tokenData = new HashMap<>();
        tokenData.put("code", token);
        tokenData.put("name", paymentTransaction.name);

        HashMap<String,Object> parameters = new HashMap<>();
        parameters.put("order_number", paymentTransaction.order_id);
        parameters.put("amount", paymentTransaction.total_amount);
        parameters.put("payment_method", "token");
        parameters.put("token", tokenData);

        mBamboraApiClient.makePayment(parameters, this);
    }

    @Override
    public void makeCreditCardPayment(PaymentCreditCard creditCard, PaymentTransaction paymentTransaction, PaymentProviderListener listener) {
        // Both fields must be set before tokenizing, because the callbacks read them.
        mListener = listener;
        mPaymentTransaction = paymentTransaction;
        tokenizeCreditCard(creditCard);
    }

    @Override
    public void onBamboraRequestComplete(BamboraApiClient.BamboraRequestListener.BamboraAPIRequestType type, BamboraBaseResponse response) {

        // The request type decides the step: TOKENIZE_CC moves on to the payment, MAKE_PAYMENT
        // reports success, and any other type is ignored.
        if (type == BamboraApiClient.BamboraRequestListener.BamboraAPIRequestType.TOKENIZE_CC) {
            String token = ((BamboraTokenResponse)response).token;
            makePaymentWithToken(token, mPaymentTransaction);
        }else if (type == BamboraApiClient.BamboraRequestListener.BamboraAPIRequestType.MAKE_PAYMENT) {
            // The payment response's id becomes the confirmation number handed back to the
            // manager.
            String confirmationNumber = ((BamboraMakePaymentResponse)response).id;
            String message = ((BamboraMakePaymentResponse)response).message;
            mListener.onPaymentSuccess(confirmationNumber, message);
        }
    }

    @Override
    public void onBamboraRequestFailure(BamboraApiClient.BamboraRequestListener.BamboraAPIRequestType type, BamboraRequestError error) {
        // Failures of both requests take this one path; the request type is not used.
        mListener.onPaymentFailure(error.getMessage());
    }


}
