// Stand-in for stripe-android's TokenCallback: how Stripe.createToken reports the token or the card's refusal.
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
