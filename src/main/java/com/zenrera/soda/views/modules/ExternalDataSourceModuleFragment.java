/*
 * Queries an external data source for a module and redisplays that module from the returned data.
 * submitQuery sends mData, and the response module is stored as temporary data with an expiry
 * before the module is shown again. With the data_only setting, the query runs as soon as the form
 * is generated, using an empty map, and errors take the whole screen instead of a dialog or
 * snackbar. Offline sends are not queued, no submit button is added, and an empty form is allowed.
 */
package com.zenrera.soda.views.modules;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.api.soda.responses.ExternalDataResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.data.model.module.ModuleSetting;
import com.zenrera.soda.utils.NetworkUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class ExternalDataSourceModuleFragment extends InputFormModuleFragment {

    /**
     * Read from the data_only setting in generateForm. It picks full-screen errors over dialogs
     * and snackbars.
     */
    private boolean mDataOnly = false;

    public ExternalDataSourceModuleFragment() {
        // Required empty public constructor
    }

    @Override
    protected boolean shouldQueueFormIfNoNetwork() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Instructions come from the first stored record's "instructions" value, rendered as HTML.
        // They are set before the parent's onStart runs.
        List<ModuleRecord> records = getModuleRecords();

        if (records != null && records.size() > 0) {
            ModuleRecord record = records.get(0);

            String instructions = record.getFieldValue("instructions");

            if (!TextUtils.isEmpty(instructions)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mInstructionsTextView.setText(Html.fromHtml(instructions, Html.FROM_HTML_MODE_COMPACT));
                } else {
                    mInstructionsTextView.setText(Html.fromHtml(instructions));
                }

                mInstructionsTextView.setVisibility(View.VISIBLE);
            }
        }

        super.onStart();
    }

    @Override
    protected void addButton() {
        //Prevent the form generator from adding a button
    }

    @Override
    protected boolean allowEmptyForm() {
        // Returns true so a module with no input fields still builds its form.
        return true;
    }

    @Override
    protected void generateForm() {
        super.generateForm();

        ModuleSetting dataOnlySetting = getModule().getSettingWithKey("data_only");

        // Without a data_only setting, mDataOnly keeps its previous value and no automatic query
        // runs.
        if (dataOnlySetting != null) {
            mDataOnly = dataOnlySetting.getBooleanValue();

            if (mDataOnly) {
                if (!NetworkUtils.isOnline(getActivity())) {
                    handleNoNetworkError();
                } else {
                    // An empty map means the automatic query carries no form values.
                    mData = new HashMap<>();
                    submitQuery();
                }
            }
        }
    }

    @Override
    protected void submitQuery() {
        String databaseName = getArguments().getString("arg_database_name");
        String moduleId = getArguments().getString("arg_module_id");

        // Offline, the progress dialog is hidden and a snackbar is shown, and mData is left as it
        // was.
        if (NetworkUtils.isOnline(getActivity())) {
            showProgressDialog(getString(R.string.alert_form_syncing), getString(R.string.alert_form_retrieving_data));

            ApiClient.getInstance().externalData(databaseName, moduleId, mData);
        } else {
            hideProgressDialog();
            displaySnackbar(mParentViewGroup, getActivity().getString(R.string.error_no_internet_prompt));
        }
    }

    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType requestType, boolean usedCachedData, BaseResponse response) {
        if (isAdded()) {
            hideProgressDialog();

            // Cleared on every result, so a later query starts from fresh data.
            mData = null;

            if (requestType == ApiClient.RequestListener.APIRequestType.EXTERNAL_DATA) {
                ExternalDataResponse externalDataResponse = (ExternalDataResponse) response;

                Module externalDataModule = externalDataResponse.module;

                if (externalDataModule != null) {
                    Timber.d("externalDataModule: " + externalDataModule.realmGet$id());

                    // A record with an empty _id gets the module id with its index appended; for
                    // example, record 2 of module "abc" becomes "abc2".
                    if (externalDataModule.realmGet$records() != null) {
                        //Generate record Ids for records that are missing them
                        for (int i = 0; i < externalDataModule.realmGet$records().size(); i++) {
                            ModuleRecord moduleRecord = externalDataModule.realmGet$records().get(i);

                            if (TextUtils.isEmpty(moduleRecord.realmGet$_id())) {
                                moduleRecord.realmSet$_id(externalDataModule.realmGet$id() + i);
                            }
                        }
                    }

                    //Save this module to temp data
                    List<Module> existingTempModules = DataManager.getInstance().getTempModules(externalDataModule.realmGet$id());

                    for (Module tempModule : existingTempModules) {
                        DataManager.getInstance().deleteTempModule(tempModule);
                    }

                    DataManager.getInstance().saveTempModule(externalDataModule);

                    boolean forceDataReset = false;

                    if (getModule() != null) {
                        ModuleSetting ttl = getModule().getSettingWithKey("ttl_s");

                        // The default is 30 seconds, and an unreadable ttl_s value keeps that
                        // default. Expiry is now plus ttl times 1000; for example, a ttl_s of 60
                        // gives now + 60000 ms. The long multiplier keeps the product from
                        // overflowing an int.
                        int ttlSeconds = 30;

                        if (ttl != null) {
                            try {
                                ttlSeconds = ttl.getIntegerValue();
                            } catch (Throwable e) {
                                Timber.e(e, "Invalid ttl number format");
                            }
                        }

                        long expiryMillis = Calendar.getInstance().getTimeInMillis() + (ttlSeconds * 1000L);

                        Timber.d("Setting expiry to " + expiryMillis + " ms");

                        setTempModuleExpiry(externalDataModule.realmGet$id(), expiryMillis);

                        ModuleSetting forceDataResetSetting = getModule().getSettingWithKey("force_data_reset");

                        if (forceDataResetSetting != null) {
                            forceDataReset = forceDataResetSetting.getBooleanValue();
                        }

                    }

                    // force_data_reset makes the listener reshow the module. Otherwise a new
                    // instance of the module is pushed onto the back stack.
                    if (forceDataReset) {
                        mFragmentEventListener.onReShowModule(getArguments().getString("arg_database_name"), getArguments().getString("arg_module_id"));
                    } else {

                        Fragment moduleFragment = BaseModuleFragment.newModuleInstance(getArguments().getString("arg_database_name"), getArguments().getString("arg_module_id"), true);

                        mFragmentEventListener.onNewFragment(moduleFragment, getArguments().getString("arg_module_id"), true);
                    }
                } else {
                    // A response with no module gives a full-screen error in data-only mode and an
                    // alert dialog otherwise.
                    if (mDataOnly) {
                        displayFullScreenError(getString(R.string.error_external_data_no_module));
                    } else {
                        mFragmentEventListener.onDisplayAlertDialog(getString(R.string.error_dialog_title), getString(R.string.error_external_data_no_module));
                    }
                }
            }
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestListener.APIRequestType requestType, RequestError requestError) {
        if (isAdded()) {
            hideProgressDialog();

            // In data-only mode the fixed no-module message is shown full screen rather than the
            // request's own error.
            if (mDataOnly) {
                displayFullScreenError(getString(R.string.error_external_data_no_module));
            } else {
                mFragmentEventListener.onDisplayAlertDialog(getString(R.string.error_dialog_title), requestError.getMessage());
            }

            mData = null;
        }
    }

    @Override
    public void displaySnackbar(String message) {
        // In data-only mode, any one-argument snackbar message becomes a full-screen error.
        if (mDataOnly) {
            displayFullScreenError(message);
        } else {
            super.displaySnackbar(message);
        }
    }

    @Override
    protected void handleFormQueueStatusUpdate(String formQueueStatus) {
    }
}
