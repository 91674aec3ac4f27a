/*
 * Keeps the device's Firebase push token in shared preferences and registers it with the server
 * through ApiClient, with this singleton as the request listener. Two keys hold the state:
 * "pref_local_push_token" is the newest token from Firebase, and "pref_fcm_token_current" is the
 * token the server returned in its last register response. Whenever the two differ, onNewPushToken
 * sends a registration. A successful register that returns a new token queues the old confirmed
 * one in "pref_fcm_tokens_to_unregister", and the queue is drained one unregister request at a
 * time, each success removing its token and sending the next. Token status changes go out as local
 * broadcasts with ACTION_PUSH_TOKEN_STATUS_CHANGE.
 */
package com.zenrera.soda.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrera.soda.R;
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.api.soda.responses.RegisterDeviceResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.SodaApp;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class PushTokenManager implements ApiClient.RequestListener {
    /**
     * Created eagerly when the class loads, so the constructor's SodaApp.get() runs on first use
     * of PushTokenManager.
     */
    private static PushTokenManager ourInstance = new PushTokenManager();

    private Context mAppContext;
    /**
     * Holds only one listener, and it is cleared after one register success or failure. Setting a
     * new listener replaces one that is still waiting.
     */
    private DeviceRegisterResultListener mListener;
    /** The queued token of the unregister request last sent; its success removes it. */
    private String mUnregisteringToken;

    public static PushTokenManager getInstance() {
        return ourInstance;
    }

    public static final String ACTION_PUSH_TOKEN_STATUS_CHANGE = "action_push_token_status_change";

    private PushTokenManager() {
        mAppContext = SodaApp.get();
    }

    /**
     * Forces a refresh of push notification token if valid token is not present
     */
    public void refreshToken() {
        Timber.d("Refresh Registration");

        // Only the local token is checked. If one is stored, Firebase is not asked again, even
        // when the server has not confirmed that token.
        String currentTokenValue = SodaSharedPreferences.getInstance().get(mAppContext, "pref_local_push_token", "");

        if (TextUtils.isEmpty(currentTokenValue)) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // A failed fetch is dropped with no retry.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new Instance ID token
                    if (task.getResult() != null) {
                        String token = task.getResult().getToken();
                        Timber.e("Registration getInstanceId succeeded: token =" + token);
                        onNewPushToken(token);
                    }

                }
            });
        }
    }

    public boolean isRegisteredPushTokenValid() {
        String currentToken = SodaSharedPreferences.getInstance().get(mAppContext, "pref_fcm_token_current", "");
        String localToken = SodaSharedPreferences.getInstance().get(mAppContext, "pref_local_push_token", "");

        // Valid only when both are non-empty and equal. For example, local "abc" with confirmed
        // "abc" is valid, but local "abd" with confirmed "abc" stays invalid until a register
        // response returns "abd".
        return !TextUtils.isEmpty(currentToken) && !TextUtils.isEmpty(localToken) && currentToken.equals(localToken);

    }

    public String getPushToken() {
        String storedToken = SodaSharedPreferences.getInstance().get(mAppContext, "pref_local_push_token", "");

        // Prefers the newest local token and falls back to the server-confirmed one. It returns ""
        // when neither is stored.
        if (!TextUtils.isEmpty(storedToken)) {
            return storedToken;
        } else {
            return SodaSharedPreferences.getInstance().get(mAppContext, "pref_fcm_token_current", "");
        }
    }

    /**
     * Called by FCM service when there is an update to the FCM token. Stores token and sends
     * to server.
     */
    public void onNewPushToken(String newToken) {
        Timber.d("onNewPushToken: newToken = " + newToken);

        String localToken = SodaSharedPreferences.getInstance().get(mAppContext, "pref_local_push_token", "");
        String currentToken = SodaSharedPreferences.getInstance().get(mAppContext, "pref_fcm_token_current", "");
        // An empty or unchanged token leaves the stored value alone and sends no broadcast.
        if (!TextUtils.isEmpty(newToken) && !newToken.equals(localToken)) {
            SodaSharedPreferences.getInstance().put(mAppContext, "pref_local_push_token", newToken);
            broadcastPushTokenStatusUpdate();
            // This lets the check below compare the token just stored against the confirmed one.
            localToken = newToken;
        }

        // Registers whenever the local token is not the confirmed one. That includes a repeated
        // call with the same token after an earlier registration failed.
        if (!TextUtils.isEmpty(localToken) && !localToken.equals(currentToken)) {
            Timber.d("Registration new Token: newToken = " + newToken);
            sendRegistrationToServer(localToken);
        }


    }

    private void broadcastPushTokenStatusUpdate() {
        Intent intent = new Intent(ACTION_PUSH_TOKEN_STATUS_CHANGE);
        LocalBroadcastManager.getInstance(mAppContext).sendBroadcast(intent);
    }


    public void unregisterOldTokens() {
        Timber.d("Sending fcm token unregistration to server ");
        // With no stored queue, the empty default means nothing is sent.
        Set<String> tokens = SodaSharedPreferences.getInstance().get(mAppContext, "pref_fcm_tokens_to_unregister", new HashSet<String>());
        if (!tokens.isEmpty()) {
            // Only one token goes out per call. Each success calls this method again for the next
            // one, while a failure ends the chain until the next call.
            mUnregisteringToken = tokens.iterator().next();
            ApiClient.getInstance().unregisterDevice(mUnregisteringToken, this);
        }
    }


//******************************************************************************************
// Register new devices
//******************************************************************************************

    public void sendRegistrationToServer() {
        // Leaves mListener as it is, so a listener set earlier still receives this result.
        sendRegistrationToServer(getPushToken());
    }

    public void sendRegistrationToServer(DeviceRegisterResultListener listener) {
        this.mListener = listener;
        sendRegistrationToServer(getPushToken());
    }

    private void sendRegistrationToServer(String token) {
        Timber.d("Sending registration token to server: " + token);

        // With an empty token, no request is made and any listener is neither called nor cleared.
        if (!TextUtils.isEmpty(token)) {

            String entityId = SodaSharedPreferences.getInstance().get(mAppContext,
                    "pref_selected_target_entity_id", mAppContext.getString(R.string.entity_id));
            Set<String> notificationEntityIds = SodaSharedPreferences.getInstance().get(mAppContext,
                    "pref_selected_notification_entity_ids", new HashSet<String>());
            // Adding to the set makes sure the target entity is always among the joined ids. Since
            // it is a set, a target that is already selected appears once, e.g. {"7","3"} plus "3"
            // joins to two ids in the set's iteration order.
            notificationEntityIds.add(entityId);

            String entityIds = TextUtils.join(",", notificationEntityIds);

            String appLocationsHashJsonData = DataManager.getInstance().getStartUpQuestionAnswerJson();

            String signedInTenantUsersHashJsonData = AccessManager.getInstance().getSignedInUsersJsonString();

            ApiClient.getInstance().registerDevice(token,
                    entityIds,
                    signedInTenantUsersHashJsonData,
                    appLocationsHashJsonData,
                    this);
        }
    }


    @Override
    public void onRequestComplete(APIRequestType requestType, boolean wasCached, BaseResponse response) {

        if (requestType == APIRequestType.UNREGISTER_DEVICE) {
            Timber.i("Unregister device token success");

            // Removes the token this singleton sent last. A newer call to unregisterOldTokens
            // overwrites the field, so results are matched by the latest token only.
            SodaSharedPreferences.getInstance().removeStringFromSet(mAppContext, "pref_fcm_tokens_to_unregister", mUnregisteringToken);

            unregisterOldTokens();

        } else if (requestType == APIRequestType.REGISTER_DEVICE) {
            Timber.i("Register device token success");
            // A REGISTER_DEVICE response is cast directly. A null response skips the token update
            // below but still counts as success for the listener.
            RegisterDeviceResponse registerResponse = (RegisterDeviceResponse) response;

            if (mListener != null) {
                mListener.onDeviceRegisterResultSuccess();
                mListener = null;
            }

            String currentToken = SodaSharedPreferences.getInstance().get(mAppContext, "pref_fcm_token_current", "");

            // A returned token that differs from the confirmed one replaces it, and the old one is
            // queued for unregistering.
            if (registerResponse != null && registerResponse.device_token != null &&
                    !registerResponse.device_token.equals(currentToken)) {

                // On the first registration nothing is confirmed yet, so nothing is queued.
                if (!TextUtils.isEmpty(currentToken)) {
                    SodaSharedPreferences.getInstance().addStringToSet(mAppContext, "pref_fcm_tokens_to_unregister", currentToken);
                }

                SodaSharedPreferences.getInstance().put(mAppContext, "pref_fcm_token_current",
                        registerResponse.device_token);

                // notify the app if the token status has changed
                broadcastPushTokenStatusUpdate();

                // Starts draining the unregister queue, which now includes the token just
                // replaced.
                unregisterOldTokens();
            }
        }

    }

    @Override
    public void onRequestFailure(APIRequestType requestType, RequestError error) {

        if (requestType == APIRequestType.UNREGISTER_DEVICE) {
            // The token stays queued and is sent again on the next call to unregisterOldTokens.
            Timber.e("Unregister device token failed");

        } else if (requestType == APIRequestType.REGISTER_DEVICE) {
            if (mListener != null) {
                mListener.onDeviceRegisterResultFailure();
                mListener = null;
            }

            // Only broadcast a failure if the registered token is not the local token
            if (!isRegisteredPushTokenValid()) {
                broadcastPushTokenStatusUpdate();
            }
        }
    }


    /**
     * Receives the outcome of a registration started with sendRegistrationToServer(listener). One
     * of its two methods is called per register result, and the listener is then dropped.
     */
    public interface DeviceRegisterResultListener {
        void onDeviceRegisterResultSuccess();

        void onDeviceRegisterResultFailure();

    }
}
