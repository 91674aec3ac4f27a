package com.zenrera.soda.views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrera.soda.R;
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.FileDownloadManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.model.files.FileDownload;
import com.zenrera.soda.data.model.locationlinks.LocationLink;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleRecord;
import com.zenrera.soda.data.model.notifications.Notification;
import com.zenrera.soda.services.FileDownloadIntentService;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.GeneralUtils;
import com.zenrera.soda.utils.IntentUtils;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.SodaException;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.modules.AssessmentModuleFragment;
import com.zenrera.soda.views.modules.BaseModuleFragment;
import com.zenrera.soda.views.modules.CampaignActionEmailFragment;
import com.zenrera.soda.views.modules.DashboardModuleFragment;
import com.zenrera.soda.views.modules.FileListModuleFragment;
import com.zenrera.soda.views.modules.RecordDetailsFragment;
import com.zenrera.soda.views.modules.RssDetailsFragment;
import com.zenrera.soda.views.modules.SubModuleFragment;
import com.zenrera.soda.views.preference.SettingsFragment;
import com.zenrera.soda.views.setup.SetupActivity;
import com.google.android.material.snackbar.Snackbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.realm.Realm;
import io.realm.RealmChangeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Implements OnFragmentEventListener mostly with no-op methods; the real work here is broadcast
 * handling, file download tracking, location link dialogs and resolving menu items or records into
 * fragments.
 */
public class BaseActivity extends AppCompatActivity implements OnFragmentEventListener {

    /**
     * Actions added to the local intent filter; each needs a matching case in
     * mLocalBroadcastReceiver, or its broadcasts arrive and are silently ignored by the switch.
     */
    private static final String[] SUPPORTED_LOCAL_INTENT_FILTER_ACTIONS = new String[]
            {
                    "action_notification_received",
                    "action_download_status",
                    "action_download_wifi_warning",
                    "action_location_link_show_notification",
                    "action_queued_form_submission_succeeded",
                    "action_push_token_status_change",
            };

    /**
     * System broadcast actions registered with registerReceiver while resumed; connectivity
     * changes are the one action handled, and they are forwarded to FileDownloadManager.
     */
    private static final String[] SUPPORTED_INTENT_FILTER_ACTIONS = new String[]
            {
                    ConnectivityManager.CONNECTIVITY_ACTION,
            };

    /**
     * Bundle key for the list of location link ids whose dialogs were open; onCreate reads it back
     * and rebuilds one dialog per id.
     */
    private static String ARG_LOCATION_LINK_DIALOGS = "arg_location_link_dialogs";
    /**
     * Bundle key for the id of the download whose progress dialog was showing; the FileDownload
     * itself is looked up again on restore rather than stored.
     */
    private static String ARG_ACTIVE_FILE_DOWNLOAD_ID = "arg_active_file_download_id";

    /**
     * Both filters are built in onCreate and used in every onResume, so onResume must not run
     * before onCreate has filled them.
     */
    private IntentFilter mLocalIntentFilter;
    private IntentFilter mIntentFilter;
    /**
     * Location link id to the dialog showing it, used to dismiss a dialog on an exit transition
     * and all of them in onDestroy; it is set to null in onDestroy.
     */
    Map<String, AlertDialog> mActiveLocationLinkDialogs;
    /**
     * Same ids as the dialog map, kept as a list because a string list can be put into the Bundle
     * while dialogs cannot; every add or remove must update both collections together.
     */
    ArrayList<String> mActiveLocationLinkDialogIds;
    /**
     * Download whose progress dialog is showing; non-null means its id is written to the saved
     * state. Cleared when the file appears, when an error is recorded, or when the user presses
     * Cancel.
     */
    FileDownload mActiveFileDownload;
    /**
     * Last progress dialog built by showFileDownloadDialog; the change listener in
     * handleFileDownload dismisses it if it is still showing.
     */
    AlertDialog mFileDownloadDialog;


    /**
     * Request code to fragment for forwarding activity results. Nothing in this class adds
     * entries, and onActivityResult reads it only for the location services request code.
     */
    protected Map<Integer, BaseModuleFragment> mActivityResultListeners = new HashMap<>();

    /**
     * Container view that handleShowRecord and onSettingsMenuItemSelected replace fragments into.
     */
    protected static final int FRAGMENT_CONTENT_ID = R.id.fragment_content;

    protected static final int REQUEST_CODE_SETTINGS = 0;

    /**
     * Passed to startActivityForResult when SetupActivity is opened for entity selection from
     * showSetupView.
     */
    protected static final int REQUEST_CODE_TARGET_SELECT = 101;

    /**
     * Wraps the base context with ViewPumpContextWrapper so views inflated in this activity go
     * through ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(
                ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each supported action is added one by one; the order of the arrays has no effect on
        // matching.
        mLocalIntentFilter = new IntentFilter();
        for (String intentFilterAction : SUPPORTED_LOCAL_INTENT_FILTER_ACTIONS) {
            mLocalIntentFilter.addAction(intentFilterAction);
        }

        mIntentFilter = new IntentFilter();
        for (String intentFilterAction : SUPPORTED_INTENT_FILTER_ACTIONS) {
            mIntentFilter.addAction(intentFilterAction);
        }

        // Created before the restore below, because createDialogForLocationLinkId puts each
        // rebuilt dialog into these collections.
        mActiveLocationLinkDialogs = new HashMap<>();
        mActiveLocationLinkDialogIds = new ArrayList<>();

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARG_LOCATION_LINK_DIALOGS)) {
                Timber.i("LOCATION LINKS: Re-creating location link dialogs");
                // Each id is rebuilt with a null bundle, so its title and message come from the
                // stored LocationLink record rather than from broadcast extras.
                ArrayList<String> locationLinkDialogIds = savedInstanceState.getStringArrayList(ARG_LOCATION_LINK_DIALOGS);
                for (String locationLinkId : locationLinkDialogIds) {
                    createDialogForLocationLinkId(locationLinkId, null);
                }
            }
            if (savedInstanceState.containsKey(ARG_ACTIVE_FILE_DOWNLOAD_ID)) {
                String activeDownloadId = savedInstanceState.getString(ARG_ACTIVE_FILE_DOWNLOAD_ID);
                // The download is found again by its saved id; only one still in the downloading
                // state gets its dialog and listener back, and false keeps the service from being
                // asked to download it a second time.
                FileDownload fileDownload = FileDownloadManager.getInstance().getFileDownLoad(activeDownloadId);
                if (fileDownload == null) {
                    Timber.w("No file download exists... this should never happen");
                } else {
                    int fileState = fileDownload.realmGet$state();
                    if (fileState == FileDownload.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                        handleFileDownload(fileDownload, false);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are registered only between onResume and onPause, so broadcasts sent while
        // paused are missed; the preference flags checked below let pending updates be applied on
        // return.
        registerReceiver(mBroadcastReceiver, mIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, mLocalIntentFilter);
        // Each required-update flag is consumed: the data is processed once and the flag reset to
        // false, so it runs again only when something sets the flag anew. A subclass returning
        // false from processFileDownload skips this step and leaves the flag set.
        if (processFileDownload()) {
            if (SodaSharedPreferences.getInstance().get(this, "pref_file_download_update_required", false)) {
                FileDownloadManager.getInstance().processEntityData(this, false);
                SodaSharedPreferences.getInstance().put(this, "pref_file_download_update_required", false);
            }
        }
        if (processLocationLinks()) {
            if (SodaSharedPreferences.getInstance().get(this, "pref_location_link_update_required", false)) {
                LocationLinkManager.getInstance().processEntityData(this);
                SodaSharedPreferences.getInstance().put(this, "pref_location_link_update_required", false);
            }
            // App-wide flag that asks for one in-region check of location links; it is cleared
            // right after the check so later resumes skip it.
            if (SodaApp.get().getLocationLinkStateCheckRequired()) {
                LocationLinkManager.getInstance().handleInRegionLocationLinks(this);
                SodaApp.get().setLocationLinkStateCheckRequired(false);
            }
        }
    }

    @Override
    protected void onPause() {
        // Unregistering must stay paired with the registration in onResume, because unregistering
        // a receiver that isn't registered throws IllegalArgumentException.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
        unregisterReceiver(mBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Open location link dialogs are dismissed so they do not outlive the activity window; the
        // map is then dropped.
        if (mActiveLocationLinkDialogs != null && mActiveLocationLinkDialogs.size() > 0) {
            for (AlertDialog locationLinkDialog : mActiveLocationLinkDialogs.values()) {
                locationLinkDialog.dismiss();
            }
        }
        mActiveLocationLinkDialogs = null;
        // Stops the Realm callback for the active download from reaching this destroyed activity.
        if (mActiveFileDownload != null) {
            mActiveFileDownload.removeAllChangeListeners();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list is saved only when non-empty; onCreate restores dialogs only when the key is
        // present.
        if (mActiveLocationLinkDialogIds != null && mActiveLocationLinkDialogIds.size() > 0) {
            outState.putStringArrayList(ARG_LOCATION_LINK_DIALOGS, mActiveLocationLinkDialogIds);
        }
        // Only the id is saved; onCreate looks the download up again and checks its state before
        // showing the dialog.
        if (mActiveFileDownload != null) {
            outState.putString(ARG_ACTIVE_FILE_DOWNLOAD_ID, mActiveFileDownload.realmGet$id());
        }
    }

    /**
     * Handles the app's local broadcasts; each case reads its own extras and most end in a dialog,
     * skipped when the activity is finishing.
     */
    private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "action_notification_received": {
                        String title = intent.getStringExtra("title");
                        String message = intent.getStringExtra("message");
                        // Builds the Notification from the broadcast extras so the optional Open
                        // button can route to its content.
                        final Notification notification = Notification.newInstance(
                                title,
                                message,
                                intent.getStringExtra("database"),
                                intent.getStringExtra("module_id"),
                                intent.getStringExtra("record_id"),
                                intent.getStringExtra("view_title"),
                                intent.getStringExtra("is_menu")
                        );
                        // Each dialog in this receiver is guarded by isFinishing(), since showing
                        // a dialog on a finishing activity can fail for lack of a valid window.
                        if (!isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                            if (!TextUtils.isEmpty(title)) {
                                builder.setTitle(title);
                            }
                            builder.setMessage(message);
                            // The Open button appears only when the notification has a view to
                            // open; it leads to handleNotification, which restarts the app at
                            // SplashActivity. The OK button just closes the dialog.
                            if (notification.hasView()) {
                                builder.setPositiveButton(getString(R.string.alert_open_content), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        handleNotification(notification);
                                    }
                                });
                            }
                            builder.setNegativeButton(getString(R.string.general_ok), null);
                            builder.show();
                        }
                        break;
                    }
                    case "action_download_status": {
                        // Missing count extras default to 0 and missing interruption flags to
                        // false.
                        int pendingDownloads = intent.getIntExtra("extra_pending_download_count", 0);
                        int completeDownloads = intent.getIntExtra("extra_completed_download_count", 0);
                        int failedDownloads = intent.getIntExtra("extra_failed_download_count", 0);
                        boolean noWifi = intent.getBooleanExtra("extra_download_interrupted_no_wifi", false);
                        boolean offline = intent.getBooleanExtra("extra_download_interrupted_offline", false);
                        String downloadingFileName = intent.getStringExtra("extra_downloading_file_name");

                        Timber.d("FILE DOWNLOAD: Status Update: Pending: " + pendingDownloads + ", complete: " + completeDownloads + ", failed: " + failedDownloads);

                        // Three outcomes: pending work shows progress and clears any stored error;
                        // failures or an interruption store an error and alert; otherwise the
                        // error is cleared. For example, pending 0, complete 4, failed 2 and no
                        // interruption takes the middle branch with the failed-count message
                        // formatted with 2.
                        if (pendingDownloads > 0) {
                            SodaSharedPreferences.getInstance().clear(getBaseContext(), "pref_download_error_message");
                            showBackgroundDownloadStatus(pendingDownloads, completeDownloads, failedDownloads, downloadingFileName);
                        } else if (failedDownloads > 0 || noWifi || offline) {
                            String errorMessage = null;
                            // No wifi outranks offline, and offline outranks a plain failure
                            // count, when choosing the message.
                            if ( noWifi ) {
                                errorMessage = getString(R.string.alert_file_download_failed_no_wifi_message);
                            } else if (offline) {
                                errorMessage = getString(R.string.alert_file_download_failed_offline_message);
                            } else {
                                errorMessage = getString(R.string.alert_file_download_failed_message, failedDownloads);
                            }
                            // The message is stored under the error preference before
                            // showErrorStatus runs, and stays stored until a later status
                            // broadcast clears it.
                            SodaSharedPreferences.getInstance().put(getBaseContext(), "pref_download_error_message", errorMessage);
                            showErrorStatus();
                            if (!isFinishing()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                                builder.setTitle(getString(R.string.alert_file_download_failed_title));
                                builder.setMessage(errorMessage);
                                builder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        } else {
                            SodaSharedPreferences.getInstance().clear(getBaseContext(), "pref_download_error_message");
                            showErrorStatus();
                        }
                        break;
                    }
                    case "action_download_wifi_warning": {
                        // The value of the extra_downloading_file_url extra is handed back
                        // unchanged as the id argument of handleCellularWarningResponse, with true
                        // for Yes and false for No.
                        final String currentDownloadFileId = intent.getStringExtra("extra_downloading_file_url");
                        if (!isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                            builder.setTitle(getString(R.string.alert_file_download_wifi_warning_title));
                            builder.setMessage(getString(R.string.alert_file_download_wifi_warning_message));
                            builder.setPositiveButton(getString(R.string.alert_button_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileDownloadManager.getInstance().handleCellularWarningResponse(getBaseContext(), currentDownloadFileId, true);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.alert_button_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileDownloadManager.getInstance().handleCellularWarningResponse(getBaseContext(), currentDownloadFileId, false);
                                }
                            });
                            builder.show();
                        }
                        break;
                    }

                    case "action_location_link_show_notification": {
                        String locationLinkId = intent.getStringExtra("location_link_id");
                        if (!TextUtils.isEmpty(locationLinkId)) {
                            // A missing transition defaults to 0; a value matching neither the
                            // exit nor the enter constant does nothing.
                            int transition = intent.getIntExtra("location_link_transition", 0);

                            // On exit the open dialog is dismissed and the id removed from both
                            // collections; break leaves the switch at once.
                            if (transition == LocationLinkManager.LOCATION_LINK_TRANSITION_EXIT) {
                                if (mActiveLocationLinkDialogs.containsKey(locationLinkId)) {
                                    mActiveLocationLinkDialogs.get(locationLinkId).dismiss();
                                    mActiveLocationLinkDialogs.remove(locationLinkId);
                                }
                                mActiveLocationLinkDialogIds.remove(locationLinkId);
                                break;
                            }

                            if (transition == LocationLinkManager.LOCATION_LINK_TRANSITION_ENTER) {
                                // On enter the broadcast extras are passed as the bundle, so the
                                // dialog's title and message come from the location_link_title and
                                // location_link_message extras.
                                createDialogForLocationLinkId(locationLinkId, intent.getExtras());
                            }
                        }
                        break;
                    }
                    case "action_queued_form_submission_succeeded": {
                        String message = intent.getStringExtra("form_submission_notification_message");
                        // An empty message shows no dialog.
                        if (!TextUtils.isEmpty(message) && !isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                            builder.setTitle(getString(R.string.queued_form_submission_title));
                            builder.setMessage(message);
                            builder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                        break;
                    }

                    case "action_push_token_status_change": {
                        Timber.d("PUSH TOKEN: Status Update");
                        // A push token change only asks the subclass hook to refresh its status
                        // display.
                        showErrorStatus();
                        break;
                    }
                }
            }
        }
    };

    /**
     * System receiver; a connectivity change is forwarded to FileDownloadManager without checking
     * the new network state here.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        Timber.d("FILE DOWNLOAD: mBroadcastReceiver:onReceive: " + action);
                        FileDownloadManager.getInstance().connectivityChanged();
                        break;
                }
            }
        }
    };

    /**
     * Same as the three-argument form with no action button.
     */
    protected void displaySnackbar(String message) {
        displaySnackbar(message, null, null);
    }

    /**
     * Nothing is shown while getSnackbarParentView returns null, which is the default here. The
     * keyboard is hidden first, and the text may wrap to three lines.
     */
    protected void displaySnackbar(String message, String action, View.OnClickListener listener) {
        View parentView = getSnackbarParentView();
        if (parentView != null) {
            hideSoftKeyboard();
            Snackbar snackbar = Snackbar.make(parentView, message, Snackbar.LENGTH_LONG);
            snackbar.setAction(action, listener);
            TextView snackbarText = (TextView)snackbar.getView().findViewById(R.id.snackbar_text);
            snackbarText.setMaxLines(3);
            snackbar.show();
        }
    }

    /**
     * Uses the default locked message when the given one is empty or null; this dialog is built
     * with the framework AlertDialog rather than the AppCompat one used elsewhere.
     */
    protected void showLocationLockedMessage(String message) {
        String lockedMessage = getString(R.string.location_link_locked_message_default);
        if (!TextUtils.isEmpty(message)) {
            lockedMessage = message;
        }
        if (!isFinishing()) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.location_link_locked_title_default))
                    .setMessage(lockedMessage)
                    .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onAppLogin() {

    }

    /**
     * Asks before using non-wifi data; Yes starts the download through handleFileDownload with
     * downloadNow true, No just closes the dialog and starts nothing.
     */
    private void showDataUseDialog(final FileDownload fileDownload) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(getString(R.string.alert_file_download_indirect_wifi_warning_title));
            builder.setMessage(R.string.alert_file_download_indirect_wifi_warning_message);
            builder.setPositiveButton(getString(R.string.alert_button_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleFileDownload(fileDownload, true);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.alert_button_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; its Cancel button stops watching the
     * download and clears mActiveFileDownload, but nothing here tells the download service to
     * stop.
     */
    private void showFileDownloadDialog(final FileDownload fileDownload) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(getString(R.string.alert_file_download_indirect_downloading_title));
            builder.setMessage(getString(R.string.alert_file_download_indirect_downloading_message, fileDownload.realmGet$fileName()));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fileDownload.removeAllChangeListeners();
                    dialog.dismiss();
                    mActiveFileDownload = null;
                }
            });
            // Kept in a field so the change listener can dismiss it when the download ends.
            mFileDownloadDialog = builder.create();
            mFileDownloadDialog.show();
        }
    }

    /**
     * Watches a FileDownload until the file exists or an error is recorded, showing the progress
     * dialog in between; downloadNow false reattaches to a download already running. The listener
     * is attached before the service is started so no change is missed.
     */
    private void handleFileDownload(FileDownload fileDownload, boolean downloadNow) {

        fileDownload.addChangeListener(new RealmChangeListener<FileDownload>() {
            @Override
            public void onChange(FileDownload fileDownload) {
                // Each change is checked: an existing file means success, a non-empty
                // downloadError means failure, and anything else leaves the listener and dialog in
                // place for the next change.
                if (fileDownload.doesFileExist(BaseActivity.this)) {
                    // The file download has finished and the resource exists, start an view intent
                    if (mFileDownloadDialog != null && mFileDownloadDialog.isShowing()) {
                        mFileDownloadDialog.dismiss();
                    }
                    mActiveFileDownload = null;
                    fileDownload.removeAllChangeListeners();
                    // The last-used time is updated before the view intent is sent; a
                    // SodaException from sending is shown as a snackbar.
                    FileDownloadManager.getInstance().updateFileDownloadLastUsed(fileDownload.realmGet$id());
                    try {
                        IntentUtils.sendFileIntent(BaseActivity.this, fileDownload);
                    } catch (SodaException e) {
                        displaySnackbar(e.getMessage());
                    }
                } else {
                    String errorMessage = fileDownload.realmGet$downloadError();
                    if (!TextUtils.isEmpty(errorMessage)) {
                        // Download has failed
                        if (mFileDownloadDialog != null && mFileDownloadDialog.isShowing()) {
                            mFileDownloadDialog.dismiss();
                        }
                        mActiveFileDownload = null;
                        fileDownload.removeAllChangeListeners();
                        displaySnackbar(getString(R.string.download_failed_with_error, fileDownload.realmGet$downloadError()));
                    }
                }
            }
        });
        // If the activity is finishing no dialog is shown, but the listener is still attached and
        // the download still recorded as active.
        showFileDownloadDialog(fileDownload);
        if (downloadNow) {
            FileDownloadIntentService.downloadFile(this, fileDownload.realmGet$id());
        }
        mActiveFileDownload = fileDownload;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward the result to the fragment registered for this request code
        if (requestCode == BaseModuleFragment.REQUEST_CODE_LOCATION_SERVICES && mActivityResultListeners.containsKey(BaseModuleFragment.REQUEST_CODE_LOCATION_SERVICES)) {
            BaseModuleFragment listener = mActivityResultListeners.get(BaseModuleFragment.REQUEST_CODE_LOCATION_SERVICES);
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Hook with an empty body here, called with the download counts while downloads are pending.
     */
    protected void showBackgroundDownloadStatus(int pending, int completed, int failed, String fileName) {
    }

    /**
     * Hook with an empty body here, called whenever download error state or push token state
     * changes.
     */
    protected void showErrorStatus() {
    }

    @Override
    public void onPopBackStack() {

    }

    /**
     * Reports that nothing was popped; the other listener callbacks below do nothing in this
     * class.
     */
    @Override
    public boolean onPopBackStackImmediate(String name, int flags) {
        return false;
    }

    @Override
    public void onNewFragment(Fragment fragment, String tag, boolean addToBackStack) {

    }

    @Override
    public void onSetActivityResultListener(BaseModuleFragment listener, int requestCode) {

    }

    /**
     * handleFragment(MenuItem) calls this five-argument form, which does nothing here, so showing
     * that record depends on an override.
     */
    @Override
    public void onShowRecord(String title, String database, String moduleId, String recordId, Module.Type type) {
    }

    @Override
    public void onShowRecord(String title, String database, String moduleId, String recordId, Module.Type type, boolean isMenu) {

    }

    /**
     * For PDFLIST the record id names a FileDownload. An existing file is opened at once.
     * Otherwise, when offline, only a snackbar appears. In state 3 the progress dialog is shown and
     * waits for the download already running, which is not queued again. On a network other than wifi the user is
     * asked before data use. On wifi the download starts immediately.
     */
    protected void handleShowRecord(String title, String database, String moduleId, String recordId, Module.Type type, boolean isMenu) {
        // Checks run in order, so a file already on disk opens even when offline, and the online
        // check comes before the in-progress check.
        if ( type == Module.Type.PDFLIST ) {
            FileDownload fileDownload = FileDownloadManager.getInstance().getFileDownLoad(recordId);
            if (fileDownload == null) {
                Timber.w("No file download exists... this should never happen");
            } else {
                if (fileDownload.doesFileExist(this)) {
                    FileDownloadManager.getInstance().updateFileDownloadLastUsed(fileDownload.realmGet$id());
                    try {
                        IntentUtils.sendFileIntent(BaseActivity.this, fileDownload);
                    } catch (SodaException e) {
                        displaySnackbar(e.getMessage());
                    }
                } else if (!NetworkUtils.isOnline(this)) {
                    displaySnackbar(getString(R.string.error_no_internet_prompt));
                } else if (fileDownload.realmGet$state() == FileDownload.FILE_DOWNLOAD_STATE_DOWNLOADING) {
                    // Display an indirect progress dialog for the download already in progress
                    handleFileDownload(fileDownload, false);
                } else if (!NetworkUtils.isWifi(this)) {
                    showDataUseDialog(fileDownload);
                } else {
                    handleFileDownload(fileDownload, true);
                }
            }
        } else {
            // Non-file records try AccessManager first; the per-type switch runs only when the
            // module is unknown or no access fragment is returned. For example, an RSS record with
            // no access fragment gets RssDetailsFragment with the given title.
            BaseModuleFragment fragment = null;
            Module module = DataManager.getInstance().getModule(database, moduleId);
            if (module != null) {
                fragment = AccessManager.getInstance().getAccessFragment(module, database, null, recordId, BaseActivity.this);
            }
            if (fragment == null) {
                switch (type) {
                    case LOCATIONS:
                    case WPEVENTS:
                    case SCHEDULELIST:
                    case SCHEDULELIST_SYNC:
                    case CONTACTLIST:
                    case PLAINLIST:
                    case CAMPAIGNS:
                    case OUTPUT_LIST:
                        fragment = RecordDetailsFragment.newInstance(database, moduleId, recordId, type, isMenu);
                        break;
                    case CAMPAIGN_ACTIONS:
                        // Only an action_type of prepared_email produces a fragment; any other
                        // action type is logged and nothing is shown.
                        ModuleRecord moduleRecord = DataManager.getInstance().getModuleRecord(recordId);
                        String actionName = moduleRecord.getFieldValue("name");
                        String actionType = moduleRecord.getFieldValue("action_type");
                        if (actionType != null && actionType.equals("prepared_email")) {
                            fragment = CampaignActionEmailFragment.newInstance(actionName, database, moduleId, recordId);
                        } else {
                            Timber.d("Campaign action not supported for " + actionType);
                        }
                        break;
                    case PDFLIST:
                        fragment = FileListModuleFragment.newInstance(database, moduleId, recordId);
                        break;
                    case RSS:
                        fragment = RssDetailsFragment.newInstance(database, moduleId, title, recordId);
                        break;
                    default:
                        Timber.d("Module record detail not supported for " + type);
                        break;
                }
            }
            // The fragment replaces the content container and is added to the back stack.
            if (fragment != null) {
                GeneralUtils.replaceFragment(getFragmentManager(), FRAGMENT_CONTENT_ID, fragment,
                        null, true, null);
            }
        }
    }

    @Override
    public void onDisplayAlert(String message) {

    }

    @Override
    public void onDisplayAlert(String message, String action, View.OnClickListener listener) {

    }

    @Override
    public void onDisplayAlertDialog(String title, String message) {

    }

    @Override
    public void onReShowModule(String database, String moduleId) {

    }

    /**
     * Builds a non-cancelable location link dialog and records it in both tracking collections.
     * Title and message come from the bundle for a live broadcast or from the stored LocationLink
     * when restoring; if no record is found both stay null. Every button removes the id from
     * tracking before its own action.
     */
    private void createDialogForLocationLinkId(final String locationLinkId, Bundle bundle) {
        String title = null;
        String message = null;
        if (bundle != null) {
            title = bundle.getString("location_link_title");
            message = bundle.getString("location_link_message");
        } else {
            LocationLink locationLink = Realm.getDefaultInstance().where(LocationLink.class).equalTo("id", locationLinkId).findFirst();
            if (locationLink != null) {
                title = locationLink.getNotificationTitle(this);
                message = locationLink.getNotificationMessage(this);
            }
        }
        if (!isFinishing()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.alert_open_content), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mActiveLocationLinkDialogs.remove(locationLinkId);
                    mActiveLocationLinkDialogIds.remove(locationLinkId);
                    // Open goes to handleLocationLink, which restarts the app at MainActivity with
                    // this link id.
                    handleLocationLink(locationLinkId);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mActiveLocationLinkDialogs.remove(locationLinkId);
                    mActiveLocationLinkDialogIds.remove(locationLinkId);
                    dialog.dismiss();
                }
            });
            builder.setNeutralButton(getString(R.string.notification_action_label_snooze), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Snoozes are stored per target entity: the key is the snoozed-link map key
                    // with the selected target entity id as suffix, falling back to the entity_id
                    // resource when none is selected.
                    String defaultEntityId = SodaApp.get().getString(R.string.entity_id);
                    String snoozedLinksKey = SodaSharedPreferences.keyWithSuffix("pref_snoozed_location_link_map", SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_selected_target_entity_id", defaultEntityId));
                    // The stored map is read, the link id is set to the current UTC time,
                    // replacing any earlier snooze for the same id, and the whole map is written
                    // back.
                    Map<String, String> snoozedLocationLinks = SodaSharedPreferences.getInstance().get(SodaApp.get(), snoozedLinksKey, new HashMap<String, String>());
                    snoozedLocationLinks.put(locationLinkId, DateUtils.getCurrentDateTimeInUTC());
                    SodaSharedPreferences.getInstance().put(SodaApp.get(), snoozedLinksKey, snoozedLocationLinks);
                    mActiveLocationLinkDialogs.remove(locationLinkId);
                    mActiveLocationLinkDialogIds.remove(locationLinkId);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Tracked only after show(), so a finishing activity records nothing.
            mActiveLocationLinkDialogs.put(locationLinkId, alertDialog);
            mActiveLocationLinkDialogIds.add(locationLinkId);
        }
    }

    @Override
    public void onUpdateLocationLinks() {
    }

    /**
     * Same processing as the flag-driven path in onResume, run on request and clearing the flag
     * afterwards.
     */
    protected void updateLocationLinks() {
        LocationLinkManager.getInstance().processEntityData(this);
        SodaSharedPreferences.getInstance().put(this, "pref_location_link_update_required", false);
    }

    /**
     * Restarts the app at SplashActivity in a new, cleared task, copying each notification field
     * that is non-null as an extra of the same name.
     */
    protected void handleNotification(Notification notification) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (notification.database != null) {
            intent.putExtra("database", notification.database);
        }
        if (notification.message != null) {
            intent.putExtra("message", notification.message);
        }
        if (notification.module_id != null) {
            intent.putExtra("module_id", notification.module_id);
        }
        if (notification.record_id != null) {
            intent.putExtra("record_id", notification.record_id);
        }
        if (notification.view_title != null) {
            intent.putExtra("view_title", notification.view_title);
        }
        if (notification.is_menu != null) {
            intent.putExtra("is_menu", notification.is_menu);
        }
        startActivity(intent);
    }

    /**
     * Restarts the app at MainActivity in a new, cleared task, passing the link id when there is
     * one.
     */
    protected void handleLocationLink(String locationLinkId) {
        Timber.d("LOCATION LINKS: Handling link for id: " + locationLinkId);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (locationLinkId != null) {
            intent.putExtra("location_link_id", locationLinkId);
        }
        startActivity(intent);
    }

    /**
     * Returning null here makes displaySnackbar show nothing.
     */
    protected View getSnackbarParentView() {
        return null;
    }

    /**
     * Returning true lets onResume apply pending file download updates.
     */
    protected boolean processFileDownload() {
        return true;
    }

    /**
     * Returning true lets onResume apply pending location link updates and in-region checks.
     */
    protected boolean processLocationLinks() {
        return true;
    }

    /**
     * Uses the focused view's window token; with nothing focused the keyboard is left alone.
     */
    protected void hideSoftKeyboard() {
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Locks portrait for these four fragment types; any other fragment, including null, lets the
     * system choose the orientation again.
     */
    protected void updateRequestedOrientation(Fragment fragment) {
        if (fragment instanceof DashboardModuleFragment ||
            fragment instanceof GridFragment ||
            fragment instanceof ReportIssueFragment ||
            fragment instanceof AssessmentModuleFragment
        ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * With the back stack disabled, the whole back stack is popped first so settings becomes the
     * root screen and is not added to the stack.
     */
    protected void onSettingsMenuItemSelected(boolean isBackStackEnabled) {
        Fragment fragment = new SettingsFragment();
        updateRequestedOrientation(fragment);
        FragmentManager fragmentManager = getFragmentManager();
        if (!isBackStackEnabled) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        GeneralUtils.replaceFragment(fragmentManager, FRAGMENT_CONTENT_ID, fragment, null, isBackStackEnabled, null);
    }

    public void onSettingsSelected() {
        onSettingsMenuItemSelected(true);
    }

    /**
     * Does nothing until an authenticate response exists. Each type opens SetupActivity on one
     * step; only entity selection waits for a result, under REQUEST_CODE_TARGET_SELECT.
     */
    private void showSetupView(MenuItem menuItem) {
        DataManager dataManager = DataManager.getInstance();
        if (dataManager.getAuthenticateResponse() != null) {
            switch (menuItem.getType()) {
                case MANAGE_ENTITIES:
                    startActivityForResult(SetupActivity.createIntent(BaseActivity.this, false, true, Collections.singletonList("select_location"), menuItem.realmGet$name()), BaseActivity.REQUEST_CODE_TARGET_SELECT);
                    break;
                case NOTIFICATION_LOCATIONS:
                    startActivity(SetupActivity.createIntent(BaseActivity.this, false, true, Collections.singletonList("select_notification_locations"), menuItem.realmGet$name()));
                    break;
                case STARTUP_QUESTIONS:
                    startActivity(SetupActivity.createIntent(BaseActivity.this, false, true, Collections.singletonList("more_information"), menuItem.realmGet$name()));
                    break;
            }
        }
    }

    /**
     * Routes a shortcut menu item; fragment shortcuts go through onNewFragment, a no-op here,
     * while setup shortcuts need a network connection and show a snackbar when offline.
     */
    protected void onSystemShortcutSelected(MenuItem menuItem, boolean isBackStackEnabled) {
        Fragment fragment;
        switch (menuItem.getType()) {
            case SETTINGS:
                onSettingsMenuItemSelected(isBackStackEnabled);
                break;
            case MANAGE_DOWNLOADS:
                fragment = ManageDownloadsFragment.newInstance(menuItem.realmGet$name());
                onNewFragment(fragment, "TAG_MANAGE_DOWNLOAD_FRAGMENT", isBackStackEnabled);
                break;
            case MANAGE_ENTITIES:
            case NOTIFICATION_LOCATIONS:
            case STARTUP_QUESTIONS:
                if (NetworkUtils.isOnline(this)) {
                    showSetupView(menuItem);
                } else {
                    displaySnackbar(getString(R.string.error_no_internet_prompt));
                }
                break;
            case PRIVACY_POLICY:
                fragment = AgreementFragment.newInstance("privacy_policy", menuItem.realmGet$name());
                onNewFragment(fragment, null, isBackStackEnabled);
                break;
            case TERMS_AND_CONDITIONS:
                fragment = AgreementFragment.newInstance("terms_and_conditions", menuItem.realmGet$name());
                onNewFragment(fragment, null, isBackStackEnabled);
                break;
            case NOTIFICATION_HISTORY:
                fragment = NotificationHistoryFragment.newInstance(menuItem.realmGet$name());
                onNewFragment(fragment, null, isBackStackEnabled);
                break;
            case MANAGE_PROFILES:
                fragment = ManageProfilesFragment.newInstance(menuItem.realmGet$name());
                onNewFragment(fragment, null, isBackStackEnabled);
                break;
        }
    }

    public void onSystemShortcutSelected(MenuItem menuItem) {
        onSystemShortcutSelected(menuItem, true);
    }

    /**
     * Returns a fragment only for menu structure cases: items with children get an access fragment
     * or a SubModuleFragment; childless items whose module is PARENT, or whose module id starts
     * with 0_, get a no-content page. Null means the item is an ordinary module or record.
     */
    private Fragment handleSubModules(MenuItem menuItem) {
        Fragment fragment = null;

        if ( menuItem.realmGet$children() != null && menuItem.realmGet$children().size() > 0 ) {
            Module module = menuItem.getModuleData();
            if ( module != null ) {
                fragment = AccessManager.getInstance().getAccessFragment(module, menuItem.realmGet$database_name(), null, menuItem.realmGet$record_id(), BaseActivity.this);
            }
            if ( fragment == null ) {
                fragment = SubModuleFragment.newInstance(menuItem.realmGet$database_name(), menuItem.realmGet$module_id(), menuItem.realmGet$name(), menuItem.realmGet$menuItemId());
            }
        } else {
            Module module = menuItem.getModuleData();
            if ((module != null && module.getType() == Module.Type.PARENT) || (menuItem.realmGet$module_id() != null && menuItem.realmGet$module_id().startsWith("0_"))) {
                Timber.e("Error, parent module with no children defined.");
                fragment = Generic404Fragment.newInstance(getString(R.string.general_no_content, menuItem.realmGet$name()));
            }
        }

        return fragment;
    }

    /**
     * Tries the submodule path, then the module path; if both give null and the record id names a
     * stored record, the record is shown through onShowRecord and null is still returned.
     */
    public Fragment handleFragment(MenuItem menuItem) {
        Fragment fragment = handleSubModules(menuItem);
        if ( fragment == null ) {
            Module module = menuItem.getModuleData();
            fragment = handleFragment(module, menuItem.realmGet$database_name(), menuItem.realmGet$module_id(), null, menuItem.realmGet$record_id());
            if (fragment == null && !TextUtils.isEmpty(menuItem.realmGet$record_id()) && DataManager.getInstance().getModuleRecord(menuItem.realmGet$record_id()) != null) {
                // We have our record
                onShowRecord(menuItem.realmGet$name(), menuItem.realmGet$database_name(), menuItem.realmGet$module_id(), menuItem.realmGet$record_id(), module.getType());
            }
        }

        return fragment;
    }

    /**
     * AccessManager is asked first; a generic module fragment is built only when a module id is
     * given and the record id is empty. For example, module id present with record id r1 returns
     * null and falls through to handleAppLink.
     */
    public Fragment handleFragment(Module module, String databaseName, String moduleId, String viewTitle, String recordId) {
        Fragment fragment = AccessManager.getInstance().getAccessFragment(module, databaseName, viewTitle, recordId, this);
        if (fragment == null && !TextUtils.isEmpty(moduleId) && TextUtils.isEmpty(recordId)) {
            fragment = BaseModuleFragment.newModuleInstance(databaseName, moduleId);
        }
        if (fragment == null) {
            handleAppLink(module);
        }

        return fragment;
    }

    /**
     * Acts only on APP_LINK modules, using the first record's fields. The store URL is tried only
     * after launching the app bundle fails with an exception; an empty bundle skips both and shows
     * the unavailable snackbar.
     */
    private void handleAppLink(Module module) {
        boolean error = true;
        if (module.getType() == Module.Type.APP_LINK) {
            List<ModuleRecord> records = module.realmGet$records();
            if (records != null && records.size() > 0) {
                ModuleRecord appLinkData = records.get(0);
                String appBundle = appLinkData.getFieldValue("android_app_bundle");
                String appStoreUrl = appLinkData.getFieldValue("android_app_store_url");
                if (!TextUtils.isEmpty(appBundle)) {
                    try {
                        startActivity(getPackageManager().getLaunchIntentForPackage(appBundle));
                        error = false;
                    } catch (Exception ex) {
                        if (!TextUtils.isEmpty(appStoreUrl)) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl)));
                                error = false;
                            } catch (Exception ex2) {
                                Timber.e(ex2.getLocalizedMessage());
                            }
                        }
                    }
                }
            }
            if (error) {
                displaySnackbar(getString(R.string.alert_app_unavailable, module.realmGet$name()));
            }
        }
    }
}
