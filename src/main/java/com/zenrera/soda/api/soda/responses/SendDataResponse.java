package com.zenrera.soda.api.soda.responses;

/**
 * Response from a Send Data API call to Soda. The access fields are set when the data signed a
 * user in; the sms fields when an enhanced form asks for a text message to be sent.
 */
public class SendDataResponse extends BaseResponse {
    /**
     * All four stay null unless the data signed a user in.
     */
    public String access_module_id;
    public String database_name;
    public String user_id;
    public String signed_in_as;

    public String sms_number;
    public String sms_text;
}
