/*
 * Holds the authentication reply, from module versions and questions to the entity tree, token,
 * timezone and policy texts. getVersionForModule parses a module's version string from
 * supported_modules into an Integer, and isModuleEnabled builds on it. getEntityForDatabaseName
 * checks the top-level entity first, then asks each sub entity in turn.
 */
package com.zenrera.soda.api.soda.responses;

import com.zenrera.soda.data.model.entity.Entity;
import com.zenrera.soda.data.model.questions.Question;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AuthenticateResponse extends BaseResponse {

    public boolean app_other_areas;
    public Map<String, String> supported_modules; // module keys mapped to version strings
    public List<Question> questions;
    public List<Entity> subentities;

    public String entity_database_name;
    public String entity_name;
    public int entity_id;

    public String accessToken;

    public String timezone;
    public Map<String, String> timezone_map;
    public String language;
    public List<String> app_languages;

    public PrivacyPolicy privacy_policy;
    public TermsAndConditions terms_and_conditions;

    // Keys for supported_modules map
    public static final String MODULE_VERSION_KEY_ENHANCED_ACCESS = "enhanced_access";
    /**
     * Pass these keys to getVersionForModule or isModuleEnabled. A key absent from
     * supported_modules reads as no version.
     */
    public static final String MODULE_VERSION_KEY_APP_ACCESS = "app_access";

    public static final String MODULE_VERSION_KEY_ENHANCED_PUSH = "enhanced_push";
    public static final String MODULE_VERSION_KEY_PDFLIST = "pdflist";
    public static final String MODULE_VERSION_KEY_FOOTER = "footer";
    public static final String MODULE_VERSION_KEY_WPEVENTS = "wpevents";
    public static final String MODULE_VERSION_KEY_SMS = "sms";
    public static final String MODULE_VERSION_KEY_GPS = "gps";
    public static final String MODULE_VERSION_KEY_MEETING_REQUEST = "meeting_request";
    public static final String MODULE_VERSION_KEY_HTML = "html";
    public static final String MODULE_VERSION_KEY_PLAINLIST = "plainlist";
    public static final String MODULE_VERSION_KEY_SCHEDULELIST = "schedulelist";
    public static final String MODULE_VERSION_KEY_WEATHER = "weather";
    public static final String MODULE_VERSION_KEY_WEATHERCANADA = "weathercanada";
    public static final String MODULE_VERSION_KEY_RSS = "rss";
    public static final String MODULE_VERSION_KEY_URL = "url";
    public static final String MODULE_VERSION_KEY_CONTACTLIST = "contactlist";
    public static final String MODULE_VERSION_KEY_GRID_MENU = "grid_menu";
    public static final String MODULE_VERSION_KEY_QUESTIONS = "questions";


    public static final String MODULE_VERSION_KEY_FORM = "form";
    public static final String MODULE_VERSION_KEY_ENHANCED_FORM = "enhanced_form";
    public static final String MODULE_VERSION_KEY_ENHANCED_FORM_SIGN_UP = "enhanced_form_sign_up";

    public static final String MODULE_VERSION_KEY_DATA_SOURCE = "data_source";

    // Version number is returned as a string, but is needed as an integer
    public Integer getVersionForModule(String moduleKey)
    {
        // Stays null both when the key is missing and when parsing fails, so callers cannot tell
        // those cases apart from the result.
        Integer integerVersion = null;

        // supported_modules must be non-null. A key mapped to a null value still passes this check
        // and then fails parsing below.
        if (supported_modules.containsKey(moduleKey)) {
            String versionString = supported_modules.get(moduleKey);

            try {
                // Accepts only plain decimal integers with an optional sign: "3" gives 3 and "-1"
                // gives -1, while "3.0" or " 3" throws.
                integerVersion = Integer.valueOf(versionString);
            } catch (NumberFormatException e) {
                Timber.e("Version string for " + moduleKey + " has invalid integer format");
            }
        }

        return integerVersion;
    }

    // A module counts as enabled when its version is greater than 0
    public boolean isModuleEnabled(String moduleKey)
    {
        Integer version = this.getVersionForModule(moduleKey);

        // Example: "2" is enabled, while "0", "-1", a missing key or an unparsable string all
        // return false.
        return version != null && version > 0;
    }


    /**
     * databaseName must be non-null because equals is called on it. A top-level match returns a
     * new Entity on each call rather than a stored one.
     */
    public Entity getEntityForDatabaseName(String databaseName)
    {
        Entity entity = null;

        // First check this is an entity
        if (databaseName.equals(this.entity_database_name)) {
            // Build an entity for the top level from the response fields
            entity = new Entity(this.entity_id, 0, this.entity_name, this.entity_database_name, this.subentities);
        } else if (this.subentities != null) {
            // Not an entity, so check the sub entities
            // Loop through all sub entities until we find it
            for (Entity subentity : this.subentities
                    ) {
                // Sub entities are tried in list order and the first non-null result wins, so with
                // duplicate database names the earlier sub entity is returned.
                entity = subentity.getEntityForDatabaseName(databaseName);

                if (entity != null) {
                    break;
                }
            }
        }

        // Null when neither the top level nor any sub entity matches, including when subentities
        // is null.
        return entity;
    }

    public class PrivacyPolicy
    {
        public String policy_html;
        public String updated_at;
        public String updated_reason;

    }

    public class TermsAndConditions
    {
        public String terms_html;
        public String updated_at;
        public String updated_reason;

    }
}
