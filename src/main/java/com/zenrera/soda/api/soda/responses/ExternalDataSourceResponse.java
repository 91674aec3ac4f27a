package com.zenrera.soda.api.soda.responses;

import com.zenrera.soda.data.model.module.ModuleField;

import java.util.List;

/**
 * Response from an External E-mail Source API call to Soda. type "form" means more input is
 * needed and data.fields describes it; type "result" carries the to and cc recipients.
 */
public class ExternalDataSourceResponse extends BaseResponse {
    /**
     * Either "form" or "result". Read fields for a form and to/cc for a result; the other lists
     * may be null.
     */
    public String type;
    public ExternalDataSourceData data;

    public static class ExternalDataSourceData {
        public List<ModuleField> fields;
        public List<ExternalDataSourceEmail> to;
        public List<ExternalDataSourceEmail> cc;
    }

    public static class ExternalDataSourceEmail {
        public String name;
        public String email;
    }
}
