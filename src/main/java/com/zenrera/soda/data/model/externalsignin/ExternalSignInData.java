package com.zenrera.soda.data.model.externalsignin;

import android.app.Activity;

import com.zenrera.soda.utils.SodaSharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The state sent (as Base64 JSON) with an external sign-in or sign-out: what was asked for, for
 * which database and access module, where to go afterwards, and a one-time CSRF token. The token
 * is remembered per access module in the external_sign_in_csrf_tokens_map preference so that the
 * answer can be matched to this request.
 */
public class ExternalSignInData {
    public String action;
    public String database_name;
    public String module_id;
    public String redirect_module_id;
    public String redirect_record_id;
    public String csrf_token;

    public ExternalSignInData(Activity activity, String action, String database_name, String module_id,
                              String redirect_module_id, String redirect_record_id) {
        this.action = action;
        this.database_name = database_name;
        this.module_id = module_id;
        this.redirect_module_id = redirect_module_id;
        this.redirect_record_id = redirect_record_id;
        // A fresh random UUID per request, so no two requests share a token.
        this.csrf_token = UUID.randomUUID().toString();

        Map<String, String> tokens = SodaSharedPreferences.getInstance().get(activity, "external_sign_in_csrf_tokens_map", new HashMap<String, String>());
        // Keyed by module_id, so a newer request for the same module replaces the older token,
        // which then no longer matches.
        tokens.put(module_id, csrf_token);
        // Written back during construction, so merely creating this object records the token.
        SodaSharedPreferences.getInstance().put(activity, "external_sign_in_csrf_tokens_map", tokens);
    }
}
