/*
 * Builds an input form at runtime from a module's field definitions, lets the user fill it in, and
 * sends the collected values to the server, offering to queue them when the network is missing or
 * a retryable error occurs. generateForm first resets the shared maps and creates detached views
 * to register every field and seed mFormInputValue. It then fetches server-supplied option lists
 * one field at a time through queryDynamicData, and only then does createFormViews lay out the
 * groups, link buttons and submit button. Edits come back through onViewDataChanged, which stores
 * the latest value and re-queries or rebuilds when other fields depend on the edited key, so each
 * rebuild restores values from mFormInputValue. On submit, the displayed fields are validated and
 * copied into mData, photos are encoded after a short delay, and product forms detour through a
 * price lookup and a payment screen, while a hidden GPS field is kept filled from location
 * updates.
 */
package com.zenrera.soda.views.modules;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.ApiClient.RequestListener.APIRequestType;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.api.soda.responses.DynamicDataResponse;
import com.zenrera.soda.api.soda.responses.PaymentsGetProductsResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.QueuedSubmissionManager;
import com.zenrera.soda.data.model.entity.EntityData;
import com.zenrera.soda.data.model.locationlinks.LocationLinkModuleLink;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleDataItem;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleFieldDependency;
import com.zenrera.soda.data.model.module.ModuleFieldValue;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.data.model.modulelinks.ModuleLink;
import com.zenrera.soda.data.model.modulelinks.ModuleLinkButton;
import com.zenrera.soda.data.model.queuedsubmissions.FormQueue;
import com.zenrera.soda.data.model.queuedsubmissions.QueuedFormSubmission;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.PaymentsUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.PaymentFormFragment;
import com.zenrera.soda.views.QueuedSubmissionDetailsFragment;
import com.zenrera.soda.views.SodaApp;
import com.zenrera.soda.views.fields.BaseField;
import com.zenrera.soda.views.fields.ButtonField;
import com.zenrera.soda.views.fields.CheckBoxArrayField;
import com.zenrera.soda.views.fields.CheckBoxField;
import com.zenrera.soda.views.fields.ModuleLinkField;
import com.zenrera.soda.views.fields.MultiPhotoField;
import com.zenrera.soda.views.fields.MultiSelectListField;
import com.zenrera.soda.views.fields.PhotoField;
import com.zenrera.soda.views.fields.PickerField;
import com.zenrera.soda.views.fields.SectionHeaderField;
import com.zenrera.soda.views.fields.SelectListField;
import com.zenrera.soda.views.fields.SeparatorField;
import com.zenrera.soda.views.fields.TextEditField;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import timber.log.Timber;

/**
 * Registers itself as the DataChangeListener of each field view built in createFieldView, so every
 * edit lands in onViewDataChanged. Location tracking, module and record lookup, progress dialogs
 * and request callbacks are inherited.
 */
public class InputFormModuleFragment extends BaseLocationModuleFragment implements BaseField.DataChangeListener {

    /*--------------------------------------------------------------
     * Constants
     --------------------------------------------------------------*/
    public static final String ARG_PRESERVED_FORM_DATA = "preserved_form_data";

    /*--------------------------------------------------------------
     * Static Vars
     --------------------------------------------------------------*/
    public static final int REQUEST_CODE_PROCESS_PAYMENT = 500005;

    /*--------------------------------------------------------------
     * Member Variables
     --------------------------------------------------------------*/
    protected LinearLayout mParentViewGroup;
    protected ImageView mLogoImageView;
    protected TextView mInstructionsTextView;
    protected ScrollView mFormContentScrollView;
    protected LinearLayout mDynamicDataErrorView;
    protected TextView mDynamicDataErrorMessageTv;
    protected Button mDynamicDataErrorRetryButton;
    /**
     * Status text shown only by displayFullScreenError.
     */
    protected TextView mStatusView;

    // GPS
    protected TextEditField textFieldGPS = null;

    /**
     * Set when the gps_submit button is pressed before any location is known. While it is set,
     * onLocationMonitoringStarted shows a waiting dialog and onLocationUpdate submits once a fix
     * arrives; submitGPSQuery clears it.
     */
    protected boolean mPendingGPSSubmit = false;
    /**
     * Holds the most recently created submit-type button, whether or not its key is gps_submit.
     * onCreateView checks it only for null when choosing the argument to checkLocationSettings.
     */
    protected ButtonField btnFieldGPSSubmit = null;

    // Form Fields
    protected List<ModuleField> mFields = null;
    /**
     * Every field registered by processAndCreateFieldView, keyed by its key; subfield copies
     * appear under dotted keys such as "address.street" beside their parent "address".
     * getFormField, shouldDisplayField and configureDependencyHandling read it, and
     * preProcessFormFields replaces it on each build.
     */
    protected Map<String, ModuleField> mAllProcessedFormFieldsMap = null;
    /**
     * Views created during preprocessing, keyed by field key. The layout gets separate instances
     * from addFieldViewToContainer, and lookups by key go through getFormFieldView instead.
     */
    protected Map<String, BaseField> mAllProcessedFieldViewsMap = null;
    /**
     * Payload for the current submission, replaced by handleSubmit, handleSubmitGroup and
     * handleSubmitGPS. It stays in place after checkOut, so the product price total and
     * handleSubmitAfterPaymentSuccess read the same values.
     */
    protected Map<String, Object> mData;
    /**
     * Keys that some field lists among its dependencies; an edit to one of them rebuilds the whole
     * layout so that shouldDisplayField is evaluated again.
     */
    protected HashSet<String> mDependencyFieldKeys = null;
    /**
     * Keys named as values_api_key by dynamic-data fields; an edit to one of them marks the fields
     * that name it as needing fresh options and starts queryDynamicData.
     */
    protected HashSet<String> mDynamicDataDependencyFieldKeys = null;
    /**
     * All fields with use_values_api set, kept so onViewDataChanged can find which of them depend
     * on an edited key.
     */
    protected HashSet<ModuleField> mAllDynamicDataFields = null;
    /**
     * Dynamic-data fields still waiting for server options. queryDynamicData takes one element at
     * a time and onRequestComplete removes it, so the set drains to empty before createFormViews
     * runs; a failed request leaves its field here so Retry asks again.
     */
    protected HashSet<ModuleField> mDynamicDataFieldsNeedValue = null;
    /**
     * The field whose dynamic-data request is in flight. While it is non-null, queryDynamicData
     * starts no second request and goes straight to createFormViews; onRequestComplete reads its
     * key to file the response.
     */
    protected ModuleField mQueryingDynamicDataField = null;

    /**
     * Server option lists keyed by field key, stored from DynamicDataResponse values and handed to
     * select-list, checkbox-array and multi-select views when they are created.
     */
    protected Map<String, Object> mDynamicModuleFieldValues;

    /**
     * Photo and multi-photo views in the order addFieldViewToContainer drew them. Each is
     * constructed with mPhotoFieldCount before that counter is incremented, so its list position
     * equals that number; onPhotoReturned treats the picker's type as this position.
     */
    protected List<PhotoField> mPhotoFields = null;
    /**
     * Running count of photo views drawn in the current generateFields pass, reset to 0 at its
     * start.
     */
    protected int mPhotoFieldCount = 0;
    /**
     * Survives layout rebuilds within one generateForm, which is how createFieldView restores
     * typed input. saveFormDataInBundle copies it whole when the module has an id.
     */
    protected Map<String, String> mFormInputValue = null;  // Keep the latest value for a field

    /**
     * Raised after a subfield array is drawn, so the next displayed field that is not itself a
     * subfield array gets a SeparatorField before it; cleared once used and at the start of
     * generateFields.
     */
    protected boolean mAddSeparator;
    /**
     * True when any submitted photo field holds a picture. It selects the delayed encoding path
     * and the photo-sending progress message in submitForm, and it is read again after payment.
     */
    protected boolean mImageIncluded = false;

    /**
     * Last snackbar shown, kept so a text field gaining focus can dismiss it.
     */
    private Snackbar mSnackbar;
    /**
     * PRODUCT_LIST fields that were actually drawn. checkOut sends one product entry per field,
     * and the price total in onRequestComplete sums over them.
     */
    private List<ModuleField> mProductListFields = null;
    // Queueing
    protected ImageView mImageViewQueueStatus;
    protected TextView mTextViewOpenDetails;
    protected TextView mTextViewQueueStatus;
    protected RelativeLayout mQueueStatusContainer;
    /**
     * Links whose button before_key is "__submit__", drawn just above the submit button.
     */
    private List<ModuleLink> mBeforeSubmitModuleLinks;
    /**
     * Links with no before_key, drawn after the submit button.
     */
    private List<ModuleLink> mEndModuleLinks;

    /**
     * Displayed fields per group number, filled by addFieldViewToContainer only for fields that
     * pass shouldDisplayField. Validation and submission read from here, so hidden fields are
     * neither checked nor sent.
     */
    protected Map<Integer, List<ModuleField>> mGroupMapDisplayedFields;

    /**
     * Set whenever an EXTERNAL_SIGN_IN_BUTTON field gets a view, and reset at the start of
     * generateFields.
     */
    protected boolean mHasExternalSignInButton;

    /**
     * The most recent text field added to the layout, updated in addFieldViewToContainer.
     */
    protected TextEditField mLastEditField;

    /**
     * Values to restore, taken from real saved state or from the preserved-arguments bundle.
     * populateFieldsFromSavedInstance applies them once and then sets this to null.
     */
    private Bundle mSavedInstanceState;
    /**
     * Same object as this, passed to photo views as their fragment.
     */
    private Fragment mFragment;

    /*--------------------------------------------------------------
     * Life cycle
     --------------------------------------------------------------*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // All views are looked up before generateForm, because it fills mParentViewGroup and, when
        // offline, may show the dynamic-data error panel synchronously.
        View rootView = inflater.inflate(R.layout.fragment_input_form_module, container, false);

        mParentViewGroup = rootView.findViewById(R.id.container);
        mLogoImageView = rootView.findViewById(R.id.logo);
        mInstructionsTextView = rootView.findViewById(R.id.instructions);
        // Link movement makes links inside the instructions text clickable.
        mInstructionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mFormContentScrollView = rootView.findViewById(R.id.sv_form_content);
        mDynamicDataErrorView = rootView.findViewById(R.id.ll_error_retry);
        mDynamicDataErrorMessageTv = rootView.findViewById(R.id.tv_error_message);
        mDynamicDataErrorRetryButton = rootView.findViewById(R.id.btn_retry);

        mStatusView = rootView.findViewById(R.id.tv_status);

        // Real saved state wins. Otherwise the bundle stored in the arguments under
        // ARG_PRESERVED_FORM_DATA by onDestroyView or checkOut is used, so returning from the back
        // stack or from payment refills the form in onResume.
        if (savedInstanceState != null) {
            mSavedInstanceState = savedInstanceState;
        } else if (getArguments() != null) {
            mSavedInstanceState = getArguments().getBundle(ARG_PRESERVED_FORM_DATA);
        }

        mFragment = this;

        String logoUri = null;

        // The logo is loaded only when the entity data has a non-empty app_logo; otherwise the
        // view keeps its layout image, and onResume decides whether it shows at all.
        EntityData entityData = DataManager.getInstance().getEntityData();
        if (entityData != null) {
            logoUri = entityData.realmGet$app_logo();
        }

        if (!TextUtils.isEmpty(logoUri)) {
            Picasso.get()
                    .load(logoUri)
                    .placeholder(R.drawable.company_logo)
                    .into(mLogoImageView);
        }

        // generateForm must run before the location check, because creating the GPS field's view
        // is what sets textFieldGPS, and locationServicesRequired tests that.
        generateForm();

        // Settings are checked only when a GPS field exists and services are not known to be on.
        // The argument is false when a submit button exists and true otherwise.
        if (locationServicesRequired() && (mLocationServicesEnabled == null || !mLocationServicesEnabled)) {
            if (btnFieldGPSSubmit != null) {
                checkLocationSettings(false);
            } else {
                checkLocationSettings(true);
            }
        }

        // Form queue status util
        mQueueStatusContainer = rootView.findViewById(R.id.queue_status_container);
        // These are located before updateFormQueueStatusBar runs, because it sets their colour,
        // text and visibility.
        mImageViewQueueStatus = rootView.findViewById(R.id.status_image);
        mTextViewQueueStatus = rootView.findViewById(R.id.status_message);
        mTextViewOpenDetails = rootView.findViewById(R.id.tv_view_details);
        updateFormQueueStatusBar();

        // The inherited footer is hidden on this screen whenever the layout provides one.
        mFooterView = rootView.findViewById(R.id.footer);

        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Location is tracked only when the form has a GPS field, whose hidden text view
     * createFieldView stores in textFieldGPS and which is filled with "latitude,longitude";
     * locationServicesRequired uses the same test.
     */
    @Override
    protected boolean locationMonitoringRequired() {
        return textFieldGPS != null;
    }

    @Override
    protected boolean locationServicesRequired() {
        return textFieldGPS != null;
    }

    /**
     * The brand logo shows only when the first module record has show_brand_logo set to true.
     * Saved values are restored here, after onCreateView has built the views they are written
     * into.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean showBrandLogo = false;

        List<ModuleRecord> moduleRecords = getModuleRecords();

        if (moduleRecords != null && moduleRecords.size() > 0) {
            ModuleRecord moduleRecord = moduleRecords.get(0);
            showBrandLogo = StringUtils.booleanValue(moduleRecord.getFieldValue("show_brand_logo"));
        }

        mLogoImageView.setVisibility(showBrandLogo ? View.VISIBLE : View.GONE);

        populateFieldsFromSavedInstance();

    }

    /**
     * Dismisses any progress dialog before pausing, so none is left showing when the fragment
     * leaves the screen.
     */
    @Override
    public void onPause() {
        hideProgressDialog();
        super.onPause();
    }

    /**
     * Nothing is preserved when the fragment has no arguments, since there is no bundle to hold
     * the values.
     */
    @Override
    public void onDestroyView() {
        // While the fragment waits on the back stack, its input is kept in the arguments, as
        // checkOut keeps it, and onCreateView reads it back through ARG_PRESERVED_FORM_DATA.
        if (getArguments() != null) {
            Bundle preserved = new Bundle();
            saveFormDataInBundle(preserved);
            getArguments().putBundle(ARG_PRESERVED_FORM_DATA, preserved);
        }
        super.onDestroyView();
    }

    /**
     * Keeps outState as the pending restore bundle as well, so a later onResume on this same
     * instance applies it again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveFormDataInBundle(outState);
        mSavedInstanceState = outState;
    }

    /**
     * Uses two sources. Without a module id it reads the current view values of mFields and skips
     * empty ones; a missing key later restores as an empty entry. With a module id it copies every
     * entry of mFormInputValue, dotted subfield keys included. Values are always stored as strings
     * under the field key.
     */
    private void saveFormDataInBundle(Bundle outState) {
        if (getModule() == null || TextUtils.isEmpty(getModule().realmGet$id())) {
            List<ModuleField> fields = mFields;

            if (mParentViewGroup != null) {
                for (ModuleField field : fields) {
                    BaseField view = getFormFieldView(field.realmGet$key());

                    if (view != null) {
                        String value = view.getValue();

                        if (!TextUtils.isEmpty(value)) {
                            outState.putString(field.realmGet$key(), value);
                        }
                    }
                }
            }
        } else {
            for (Map.Entry<String, String> cursor : mFormInputValue.entrySet()) {
                outState.putString(cursor.getKey(), cursor.getValue());
            }
        }
    }

    /**
     * Records the edit and then decides what must change. If the key feeds a dynamic-data field,
     * those fields rejoin mDynamicDataFieldsNeedValue and queryDynamicData fetches them before
     * rebuilding; a key that is both kinds takes only this branch, which still ends in
     * createFormViews. Otherwise, if other fields depend on the key, the layout is rebuilt from
     * mFormInputValue. Example: editing "country" when "region" has values_api_key "country"
     * re-queries the options for region.
     */
    @Override
    public void onViewDataChanged(BaseField view) {
        ModuleField field = view.getModuleField();

        if (field != null && field.realmGet$key() != null) {
            mFormInputValue.put(field.realmGet$key(), view.getValue());

            if (mDynamicDataDependencyFieldKeys.contains(field.realmGet$key())) {
                for (ModuleField dynamicField : mAllDynamicDataFields) {
                    if (!TextUtils.isEmpty(dynamicField.realmGet$values_api_key()) && dynamicField.realmGet$values_api_key().equals(field.realmGet$key())) {
                        mDynamicDataFieldsNeedValue.add(dynamicField);
                    }
                }

                queryDynamicData();
            } else if (mDependencyFieldKeys.contains(field.realmGet$key())) {
                createFormViews();
            }
        }
    }

    /**
     * Formats the last fix as "latitude,longitude", for example "51.5,-0.12", and returns an empty
     * string when no location is known yet.
     */
    private String getGPSLocationHelper() {
        String gpsLocation = "";
        if (mLastLocation != null) {
            gpsLocation = String.valueOf(mLastLocation.getLatitude()) + "," +
                    String.valueOf(mLastLocation.getLongitude());
            Timber.d("GPS location: " + gpsLocation);
        }

        return gpsLocation;
    }

    /**
     * The waiting dialog appears only while a GPS submit is held back for a location.
     */
    @Override
    protected void onLocationMonitoringStarted() {

        if (mPendingGPSSubmit) {
            showProgressDialog(getString(R.string.alert_form_title), getString(R.string.alert_form_determining_location));
        }
    }

    /**
     * Every fix refreshes the hidden GPS field. A held GPS submit is sent on the first non-null
     * location, and submitGPSQuery clears the pending flag so later fixes do not send it again.
     */
    @Override
    protected void onLocationUpdate() {
        super.onLocationUpdate();

        if (textFieldGPS != null) {
            textFieldGPS.setValue(getGPSLocationHelper());
        }

        if (mPendingGPSSubmit) {
            hideProgressDialog();

            if (mLastLocation != null) {
                submitGPSQuery();
            }
        }
    }

    /**
     * Tracking starts only for forms with a GPS field; the isAdded check skips the work once the
     * fragment is detached.
     */
    @Override
    protected void onLocationServicesEnabled() {
        if (locationMonitoringRequired() && isAdded()) {
            startLocationMonitoring();
        }
    }

    /**
     * Warns only when the form needs location and the fragment is still attached.
     */
    @Override
    protected void onLocationServicesNotEnabled() {
        if (locationServicesRequired() && isAdded()) {
            displaySnackbar(getString(R.string.form_location_services_denied_msg));
        }
    }

    /**
     * Payment results go to handleSubmitAfterPaymentSuccess whatever the resultCode is. Every
     * result is also passed to EasyImage, whose callbacks deliver picked photos or clean up
     * cancelled captures.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PROCESS_PAYMENT) {
            handleSubmitAfterPaymentSuccess();
        }

        EasyImage.handleActivityResult(requestCode, resultCode, data, getActivity(), new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                Timber.e(e, "Image Picker Error");
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                // The picker type is used as the position, in mPhotoFields, of the photo view that
                // asked for the image.
                onPhotoReturned(imageFile, type);

                Timber.i("Image Picker Success: " + type);
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                // When EasyImage reports a file from a cancelled camera capture, that file is
                // deleted.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(getActivity());
                    if (photoFile != null) photoFile.delete();
                }

                Timber.i("Image Picker cancelled");
            }
        });
    }

    /*--------------------------------------------------------------
	 * Protected Methods
	 --------------------------------------------------------------*/

    @Override
    protected boolean onlyAskLocationPermissionOnce() {
        // Permission is requested only once, and an explanation may be shown; both answers are
        // read by the location base class.
        return true;
    }

    @Override
    protected boolean showPermissionExplanation() {
        return true;
    }

    /**
     * Tracking starts at once, and the GPS field is filled immediately with whatever location is
     * already known, which is empty before the first fix.
     */
    @Override
    protected void onLocationPermissionGranted() {
        startLocationMonitoring();

        if (textFieldGPS != null) {
            textFieldGPS.setValue(getGPSLocationHelper());
        }
    }

    /**
     * Warns only when location tracking is needed and the fragment is still attached.
     */
    @Override
    protected void onLocationPermissionDenied() {
        if (locationMonitoringRequired() && isAdded()) {
            displaySnackbar(getString(R.string.form_location_permission_denied_msg));
        }
    }

    /**
     * Types beyond the list are ignored, for example a result arriving after a rebuild that drew
     * fewer photo fields.
     */
    private void onPhotoReturned(File imageFile, int type) {
        if (type < mPhotoFields.size()) {
            PhotoField photoView = mPhotoFields.get(type);
            photoView.addPhoto(imageFile);
        }
    }

    /*--------------------------------------------------------------
     * Request Callbacks
     --------------------------------------------------------------*/
    @Override
    public void onRequestComplete(APIRequestType type, boolean usedCachedData, BaseResponse response) {
        // Nothing runs once the fragment is detached. DYNAMIC_DATA stores the options under the
        // in-flight field's key, drops that field from the waiting set even when the response
        // carries no values, and then either queries the next field or builds the layout. Every
        // other type hides the progress dialog: SEND_DATA shows the sent alert,
        // PAYMENTS_GET_PRODUCTS opens the payment screen, and the base class then receives the
        // response.
        if (isAdded()) {
            if (type == APIRequestType.DYNAMIC_DATA) {
                DynamicDataResponse dataResponse = (DynamicDataResponse) response;

                if (dataResponse != null) {
                    if (dataResponse.field != null) {
                        if (dataResponse.field.values != null) {
                            mDynamicModuleFieldValues.put(mQueryingDynamicDataField.realmGet$key(), dataResponse.field.values);
                        }
                    }
                }

                mDynamicDataFieldsNeedValue.remove(mQueryingDynamicDataField);
                mQueryingDynamicDataField = null;

                if (mDynamicDataFieldsNeedValue.isEmpty()) {
                    hideProgressDialog();
                    createFormViews();
                } else {
                    queryDynamicData();
                }
            } else {
                hideProgressDialog();

                if (type == APIRequestType.SEND_DATA) {
                    mFragmentEventListener.onDisplayAlert(getString(R.string.alert_form_sent));
                } else if (type == APIRequestType.PAYMENTS_GET_PRODUCTS) {
                    // The amount is the sum of total_amount from the additional_info JSON of the
                    // option each product field has selected, and the currency is the last one
                    // matched. Two fields whose selected options have totals 10.5 and 4.5 in "USD"
                    // give "USD 15.0".
                    String currency = "";
                    float paymentAmount = 0;

                    if (mProductListFields != null) {
                        for (ModuleField field : mProductListFields) {
                            RealmList<ModuleFieldValue> values = field.realmGet$values();

                            for (ModuleFieldValue value : values) {
                                if (value.realmGet$key().equals(mData.get(field.realmGet$key()))) {
                                    JsonObject amountJsonObject = new Gson().fromJson(value.realmGet$additional_info(), JsonElement.class).getAsJsonObject();

                                    currency = amountJsonObject.get("currency").getAsString();
                                    paymentAmount += amountJsonObject.get("total_amount").getAsFloat();
                                }
                            }
                        }
                    }

                    String paymentAmountStr = currency + " " + paymentAmount;

                    PaymentsGetProductsResponse paymentsGetProductsResponse = (PaymentsGetProductsResponse) response;

                    // The payment screen opens only for a valid provider with at least one
                    // product. It gets this fragment as its target with
                    // REQUEST_CODE_PROCESS_PAYMENT, so its result comes back through
                    // onActivityResult.
                    if (PaymentsUtils.isPaymentProviderValid(paymentsGetProductsResponse.provider) && paymentsGetProductsResponse.products.size() > 0) {
                        String jsonString = new Gson().toJson(paymentsGetProductsResponse);

                        Bundle args = getArguments();
                        String databaseName = args.getString("arg_database_name");

                        PaymentFormFragment paymentFormFragment = PaymentFormFragment.newInstance(getString(R.string.payment_form_title), databaseName, jsonString, paymentAmountStr, (HashMap<String, Object>) mData);
                        paymentFormFragment.setTargetFragment(this, REQUEST_CODE_PROCESS_PAYMENT);

                        mFragmentEventListener.onNewFragment(paymentFormFragment, null, true);
                    } else {
                        mFragmentEventListener.onDisplayAlertDialog(getString(R.string.error_dialog_title), getResources().getString(R.string.payment_provider_invalid));
                    }
                }

                super.onRequestComplete(type, usedCachedData, response);
            }
        }
    }

    /**
     * A dynamic-data failure clears the in-flight field but leaves it in the waiting set, then
     * shows the retry panel. A submission failure offers queueing for non-product forms when the
     * error is throttling, or is unknown with an HTTP status that QueuedSubmissionManager accepts
     * for retry. Anything else shows the raw message in an alert.
     */
    @Override
    public void onRequestFailure(APIRequestType type, RequestError error) {
        if (isAdded()) {
            hideProgressDialog();

            if (type == APIRequestType.DYNAMIC_DATA) {
                mQueryingDynamicDataField = null;
                showDynamicDataError(error.getMessage());
            } else if (shouldQueueFormIfNoNetwork() && (error.getType() == RequestError.Type.THROTTLEERROR || (error.getType() == RequestError.Type.UNKNOWNERROR && QueuedSubmissionManager.shouldRetryAfterError(error.getHttpStatusCode())))) {
                // Trailing periods are collapsed to exactly one before the message is placed
                // inside the queue prompt: "Server busy..." becomes "Server busy.", and a null
                // message becomes empty.
                String message = error.getMessage();
                if (message != null) {
                    message = message.replaceAll("\\.+$", "") + ".";
                } else {
                    message = "";
                }
                showErrorAndQueueFormDialog(message);
            } else {
                mFragmentEventListener.onDisplayAlertDialog(getString(R.string.error_dialog_title), error.getMessage());
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. OK queues the current mData with
     * the database, module id, module type and app language. An empty string from
     * queueFormSubmission means the entry was queued and the status bar is refreshed; any other
     * string is shown as an error. Nothing is queued when the module is null.
     */
    protected void showErrorAndQueueFormDialog(String message) {
        if (canDisplayDialog(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.error_form_submission_failed_retry, message, getString(R.string.app_name)));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Bundle args = getArguments();
                    String databaseName = args.getString("arg_database_name");
                    String moduleId = args.getString("arg_module_id");
                    if (getModule() != null) {
                        String moduleName = getModule().realmGet$name();
                        QueuedFormSubmission submission = QueuedFormSubmission.newInstance(databaseName, moduleId, getModule().realmGet$typeRaw(), ApiClient.getInstance().getAppLanguage(), mData);
                        String error = QueuedSubmissionManager.getInstance().queueFormSubmission(moduleId, moduleName, submission);

                        if (TextUtils.isEmpty(error)) {
                            updateFormQueueStatusBar();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(error);
                            builder.setCancelable(true);

                            builder.setPositiveButton(R.string.general_ok, null);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Swaps the form for the error panel. Retry swaps it back and calls queryDynamicData, which
     * resumes with the fields still left in mDynamicDataFieldsNeedValue.
     */
    protected void showDynamicDataError(String errorMessage) {
        mFormContentScrollView.setVisibility(View.GONE);
        mDynamicDataErrorView.setVisibility(View.VISIBLE);
        mDynamicDataErrorMessageTv.setText(errorMessage);
        mDynamicDataErrorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFormContentScrollView.setVisibility(View.VISIBLE);
                mDynamicDataErrorView.setVisibility(View.GONE);
                queryDynamicData();
            }
        });
    }

    /**
     * Fresh module data rebuilds everything. preProcessFormFields replaces mFormInputValue, so the
     * rebuilt views start from their defaults.
     */
    @Override
    protected void onDataUpdated() {
        super.onDataUpdated();

        generateForm();
    }

    /**
     * Touches the status bar only while the fragment is attached.
     */
    @Override
    protected void handleFormQueueStatusUpdate(String formId) {
        if (isAdded()) {
            updateFormQueueStatusBar();
        }
    }

    /**
     * Product forms are never offered queueing. handleNoNetworkError shows them a snackbar
     * instead, and onRequestFailure falls through to the plain alert.
     */
    protected boolean shouldQueueFormIfNoNetwork() {
        return !isProductForm();
    }

    /**
     * Failed submissions take precedence over pending ones, so a queue holding both shows the
     * error colour and text. The bar stays hidden when there is no module id, no queue for this
     * module, or nothing pending or failed. The details link opens the queue screen for this
     * module.
     */
    private void updateFormQueueStatusBar() {
        if (getModule() != null && !TextUtils.isEmpty(getModule().realmGet$id())) {
            FormQueue formQueue = QueuedSubmissionManager.getInstance().getFormQueue(getModule().realmGet$id());

            if (formQueue != null) {
                mTextViewOpenDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = getArguments();
                        QueuedSubmissionDetailsFragment fragment = QueuedSubmissionDetailsFragment.newInstance(getString(R.string.queued_form_submission_title), args.getString("arg_database_name"), getModule().realmGet$id());

                        mFragmentEventListener.onNewFragment(fragment, null, true);
                    }
                });

                if (formQueue.hasFailedSubmissions()) {
                    mImageViewQueueStatus.setColorFilter(ContextCompat.getColor(getActivity(), R.color.errorIconColor));
                    mTextViewQueueStatus.setText(R.string.error_form_submission_failed);
                    mQueueStatusContainer.setVisibility(View.VISIBLE);
                } else if (formQueue.hasPendingSubmissions()) {
                    mImageViewQueueStatus.setColorFilter(ContextCompat.getColor(getActivity(), R.color.warningIconColor));
                    mTextViewQueueStatus.setText(R.string.error_form_submission_pending);
                    mQueueStatusContainer.setVisibility(View.VISIBLE);
                } else {
                    mQueueStatusContainer.setVisibility(View.GONE);
                }
            } else {
                mQueueStatusContainer.setVisibility(View.GONE);
            }
        } else {
            mQueueStatusContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Uses mFields when the module has no id, and the stored field list otherwise. GPS fields
     * always pass the filter so their hidden view exists; other fields are skipped when marked
     * onlysetup or internal_only.
     */
    protected void processAndCreateAllFieldViews() {
        List<ModuleField> fields;

        if (getModule() == null || TextUtils.isEmpty(getModule().realmGet$id())) {
            fields = mFields;
        } else {
            fields = DataManager.getInstance().getModuleFields(getModule().realmGet$id());
        }

        for (ModuleField field : fields) {
            if (field.getType() == ModuleField.Type.GPS || (!field.realmGet$onlysetup() && !field.realmGet$internal_only())) {
                processAndCreateFieldView(field, null);
            }
        }
    }

    /**
     * Rebuilds mParentViewGroup from scratch. Module links are gathered first and bucketed by
     * their button's before_key. Fields are then grouped by group number, each group becoming a
     * vertical LinearLayout, with a 2-pixel separator between non-empty groups. Data items from
     * the first module record become the initial values of boolean, date and text views.
     */
    protected void generateFields() {
        mAddSeparator = false;

        List<ModuleLink> linksList = new ArrayList<>();
        Bundle args = getArguments();
        if (args != null) {
            String databaseName = getArguments().getString("arg_database_name", null);
            String moduleId = getArguments().getString("arg_module_id", null);

            if (!TextUtils.isEmpty(databaseName) && !TextUtils.isEmpty(moduleId)) {
                List<ModuleLink> moduleLinks = DataManager.getInstance().getModuleLinks(databaseName, moduleId, null);

                // Links without a target module, or whose target location-link access is HIDDEN,
                // are left out.
                for (ModuleLink moduleLink : moduleLinks) {
                    if (moduleLink.realmGet$to_module() != null) {
                        LocationLinkModuleLink.AccessType locationLinkAccessType = LocationLinkManager.getInstance().getCurrentAccessType(moduleLink.realmGet$to_module().realmGet$database_name(), moduleLink.realmGet$to_module().realmGet$module_id(), moduleLink.realmGet$to_module().realmGet$record_id());

                        if (locationLinkAccessType != LocationLinkModuleLink.AccessType.HIDDEN) {
                            linksList.add(moduleLink);
                        }
                    }
                }
            }
        }

        Map<String, List<ModuleLink>> beforeMap = new HashMap<>();
        mBeforeSubmitModuleLinks = new ArrayList<>();
        mEndModuleLinks = new ArrayList<>();

        // An empty before_key places the link after the submit button, "__submit__" places it just
        // before, and any other value places it before the field with that key. Links naming a key
        // that the loop over top-level fields below never reaches are not drawn.
        for (ModuleLink link : linksList) {
            if (TextUtils.isEmpty(link.realmGet$button().realmGet$before_key())) {
                mEndModuleLinks.add(link);
            } else {
                if (link.realmGet$button().realmGet$before_key().equals("__submit__")) {
                    mBeforeSubmitModuleLinks.add(link);
                } else {
                    List<ModuleLink> beforeList;

                    if (beforeMap.containsKey(link.realmGet$button().realmGet$before_key())) {
                        beforeList = beforeMap.get(link.realmGet$button().realmGet$before_key());
                    } else {
                        beforeList = new ArrayList<>();
                    }

                    beforeList.add(link);
                    beforeMap.put(link.realmGet$button().realmGet$before_key(), beforeList);
                }
            }
        }

        // Photo and product bookkeeping restarts for this pass, because addFieldViewToContainer
        // appends to these lists for each field it draws.
        mPhotoFields = new ArrayList<>();
        mPhotoFieldCount = 0;
        mProductListFields = new ArrayList<>();

        mParentViewGroup.removeAllViews();
        mParentViewGroup.invalidate();

        List<ModuleField> fields;
        List<ModuleRecord> moduleRecords = null;

        if (getModule() == null || TextUtils.isEmpty(getModule().realmGet$id())) {
            fields = mFields;
        } else {
            fields = DataManager.getInstance().getModuleFields(getModule().realmGet$id());
            moduleRecords = getModuleRecords();
        }

        // Fields keep their order within each group. The group keys are then sorted so groups
        // appear in ascending order; for example, groups 2, 0 and 1 draw as 0, 1, 2.
        Map<Integer, List<ModuleField>> fieldGroups = new HashMap<>();

        for (ModuleField field : fields) {
            Integer fieldGroup = field.realmGet$group();

            if (fieldGroups.containsKey(fieldGroup)) {
                fieldGroups.get(fieldGroup).add(field);
            } else {
                List<ModuleField> groupFieldList = new ArrayList<>();
                groupFieldList.add(field);

                fieldGroups.put(field.realmGet$group(), groupFieldList);
            }
        }

        List<Integer> groups = new ArrayList<>(fieldGroups.keySet());
        Collections.sort(groups);

        List<ModuleDataItem> moduleDataItems = null;

        // Only the first record supplies data items. Without records the list stays null, and
        // views restore from mFormInputValue instead.
        if (moduleRecords != null && moduleRecords.size() > 0) {
            ModuleRecord moduleRecord = moduleRecords.get(0);
            moduleDataItems = moduleRecord.realmGet$data().realmGet$items();
        }

        mHasExternalSignInButton = false;
        mGroupMapDisplayedFields = new HashMap<>();

        for (Integer group : groups) {
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            List<ModuleField> fieldsToAdd = fieldGroups.get(group);

            for (ModuleField field : fieldsToAdd) {
                if (field.getType() == ModuleField.Type.GPS || (!field.realmGet$onlysetup() && !field.realmGet$internal_only())) {
                    // Links tied to this field go in just before it, even when shouldDisplayField
                    // then hides the field.
                    if (beforeMap.containsKey(field.realmGet$key())) {
                        List<ModuleLink> moduleLinks = beforeMap.get(field.realmGet$key());
                        addModuleLinksToLayout(moduleLinks, linearLayout);
                    }

                    addFieldViewToContainer(field, group, linearLayout, moduleDataItems);
                }
            }

            // A group whose fields were all hidden adds nothing, and a separator goes in only
            // between two drawn groups.
            if (linearLayout.getChildCount() > 0) {
                if (mParentViewGroup.getChildCount() > 0) {
                    // Add vertical separator
                    View verticalSeparator = new View(getActivity());
                    verticalSeparator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
                    verticalSeparator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.separatorColor));
                    mParentViewGroup.addView(verticalSeparator);
                }

                mParentViewGroup.addView(linearLayout);
            }
        }
    }

    /**
     * Registers the field and builds a throwaway view for it, so mFormInputValue holds each
     * field's starting value before any layout exists; these views are not added to the screen.
     * Submit and sign-in buttons are registered without a value. A subfield array registers itself
     * and then each child under a dotted key.
     */
    protected void processAndCreateFieldView(ModuleField moduleField, List<ModuleDataItem> moduleDataItems) {
        if (moduleField != null && !TextUtils.isEmpty(moduleField.realmGet$key())) {
            mAllProcessedFormFieldsMap.put(moduleField.realmGet$key(), moduleField);

            if (moduleField.getType() == ModuleField.Type.PHOTO) {
                BaseField view = createFieldView(moduleField, moduleDataItems);
                if (view instanceof PhotoField) {
                    PhotoField photoFieldView = (PhotoField) view;
                    addFieldViewToMap(moduleField.realmGet$key(), photoFieldView);
                    mFormInputValue.put(moduleField.realmGet$key(), photoFieldView.getValue());
                }
            } else if (moduleField.getType() == ModuleField.Type.MULTI_PHOTO) {
                BaseField view = createFieldView(moduleField, moduleDataItems);
                if (view instanceof MultiPhotoField) {
                    MultiPhotoField multiPhotoField = (MultiPhotoField) view;

                    addFieldViewToMap(moduleField.realmGet$key(), multiPhotoField);
                    mFormInputValue.put(moduleField.realmGet$key(), multiPhotoField.getValue());
                }
            } else if (moduleField.getType() == ModuleField.Type.SELECT_LIST || moduleField.getType() == ModuleField.Type.PRODUCT_LIST) {
                BaseField view = createFieldView(moduleField, moduleDataItems);
                if (view instanceof SelectListField) {
                    SelectListField selectListField = (SelectListField) view;

                    addFieldViewToMap(moduleField.realmGet$key(), selectListField);
                    mFormInputValue.put(moduleField.realmGet$key(), selectListField.getValue());
                }
            } else if (moduleField.getType() == ModuleField.Type.CHECKBOX) {
                BaseField view = createFieldView(moduleField, moduleDataItems);
                if (view instanceof CheckBoxField) {
                    CheckBoxField checkBoxField = (CheckBoxField) view;

                    addFieldViewToMap(moduleField.realmGet$key(), checkBoxField);
                    mFormInputValue.put(moduleField.realmGet$key(), checkBoxField.getValue());
                }
            } else if (moduleField.getType() == ModuleField.Type.CHECKBOX_ARRAY) {
                BaseField view = createFieldView(moduleField, moduleDataItems);
                if (view instanceof CheckBoxArrayField) {
                    CheckBoxArrayField checkBoxArrayField = (CheckBoxArrayField) view;

                    addFieldViewToMap(moduleField.realmGet$key(), checkBoxArrayField);
                    mFormInputValue.put(moduleField.realmGet$key(), checkBoxArrayField.getValue());
                }
            } else if (moduleField.getType() == ModuleField.Type.MULTI_SELECT) {
                BaseField view = createFieldView(moduleField, moduleDataItems);
                if (view instanceof MultiSelectListField) {
                    MultiSelectListField multiSelectListField = (MultiSelectListField) view;

                    addFieldViewToMap(moduleField.realmGet$key(), multiSelectListField);
                    mFormInputValue.put(moduleField.realmGet$key(), multiSelectListField.getValue());
                }
            } else if (moduleField.getType() == ModuleField.Type.SUBMIT_BUTTON) {
                // A submit field keyed gps_submit is skipped when the location_monitoring_allowed
                // resource flag is false.
                boolean isGPSSubmit = moduleField.realmGet$key().equals("gps_submit");
                boolean shouldShowGPSSubmitButton = getResources().getBoolean(R.bool.location_monitoring_allowed);

                if (!isGPSSubmit || shouldShowGPSSubmitButton) {
                    BaseField view = createFieldView(moduleField, moduleDataItems);

                    if (view instanceof ButtonField) {
                        ButtonField buttonField = (ButtonField) view;

                        addFieldViewToMap(moduleField.realmGet$key(), buttonField);

                        btnFieldGPSSubmit = buttonField;
                    }
                }
            } else if (moduleField.getType() == ModuleField.Type.EXTERNAL_SIGN_IN_BUTTON) {
                mHasExternalSignInButton = true;

                BaseField view = createFieldView(moduleField, moduleDataItems);

                if (view instanceof ButtonField) {
                    ButtonField buttonField = (ButtonField) view;
                    addFieldViewToMap(moduleField.realmGet$key(), buttonField);
                }
            } else if (moduleField.getType() == ModuleField.Type.BOOLEAN) {
                BaseField view = createFieldView(moduleField, moduleDataItems);
                if (view instanceof CheckBoxField) {
                    CheckBoxField checkBoxField = (CheckBoxField) view;

                    addFieldViewToMap(moduleField.realmGet$key(), checkBoxField);
                    mFormInputValue.put(moduleField.realmGet$key(), checkBoxField.getValue());
                }
            } else if (moduleField.getType() == ModuleField.Type.DATE || moduleField.getType() == ModuleField.Type.TIME || moduleField.getType() == ModuleField.Type.DATETIME_TZ) {
                BaseField view = createFieldView(moduleField, moduleDataItems);
                if (view instanceof PickerField) {
                    PickerField pickerField = (PickerField) view;

                    addFieldViewToMap(moduleField.realmGet$key(), pickerField);
                    mFormInputValue.put(moduleField.realmGet$key(), pickerField.getValue());
                }
            } else if (moduleField.getType() == ModuleField.Type.SUBFIELD_ARRAY) {
                // Managed children are copied out of Realm before their key is rewritten, so the
                // stored definitions keep their plain keys; otherwise the child itself is renamed.
                // Parent "address" with child "street" gives "address.street".
                if (moduleField.realmGet$fields() != null && !moduleField.realmGet$fields().isEmpty()) {
                    RealmList<ModuleField> subFormFields = moduleField.realmGet$fields();
                    Realm realm = Realm.getDefaultInstance();

                    for (ModuleField field : subFormFields) {
                        ModuleField copied;

                        if (field.isManaged() && field.isValid()) {
                            copied = realm.copyFromRealm(field);
                        } else {
                            copied = field;
                        }

                        copied.realmSet$key(moduleField.realmGet$key() + "." + field.realmGet$key());

                        processAndCreateFieldView(copied, moduleDataItems);
                    }
                }
            } else {
                // UNKNOWN fields get no view and no value; the remaining types reaching this
                // branch get a text field.
                if (moduleField.getType() != ModuleField.Type.UNKNOWN) {
                    BaseField view = createFieldView(moduleField, moduleDataItems);
                    if (view instanceof TextEditField) {
                        TextEditField textEditField = (TextEditField) view;

                        addFieldViewToMap(moduleField.realmGet$key(), textEditField);
                        mFormInputValue.put(moduleField.realmGet$key(), textEditField.getValue());
                    }
                }
            }
        }
    }

    /**
     * Builds one configured view for a field, or returns null for a blank key, a subfield array,
     * an UNKNOWN type or a disallowed gps_submit. A value-holding view takes its value from a
     * non-null mFormInputValue entry, else its default. Boolean, date/time and text views instead
     * use a matching record data item whenever moduleDataItems is non-null, even an empty list.
     * Every view is tagged with its key, which is how getFormFieldView finds it later.
     */
    protected BaseField createFieldView(ModuleField moduleField, List<ModuleDataItem> moduleDataItems) {
        if (moduleField != null && !TextUtils.isEmpty(moduleField.realmGet$key())) {
            if (moduleField.getType() == ModuleField.Type.PHOTO) {
                PhotoField view = new PhotoField(getActivity(), mFragment, mPhotoFieldCount, moduleField);

                view.setTitle(moduleField.realmGet$value());
                if (mFormInputValue.get(moduleField.realmGet$key()) == null) {
                    view.setToDefaultJson();
                } else {
                    view.setValue(mFormInputValue.get(moduleField.realmGet$key()));
                }
                view.setTag(moduleField.realmGet$key());

                view.setDataChangeListener(this);

                return view;
            } else if (moduleField.getType() == ModuleField.Type.MULTI_PHOTO) {
                MultiPhotoField multiPhotoField = new MultiPhotoField(getActivity(), mFragment, mPhotoFieldCount, moduleField);

                multiPhotoField.setTitle(moduleField.realmGet$value());
                if (mFormInputValue.get(moduleField.realmGet$key()) == null) {
                    multiPhotoField.setToDefaultJson();
                } else {
                    multiPhotoField.setValue(mFormInputValue.get(moduleField.realmGet$key()));
                }
                multiPhotoField.setTag(moduleField.realmGet$key());

                multiPhotoField.setDataChangeListener(this);

                return multiPhotoField;
            } else if (moduleField.getType() == ModuleField.Type.SELECT_LIST || moduleField.getType() == ModuleField.Type.PRODUCT_LIST) {
                SelectListField view = new SelectListField(getActivity(), moduleField);

                // Server options, when fetched, are handed to the view before the stored selection
                // is restored.
                if (moduleField.realmGet$use_values_api()) {
                    if (mDynamicModuleFieldValues.containsKey(moduleField.realmGet$key())) {
                        List<ModuleFieldValue> values = (List<ModuleFieldValue>) mDynamicModuleFieldValues.get(moduleField.realmGet$key());
                        view.setDynamicModuleFieldValues(values);
                    }
                }
                if (mFormInputValue.get(moduleField.realmGet$key()) == null) {
                    view.setToDefaultJson();
                } else {
                    view.setValue(mFormInputValue.get(moduleField.realmGet$key()));
                }

                view.setTag(moduleField.realmGet$key());

                view.setDataChangeListener(this);

                return view;
            } else if (moduleField.getType() == ModuleField.Type.CHECKBOX) {
                CheckBoxField view = new CheckBoxField(getActivity(), moduleField);

                view.setTitle(moduleField.realmGet$value());
                if (mFormInputValue.get(moduleField.realmGet$key()) == null) {
                    view.setToDefaultJson();
                } else {
                    view.setValue(mFormInputValue.get(moduleField.realmGet$key()));
                }
                view.setTag(moduleField.realmGet$key());

                view.setDataChangeListener(this);

                return view;
            } else if (moduleField.getType() == ModuleField.Type.CHECKBOX_ARRAY) {
                CheckBoxArrayField view = new CheckBoxArrayField(getActivity(), moduleField);

                if (mFormInputValue.get(moduleField.realmGet$key()) == null) {
                    view.setToDefaultJson();
                } else {
                    view.setValue(mFormInputValue.get(moduleField.realmGet$key()));
                }
                if (moduleField.realmGet$use_values_api()) {
                    if (mDynamicModuleFieldValues.containsKey(moduleField.realmGet$key())) {
                        List<ModuleFieldValue> values = (List<ModuleFieldValue>) mDynamicModuleFieldValues.get(moduleField.realmGet$key());
                        view.setDynamicModuleFieldValues(values);
                    }
                }

                view.setTag(moduleField.realmGet$key());

                view.setDataChangeListener(this);

                return view;
            } else if (moduleField.getType() == ModuleField.Type.MULTI_SELECT) {
                MultiSelectListField view = new MultiSelectListField(getActivity(), moduleField);

                if (mFormInputValue.get(moduleField.realmGet$key()) == null) {
                    view.setToDefaultJson();
                } else {
                    view.setValue(mFormInputValue.get(moduleField.realmGet$key()));
                }
                if (moduleField.realmGet$use_values_api()) {
                    if (mDynamicModuleFieldValues.containsKey(moduleField.realmGet$key())) {
                        List<ModuleFieldValue> values = (List<ModuleFieldValue>) mDynamicModuleFieldValues.get(moduleField.realmGet$key());
                        view.setDynamicModuleFieldValues(values);
                    }
                }

                view.setTag(moduleField.realmGet$key());

                view.setDataChangeListener(this);

                return view;
            } else if (moduleField.getType() == ModuleField.Type.SUBMIT_BUTTON) {
                // The click goes to handleGroupSubmit, which sends either a GPS query or this
                // button's group.
                boolean isGPSSubmit = moduleField.realmGet$key().equals("gps_submit");
                boolean shouldShowGPSSubmitButton = getResources().getBoolean(R.bool.location_monitoring_allowed);

                if (!isGPSSubmit || shouldShowGPSSubmitButton) {
                    ButtonField view = new ButtonField(getActivity(), moduleField);
                    view.setText(moduleField.realmGet$value());
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View theView) {
                            handleGroupSubmit(theView);
                        }
                    });

                    return view;
                }
            } else if (moduleField.getType() == ModuleField.Type.EXTERNAL_SIGN_IN_BUTTON) {
                mHasExternalSignInButton = true;

                ButtonField view = new ButtonField(getActivity(), moduleField);
                view.setText(moduleField.realmGet$value());
                // The sign-in click passes the field's auth_url to handleExternalSignIn.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View theView) {
                        handleExternalSignIn(moduleField.realmGet$auth_url());
                    }
                });

                return view;
            } else if (moduleField.getType() == ModuleField.Type.BOOLEAN) {
                CheckBoxField view = new CheckBoxField(getActivity(), moduleField);
                view.setTitle(moduleField.realmGet$value());

                // A matching record data item sets the default. If none matches, the view stays as
                // constructed and mFormInputValue is not consulted.
                if (moduleDataItems != null) {
                    for (ModuleDataItem moduleDataItem : moduleDataItems) {
                        if (moduleDataItem.realmGet$key().equals(moduleField.realmGet$key())) {
                            view.setDefaultValue(moduleDataItem.realmGet$value());
                            break;
                        }
                    }
                } else if (mFormInputValue.get(moduleField.realmGet$key()) == null) {
                    view.setToDefaultJson();
                } else {
                    view.setValue(mFormInputValue.get(moduleField.realmGet$key()));
                }

                view.setTag(moduleField.realmGet$key());
                // Read-only fields are disabled, and hidden entirely when they have no value.
                view.getCheckBox().setEnabled(moduleField.realmGet$input());

                view.setDataChangeListener(this);

                if (!moduleField.realmGet$input() && TextUtils.isEmpty(view.getValue())) {
                    view.setVisibility(View.GONE);
                }

                return view;
            } else if (moduleField.getType() == ModuleField.Type.DATE || moduleField.getType() == ModuleField.Type.TIME || moduleField.getType() == ModuleField.Type.DATETIME_TZ) {
                PickerField view = new PickerField(getActivity(), moduleField, null);

                // Dates and date-times cannot be set in the past; time fields keep the picker's
                // default.
                if (moduleField.getType() == ModuleField.Type.DATE || moduleField.getType() == ModuleField.Type.DATETIME_TZ) {
                    view.setAllowPast(false);
                }

                if (moduleDataItems != null) {
                    for (ModuleDataItem moduleDataItem : moduleDataItems) {
                        if (moduleDataItem.realmGet$key().equals(moduleField.realmGet$key())) {
                            view.setDefaultValue(moduleDataItem.realmGet$value());
                            break;
                        }
                    }
                } else if (mFormInputValue.get(moduleField.realmGet$key()) == null) {
                    view.setToDefaultJson();
                } else {
                    view.setValue(mFormInputValue.get(moduleField.realmGet$key()));
                }
                view.setTag(moduleField.realmGet$key());
                view.getValueView().setEnabled(moduleField.realmGet$input());

                view.setDataChangeListener(this);

                if (!moduleField.realmGet$input() && TextUtils.isEmpty(view.getValue())) {
                    view.setVisibility(View.GONE);
                }

                return view;
            } else if (moduleField.getType() == ModuleField.Type.SUBFIELD_ARRAY) {
                // Handled by visual grouping stage.
            } else {
                if (moduleField.getType() != ModuleField.Type.UNKNOWN) {
                    TextEditField view = new TextEditField(getActivity(), moduleField);
                    view.setTitle(moduleField.realmGet$value());
                    // IME action Next moves focus from the keyboard to the following field.
                    view.getValueView().setImeOptions(EditorInfo.IME_ACTION_NEXT);

                    // Focusing a text field dismisses any snackbar that is still showing.
                    view.getValueView().setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus && mSnackbar != null && mSnackbar.isShown()) {
                                mSnackbar.dismiss();
                            }
                        }
                    });

                    // Input types follow the field type, and usernames use the email keyboard
                    // variation. The GPS field is remembered in textFieldGPS and hidden, since its
                    // text comes from location updates.
                    switch (moduleField.getType()) {
                        case TEXTAREA:
                            view.getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                            view.getValueView().setMinLines(3);
                            view.getValueView().setSingleLine(false);
                            break;
                        case PHONE:
                            view.getValueView().setInputType(InputType.TYPE_CLASS_PHONE);
                            break;
                        case EMAIL:
                            view.getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            break;
                        case PASSWORD:
                            view.getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            break;
                        case USERNAME:
                            view.getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            break;
                        case GPS:
                            view.getValueView().setInputType(InputType.TYPE_CLASS_TEXT);
                            textFieldGPS = view;

                            // GPS field should not be visible
                            view.setVisibility(View.GONE);
                            break;
                        default:
                            view.getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                            break;
                    }

                    if (moduleDataItems != null) {
                        for (ModuleDataItem moduleDataItem : moduleDataItems) {
                            if (moduleDataItem.realmGet$key().equals(moduleField.realmGet$key())) {
                                view.setDefaultValue(moduleDataItem.realmGet$value());
                                break;
                            }
                        }
                    } else if (mFormInputValue.get(moduleField.realmGet$key()) == null) {
                        view.setToDefaultJson();
                    } else {
                        view.setValue(mFormInputValue.get(moduleField.realmGet$key()));
                    }

                    view.setValueLength(moduleField.realmGet$length());
                    view.setTag(moduleField.realmGet$key());
                    view.getValueView().setEnabled(moduleField.realmGet$input());
                    view.setDataChangeListener(this);

                    if (!moduleField.realmGet$input() && TextUtils.isEmpty(view.getValue())) {
                        view.setVisibility(View.GONE);
                    }

                    return view;
                }
            }
        }

        return null;
    }

    /*
     * Add the field view to the group layout if the field should be displayed
     */
    protected void addFieldViewToContainer(final ModuleField moduleField, final Integer group, final LinearLayout linearLayout, List<ModuleDataItem> moduleDataItems) {
        // Besides drawing, this records the field in mGroupMapDisplayedFields so that submission
        // sees it, and writes the drawn view's value back into mFormInputValue. Each value-holding
        // type is created through createFieldView, so restored input reappears.
        if (moduleField == null) {
            return;
        }

        if (shouldDisplayField(moduleField.realmGet$key())) {
            if (mGroupMapDisplayedFields.containsKey(group)) {
                mGroupMapDisplayedFields.get(group).add(moduleField);
            } else {
                List<ModuleField> displayedFields = new ArrayList<>();
                displayedFields.add(moduleField);

                mGroupMapDisplayedFields.put(moduleField.realmGet$group(), displayedFields);
            }

            // The separator is held back while nested subfield arrays are drawn, so it lands
            // before the next ordinary field.
            if (mAddSeparator && moduleField.getType() != ModuleField.Type.SUBFIELD_ARRAY) {
                linearLayout.addView(new SeparatorField(getActivity()));
                mAddSeparator = false;
            }

            // Photo views are appended to mPhotoFields and counted, so the next photo view
            // receives the next index.
            if (moduleField.getType() == ModuleField.Type.PHOTO) {
                PhotoField photoField = (PhotoField) createFieldView(moduleField, moduleDataItems);
                if (photoField != null) {
                    linearLayout.addView(photoField);
                    mFormInputValue.put(moduleField.realmGet$key(), photoField.getValue());

                    mPhotoFields.add(photoField);
                    mPhotoFieldCount++;
                }
            } else if (moduleField.getType() == ModuleField.Type.MULTI_PHOTO) {
                MultiPhotoField multiPhotoField = (MultiPhotoField) createFieldView(moduleField, moduleDataItems);
                if (multiPhotoField != null) {
                    linearLayout.addView(multiPhotoField);
                    mFormInputValue.put(moduleField.realmGet$key(), multiPhotoField.getValue());

                    mPhotoFields.add(multiPhotoField);
                    mPhotoFieldCount++;
                }
            } else if (moduleField.getType() == ModuleField.Type.PRODUCT_LIST) {
                SelectListField selectListField = (SelectListField) createFieldView(moduleField, moduleDataItems);
                if (selectListField != null) {
                    linearLayout.addView(selectListField);
                    mFormInputValue.put(moduleField.realmGet$key(), selectListField.getValue());
                    mProductListFields.add(moduleField);
                }
            } else if (moduleField.getType() == ModuleField.Type.SUBMIT_BUTTON) {
                boolean isGPSSubmit = moduleField.realmGet$key().equals("gps_submit");
                boolean shouldShowGPSSubmitButton = getResources().getBoolean(R.bool.location_monitoring_allowed);

                // The drawn submit button replaces any earlier one in btnFieldGPSSubmit, so that
                // field ends up holding the last one drawn.
                if (!isGPSSubmit || shouldShowGPSSubmitButton) {
                    BaseField view = createFieldView(moduleField, moduleDataItems);
                    if (view != null) {
                        btnFieldGPSSubmit = (ButtonField) view;
                        linearLayout.addView(btnFieldGPSSubmit);
                    }
                }
            } else if (moduleField.getType() == ModuleField.Type.EXTERNAL_SIGN_IN_BUTTON) {
                mHasExternalSignInButton = true;

                BaseField view = createFieldView(moduleField, moduleDataItems);

                if (view != null) {
                    linearLayout.addView(view);
                    mFormInputValue.put(moduleField.realmGet$key(), view.getValue());
                }
            } else if (moduleField.getType() == ModuleField.Type.BOOLEAN || moduleField.getType() == ModuleField.Type.DATE || moduleField.getType() == ModuleField.Type.TIME || moduleField.getType() == ModuleField.Type.DATETIME_TZ || moduleField.getType() == ModuleField.Type.SELECT_LIST || moduleField.getType() == ModuleField.Type.CHECKBOX || moduleField.getType() == ModuleField.Type.CHECKBOX_ARRAY || moduleField.getType() == ModuleField.Type.MULTI_SELECT) {
                BaseField baseField = createFieldView(moduleField, moduleDataItems);
                if (baseField != null) {
                    linearLayout.addView(baseField);
                    mFormInputValue.put(moduleField.realmGet$key(), baseField.getValue());
                }
            } else if (moduleField.getType() == ModuleField.Type.SUBFIELD_ARRAY) {
                // A subfield array draws a section header, then its children into the same group
                // layout under dotted keys. Children pass through this method again, so
                // dependencies and nested arrays apply to them. The separator flag is raised
                // afterwards so that the next ordinary field is set apart.
                if (moduleField.realmGet$fields() != null && !moduleField.realmGet$fields().isEmpty()) {
                    RealmList<ModuleField> subFormFields = moduleField.realmGet$fields();
                    Realm realm = Realm.getDefaultInstance();

                    SectionHeaderField sectionHeader = new SectionHeaderField(getActivity(), moduleField);
                    sectionHeader.setTitle(moduleField.realmGet$value());

                    linearLayout.addView(sectionHeader);

                    for (ModuleField field : subFormFields) {
                        ModuleField copied;

                        if (field.isManaged() && field.isValid()) {
                            copied = realm.copyFromRealm(field);
                        } else {
                            copied = field;
                        }

                        copied.realmSet$key(moduleField.realmGet$key() + "." + field.realmGet$key());

                        addFieldViewToContainer(copied, group, linearLayout, moduleDataItems);
                    }

                    mAddSeparator = true;
                }
            } else if (moduleField.getType() == ModuleField.Type.HEADER) {
                SectionHeaderField sectionHeader = new SectionHeaderField(getActivity(), moduleField);
                sectionHeader.setTitle(moduleField.realmGet$value());

                linearLayout.addView(sectionHeader);
            } else {
                // Text-like types draw a TextEditField, and UNKNOWN fields draw nothing.
                if (moduleField.getType() != ModuleField.Type.UNKNOWN) {
                    TextEditField textField = (TextEditField) createFieldView(moduleField, moduleDataItems);
                    if (textField != null) {
                        linearLayout.addView(textField);
                        mFormInputValue.put(moduleField.realmGet$key(), textField.getValue());
                        mLastEditField = textField;
                    }
                }
            }
        }
    }

    /**
     * Looks up the registered definition, including dotted subfield keys; returns null when the
     * key was never processed.
     */
    protected ModuleField getFormField(String key) {
        return mAllProcessedFormFieldsMap.get(key);
    }

    /**
     * Finds a view in the current layout by its tag, so it returns null for hidden fields and for
     * the detached views of the preprocessing pass.
     */
    protected BaseField getFormFieldView(String key) {
        return mParentViewGroup.findViewWithTag(key);
    }

    /**
     * Latest stored value for a key, or null when none was recorded.
     */
    protected String getFormInputValue(String key) {
        return mFormInputValue.get(key);
    }

    /**
     * Returns the view previously stored under the key, as Map.put does.
     */
    protected BaseField addFieldViewToMap(String key, BaseField view) {
        return mAllProcessedFieldViewsMap.put(key, view);
    }

    /**
     * Rebuilds all dependency sets from every registered field, subfield copies included. Every
     * field with use_values_api starts out in mDynamicDataFieldsNeedValue, so generateForm fetches
     * all option lists before the first layout.
     */
    protected void configureDependencyHandling() {
        mDependencyFieldKeys = new HashSet<>();
        mDynamicDataDependencyFieldKeys = new HashSet<>();
        mDynamicDataFieldsNeedValue = new HashSet<>();
        mAllDynamicDataFields = new HashSet<>();

        for (ModuleField moduleField : mAllProcessedFormFieldsMap.values()) {
            if (moduleField != null) {
                if (moduleField.realmGet$dependencies() != null && moduleField.realmGet$dependencies().size() > 0) {
                    for (ModuleFieldDependency dependency : moduleField.realmGet$dependencies()) {
                        mDependencyFieldKeys.add(dependency.realmGet$key());
                    }
                }

                if (moduleField.realmGet$use_values_api()) {
                    if (!TextUtils.isEmpty(moduleField.realmGet$values_api_key())) {
                        mDynamicDataDependencyFieldKeys.add(moduleField.realmGet$values_api_key());
                    }

                    mAllDynamicDataFields.add(moduleField);
                    mDynamicDataFieldsNeedValue.add(moduleField);
                }
            }
        }
    }

    /**
     * Returns true unless an ancestor or a dependency says otherwise. For "a.b.c" it first checks
     * "a.b", which in turn checks "a", so hiding a parent hides all its children. Each dependency
     * is tested by building a temporary view of the field it names and asking whether the stored
     * value matches the required one; the first mismatch hides the field. Unregistered keys, and
     * dependencies whose field yields no view, hide nothing.
     */
    protected boolean shouldDisplayField(String key) {
        boolean shouldDisplay = true;
        ModuleField field = getFormField(key);

        if (field != null) {
            String[] parentParts = key.split("\\.");

            if (parentParts.length > 1) {
                List<String> parts = new ArrayList<>(Arrays.asList(parentParts));
                parts.remove(parts.size() - 1);

                shouldDisplay = shouldDisplayField(TextUtils.join(".", parts));
            }

            if (shouldDisplay) {
                if (field.realmGet$dependencies() != null && field.realmGet$dependencies().size() > 0) {
                    for (ModuleFieldDependency dependency : field.realmGet$dependencies()) {
                        // An empty data-item list is passed, so boolean, date and text views built
                        // here ignore mFormInputValue and take no record default; only their
                        // dependency evaluation is used.
                        BaseField view = createFieldView(getFormField(dependency.realmGet$key()), new ArrayList<ModuleDataItem>());
                        if (view != null) {
                            if (!view.evaluateDependencyWithData(getFormInputValue(dependency.realmGet$key()), dependency.realmGet$value())) {
                                shouldDisplay = false;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return shouldDisplay;
    }

    /**
     * Links with combine set and a non-empty button name are merged by name and style into one
     * button that opens a chooser; name "Book" with style "link" gives key "Book_link". All other
     * links get one ModuleLinkField each. Separate links are drawn first in their given order,
     * then the merged buttons in the HashMap's iteration order.
     */
    private void addModuleLinksToLayout(List<ModuleLink> moduleLinks, LinearLayout linearLayout) {
        List<ModuleLink> nonCombinedButtonLinks = new ArrayList<>();
        Map<String, List<ModuleLink>> combinedButtonLinksMap = new HashMap<>();

        for (ModuleLink moduleLink : moduleLinks) {
            if (moduleLink.realmGet$button().realmGet$combine() && !TextUtils.isEmpty(moduleLink.realmGet$button().realmGet$name())) {
                String styleRaw = TextUtils.isEmpty(moduleLink.realmGet$button().realmGet$styleRaw()) ? "" : moduleLink.realmGet$button().realmGet$styleRaw();
                String keyString = moduleLink.realmGet$button().realmGet$name() + "_" + styleRaw;

                List<ModuleLink> combinedButtonLinks;

                if (combinedButtonLinksMap.containsKey(keyString)) {
                    combinedButtonLinks = combinedButtonLinksMap.get(keyString);
                } else {
                    combinedButtonLinks = new ArrayList<>();
                }

                combinedButtonLinks.add(moduleLink);

                combinedButtonLinksMap.put(keyString, combinedButtonLinks);
            } else {
                nonCombinedButtonLinks.add(moduleLink);
            }
        }

        for (ModuleLink moduleLink : nonCombinedButtonLinks) {
            ModuleLinkField moduleLinkFieldView = new ModuleLinkField(getActivity());
            moduleLinkFieldView.setModuleLink(moduleLink);
            moduleLinkFieldView.setText(moduleLink.realmGet$button().realmGet$name());
            moduleLinkFieldView.setLinkMode(moduleLink.realmGet$button().getStyle() == ModuleLinkButton.Style.LINK);
            moduleLinkFieldView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleModuleLink(v);
                    Timber.i("MODULE LINKS: Module Link Pressed");
                }
            });

            linearLayout.addView(moduleLinkFieldView);
        }

        for (String buttonKey : combinedButtonLinksMap.keySet()) {
            final List<ModuleLink> linksList = combinedButtonLinksMap.get(buttonKey);
            ModuleLink link = linksList.get(0);

            ButtonField button = new ButtonField(getActivity());
            button.setText(link.realmGet$button().realmGet$name());
            button.setLinkMode(link.realmGet$button().getStyle() == ModuleLinkButton.Style.LINK);
            // The whole link list rides on the button's tag and is read back on click.
            button.setTag(linksList);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<ModuleLink> combinedModuleLinks = (List<ModuleLink>) v.getTag();
                    handleCombinedModuleLinks(combinedModuleLinks);

                    Timber.i("MODULE LINKS: Combined module Link Pressed");
                }
            });

            linearLayout.addView(button);
        }
    }


    /**
     * The label comes from the first record's button_label. When that is empty, product forms use
     * the form_checkout string and others form_submit. The button is appended to the outer
     * container, not to a group.
     */
    protected void addButton() {
        String buttonLabel = "";

        List<ModuleRecord> moduleRecords = getModuleRecords();

        if (moduleRecords != null && moduleRecords.size() > 0) {
            ModuleRecord moduleRecord = moduleRecords.get(0);
            buttonLabel = moduleRecord.getFieldValue("button_label");
        }

        ButtonField button = new ButtonField(getActivity());
        if (TextUtils.isEmpty(buttonLabel)) {
            if (isProductForm()) {
                button.setText(getString(R.string.form_checkout));
            } else {
                button.setText(getString(R.string.form_submit));
            }
        } else {
            button.setText(buttonLabel);
        }

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleSubmit();
            }
        });

        mParentViewGroup.addView(button);
    }

    /**
     * Drawn into the outer container after all groups, just before the submit button.
     */
    protected void addBeforeSubmitModuleLinks() {
        addModuleLinksToLayout(mBeforeSubmitModuleLinks, mParentViewGroup);
    }

    /**
     * Drawn into the outer container after the submit button.
     */
    protected void addEndModuleLinks() {
        addModuleLinksToLayout(mEndModuleLinks, mParentViewGroup);
    }

    /**
     * Starts every build with empty maps, so values typed earlier are not carried over. Field
     * registration must finish before configureDependencyHandling, which reads
     * mAllProcessedFormFieldsMap.
     */
    protected void preProcessFormFields() {
        Timber.d("preProcessFormFields");

        mAllProcessedFormFieldsMap = new HashMap<>();
        mAllProcessedFieldViewsMap = new HashMap<>();
        mFormInputValue = new HashMap<>();
        mDynamicModuleFieldValues = new HashMap<>();

        processAndCreateAllFieldViews();

        configureDependencyHandling();
    }

    /*
     * Create form layout
     */
    protected void generateForm() {
        // When any field waits for server options, the layout is deferred until queryDynamicData
        // has fetched them all; otherwise it is built at once.
        Timber.d("Generate form");

        preProcessFormFields();

        if (!mDynamicDataFieldsNeedValue.isEmpty()) {
            queryDynamicData();
        } else {
            createFormViews();
        }
    }

    /**
     * Order matters: generateFields clears the container and adds the groups, and the
     * before-submit links, the submit button and the end links are then appended below them.
     */
    protected void createFormViews() {
        Timber.d("Generate form - createFormViews");

        generateFields();
        addBeforeSubmitModuleLinks();
        addButton();
        addEndModuleLinks();
    }

    /**
     * A form counts as a product form when any of the module's stored fields has typeRaw
     * "product_list"; the result is false when there is no module.
     */
    private boolean isProductForm() {
        return (getModule() != null && getModule().realmGet$fields().where().equalTo("typeRaw", "product_list").findFirst() != null);
    }

    /**
     * Applies the pending bundle once. Every field key gets an entry in mFormInputValue, which is
     * empty when the bundle lacks that key. Multi-photo views load photos from the saved JSON, and
     * single photo views are filled only while still empty. Other views are set only when the
     * bundle has the key, so a field missing from the bundle keeps what it shows.
     */
    private void populateFieldsFromSavedInstance() {
        if (mSavedInstanceState != null) {
            List<ModuleField> fields;

            if (getModule() == null || TextUtils.isEmpty(getModule().realmGet$id())) {
                fields = mFields;
            } else {
                fields = new ArrayList<>(mAllProcessedFormFieldsMap.values());
            }

            for (ModuleField field : fields) {
                String value = mSavedInstanceState.getString(field.realmGet$key(), "");
                mFormInputValue.put(field.realmGet$key(), value);

                BaseField view = getFormFieldView(field.realmGet$key());

                if (view != null) {
                    if (view instanceof MultiPhotoField) {
                        value = mSavedInstanceState.getString(field.realmGet$key(), "");

                        MultiPhotoField multiPhotoField = (MultiPhotoField) view;
                        multiPhotoField.addPhotosFromJsonString(value);
                    } else if (view instanceof PhotoField) {
                        if (TextUtils.isEmpty(view.getValue())) {
                            view.setValue(mSavedInstanceState.getString(field.realmGet$key(), ""));
                        }
                    } else {
                        if (mSavedInstanceState.containsKey(field.realmGet$key())) {
                            view.setValue(mSavedInstanceState.getString(field.realmGet$key(), ""));
                        }
                    }
                }
            }

            mSavedInstanceState = null;
        }
    }

    /**
     * Displayed fields in ascending group order, each group in drawing order.
     */
    protected List<ModuleField> getAllIncludedFormFields() {
        List<ModuleField> moduleFields = new ArrayList<>();
        List<Integer> groups = new ArrayList<>(mGroupMapDisplayedFields.keySet());
        Collections.sort(groups);

        for (Integer group : groups) {
            moduleFields.addAll(mGroupMapDisplayedFields.get(group));
        }

        return moduleFields;
    }

    /**
     * Only text fields are cleared; pickers, checkboxes, lists and photos keep their values. The
     * field list falls back to mFields when there is no module id, or to all module fields when
     * nothing is recorded as displayed.
     */
    protected void clearFields() {
        if (getModule().isValid()) {
            List<ModuleField> fields = getAllIncludedFormFields();

            if (getModule() == null || TextUtils.isEmpty(getModule().realmGet$id())) {
                fields = mFields;
            } else {
                if (fields.isEmpty()) {
                    fields = DataManager.getInstance().getModuleFields(getModule().realmGet$id());
                }
            }

            for (ModuleField field : fields) {
                BaseField view = getFormFieldView(field.realmGet$key());

                if (view instanceof TextEditField && view != null) {
                    view.setValue(null);
                }
            }
        }
    }

    /**
     * Submit buttons route here. The gps_submit key sends a location query, and every other key
     * submits just the button's group.
     */
    protected void handleGroupSubmit(View theView) {
        if (theView instanceof ButtonField) {
            ModuleField moduleField = ((ButtonField) theView).getModuleField();
            if (moduleField != null) {
                Timber.d("Button Key: " + moduleField.realmGet$key());

                if (moduleField.realmGet$key().equals("gps_submit")) {
                    handleSubmitGPS(moduleField);
                } else {
                    handleSubmitGroup(moduleField);
                }
            }
        }
    }

    /**
     * The payload is just {"gps_submit": true} plus the location. With a known fix it is sent now;
     * otherwise settings are checked, and the pending flag makes onLocationUpdate send it when a
     * fix arrives.
     */
    protected void handleSubmitGPS(ModuleField field) {
        Timber.d("Handle Submit GPS");
        resetLocationPermissionRequested();

        mData = new HashMap<>();
        mData.put(field.realmGet$key(), true);

        if (mLastLocation != null) {
            submitGPSQuery();
        } else {
            checkLocationSettings();
            mPendingGPSSubmit = true;
        }
    }

    /**
     * Validates and collects only the displayed fields of the pressed button's group. The button's
     * own key and any other button in the group are sent as true. Photos only mark mImageIncluded
     * and are not encoded here, and other views send getDataObjectForSendData of their value.
     * submitQuery then does the sending, unless the offline handler runs instead.
     */
    protected void handleSubmitGroup(ModuleField field) {
        Integer group = field.realmGet$group();
        Timber.d("Handle Submit Group: " + group);

        List<ModuleField> moduleFieldList = mGroupMapDisplayedFields.get(group);

        if (moduleFieldList != null) {
            hideSoftKeyboard();
            mData = new HashMap<>();

            if (!isValidForm(moduleFieldList, true)) {
                return;
            }

            mData.put(field.realmGet$key(), true);

            for (ModuleField moduleField : moduleFieldList) {
                BaseField view = getFormFieldView(moduleField.realmGet$key());

                if (!(view instanceof SeparatorField) && !(view instanceof SectionHeaderField)) {
                    if (view instanceof ButtonField) {
                        mData.put(moduleField.realmGet$key(), true);
                    } else if (view instanceof PhotoField) {
                        PhotoField photoView = (PhotoField) view;
                        List<File> photos = photoView.getPhotos();

                        if (photos != null && photos.size() > 0) {
                            mImageIncluded = true;
                        }
                    } else {
                        if (view != null) {
                            String inputValue = view.getValue();
                            mData.put(moduleField.realmGet$key(), view.getDataObjectForSendData(inputValue));
                        }
                    }
                }
            }

            if (!NetworkUtils.isOnline(getActivity())) {
                hideProgressDialog();
                handleNoNetworkError();
            } else {
                submitQuery();
            }
        }
    }

    /**
     * Passes the link held by a ModuleLinkField on to the overload that opens it.
     */
    protected void handleModuleLink(View theView) {
        if (theView instanceof ModuleLinkField) {
            ModuleLinkField link = (ModuleLinkField) theView;
            handleModuleLink(link.getModuleLink());
        }
    }

    /**
     * Offers a chooser for a merged button. Entries are sorted by combine_menu_label through the
     * TreeMap, and when two links share a label only the later one is kept. The chosen label maps
     * back to its link, which is then opened.
     */
    protected void handleCombinedModuleLinks(final List<ModuleLink> moduleLinks) {
        final Map<String, ModuleLink> linksMap = new TreeMap<>();

        for (ModuleLink moduleLink : moduleLinks) {
            linksMap.put(moduleLink.realmGet$button().realmGet$combine_menu_label(), moduleLink);
        }

        if (canDisplayDialog(getActivity())) {
            final List<String> linkNames = new ArrayList<>(linksMap.keySet());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.alert_campaigns_link_selection_title);

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
            arrayAdapter.clear();
            for (int i = 0; i < linkNames.size(); i++) {
                arrayAdapter.add(linkNames.get(i));
            }

            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String selectedKey = linkNames.get(which);
                    ModuleLink moduleLink = linksMap.get(selectedKey);
                    handleModuleLink(moduleLink);

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Adds the "latitude,longitude" string under "gps" and clears the pending flag before
     * submitQuery, so a later fix cannot send it twice.
     */
    protected void submitGPSQuery() {
        mPendingGPSSubmit = false;
        mData.put("gps", getGPSLocationHelper());
        submitQuery();
    }

    /**
     * Main submit path. It validates the displayed fields, or every module field when none are
     * recorded as displayed, and copies their values into mData. Without photos it checks out
     * product forms or sends the form. With photos it shows a progress dialog and encodes them 500
     * ms later; the checkout path is taken only from the branch without photos.
     */
    protected void handleSubmit() {
        hideSoftKeyboard();

        mData = new HashMap<>();
        mImageIncluded = false;

        List<ModuleField> moduleFields = getAllIncludedFormFields();

        if (moduleFields.isEmpty()) {
            moduleFields = getModule().realmGet$fields();
        }

        if (!isValidForm(moduleFields, true)) {
            return;
        }

        for (ModuleField moduleField : moduleFields) {
            BaseField view = getFormFieldView(moduleField.realmGet$key());

            if (view != null && !(view instanceof SeparatorField) && !(view instanceof SectionHeaderField)) {
                if (view instanceof ButtonField) {
                    mData.put(moduleField.realmGet$key(), true);
                } else if (view instanceof PhotoField) {
                    PhotoField photoView = (PhotoField) view;
                    List<File> photos = photoView.getPhotos();

                    if (photos != null && photos.size() > 0) {
                        mImageIncluded = true;
                    }
                } else {
                    if (view != null) {
                        String inputValue = view.getValue();
                        mData.put(moduleField.realmGet$key(), view.getDataObjectForSendData(inputValue));
                    }
                }
            }
        }

        // Enhanced-access enhanced forms carry the user id that AccessManager holds for the
        // module's access module.
        if (getModule().getAccessType() == Module.AccessType.ENHANCED_ACCESS && getModule().getType() == Module.Type.ENHANCED_FORM) {
            mData.put(getString(R.string.api_user_id), AccessManager.getInstance().getUserId(SodaApp.get(), getModule().realmGet$access_module_id()));
        }

        // A defined sub type is sent as its toString in lower case under the api_sub_type key.
        if (getModule().getSubType() != Module.SubType.UNDEFINED) {
            mData.put(getString(R.string.api_sub_type), getModule().getSubType().toString().toLowerCase());
        }

        if (getModule().getType() == Module.Type.ENHANCED_FORM) {
            mData.put(getString(R.string.api_device_supports_sms), deviceSupportsSMS());
        }

        if (mImageIncluded) {
            showProgressDialog(getString(R.string.alert_form_title), getString(R.string.alert_form_photo_compressing_message));

            // The encoding runs in a runnable posted to this thread's Handler, so the progress
            // dialog can appear before that work starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addPhotoDataToFormData();

                    if (!NetworkUtils.isOnline(getActivity())) {
                        hideProgressDialog();
                        handleNoNetworkError();
                    } else {
                        submitFormWithPhotos();
                    }
                }
            }, 500);
        } else {
            if (!NetworkUtils.isOnline(getActivity())) {
                hideProgressDialog();
                handleNoNetworkError();
            } else {
                if (isProductForm()) {
                    checkOut();
                } else {
                    submitForm();
                }
            }
        }
    }

    /**
     * Does nothing here; the external sign-in button calls it with the field's auth_url.
     */
    protected void handleExternalSignIn(String signInUrl) {
        // no-op
    }

    /**
     * Continues after the payment screen using the mData built before checkOut. Photos are encoded
     * and sent behind the Wi-Fi check; without photos the form is sent directly when online.
     */
    protected void handleSubmitAfterPaymentSuccess() {
        if (mImageIncluded) {
            showProgressDialog(getString(R.string.alert_form_title), getString(R.string.alert_form_photo_compressing_message));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addPhotoDataToFormData();

                    if (!NetworkUtils.isOnline(getActivity())) {
                        hideProgressDialog();
                        handleNoNetworkError();
                    } else {
                        submitFormWithPhotos();
                    }
                }
            }, 500);
        } else {
            if (!NetworkUtils.isOnline(getActivity())) {
                hideProgressDialog();
                handleNoNetworkError();
            } else {
                submitForm();
            }
        }
    }

    /**
     * Photo payloads are built from the module's own field list, and only fields with a drawn view
     * contribute. handleSubmit did not copy photo fields into mData, so these entries add keys
     * rather than replace collected values.
     */
    protected void addPhotoDataToFormData() {
        Map<String, Object> photoFieldData = getPhotoFieldsData(getModule().realmGet$fields());
        mData.putAll(photoFieldData);
    }

    /**
     * On Wi-Fi the form is sent immediately. On other networks the user confirms first, and
     * cancelling or dismissing the dialog just hides the progress dialog. When no dialog can be
     * shown, nothing is sent.
     */
    protected void submitFormWithPhotos() {
        if (NetworkUtils.isWifi(getActivity())) {
            submitForm();
        } else {
            if (canDisplayDialog(getActivity())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.alert_form_photo_wifi_warning_title);
                builder.setMessage(R.string.alert_form_photo_wifi_warning_message);
                builder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitForm();
                    }
                });
                builder.setNegativeButton(getString(R.string.general_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideProgressDialog();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        hideProgressDialog();
                    }
                });

                builder.show();
            } else {
                hideProgressDialog();
            }
        }
    }

    /**
     * A multi-photo field becomes a list of {name, data} maps, and a single photo field becomes
     * one such map from its first photo. Files that fail to encode are left out with a snackbar
     * each, and a multi-photo field with no successful encodings adds no key. MultiPhotoField is
     * checked first because it is also a PhotoField.
     */
    protected Map<String, Object> getPhotoFieldsData(List<ModuleField> fields) {
        Map<String, Object> result = new HashMap<>();

        for (ModuleField moduleField : fields) {
            BaseField view = getFormFieldView(moduleField.realmGet$key());

            if (view != null && view instanceof PhotoField) {
                PhotoField photoView = (PhotoField) view;
                List<File> photos = photoView.getPhotos();

                if (photos.size() > 0) {
                    if (view instanceof MultiPhotoField) {
                        List<Map<String, Object>> photosDataList = new ArrayList<>();

                        for (File imageFile : photos) {
                            String photoBase64 = GeneralUtils.encodeImageFile(getActivity(), imageFile, 2000000);

                            if (photoBase64 != null) {
                                Map<String, Object> photoData = new HashMap<>();
                                photoData.put("name", imageFile.getName());
                                photoData.put("data", photoBase64);

                                photosDataList.add(photoData);
                            } else {
                                displaySnackbar(getString(R.string.photo_attachment_error));
                            }
                        }

                        if (photosDataList.size() > 0) {
                            result.put(moduleField.realmGet$key(), photosDataList);
                        }
                    } else {
                        File imageFile = photos.get(0);
                        String photoBase64 = GeneralUtils.encodeImageFile(getActivity(), imageFile, 2000000);

                        if (photoBase64 != null) {
                            Map<String, Object> photoData = new HashMap<>();
                            photoData.put("name", imageFile.getName());
                            photoData.put("data", photoBase64);

                            result.put(moduleField.realmGet$key(), photoData);
                        } else {
                            displaySnackbar(getString(R.string.photo_attachment_error));
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Does nothing here; GPS and group submissions end in this call.
     */
    protected void submitQuery() {
        // no-op
    }

    /**
     * Sends mData with sendData. The profile-default sub type uses the
     * api_enhanced_access_profile_edit string as its type, and every other module uses its raw
     * type. Connectivity is checked again because this can run after a delay or a dialog, and
     * success arrives in onRequestComplete as SEND_DATA.
     */
    protected void submitForm() {
        Bundle args = getArguments();
        String databaseName = args.getString("arg_database_name");
        String moduleId = args.getString("arg_module_id");

        if (NetworkUtils.isOnline(getActivity())) {
            if (mImageIncluded) {
                showProgressDialog(getString(R.string.alert_form_title), getString(R.string.alert_form_photo_sending_message));
            }

            if (getModule().getSubType() == Module.SubType.ENHANCED_FORM_PROFILE_DEFAULT) {
                ApiClient.getInstance().sendData(databaseName, moduleId, getString(R.string.api_enhanced_access_profile_edit), mData);
            } else {
                ApiClient.getInstance().sendData(databaseName, moduleId, getModule().realmGet$typeRaw(), mData);
            }
        } else {
            hideProgressDialog();
            handleNoNetworkError();
        }
    }

    /**
     * Fetches options for one waiting field at a time, taken from the HashSet in no set order;
     * onRequestComplete calls back here until the set is empty. When a request is already running
     * or nothing is waiting, it builds the layout at once instead. The request names the module,
     * database and field and asks for "values". The target entity comes from a saved preference
     * and defaults to the app's entity id.
     */
    protected void queryDynamicData() {
        if (mQueryingDynamicDataField == null && !mDynamicDataFieldsNeedValue.isEmpty()) {
            if (NetworkUtils.isOnline(getActivity())) {
                String targetEntityId = SodaSharedPreferences.getInstance().get(getActivity(), "pref_selected_target_entity_id", getString(R.string.entity_id));
                String moduleDatabaseName = getArguments().getString("arg_database_name");
                String entityId = SodaApp.get().getString(R.string.entity_id);
                String moduleId = getArguments().getString("arg_module_id");

                final Map<String, Object> data = new HashMap<>();

                mQueryingDynamicDataField = mDynamicDataFieldsNeedValue.iterator().next();

                showProgressDialog(null, getString(R.string.alert_form_retrieving_data));

                data.put("module_id", moduleId);
                data.put("module_db", moduleDatabaseName);
                data.put("module_field", mQueryingDynamicDataField.realmGet$key());
                data.put("data_type", "values");

                String keyValue = mQueryingDynamicDataField.realmGet$values_api_key();

                // A field that depends on another sends that field's current value, converted by
                // its drawn view; if that view is not drawn, key_value is left out. A field with
                // no key sends its own null or empty key as key_value.
                if (keyValue != null && !keyValue.isEmpty()) {
                    BaseField field = getFormFieldView(keyValue);

                    if (field != null) {
                        data.put("key_value", field.getDataObjectForSendData(mFormInputValue.get(keyValue)));
                    }
                } else {
                    data.put("key_value", keyValue);
                }

                ApiClient.getInstance().dynamicData(entityId, targetEntityId, data, this);
            } else {
                hideProgressDialog();
                handleNoNetworkErrorDynamicData();
            }
        } else {
            createFormViews();
        }
    }

    /**
     * Offline submissions offer queueing, except on product forms, which get a snackbar.
     */
    protected void handleNoNetworkError() {
        String message = getActivity().getString(R.string.error_no_internet_prompt);

        if (shouldQueueFormIfNoNetwork()) {
            showErrorAndQueueFormDialog(message);
        } else {
            displaySnackbar(message);
        }
    }

    /**
     * Shows the retry panel so the user can ask again once back online.
     */
    protected void handleNoNetworkErrorDynamicData() {
        String message = getActivity().getString(R.string.error_no_internet_prompt);
        showDynamicDataError(message);
    }

    /**
     * Stores the current input in the arguments first, so onCreateView can read it back when this
     * view is rebuilt after the payment screen. Each drawn product field adds {product_id: its
     * selected value, quantity: 1}, so two product lists send two entries. The reply reaches
     * onRequestComplete as PAYMENTS_GET_PRODUCTS.
     */
    private void checkOut() {
        Bundle bundle = new Bundle();
        saveFormDataInBundle(bundle);
        getArguments().putBundle(ARG_PRESERVED_FORM_DATA, bundle);

        Bundle args = getArguments();
        String databaseName = args.getString("arg_database_name");
        Map<String, Object> data = new HashMap<>();

        ArrayList<Map<String, Object>> productInfoList = new ArrayList<>();
        for (ModuleField moduleField : mProductListFields) {
            Map<String, Object> productInfo = new HashMap<>();

            Object productId = mData.get(moduleField.realmGet$key());
            productInfo.put("product_id", productId);
            productInfo.put("quantity", 1);

            productInfoList.add(productInfo);
        }

        data.put("product_info", productInfoList);

        ApiClient.getInstance().paymentsGetProducts(databaseName, data, this);
    }

    /*
     * Never intercept back navigation out of the form
     */
    @Override
    public boolean onBack() {
        return false;
    }

    /**
     * Hides the keyboard before showing a long snackbar on the form container, and keeps it for
     * later dismissal.
     */
    @Override
    public void displaySnackbar(String message) {
        hideSoftKeyboard();

        mSnackbar = Snackbar.make(mParentViewGroup, message, Snackbar.LENGTH_LONG);
        mSnackbar.show();
    }

    /**
     * Stops at the first failure, with an alert. Setup-only fields and fields without a drawn view
     * are skipped. Password fields are checked only when displayEmptyFormError is true: a required
     * empty field fails, and a non-empty text field must pass isValid. If every drawn field is
     * empty and allowEmptyForm is false, the form fails with the no-input message.
     */
    protected boolean isValidForm(List<ModuleField> moduleFields, boolean displayEmptyFormError) {
        boolean emptyFormError = true;

        for (ModuleField moduleField : moduleFields) {
            if (!moduleField.realmGet$onlysetup()) {
                BaseField view = getFormFieldView(moduleField.realmGet$key());

                if (view != null) {
                    if (!TextUtils.isEmpty(view.getValue())) {
                        emptyFormError = false;
                    }

                    if (moduleField.getType() != ModuleField.Type.PASSWORD || displayEmptyFormError) {
                        if (moduleField.shouldValidateNonEmpty() && TextUtils.isEmpty(view.getValue())) {
                            mFragmentEventListener.onDisplayAlertDialog(getString(R.string.error_dialog_title), getString(R.string.error_form_value_empty, moduleField.realmGet$value()));
                            return false;
                        } else {
                            if (view instanceof TextEditField && !TextUtils.isEmpty(view.getValue())) {
                                if (!isValid(moduleField, view.getValue())) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (!allowEmptyForm() && emptyFormError) {
            mFragmentEventListener.onDisplayAlertDialog(getString(R.string.error_dialog_title), getString(R.string.error_form_no_input));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Email fields are always checked. Other types are checked only when their validation type is
     * EMAIL, and every other validation type passes. A failure shows the format alert naming the
     * field.
     */
    protected boolean isValid(ModuleField moduleField, String value) {
        ModuleField.ValidationType type;
        String message = null;

        if (moduleField.getType() == ModuleField.Type.EMAIL) {
            if (StringUtils.isValidEmail(value)) {
                message = null;
            } else {
                message = getString(R.string.error_form_format_email, moduleField.realmGet$value());
            }
        } else {
            type = moduleField.getValidationType();

            switch (type) {
                case EMAIL:
                    if (StringUtils.isValidEmail(value)) {
                        message = null;
                    } else {
                        message = getString(R.string.error_form_format_email, moduleField.realmGet$value());
                    }

                    break;
                default:
                    message = null;
                    break;
            }
        }

        if (!TextUtils.isEmpty(message)) {
            mFragmentEventListener.onDisplayAlertDialog(getString(R.string.error_dialog_title), message);
            return false;
        } else {
            return true;
        }
    }

    protected void displayFullScreenError(String errorMessage) {
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.setText(errorMessage);
    }

    /**
     * Empty submissions are refused unless this returns true.
     */
    protected boolean allowEmptyForm() {
        return false;
    }

    /**
     * The telephony feature is reported to the server as SMS support for enhanced forms.
     */
    protected boolean deviceSupportsSMS() {
        PackageManager manager = getActivity().getPackageManager();
        return manager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

}
