/*
 * Runs a module's login form. It sends typed credentials, or an auth code from an external
 * sign-in, and after a successful send it routes the user on to a dashboard entry, the app, a
 * record, or another module. Created with the reset flag, the same class is a password-reset
 * screen instead: it hides password fields and sends the other values to the reset call. External
 * sign-in results arrive by local broadcast, and one that arrives while the fragment is not
 * resumed is held until onResume. A saved "authenticated" flag makes a returning screen pop itself
 * rather than show the form again.
 */
package com.zenrera.soda.views.modules;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.api.soda.responses.PasswordResetResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.externalsignin.ExternalSignInData;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard.DashboardEntry;
import com.zenrera.soda.push.PushTokenManager;
import com.zenrera.soda.utils.IntentUtils;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.SodaException;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.BaseActivity;
import com.zenrera.soda.views.fields.BaseField;
import com.zenrera.soda.views.fields.ButtonField;
import com.zenrera.soda.views.fields.PasswordResetField;
import com.zenrera.soda.views.fields.TextEditField;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.realm.RealmList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class EnhancedLoginModuleFragment extends EnhancedFormModuleFragment {

    private static final String ARG_RESET_PASSWORD = "arg_reset_password";
    private static final String ARG_REDIRECT_MODULE_ID = "arg_redirect_module_id";
    private static final String ARG_REDIRECT_RECORD_ID = "arg_redirect_record_id";
    private static final String ARG_REDIRECT_RECORD_TITLE = "arg_redirect_record_title";
    /**
     * Used only as a key in the saved instance state, never as a fragment argument.
     */
    private static final String ARG_HAS_AUTHENTICATED = "arg_has_authenticated";
    private static final String ARG_REDIRECT_DASHBOARD_ENTRY = "arg_redirect_dashboard_entry";

    /**
     * Set after a successful data send. While true, onResume pops this fragment. It is written to
     * and read back from the saved state, so it survives recreation.
     */
    private boolean mHasAuthenticated = false;

    /**
     * Handed to ApiClient.sendData as the listener argument; the SEND_DATA branch of
     * onRequestComplete handles that request's outcome.
     */
    private EnhancedLoginModuleFragment mFragment = this;

    /**
     * Does nothing while the fragment is detached. A matching result is handled at once when the
     * fragment is resumed. Otherwise it is stored for onResume to process.
     */
    private BroadcastReceiver mExternalSignInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                String action = intent.getAction();

                if (action != null && action.equals("action_external_sign_in_result")) {
                    Timber.d("OpenID LOGIN: ACTION_EXTERNAL_SIGN_IN_RESULT");

                    if (isResumed()) {
                        Timber.d("OpenID LOGIN: ACTION_EXTERNAL_SIGN_IN_RESULT isResumed");

                        handleExternalSignInResult(intent);
                    }
                    else {
                        Timber.d("OpenID LOGIN: ACTION_EXTERNAL_SIGN_IN_RESULT isResumed FALSE");
                        // Only the most recent pending result is kept; a later broadcast
                        // overwrites an earlier one that has not been handled yet.
                        mExternalSignInResultIntent = intent;
                    }

                }

            }

        }
    };

    /**
     * Pending external sign-in result. The receiver sets it while the fragment is not resumed, and
     * onResume consumes and clears it.
     */
    private Intent mExternalSignInResultIntent;

    public EnhancedLoginModuleFragment() {
        // Required empty public constructor
    }

    /**
     * Looks up the module only to store its name as the title, so the module must exist for the
     * given database and id. The dashboard entry is stored as Gson JSON in a string argument. A
     * null entry leaves that key absent, which later sends onRequestComplete down the
     * non-dashboard redirect paths.
     */
    public static EnhancedLoginModuleFragment newInstance(String databaseName, String moduleId, String redirectModuleId, String redirectRecordTitle, String redirectRecordId, DashboardEntry dashboardEntry, boolean resetPassword) {
        Module module = DataManager.getInstance().getModule(databaseName, moduleId);

        EnhancedLoginModuleFragment fragment = new EnhancedLoginModuleFragment();

        Bundle args = new Bundle();
        args.putString("arg_title", module.realmGet$name());
        args.putString("arg_database_name", databaseName);
        args.putString("arg_module_id", moduleId);
        args.putString(ARG_REDIRECT_MODULE_ID, redirectModuleId);
        args.putString(ARG_REDIRECT_RECORD_TITLE, redirectRecordTitle);
        args.putString(ARG_REDIRECT_RECORD_ID, redirectRecordId);
        args.putBoolean(ARG_RESET_PASSWORD, resetPassword);

        if (dashboardEntry != null) {
            Gson gson = new GsonBuilder().create();
            args.putString(ARG_REDIRECT_DASHBOARD_ENTRY, gson.toJson(dashboardEntry));
        }

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Acts only when the result's module id equals this fragment's module id, so a result for
     * another login module is ignored. A missing success extra counts as failure. On success it
     * shows a signing-in dialog and posts an "auth_code" auth type plus the code to the enhanced
     * access endpoint, with this fragment as listener.
     */
    private void handleExternalSignInResult(Intent intent) {
        boolean success = intent.getBooleanExtra("external_sign_in_success", false);
        String authCode = intent.getStringExtra("external_sign_in_auth_code");
        String databaseName = intent.getStringExtra("external_sign_in_database_name");
        String moduleId = intent.getStringExtra("external_sign_in_module_id");

        if (getModuleId() != null && getModuleId().equals(moduleId)) {
            if (success) {
                showProgressDialog(mTitle, getString(R.string.alert_form_signing_in));

                Map<String, Object> data = new HashMap<>();
                data.put(getString(R.string.api_auth_type), "auth_code");
                data.put(getString(R.string.api_auth_code), authCode);

                ApiClient.getInstance().sendData(databaseName, moduleId, getString(R.string.api_enhanced_access), data, mFragment);
            }
            else {
                displaySnackbar(getString(R.string.alert_error_external_sign_in));
            }
        }

    }

    /**
     * Login submissions are never kept for later sending when there is no network.
     */
    @Override
    protected boolean shouldQueueFormIfNoNetwork() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the authenticated flag early so that onResume can pop the screen after
        // recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_HAS_AUTHENTICATED)) {
            mHasAuthenticated = savedInstanceState.getBoolean(ARG_HAS_AUTHENTICATED);
        }

        // Reset mode replaces the activity title; onResume sets it again each time the fragment
        // resumes.
        if (getArguments().getBoolean(ARG_RESET_PASSWORD, false)) {
            getActivity().setTitle(getString(R.string.login_reset_password_title));
        }

        setHasOptionsMenu(false);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_external_sign_in_result");
        // Registered for the whole fragment lifetime and unregistered in onDestroy, so results
        // still arrive while the fragment is stopped.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mExternalSignInReceiver, intentFilter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Same restore as in onCreate, repeated before the parent builds the view.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_HAS_AUTHENTICATED)) {
            mHasAuthenticated = savedInstanceState.getBoolean(ARG_HAS_AUTHENTICATED);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Login mode looks for a stored field keyed "instructions" and renders its value as HTML,
        // using the compact mode on Android N and later, where that overload exists. If no such
        // field or value exists, the instructions view is left untouched. Reset mode always shows
        // the fixed reset instructions.
        if (getArguments().getBoolean(ARG_RESET_PASSWORD, false) == false) {
            ModuleField instructionsField = null;

            List<ModuleField> fields = DataManager.getInstance().getModuleFields(getModule().realmGet$id());

            for (ModuleField field : fields) {
                if (field.realmGet$key().equals("instructions")) {
                    instructionsField = field;
                    break;
                }
            }

            if (instructionsField != null) {
                String instructions = instructionsField.realmGet$value();

                if (!TextUtils.isEmpty(instructions)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mInstructionsTextView.setText(Html.fromHtml(instructions, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        mInstructionsTextView.setText(Html.fromHtml(instructions));
                    }

                    mInstructionsTextView.setVisibility(View.VISIBLE);
                }
            }

        }
        else {
            mInstructionsTextView.setText(getString(R.string.login_reset_password_instructions));
            mInstructionsTextView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        Timber.d("OpenID LOGIN: onResume");
        super.onResume();

        boolean showLogo = true;

        // The logo is shown by default. The first "show_brand_logo" field overrides that through
        // StringUtils.booleanValue.
        for (ModuleField field : getModule().realmGet$fields()) {
            if (field.realmGet$key().equals("show_brand_logo")) {
                showLogo = StringUtils.booleanValue(field.realmGet$value());
                break;
            }
        }

        mLogoImageView.setVisibility(showLogo ? View.VISIBLE : View.GONE);

        // Once login has succeeded, returning to this screen sends the user back instead of
        // showing the form again.
        if (mHasAuthenticated) {
            mFragmentEventListener.onPopBackStack();
        }

        if (getArguments().getBoolean(ARG_RESET_PASSWORD, false)) {
            getActivity().setTitle(getString(R.string.login_reset_password_title));
        }

        // Replays a result stored while the fragment was not resumed, then clears it so each
        // result is handled once.
        if (mExternalSignInResultIntent != null) {
            handleExternalSignInResult(mExternalSignInResultIntent);
            mExternalSignInResultIntent = null;
        }

    }

    @Override
    public void onStop() {
        // Entered values are cleared whenever the fragment stops, so the form does not still hold
        // them when it comes back.
        clearFields();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mExternalSignInReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(ARG_HAS_AUTHENTICATED, mHasAuthenticated);
    }

    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType requestType, boolean usedCachedData, BaseResponse response) {
        if (isAdded()) {
            Timber.i("Success");
            if (requestType == ApiClient.RequestListener.APIRequestType.SEND_DATA) {
                hideProgressDialog();

                Timber.d("OpenID LOGIN: EnhancedLoginModuleFragment: sendData onRequestComplete");

                String redirectModuleId = getArguments().getString(ARG_REDIRECT_MODULE_ID);
                String redirectRecordId = getArguments().getString(ARG_REDIRECT_RECORD_ID);
                String databaseName = getArguments().getString("arg_database_name");

                // Set before navigating, so coming back to this fragment later pops it.
                mHasAuthenticated = true;

                PushTokenManager.getInstance().sendRegistrationToServer();

                String dashboardEntryJson = getArguments().getString(ARG_REDIRECT_DASHBOARD_ENTRY);

                if (!TextUtils.isEmpty(dashboardEntryJson)) {
                    DashboardEntry entry = null;

                    // Invalid JSON is only logged; entry stays null and no navigation happens for
                    // this response.
                    try {
                        entry = new Gson().fromJson(dashboardEntryJson, DashboardEntry.class);
                    } catch (Throwable e) {
                        Timber.w(e.getLocalizedMessage() + " - Dashboard entry contains invalid JSON: " + dashboardEntryJson);
                    }

                    if (entry != null) {
                        // Whether the back stack already holds entries decides the flag passed to
                        // onNewFragment.
                        boolean dontAddToBackStack = getFragmentManager().getBackStackEntryCount() > 0;

                        Module module = DataManager.getInstance().getModule(entry.database_name, entry.module_id);

                        SubDashboardFragment fragment = SubDashboardFragment.newInstance(entry.database_name, entry.module_id, module.realmGet$name(), entry);

                        mFragmentEventListener.onNewFragment(fragment, entry.module_id, dontAddToBackStack);
                    }

                } else if (redirectModuleId != null && redirectModuleId.equals("APP_MODULE_ID")) {
                    mFragmentEventListener.onAppLogin();
                } else if (!TextUtils.isEmpty(redirectRecordId)) {
                    // The module is looked up so its type can be passed to onShowRecord, so
                    // redirectModuleId must name a stored module here.
                    Module module = DataManager.getInstance().getModule(databaseName, redirectModuleId);

                    mFragmentEventListener.onShowRecord(getArguments().getString(ARG_REDIRECT_RECORD_TITLE), databaseName, redirectModuleId, redirectRecordId, module.getType());
                } else {
                    boolean addToBackStack = getFragmentManager().getBackStackEntryCount() > 0;

                    BaseActivity baseActivity = (BaseActivity) getActivity();
                    //First try to see if this is a menu item
                    MenuItem menuItem = DataManager.getInstance().getMenuItem(databaseName, redirectModuleId);

                    Fragment fragment = null;

                    // handleFragment may yield no fragment, and a missing menu item skips it. In
                    // both cases the generic module fragment for the redirect id is used.
                    if (menuItem != null) {
                        fragment = baseActivity.handleFragment(menuItem);
                    }

                    if (fragment == null) {
                        fragment = BaseModuleFragment.newModuleInstance(databaseName, redirectModuleId);
                    }

                    mFragmentEventListener.onNewFragment(fragment, redirectModuleId, addToBackStack);
                }

            } else if (requestType == ApiClient.RequestListener.APIRequestType.RESET_PASSWORD) {
                Timber.d("Password reset successful");

                //Reset the form
                generateForm();

                PasswordResetResponse resetPasswordResponse = (PasswordResetResponse) response;

                // The dialog appears only when the server sent a message and a dialog can
                // currently be shown. Pressing OK pops back to the login screen. Without a message
                // the user stays on the reset form.
                if (!TextUtils.isEmpty(resetPasswordResponse.message) && canDisplayDialog(getActivity())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.login_reset_password_title));
                    builder.setMessage(resetPasswordResponse.message);
                    builder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mFragmentEventListener.onPopBackStack();
                        }
                    });
                    builder.show();
                }

            }
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestListener.APIRequestType requestType, RequestError requestError) {
        if (isAdded()) {
            hideProgressDialog();

            Timber.e("Failed");

            mFragmentEventListener.onDisplayAlertDialog(getString(R.string.error_dialog_title), requestError.getMessage());
        }
    }

    /**
     * Adds nothing when the parent has already added an external sign-in button. Reset mode gets a
     * submit button wired to handleResetPassword; login mode gets a sign-in button wired to
     * handleSubmit.
     */
    @Override
    protected void addButton() {
        //If external sign in button was added, skip adding one here.
        if (!mHasExternalSignInButton) {
            ButtonField button = new ButtonField(getActivity());

            if (getArguments().getBoolean(ARG_RESET_PASSWORD, false)) {
                button.setText(getString(R.string.form_submit));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleResetPassword();
                    }
                });
            } else {
                button.setText(getString(R.string.login_button_text_submit));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleSubmit();
                    }
                });
            }

            mParentViewGroup.addView(button);
        }
    }

    @Override
    protected void generateForm() {
        super.generateForm();

        // Reset mode hides every password TextEditField, so only the identifying fields stay
        // visible. handleResetPassword skips password fields when sending.
        if (getArguments().getBoolean(ARG_RESET_PASSWORD, false)) {
            RealmList<ModuleField> fields = getModule().realmGet$fields();

            for (ModuleField field : fields) {
                BaseField baseField = (BaseField) mParentViewGroup.findViewWithTag(field.realmGet$key());

                if (baseField instanceof TextEditField && field.getType() == ModuleField.Type.PASSWORD) {
                    TextEditField textEditField = (TextEditField) baseField;
                    textEditField.setVisibility(View.GONE);
                }
            }

        } else {
            addPasswordReset();

            // When the form has a last edit field, its keyboard action becomes Done, and pressing
            // Done submits the login just like the button does.
            if (mLastEditField != null) {
                EditText valueView = mLastEditField.getValueView();
                valueView.setImeOptions(EditorInfo.IME_ACTION_DONE);

                valueView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            EnhancedLoginModuleFragment.this.handleSubmit();
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * The link is added only when the module's password_reset value reads as true, and a null
     * module counts as false. Clicking it pushes a new instance of this fragment for the same
     * module in reset mode, with no redirect targets, onto the back stack.
     */
    private void addPasswordReset() {
        boolean passwordReset = false;

        if (getModule() != null) {
            passwordReset = StringUtils.booleanValue(getModule().realmGet$password_reset());
        }

        if (passwordReset) {
            PasswordResetField passwordResetField = new PasswordResetField(getActivity());
            passwordResetField.setText(getString(R.string.login_forgot_password_link));
            passwordResetField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("Launching reset password view");

                    String databaseName = getArguments().getString("arg_database_name");
                    String moduleId = getArguments().getString("arg_module_id");
                    String recordId = getArguments().getString(ARG_REDIRECT_RECORD_ID);

                    EnhancedLoginModuleFragment fragment = EnhancedLoginModuleFragment.newInstance(databaseName, moduleId, null, null, null, null, true);

                    mFragmentEventListener.onNewFragment(fragment, moduleId, true);
                }
            });

            mParentViewGroup.addView(passwordResetField);
        }
    }

    /**
     * Nothing is sent when isValidForm reports the fields invalid. Otherwise it collects the
     * values of non-password fields found by their key tag. Each such view is cast to
     * TextEditField, so every non-password field of a reset module must be a text edit field. When
     * offline it shows a snackbar instead of calling resetPassword.
     */
    private void handleResetPassword() {
        String databaseName = getArguments().getString("arg_database_name");
        String moduleId = getArguments().getString("arg_module_id");

        boolean reportErrors = true;

        Map<String, String> data = new HashMap<>();

        List<ModuleField> moduleFields = getModule().realmGet$fields();

        reportErrors = !isValidForm(moduleFields, false);

        //Loop through each of the fields and retrieve any sendable data from them
        // and append it to the data object
        if (reportErrors == false) {
            for (ModuleField moduleField : moduleFields) {
                if (moduleField.getType() == ModuleField.Type.PASSWORD) {
                    continue;
                }

                TextEditField field = (TextEditField) mParentViewGroup.findViewWithTag(moduleField.realmGet$key());

                if (field != null) {
                    data.put(moduleField.realmGet$key(), field.getValue());
                }
            }

            if (NetworkUtils.isOnline(getActivity())) {
                ApiClient.getInstance().resetPassword(databaseName, moduleId, data);
            } else {
                displaySnackbar(mParentViewGroup, getActivity().getString(R.string.error_no_internet_prompt));
            }
        }

    }

    @Override
    protected void handleExternalSignIn(String authUrl) {
        // Carries a fixed "APP_EXTERNAL_AUTH" value, the database, module and redirect targets
        // through the external sign-in round trip.
        ExternalSignInData externalSignInData = new ExternalSignInData(getActivity(), "APP_EXTERNAL_AUTH", getArguments().getString("arg_database_name"), getModuleId(), getArguments().getString(ARG_REDIRECT_MODULE_ID), getArguments().getString(ARG_REDIRECT_RECORD_ID));

        // The state is JSON, then Base64 without line breaks, then URL-encoded. It is appended
        // with "&", so authUrl must already contain a query string.
        authUrl += "&state=" + Uri.encode(Base64.encodeToString(new Gson().toJson(externalSignInData).getBytes(), Base64.NO_WRAP));

        Timber.d("OpenID LOGIN: handleExternalSignIn");

        // If opening the URL fails, the SodaException message is shown as a snackbar and no
        // sign-in starts.
        try {
            IntentUtils.sendURLIntent(authUrl);
        } catch (SodaException e) {
            displaySnackbar(e.getMessage());
        }
    }

    @Override
    protected void handleFormQueueStatusUpdate(String formQueueStatus) {
    }
}
