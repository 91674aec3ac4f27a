// Stand-in for firebase-iid's FirebaseInstanceId: the instance id and FCM token are generated on the phone and kept in its preferences; a new token is handed to the app's FirebaseMessagingService.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.security.SecureRandom;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.android.gms.appid";
    private static final String KEY_ID = "instance_id";
    private static final String KEY_TOKEN = "token";

    private final Context mContext;

    private FirebaseInstanceId(Context context) {
        mContext = context;
    }

    /** Like the real one, needs an initialised default FirebaseApp. */
    public static FirebaseInstanceId getInstance() {
        // A new object on each call here; the real method returns one shared instance.
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        // Complete at once here; the real Task completes after the server answers.
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private String instanceId() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (FirebaseInstanceId.class) {
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }

    /** The FCM registration token: "<instance id>:APA91b<random>", made once and kept. */
    public String getToken() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token;
        boolean created = false;
        synchronized (FirebaseInstanceId.class) {
            token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                byte[] random = new byte[100];
                new SecureRandom().nextBytes(random);
                StringBuilder tail = new StringBuilder();
                String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
                for (byte b : random) {
                    tail.append(alphabet.charAt((b & 0xFF) % alphabet.length()));
                }
                token = instanceId() + ":APA91b" + tail;
                prefs.edit().putString(KEY_TOKEN, token).commit();
                created = true;
            }
        }
        if (created) {
            // As with FCM, the app's messaging service hears of every new token.
            Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                    .setPackage(mContext.getPackageName())
                    .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
            mContext.startService(intent);
        }
        return token;
    }
}
