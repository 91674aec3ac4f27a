/*
 * Builds and submits an editable profile form for one user or access-system entity, described by
 * an AccessListItem looked up from the user and module ids in the fragment arguments.
 * generateFields turns the item's module fields into field views, each tagged with its field key,
 * prefilled from the first module record, and adds a confirmation box for every visible editable
 * password. Saved state is written by saveFormDataInBundle and written back into those tagged
 * views by populateFields on the first onResume. The update button validates, may ask for current
 * passwords in a dialog, then handleUpdateProfile sends only the changed fields through the
 * superclass submit methods, whose SEND_DATA result is handled in onRequestComplete or
 * onRequestFailure.
 */
package com.zenrera.soda.views;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.zenrera.soda.R;
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.access.AccessListItem;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleData;
import com.zenrera.soda.data.model.module.ModuleDataItem;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleFieldValue;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.fields.BaseField;
import com.zenrera.soda.views.fields.ButtonField;
import com.zenrera.soda.views.fields.MultiPhotoField;
import com.zenrera.soda.views.fields.MultiSelectListField;
import com.zenrera.soda.views.fields.PhotoField;
import com.zenrera.soda.views.fields.SelectListField;
import com.zenrera.soda.views.fields.TextEditField;
import com.zenrera.soda.views.modules.EnhancedFormModuleFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Fragment to display and edit a user profile. This can be an authenticated user or any access
 * system entity.
 */
public class UserProfileDetailsFragment extends EnhancedFormModuleFragment {

    /**
     * Key under which the map of changed field values is placed in mData, both in
     * handleUpdateProfile and again after photos are added in addPhotoDataToFormData.
     */
    private static final String FORM_DATA_KEY = "form_data";
    /**
     * Prefix joined to a password field key to tag its confirmation box, so a field with key "pwd"
     * gets the confirmation tag "PREFIX_CONFIRM_PASSWORD_TAG_pwd"; isValid and the save and
     * restore loops find the pair through this tag.
     */
    private static final String PREFIX_CONFIRM_PASSWORD_TAG = "PREFIX_CONFIRM_PASSWORD_TAG_";

    /**
     * Argument key for the user id; onCreateView needs both it and "arg_module_id" before it looks
     * up the AccessListItem.
     */
    private static final String ARG_USER_ID = "arg_user_id";

    /**
     * Entry for the profile being edited; it supplies the module, the user id sent with the
     * update, the list of current-password fields and the signed-in name shown on success. It
     * stays null if either argument is absent.
     */
    private AccessListItem mAccessListItem;
    /**
     * Boxes from the current-password dialog; handleUpdateProfile sends their values under
     * "passwords" only while this list is non-empty, and the dialog's cancel button empties it.
     */
    protected List<TextEditField> mCurrentPasswordInputList;
    /**
     * Confirmation boxes built alongside editable password fields; rebuilt by each generateFields
     * call and used by isValid and the save and restore loops.
     */
    protected List<TextEditField> mConfirmPasswordFields;
    /**
     * Changed field values collected for one update; recreated on each handleUpdateProfile call
     * and extended with photo data by addPhotoDataToFormData.
     */
    protected Map<String, Object> mFormData;

    /**
     * The fragment itself, handed to the photo fields as their host fragment.
     */
    private Fragment mFragment;
    /**
     * Bundle from onCreateView kept until the first onResume restores it; it is also read in
     * generateFields to decide whether multi-photo defaults are loaded.
     */
    private Bundle mSavedInstanceState;
    /**
     * Data of the first module record, used both as each field's default value and as the baseline
     * getChangedFields compares against; stays null when there are no records.
     */
    private ModuleData mDefaultData;

    /**
     * Create a new instance of UserProfileDetailsFragment
     *
     * @param title        title of the fragment
     * @param databaseName database name
     * @param moduleId     module id
     * @param userId       user id
     * @return fragment instance of type UserProfileDetailsFragment
     */
    public static UserProfileDetailsFragment newInstance(String title, String databaseName, String moduleId,
                                                         String userId) {
        // Module id and user id are put under the keys onCreateView reads back to find the
        // AccessListItem.
        UserProfileDetailsFragment fragment = new UserProfileDetailsFragment();

        Bundle arguments = new Bundle();
        arguments.putString("arg_title", title);
        arguments.putString("arg_database_name", databaseName);
        arguments.putString("arg_module_id", moduleId);
        arguments.putString(ARG_USER_ID, userId);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so the photo fields built later in generateFields get this fragment as their host.
        mFragment = this;
        // get reference to AccessListItem which can be correlated with the user/entity
        if (getArguments().containsKey(ARG_USER_ID) && getArguments().containsKey("arg_module_id")) {
            String userID = getArguments().getString(ARG_USER_ID);
            String moduleID = getArguments().getString("arg_module_id");
            // Resolved before super.onCreateView so getModule and getModuleRecords already have an
            // item when the form is built.
            mAccessListItem = AccessManager.getInstance().getAccessListItem(userID, moduleID);
        }
        mSavedInstanceState = savedInstanceState;
        // The superclass builds the layout from here, reaching generateFields through
        // generateForm.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected Module getModule() {
        // Without an AccessListItem there is no module, and generateFields then builds an empty
        // form.
        if (mAccessListItem != null) {
            return mAccessListItem.module;
        }
        return null;
    }

    @Override
    protected List<ModuleRecord> getModuleRecords() {
        // The first record's data becomes the defaults in generateFields.
        if (getModule() != null) {
            return getModule().realmGet$records();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restoring from mSavedInstanceState on the first resume relies on generateFields having
        // already built the views, because populateFields looks them up by tag.
        populateFields(mSavedInstanceState);
        // Cleared so later resumes do not overwrite the user's edits with old saved values.
        mSavedInstanceState = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Field values go into the same bundle the superclass saves, keyed by field key, and come
        // back through onCreateView and onResume.
        saveFormDataInBundle(outState);
    }

    /**
     * Store form data
     *
     * @param outState {@link Bundle}
     */
    private void saveFormDataInBundle(Bundle outState) {
        // With a module id the field list is reloaded from DataManager, so every module field with
        // a tagged view is saved, not only the editable ones kept in mFields.
        List<ModuleField> moduleFields = getModule() != null &&
                !TextUtils.isEmpty(getModule().realmGet$id()) ?
                DataManager.getInstance().getModuleFields(getModule().realmGet$id()) : mFields;

        // Iterate through all fields
        if (mParentViewGroup != null) {
            // Save fields
            for (ModuleField field : moduleFields) {
                // Views are found by tag because generateFields tags each one with its field key;
                // a field without a view is skipped.
                BaseField baseField = (BaseField) mParentViewGroup.findViewWithTag(field.realmGet$key());
                if (baseField != null) {
                    String value = baseField.getValue();
                    // Empty values are not stored, and populateFields reads a missing key back as
                    // "".
                    if (!TextUtils.isEmpty(value)) {
                        outState.putString(field.realmGet$key(), value);
                    }
                }
            }

            // Save password confirmation fields
            for (TextEditField field : mConfirmPasswordFields) {
                // Confirmation boxes are saved under their prefixed tag so they do not clash with
                // the password field's own key.
                BaseField baseField = (BaseField) mParentViewGroup.findViewWithTag(field.getTag());
                if (baseField != null) {
                    String value = baseField.getValue();
                    if (!TextUtils.isEmpty(value)) {
                        outState.putString((String) field.getTag(), value);
                    }
                }
            }
        }
    }

    @Override
    protected void generateFields() {
        // Clearing the container first lets this method run again without adding each field twice.
        mParentViewGroup.removeAllViews(); // remove all views
        mParentViewGroup.invalidate();

        // mFields ends up holding only the profile-editable fields, which are the ones validated,
        // restored and checked for changes.
        mFields = new ArrayList<>();
        mConfirmPasswordFields = new ArrayList<>();
        mPhotoFields = new ArrayList<>();

        // Records are fetched before the module check; both are null when there is no
        // AccessListItem.
        List<ModuleRecord> records = getModuleRecords();
        if (getModule() != null) {
            List<ModuleField> fields = getModule().realmGet$fields();

            if (records != null && records.size() > 0) {
                // Only the first record is used as the source of default values.
                mDefaultData = records.get(0).realmGet$data();
            }

            if (fields != null) {
                // Counts photo and multi-photo fields in layout order to give each its position,
                // so with PHOTO, TEXT, MULTI_PHOTO the two photo views get positions 0 and 1.
                int photoPosition = 0;
                // Set as soon as any field is profile-editable; the update button is added only
                // then, so a profile with nothing editable gets no button.
                boolean shouldShowButton = false;

                for (ModuleField field : fields) {
                    BaseField baseField = null;

                    if (field.isProfileEditable()) {
                        shouldShowButton = true;
                    }

                    if (field.getType() == ModuleField.Type.PHOTO) {
                        // The photo field gets the host fragment and its position among the photo
                        // fields.
                        baseField = new PhotoField(getActivity(), mFragment, photoPosition);
                        ((PhotoField) baseField).setTitle(field.realmGet$value());
                        if (!TextUtils.isEmpty(field.realmGet$annotation())) {
                            baseField.setAnnotation(field.realmGet$annotation());
                        }
                        if (mDefaultData != null && mDefaultData.hasDataItem(field.realmGet$key())) {
                            // Set the default value
                            ModuleDataItem dataItem = mDefaultData.getDataItem(field.realmGet$key());
                            // Logs the stored photo value before it becomes the field's default.
                            Timber.d("PHOTO Field value: " + dataItem.realmGet$value());
                            ((PhotoField) baseField).setDefaultValue(dataItem.realmGet$value());
                        }
                        // The tag is the field key, the lookup key used by saving, restoring,
                        // change detection and submit.
                        baseField.setTag(field.realmGet$key());

                        if (field.isProfileEditable()) {
                            mFields.add(field);
                        }

                        // Non-editable photos are still shown, but read-only and outside mFields,
                        // so they are never validated or submitted.
                        baseField.setEditable(field.isProfileEditable());

                        mParentViewGroup.addView(baseField);
                        // Kept in mPhotoFields so the superclass can reach the photo views.
                        mPhotoFields.add((PhotoField) baseField);
                        photoPosition++;
                    } else if (field.getType() == ModuleField.Type.MULTI_PHOTO) {
                        baseField = new MultiPhotoField(getActivity(), mFragment, photoPosition);
                        ((MultiPhotoField) baseField).setTitle(field.realmGet$value());
                        if (!TextUtils.isEmpty(field.realmGet$annotation())) {
                            baseField.setAnnotation(field.realmGet$annotation());
                        }
                        // An editable multi-photo field being restored gets no stored default
                        // here, so its contents come only from the saved JSON that populateFields
                        // adds.
                        if (mSavedInstanceState == null || !field.isProfileEditable()) {
                            if (mDefaultData != null && mDefaultData.hasDataItem(field.realmGet$key())) {
                                ((MultiPhotoField) baseField).setDefaultValue(mDefaultData.getDataItem(field.realmGet$key()).realmGet$value());
                            }
                        }

                        baseField.setTag(field.realmGet$key());

                        if (field.isProfileEditable()) {
                            mFields.add(field);
                        }

                        baseField.setEditable(field.isProfileEditable());

                        mParentViewGroup.addView(baseField);
                        // Multi-photo views are added to the same photo list as single photo
                        // fields, cast to PhotoField.
                        mPhotoFields.add((PhotoField) baseField);
                        photoPosition++;
                    } else if (field.getType() == ModuleField.Type.SELECT_LIST || field.getType() == ModuleField.Type.PRODUCT_LIST) {
                        // Product lists are shown with the same select-list view as select lists.
                        baseField = new SelectListField(getActivity(), field);
                        if (!TextUtils.isEmpty(field.realmGet$annotation())) {
                            baseField.setAnnotation(field.realmGet$annotation());
                        }
                        if (mDefaultData != null && mDefaultData.hasDataItem(field.realmGet$key())) {
                            ModuleDataItem dataItem = mDefaultData.getDataItem(field.realmGet$key());
                            ((SelectListField) baseField).setDefaultValue(dataItem.realmGet$value());
                        }

                        baseField.setTag(field.realmGet$key());

                        if (field.isProfileEditable()) {
                            mFields.add(field);
                        }

                        baseField.setEditable(field.isProfileEditable());

                        mParentViewGroup.addView(baseField);

                    } else if (field.getType() == ModuleField.Type.MULTI_SELECT) {
                        baseField = new MultiSelectListField(getActivity(), field);
                        if (!TextUtils.isEmpty(field.realmGet$annotation())) {
                            baseField.setAnnotation(field.realmGet$annotation());
                        }

                        // Unlike the other branches, the tag is set before the default value is
                        // applied.
                        baseField.setTag(field.realmGet$key());

                        if (field.isProfileEditable()) {
                            mFields.add(field);
                        }

                        if (mDefaultData != null && mDefaultData.hasDataItem(field.realmGet$key())) {
                            ModuleDataItem dataItem = mDefaultData.getDataItem(field.realmGet$key());
                            ((MultiSelectListField) baseField).setDefaultValue(dataItem.realmGet$value());
                        }

                        baseField.setEditable(field.isProfileEditable());

                        mParentViewGroup.addView(baseField);
                    } else if (field.getType() != ModuleField.Type.UNKNOWN) {
                        baseField = new TextEditField(getActivity());

                        if (!TextUtils.isEmpty(field.realmGet$annotation())) {
                            baseField.setAnnotation(field.realmGet$annotation());
                        }

                        ((TextEditField) baseField).setTitle(field.realmGet$value());
                        ((TextEditField) baseField).getValueView().setImeOptions(EditorInfo.IME_ACTION_NEXT);

                        // Only the keyboard and line layout depend on the type; any type not
                        // listed falls to the default, sentence-capitalized single-line text.
                        switch (field.getType()) {
                            case TEXTAREA:
                                ((TextEditField) baseField)
                                        .getValueView().setInputType(
                                                InputType.TYPE_CLASS_TEXT |
                                                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                                                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                                ((TextEditField) baseField).getValueView().setMinLines(3);
                                ((TextEditField) baseField).getValueView().setSingleLine(false);
                                break;
                            case PHONE:
                                ((TextEditField) baseField).getValueView().setInputType(InputType.TYPE_CLASS_PHONE);
                                break;
                            case EMAIL:
                                ((TextEditField) baseField).getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                break;
                            case PASSWORD:
                                ((TextEditField) baseField).getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                break;
                            // Usernames use the email keyboard variation.
                            case USERNAME:
                                ((TextEditField) baseField).getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                break;
                            default:
                                ((TextEditField) baseField)
                                        .getValueView().setInputType(
                                                InputType.TYPE_CLASS_TEXT |
                                                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                break;
                        }

                        // A read-only password shows a fixed placeholder string in place of the
                        // stored value, while an editable one starts from the stored default.
                        if (field.getType() == ModuleField.Type.PASSWORD && !field.isProfileEditable()) {
                            // display generic string for password, do not show actual values
                            ((TextEditField) baseField).setValue(getString(R.string.password_display));
                        } else if (mDefaultData != null && mDefaultData.hasDataItem(field.realmGet$key())) {
                            ModuleDataItem dataItem = mDefaultData.getDataItem(field.realmGet$key());
                            ((TextEditField) baseField).setDefaultValue(mDefaultData.getDataItem(field.realmGet$key()).realmGet$value());
                        }

                        ((TextEditField) baseField).setValueLength(field.realmGet$length());
                        baseField.setTag(field.realmGet$key());

                        baseField.setEditable(field.isProfileEditable());

                        if (field.isProfileEditable()) {
                            mFields.add(field);
                        }

                        // Do not show the only setup fields
                        if (field.realmGet$onlysetup()) {
                            // Fields marked onlysetup stay in the layout and in mFields but are
                            // never shown.
                            baseField.setVisibility(View.GONE);
                        }

                        // Should not display 'hidden' fields and that includes non-editable and empty values
                        if (!field.isProfileEditable() && TextUtils.isEmpty(((TextEditField) baseField).getValue())) {
                            baseField.setVisibility(View.GONE);
                        }

                        mParentViewGroup.addView(baseField);
                        // Always points at the last text box added, which becomes the confirmation
                        // box when one follows.
                        mLastEditField = (TextEditField) baseField;

                        // For password type, show a confirm field
                        if (baseField.getVisibility() != View.GONE) {
                            if (field.getType() == ModuleField.Type.PASSWORD && field.isProfileEditable()) {
                                TextEditField confirmField = new TextEditField(getActivity());
                                confirmField.getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                confirmField.setTitle(getString(R.string.confirm_field_label, field.realmGet$value()));
                                confirmField.setValueLength(field.realmGet$length());
                                // The prefixed tag is how isValid pairs this box with its password
                                // field.
                                confirmField.setTag(PREFIX_CONFIRM_PASSWORD_TAG + field.realmGet$key());
                                mConfirmPasswordFields.add(confirmField);
                                mParentViewGroup.addView(confirmField);
                                mLastEditField = confirmField;
                            }
                        }
                    }
                }

                // The button goes last, below all fields.
                if (shouldShowButton) {
                    // add button to allow user to update the profile
                    addButton();
                }
            }
        }
    }

    @Override
    protected void addButton() {
        ButtonField buttonField = new ButtonField(getActivity());
        buttonField.setText(getString(R.string.update_button_label));
        buttonField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation, the optional password dialog and the upload all start from this
                // click.
                handleUpdateButtonClicked();
            }
        });
        mParentViewGroup.addView(buttonField);
    }

    @Override
    protected void handleFormQueueStatusUpdate(String status) {
        // no queue support
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    protected boolean showShortcutMenuItem() {
        return false;
    }

    @Override
    protected void generateForm() {
        Timber.i("User Profile Generate form");
        generateFields();
    }

    private void populateFields(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            for (ModuleField field : mFields) {
                // Only the editable fields in mFields are restored; read-only fields keep the
                // values generateFields gave them.
                BaseField baseField = (BaseField) mParentViewGroup.findViewWithTag(field.realmGet$key());
                if (baseField != null) {
                    if (baseField instanceof MultiPhotoField) {
                        // A multi-photo field's saved value is a JSON string that is added to the
                        // field rather than set as its value.
                        String photos = mSavedInstanceState.getString(field.realmGet$key(), "");
                        ((MultiPhotoField) baseField).addPhotosFromJsonString(photos);
                    } else {
                        // A key missing from the bundle, as when the value was saved empty, clears
                        // the field with "".
                        baseField.setValue(mSavedInstanceState.getString(field.realmGet$key(), ""));
                    }
                }
            }

            // populate confirm password fields
            for (TextEditField field : mConfirmPasswordFields) {
                // Here savedInstanceState and mSavedInstanceState are the same bundle, since
                // onResume passes the field in.
                BaseField baseField = (BaseField) mParentViewGroup.findViewWithTag(field.getTag());
                if (baseField != null) {
                    baseField.setValue(savedInstanceState.getString((String) field.getTag(), ""));
                }
            }
        }
    }

    protected void handleUpdateButtonClicked() {
        // The keyboard is closed before any validation alert or dialog appears.
        hideSoftKeyboard();
        // Validates every editable field, calling isValid below for the email and password-pair
        // checks.
        if (!isValidForm(mFields, true)) {
            return;
        }

        // When the entry lists password fields, the update waits until current passwords are typed
        // into a dialog.
        if (mAccessListItem.password_fields != null && !mAccessListItem.password_fields.isEmpty()) {
            // require current passwords be entered before proceeding
            if (mCurrentPasswordInputList == null) {
                mCurrentPasswordInputList = new ArrayList<>();
            } else {
                // Boxes left from an earlier dialog are dropped so only this dialog's values are
                // sent.
                mCurrentPasswordInputList.clear();
            }

            // If the dialog cannot be shown, nothing is sent.
            if (canDisplayDialog(getActivity())) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle(R.string.dialog_current_password_title);

                LinearLayout dialogLayout = new LinearLayout(getActivity());
                dialogLayout.setOrientation(LinearLayout.VERTICAL);

                for (ModuleField field : mAccessListItem.password_fields) {
                    TextEditField textEditField = new TextEditField(getActivity());
                    textEditField.setTitle(field.realmGet$value());
                    // Each box is tagged with its password field key, which becomes its key in the
                    // "passwords" map.
                    textEditField.setTag(field.realmGet$key());
                    textEditField.getValueView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    textEditField.setValueLength(field.realmGet$length());

                    mCurrentPasswordInputList.add(textEditField);
                    dialogLayout.addView(textEditField);
                }

                alertBuilder.setView(dialogLayout);

                // Not cancelable, so the dialog closes only through Cancel or OK.
                alertBuilder.setCancelable(false);
                alertBuilder.setNeutralButton(getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // don't process request
                        mCurrentPasswordInputList.clear();
                    }
                });

                alertBuilder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK submits with whatever was typed; the current passwords are not
                        // checked here.
                        handleUpdateProfile();
                    }
                });

                alertBuilder.show();
            }

        } else {
            // Without password fields the update is sent at once.
            handleUpdateProfile();
        }
    }

    /**
     * Update the user profile
     */
    protected void handleUpdateProfile() {
        hideSoftKeyboard();

        // Rebuilt on every update so values from a previous attempt are not resent.
        mData = new HashMap<>();
        // The user id is always sent, under the key named by the api_user_id resource.
        mData.put(getString(R.string.api_user_id), mAccessListItem.user_id);

        if (mCurrentPasswordInputList != null && !mCurrentPasswordInputList.isEmpty()) {
            Map<String, Object> passwords = new HashMap<>();
            for (TextEditField editField : mCurrentPasswordInputList) {
                // Sent as a map from password field key to the text typed for it.
                passwords.put((String) editField.getTag(), editField.getValue());
            }

            mData.put("passwords", passwords);
        }

        mFormData = new HashMap<>();
        // Reset here and set only if a changed photo field holds photos, choosing the delayed
        // upload path below.
        mImageIncluded = false;

        // Get all the fields that have changed
        List<ModuleField> fields = getChangedFields();

        if (mParentViewGroup != null) {
            for (ModuleField field : fields) {
                BaseField baseField = (BaseField) mParentViewGroup.findViewWithTag(field.realmGet$key());
                if (baseField != null) {
                    if (baseField instanceof TextEditField) {
                        mFormData.put(field.realmGet$key(), baseField.getValue());
                    } else if (baseField instanceof SelectListField) {
                        mFormData.put(field.realmGet$key(), baseField.getValue());
                    } else if (baseField instanceof MultiSelectListField) {
                        List<ModuleFieldValue> selectedFieldValues;
                        // Multi-selects are sent as the list of selected value keys, not as
                        // display text.
                        selectedFieldValues = ((MultiSelectListField) baseField).getSelectedFieldValues();

                        List<String> fieldValueList = new ArrayList<>();
                        for (ModuleFieldValue fieldValue : selectedFieldValues) {
                            fieldValueList.add(fieldValue.realmGet$key());
                        }

                        mFormData.put(field.realmGet$key(), fieldValueList);

                    } else if (baseField instanceof PhotoField) {
                        List<File> photos = ((PhotoField) baseField).getPhotos();
                        // A photo field that changed but holds no photos was cleared, so an empty
                        // list for multi-photo or "" for a single photo is sent to clear it on the
                        // server.
                        if (photos != null && photos.size() > 0) {
                            // Photo data is added later by addPhotoDataToFormData
                            mImageIncluded = true;
                        } else if (baseField instanceof MultiPhotoField) {
                            mFormData.put(field.realmGet$key(), new ArrayList<>());
                        } else {
                            mFormData.put(field.realmGet$key(), "");
                        }
                    }
                }
            }
        }
        // Put in mData now; on the photo path addPhotoDataToFormData adds the photo entries and
        // puts the map again.
        mData.put(FORM_DATA_KEY, mFormData);

        // The progress dialog is shown only on the photo path; the offline branch below also calls
        // hideProgressDialog.
        if (mImageIncluded) {
            //Let the user know the photo is being compressed
            showProgressDialog(getString(R.string.alert_form_title), getString(R.string.alert_form_photo_compressing_message));

            //Add the photo data after a short delay, once the progress dialog is shown
            Handler handler = new Handler();
            // The 500 ms delay lets the progress dialog appear before the photo data is prepared.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addPhotoDataToFormData();

                    // Connectivity is checked after photo data is prepared; if offline the work is
                    // dropped with a message and nothing is queued.
                    if (!NetworkUtils.isOnline(getActivity())) {
                        hideProgressDialog();
                        displaySnackbar(getActivity().getString(R.string.error_no_internet_prompt));

                    } else {
                        submitFormWithPhotos();
                    }
                }
            }, 500);

        } else if (!NetworkUtils.isOnline(getActivity())) {
            // Cannot update profiles unless device is connected
            hideProgressDialog();
            displaySnackbar(getActivity().getString(R.string.error_no_internet_prompt));

        } else {
            // With no photos the form goes through the ordinary submit path.
            submitForm();
        }
    }

    @Override
    protected boolean allowEmptyForm() {
        // A form with no non-empty values may still be submitted.
        return true;
    }

    @Override
    protected void addPhotoDataToFormData() {
        // Uses the same changed-field list as handleUpdateProfile, so only photo fields that
        // changed contribute data.
        Map<String, Object> photoDataMap = getPhotoFieldsData(getChangedFields());
        // Creates the map if none exists, so photo data is not lost.
        if (mFormData == null) {
            mFormData = new HashMap<>();
        }
        mFormData.putAll(photoDataMap);
        mData.put(FORM_DATA_KEY, mFormData);
    }

    protected List<ModuleField> getChangedFields() {
        List<ModuleField> fields = new ArrayList<>();

        // Only editable fields are checked; each must have a tagged view, since baseField is used
        // without a null check.
        for (ModuleField field : mFields) {
            BaseField baseField = (BaseField) mParentViewGroup.findViewWithTag(field.realmGet$key());

            // Is the field already in database, and has been changed?
            if (mDefaultData != null && mDefaultData.hasDataItem(field.realmGet$key())) {
                if (baseField.hasChanged(mDefaultData.getDataItem(field.realmGet$key()).realmGet$value())) {
                    fields.add(field);
                }
            } else if (baseField.hasChanged("")) {
                fields.add(field);
            }
        }

        return fields;
    }

    @Override
    protected boolean isValid(ModuleField field, String value) {
        String message = null;
        // Read-only fields always pass.
        if (field.isProfileEditable()) {
            if (field.getType() == ModuleField.Type.EMAIL) {
                if (!StringUtils.isValidEmail(value)) {
                    // show Email format error
                    message = getString(R.string.error_form_format_email, field.realmGet$value());
                }
            } else if (field.getType() == ModuleField.Type.PASSWORD) {
                // Searches for the confirmation box whose tag is the prefix plus this password's
                // key and compares the two values; the loop stops at the first match.
                for (TextEditField textEditField : mConfirmPasswordFields) {
                    // verify if this is the confirmation field related to the same key as the password field
                    if (!TextUtils.isEmpty(field.realmGet$key()) && (PREFIX_CONFIRM_PASSWORD_TAG + field.realmGet$key()).equals((String) textEditField.getTag())) {
                        if (!GeneralUtils.isStringEqual(value, textEditField.getValue(), true, true)) {
                            // The error names the field by its label, which is its stored value.
                            message = getString(R.string.error_text_passwords_do_not_match, field.realmGet$value());
                        }
                        break;
                    }
                }
            }

            if (!TextUtils.isEmpty(message)) {
                // The first failed check shows an alert and fails the field.
                mFragmentEventListener.onDisplayAlertDialog(getString(R.string.error_dialog_title), message);
                return false;
            }
        }

        return true;
    }

    @Override
    protected boolean shouldQueueFormIfNoNetwork() {
        // No offline queue; handleUpdateProfile checks connectivity itself.
        return false;
    }

    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType requestType, boolean usedCachedData, BaseResponse response) {
        // A detached fragment cannot call getString or show dialogs, so late results are ignored.
        if (!isAdded()) {
            return;
        }

        // Only the SEND_DATA result from the update is acted on.
        if (requestType == ApiClient.RequestListener.APIRequestType.SEND_DATA) {
            hideProgressDialog();
            if (canDisplayDialog(getActivity())) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle(getString(R.string.pref_title_user_profiles));
                // The message names the profile by the entry's signed-in name.
                alertBuilder.setMessage(getString(R.string.dialog_profile_updated_message, mAccessListItem.signed_in_as));
                alertBuilder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mFragmentEventListener != null) {
                            // After the user confirms, the screen is popped off the back stack.
                            mFragmentEventListener.onPopBackStack();
                        }
                    }
                });
                alertBuilder.show();
            }
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestListener.APIRequestType requestType, RequestError requestError) {
        // As in onRequestComplete, results arriving after detach or for other request types are
        // ignored.
        if (isAdded() && requestType == ApiClient.RequestListener.APIRequestType.SEND_DATA) {
            hideProgressDialog();
            Timber.e("Failed");
            // The request error's own message is shown to the user.
            mFragmentEventListener.onDisplayAlertDialog(getString(R.string.error_dialog_title), requestError.getMessage());
        }
    }
}
