/*
 * Hosts a login screen in a single fragment container and answers the fragment callbacks declared
 * by BaseActivity. onCreate adds a generic LoginFragment when no module id extra is set, and an
 * EnhancedLoginModuleFragment otherwise, but only when the DataManager's entity data has a menu.
 * Later fragments go into the same container through GeneralUtils.replaceFragment, and each back
 * stack change is logged. Up navigation pops the back stack, or, when it is empty, clears stored
 * state and restarts at SplashActivity. onAppLogin reports RESULT_OK and finishes, while record,
 * listener and re-show callbacks throw UnsupportedOperationException.
 */
package com.zenrera.soda.views;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.zenrera.soda.views.modules.EnhancedLoginModuleFragment;

import timber.log.Timber;

public class AppLoginActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * The one container used by onCreate, onNewFragment and onBackStackChanged, so the fragment
     * found here is always the last one placed.
     */
    private static final int FRAGMENT_CONTENT_ID = R.id.fragment_content;
    /**
     * The extra keys below are written by createIntent and read back in onCreate, so both sides
     * must use the same strings.
     */
    private static final String ARG_MODULE_ID = "arg_module_id";
    private static final String ARG_DATABASE_NAME = "arg_database_name";

    /**
     * Assigned in onCreate and handed out by getSnackbarParentView; it is null until onCreate has
     * run.
     */
    private CoordinatorLayout mCoordinatorLayout;


    /**
     * Public factory callers can use to get a properly constructed Intent
     * in a standard way.
     */
    public static Intent createIntent(Context context, String databaseName, String moduleId) {
        // A null or empty moduleId makes onCreate fall back to the generic LoginFragment.
        Intent intent = new Intent(context, AppLoginActivity.class);
        intent.putExtra(ARG_MODULE_ID, moduleId);
        intent.putExtra(ARG_DATABASE_NAME, databaseName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // new navigation bar title color and background color for custom theme
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.navTitleColor));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.navBackgroundColor));
        setSupportActionBar(toolbar);
        // Shows the up arrow whose press is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        // Registered here so that every later back stack change is logged by onBackStackChanged.
        getFragmentManager().addOnBackStackChangedListener(this);

        // Only handle login if the app currently has loaded menu data
        if (DataManager.getInstance().getEntityData().realmGet$menu() != null) {
            // Is there a moduleId passed?
            String moduleId = getIntent().getStringExtra(ARG_MODULE_ID);

            // Passed to either fragment type; it is null when the extra was not set.
            String databaseName = getIntent().getStringExtra(ARG_DATABASE_NAME);
            BaseModuleFragment loginFragment = null;
            // TextUtils.isEmpty treats null and "" alike, so both select the generic login.
            if (TextUtils.isEmpty(moduleId)) {
                // No, always default to the generic login module
                loginFragment = LoginFragment.newInstance(getString(R.string.fragment_app_sign_in), databaseName, "APP_MODULE_ID", null, null, null);
            } else {
                loginFragment = EnhancedLoginModuleFragment.newInstance(databaseName, moduleId, "APP_MODULE_ID", null, null, null, false);
            }

            if (loginFragment != null) {
                // addToBackStack is false, so the first login fragment is not a back stack entry
                // and an up press from it finds a count of 0 and restarts the app.
                GeneralUtils.replaceFragment(getFragmentManager(), FRAGMENT_CONTENT_ID, loginFragment, null, false, null);
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        // Log for debugging
        FragmentManager fm = getFragmentManager();
        // Returns whichever fragment currently occupies the shared container.
        Fragment visibleFragment = fm.findFragmentById(FRAGMENT_CONTENT_ID);
        Timber.d("Visible fragment type = " + visibleFragment.getClass().getSimpleName());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // If there are fragments in the back stack, go back, otherwise restart from the splash screen
        boolean hasFragmentsOnBackStack = getFragmentManager().getBackStackEntryCount() > 0;
        // Example: after one onNewFragment call with addToBackStack true the count is 1, so up
        // pops back to the login fragment; a second up press sees 0 and takes the restart branch.
        if (hasFragmentsOnBackStack) {
            getFragmentManager().popBackStack();
        } else {
            // Returning to the splash screen acts as a restart, so reset the stored state first

            // Reset the data manager's entity data
            DataManager.getInstance().handleEntityData(null, true);

            // Clear some preferences.
            SodaSharedPreferences.getInstance().clear(this, "pref_selected_target_entity_id");
            SodaSharedPreferences.getInstance().clear(this, "pref_selected_notification_entity_ids");
            SodaSharedPreferences.getInstance().clear(this, "pref_privacy_policy_last_shown_date");
            SodaSharedPreferences.getInstance().clear(this, "pref_eula_last_shown_date");

            // We want the app statistics to prompt (if need be) and we want the location aware to prompt
            SodaSharedPreferences.getInstance().put(this, "pref_statistics_message_shown", false);
            String defaultEntityId = SodaApp.get().getString(R.string.entity_id);
            // The location-awareness flag is keyed per target entity; the id is read after the
            // clears above, so the key is built from whatever get returns now, falling back to the
            // entity_id resource.
            String key = SodaSharedPreferences.keyWithSuffix("pref_location_awareness_message_shown", SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_selected_target_entity_id", defaultEntityId));
            SodaSharedPreferences.getInstance().put(this, key, false);

            // Set first time launch to true.
            SodaSharedPreferences.getInstance().put(this, "pref_first_time_launch", true);

            // Launch the splash activity
            Intent sodaIntent = new Intent(this, SplashActivity.class);
            // NEW_TASK with CLEAR_TASK starts the splash screen in a fresh task and removes the
            // activities already in it.
            sodaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(sodaIntent);
            Timber.d("Launched Splash activity, finish this Login Activity");

            // finish this activity so that it cannot be navigated back to after the Splash activity loads
            finish();
        }
        // Both branches handle the up event themselves, so true is always returned.
        return true;
    }

    @Override
    public void onNewFragment(Fragment newFragment, String title, boolean addToBackStack) {
        // A null fragment is ignored rather than passed to the fragment manager.
        if (newFragment == null) {
            return;
        }

        // With addToBackStack true the new fragment can later be popped by up navigation or
        // onPopBackStack.
        GeneralUtils.replaceFragment(getFragmentManager(), FRAGMENT_CONTENT_ID, newFragment, title, addToBackStack, null);
    }

    @Override
    public boolean onPopBackStackImmediate(String name, int flags) {
        // Pops synchronously and returns whether anything matching name and flags was removed.
        return getFragmentManager().popBackStackImmediate(name, flags);
    }

    @Override
    public void onPopBackStack() {
        FragmentManager fm = getFragmentManager();
        // Unlike onSupportNavigateUp, an empty back stack here does nothing.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    @Override
    public void onShowRecord(String databaseName, String moduleId, String recordId, String subformRelId, Module.Type moduleType) {
        // Both onShowRecord overloads throw, so fragments shown here must not request a record
        // view.
        throw new UnsupportedOperationException("Cannot show a record view from a login activity.");
    }

    @Override
    public void onShowRecord(String databaseName, String moduleId, String recordId, String subformRelId, Module.Type moduleType, boolean preloadRecordExists) {
        throw new UnsupportedOperationException("Cannot show a record view from a login activity.");
    }

    @Override
    public void onDisplayAlert(String message) {
        // A snackbar with no action button.
        displaySnackbar(message, null, null);
    }

    @Override
    public void onDisplayAlert(String message, String actionText, View.OnClickListener action) {
        displaySnackbar(message, actionText, action);
    }

    @Override
    public void onSetActivityResultListener(BaseModuleFragment fragment, int requestCode) {
        // Throws, so fragments in this activity cannot register for activity results.
        throw new UnsupportedOperationException("Cannot set listener for a login activity.");
    }

    @Override
    public void onDisplayAlertDialog(String title, String message) {
        // No dialog is built once the activity is finishing, since it would have no live window to
        // attach to.
        if(isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(getString(R.string.general_ok), null);
        builder.show();
    }

    @Override
    public void onReShowModule(String moduleId, String menuModuleId) {
        // Throws for any module re-show request from a fragment here.
        throw new UnsupportedOperationException("Cannot re show a module for a detail activity.");
    }

    @Override
    public void onUpdateLocationLinks() {
        // Delegates to the inherited updateLocationLinks.
        updateLocationLinks();
    }

    @Override
    public void onAppLogin() {
        // A caller that started this activity for a result gets RESULT_OK with no data.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected boolean processFileDownload() {
        // Returns false for the BaseActivity file-download hook.
        return false;
    }

    @Override
    protected boolean processLocationLinks() {
        // Returns false for the BaseActivity location-link hook.
        return false;
    }

    @Override
    protected View getSnackbarParentView() {
        // Snackbars from displaySnackbar attach to the coordinator layout found in onCreate.
        return mCoordinatorLayout;
    }
}
