package com.zenrera.soda.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.data.model.externalsignin.ExternalSignInData;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Takes the outside provider's answer to an external sign-in or sign-out: the redirect to
 * org.unifor.app://... with the state that was sent and the provider's code (or its error). The
 * result goes to the waiting screen as a local broadcast, and this screen, which has no layout,
 * closes at once.
 */
public class ExternalSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        ExternalSignInData state = null;

        // Any failure while reading the state is only logged: a missing redirect or parameter, bad
        // Base64 or bad JSON. With state left null nothing is broadcast and the screen just
        // closes.
        try {
            state = new Gson().fromJson(new String(Base64.decode(uri.getQueryParameter("state"), Base64.DEFAULT)), ExternalSignInData.class);
        } catch (Throwable e) {
            Timber.w(e.getLocalizedMessage() + " - external sign-in state is not valid: " + uri);
        }

        if (state != null) {
            Timber.d("OpenID: ExternalSignInActivity " + state.action);

            // The answer counts only for the request this app made last for the module, and only
            // when the provider reported no error.
            Map<String, String> tokens = SodaSharedPreferences.getInstance().get(this, SodaSharedPreferences.PreferenceKeys.EXTERNAL_SIGN_IN_CSRF_TOKEN_MAP, new HashMap<String, String>());
            // A null token, or a module with no stored token, fails the check. The code is still
            // passed on when success is false.
            boolean success = state.csrf_token != null && state.csrf_token.equals(tokens.get(state.module_id)) && uri.getQueryParameter("error") == null;

            // Only the action "APP_EXTERNAL_SIGN_OUT" gives the sign-out result; any other action,
            // null included, is answered as a sign-in.
            Intent result = new Intent("APP_EXTERNAL_SIGN_OUT".equals(state.action) ? AccessManager.ACTION_EXTERNAL_SIGN_OUT_RESULT : AccessManager.ACTION_EXTERNAL_SIGN_IN_RESULT);
            result.putExtra(AccessManager.ARG_EXTERNAL_SIGN_IN_SUCCESS, success);
            result.putExtra(AccessManager.ARG_EXTERNAL_SIGN_IN_AUTH_CODE, uri.getQueryParameter("code"));
            result.putExtra(AccessManager.ARG_EXTERNAL_SIGN_IN_DATABASE_NAME, state.database_name);
            result.putExtra(AccessManager.ARG_EXTERNAL_SIGN_IN_MODULE_ID, state.module_id);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }

        // Closes in every case, a bad state included.
        finish();
    }
}
