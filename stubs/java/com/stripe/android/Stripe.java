// Stand-in for stripe-android's Stripe (billing): every card is declined unless a test's own call approves cards.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {

    private static volatile boolean sApprovedForTests;

    /** For tests only: true makes createToken hand back a token; the default (false) declines every card. */
    public static void setApprovedForTests(boolean approved) {
        sApprovedForTests = approved;
    }

    public Stripe(Context context, String publishableKey) {
    }

    /** Answers later on the main thread, as the real client does after its request. */
    public void createToken(Card card, final TokenCallback callback) {
        // Card and publishable key are ignored; only the test flag decides the answer.
        final boolean approved = sApprovedForTests;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (approved) {
                    callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "")));
                } else {
                    callback.onError(new Exception("Your card was declined."));
                }
            }
        });
    }
}
