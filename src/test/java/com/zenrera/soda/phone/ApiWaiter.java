/*
 * Records whichever callback arrives. Success fills type, usedCachedData and response and sets
 * completed; failure fills type and error. await runs the app until either one has happened.
 */
package com.zenrera.soda.phone;

import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;

import java.time.Duration;

/** A request listener that a test waits on: the outcome of one API call. */
public class ApiWaiter implements ApiClient.RequestListener {

    public ApiClient.RequestListener.APIRequestType type;
    public boolean completed;
    public boolean usedCachedData;
    public BaseResponse response;
    public RequestError error;

    @Override
    public void onRequestComplete(APIRequestType requestType, boolean usedCachedData, BaseResponse baseResponse) {
        this.type = requestType;
        this.completed = true;
        this.usedCachedData = usedCachedData;
        this.response = baseResponse;
    }

    @Override
    public void onRequestFailure(APIRequestType requestType, RequestError requestError) {
        // A failure never sets completed, so tests tell the outcomes apart by completed or by a
        // non-null error.
        this.type = requestType;
        this.error = requestError;
    }

    public ApiWaiter await() {
        // Waits up to 20 s, then returns this so calls chain, as in auth.await().error.
        Phone.idleUntil(() -> completed || error != null, Duration.ofSeconds(20));
        return this;
    }
}
