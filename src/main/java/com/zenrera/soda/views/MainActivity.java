/*
 * Hosts the app's main screen in one of two layouts, chosen by the menu display mode in the entity
 * data: a grid fragment, or a side drawer with a navigation list. Both layouts share one fragment
 * container whose back stack drives the toolbar "Up" arrow and the drawer lock. Menu picks, grid
 * callbacks and notification extras from the launch intent pass through location-link validation
 * before a module fragment replaces the container content. In onResume the activity relaunches the
 * splash screen when there is no data, the data is stale or the locale changed. While resumed,
 * local broadcasts rebuild the drawer menu. Download and error status go to the downloads
 * fragment, the grid fragment or the drawer header, depending on which is showing.
 */
package com.zenrera.soda.views;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.soda.R;
import com.zenrera.soda.views.SodaApp;
import com.zenrera.soda.data.ChangeNotificationManager;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.QueuedSubmissionManager;
import com.zenrera.soda.data.model.entity.EntityData;
import com.zenrera.soda.data.model.locationlinks.LocationLink;
import com.zenrera.soda.data.model.locationlinks.LocationLinkModuleLink;
import com.zenrera.soda.data.model.menu.Menu;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.notifications.Notification;
import com.zenrera.soda.push.PushTokenManager;
import com.zenrera.soda.utils.ColorUtils;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.fields.SeparatorField;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.zenrera.soda.views.modules.IModuleFragment;
import com.zenrera.soda.views.nav.NavigationMenuAdapter;
import com.zenrera.soda.views.nav.NavigationMenuItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Main screen activity; it also acts as the listener for grid and notification-history fragment
 * events, so those fragments reach navigation through the on* callbacks below.
 */
public class MainActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, OnGridFragmentEventListener, OnNotificationHistoryFragmentEventListener {

    /**
     * Saved-state key recording that the launch intent's notification extras were already acted
     * on, so recreating the activity does not replay them.
     */
    private static final String ARG_NOTIFICATION_HANDLED = "arg_notification_handled";
    /**
     * Saved-state key recording that the drawer's stored menu selection was already restored once.
     */
    private static final String ARG_AUTO_SELECT_HANDLED = "arg_auto_select_handled";

    /**
     * Local broadcast actions this activity listens for while resumed; the receiver at the end of
     * the class switches on these same two strings, so the two places must be kept in step.
     */
    private static final String[] SUPPORTED_LOCAL_INTENT_FILTER_ACTIONS = {
            "action_location_link_transition_occurred",
            "action_queued_form_submission_change_occurred"
    };

    /**
     * Drawer and toggle are only assigned in list mode; every use of them is guarded by isGrid()
     * so grid mode never touches these null fields.
     */
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mToggle;
    private RecyclerView mRvNavMenu;
    /**
     * Set once the intent's notification extras are processed in onResume; saved with outState and
     * read back from mSavedInstanceState.
     */
    private boolean mNotificationHandled;
    private boolean mAutoSelectHandled;
    private CoordinatorLayout mCoordinatorLayout;

    private LinearLayout mMainStatusView;
    private LinearLayout mDownloadStatusView;
    private TextView mDownloadStatusTextView;
    private TextView mDownloadFileNameTextView;
    private LinearLayout mErrorStatusView;
    private LinearLayout mErrorHeaderView;
    private TextView mErrorHeaderMessage;
    private TextView mErrorHeaderShowHideButton;
    private LinearLayout mErrorContainer;

    /**
     * Built in onCreate from SUPPORTED_LOCAL_INTENT_FILTER_ACTIONS and used to register the
     * receiver in each onResume.
     */
    private IntentFilter mLocalIntentFilter;
    /**
     * Kept so onResume, which runs after onCreate, can read ARG_NOTIFICATION_HANDLED only when
     * there are intent extras to check.
     */
    private Bundle mSavedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The auto-select flag is restored here, while the notification flag is restored later
            // in onResume from mSavedInstanceState.
            mAutoSelectHandled = savedInstanceState.getBoolean(ARG_AUTO_SELECT_HANDLED, false);
            mSavedInstanceState = savedInstanceState;
        }

        // Store initial app locale
        String currentLanguage = Locale.getDefault().toString();
        // Stores the locale seen at creation, so onResume only reports a language change when the
        // locale changed while the activity was paused.
        SodaSharedPreferences.getInstance().put(this, "pref_current_locale", currentLanguage);

        // The layout depends on the menu display mode; isGrid() reads entity data without a null
        // check, so entity data and its menu must already exist here.
        if (isGrid()) {
            setContentView(R.layout.activity_main_grid);
        } else {
            setContentView(R.layout.activity_main);
        }
        // Ensure our top toolbar is set
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.navTitleColor));
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.navBackgroundColor));
        setSupportActionBar(toolbar);

        // Update the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Builds a "#" hex string from the ARGB int of the nav background color so ColorUtils
            // can return a darker string, which is parsed back into the status bar color.
            String originalColorString = "#" + Integer.toHexString(getResources().getColor(R.color.navBackgroundColor));
            String darkerColorString = ColorUtils.getDarkerColorString(originalColorString);
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor(darkerColorString));
        }

        mCoordinatorLayout = findViewById(R.id.coordinator_layout);

        // Listen for changes in back stack and adjust "Up" indicator accordingly
        getFragmentManager().addOnBackStackChangedListener(this);

        if (isGrid()) {
            // The grid is added only on a fresh start; after recreation the fragment manager
            // already restores the grid fragment.
            if (savedInstanceState == null) {
                // Show grid immediately
                showGrid();
            }

            shouldDisplayHomeUp();

        } else {
            mDrawer = findViewById(R.id.drawer_layout);
            // The anonymous toggle adds two behaviours: it hides the soft keyboard when the drawer
            // opens, and it refreshes the nav list when a drag or fling starts while the drawer is
            // still closed, so entries such as badges are current as it opens.
            mToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    MainActivity.this.hideSoftKeyboard();
                }

                public void onDrawerStateChanged(int newState) {
                    super.onDrawerStateChanged(newState);

                    if (newState == DrawerLayout.STATE_SETTLING && !mDrawer.isDrawerOpen(GravityCompat.START) && mRvNavMenu != null && mRvNavMenu.getAdapter() != null) {
                        mRvNavMenu.getAdapter().notifyDataSetChanged();
                    }
                }
            };
            mDrawer.addDrawerListener(mToggle);

            // getIdentifier returns 0 when no drawable named "nav_header_logo" is bundled; the
            // branches below use 0 to mean there is no local logo.
            int logoResId = getResources().getIdentifier("nav_header_logo", "drawable", getPackageName());

            LinearLayout smallLogoContainer = findViewById(R.id.nav_header_small_logo_container);
            ImageView smallLogoView = findViewById(R.id.nav_header_small_logo);
            TextView textView = findViewById(R.id.nav_header_title);
            ImageView fullLogoView = findViewById(R.id.nav_header_full_logo);

            String logoUrl = null;
            // A remote logo URL from entity data takes priority; the bundled drawable, when
            // present, is only its placeholder.
            EntityData entityData = DataManager.getInstance().getEntityData();
            if (entityData != null) {
                logoUrl = entityData.realmGet$app_logo();
            }

            // Full-width mode: with no bundled logo the whole header is hidden and any remote URL
            // is ignored; otherwise the small logo and title are hidden and the full-width view
            // shows the remote or bundled image.
            if (getResources().getBoolean(R.bool.side_panel_use_full_width_logo)) {
                if (logoResId == 0) {
                    smallLogoContainer.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                    fullLogoView.setVisibility(View.GONE);
                } else {
                    smallLogoContainer.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);

                    if (TextUtils.isEmpty(logoUrl)) {
                        fullLogoView.setImageResource(logoResId);
                    } else {
                        Picasso.get().load(logoUrl)
                                .placeholder(logoResId).into(fullLogoView);
                    }
                }
            } else {
                // Use small logo or show text
                fullLogoView.setVisibility(View.GONE);
                // Small-logo mode: without a URL the bundled resource is set directly, even when
                // it is 0; with a URL, Picasso loads it and uses the bundled image as placeholder
                // only when one exists.
                if (TextUtils.isEmpty(logoUrl)) {
                    smallLogoView.setImageResource(logoResId);
                } else if (logoResId == 0) {
                    Picasso.get().load(logoUrl).into(smallLogoView);
                } else {
                    Picasso.get().load(logoUrl)
                            .placeholder(logoResId).into(smallLogoView);
                }
            }

            mMainStatusView = findViewById(R.id.main_status);
            View leadingSeparator = findViewById(R.id.leading_separator);
            // In the drawer layout the status area shows only the trailing separator; the leading
            // one is hidden.
            leadingSeparator.setVisibility(View.GONE);

            mDownloadStatusView = findViewById(R.id.download_status);
            mDownloadStatusTextView = findViewById(R.id.tv_download_status);
            mDownloadFileNameTextView = findViewById(R.id.tv_download_file_name);

            mErrorStatusView = findViewById(R.id.error_status);
            mErrorHeaderView = findViewById(R.id.error_header);
            mErrorHeaderMessage = findViewById(R.id.tv_error_header_message);
            mErrorHeaderShowHideButton = findViewById(R.id.btn_show_hide_view);
            // The show/hide button expands or collapses the error list; it is only visible when
            // the list holds more than one error (see showMenuErrorStatus).
            mErrorHeaderShowHideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleErrors();
                }
            });
            mErrorContainer = findViewById(R.id.error_container);

            View trailingSeparator = findViewById(R.id.trailing_separator);
            trailingSeparator.setVisibility(View.VISIBLE);

            // Build the navigation menu without selecting an item
            createNavigationMenu(false);

            if (savedInstanceState != null) {
                // After recreation the back stack may be non-empty, so the Up arrow and drawer
                // lock must be re-applied to the new toggle.
                shouldDisplayHomeUp();
            }
        }

        // Preload sub menu icons
        preloadSubMenuItemIcons();

        // Create local intent filter for the actions we listen to
        mLocalIntentFilter = new IntentFilter();
        for (String action : SUPPORTED_LOCAL_INTENT_FILTER_ACTIONS) {
            mLocalIntentFilter.addAction(action);
        }

        // Runs on every creation, in both layouts, after the views and the broadcast filter are
        // set up.
        ChangeNotificationManager.getInstance().scheduleQueryAndNotification(false);
    }

    @Override
    protected void onResume() {
        // Register local receivers
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, mLocalIntentFilter);

        super.onResume();

        Timber.d("onResume");
        Calendar cal = Calendar.getInstance();
        // Cutoff is now minus app_data_refresh_time seconds; for example, with 3600, entity data
        // last updated more than an hour ago counts as stale and triggers a refresh.
        cal.add(Calendar.SECOND, -getResources().getInteger(R.integer.app_data_refresh_time));
        Date appDataCutoffDate = cal.getTime();

        String currentLanguage = Locale.getDefault().toString();
        // The stored value defaults to the current locale, so a missing preference never counts as
        // a language change.
        String previousLanguage = SodaSharedPreferences.getInstance().get(this, "pref_current_locale", currentLanguage);
        boolean languageUpdated = !currentLanguage.equalsIgnoreCase(previousLanguage);

        EntityData entityData = DataManager.getInstance().getEntityData();
        // With no entity data at all there is nothing to show, so the splash screen is relaunched
        // and this activity finishes.
        if (entityData == null) {
            forceRefresh();
        } else {
            if (languageUpdated || entityData.realmGet$dateUpdated().before(appDataCutoffDate)) {
                // App content update
                forceRefresh();
            }

            // Check for latentError from previous activity
            String latentError = SodaSharedPreferences.getInstance().get(this, "pref_latent_error", "");
            // The preference is cleared before the dialog is shown, so a latent error from another
            // screen is shown exactly once.
            if (!TextUtils.isEmpty(latentError)) {
                SodaSharedPreferences.getInstance().clear(this, "pref_latent_error");

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.alert_generic_error_title))
                        .setMessage(latentError)
                        .setCancelable(true)
                        .setPositiveButton(getString(R.string.general_ok), null);
                builder.show();
            }

            showErrorStatus();
            // The drawer restores the last selected menu entry once per activity instance; the
            // flag survives recreation through onSaveInstanceState.
            if (!isGrid() && !mAutoSelectHandled) {
                autoSelectMenuItem();
                mAutoSelectHandled = true;
            }

            // Check if we received a notification
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // The handled flag is read from saved state here, so a recreated activity does not
                // act again on the same launch intent.
                if (mSavedInstanceState != null) {
                    mNotificationHandled = mSavedInstanceState.getBoolean(ARG_NOTIFICATION_HANDLED, false);
                }
                if (!mNotificationHandled) {

                    // Check to see if we received incoming location link module
                    String title = extras.getString("title", null);
                    String message = extras.getString("message", null);
                    String database = extras.getString("database", null);
                    String moduleId = extras.getString("module_id", null);
                    String recordId = extras.getString("record_id", null);
                    String viewTitle = extras.getString("view_title", null);
                    String isMenu = extras.getString("is_menu", null);
                    String locationLinkId = extras.getString("location_link_id", null);

                    // Show the target view if specified, otherwise the message
                    Notification notification = null;
                    // A location link id takes precedence: the notification is built from the
                    // stored link, and the other extras are ignored; an unknown link id leaves the
                    // notification null, and nothing is shown.
                    if (!TextUtils.isEmpty(locationLinkId)) {
                        Timber.d("LOCATION LINKS: Showing location link for id: " + locationLinkId);
                        LocationLink locationLink = DataManager.getInstance().getLocationLink(locationLinkId);
                        if (locationLink != null) {
                            notification = Notification.newInstance(this, locationLink);
                        }
                    } else {
                        notification = Notification.newInstance(title,
                                message,
                                database,
                                moduleId,
                                recordId,
                                viewTitle,
                                isMenu);
                    }

                    if (notification != null) {
                        // A notification that names a view opens it through location validation;
                        // otherwise a plain message dialog is shown, but only while the activity
                        // is not finishing.
                        if (notification.hasView()) {
                            showTargetView(notification);
                        } else if (!TextUtils.isEmpty(notification.message) && !isFinishing()) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                            if (!TextUtils.isEmpty(notification.title)) {
                                builder.setTitle(notification.title);
                            }
                            builder.setMessage(notification.message);

                            builder.setNegativeButton(getString(R.string.general_ok), null);
                            builder.show();
                        }
                    }

                    // Marked handled even when no notification could be built, so the same extras
                    // are not processed again on a later resume.
                    mNotificationHandled = true;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Store current Locale
        String currentLanguage = Locale.getDefault().toString();
        // Saving the locale on pause gives onResume a baseline: if the language changes while the
        // activity is in the background, the next resume sees a mismatch and refreshes.
        SodaSharedPreferences.getInstance().put(this, "pref_current_locale", currentLanguage);

        // Unregister local receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both flags go into outState so recreation neither replays the notification nor repeats
        // the menu auto-select.
        outState.putBoolean(ARG_NOTIFICATION_HANDLED, mNotificationHandled);
        outState.putBoolean(ARG_AUTO_SELECT_HANDLED, mAutoSelectHandled);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Timber.d("onConfigurationChanged");

        String currentLanguage;
        // From Android N the primary locale comes from the locale list; older versions use the
        // single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLanguage = newConfig.getLocales().get(0).toString();
        } else {
            currentLanguage = newConfig.locale.toString();
        }

        if (!TextUtils.isEmpty(currentLanguage)) {
            String previousLanguage = SodaSharedPreferences.getInstance().get(this, "pref_current_locale", currentLanguage);

            // If active language has changed, force the new language to load (if online)
            if (!currentLanguage.equalsIgnoreCase(previousLanguage)) {
                if (NetworkUtils.isOnline(this)) {
                    // Start with a fresh config and drawer
                    forceRefresh();
                } else {
                    displaySnackbar(getString(R.string.alert_language_update_failed_offline), null, null);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back-press order: an open drawer closes first, then a module fragment may consume the
        // press, and only then does the default pop or finish happen.
        if (!isGrid()) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return;
            }
        }

        // If the visible fragment handles the back press, we are done
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_content);
        // A module fragment returning true from onBack has handled the press itself, for example
        // by leaving an inner state, so the activity does nothing more.
        if (fragment != null && fragment instanceof IModuleFragment) {
            BaseModuleFragment moduleFragment = (BaseModuleFragment) fragment;
            if (moduleFragment.onBack()) {
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        item.getItemId();

        // Mark the selected item as checked
        item.setChecked(true);

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A successful result from the settings screen ends this activity.
        if (requestCode == REQUEST_CODE_SETTINGS) {
            // Exit on a successful result
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_TARGET_SELECT) {
            // Choosing a new content target drops the stored entity data and all queued form
            // submissions, then restarts from the splash screen in a cleared task so the new
            // target's data is loaded from scratch.
            if (resultCode == RESULT_OK) {
                Timber.d("New App Content entity selected: clear existing Entity Data");
                // Clear out the existing entity data so we can force the splash activity to refresh data
                DataManager.getInstance().handleEntityData(null, true);

                // Also clear out all pending forms
                QueuedSubmissionManager.getInstance().clearAllFormQueues();

                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void showBackgroundDownloadStatus(int totalCompleted, int totalInProgress, int totalQueued, String currentFileName) {
        // Status updates can arrive during teardown; they are ignored once the activity is
        // finishing.
        if (isFinishing()) {
            return;
        }

        // Only show this if the visible fragment is not the download status fragment
        boolean fragmentVisible = false;
        Fragment fragment = getFragmentManager().findFragmentByTag("TAG_MANAGE_DOWNLOAD_FRAGMENT");
        // Routing of download progress: to the downloads fragment when it is visible, else to the
        // grid fragment in grid mode, else to the drawer status header.
        if (fragment != null && fragment instanceof ManageDownloadsFragment && fragment.isVisible()) {
            fragmentVisible = true;

            // Update the status bar
            ManageDownloadsFragment downloadsFragment = (ManageDownloadsFragment) fragment;
            downloadsFragment.showBackgroundDownloadStatus(totalCompleted, totalInProgress, totalQueued, currentFileName);
        }

        if (!fragmentVisible) {
            if (isGrid()) {
                // Show the status in the grid view instead
                fragment = getFragmentManager().findFragmentByTag("TAG_GRID_FRAGMENT");
                if (fragment != null && fragment instanceof GridFragment && fragment.isVisible()) {
                    GridFragment gridFragment = (GridFragment) fragment;
                    gridFragment.showBackgroundDownloadStatus(totalCompleted, totalInProgress, totalQueued, currentFileName);
                }
            } else {
                showMenuBackgroundDownloadStatus(totalCompleted, totalInProgress, totalQueued, currentFileName);
            }
        }
    }

    @Override
    protected void showErrorStatus() {
        if (isFinishing()) {
            return;
        }

        // Only show this if the visible fragment is not the download status fragment
        boolean fragmentVisible = false;
        Fragment fragment = getFragmentManager().findFragmentByTag("TAG_MANAGE_DOWNLOAD_FRAGMENT");
        // When the downloads fragment is visible its own background status bar is hidden and no
        // error list is shown; otherwise errors go to the grid fragment or the drawer header.
        if (fragment != null && fragment instanceof ManageDownloadsFragment && fragment.isVisible()) {
            fragmentVisible = true;

            // Update the status bar
            ManageDownloadsFragment downloadsFragment = (ManageDownloadsFragment) fragment;
            downloadsFragment.hideBackgroundDownloadStatus();
        }

        if (!fragmentVisible) {
            if (isGrid()) {
                // Show the status in the grid view instead
                fragment = getFragmentManager().findFragmentByTag("TAG_GRID_FRAGMENT");
                if (fragment != null && fragment instanceof GridFragment && fragment.isVisible()) {
                    GridFragment gridFragment = (GridFragment) fragment;
                    gridFragment.showErrorStatus();
                }
            } else {
                showMenuErrorStatus();
            }
        }
    }

    /**
     * Drawer-only progress display: switches the status area to the download row and hides the
     * error row.
     */
    public void showMenuBackgroundDownloadStatus(int totalCompleted, int totalInProgress, int totalQueued, String currentFileName) {
        mMainStatusView.setVisibility(View.VISIBLE);

        mDownloadStatusView.setVisibility(View.VISIBLE);
        mErrorStatusView.setVisibility(View.GONE);

        int totalItems = totalCompleted + totalInProgress + totalQueued;
        // Counts items still in progress or queued plus one; for example, 3 completed, 1 in
        // progress and 2 queued gives total 6 and item number 4, shown as "4 of 6" style text.
        int itemNumber = totalInProgress + totalQueued + 1;
        // With all counts at zero the item number would be 1 against a total of 0, so it is
        // clamped to 0.
        if (itemNumber > totalItems) {
            itemNumber = totalItems; // should not happen!
        }
        mDownloadStatusTextView.setText(getString(R.string.download_status, itemNumber, totalItems));
        mDownloadFileNameTextView.setText(currentFileName);
    }

    /**
     * Rebuilds the drawer error list from scratch each call, from a stored download error and from
     * the push token state.
     */
    public void showMenuErrorStatus() {
        mMainStatusView.setVisibility(View.VISIBLE);

        mDownloadStatusView.setVisibility(View.GONE);
        mErrorStatusView.setVisibility(View.VISIBLE);

        List<String> errorMessages = new ArrayList<>();
        List<String> errorTitles = new ArrayList<>();

        // Download errors
        String downloadError = SodaSharedPreferences.getInstance().get(this, "pref_download_error_message", "");
        if (!TextUtils.isEmpty(downloadError)) {
            errorMessages.add(downloadError);
            errorTitles.add(getString(R.string.alert_file_download_failed_title));
        }

        // Push token
        if (!PushTokenManager.getInstance().isRegisteredPushTokenValid()) {
            errorMessages.add(getString(R.string.error_push_token_message));
            errorTitles.add(getString(R.string.error_push_token_error_title));
        }

        // Old error rows are removed first so repeated calls do not stack duplicates.
        mErrorContainer.removeAllViews();
        boolean multipleErrors = errorMessages.size() > 1;
        for (int i=0; i<errorMessages.size(); i++) {
            // With two or more errors a separator is placed before each row, including the first.
            if (multipleErrors) {
                // Add a separator
                SeparatorField separatorField = new SeparatorField(this);
                mErrorContainer.addView(separatorField);
            }

            View errorView = View.inflate(this, R.layout.view_app_error, null);
            ((TextView)errorView.findViewById(R.id.tv_error_title)).setText(errorTitles.get(i));
            ((TextView)errorView.findViewById(R.id.tv_error_message)).setText(errorMessages.get(i));
            mErrorContainer.addView(errorView);
        }

        // More than one error collapses the list behind a header with the count; exactly one shows
        // its row directly; none hides the whole status area, including the download row.
        if (errorMessages.size() > 1) {
            mErrorHeaderView.setVisibility(View.VISIBLE);
            mErrorHeaderMessage.setText(getString(R.string.app_error_header_message, errorMessages.size()));
            mErrorHeaderShowHideButton.setText(getString(R.string.app_error_show_label));

            mErrorContainer.setVisibility(View.GONE);
        } else if (errorMessages.size() == 1) {
            mErrorHeaderView.setVisibility(View.GONE);
            mErrorContainer.setVisibility(View.VISIBLE);
        } else {
            mMainStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Flips the error list between shown and hidden and sets the button label to the opposite
     * action.
     */
    public void toggleErrors() {
        if (mErrorContainer.getVisibility() == View.VISIBLE) {
            mErrorHeaderShowHideButton.setText(getString(R.string.app_error_show_label));
            mErrorContainer.setVisibility(View.GONE);
        } else {
            mErrorHeaderShowHideButton.setText(getString(R.string.app_error_hide_label));
            mErrorContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackStackChanged() {
        // Every back stack change re-evaluates the Up arrow and drawer lock, then applies the
        // orientation wanted by the new top fragment.
        shouldDisplayHomeUp();

        // Log the top visible fragment and update orientation, if necessary
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment != null) {
            Timber.d("Visible fragment type = " + fragment.getClass().getSimpleName());
            updateRequestedOrientation(fragment);
        } else {
            Timber.d("No visible fragment");
        }
    }

    /**
     * Any entry on the back stack turns the toolbar icon into Up and locks the drawer; an empty
     * stack restores the drawer toggle.
     */
    public void shouldDisplayHomeUp() {
        // Enable or disable the "up" button depending on the stack count
        boolean canback = getFragmentManager().getBackStackEntryCount() > 0;

        if (canback) {
            createUpButton(this);

            // getSupportActionBar() is non-null here because onCreate sets the toolbar as the
            // support action bar before any fragment is added.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            restoreDrawer();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        //This method is called when the up button is pressed. Just the pop back stack.
        getFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onNewFragment(Fragment fragment, String tag, boolean addToBackStack) {
        // A null fragment from a caller is ignored rather than passed to the fragment transaction.
        if (fragment == null) {
            return;
        }

        // Update orientation before attempting to add fragment
        updateRequestedOrientation(fragment);

        GeneralUtils.replaceFragment(getFragmentManager(), R.id.fragment_content, fragment, tag, addToBackStack, null);
    }

    @Override
    public boolean onPopBackStackImmediate(String name, int flags) {
        return getFragmentManager().popBackStackImmediate(name, flags);
    }

    @Override
    public void onPopBackStack() {
        FragmentManager fragmentManager = getFragmentManager();
        // Guarded so that popping with an empty stack does nothing.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onShowRecord(String viewTitle, String database, String moduleId, String recordId, Module.Type type) {
        onShowRecord(viewTitle, database, moduleId, recordId, type, false);
    }

    @Override
    public void onShowRecord(String viewTitle, String database, String moduleId, String recordId, Module.Type type, boolean addToBackStack) {
        handleShowRecord(viewTitle, database, moduleId, recordId, type, addToBackStack);
    }

    @Override
    public void onDisplayAlert(String message) {
        displaySnackbar(message, null, null);
    }

    @Override
    public void onDisplayAlert(String message, String buttonLabel, View.OnClickListener listener) {
        displaySnackbar(message, buttonLabel, listener);
    }

    @Override
    public void onSetActivityResultListener(BaseModuleFragment fragment, int requestCode) {
        // Registers the fragment to receive results for this request code through the
        // mActivityResultListeners map.
        mActivityResultListeners.put(requestCode, fragment);
    }

    @Override
    public void onDisplayAlertDialog(String title, String message) {
        // Dialogs are not shown while the activity is finishing.
        if (isFinishing()) {
            return;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.general_ok), null);
        builder.show();
    }

    @Override
    public void onReShowModule(String databaseName, String moduleId) {
        Module module = DataManager.getInstance().getModule(databaseName, moduleId);
        Fragment fragment = handleFragment(module, databaseName, moduleId, null, null);
        if (fragment != null) {
            updateRequestedOrientation(fragment);

            FragmentManager fm = getFragmentManager();
            // The back stack decision is taken before the pop: grid mode always stacks the
            // replacement; list mode stacks it only if the stack was non-empty, so re-showing a
            // root module keeps it as root.
            boolean hasBackStack = fm.getBackStackEntryCount() > 0;
            boolean addToBackStack = isGrid() || hasBackStack;
            // The current top entry is removed immediately, so the rebuilt module takes its place
            // instead of stacking on top of it.
            fm.popBackStackImmediate();
            GeneralUtils.replaceFragment(getFragmentManager(), R.id.fragment_content, fragment, moduleId, addToBackStack, null);
        }
    }

    @Override
    public void onAppLogin() {
        // The main screen has no login flow; this callback is only valid from a login screen.
        throw new UnsupportedOperationException("Cannot login from a main activity.");
    }

    @Override
    public void onUpdateLocationLinks() {
        updateLocationLinks();
    }

    /**
     * Grid and other fragment callbacks open menu items on top of the current stack, tagged with
     * the module id, unlike drawer picks, which reset the stack.
     */
    @Override
    public void onMenuItemSelected(final MenuItem menuItem) {
        Fragment fragment = handleFragment(menuItem);
        if (fragment != null) {
            // Update orientation only if it has been changed
            updateRequestedOrientation(fragment);

            GeneralUtils.replaceFragment(getFragmentManager(), R.id.fragment_content, fragment, menuItem.realmGet$module_id(), true, null);
        }
    }

    /**
     * Builds the drawer list: hidden location-link items are dropped, groups become a header (type
     * 0) followed by their direct children (type 1), and a Settings entry is appended unless an
     * item already contains one.
     */
    private void createNavigationMenu(boolean autoSelectMenuItem) {

        mRvNavMenu = findViewById(R.id.nav_drawer_recycler_view);
        mRvNavMenu.setLayoutManager(new LinearLayoutManager(this));

        // We know content will fit, so mark size as fixed
        mRvNavMenu.setHasFixedSize(true);

        final List<MenuItem> menuItems = getMenuItems();

        List<MenuItem> availableMenuItems = new ArrayList<>();
        for (MenuItem menuItem : menuItems) {
            // Items whose location-link access type is HIDDEN at this moment are left out; the
            // transition broadcast calls this method again so the list follows the current
            // location state.
            LocationLinkModuleLink.AccessType accessType = LocationLinkManager.getInstance().getCurrentAccessType(menuItem.realmGet$database_name(), menuItem.realmGet$module_id(), null);
            if (accessType != LocationLinkModuleLink.AccessType.HIDDEN) {
                availableMenuItems.add(menuItem);
            }
        }

        List<NavigationMenuItem> navItems = new ArrayList<>();
        boolean showIcons = false;
        boolean containsSettings = false;
        for (MenuItem menuItem : availableMenuItems) {
            if (menuItem.isGroup()) {
                // Group headers carry no MenuItem; only type 1 entries are selectable, which
                // autoSelectMenuItem relies on.
                navItems.add(new NavigationMenuItem(0, menuItem.realmGet$name(), null, false));

                // Add the individual items
                if (menuItem.realmGet$children() != null && menuItem.realmGet$children().size() > 0) {
                    for (MenuItem subItem : menuItem.realmGet$children()) {

                        // Ignore unknown types
                        if (subItem.getType() == MenuItem.Type.UNKNOWN) {
                            Timber.w("Ignoring unknown sub menu item type: " + subItem.realmGet$typeRaw());
                            continue;
                        }

                        if (!TextUtils.isEmpty(subItem.realmGet$icon_url())) {
                            // One item with an icon URL is enough to turn icons on for the whole
                            // list.
                            showIcons = true;
                        }
                        // Settings-type items are flagged so the adapter and onNavMenuItemSelected
                        // treat them as the settings entry.
                        boolean asDetailView = subItem.getType() == MenuItem.Type.SETTINGS;
                        navItems.add(new NavigationMenuItem(1, subItem.realmGet$name(), subItem, asDetailView));

                        if (subItem.containsSettingsMenuItem()) {
                            containsSettings = true;
                        }
                    }
                }
            } else {

                // Ignore unknown types
                if (menuItem.getType() == MenuItem.Type.UNKNOWN) {
                    Timber.w("Ignoring unknown menu item type: " + menuItem.realmGet$typeRaw());
                    continue;
                }

                if (!TextUtils.isEmpty(menuItem.realmGet$icon_url())) {
                    showIcons = true;
                }
                boolean asDetailView = menuItem.getType() == MenuItem.Type.SETTINGS;
                navItems.add(new NavigationMenuItem(1, menuItem.realmGet$name(), menuItem, asDetailView));

                if (menuItem.containsSettingsMenuItem()) {
                    containsSettings = true;
                }
            }
        }

        // Guarantees the drawer always offers a settings entry, even when the configured menu has
        // none.
        if (!containsSettings) {
            navItems.add(new NavigationMenuItem(1, "Settings", null, true));
        }

        NavigationMenuAdapter menuAdapter = new NavigationMenuAdapter(this, navItems, showIcons, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mRvNavMenu.getChildAdapterPosition(v);
                // Clicks on a view no longer bound to a position, such as during a rebuild, are
                // ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                NavigationMenuItem navItem = ((NavigationMenuAdapter) mRvNavMenu.getAdapter()).getMenuItem(position);

                // Update stored position
                SodaSharedPreferences.getInstance().put(getBaseContext(), "pref_selected_menu_index", position);

                if (navItem.getMenuItem() != null && navItem.getMenuItem().realmGet$module_id() != null) {
                    // Records the module id as having its badge cleared, so the badge is dropped
                    // after the user opens it.
                    SodaSharedPreferences.getInstance().addStringToSet(SodaApp.get(), "pref_cleared_badge_module_ids", navItem.getMenuItem().realmGet$module_id());
                }

                onNavMenuItemSelected(navItem);

                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        mRvNavMenu.setAdapter(menuAdapter);

        if (autoSelectMenuItem) {
            autoSelectMenuItem();
        }
    }

    /**
     * Restores the stored selection; if the stored index is past the end of the list or points at
     * a group header, the first selectable entry is used instead.
     */
    private void autoSelectMenuItem() {
        NavigationMenuAdapter navigationMenuAdapter = (NavigationMenuAdapter) mRvNavMenu.getAdapter();
        if (navigationMenuAdapter != null) {
            List<NavigationMenuItem> menuItems = navigationMenuAdapter.getMenuItems();
            if (menuItems != null) {
                int menuIndex = SodaSharedPreferences.getInstance().get(this, "pref_selected_menu_index", 0);

                // Find the first nav menu item
                NavigationMenuItem firstItem = null;
                for (NavigationMenuItem menuItem : menuItems) {
                    if (menuItem.getType() == 1) {
                        firstItem = menuItem;
                        break;
                    }
                }

                NavigationMenuItem selectedItem = null;
                if (menuIndex < menuItems.size()) {
                    selectedItem = menuItems.get(menuIndex);
                }
                // For example, a stored index 0 that lands on a header (type 0) falls back to the
                // first type 1 entry; a list without one selects nothing.
                if (selectedItem == null || selectedItem.getType() != 1) {
                    selectedItem = firstItem;
                }

                if (selectedItem != null) {
                    onNavMenuItemSelected(selectedItem);
                }
            }
        }
    }

    private void onNavMenuItemSelected(NavigationMenuItem navItem) {
        MenuItem menuItem = navItem.getMenuItem();

        // Dispatch order: the settings entry first, then system shortcuts, then ordinary items,
        // which must pass location-link validation before their fragment opens.
        if (navItem.isSettingsItem()) {
            onSettingsMenuItemSelected(false);
        } else if (menuItem != null && menuItem.isSystemShortcut()){
            onSystemShortcutSelected(menuItem, false);
        } else if (menuItem != null) {

            Timber.d("onNavMenuItemSelected: " + menuItem.realmGet$name());

            String database = menuItem.realmGet$database_name();
            String moduleId = menuItem.realmGet$module_id();
            // The listener may fire after a delay, so handleMenuItem checks isFinishing itself; a
            // locked result only shows the message and leaves the current view unchanged.
            LocationLinkManager.getInstance().validateLocationLinks(this, database, moduleId, null, new LocationLinkManager.OnLocationValidationListener() {
                @Override
                public void onSuccess() {
                    handleMenuItem(menuItem);
                }

                @Override
                public void onLocked(String lockedMessage) {
                    showLocationLockedMessage(lockedMessage);
                }
            });
        }
    }

    /**
     * Opens a drawer pick as a new root: the whole back stack is popped before the replace, and
     * the new fragment is not added to the stack, so Up stays off and the drawer stays usable.
     */
    private void handleMenuItem(MenuItem menuItem) {
        if (isFinishing()) {
            return;
        }

        Fragment fragment = handleFragment(menuItem);
        if (fragment != null) {
            // Update orientation only if it has been changed
            updateRequestedOrientation(fragment);

            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            GeneralUtils.replaceFragment(fragmentManager, R.id.fragment_content, fragment, menuItem.realmGet$module_id(), false, null);
        }
    }

    @Override
    public void onNotificationSelected(Notification notification) {
        if (notification != null) {
            showTargetView(notification);
        }
    }

    /**
     * Assumes entity data and its menu exist; both this and isGrid dereference them without null
     * checks, so they must run only after data is loaded.
     */
    private List<MenuItem> getMenuItems() {
        return DataManager.getInstance().getEntityData().realmGet$menu().realmGet$compiled_menu();
    }

    private boolean isGrid() {
        return DataManager.getInstance().getEntityData().realmGet$menu().getDisplayMode() == Menu.DisplayMode.GRID;
    }

    /**
     * Sets the force-update preference, starts the splash screen in a new cleared task, and
     * finishes this activity so the splash screen reloads all data.
     */
    private void forceRefresh() {
        Timber.d("forceRefresh");
        SodaSharedPreferences.getInstance().put(this, "pref_force_update", true);
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        Timber.d("Launched Splash activity, finish this Activity");
        // Finish this activity; the splash activity reloads the data
        finish();
    }

    /**
     * Unpacks a notification into the target-view fields and validates location links before
     * showing it.
     */
    private void showTargetView(Notification notification) {
        showTargetView(notification.database, notification.module_id, notification.record_id, notification.view_title, notification.isMenu());
    }

    private void showTargetView(final String database, final String moduleId, final String recordId, final String viewTitle, final boolean isMenu) {
        // The target is only shown when location validation succeeds; a locked result shows the
        // message instead.
        LocationLinkManager.getInstance().validateLocationLinks(this, database, moduleId, recordId, new LocationLinkManager.OnLocationValidationListener() {
            @Override
            public void onSuccess() {
                showTargetViewNoLocationCheck(database, moduleId, recordId, viewTitle, isMenu);
            }

            @Override
            public void onLocked(String lockedMessage) {
                showLocationLockedMessage(lockedMessage);
            }
        });
    }

    private void showTargetViewNoLocationCheck(String database, String moduleId, String recordId, String viewTitle, boolean isMenu) {
        // Could be a menu item or a module item
        Fragment fragment = null;
        // The module id doubles as the fragment tag; menu targets use no tag.
        String tag = moduleId;
        if (!TextUtils.isEmpty(moduleId) && !TextUtils.isEmpty(database)) {
            if (isMenu) {
                MenuItem menuItem = DataManager.getInstance().getMenuItem(database, moduleId);
                if (menuItem != null) {
                    fragment = handleFragment(menuItem);
                }
                tag = null;
            } else {
                Module module = DataManager.getInstance().getModule(database, moduleId);
                if (module != null) {
                    // Only list-type modules take a record id
                    if (module.getType() != Module.Type.OUTPUT_LIST &&
                            module.getType() != Module.Type.PLAINLIST &&
                            module.getType() != Module.Type.SCHEDULELIST &&
                            module.getType() != Module.Type.CONTACTLIST &&
                            module.getType() != Module.Type.PDFLIST &&
                            module.getType() != Module.Type.LOCATIONS &&
                            module.getType() != Module.Type.CAMPAIGNS) {
                        recordId = null;
                    }
                    fragment = handleFragment(module, database, moduleId, viewTitle, recordId);

                    // When the module itself yields no fragment but a record id is given and the
                    // record exists, the record is shown through onShowRecord instead.
                    if (fragment == null && !TextUtils.isEmpty(recordId)) {
                        // Show the record directly if it exists
                        if (DataManager.getInstance().getModuleRecord(recordId) != null) {
                            onShowRecord(viewTitle, database, moduleId, recordId, module.getType());
                        }
                    }
                }
            }
        }

        if (fragment != null) {
            // Update orientation only if it has been changed
            updateRequestedOrientation(fragment);

            // Targets from notifications are stacked, so Up returns to the screen the user was on.
            GeneralUtils.replaceFragment(getFragmentManager(), R.id.fragment_content, fragment, tag, true, null);
        }
    }

    /**
     * Warms Picasso's cache with the icons of the leaf entries under items that have children;
     * top-level items without children are not fetched.
     */
    private void preloadSubMenuItemIcons() {
        // Get all menu items and cache the icons
        List<MenuItem> menuItems = getMenuItems();
        List<MenuItem> subMenuItems = new ArrayList<>();
        for (MenuItem menuItem : menuItems) {
            if (menuItem.realmGet$children() != null && menuItem.realmGet$children().size() > 0) {
                subMenuItems.addAll(getSubMenuItems(menuItem));
            }
        }

        for (MenuItem subMenuItem : subMenuItems) {
            if (!TextUtils.isEmpty(subMenuItem.realmGet$icon_url())) {
                Picasso.get().load(subMenuItem.realmGet$icon_url()).fetch();
            }
        }
    }

    /**
     * Recursively flattens children to their leaves; for example, a group A with children B
     * (itself holding C and D) and E yields C, D, E, while B is skipped.
     */
    private List<MenuItem> getSubMenuItems(MenuItem menuItem) {
        List<MenuItem> subMenuItems = new ArrayList<>();
        for (MenuItem subMenuItem : menuItem.realmGet$children()) {
            if (subMenuItem.realmGet$children() != null && subMenuItem.realmGet$children().size() > 0) {
                subMenuItems.addAll(getSubMenuItems(subMenuItem));
            } else {
                subMenuItems.add(subMenuItem);
            }
        }
        return subMenuItems;
    }

    /**
     * Installs the grid as the sole root fragment; its tag is how the status routing methods find
     * it later.
     */
    private void showGrid() {
        GridFragment fragment = new GridFragment();
        updateRequestedOrientation(fragment);

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        GeneralUtils.replaceFragment(fragmentManager, R.id.fragment_content, fragment, "TAG_GRID_FRAGMENT", false, null);
    }

    @Override
    protected View getSnackbarParentView() {
        return mCoordinatorLayout;
    }

    /**
     * Replaces the drawer icon with an Up arrow that pops one entry and locks the drawer closed;
     * when that pop empties the stack, the drawer is restored at once.
     */
    private void createUpButton(final MainActivity activity)
    {
        if (!isGrid()) {
            mToggle.setDrawerIndicatorEnabled(false);
            mToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = activity.getFragmentManager();
                    fm.popBackStackImmediate();
                    int stackCount = fm.getBackStackEntryCount();
                    if (stackCount == 0) {
                        restoreDrawer();
                    }
                }
            });
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Undoes createUpButton: unlocks the drawer and brings back the drawer icon. It does nothing
     * in grid mode, where there is no drawer.
     */
    private void restoreDrawer() {
        if (!isGrid()) {
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mToggle.setDrawerIndicatorEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState aligns the drawer icon with the restored drawer state once the view hierarchy
        // is ready; grid mode has no toggle.
        if (!isGrid()) {
            mToggle.syncState();
        }
    }

    /**
     * Rebuilds the drawer menu without auto-selection whenever a location-link transition or a
     * queued form change is broadcast; registered only between onResume and onPause.
     */
    private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only handle if we are active
            if (isFinishing() || isGrid()) {
                return;
            }

            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "action_location_link_transition_occurred":
                        Timber.d("LOCATION LINKS: Updating Menu");
                        createNavigationMenu(false);
                        break;
                    case "action_queued_form_submission_change_occurred":
                        Timber.d("QUEUED FORM CHANGE: Updating Menu");
                        createNavigationMenu(false);
                        break;
                }
            }
        }
    };
}
