/*
 * Declares the two JSON POST endpoints that Retrofit implements for BamboraApiClient. Each takes a
 * map that Gson serializes as the body and returns a Call that runs only once it is executed or
 * enqueued.
 */
package com.zenrera.soda.api.bambora;

import com.zenrera.soda.api.bambora.responses.BamboraMakePaymentResponse;
import com.zenrera.soda.api.bambora.responses.BamboraTokenResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BamboraApiInterface {
    @POST("/v1/payments")
    retrofit2.Call<BamboraMakePaymentResponse> makePayment(@Body HashMap<String, Object> paymentRequest);

    @POST("/scripts/tokenization/tokens")
    retrofit2.Call<BamboraTokenResponse> tokenizeCreditCard(@Body HashMap<String, String> tokenizationRequest);
}
