/*
 * Shows and sends a campaign "prepared email" action for one module record. onCreateView reads the
 * record's action_type_settings JSON into a PreparedEmail, and generateForm builds the fields from
 * it: sender name, sender email, cc-self, To and CC, subject, body and a send button.
 * handleSendEmail then posts their values through ApiClient.campaignAction. For the
 * "external_email_source" recipient type, generateFields first makes a "basic" externalDataSource
 * request. A "form" reply stores the form fields and adds a button that opens
 * ExternalEmailSourceFormFragment, whose picks come back through onActivityResult, while a
 * "result" reply fills the recipient lists directly; both paths then rebuild the form. Every
 * field's tag is also its key in mFieldKeys, and saving, restoring, validating and sending all
 * walk that list, so the external-source strings, the recipient lists and the saved-state bundle
 * are what carry recipient state across rebuilds.
 */
package com.zenrera.soda.views.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.api.soda.responses.CampaignActionResponse;
import com.zenrera.soda.api.soda.responses.ExternalDataSourceResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.externalsource.ExternalEmailSourceSettings;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.ExternalEmailSourceFormFragment;
import com.zenrera.soda.views.fields.BaseField;
import com.zenrera.soda.views.fields.ButtonField;
import com.zenrera.soda.views.fields.CheckBoxField;
import com.zenrera.soda.views.fields.TextEditField;
import com.zenrera.soda.views.fields.TextField;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Campaign Action Email Fragment
 *
 */

public class CampaignActionEmailFragment extends BaseModuleFragment {
    /**
     * Gson target for the record's "prepared_email" object; Gson matches JSON keys to these field
     * names, so they must keep their snake_case spelling. recipient_type is the key used to pick
     * one entry from recipient_type_settings, and generateFields handles "hardcoded" and
     * "external_email_source".
     */
    private class PreparedEmail {
        String recipient_type;
        Map<String, JsonObject> recipient_type_settings;
        String subject;
        String body;
    }

    /**
     * Settings for the "hardcoded" recipient type; the to and cc strings are placed unchanged into
     * the To and CC email fields.
     */
    private class HardCodedRecipients {
        String to;
        String cc;
    }

    /**
     * Settings for the "external_email_source" recipient type; source_type names the entry of
     * source_settings that is sent to the external data source API and later passed to the form
     * fragment.
     */
    private class ExternalSourceRecipients {
        String source_type;
        Map<String, ExternalEmailSourceSettings> source_settings;
    }

    // To Connect with external data source API via fields
    public final static int REQUEST_CODE_EXT_DATA_SOURCE = 500006;

    /**
     * ARG_MODULE_RECORD_ID is a fragment argument; the other ARG_ keys here are used only to write
     * the external-source state into the saved instance state bundle and read it back in
     * onCreateView.
     */
    private static final String ARG_EXTERNAL_FORM_FIELDS_JSON = "arg_external_form_fields_json";
    private static final String ARG_EXTERNAL_SOURCE_TYPE = "arg_external_source_type";
    private static final String ARG_EXTERNAL_SOURCE_SETTINGS = "arg_external_source_settings";
    private static final String ARG_MODULE_RECORD_ID = "arg_module_record_id";
    private static final String ARG_DISPLAY_EXTERNAL_SOURCE_BUTTON = "arg_display_external_source_button";

    // keys
    private static final String CAMPAIGN_ACTION_EMAIL_YOUR_NAME = "name";
    /**
     * Each key is a field's view tag, its entry in mFieldKeys and its saved-state key. All keys
     * except the two *_names ones are also sent as request parameter names by handleSendEmail.
     */
    private static final String CAMPAIGN_ACTION_EMAIL_YOUR_EMAIL = "email";
    private static final String CAMPAIGN_ACTION_EMAIL_CC_SELF = "cc_self";
    private static final String CAMPAIGN_ACTION_EMAIL_TO = "to";
    private static final String CAMPAIGN_ACTION_EMAIL_CC = "cc";
    private static final String CAMPAIGN_ACTION_EMAIL_SUBJECT = "subject";
    private static final String CAMPAIGN_ACTION_EMAIL_BODY = "body";
    private static final String CAMPAIGN_ACTION_EMAIL_TO_NAMES = "to_names";
    private static final String CAMPAIGN_ACTION_EMAIL_CC_NAMES = "cc_names";

    /**
     * The database name and module id are stored under the literal keys "arg_database_name" and
     * "arg_module_id", which this class reads back by the same literals. The record id selects the
     * ModuleRecord whose settings drive the whole form.
     */
    public static CampaignActionEmailFragment newInstance(String title, String databaseName, String moduleId, String moduleRecordId) {
        CampaignActionEmailFragment fragment = new CampaignActionEmailFragment();

        Bundle args = new Bundle();
        args.putString("arg_title", title);
        args.putString("arg_database_name", databaseName);
        args.putString("arg_module_id", moduleId);
        args.putString(ARG_MODULE_RECORD_ID, moduleRecordId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android re-creates fragments through a public no-argument constructor, so the values come
     * from the arguments bundle and not from the constructor.
     */
    public CampaignActionEmailFragment() {

    }

    @Override
    public boolean onBack() {
        return false;
    }

    /**
     * Stays null when there is no record id or the record is not found; generateFields then clears
     * the container and builds no fields, leaving only the send button.
     */
    private PreparedEmail mPreparedEmail;

    /*
     * UI Fields
     */
    protected LinearLayout mParentViewGroup;
    /**
     * Rebuilt by every generateFields call, in the order the fields are added. It lists the tag of
     * each field created, including hidden ones, and stays null until generateFields runs with a
     * container.
     */
    protected ArrayList<String> mFieldKeys = null;

    // Names and addresses of the recipients picked from the external source
    private List<String> mToNameList = null;
    /**
     * Set together by onActivityResult and by a "result" reply. A non-null mToEmailList makes
     * generateFields take the chosen-recipients branch. The cc lists are empty rather than null
     * when no cc list came back.
     */
    private List<String> mToEmailList = null;
    private List<String> mCcNameList = null;
    private List<String> mCcEmailList = null;
    /**
     * The source type and settings JSON come from the record's settings on the first basic
     * request, and the form-fields JSON comes from a "form" reply. All three are handed to the
     * form fragment.
     */
    private String mExternalSourceType = null;
    private String mExternalSourceFormFieldsString = null;
    private String mExternalSourceSettingsJsonString = null;
    /**
     * The To value restored from saved state; when it is non-empty, generateFields treats
     * recipients as already chosen and skips the API request.
     */
    private String mToEmailListString = null;


    // boolean to show external source form button
    boolean mDisplayExternalSourceFormButton = false;


    /*
        Fragment overrides
     */
    private Bundle mSavedInstanceState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campaign_action_email, container, false);

        String moduleRecordId;

        // Parses the record's action_type_settings as a JSON object and maps its "prepared_email"
        // member. For example, {"prepared_email":{"subject":"Hi","body":"Text"}} gives subject
        // "Hi" and body "Text", with the recipient members null.
        if (getArguments().containsKey(ARG_MODULE_RECORD_ID)) {
            moduleRecordId = getArguments().getString(ARG_MODULE_RECORD_ID);
            ModuleRecord moduleRecord = DataManager.getInstance().getModuleRecord(moduleRecordId);
            if (moduleRecord != null) {
                String actionTypeSettings = moduleRecord.getFieldValue("action_type_settings");
                JsonParser parser = new JsonParser();
                JsonObject preparedEmailMap = parser.parse(actionTypeSettings).getAsJsonObject();
                preparedEmailMap = preparedEmailMap.get("prepared_email").getAsJsonObject();
                Gson gson = new Gson();
                mPreparedEmail = gson.fromJson(preparedEmailMap, PreparedEmail.class);
            }
        }

        // The container must be set before generateForm runs, because generateFields does nothing
        // while it is null and the field lookups all search inside it.
        mParentViewGroup = (LinearLayout) view.findViewById(R.id.container);

        /*
            If there is instance state to restore, use saved external source settings
         */
        mSavedInstanceState = savedInstanceState;
        // The restored values must be in place before generateForm, so that generateFields sees a
        // saved form-fields JSON or To value and does not repeat the basic API request. Absent
        // keys default to "" and the button flag to false.
        if (savedInstanceState != null) {
            mDisplayExternalSourceFormButton = savedInstanceState.getBoolean(ARG_DISPLAY_EXTERNAL_SOURCE_BUTTON, false);
            mExternalSourceType = savedInstanceState.getString(ARG_EXTERNAL_SOURCE_TYPE, "");
            mExternalSourceFormFieldsString = savedInstanceState.getString(ARG_EXTERNAL_FORM_FIELDS_JSON, "");
            mExternalSourceSettingsJsonString = savedInstanceState.getString(ARG_EXTERNAL_SOURCE_SETTINGS, "");

            mToEmailListString = savedInstanceState.getString(CAMPAIGN_ACTION_EMAIL_TO, "");
        }

        // Generate form after setting instance state variables
        generateForm();

        // The footer image is hidden when the layout contains one.
        mFooterView = (ImageView) view.findViewById(R.id.footer);

        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Saved values are reapplied once on the first resume, so they win over defaults
        // written while the fields were rebuilt, and are then dropped so later rebuilds keep
        // newer values.
        populateFields(mSavedInstanceState);
        mSavedInstanceState = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null container means onCreateView has not built the form, and then nothing is saved.
        // Otherwise mFieldKeys has already been set by generateFields.
        if (mParentViewGroup != null) {
            // Save external source values
            outState.putBoolean(ARG_DISPLAY_EXTERNAL_SOURCE_BUTTON, mDisplayExternalSourceFormButton);
            outState.putString(ARG_EXTERNAL_FORM_FIELDS_JSON, mExternalSourceFormFieldsString);
            outState.putString(ARG_EXTERNAL_SOURCE_TYPE, mExternalSourceType);
            outState.putString(ARG_EXTERNAL_SOURCE_SETTINGS, mExternalSourceSettingsJsonString);

            // save fields
            for (String key : mFieldKeys) {
                // Text fields are read from their value view and saved only when non-empty, and
                // checkboxes are always saved. On restore, populateFields turns a missing text key
                // back into "".
                BaseField field = (BaseField) mParentViewGroup.findViewWithTag(key);
                if (field != null) {
                    if (field instanceof TextField) {
                        TextField textField = (TextField) field;
                        String value = textField.getValueView().getText().toString();
                        if (!TextUtils.isEmpty(value)) {
                            outState.putString(key, value);
                        }
                    }
                    else if (field instanceof CheckBoxField) {
                        boolean isChecked = ((CheckBoxField) field).getIsChecked();
                        outState.putBoolean(key, isChecked);
                    }
                    else {
                        String value = field.getValue();
                        if (!TextUtils.isEmpty(value)) {
                            outState.putString(key, value);
                        }
                    }
                }
            }
        }
    }

    /**
     * Add fields
     */
    protected void generateFields() {
        // Clears the container and the key list, then adds fields in a fixed order: name, email
        // and cc-self; then the To and CC pairs and the optional form button, but only when
        // settings exist for the recipient type; then subject and body. With no prepared email,
        // the container and key list are simply left empty.
        if (mParentViewGroup != null) {

            mParentViewGroup.removeAllViews();
            mParentViewGroup.invalidate();

            // A fresh list on every call keeps keys from repeating when generateForm is called
            // again after an API reply or a form result.
            mFieldKeys = new ArrayList<>();

            if (mPreparedEmail == null) {
                return;
            }

            /*
                Your Name
             */
            TextEditField nameField = new TextEditField(getActivity());

            nameField.setTitle(getString(R.string.campaign_action_email_your_name_label));
            nameField.getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            nameField.setTag(CAMPAIGN_ACTION_EMAIL_YOUR_NAME);

            mFieldKeys.add(CAMPAIGN_ACTION_EMAIL_YOUR_NAME);

            // This is not the last field, so set action as 'Next'
            nameField.getValueView().setImeOptions(EditorInfo.IME_ACTION_NEXT);

            mParentViewGroup.addView(nameField);

            /*
               Your Email
             */
            TextEditField emailField = new TextEditField(getActivity());

            emailField.setTitle(getString(R.string.campaign_action_email_your_email_label));
            emailField.getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailField.setTag(CAMPAIGN_ACTION_EMAIL_YOUR_EMAIL);

            mFieldKeys.add(CAMPAIGN_ACTION_EMAIL_YOUR_EMAIL);

            mParentViewGroup.addView(emailField);

            /*
               CC Myself
             */
            CheckBoxField ccSelfField = new CheckBoxField(getActivity());
            ccSelfField.setTitle(getString(R.string.campaign_action_email_cc_myself_label));
            ccSelfField.setTag(CAMPAIGN_ACTION_EMAIL_CC_SELF);
            mFieldKeys.add(CAMPAIGN_ACTION_EMAIL_CC_SELF);
            mParentViewGroup.addView(ccSelfField);

            /*
                Get default To and CC values from the prepared email settings
             */

            if (mPreparedEmail.recipient_type_settings != null && mPreparedEmail.recipient_type != null) {
                Map<String, JsonObject> allSettings = mPreparedEmail.recipient_type_settings;
                JsonObject settings = allSettings.get(mPreparedEmail.recipient_type);
                if (settings != null) {
                    Gson gson = new Gson();
                    String settingsString = allSettings.get(mPreparedEmail.recipient_type).toString();
                    boolean isExternalSourceEmail = false;
                    String toNames = null;
                    String toEmails = null;
                    String ccNames = null;
                    String ccEmails = null;

                    // A recipient type other than the two handled cases leaves all four values
                    // null, so the To and CC email fields are shown empty and the name fields stay
                    // hidden.
                    switch (mPreparedEmail.recipient_type) {
                        case "hardcoded":
                            // HARDCODED
                            HardCodedRecipients hardCodedRecipients = gson.fromJson(settingsString, HardCodedRecipients.class);
                            TextField testField = new TextField(getActivity());
                            testField.setTitle(getString(R.string.campaign_action_email_to_label));
                            if (hardCodedRecipients != null) {
                                toEmails = hardCodedRecipients.to;
                            }
                            if (hardCodedRecipients != null) {
                                ccEmails = hardCodedRecipients.cc;
                            }
                            break;
                        case "external_email_source":
                            // EXTERNAL EMAIL SOURCE
                            /*
                                Possible responses
                                1. Empty - Make Fresh API Call -> Add Fields
                                2. Form
                                3. List
                             */
                            if (!TextUtils.isEmpty(mToEmailListString) || mToEmailList != null) {
                                isExternalSourceEmail = true;

                                if (mToNameList != null) {
                                    toNames = TextUtils.join(", ", mToNameList);
                                    mToEmailListString = null;
                                };
                                if (mToEmailList != null) {
                                    toEmails = TextUtils.join(",", mToEmailList);
                                }

                                if (mCcNameList != null) {
                                    ccNames = TextUtils.join(", ", mCcNameList);
                                };

                                if (mCcEmailList != null) {
                                    ccEmails = TextUtils.join(",", mCcEmailList);
                                }

                                // Clearing the flag keeps later rebuilds from adding the form
                                // button once recipients are known.
                                mDisplayExternalSourceFormButton = false;

                            } else {

                                // Call external source API with basic request type
                                if (TextUtils.isEmpty(mExternalSourceFormFieldsString)) {
                                    ExternalSourceRecipients externalSourceRecipients = gson.fromJson(settingsString, ExternalSourceRecipients.class);

                                    String databaseName = "";
                                    if (getArguments().containsKey("arg_database_name")) {
                                        databaseName = getArguments().getString("arg_database_name");
                                    }

                                    mExternalSourceType = externalSourceRecipients.source_type;
                                    ExternalEmailSourceSettings externalEmailSourceSettings = externalSourceRecipients.source_settings.get(mExternalSourceType);

                                    mExternalSourceSettingsJsonString = gson.toJson(externalEmailSourceSettings);

                                    Map<String, Object> parameters = new HashMap<>();
                                    parameters.put("source_type", mExternalSourceType);
                                    parameters.put("request_type", "basic");
                                    parameters.put("source_settings", externalEmailSourceSettings);

                                    // This fragment is the listener, so the reply arrives in
                                    // onRequestComplete or onRequestFailure, and both of those
                                    // hide the progress dialog shown next.
                                    ApiClient.getInstance().externalDataSource(databaseName, parameters, this);
                                    showProgressDialog( null, getString(R.string.alert_form_retrieving_data));
                                }
                            }

                            break;
                    }


                    /*
                        To
                     */
                    TextField toNamesField = new TextField(getActivity());
                    toNamesField.setTitle(getString(R.string.campaign_action_email_to_label));
                    toNamesField.setValue(toNames);
                    toNamesField.setTag(CAMPAIGN_ACTION_EMAIL_TO_NAMES);
                    if (isExternalSourceEmail) {
                        toNamesField.setVisibility(View.VISIBLE);
                    } else {
                        toNamesField.setVisibility(View.GONE);
                    }
                    mFieldKeys.add(CAMPAIGN_ACTION_EMAIL_TO_NAMES);
                    mParentViewGroup.addView(toNamesField);

                    TextField testField1 = new TextField(getActivity());
                    testField1.setTitle(getString(R.string.campaign_action_email_to_label));
                    testField1.setValue(toEmails);
                    testField1.setTag(CAMPAIGN_ACTION_EMAIL_TO);
                    if (isExternalSourceEmail) {
                        testField1.setVisibility(View.GONE);
                    } else {
                        testField1.setVisibility(View.VISIBLE);
                    }
                    mFieldKeys.add(CAMPAIGN_ACTION_EMAIL_TO);
                    mParentViewGroup.addView(testField1);

                    /*
                        CC
                     */
                    TextField ccNamesField = new TextField(getActivity());
                    ccNamesField.setTitle(getString(R.string.campaign_action_email_cc_label));
                    ccNamesField.setValue(ccNames);
                    ccNamesField.setTag(CAMPAIGN_ACTION_EMAIL_CC_NAMES);
                    if (isExternalSourceEmail) {
                        ccNamesField.setVisibility(View.VISIBLE);
                    } else {
                        ccNamesField.setVisibility(View.GONE);
                    }
                    mFieldKeys.add(CAMPAIGN_ACTION_EMAIL_CC_NAMES);
                    mParentViewGroup.addView(ccNamesField);

                    TextField ccField = new TextField(getActivity());
                    ccField.setTitle(getString(R.string.campaign_action_email_cc_label));
                    ccField.setValue(ccEmails);
                    ccField.setTag(CAMPAIGN_ACTION_EMAIL_CC);
                    if (isExternalSourceEmail) {
                        ccField.setVisibility(View.GONE);
                    } else {
                        ccField.setVisibility(View.VISIBLE);
                    }
                    mFieldKeys.add(CAMPAIGN_ACTION_EMAIL_CC);
                    mParentViewGroup.addView(ccField);


                    /*
                        Check if form button needs to be displayed
                     */
                    if (mDisplayExternalSourceFormButton && !TextUtils.isEmpty(mExternalSourceFormFieldsString)) {
                        addExternalEmailSourceFormButton();
                    }
                }
            }

            /*
               Subject
             */
            TextField subjectField = new TextField(getActivity());
            subjectField.setTitle(getString(R.string.campaign_action_email_subject_label));
            subjectField.setValue(mPreparedEmail.subject);
            subjectField.setTag(CAMPAIGN_ACTION_EMAIL_SUBJECT);
            mFieldKeys.add(CAMPAIGN_ACTION_EMAIL_SUBJECT);
            mParentViewGroup.addView(subjectField);

            /*
               Message Body
             */
            TextField messageField = new TextField(getActivity());
            messageField.setTitle(getString(R.string.campaign_action_email_message_label));
            messageField.setValue(mPreparedEmail.body);
            messageField.setTag(CAMPAIGN_ACTION_EMAIL_BODY);
            mFieldKeys.add(CAMPAIGN_ACTION_EMAIL_BODY);
            mParentViewGroup.addView(messageField);
        }
    }

    // Add Fill Form Button
    protected void addExternalEmailSourceFormButton() {
        // Opens the external source form, where the user chooses recipients.
        ButtonField button = new ButtonField(getActivity());
        button.setText(getString(R.string.campaign_ext_email_source_form_title));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFindExternalEmailSource();
            }
        });
        mParentViewGroup.addView(button);
    }

    protected void addButton() {
        // Added by generateForm after generateFields, so the send button is always the last view
        // in the container.
        ButtonField button = new ButtonField(getActivity());
        button.setText(getString(R.string.campaign_action_email_send_button_label));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                handleSendEmail();
            }
        });
        mParentViewGroup.addView(button);
    }

    protected void generateForm() {
        // Each rebuild replaces every field and reapplies mSavedInstanceState; while that is still
        // set, saved values override the defaults that generateFields wrote.
        Timber.i("Campaign Action Email Generate form");
        generateFields();
        addButton();
        populateFields(mSavedInstanceState);
    }

    private void handleFindExternalEmailSource() {

        String databaseName = "";
        if (getArguments().containsKey("arg_database_name")) {
            databaseName = getArguments().getString("arg_database_name");
        }

        // The form fragment receives the source type, the form-fields JSON and the settings JSON.
        // Setting this fragment as its target with REQUEST_CODE_EXT_DATA_SOURCE routes the chosen
        // recipients back to onActivityResult.
        BaseModuleFragment fragment = ExternalEmailSourceFormFragment.newInstance(getString(R.string.campaign_ext_email_source_form_title), databaseName, mExternalSourceType, mExternalSourceFormFieldsString, mExternalSourceSettingsJsonString);
        fragment.setTargetFragment(this, REQUEST_CODE_EXT_DATA_SOURCE);
        mFragmentEventListener.onNewFragment(fragment, null, true);
    }

    private void populateFields(Bundle savedInstanceState) {
        // A null bundle changes nothing. Any key that is absent from the bundle sets its field to
        // "" or unchecked, replacing the value that generateFields gave it.
        if (savedInstanceState != null) {
            // Saved instance state has values; populate values
            for (String key : mFieldKeys) {
                BaseField field = (BaseField) mParentViewGroup.findViewWithTag(key);
                if (field instanceof CheckBoxField) {
                    ((CheckBoxField) field).setCheckboxState(savedInstanceState.getBoolean(key, false));
                } else if (field != null) {
                    field.setValue(savedInstanceState.getString(key, ""));
                }
            }
        }
    }

    @Override
    protected boolean showShortcutMenuItem() {
        return false;
    }

    /*
        Form Handling
     */

    protected boolean isValidForm() {
        // Only the sender email is checked: empty shows an alert naming the field's title, and an
        // address that StringUtils.isValidEmail rejects shows a format alert with the value. Every
        // other field passes unchecked. The cast is valid because the email field is created as a
        // TextEditField.
        String errorMessage = null;

        /*
            Loop through fields and validate the sender's email address
         */
        for (String key : mFieldKeys) {
            BaseField field = (BaseField) mParentViewGroup.findViewWithTag(key);
            if (field != null) {
                /*
                    If this is an email
                 */
                if (key.equals(CAMPAIGN_ACTION_EMAIL_YOUR_EMAIL)) {
                    String value = field.getValue();

                    // First check if value is empty
                    if (TextUtils.isEmpty(value)) {
                        mFragmentEventListener.onDisplayAlertDialog(
                                getString(R.string.error_dialog_title),
                                getString(R.string.error_form_value_empty, ((TextEditField) field).getTitle()));
                        return false;
                    }

                    // Check if value is a valid email address
                    else if (!StringUtils.isValidEmail(value)) {
                        errorMessage = getString(R.string.error_form_format_email, value);
                        if (!TextUtils.isEmpty(errorMessage)) {
                            mFragmentEventListener.onDisplayAlertDialog(getString(R.string.error_dialog_title), errorMessage);
                            return false;
                        }
                    }
                }

            }
        }
        return true;
    }


    /**
     * When someone clicks "Send", check for a valid form and send the action.
     * Will display progress. Will handle any errors. Will handle success text.
     */
    private void handleSendEmail() {
        // Validation runs first, and then the connection check; the request is built only when
        // both pass, and offline use only shows a snackbar.
        hideSoftKeyboard();

        // If the form is not valid, an error message is already shown
        if (!isValidForm()) {
            return;
        }

        // Before making the request, check for a connection
        if (NetworkUtils.isOnline(getActivity())) {

            showProgressDialog(null, getString(R.string.campaign_action_sending));

            String databaseName = "";
            if (getArguments().containsKey("arg_database_name")) {
                databaseName = getArguments().getString("arg_database_name");
            }

            String moduleId = "";
            if (getArguments().containsKey("arg_module_id")) {
                moduleId = getArguments().getString("arg_module_id");
            }

            String moduleRecordId = "";
            if (getArguments().containsKey(ARG_MODULE_RECORD_ID)) {
                moduleRecordId = getArguments().getString(ARG_MODULE_RECORD_ID);
            }

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("type", "prepared_email");
            parameters.put("module_id", moduleId);
            parameters.put("record_id", moduleRecordId);

            for (String key : mFieldKeys) {
                if(key.equals(CAMPAIGN_ACTION_EMAIL_TO_NAMES) || key.equals(CAMPAIGN_ACTION_EMAIL_CC_NAMES)) {
                    // These fields are for ui purposes only, skip
                    continue;
                } else {
                    // Hidden fields are still looked up, so the To and CC email values are sent
                    // even while only the names are visible.
                    BaseField field = (BaseField) mParentViewGroup.findViewWithTag(key);
                    if (field != null) {
                        if (field instanceof TextField) {
                            parameters.put(key, ((TextField)field).getValueView().getText().toString());
                        }
                        else if (field instanceof CheckBoxField) {
                            boolean isChecked = ((CheckBoxField) field).getCheckBox().isChecked();
                            parameters.put(key, isChecked);
                        }
                        else {
                            parameters.put(key, field.getValue());
                        }
                    }
                }
            }
            // The reply is handled by the CAMPAIGN_ACTION case of onRequestComplete, which also
            // hides the sending dialog.
            ApiClient.getInstance().campaignAction(databaseName, moduleId, moduleRecordId, parameters, this);
        } else {
            displaySnackbar(getActivity().getString(R.string.error_no_internet_prompt));
        }
    }

    @Override
    public void displaySnackbar(String error) {
        // Snackbars are anchored on the form container.
        displaySnackbar(mParentViewGroup, error);
    }


    /*
     *  API Requests
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that arrive once the fragment is no longer added are ignored.
        if (isAdded()) {
            if (requestCode == REQUEST_CODE_EXT_DATA_SOURCE) {

                // The result bundle is expected to hold the To and CC selections as JSON arrays of
                // name and email objects, which Gson parses into lists.
                Bundle args = data.getBundleExtra("data_bundle");

                String toResponse = args.getString(CAMPAIGN_ACTION_EMAIL_TO);
                String ccResponse = args.getString(CAMPAIGN_ACTION_EMAIL_CC);

                Type listType = new TypeToken<ArrayList<ExternalDataSourceResponse.ExternalDataSourceEmail>>() {}.getType();
                List<ExternalDataSourceResponse.ExternalDataSourceEmail> toList = new Gson().fromJson(toResponse, listType);
                List<ExternalDataSourceResponse.ExternalDataSourceEmail> ccList = new Gson().fromJson(ccResponse, listType);

                // The to list must parse, or the selection is ignored and the form stays
                // unchanged. The cc list may be absent, as in a "result" response.
                if (toList != null) {
                    // All four lists are replaced, so earlier picks are dropped. The rebuild then
                    // takes the chosen-recipients branch, because mToEmailList is no longer null.
                    mToNameList = new ArrayList<>();
                    mToEmailList = new ArrayList<>();
                    mCcNameList = new ArrayList<>();
                    mCcEmailList = new ArrayList<>();
                    for (ExternalDataSourceResponse.ExternalDataSourceEmail email : toList) {
                        mToNameList.add(email.name);
                        mToEmailList.add(email.email);
                    }

                    if (ccList != null) {
                        for (ExternalDataSourceResponse.ExternalDataSourceEmail email : ccList) {
                            mCcNameList.add(email.name);
                            mCcEmailList.add(email.email);
                        }
                    }

                    generateForm();
                }
            }
        }
    }

    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType requestType, boolean usedCachedData, BaseResponse resultObject) {
        if (isAdded()) {
            // Reply to the basic request made from generateFields.
            if (requestType == ApiClient.RequestListener.APIRequestType.EXTERNAL_DATA_SOURCE) {
                hideProgressDialog();
                ExternalDataSourceResponse dataSourceResponse = (ExternalDataSourceResponse) resultObject;

                /********************************
                 * FORM REQUEST
                 *********************************/
                if (dataSourceResponse.type.equals("form") && dataSourceResponse.data != null) {
                    Gson gson = new Gson();
                    mExternalSourceFormFieldsString = gson.toJson(dataSourceResponse.data.fields);
                    mDisplayExternalSourceFormButton = true;
                    generateForm();

                    /**************************
                     * RESULT REQUEST
                     ***************************/
                } else if (dataSourceResponse.type.equals("result") && dataSourceResponse.data != null && dataSourceResponse.data.to != null) {
                    List<ExternalDataSourceResponse.ExternalDataSourceEmail> toList = dataSourceResponse.data.to;
                    List<ExternalDataSourceResponse.ExternalDataSourceEmail> ccList = dataSourceResponse.data.cc;
                    if (toList.isEmpty()) {
                        if (canDisplayDialog(getActivity())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.campaign_ext_email_source_empty_to_list);
                            builder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().onBackPressed();
                                }
                            });
                            builder.show();
                        }
                    } else {
                        // Same list filling as in onActivityResult; the rebuild then shows the
                        // names and hides the email fields.
                        mToNameList = new ArrayList<>();
                        mToEmailList = new ArrayList<>();
                        mCcNameList = new ArrayList<>();
                        mCcEmailList = new ArrayList<>();
                        for (ExternalDataSourceResponse.ExternalDataSourceEmail email : toList) {
                            mToNameList.add(email.name);
                            mToEmailList.add(email.email);
                        }

                        // The cc list from a "result" response may be absent.
                        if (ccList != null) {
                            for (ExternalDataSourceResponse.ExternalDataSourceEmail email : ccList) {
                                mCcNameList.add(email.name);
                                mCcEmailList.add(email.email);
                            }
                        }

                        generateForm();
                    }

                    Timber.d("received email lists");
                }
            }
            else if (requestType == ApiClient.RequestListener.APIRequestType.CAMPAIGN_ACTION) {
                // Shows the server's message from the send reply, and its OK leaves the screen
                // through the activity's back handling.
                hideProgressDialog();

                // We expect an object back from the server
                CampaignActionResponse actionResponse = (CampaignActionResponse) resultObject;

                //  Show success dialog with ok button

                if (canDisplayDialog(getActivity())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(actionResponse.message);
                    builder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().onBackPressed();
                        }
                    });
                    builder.show();
                }

            }
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestListener.APIRequestType requestType, RequestError error) {
        // Both failure types, the external source request and the send, show the error message,
        // and OK goes back. So a failed basic request also leaves the screen.
        if (isAdded()) {
            hideProgressDialog();

            if (canDisplayDialog(getActivity())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(error.getMessage());
                builder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                });
                builder.show();
            }

            Timber.e("Campaign Action failed.");
        }
    }
}
