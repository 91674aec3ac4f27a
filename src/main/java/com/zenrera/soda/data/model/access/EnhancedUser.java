package com.zenrera.soda.data.model.access;

/**
 * A user signed in to an access module, stored as JSON per access module id.
 */
public class EnhancedUser {
    public String user_id;
    public String database_name;
    public String access_module_id;
    /**
     * Spelled sign_in_as, unlike signed_in_as in AccessListItem; renaming it changes the stored
     * JSON key.
     */
    public String sign_in_as;
}
