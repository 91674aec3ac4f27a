/*
 * Holds the behaviour shared by every module screen and picks the concrete screen to create for a
 * stored module. The static factory looks up the module by database name and id, maps its type to
 * a fragment subclass, and packs the title, database, id and temp-module flags into the arguments
 * bundle. Every instance method then works from those arguments: loadCurrentData reads the module,
 * its records and an optional footer module from DataManager. The lifecycle callbacks start and
 * stop the API listener, the local broadcast receiver, the info dialog and a timed footer
 * slideshow whose slide position is shared across instances through a static map. Location-link
 * checks gate navigation to linked modules, and launcher shortcuts, dialogs and temp-module expiry
 * are handled for all subclasses.
 */
package com.zenrera.soda.views.modules;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrera.soda.R;
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.model.locationlinks.LocationLinkModuleLink;
import com.zenrera.soda.data.model.module.ModuleDataItem;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.data.model.module.ModuleSetting;
import com.zenrera.soda.data.model.modulelinks.ModuleLink;
import com.zenrera.soda.utils.IntentUtils;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.SodaException;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.Generic404Fragment;
import com.zenrera.soda.views.OnFragmentEventListener;
import com.zenrera.soda.views.SodaApp;
import com.zenrera.soda.views.SplashActivity;
import com.zenrera.soda.views.WebViewActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * The Base Fragment class for all module fragments. This class handles the operation of the module, delegating
 * much of the work to the fields/attributes and instance methods.
 */
public abstract class BaseModuleFragment extends Fragment implements IModuleFragment, ApiClient.RequestListener {


    /**
     * Argument key for the organization database name; loadCurrentData needs both this and
     * ARG_MODULE_ID before it loads anything.
     */
    public static final String ARG_DATABASE_NAME = "arg_database_name";
    public static final String ARG_MODULE_ID = "arg_module_id";
    public static final String ARG_TITLE = "arg_title";
    /**
     * Argument key set by the factory when the fragment was built from a temp module, so
     * loadCurrentData reads the temp copy instead of the saved module.
     */
    public static final String ARG_USE_TEMP_MODULES = "arg_use_temp_modules";
    /**
     * Set only for temp modules whose saved module has force_data_reset on; it is the opposite of
     * ARG_SHOW_REFRESH.
     */
    public static final String ARG_SHOW_RESET = "arg_show_reset";
    public static final String ARG_SHOW_REFRESH = "arg_show_refresh";
    /**
     * Saved-state key recording whether the info dialog was open, so onCreate can reopen it after
     * the fragment is recreated.
     */
    public static final String ARG_SHOWING_INFO = "arg_showing_info";
    public static final int REQUEST_CODE_LOCATION_SERVICES = 10001;
    /**
     * Item id for the info button that onCreateOptionsMenu adds in code; onOptionsItemSelected
     * matches on this value.
     */
    private static final int MENU_INFO = 1;
    /**
     * Request code passed with the fine-location permission request and checked again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_LINKS_PERMISSIONS_REQUEST_CODE = 14141;
    /**
     * Actions that onCreate adds to the local intent filter; each one needs a matching case in
     * mLocalBroadcastReceiver or its broadcasts arrive and are dropped.
     */
    private static final String[] SUPPORTED_LOCAL_INTENT_FILTER_ACTIONS = {
            "action_location_link_transition_occurred",
            "action_queued_form_submission_change_occurred"
    };

    /**
     * Map tracking the footer positions of module footers.
     * The key is the footer module id and the value is the position index of the current displayed slide.
     */
    private static Map<String, Integer> mFooterPositions = new HashMap<String, Integer>();
    /**
     * Title shown in the activity, with the private-title format applied when the module needs
     * access the user lacks; shortcutLabel falls back to the module id when this is empty.
     */
    protected String mTitle;
    /**
     * Module whose records become the footer slides; loaded by loadCurrentData only when the main
     * module names a footer module id.
     */
    protected com.zenrera.soda.data.model.module.Module mFooterModule;
    /**
     * Not assigned here; onResume builds the footer only when this view is non-null, so a subclass
     * without a footer view gets no slideshow.
     */
    protected ImageView mFooterView;
    /**
     * Taken from the host activity in onAttach and cleared in onDetach; navigation helpers call
     * it, so they work only while attached.
     */
    protected OnFragmentEventListener mFragmentEventListener;
    protected FusedLocationProviderClient mFusedLocationClient;
    /**
     * Current module, either the saved module or its temp copy depending on ARG_USE_TEMP_MODULES.
     */
    private com.zenrera.soda.data.model.module.Module mModule;
    /**
     * Starts as an empty list so the record getters and location filter have something to iterate
     * before a module loads.
     */
    private List<ModuleRecord> mModuleRecords = new ArrayList<>();
    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;
    private AlertDialog mInfoDialog;
    private Handler mFooterSlideshowHandler = new Handler();
    /**
     * Picasso image target held in a field and reused for every slide.
     */
    private Target mFooterTarget;
    /**
     * Slides built from the footer module records and sorted by rank; rebuilt on every resume.
     */
    private List<FooterSlide> mFooterSlides;
    /**
     * Index of the slide on screen; the footer click handler reads it to pick the link to open.
     */
    private int mCurrentFooterSlideIndex;
    /**
     * Index of the slide to show next; showFooterSlide advances it and wraps to 0 after the last
     * slide.
     */
    private int mNextFooterSlideIndex;
    /**
     * True when the info dialog must be reopened on resume, restored from ARG_SHOWING_INFO.
     */
    private boolean mShowInfoDialog;
    private IntentFilter mLocalIntentFilter;
    /**
     * Runnable task that is run on a Handler with a delay equal to the slide duration.
     */
    private Runnable mFooterSlideshowRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows one slide and gets that slide's duration in milliseconds, then reposts itself
            // with that delay, so each slide stays up for its own time. The loop only stops
            // through removeCallbacks in onPause.
            int delay = showFooterSlide();
            mFooterSlideshowHandler.postDelayed(this, delay);
        }
    };

    // Set when location filtering hides every record of the module
    protected boolean mAllLocationFiltered = false;

    /*
        Factory Methods
     */
    /**
     * Creates a new instance of a module fragment for the given organization database and module id.
     */
    public static BaseModuleFragment newModuleInstance(String databaseName, String moduleId) {
        // Uses the temp-module expiry check rather than forcing the temp module lookup.
        return newModuleInstance(databaseName, moduleId, false);
    }

    /**
     * Creates a new instance of a module fragment for the given organization database and module id.
     */
    public static BaseModuleFragment newModuleInstance(String databaseName, String moduleId, boolean basedCheckOnTemp) {
        // Stays null for an unknown type, a missing module, or an external URL that was handed
        // off, and the caller then gets null back.
        BaseModuleFragment moduleFragment = null;
        BaseModuleFragment redirectFragment = null;
        boolean externalFragment = false;
        boolean isTempModule = false;
        boolean customFlag = false;
        // When basedCheckOnTemp is true, isValidTempModule is skipped by the || short-circuit, so
        // its side effect of deleting an expired temp module does not run.
        com.zenrera.soda.data.model.module.Module module = DataManager.getInstance().getModule(databaseName, moduleId);
        if (module != null) {
            switch (module.getType()) {
                case PLAINLIST:
                    moduleFragment = new PlainListModuleFragment();
                    break;
                case WEB_WIDGET:
                case HTML:
                    moduleFragment = new WebModuleFragment();
                    break;
                case URL:
                    // A URL module opens in the browser only when its first record sets
                    // open_in_external; otherwise it falls through to an in-app web fragment.
                    if (module.realmGet$records() != null && module.realmGet$records().size() > 0) {
                        ModuleRecord moduleRecord = module.realmGet$records().get(0);
                        if (moduleRecord != null && StringUtils.booleanValue(moduleRecord.getFieldValue("open_in_external"))) {
                            String url = moduleRecord.getFieldValue("url");
                            if (StringUtils.isValidURL(url)) {
                                Timber.d("Opening external URL");
                                // Marks the URL as handled outside the app so no WebModuleFragment
                                // is built; with no exception, both fragments stay null and the
                                // method returns null.
                                externalFragment = true;
                                try {
                                    IntentUtils.sendURLIntent(url);
                                } catch (SodaException e) {
                                    // When no app can open the URL, a 404 screen with the
                                    // no-browser message is returned in place of the module.
                                    redirectFragment = Generic404Fragment.newInstance(
                                            SodaApp.get().getString(R.string.alert_no_browser_message));
                                }

                            } else {
                                redirectFragment = Generic404Fragment.newInstance(
                                        SodaApp.get().getString(R.string.general_no_content_generic));
                                // An invalid URL also counts as handled so no web fragment is
                                // built, and the caller gets the no-content 404 screen.
                                externalFragment = true;
                            }

                        }
                    }
                    if (!externalFragment) {
                        moduleFragment = new WebModuleFragment();
                    }
                    break;
                case FORM:
                    moduleFragment = new FormModuleFragment();
                    break;
                case PDFLIST:
                    moduleFragment = new FileListModuleFragment();
                    break;
                case WPEVENTS:
                case SCHEDULELIST:
                case SCHEDULELIST_SYNC:
                    moduleFragment = new ScheduleListModuleFragment();
                    break;
                case RSS:
                    moduleFragment = new RssModuleFragment();
                    break;
                case WEATHER:
                case WEATHERCANADA:
                    moduleFragment = new WeatherModuleFragment();
                    break;
                case ASSESSMENT:
                    moduleFragment = new AssessmentModuleFragment();
                    break;
                case LOCATIONS:
                    moduleFragment = new LocationsModuleFragment();
                    break;
                case YOUTUBE_CHANNEL:
                    moduleFragment = new YouTubeModuleFragment();
                    break;
                case ENHANCED_FORM:
                    moduleFragment = new EnhancedFormModuleFragment();
                    break;
                case OUTPUT_LIST:
                    moduleFragment = new OutputListModuleFragment();
                    break;
                case EXPERIENCE:
                    moduleFragment = new ExperienceModuleFragment();
                    break;
                case CAMPAIGNS:
                    moduleFragment = new CampaignsModuleFragment();
                    break;
                case CONTACTLIST:
                    moduleFragment = new ContactListModuleFragment();
                    break;
                case VOTING:
                    moduleFragment = new VotingModuleFragment();
                    break;
                case DASHBOARD:
                    moduleFragment = new DashboardModuleFragment();
                    break;
                case INPUT_FORM:
                    moduleFragment = new InputFormModuleFragment();
                    break;
                case MAP_OVERLAY:
                    moduleFragment = new MapOverlayModuleFragment();
                    break;
                case EXTERNAL_DATA_SOURCE:
                    com.zenrera.soda.data.model.module.Module tempModule = null;
                    // Check if we have a temp module
                    if ((basedCheckOnTemp) || (isValidTempModule(moduleId) && tempModuleForceDataReset(moduleId))) {
                        // data_only decides which button the temp screen shows: true gives
                        // refresh, false gives reset, as set in the arguments below.
                        ModuleSetting setting = module.getSettingWithKey("data_only");
                        if (setting != null) {
                            customFlag = setting.getBooleanValue();
                        }
                        // Only contact list, output list and plain list temp modules get their own
                        // screen; any other temp type leaves moduleFragment null.
                        tempModule = DataManager.getInstance().getTempModule(moduleId);
                        if (tempModule != null) {
                            switch (tempModule.getType()) {
                                case CONTACTLIST:
                                    moduleFragment = new ContactListModuleFragment();
                                    break;
                                case OUTPUT_LIST:
                                    moduleFragment = new OutputListModuleFragment();
                                    break;
                                case PLAINLIST:
                                    moduleFragment = new PlainListModuleFragment();
                                    break;
                            }
                        }
                    }

                    // Example: a temp module of type OUTPUT_LIST gives an OutputListModuleFragment
                    // and switches module to the temp copy, so the title below comes from the temp
                    // module; a missing or unsupported temp module keeps the saved module and gets
                    // the external data source screen.
                    if (moduleFragment == null) {
                        // Default external data source if the data only switch is false or the temp user src module type
                        // is not supported in the app.
                        moduleFragment = new ExternalDataSourceModuleFragment();
                    } else {
                        // Set the local module to the temp before proceeding, this will force the use of the new data
                        // supplied by the CMS.
                        module = tempModule;
                        isTempModule = true;
                    }
                    break;
                case MEMBERSHIP:
                    moduleFragment = new MembershipModuleFragment();
                    break;
            }
        }

        // Arguments are attached only to a real module fragment; a redirect 404 screen already
        // carries its own arguments.
        if (moduleFragment != null) {
            Bundle args = new Bundle();
            args.putString(ARG_TITLE, module.realmGet$name());
            args.putString(ARG_DATABASE_NAME, databaseName);
            args.putString(ARG_MODULE_ID, moduleId);
            args.putBoolean(ARG_USE_TEMP_MODULES, isTempModule);

            // Example: a temp module with force_data_reset on and data_only true gets
            // ARG_SHOW_RESET false and ARG_SHOW_REFRESH true; with force_data_reset off neither
            // key is written.
            if (isTempModule && tempModuleForceDataReset(moduleId)) {
                args.putBoolean(ARG_SHOW_RESET, !customFlag);
                args.putBoolean(ARG_SHOW_REFRESH, customFlag);
            }

            moduleFragment.setArguments(args);
        }
        // A redirect screen wins over the module fragment.
        return redirectFragment != null ? redirectFragment : moduleFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The module is loaded before the title is set because the private-title check below reads
        // mModule.
        super.onCreate(savedInstanceState);

        // Load the data from the data manager
        loadCurrentData();

        // Configure the title
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_TITLE)) {
            String title = args.getString(ARG_TITLE);
            // App-access and enhanced-access modules the user is not yet authorized for get the
            // private title format wrapped around their name.
            if ((mModule != null) && (mModule.getAccessType() == com.zenrera.soda.data.model.module.Module.AccessType.APP_ACCESS ||
                    mModule.getAccessType() == com.zenrera.soda.data.model.module.Module.AccessType.ENHANCED_ACCESS) &&
                    !AccessManager.getInstance().isModuleAuthorized(getActivity(), mModule.realmGet$id())) {
                mTitle = getString(R.string.fragment_private_title, title);
            } else {
                mTitle = title;
            }
            // Records the screen with Firebase Analytics under the same title the user sees.
            getActivity().setTitle(mTitle);

            // log our fragment here
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), mTitle, null);
        }

        // Check for the saved state value
        mShowInfoDialog = (savedInstanceState == null) ? false : savedInstanceState.getBoolean(ARG_SHOWING_INFO, false);

        // The shortcut star and the info button are added in onCreateOptionsMenu, which runs only
        // because of this call.
        setHasOptionsMenu(true);

        // Set up the Local broadcast receivers
        mLocalIntentFilter = new IntentFilter();
        for (String action : SUPPORTED_LOCAL_INTENT_FILTER_ACTIONS) {
            mLocalIntentFilter.addAction(action);
        }

        // Subclasses use this fused location client for location work.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // Registered here and unregistered in onDestroy, so broadcasts still arrive while the
        // fragment is paused or off screen.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLocalBroadcastReceiver, mLocalIntentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subclasses can override configureActionBar; the default just shows the bar.
        configureActionBar();

        // Set the request listener
        ApiClient.getInstance().setRequestListener(this);

        // Configure the title
        if (mTitle != null) {
            // The title is set again because another screen may have changed the activity title
            // while this one was paused.
            getActivity().setTitle(mTitle);
        }

        // Detect if the current data is still valid if not refresh
        if ((mModule != null && !mModule.isValid())
                || (mFooterModule != null && !mFooterModule.isValid())) {
            // A stored module object that is no longer valid is reloaded from DataManager before
            // the footer reads it.
            onDataUpdated();
        }

        // Configure the footer
        if (mFooterView != null) {
            // The footer slideshow is rebuilt from scratch on each resume and only when the device
            // is online, since the slide images load over the network.
            if (mFooterModule != null && NetworkUtils.isOnline(getActivity())) {
                createFooterSlides();
                configureFooter();
            }
        }

        if (mShowInfoDialog) {
            // Reopens the info dialog that was showing when the fragment was last saved.
            showInfoDialog();
        }
    }

    @Override
    public void onPause() {
        // Clearing the request listener here is paired with setting it in onResume.
        super.onPause();

        // Clear the request listener
        ApiClient.getInstance().clearRequestListener(this);

        // Dismiss the keyboard
        hideSoftKeyboard();

        // Stop footer slide show
        mFooterSlideshowHandler.removeCallbacks(mFooterSlideshowRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; LocalBroadcastManager takes the same receiver
        // instance back.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocalBroadcastReceiver);
    }

    /*
        Inherited Methods
     */

    @Override
    public void onAttach(Activity activity) {
        // Uses the Activity overload of onAttach, which the platform Fragment calls on all API
        // levels.
        super.onAttach(activity);

        // Verify that the parent activity implements the correct listener interface
        attachToActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulled so that navigation helpers do not call back into a detached activity.
        mFragmentEventListener = null;
    }

    /**
     * Common event synchronization method. Verify that the activity implements the OnFragmentEventListener callback
     * interface.
     */
    private void attachToActivity() {
        try {
            // A host activity that does not implement the listener fails at once with a message
            // naming the activity, instead of failing later at first use.
            mFragmentEventListener = (OnFragmentEventListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnFragmentEventListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shortcut star needs the app-wide flag, API 25 or newer for ShortcutManager, and a
        // subclass that has not turned it off through showShortcutMenuItem.
        if (getResources().getBoolean(R.bool.app_shortcuts_enabled)
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
                && showShortcutMenuItem()) {
            Bundle args = getArguments();
            if (args != null) {
                // Temp modules and fragments without a module id get no star, since the shortcut
                // id is the module id.
                if (!args.getBoolean(ARG_USE_TEMP_MODULES, false) && !TextUtils.isEmpty(args.getString(ARG_MODULE_ID))) {
                    // Add the save shortcut
                    inflater.inflate(R.menu.toggle_shortcut, menu);
                    MenuItem item = menu.findItem(R.id.action_toggle_shortcut);
                    // Filled star when a dynamic shortcut with this module id already exists,
                    // outline star otherwise.
                    setMenuItemIcon(item, ContextCompat.getDrawable(getActivity(),
                            (isShortcut()) ? R.drawable.ic_star_black_24dp : R.drawable.ic_star_border_black_24dp));
                }
            }
        }

        // Check if the module has an info object
        com.zenrera.soda.data.model.module.Module module = getModule();
        // The info button appears only when the module info has HTML content; the label comes from
        // the info itself.
        if (module != null && module.realmGet$info() != null && !TextUtils.isEmpty(module.realmGet$info().realmGet$content_html())) {
            menu.add(Menu.NONE, MENU_INFO, Menu.NONE, module.realmGet$info().realmGet$button_label())
                    .setIcon(R.drawable.ic_info_white_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The star toggles between adding and removing the shortcut, and the icon changes only
        // when that call reports success.
        if (id == R.id.action_toggle_shortcut && getResources().getBoolean(R.bool.app_shortcuts_enabled)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (isShortcut()) {
                if (removeShortcut()) {
                    setMenuItemIcon(item, ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_border_black_24dp));
                }
            } else {
                if (addShortcut()) {
                    setMenuItemIcon(item, ContextCompat.getDrawable(getActivity(), R.drawable.ic_star_black_24dp));
                }
            }
        }

        if (id == MENU_INFO) {
            showInfoDialog();
        }

        // The item is still passed to the superclass, so the return value is whatever that gives.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Convenience method to configure the action bar. Override this in subclasses for customization.
     */
    protected void configureActionBar() {
        // Assumes the host is an AppCompatActivity; any other activity fails this cast.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    private void showInfoDialog() {
        com.zenrera.soda.data.model.module.Module module = getModule();
        // Checks for HTML content again here because this also runs from onResume, not only from
        // the menu item.
        if (module != null && module.realmGet$info() != null && !TextUtils.isEmpty(module.realmGet$info().realmGet$content_html())
                && canDisplayDialog(getActivity())) {

            // Build the view
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(module.realmGet$info().realmGet$title());
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_info, null);
            builder.setView(view);

            WebView webView = view.findViewById(R.id.wv_info_view);
            // Loads the info HTML as a string with no base URL, decoded as UTF-8.
            webView.loadDataWithBaseURL(null, module.realmGet$info().realmGet$content_html(), null, "utf-8", "");
            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Show the dialog
            mInfoDialog = builder.create();
            // Shows the dialog on a new Handler after a 10 ms delay instead of at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInfoDialog.show();
                }
            }, 10);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The dialog is only flagged as open when it exists and is on screen, so a closed or
        // never-built dialog is not reopened.
        outState.putBoolean(ARG_SHOWING_INFO, mInfoDialog != null && mInfoDialog.isShowing());
    }

    /*
        Event Callbacks
     */

    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType apiRequestType, boolean usedCachedData, BaseResponse data) {
        // Ignored once the fragment is detached. Data is reloaded unless the answer came from the
        // cache.
        if (isAdded()) {
            // Update the module data
            if (usedCachedData) {
                // A cached answer adds nothing new, so the current data is left as it is.
                return;
            }
            onDataUpdated();
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestListener.APIRequestType apiRequestType, RequestError requestError) {
        if (isAdded()) {
            // A failure is only logged; no error is shown to the user here.
            Timber.e("Request failed.");
        }
    }

    /*
        Private Instance Methods (Shortcuts)
     */

    private boolean isShortcut() {
        // Returns false whenever shortcuts are turned off, the API level is below 25, or there are
        // no arguments or module id.
        if (getResources().getBoolean(R.bool.app_shortcuts_enabled)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getActivity().getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                List<ShortcutInfo> shortcutInfo = shortcutManager.getDynamicShortcuts();
                Bundle args = getArguments();
                if (args != null) {
                    String moduleId = args.getString(ARG_MODULE_ID);
                    if (!TextUtils.isEmpty(moduleId)) {
                        // Linear scan of the app's dynamic shortcuts; a match means one with this
                        // module id exists, since addShortcut uses the module id as the shortcut
                        // id.
                        for (ShortcutInfo info : shortcutInfo) {
                            if (info.getId().equals(moduleId)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean addShortcut() {
        if (getResources().getBoolean(R.bool.app_shortcuts_enabled)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getActivity().getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                Bundle args = getArguments();
                if (args != null) {
                    String moduleId = args.getString(ARG_MODULE_ID);
                    if (!TextUtils.isEmpty(moduleId)) {
                        Timber.d("Adding shortcut for module id: " + moduleId);
                        // The shortcut relaunches the app through SplashActivity with the title,
                        // database and module id as extras.
                        Intent shortcutIntent = new Intent(getActivity(), SplashActivity.class);
                        shortcutIntent.setAction(Intent.ACTION_VIEW);
                        shortcutIntent.putExtra("title", args.getString(ARG_TITLE));
                        shortcutIntent.putExtra("database", args.getString(ARG_DATABASE_NAME));
                        shortcutIntent.putExtra("module_id", args.getString(ARG_MODULE_ID));
                        // Sub-module screens also send is_menu as the string "true".
                        if (this instanceof SubModuleFragment) {
                            shortcutIntent.putExtra("is_menu", "true");
                        }
                        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(getActivity(), args.getString(ARG_MODULE_ID))
                                .setShortLabel(shortcutLabel())
                                .setLongLabel(shortcutLabel())
                                .setIcon(Icon.createWithResource(getActivity(), R.drawable.ic_expand))
                                .setIntent(shortcutIntent)
                                .build();
                        // Adding a shortcut whose id already exists goes to ShortcutManager with
                        // the same id, the module id.
                        shortcutManager.addDynamicShortcuts(Arrays.asList(shortcutInfo));
                        displaySnackbar(getString(R.string.shortcut_added, shortcutLabel()));
                        return true;
                    }
                }
            }
        }
        // Reached whenever any check above fails, so the user always sees a snackbar when no
        // shortcut was added.
        displaySnackbar(getString(R.string.error_add_shortcut_error));
        return false;
    }

    protected String shortcutLabel() {
        // Example: an empty title with module id "m1" gives the label "m1"; this reads
        // getArguments without a null check.
        return TextUtils.isEmpty(mTitle) ? getArguments().getString(ARG_MODULE_ID) : mTitle;
    }

    private boolean removeShortcut() {
        if (getResources().getBoolean(R.bool.app_shortcuts_enabled)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getActivity().getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                // Removal is by module id alone, the same id addShortcut used.
                shortcutManager.getDynamicShortcuts();
                Bundle args = getArguments();
                if (args != null) {
                    String moduleId = args.getString(ARG_MODULE_ID);
                    Timber.d("Removing shortcut for module id: " + moduleId);
                    shortcutManager.removeDynamicShortcuts(Arrays.asList(moduleId));
                    displaySnackbar(getString(R.string.shortcut_removed, shortcutLabel()));
                    // Reports success whenever the arguments exist, without checking that a
                    // shortcut was there to remove.
                    return true;
                }
            }
        }
        displaySnackbar(getString(R.string.error_remove_shortcut_error));
        return false;
    }

    protected void setMenuItemIcon(MenuItem item, Drawable icon) {
        // mutate gives this drawable its own state, so the tint below does not spread to other
        // users of the same resource.
        icon.mutate();
        // Tints the icon with the navigation title color using SRC_IN, which keeps the icon shape
        // and replaces its color.
        icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.navTitleColor),
                PorterDuff.Mode.SRC_IN);
        item.setIcon(icon);
    }

    /*
        Protected Instance Methods
     */

    protected void onDataUpdated() {
        // Reloads only while attached, since loadCurrentData reads the fragment arguments and
        // subclasses may touch views.
        if (isAdded()) {
            loadCurrentData();
        }
    }

    /**
     * Convenience method to reload the current module data from the realm data manager.
     */
    protected void loadCurrentData() {
        Bundle args = getArguments();
        if (args != null && args.containsKey(BaseModuleFragment.ARG_DATABASE_NAME) &&
                args.containsKey(BaseModuleFragment.ARG_MODULE_ID)) {
            String databaseName = args.getString(BaseModuleFragment.ARG_DATABASE_NAME);
            String moduleId = args.getString(BaseModuleFragment.ARG_MODULE_ID);

            // The temp flag decides the source: temp modules are looked up by id alone, saved
            // modules by database and id.
            if (args.getBoolean(BaseModuleFragment.ARG_USE_TEMP_MODULES, false)) {
                // We have a temp module, so lets pull that from the data manager instead of saved modules
                mModule = DataManager.getInstance().getTempModule(moduleId);
            } else {
                mModule = DataManager.getInstance().getModule(databaseName, moduleId);
            }

            if (mModule != null) {
                // The footer module is looked up by id alone, without the database name. When the
                // id is empty, any earlier mFooterModule is kept.
                if (!TextUtils.isEmpty(mModule.realmGet$footer_module_id())) {
                    mFooterModule = DataManager.getInstance().getModule(mModule.realmGet$footer_module_id());
                }
                // Holds the module's own record list, not a copy; when the module is missing, the
                // previous records are kept.
                mModuleRecords = mModule.realmGet$records();
            }
        }
    }

    /**
     * Returns a list of all of the module records
     */
    protected List<ModuleRecord> getModuleRecords() {
        return mModuleRecords;
    }

    /**
     * Returns a list of all filtered module records (by location)
     */
    protected List<ModuleRecord> getFilteredModuleRecords() {
        // Always applies the location filter to the full record list, so mAllLocationFiltered is
        // updated as a side effect.
        return filterRecordsByLocation(mModuleRecords);
    }

    /**
     * Returns a filtered list of module records, filtered based on current region location.
     */
    protected List<ModuleRecord> filterRecordsByLocation(List<ModuleRecord> records) {
        // Reads the arguments without a null check, so callers must have the factory arguments
        // set.
        String moduleId = getArguments().getString(BaseModuleFragment.ARG_MODULE_ID, null);
        String databaseName = getArguments().getString(BaseModuleFragment.ARG_DATABASE_NAME, null);
        return filterRecordsByLocation(databaseName, moduleId, records);
    }

    protected List<ModuleRecord> filterRecordsByLocation(String databaseName, String moduleId, List<ModuleRecord> records) {
        List<ModuleRecord> moduleRecords = new ArrayList<>();
        // Any record whose current location access type is HIDDEN is left out; all other access
        // types keep the record.
        for (ModuleRecord record : records) {
            LocationLinkModuleLink.AccessType lastAccessType = LocationLinkManager.getInstance().getCurrentAccessType(
                    databaseName, moduleId, record.realmGet$_id());
            if (lastAccessType == LocationLinkModuleLink.AccessType.HIDDEN) {
                continue;
            }
            moduleRecords.add(record);
        }
        // Example: 3 records all hidden gives an empty list and true; 0 records gives an empty
        // list but false, so an empty module is not reported as hidden by location.
        mAllLocationFiltered = records.size() > 0 && moduleRecords.size() == 0;
        return moduleRecords;
    }

    /**
     * Convenience method to get the module object for the current module fragment.
     */
    protected com.zenrera.soda.data.model.module.Module getModule() {
        return mModule;
    }

    /**
     * Convenience method to get the module id of the module fragment.
     */
    public String getModuleId() {
        // Null-safe: returns null when no arguments were set.
        return (getArguments() != null) ? getArguments().getString(ARG_MODULE_ID, null) : null;
    }

    /**
     * Convenience method to get the database name for the module fragment.
     */
    public String getDatabaseName() {
        return (getArguments() != null) ? getArguments().getString(ARG_DATABASE_NAME, null) : null;
    }
    /*
        Footer Methods
     */


    /**
     * Creates a footer slide deck
     */
    private void createFooterSlides() {
        mFooterSlides = new ArrayList<>();
        // An invalid footer module leaves the deck empty, so configureFooter does nothing.
        if (mFooterModule.isValid()) {
            for (ModuleRecord record : mFooterModule.realmGet$records()) {
                FooterSlide footerSlide = new FooterSlide();
                if (record.realmGet$data().hasDataItem("name")) {
                    // Slide fields come from named data items; a missing item leaves the field at
                    // its default.
                    footerSlide.name = record.realmGet$data().getDataItem("name").realmGet$value();
                }
                if (record.realmGet$data().hasDataItem("photo")) {
                    footerSlide.imageUrl = record.realmGet$data().getDataItem("photo").realmGet$value();
                }
                if (record.realmGet$data().hasDataItem("url")) {
                    footerSlide.clickUrl = record.realmGet$data().getDataItem("url").realmGet$value();
                }
                if (record.realmGet$data().hasDataItem("link_module")) {
                    String json = record.realmGet$data().getDataItem("link_module").realmGet$value();
                    if (!TextUtils.isEmpty(json)) {
                        // Gson maps the link_module JSON onto FooterLinkModule by field name, so
                        // the keys must be database_name, module_id and record_id.
                        FooterLinkModule linkModule = new Gson().fromJson(json, FooterLinkModule.class);
                        footerSlide.linkModule = linkModule;
                    }
                }
                if (record.realmGet$data().hasDataItem("duration")) {
                    ModuleDataItem item = record.realmGet$data().getDataItem("duration");
                    try {
                        // A duration that does not parse falls back to 3 seconds; a record with no
                        // duration item keeps 0, which showFooterSlide treats as a slide with no
                        // image and no wait.
                        footerSlide.duration = Integer.parseInt(item.realmGet$value());
                    } catch (Exception e) {
                        footerSlide.duration = 3;
                    }
                }
                if (record.realmGet$data().hasDataItem("rank")) {
                    footerSlide.rank = record.realmGet$data().getDataItem("rank").realmGet$value();
                }
                mFooterSlides.add(footerSlide);
            }

            // Ranks compare as text, ignoring case, not as numbers: "10" sorts before "2". A slide
            // without a rank keeps "" and sorts first.
            Collections.sort(mFooterSlides, new Comparator<FooterSlide>() {
                @Override
                public int compare(FooterSlide slide1, FooterSlide slide2) {
                    return slide1.rank.compareToIgnoreCase(slide2.rank);
                }
            });
        }
    }

    protected void configureFooter() {
        if (mFooterSlides != null && mFooterSlides.size() > 0) {
            Timber.d("Configuring footer");
            // Resumes from the slide last shown for this footer module, which may have been stored
            // by another fragment sharing the same footer.
            int position = (mFooterPositions.containsKey(mFooterModule.realmGet$id())) ? mFooterPositions.get(mFooterModule.realmGet$id()) : 0;
            mNextFooterSlideIndex = position;

            // Example: a stored position of 4 with only 3 slides now restarts at 0, so the deck
            // can shrink without an out-of-range index.
            if (mNextFooterSlideIndex >= mFooterSlides.size()) {
                mNextFooterSlideIndex = 0;
            }

            // Set click listener
            mFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The slide under the click is the one on screen, not the next one; a click
                    // URL wins over a linked module, and a slide with neither does nothing.
                    if (v.equals(mFooterView)) {
                        FooterSlide slide = mFooterSlides.get(mCurrentFooterSlideIndex);
                        if (!TextUtils.isEmpty(slide.clickUrl)) {
                            Timber.d("Title: " + slide.name + " Url: " + slide.clickUrl);
                            Intent intent = WebViewActivity.createIntent(getActivity(),
                                    slide.name, slide.clickUrl);
                            startActivity(intent);
                        } else if (slide.linkModule != null) {
                            Timber.d("Title: " + slide.name + " linkModule");
                            // Linked modules go through the location-link check before they open.
                            handleFooterLinkModule(slide.linkModule);
                        }
                    }
                }
            });

            // A single slide is shown once and never rescheduled; with more slides, the first
            // delay is the first slide's duration and the runnable takes over from there.
            if (mFooterSlides.size() == 1) {
                showFooterSlide();
            } else {
                int delay = showFooterSlide();
                mFooterSlideshowHandler.postDelayed(mFooterSlideshowRunnable, delay);
            }
        }
    }

    /**
     * Displays the next slide in the {@link #mFooterSlides} collection.
     */
    protected int showFooterSlide() {
        FooterSlide jsonSlide = mFooterSlides.get(mNextFooterSlideIndex);

        // Show footer slide if it has a duration of non-zero.
        if (jsonSlide.duration != 0) {

            // Avoid garbage collection
            if (mFooterTarget == null) {
                mFooterTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The image view stays hidden until the first bitmap arrives, then shows
                        // it.
                        mFooterView.setImageBitmap(bitmap);
                        mFooterView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        // A failed image leaves the previous bitmap or the placeholder on screen.
                        Timber.w(e, "showFooterSlide: onBitmapFailed");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
            }

            Picasso.get()
                    .load(jsonSlide.imageUrl)
                    .placeholder(R.drawable.footer_placeholder)
                    .into(mFooterTarget);
        }

        // The current index is stored in the static map before it advances, so the next resume
        // starts on the slide that was on screen.
        mCurrentFooterSlideIndex = mNextFooterSlideIndex;
        mFooterPositions.put(mFooterModule.realmGet$id(), mCurrentFooterSlideIndex);
        // Wraps round: with 3 slides the order is 0, 1, 2, 0.
        if (mNextFooterSlideIndex < mFooterSlides.size() - 1) {
            mNextFooterSlideIndex++;
        } else {
            mNextFooterSlideIndex = 0;
        }
        // Seconds to milliseconds: a duration of 5 gives 5000 ms until the next slide.
        return (jsonSlide.duration * 1000);
    }

    /*
        Dialog and UI Helpers
     */

    protected boolean canDisplayDialog(Activity activity) {
        // A null or finishing activity cannot host a dialog, so every dialog helper checks this
        // first.
        return !(activity == null || activity.isFinishing());
    }

    protected void displaySnackbar(View parentView, String message) {
        // The keyboard is hidden first so it does not cover the snackbar.
        hideSoftKeyboard();
        Snackbar.make(parentView, message, Snackbar.LENGTH_LONG).show();
    }

    protected void showProgressDialog(String title, String message) {
        if (canDisplayDialog(getActivity())) {
            // The dialog is built only once, so the title of the first call sticks until
            // hideProgressDialog drops it; later calls only change the message.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setTitle(title);
                // Not cancelable, so only hideProgressDialog closes it.
                mProgressDialog.setCancelable(false);
            }

            mProgressDialog.setMessage(message);
            // Show the dialog
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Dropping the instance means the next show call builds a new dialog with its own
            // title.
            mProgressDialog = null;
        }
    }

    protected void showDialog(String title, String message) {
        if (canDisplayDialog(getActivity())) {
            // Like the progress dialog, the title is fixed when the dialog is first built and the
            // dialog cannot be cancelled by the user.
            if (mAlertDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title);
                builder.setCancelable(false);
                mAlertDialog = builder.create();
            }

            // An empty message leaves the earlier message in place.
            if (!TextUtils.isEmpty(message)) {
                mAlertDialog.setMessage(message);
            }

            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        }
    }

    protected void hideDialog() {
        if (mAlertDialog != null) {
            if (mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
            // Released so the next showDialog call builds a new dialog.
            mAlertDialog = null;
        }
    }

    protected void updateLocationLinks() {
        if (mFragmentEventListener != null) {
            // Asks the host activity to refresh location links; does nothing when detached.
            mFragmentEventListener.onUpdateLocationLinks();
        }
    }

    /**
     * Convenience method to hide any active soft keyboard
     */
    protected void hideSoftKeyboard() {
        try {
            // Any failure here, such as a missing view or detached activity, is logged and
            // ignored, since hiding the keyboard is optional.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch (Throwable e) {
            Timber.w(e, "Failed to hide soft keyboard");
        }
    }

    /*
        Temp Module Methods
     */

    protected void setTempModuleExpiry(String moduleId, long timestamp) {
        // Stores the expiry time in milliseconds under a preference key made from the shared
        // prefix and the module id, so each temp module has its own expiry.
        SodaSharedPreferences.getInstance().put(
                SodaApp.get(),
                SodaSharedPreferences.keyWithSuffix("pref_temp_module_expiry", moduleId),
                timestamp);
    }

    protected void clearTempModuleExpiry(String moduleId) {
        SodaSharedPreferences.getInstance().clear(
                SodaApp.get(),
                SodaSharedPreferences.keyWithSuffix("pref_temp_module_expiry", moduleId));
    }

    /**
     * Static because the factory calls it before any fragment exists.
     */
    protected static boolean isValidTempModule(String moduleId) {
        String pref = SodaSharedPreferences.keyWithSuffix("pref_temp_module_expiry", moduleId);
        // A missing preference reads as 0, which is never after now, so a module with no expiry
        // counts as invalid.
        long cachedTimestamp = Long.valueOf(SodaSharedPreferences.getInstance().get(
                SodaApp.get(), pref, 0L));
        long systemStamp = Calendar.getInstance().getTimeInMillis();
        // The expiry must be strictly after the current time; an expiry equal to now has already
        // lapsed.
        if (cachedTimestamp > systemStamp) {
            Timber.d("Temp Module is still valid");
            return true;
        } else {
            // On expiry the preference is cleared, and in every invalid case any stored temp
            // module is deleted, so this check also cleans up.
            if (SodaSharedPreferences.getInstance().contains(SodaApp.get(), pref)) {
                Timber.d("Temp Module has expired");
                SodaSharedPreferences.getInstance().clear(SodaApp.get(),
                        SodaSharedPreferences.keyWithSuffix("pref_temp_module_expiry", moduleId));
            } else {
                Timber.d("Temp Module does not exist");
            }
            // Delete the temp module and any cached data if it exists
            com.zenrera.soda.data.model.module.Module module = DataManager.getInstance().getTempModule(moduleId);
            if (module != null) {
                DataManager.getInstance().deleteTempModule(module);
            }
            return false;
        }
    }

    protected static boolean tempModuleForceDataReset(String moduleId) {
        // Reads the setting from the saved module looked up by id alone; a missing module or
        // setting gives false.
        com.zenrera.soda.data.model.module.Module module = DataManager.getInstance().getModule(moduleId);
        if (module != null) {
            ModuleSetting setting = module.getSettingWithKey("force_data_reset");
            if (setting != null) {
                return setting.getBooleanValue();
            }
        }
        return false;
    }

    /*
        Module Links/Footer Links
    */

    /**
     * Handle a Module Link.
     */
    protected void handleModuleLink(ModuleLink moduleLink) {
        if (moduleLink != null) {
            String recordId = null;
            String moduleId = null;
            String databaseName = null;
            // A link without a target leaves moduleId null, and checkLocationModuleLink then does
            // nothing.
            if (moduleLink.realmGet$to_module() != null) {
                recordId = moduleLink.realmGet$to_module().realmGet$record_id();
                moduleId = moduleLink.realmGet$to_module().realmGet$module_id();
                databaseName = moduleLink.realmGet$to_module().realmGet$database_name();
            }
            checkLocationModuleLink(databaseName, moduleId, recordId);
        }
    }

    /**
     * Handle a Footer Link Module.
     */
    protected void handleFooterLinkModule(FooterLinkModule linkModule) {
        // A footer link needs a module id; the record id and database may be null.
        if (linkModule != null && !TextUtils.isEmpty(linkModule.module_id)) {
            String recordId = linkModule.record_id;
            String moduleId = linkModule.module_id;
            String databaseName = linkModule.database_name;
            checkLocationModuleLink(databaseName, moduleId, recordId);
        }
    }

    /**
     * Checks if location links are configured for the given module, record id and organization.
     */
    protected void checkLocationModuleLink(final String databaseName, final String moduleId, final String recordId) {
        // Navigation happens only through the validation callbacks, so a location-locked target
        // never opens.
        if (!TextUtils.isEmpty(moduleId)) {
            LocationLinkManager.getInstance().validateLocationLinks(
                    getActivity(),
                    databaseName,
                    moduleId,
                    recordId,
                    new LocationLinkManager.OnLocationValidationListener() {
                        @Override
                        public void onSuccess() {
                            // On success the target opens through showModuleLink; when locked, a
                            // dialog shows the custom message or the default one.
                            showModuleLink(databaseName, moduleId, recordId);
                        }

                        @Override
                        public void onLocked(String customMessage) {
                            showLocationLockedMessage(customMessage);
                        }
                    }
            );
        }
    }

    /**
     * Displays the provided moduleLink selection.
     */
    protected void showModuleLink(String databaseName, String moduleId, String recordId) {
        com.zenrera.soda.data.model.module.Module module = DataManager.getInstance().getModule(databaseName, moduleId);
        BaseModuleFragment fragment = null;
        if (module != null) {
            // When the access manager returns a fragment, that fragment is pushed in place of the
            // module.
            fragment = AccessManager.getInstance().getAccessFragment(module, databaseName, null, recordId, mFragmentEventListener);
            if (fragment != null) {
                mFragmentEventListener.onNewFragment(fragment, null, true);
            } else {
                // A record id opens that single record; a record id with no stored record shows
                // the no-content snackbar instead.
                if (!TextUtils.isEmpty(recordId)) {
                    ModuleRecord record = DataManager.getInstance().getModuleRecord(recordId);
                    if (record == null) {
                        displaySnackbar(getString(R.string.general_no_content_generic));
                        return;
                    }
                    mFragmentEventListener.onShowRecord(
                            record.getFieldValue("name"),
                            databaseName,
                            moduleId,
                            recordId,
                            module.getType(),
                            false);
                } else {
                    // Without a record id the whole module opens through the factory; a null
                    // result, as for an external URL, pushes nothing.
                    fragment = newModuleInstance(databaseName, moduleId);
                    if (fragment != null) {
                        mFragmentEventListener.onNewFragment(fragment, null, true);
                    }
                }
            }
        } else {
            // A target module missing from DataManager shows the no-content snackbar.
            displaySnackbar(getString(R.string.general_no_content_generic));
        }
    }

    /**
     * Checks for location link permissions.
     */
    protected boolean checkLocationLinkPermission() {
        // Only fine location counts; coarse location alone returns false.
        return (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Displays a locked message dialog.
     */
    protected void showLocationLockedMessage(String customMessage) {
        String defaultMessage = getString(R.string.location_link_locked_message_default);
        String message = (TextUtils.isEmpty(customMessage)) ? defaultMessage : customMessage;
        if (canDisplayDialog(getActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.location_link_locked_title_default))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Request location link permission
     */
    protected void requestLocationLinkPermission() {
        // No request is made when location monitoring is turned off for the app, and the user then
        // sees nothing.
        if (getResources().getBoolean(R.bool.location_monitoring_allowed)) {
            Timber.i("Requesting permission");
            FragmentCompat.requestPermissions(BaseModuleFragment.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_LINKS_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results that arrive after the fragment is detached are dropped, because the snackbar
        // needs the activity.
        if (!isAdded()) {
            return;
        }

        Timber.i("onRequestPermissionResult");
        if (requestCode == REQUEST_LOCATION_LINKS_PERMISSIONS_REQUEST_CODE) {
            // An empty result array means the prompt was dismissed without an answer; only an
            // explicit denial shows the rationale snackbar.
            if (grantResults.length <= 0) {
                Timber.i("User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Timber.i("Permission granted.");
            } else {
                Timber.i("Permission denied.");
                displaySnackbar(getString(R.string.location_link_permission_rationale));
            }
        }
    }

    /**
     * Overridden by sub-classes to allow modules to react to changes in form queue/cached data states
     */
    protected void handleFormQueueStatusUpdate(String formModuleId) {
    }

    /**
     * Activity results are ignored here; subclasses that start activities for results override
     * this.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Inner class for handling FooterLinkModule json
     */
    private class FooterLinkModule {
        /**
         * Field names match the JSON keys, because Gson fills them by name.
         */
        public String database_name;
        public String module_id;
        public String record_id;
    }

    /**
     * Inner class for handling json
     */
    private class FooterSlide {
        /**
         * Seconds the slide stays up; 0 means no image load and no wait.
         */
        public int duration;
        public String imageUrl;
        public String clickUrl;
        public String name;
        /**
         * Defaults to "" so the rank comparator has a string to compare for slides without a rank.
         */
        public String rank = "";
        public FooterLinkModule linkModule;
    }

    /**
     * Handles and reacts to updates for local broadcast notices.
     */
    private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "action_location_link_transition_occurred":
                        Timber.d("LOCATION LINKS: Updating Data");
                        // A location transition can change which records are hidden, so the module
                        // data is reloaded.
                        onDataUpdated();
                        break;
                    case "action_queued_form_submission_change_occurred":
                        // Check form queue status updates for form module fragments
                        String formModuleId = intent.getStringExtra("form_module_id");
                        // The hook runs only when DataManager has entity data loaded.
                        if (DataManager.getInstance().getEntityData() != null) {
                            handleFormQueueStatusUpdate(formModuleId);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Checks the shortcut menu item should be displayed or not.
     *
     * @return True if the menu item should be added/displayed, false if otherwise.
     */
    protected boolean showShortcutMenuItem() {
        // Subclasses return false to hide the shortcut star.
        return true;
    }
}
