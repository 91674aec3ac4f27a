/*
 * Login screen that checks a username and password against locally stored access data for the
 * parent entity database and, when different, the argument database. On success it records the
 * authorized user, requests push-token registration and navigates to a redirect target taken from
 * its arguments. handleSignIn calls validate, which checks isAccessCompatible and sets
 * mAuthorizedUserId as a side effect, so validate must run before that id is used. Redirects are
 * chosen in this order: a serialized dashboard entry, the app login sentinel, a record id, then a
 * menu item or module fragment. mHasAuthenticated is saved across recreation so a resumed fragment
 * pops itself after a successful login.
 */
package com.zenrera.soda.views;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.access.AppAccess;
import com.zenrera.soda.data.model.access.User;
import com.zenrera.soda.data.model.entity.EntityData;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.data.model.module.ModuleJsonData.Dashboard.DashboardEntry;
import com.zenrera.soda.push.PushTokenManager;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.zenrera.soda.views.modules.SubDashboardFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class LoginFragment extends BaseModuleFragment {
    private static final String ARG_REDIRECT_MODULE_ID = "arg_redirect_module_id";
    private static final String ARG_REDIRECT_RECORD_TITLE = "arg_redirect_record_title";
    private static final String ARG_REDIRECT_RECORD_ID = "arg_redirect_record_id";
    private static final String ARG_REDIRECT_DASHBOARD_ENTRY = "arg_redirect_dashboard_entry";

    private static final String ARG_HAS_AUTHENTICATED = "arg_has_authenticated";

    EditText mUsernameEditText;

    EditText mPasswordEditText;

    private boolean mHasAuthenticated = false;
    private String mAuthorizedUserId;

    /**
     * Title and database name go under literal keys that validate and handleSignIn read back. The
     * dashboard entry is stored as a Gson JSON string; a null entry leaves that key absent.
     */
    public static LoginFragment newInstance(String title, String databaseName, String redirectModuleId, String recordTitle, String redirectRecordId, DashboardEntry dashboardEntry) {
        LoginFragment fragment = new LoginFragment();

        Bundle args = new Bundle();

        args.putString("arg_title", title);
        args.putString("arg_database_name", databaseName);
        args.putString(ARG_REDIRECT_MODULE_ID, redirectModuleId);
        args.putString(ARG_REDIRECT_RECORD_TITLE, recordTitle);
        args.putString(ARG_REDIRECT_RECORD_ID, redirectRecordId);

        if (dashboardEntry != null) {
            Gson gson = new GsonBuilder().create();

            String dashboardEntryJSON = gson.toJson(dashboardEntry);

            args.putString(ARG_REDIRECT_DASHBOARD_ENTRY, dashboardEntryJSON);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the flag early so onResume can pop the fragment after recreation.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(ARG_HAS_AUTHENTICATED)) {

            mHasAuthenticated = savedInstanceState.getBoolean(ARG_HAS_AUTHENTICATED);
        }

        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        ImageView logoView = view.findViewById(R.id.logo);

        EntityData entityData = DataManager.getInstance().getEntityData();

        // With no entity data or an empty URL, the layout's own logo is kept.
        String logoURL = entityData != null ? entityData.realmGet$app_logo() : null;

        if (!TextUtils.isEmpty(logoURL)) {
            Picasso.get().load(logoURL).placeholder(R.drawable.company_logo).into(logoView);
        }

        mUsernameEditText = view.findViewById(R.id.username);
        mPasswordEditText = view.findViewById(R.id.password);
        // The keyboard's Done action submits exactly like the button.
        mPasswordEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, leaving them to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleSignIn();
                    return true;
                }

                return false;
            }
        });

        Button submitButton = view.findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSignIn();
            }
        });

        if (savedInstanceState != null &&
                savedInstanceState.containsKey(ARG_HAS_AUTHENTICATED)) {

            mHasAuthenticated = savedInstanceState.getBoolean(ARG_HAS_AUTHENTICATED);
        }

        return view;
    }

    @Override
    public void displaySnackbar(String message) {
        // NO-OP
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once signed in, coming back to this fragment, for example from the redirect target, pops
        // it instead of showing the form again.
        if (mHasAuthenticated) {
            mFragmentEventListener.onPopBackStack();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(ARG_HAS_AUTHENTICATED, mHasAuthenticated);
    }

    @Override
    public void onStop() {
        // Fields are cleared on stop so typed credentials are not shown when the fragment returns.
        mUsernameEditText.setText(null);
        mPasswordEditText.setText(null);

        super.onStop();
    }

    private void handleSignIn() {
        // The username is trimmed but the password is not, so spaces in a password count.
        String username = mUsernameEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();

        String validationError = validate(username, password);

        // validate returns null on success and an alert message otherwise, so an empty result
        // means the credentials matched.
        boolean authenticated = TextUtils.isEmpty(validationError);

        if (authenticated) {
            // mAuthorizedUserId was set by the validate call just above.
            AccessManager.getInstance().setAuthorizedAccessModule(SodaApp.get(), "APP_ACCESS_MODULE_ID", mAuthorizedUserId, username);

            PushTokenManager.getInstance().sendRegistrationToServer();

            // Set before navigating so that onResume pops this fragment when it is shown again.
            mHasAuthenticated = true;

            // Check to see if there was a redirect for a DashboardEntry
            String dashboardEntryJSON = getArguments().getString(ARG_REDIRECT_DASHBOARD_ENTRY);

            DashboardEntry dashboardEntry = null;

            // A non-empty dashboard entry takes this branch alone; the other redirect kinds are
            // not tried.
            if (!TextUtils.isEmpty(dashboardEntryJSON)) {
                try {
                    dashboardEntry = new Gson().fromJson(dashboardEntryJSON, DashboardEntry.class);
                } catch (Throwable thr) {
                    Timber.w(thr.getLocalizedMessage() + " - Dashboard entry contains invalid JSON: " + dashboardEntryJSON);
                }

                if (dashboardEntry != null) {
                    // The new fragment joins the back stack only when there are already entries on
                    // it.
                    boolean addToBackstack = getFragmentManager().getBackStackEntryCount() > 0;

                    com.zenrera.soda.data.model.module.Module submodule = DataManager.getInstance().getModule(dashboardEntry.database_name, dashboardEntry.module_id);

                    SubDashboardFragment fragment = SubDashboardFragment.newInstance(dashboardEntry.database_name, dashboardEntry.module_id, submodule.realmGet$name(), dashboardEntry);

                    mFragmentEventListener.onNewFragment(fragment, dashboardEntry.module_id, addToBackstack);
                }
            }
            else {
                // Fallback to other types of redirects
                String databaseName = getArguments().getString("arg_database_name");
                String redirectModuleId = getArguments().getString(ARG_REDIRECT_MODULE_ID);
                String redirectRecordId = getArguments().getString(ARG_REDIRECT_RECORD_ID);

                DataManager.getInstance().getEntityData().realmGet$menu();

                // This literal module id is a sentinel that hands control to the listener's
                // app-login handling.
                if (redirectModuleId != null && redirectModuleId.equals("APP_MODULE_ID")) {
                    mFragmentEventListener.onAppLogin();
                }
                else if (!TextUtils.isEmpty(redirectRecordId)) {
                    // A non-empty record id shows that record, passing the module's type along.
                    com.zenrera.soda.data.model.module.Module module = DataManager.getInstance().getModule(databaseName, redirectModuleId);

                    mFragmentEventListener.onShowRecord(getArguments().getString(ARG_REDIRECT_RECORD_TITLE), databaseName, redirectModuleId, redirectRecordId, module.getType());
                }
                else {
                    Fragment fragment = null;
                    boolean addToBackstack = getFragmentManager().getBackStackEntryCount() > 0;

                    BaseActivity activity = (BaseActivity) getActivity();

                    MenuItem menuItem = DataManager.getInstance().getMenuItem(databaseName, redirectModuleId);

                    // The activity's handling of a matching menu item is preferred;
                    // newModuleInstance is the fallback when there is no menu item or the handler
                    // returns null.
                    if (menuItem != null) {
                        fragment = activity.handleFragment(menuItem);
                    }

                    if (fragment == null) {
                        fragment = newModuleInstance(databaseName, redirectModuleId);
                    }

                    mFragmentEventListener.onNewFragment(fragment, redirectModuleId, addToBackstack);
                }
            }
        }
        else {
            // On failure the validation message is shown as an alert and nothing else changes.
            mFragmentEventListener.onDisplayAlert(validationError, null, null);
        }
    }

    /**
     * Checks in order: access compatibility, empty fields, then credentials. Access data for the
     * parent database, from R.string.entity_id, is tried first, then that of the argument
     * database. Null access entries and unknown users are skipped, and the first user whose
     * password validates wins and sets mAuthorizedUserId. Returns null on success and a message
     * otherwise.
     */
    private String validate(String username, String password) {
        if (!isAccessCompatible())
            return getString(R.string.alert_login_module_incompatible);

        if (TextUtils.isEmpty(username) ||
            TextUtils.isEmpty(password)) {
            return getString(R.string.alert_login_empty_credentials);
        }

        String databaseName = getArguments().getString("arg_database_name");

        List<AppAccess> allAccessModules = new ArrayList<>();

        String parentDatabaseName = getString(R.string.entity_id);

        allAccessModules.add(DataManager.getInstance().getEntityData().getAppAccess(parentDatabaseName));

        // Compared ignoring case, so the same database's access is not added twice.
        if (!databaseName.equalsIgnoreCase(parentDatabaseName)) {
            allAccessModules.add(DataManager.getInstance().getEntityData().getAppAccess(databaseName));
        }

        for (AppAccess access : allAccessModules) {
            if (access != null) {
                User user = access.getUser(username);

                if (user != null) {
                    if (user.validatePassword(password, access.realmGet$database_name())) {
                        mAuthorizedUserId = user.realmGet$_id();

                        return null;
                    }
                }
            }
        }

        return getString(R.string.alert_login_invalid_credentials);
    }

    /**
     * Only the argument database's access data is consulted; if it has none, the result is false
     * and validate returns the incompatible-module message.
     */
    private boolean isAccessCompatible() {
        String databaseName = getArguments().getString("arg_database_name");

        AppAccess appAccess = DataManager.getInstance().getEntityData().getAppAccess(databaseName);

        if (appAccess != null)
            return appAccess.realmGet$access_compatible();

        return false;
    }

    @Override
    public boolean onBack() {
        return false;
    }
}
