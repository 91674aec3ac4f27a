/*
 * Runs a card payment between the app's backend and the configured provider. A payment first
 * creates a transaction record on the backend, and the response supplies the order id used before
 * the provider is asked to charge the card. A Bambora success, or any provider failure, updates
 * that record and then notifies the caller. With Stripe, the card token is written to the record
 * instead, and success is reported when that update returns. Per-payment state is held in fields,
 * so starting a second payment before the first finishes overwrites it.
 */
package com.zenrera.soda.payments;

import android.content.Context;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.api.soda.responses.PaymentsCreateTransactionResponse;
import com.zenrera.soda.api.soda.responses.PaymentsUpdateTransactionResponse;
import com.zenrera.soda.data.model.payments.PaymentCreditCard;
import com.zenrera.soda.data.model.payments.PaymentTransaction;
import com.zenrera.soda.data.model.payments.PaymentsProviderInfo;
import com.zenrera.soda.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;

import timber.log.Timber;

public class PaymentManager implements
        ApiClient.RequestListener,
        BasePaymentProvider.PaymentProviderListener {

    private enum PaymentProviderType {
        PAYMENT_PROVIDER_TYPE_BAMBORA,
        PAYMENT_PROVIDER_TYPE_STRIPE,
        PAYMENT_PROVIDER_TYPE_UNKNOWN
    }

    private String mDatabaseName;
    private PaymentResultListener mListener;
    private PaymentTransaction mPaymentTransaction;
    private PaymentCreditCard mCreditCard;
    private BasePaymentProvider mPaymentProvider;
    /**
     * Stays UNKNOWN, with mPaymentProvider left null, when the type matches neither name or the
     * matching resource flag is off.
     */
    private PaymentProviderType mProviderType = PaymentProviderType.PAYMENT_PROVIDER_TYPE_UNKNOWN;

    public PaymentManager(PaymentsProviderInfo providerInfo, Context context) {

        // The comparison is case-sensitive: for example, "Bambora" matches neither branch.
        if (providerInfo.type.equals("bambora")) {

            if (context.getResources().getBoolean(R.bool.payments_bambora_enabled)) {
                mProviderType = PaymentProviderType.PAYMENT_PROVIDER_TYPE_BAMBORA;
                Timber.i("PaymentManager: PAYMENT_PROVIDER_TYPE_BAMBORA");
                mPaymentProvider = new BamboraPaymentProvider(providerInfo);
            }
        } else if (providerInfo.type.equals("stripe")) {

            if (context.getResources().getBoolean(R.bool.payments_stripe_enabled)) {
                mProviderType = PaymentProviderType.PAYMENT_PROVIDER_TYPE_STRIPE;
                Timber.i("PaymentManager: PAYMENT_PROVIDER_TYPE_STRIPE");
                mPaymentProvider = new StripePaymentProvider(context, providerInfo);
            }
        }
    }

    /**
     * Returns false without sending anything when no provider was configured. Otherwise it returns
     * true as soon as the create request is sent, and the result arrives later through the
     * listener. The fields are stored first because every callback reads them.
     */
    public boolean sendCreditCardPayment(String databaseName, PaymentCreditCard creditCard, PaymentTransaction paymentTransaction, PaymentResultListener listener) {
        Timber.i("sendCreditCardPayment");

        mDatabaseName = databaseName;
        mListener = listener;
        mPaymentTransaction = paymentTransaction;
        mCreditCard = creditCard;

        // Both providers start the same way; the branches only check that a provider exists.
        if (mProviderType == PaymentProviderType.PAYMENT_PROVIDER_TYPE_BAMBORA) {
            sodaCreateTransaction();
            return true;
        }else if (mProviderType == PaymentProviderType.PAYMENT_PROVIDER_TYPE_STRIPE) {
            sodaCreateTransaction();
            return true;
        }

        return false;
    }

    private void sodaCreateTransaction() {
        Timber.i("sodaCreateTransaction");

        Gson gson = new Gson();
        // The transaction is serialized with Gson, then tagged with source and a UTC datetime
        // before sending.
        JsonObject jsonObject = gson.toJsonTree(mPaymentTransaction).getAsJsonObject();
        jsonObject.addProperty("source", "android");
        jsonObject.addProperty("datetime", DateUtils.getCurrentDateTimeInUTC());

        ApiClient apiClient = ApiClient.getInstance();
        apiClient.paymentsCreateTransaction(mDatabaseName, jsonObject, this);
    }

    /**
     * Stripe only: stores the token on the record for this order id. Passing this makes the reply
     * arrive as PAYMENTS_UPDATE_TRANSACTION in onRequestComplete.
     */
    private void sodaSendTokenToBackend(String token) {
        HashMap<String,Object> parameters = new HashMap<>();
        parameters.put("token", token);
        ApiClient.getInstance().paymentsUpdateTransaction(mDatabaseName, mPaymentTransaction.order_id, parameters, this);
    }

    /**
     * Uses the overload without a listener, so no reply reaches onRequestComplete; the caller is
     * notified in onPaymentSuccess.
     */
    private void sodaUpdateTransactionApproved(String confirmationNumber) {
        HashMap<String,Object> map = new HashMap<>();
        map.put("approved", true);
        map.put("confirmation_number", confirmationNumber);
        map.put("total_amount", mPaymentTransaction.total_amount);
        map.put("datetime", DateUtils.getCurrentDateTimeInUTC());
        ApiClient.getInstance().paymentsUpdateTransaction(mDatabaseName, mPaymentTransaction.order_id, map);
    }

    private void sodaUpdateTransactionDeclined(String message) {
        HashMap<String,Object> map = new HashMap<>();
        map.put("approved", false);
        // confirmation_number is sent as an explicit null, and the provider's message goes into
        // notes.
        map.put("confirmation_number", null);
        map.put("total_amount", mPaymentTransaction.total_amount);
        map.put("notes", "Payment Provider Message: " + message);
        map.put("datetime", DateUtils.getCurrentDateTimeInUTC());
        ApiClient.getInstance().paymentsUpdateTransaction(mDatabaseName, mPaymentTransaction.order_id, map);
    }

    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType type, boolean usedCachedData, BaseResponse response) {

        if (type == ApiClient.RequestListener.APIRequestType.PAYMENTS_CREATE_TRANSACTION) {
            Timber.i("Payments Transaction Created");
            // order_id must be set before the provider runs, because Bambora sends it as
            // order_number and the Stripe token update is keyed by it.
            mPaymentTransaction.order_id = ((PaymentsCreateTransactionResponse) response).order_id;
            mPaymentProvider.makeCreditCardPayment(mCreditCard, mPaymentTransaction, this);
        }else if (type == ApiClient.RequestListener.APIRequestType.PAYMENTS_UPDATE_TRANSACTION) {
            // Only Stripe finishes here, since only the token update passes a listener. A null
            // response gives a null success message.
            if (mProviderType == PaymentProviderType.PAYMENT_PROVIDER_TYPE_STRIPE) {
                String orderStatusMsg = response != null ? ((PaymentsUpdateTransactionResponse) response).message : null;
                mListener.onPaymentResultSuccess(orderStatusMsg);
            }
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestListener.APIRequestType type, RequestError error) {
        // A failed create or token update goes straight to the caller, and the backend record is
        // not marked declined.
        mListener.onPaymentResultFailure(error.getMessage());
    }

    @Override
    public void onPaymentSuccess(String confirmationNumber, String message) {
        // Only Bambora reports success through this callback; Stripe's success comes from
        // onRequestComplete.
        if (mProviderType == PaymentProviderType.PAYMENT_PROVIDER_TYPE_BAMBORA) {
            Timber.i("Payment Sent Successfully");
            sodaUpdateTransactionApproved(confirmationNumber);
            mListener.onPaymentResultSuccess(message);
        }
    }

    @Override
    public void onPaymentFailure(String message) {
        // The record is marked declined without waiting for a reply, and then the caller is told.
        sodaUpdateTransactionDeclined(message);
        mListener.onPaymentResultFailure(message);
    }

    @Override
    public void onPaymentTokenObtained(String token) {
        if (mProviderType == PaymentProviderType.PAYMENT_PROVIDER_TYPE_STRIPE) {
            sodaSendTokenToBackend(token);
        }
    }

    public interface PaymentResultListener {
        void onPaymentResultSuccess(String message);
        void onPaymentResultFailure(String message);
    }
}
