package com.zenrera.soda.views;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.api.soda.responses.ExternalDataSourceResponse;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.views.modules.CampaignActionEmailFragment;
import com.zenrera.soda.views.modules.InputFormModuleFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects form input and asks the external data source endpoint for recipient emails. The to and
 * cc lists go back to the CampaignActionEmailFragment that launched it.
 */
public class ExternalEmailSourceFormFragment extends InputFormModuleFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private static final String ARG_SOURCE_TYPE = "arg_source_type";
    private static final String ARG_FORM_FIELDS_JSON = "arg_form_fields_json";
    private static final String ARG_SOURCE_SETTINGS_JSON = "arg_source_settings_json";

    /**
     * Fields and source settings travel as JSON strings; onCreate and submitQuery parse them.
     */
    public static ExternalEmailSourceFormFragment newInstance(String title, String database, String sourceType, String fieldsJson, String sourceSettingsJson) {
        ExternalEmailSourceFormFragment fragment = new ExternalEmailSourceFormFragment();

        Bundle args = new Bundle();
        args.putString("arg_title", title);
        args.putString("arg_database_name", database);
        args.putString(ARG_SOURCE_TYPE, sourceType);
        args.putString(ARG_FORM_FIELDS_JSON, fieldsJson);
        args.putString(ARG_SOURCE_SETTINGS_JSON, sourceSettingsJson);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Need to parse the form fields' json data into the fields before super onCreate
        // because super onCreate processes the fields.
        String fieldsJson = "";
        if (getArguments().containsKey(ARG_FORM_FIELDS_JSON)) {
            fieldsJson = getArguments().getString(ARG_FORM_FIELDS_JSON);
        }
        // Setup so the super has the fields needed to create the form views
        Type listType = new TypeToken<ArrayList<ModuleField>>(){}.getType();
        // With no fields argument, the empty string makes Gson return null, so mFields ends up
        // null.
        mFields = new Gson().fromJson(fieldsJson, listType);

        super.onCreate(savedInstanceState);

        // Don't allow options menu
        setHasOptionsMenu(false);
    }

    @Override
    public void onStart() {
        // Set instructions
        mInstructionsTextView.setText(getActivity().getString(R.string.campaign_ext_email_source_form_instructions));
        mInstructionsTextView.setVisibility(View.VISIBLE);

        // Instructions are set before super.onStart runs.
        super.onStart();
    }

    @Override
    protected void addButton() {
        // Intentionally no button is added for this form.
    }

    @Override
    protected void submitQuery() {
        // Check network, update UI
        if (NetworkUtils.isOnline(getActivity())) {
            // Show progress dialog
            showProgressDialog(getString(R.string.alert_form_title),getString(R.string.alert_form_retrieving_data));

            // Fetch the database name from the database name argument
            String databaseName = "";
            if (getArguments().containsKey("arg_database_name")) {
                databaseName = getArguments().getString("arg_database_name");
            }

            // Fetch the source type
            String sourceType = "";
            if (getArguments().containsKey(ARG_SOURCE_TYPE)) {
                sourceType = getArguments().getString(ARG_SOURCE_TYPE);
            }

            // Fetch the source settings
            String sourceSettingsJson = "";
            if (getArguments().containsKey(ARG_SOURCE_SETTINGS_JSON)) {
                sourceSettingsJson = getArguments().getString(ARG_SOURCE_SETTINGS_JSON);
            }

            // With no source settings nothing is posted, so the progress dialog shown above is
            // hidden again right away.
            if (!TextUtils.isEmpty(sourceSettingsJson)) {
                // Parse the source settings json into a JsonObject that can be passed on an api call
                JsonParser parser = new JsonParser();
                // Throws if the settings are not a JSON object.
                JsonObject jsonObject = parser.parse(sourceSettingsJson).getAsJsonObject();

                // Configure data to be submitted.
                mData.put("source_type", sourceType);
                mData.put("request_type", "form");
                mData.put("source_settings", jsonObject);

                // Post data to external data source endpoint
                ApiClient.getInstance().externalDataSource(databaseName, mData, this);
            } else {
                hideProgressDialog();
            }
        } else {
            // Alert about no internet
            hideProgressDialog();
            displaySnackbar(mParentViewGroup, getActivity().getString(R.string.error_no_internet_prompt));
        }
    }

    @Override
    protected boolean shouldQueueFormIfNoNetwork() {
        // Returns false: this lookup needs a live response, so it is never queued offline.
        return false;
    }

    @Override
    protected void handleFormQueueStatusUpdate(String message) {
        // Intentionally blank
    }

    @Override
    protected boolean allowEmptyForm() {
        // Returns true, so submission is allowed even when no field has a value.
        return true;
    }

    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType requestType, boolean usedCachedData, BaseResponse response) {
        hideProgressDialog();
        // Cleared so a later submit starts from fresh data.
        mData = null;

        if (requestType == ApiClient.RequestListener.APIRequestType.EXTERNAL_DATA_SOURCE) {
            ExternalDataSourceResponse externalDataSourceResponse = (ExternalDataSourceResponse) response;

            // Comparing type this way throws if the response has no type.
            if (externalDataSourceResponse.type.equals("form") && externalDataSourceResponse.data != null) {
                // If the response data type is form with data, the backend does not have
                // enough information to look up who to email, so warn the user.
                mFragmentEventListener.onDisplayAlertDialog(null, getString(R.string.campaign_ext_email_source_insufficient_data));
            } else if (externalDataSourceResponse.type.equals("result") && externalDataSourceResponse.data != null && externalDataSourceResponse.data.to != null) {
                // Otherwise, the response type is result with to and cc email lists; pass them
                // on to the target fragment this form was launched from.

                List<ExternalDataSourceResponse.ExternalDataSourceEmail> toList = externalDataSourceResponse.data.to;
                List<ExternalDataSourceResponse.ExternalDataSourceEmail> ccList = externalDataSourceResponse.data.cc;

                // Ensure there is a to list with at least one email, without at least one to email, we can't do anything
                // with the external emails
                if (toList.isEmpty()) {
                    mFragmentEventListener.onDisplayAlertDialog(null, getString(R.string.campaign_ext_email_source_empty_to_list));
                } else {
                    // Convert the lists back to json formatted strings that can
                    // be parsed by the target screen's logic.
                    Gson gson = new Gson();

                    // Hand the data to the target CampaignActionEmailFragment via onActivityResult
                    Fragment targetFragment = getTargetFragment();
                    // Results are delivered only when the target is a CampaignActionEmailFragment.
                    // Otherwise the screen stays open and nothing is shown.
                    if (targetFragment instanceof CampaignActionEmailFragment) {
                        Intent data = new Intent(getActivity(), CampaignActionEmailFragment.class);
                        // Pass the to and cc list in.
                        Bundle bundle = new Bundle();
                        bundle.putString("to", gson.toJson(toList));
                        bundle.putString("cc", gson.toJson(ccList));
                        data.putExtra("data_bundle", bundle);

                        // Leave this screen first, so the target is back on screen to take the result
                        getFragmentManager().popBackStackImmediate();

                        // Then, just on activity result with the data
                        targetFragment.onActivityResult(getTargetRequestCode(), 500006, data);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestListener.APIRequestType requestType, RequestError error) {
        hideProgressDialog();
        mFragmentEventListener.onDisplayAlertDialog(getString(R.string.error_dialog_title), error.getMessage());
        // Cleared so the next submit rebuilds the request data.
        mData = null;
    }
}
