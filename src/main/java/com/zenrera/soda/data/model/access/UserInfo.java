package com.zenrera.soda.data.model.access;

/**
 * A signed-in user as sent in the user_info lists of the register-device and access-list requests.
 */
public class UserInfo {
    public String user_id;
    public String access_module_id;
    public String database_name;

    /**
     * Holds the same three identifiers as AccessListItem, without the displayed sign-in name.
     */
    public UserInfo(String user_id, String access_module_id, String database_name) {
        this.user_id = user_id;
        this.access_module_id = access_module_id;
        this.database_name = database_name;
    }
}
