package com.zenrera.soda.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.addons.AddOns;
import com.zenrera.soda.data.model.addons.Form;
import com.zenrera.soda.data.model.entity.EntityData;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.views.modules.InputFormModuleFragment;

import java.util.ArrayList;

/**
 * Screen for an entity add-on form about one record. The meeting request button of a record's
 * details opens it: the add-on form of that type (entity_data.add_ons) is shown as a form, and on
 * submit its values are sent with send-data for the record's module, the add-on type as module
 * type, and the record's id and module id. After the server confirms, a "form sent" dialog closes
 * the screen.
 */
public class AddOnsActivity extends BaseActivity {
    private static final String EXTRA_DATABASE_NAME = "extra_database_name";
    private static final String EXTRA_MODULE_ID = "extra_module_id";
    private static final String EXTRA_ADD_ON_TYPE = "extra_add_on_type";
    private static final String EXTRA_RECORD_ID = "extra_record_id";
    private static final String EXTRA_RECORD_MODULE_ID = "extra_record_module_id";

    private CoordinatorLayout mCoordinatorLayout;

    public static Intent createMeetingRequestIntent(Activity activity, String databaseName, String moduleId,
                                                    String addOnType, String recordId, String recordModuleId) {
        Intent intent = new Intent(activity, AddOnsActivity.class);
        intent.putExtra(EXTRA_DATABASE_NAME, databaseName);
        intent.putExtra(EXTRA_MODULE_ID, moduleId);
        intent.putExtra(EXTRA_ADD_ON_TYPE, addOnType);
        intent.putExtra(EXTRA_RECORD_ID, recordId);
        intent.putExtra(EXTRA_RECORD_MODULE_ID, recordModuleId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the login layout for its toolbar, coordinator layout and content container.
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.navTitleColor));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.navBackgroundColor));
        setSupportActionBar(toolbar);
        // The action bar is non-null right after setSupportActionBar. Up navigation finishes the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCoordinatorLayout = findViewById(R.id.coordinator_layout);

        // After a recreation the fragment manager restores the form itself.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // The form is looked up in the current entity data, not carried in the intent.
            Form form = getAddOnForm(intent.getStringExtra(EXTRA_ADD_ON_TYPE));
            if (form != null) {
                AddOnFormFragment fragment = AddOnFormFragment.newInstance(form.realmGet$name(),
                        intent.getStringExtra(EXTRA_DATABASE_NAME),
                        intent.getStringExtra(EXTRA_MODULE_ID),
                        intent.getStringExtra(EXTRA_ADD_ON_TYPE),
                        intent.getStringExtra(EXTRA_RECORD_ID),
                        intent.getStringExtra(EXTRA_RECORD_MODULE_ID));
                GeneralUtils.replaceFragment(getFragmentManager(), FRAGMENT_CONTENT_ID, fragment, null, false, null);
            } else {
                // With no form of that type, the screen stays open but empty and shows a message.
                displaySnackbar(getString(R.string.general_no_content_generic));
            }
        }
    }

    /**
     * The entity's add-on form of the given type, or null when the entity data has none.
     */
    private static Form getAddOnForm(String addOnType) {
        // Shared by the activity and the fragment, so both resolve the same form for a type.
        EntityData entityData = DataManager.getInstance().getEntityData();
        AddOns addOns = (entityData != null) ? entityData.realmGet$add_ons() : null;
        return (addOns != null) ? addOns.getForm(addOnType) : null;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onDisplayAlert(String message) {
        // Alerts become snackbars on the coordinator layout from getSnackbarParentView.
        displaySnackbar(message);
    }

    @Override
    public void onDisplayAlertDialog(String title, String message) {
        // Showing a dialog while the activity finishes can throw, so the alert is dropped.
        if (isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // An empty title leaves the dialog with the message only.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.general_ok), null);
        builder.show();
    }

    @Override
    protected View getSnackbarParentView() {
        return mCoordinatorLayout;
    }

    /**
     * The add-on form: the form's fields laid out and validated by InputFormModuleFragment (it
     * has no module of its own, so the fields come from the add-on form), sent as described above.
     */
    public static class AddOnFormFragment extends InputFormModuleFragment {
        private static final String ARG_ADD_ON_DATABASE_NAME = "arg_add_on_database_name";
        private static final String ARG_ADD_ON_MODULE_ID = "arg_add_on_module_id";
        private static final String ARG_ADD_ON_TYPE = "arg_add_on_type";
        private static final String ARG_ADD_ON_RECORD_ID = "arg_add_on_record_id";
        private static final String ARG_ADD_ON_RECORD_MODULE_ID = "arg_add_on_record_module_id";

        static AddOnFormFragment newInstance(String title, String databaseName, String moduleId, String addOnType,
                                             String recordId, String recordModuleId) {
            AddOnFormFragment fragment = new AddOnFormFragment();
            Bundle args = new Bundle();
            // The module arguments of BaseModuleFragment stay unset: the form is not the record
            // module's form.
            args.putString(ARG_TITLE, title);
            // Keys of this fragment's own, read back in onCreate and submitQuery.
            args.putString(ARG_ADD_ON_DATABASE_NAME, databaseName);
            args.putString(ARG_ADD_ON_MODULE_ID, moduleId);
            args.putString(ARG_ADD_ON_TYPE, addOnType);
            args.putString(ARG_ADD_ON_RECORD_ID, recordId);
            args.putString(ARG_ADD_ON_RECORD_MODULE_ID, recordModuleId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // A fresh list on each create, filled before super.onCreate, so the base fragment sets
            // up with the add-on form's fields and a recreation does not duplicate them.
            mFields = new ArrayList<>();
            // Looked up again here, so after a recreation the fields come from the current entity
            // data.
            Form form = getAddOnForm(getArguments().getString(ARG_ADD_ON_TYPE));
            if (form != null && form.realmGet$fields() != null) {
                for (Object field : form.realmGet$fields()) {
                    // The form's field list is walked as plain objects, hence the cast.
                    mFields.add((ModuleField) field);
                }
            }

            super.onCreate(savedInstanceState);
        }

        @Override
        protected void addButton() {
            // The form's own submit button sends it (handleSubmitGroup, then submitQuery).
        }

        @Override
        protected void submitQuery() {
            Bundle args = getArguments();
            // Added to the form values so the server knows which record the add-on is about. These
            // overwrite any form field with the same name.
            mData.put("record_id", args.getString(ARG_ADD_ON_RECORD_ID));
            mData.put("record_module_id", args.getString(ARG_ADD_ON_RECORD_MODULE_ID));

            showProgressDialog(getString(R.string.alert_form_title), null);
            // The add-on type goes in the module type position. The reply arrives in
            // onRequestComplete.
            ApiClient.getInstance().sendData(args.getString(ARG_ADD_ON_DATABASE_NAME),
                    args.getString(ARG_ADD_ON_MODULE_ID), args.getString(ARG_ADD_ON_TYPE), mData, this);
        }

        @Override
        public void onRequestComplete(ApiClient.RequestListener.APIRequestType type, boolean usedCachedData, BaseResponse response) {
            // Other request types are left to the base fragment.
            if (type != ApiClient.RequestListener.APIRequestType.SEND_DATA) {
                super.onRequestComplete(type, usedCachedData, response);
                return;
            }
            // The fragment may have been detached while the request ran, and getActivity() would
            // then be null.
            if (!isAdded()) {
                return;
            }
            hideProgressDialog();
            // When no dialog can be shown, the progress dialog is still hidden and the screen
            // stays open.
            if (canDisplayDialog(getActivity())) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.alert_form_sent))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the whole screen, not just the form.
                                getActivity().finish();
                            }
                        })
                        .show();
            }
        }

        /**
         * A request is sent only online, and a failed one is reported rather than queued: the
         * submission queue belongs to form modules.
         */
        @Override
        protected boolean shouldQueueFormIfNoNetwork() {
            return false;
        }
    }
}
