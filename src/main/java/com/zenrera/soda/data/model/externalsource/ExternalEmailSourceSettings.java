package com.zenrera.soda.data.model.externalsource;

import java.util.LinkedHashMap;

/**
 * The settings of one external e-mail source, taken from the campaign action record and sent back
 * unchanged as source_settings to the external-email-source route; the app reads none of them.
 */
public class ExternalEmailSourceSettings extends LinkedHashMap<String, Object> {
}
