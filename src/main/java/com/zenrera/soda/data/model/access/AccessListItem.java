/*
 * Bundles the identity of one sign-in (user, access module, database and the name it is signed in
 * as) with optional external sign-out, password and module details. The constructor fills only
 * those four identity fields and supports_profile. The sign-out fields, password_fields and module
 * stay null unless they are assigned afterwards.
 */
package com.zenrera.soda.data.model.access;

import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleField;

import java.util.List;

/**
 * One signed-in profile as listed by the access-list request, or rebuilt offline from the stored
 * sign-ins.
 */
public class AccessListItem {
    public String user_id;
    public String access_module_id;
    public String database_name;
    public String signed_in_as;
    public boolean supports_profile;
    public String external_sign_out_url;
    public String external_sign_out_confirmation;
    public List<ModuleField> password_fields;
    public Module module;

    public AccessListItem(String user_id, String access_module_id, String database_name, String signed_in_as, boolean supports_profile) {
        this.user_id = user_id;
        this.access_module_id = access_module_id;
        this.database_name = database_name;
        this.signed_in_as = signed_in_as;
        this.supports_profile = supports_profile;
    }
}
