/*
 * Runs app startup: it decides whether stored entity data can be reused or must be refreshed,
 * chains server requests, shows up to three optional setup screens plus a login step, and finally
 * opens MainActivity. Control moves between methods through callbacks: onRequestComplete and
 * onRequestFailure for ApiClient requests, onActivityResult for setup and login screens, and a
 * Play Services callback for the location settings check. Fields carry state across those
 * callbacks: the launch extras, a connection error handed on to MainActivity, a flag recording
 * which path started tenant user validation, and the slide show, whose position is persisted in
 * preferences. A failed step either falls back to stored data with a shortened refresh window or
 * opens an ErrorActivity and finishes this screen.
 */
package com.zenrera.soda.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zenrera.soda.R;
import com.zenrera.soda.access.AccessManager;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.AuthenticateResponse;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.api.soda.responses.CheckVersionResponse;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.data.ModuleLinkManager;
import com.zenrera.soda.data.model.entity.EntityData;
import com.zenrera.soda.data.model.entity.EntityDatabase;
import com.zenrera.soda.data.model.menu.Menu;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.data.model.module.ModuleField;
import com.zenrera.soda.data.model.module.ModuleJsonData.SplashSlideShow.SplashLocalSlideShow;
import com.zenrera.soda.data.model.module.ModuleJsonData.SplashSlideShow.SplashServerSlideShow;
import com.zenrera.soda.data.model.module.ModuleJsonData.SplashSlideShow.SplashSlideShowImage;
import com.zenrera.soda.data.model.questions.Question;
import com.zenrera.soda.data.model.versions.AppVersion;
import com.zenrera.soda.push.PushTokenManager;
import com.zenrera.soda.utils.DateUtils;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.utils.StringUtils;
import com.zenrera.soda.views.setup.SetupActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity implements ApiClient.RequestListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Module id passed to AccessManager.isModuleAuthorized to check whether the app as a whole is
     * already authorized.
     */
    public static final String APP_MODULE_ID = "APP_MODULE_ID";
    public static final String ARG_USER_TRIGGERED = "ARG_USER_TRIGGERED";
    /**
     * Publish states passed to getEntityData: beta after a tenant user token validates, published
     * when there is no token or validation fails.
     */
    public static final String MODULE_PUBLISH_STATE_BETA = "beta";
    public static final String MODULE_PUBLISH_STATE_PUBLISHED = "published";

    /**
     * Request codes for startActivityForResult; onActivityResult maps each one to the next startup
     * step.
     */
    private static final int REQUEST_CODE_SETUP_1 = 0;
    private static final int REQUEST_CODE_SETUP_2 = 1;
    private static final int REQUEST_CODE_APP_LOGIN = 2;
    private static final int REQUEST_CODE_SETUP_3 = 3;
    /**
     * Error text from a failed startup request when the app falls back to stored data. Reset to
     * null before each authenticate, and handed to MainActivity only for user-triggered launches.
     */
    private String mConnectionError;
    private Bundle mExtrasBundle;
    /**
     * Set only in startSetup1 just before tenant validation. The TENANT_USER success and failure
     * handlers read it and reset it to choose which getEntityData overload to call.
     */
    private boolean mTenantUserValidateTriggeredBySetup1 = false;

    /**
     * Ordered images for the splash slide show: local asset images first, then server images,
     * unless the server list replaces the local one.
     */
    private List<SplashSlideShowImage> mSlideShowImages;
    private int mSlideShowUpdateRate = 0;
    /**
     * Index of the next image to show. Also persisted in preferences so the next launch resumes
     * from it.
     */
    private int mSlideShowPosition;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a local variable
     * could be collected before the bitmap arrives.
     */
    private Target mSlideShowTarget;
    private Runnable mSlideShowRunnable;
    private Handler mSlideShowHandler;
    private ImageView mSlideShowView;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private boolean mUserTriggered;
    /**
     * Null until the location settings check reports. Then true on SUCCESS and false on
     * RESOLUTION_REQUIRED or SETTINGS_CHANGE_UNAVAILABLE. Any other status code leaves it
     * unchanged.
     */
    protected Boolean mLocationServicesEnabled = null;

    /**
     * createSlideShow must run before the spinner check because it fills mSlideShowImages, so the
     * spinner shows only when there is no slide show to display. The location request is built
     * before Play Services is checked so later settings checks can use it. Startup begins only
     * when Play Services is available; otherwise an error screen replaces this activity and
     * startLaunch never runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        setContentView(R.layout.activity_splash);
        AVLoadingIndicatorView loadingSpinner = findViewById(R.id.loading_spinner);
        mSlideShowView = findViewById(R.id.iv_slide_show);
        mSlideShowView.setVisibility(View.INVISIBLE);

        // Kept so startLaunch can read the "message" extra and startMainActivity can forward every
        // extra to MainActivity.
        mExtrasBundle = getIntent().getExtras();
        mUserTriggered = getIntent().getBooleanExtra(ARG_USER_TRIGGERED, false);

        // Debug logging of each launch extra, for example values carried in from a notification.
        if (getIntent().getExtras() != null)
        {
            for (String key : getIntent().getExtras().keySet())
            {
                Timber.d("Notification Extras: Key: " + key + " Value: " + getIntent().getExtras().get(key));
            }
        }

        // Only builds the image list here. Display waits for startLaunch or the setup 1 result,
        // and never starts on a first launch that goes through refresh.
        createSlideShow();

        if (mSlideShowImages == null || mSlideShowImages.size() == 0)
        {
            loadingSpinner.show();
        }

        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getString(R.string.activity_splash), null /* class override */);

        // Describes a 6000 ms high-accuracy request. It is used only as input to the location
        // settings check, not to subscribe to location updates.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(6000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        if (verifyGooglePlayServices())
        {
            // Built once, on the application context, with this activity as the connection
            // listener. onStart and onResume do the connecting.
            if (mGoogleApiClient == null)
            {
                mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext()).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
            }
            // Continues to offline or online startup; everything after this is driven by
            // callbacks.
            startLaunch();
        }
    }

    /**
     * Removes this activity's callbacks so the client, built on the application context, no longer
     * calls back into a destroyed activity.
     */
    @Override
    public void onDestroy()
    {
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
        }

        super.onDestroy();
    }

    /**
     * Connects on each start; onResume connects again only if the client is neither connected nor
     * connecting.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The ApiClient listener is registered on resume and cleared on pause, so request results
        // reach this activity only while it is in the foreground.
        ApiClient.getInstance().setRequestListener(this);

        if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting())
        {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pending slide show frames are cancelled whenever the screen leaves the foreground.
        stopSlideShow();
        ApiClient.getInstance().clearRequestListener(this);
    }

    /**
     * The connection callbacks only log; no startup step waits on them.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        Timber.d("onConnected");
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        Timber.w("onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        Timber.e("onConnectionFailed");
    }

    /**
     * When location monitoring is allowed, asks Play Services whether the device settings satisfy
     * mLocationRequest, records the answer, and continues to startSetup3 from the result callback.
     * When monitoring is not allowed, it continues at once. Both paths reach startSetup3 exactly
     * once per call.
     */
    protected void checkLocationSettings()
    {
        if (getResources().getBoolean(R.bool.location_monitoring_allowed))
        {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>()
            {
                @Override
                public void onResult(LocationSettingsResult locationSettingsResult)
                {
                    final com.google.android.gms.common.api.Status status = locationSettingsResult.getStatus();
                    switch (status.getStatusCode())
                    {
                        case LocationSettingsStatusCodes.SUCCESS:
                            mLocationServicesEnabled = true;
                            break;
                        // Falls through on purpose, so a settings problem the user could resolve
                        // is recorded the same way as one that cannot be changed.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Note: we don't prompt the user with the option to enable location services from the app.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            mLocationServicesEnabled = false;
                            break;
                    }
                    // Called after the switch so setup 3 runs for every status code, including
                    // ones the switch does not list.
                    startSetup3();
                }
            });
        }
        else
        {
            startSetup3();
        }
    }

    /**
     * True only when fine location permission is granted; coarse permission alone gives false.
     */
    private boolean checkLocationPermission()
    {
        int permissionLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        return permissionLocation == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Logs the availability result and whether the user can resolve it. Any non-SUCCESS code opens
     * the Play Services error screen, which finishes this activity, and returns false.
     */
    private boolean verifyGooglePlayServices()
    {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(this);

        Timber.i("GoogleAPI: verifyGooglePlayServices: GoogleApiAvailability: " + googleAPI.getErrorString(resultCode) + ": isUserResolvable: " + (googleAPI.isUserResolvableError(resultCode) ? "TRUE" : "FALSE"));

        if (resultCode != ConnectionResult.SUCCESS)
        {
            startGooglePlayServicesErrorActivity();
            return false;
        }
        return true;
    }

    /**
     * Entry point of startup, called from onCreate and again from onActivityResult when a setup or
     * login screen returns without RESULT_OK and without data. Offline, it reuses stored data or
     * shows the no-internet screen. Online, it refreshes through the server chain only when data
     * is missing, obsolete, expired or otherwise forced, and otherwise jumps straight to setup 2.
     */
    private void startLaunch()
    {
        Timber.d("STARTUP SEQUENCE: Start Launch");

        // Only logs which thread startup runs on; the flow does not branch on it.
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            Timber.d("STARTUP SEQUENCE: startLaunch on UI thread");
        }
        else
        {
            Timber.e("STARTUP SEQUENCE: startLaunch NOT on UI thread");
        }

        //Check if we have an internet connection
        if (!NetworkUtils.isOnline(this))
        {
            //Procced using the saved entity data (if available). If no entity data is available show the offline error page.
            if (DataManager.getInstance().getEntityData() != null)
            {
                // Backdates the stored update time so this offline data will be treated as expired
                // sooner; see updateEntityDate.
                updateEntityDate();
                startSetup2();
            }
            else
            {
                startInternetErrorActivity();
            }
        }
        else
        {
            // A product version different from the recorded one marks the stored data obsolete.
            // The temporary database is deleted before entity data is read below.
            boolean entityDataObsolete = entityDataObsolete();
            if (entityDataObsolete)
            {
                DataManager.getInstance().deleteTempDatabase();
            }

            EntityData entityData = DataManager.getInstance().getEntityData();

            //we need to check if we actually need to hit the endpoints to get updated data
            boolean firstTimeLaunch = SodaSharedPreferences.getInstance().get(this, "pref_force_update", false);
            // A non-empty "message" extra forces a refresh so the launch that carries it gets
            // fresh data.
            String message = (mExtrasBundle != null) ? mExtrasBundle.getString("message") : null;
            boolean userNeedsToBeNotified = !TextUtils.isEmpty(message);
            Calendar calendar = Calendar.getInstance();
            // Cutoff is now minus app_data_refresh_time seconds. With a value of 3600, data last
            // updated more than an hour ago counts as expired; missing entity data always counts
            // as expired.
            calendar.add(Calendar.SECOND, -getResources().getInteger(R.integer.app_data_refresh_time));
            Date calendarDate = calendar.getTime();

            boolean expiredData = (entityData != null) ? entityData.realmGet$dateUpdated().before(calendarDate) : true;
            // Any one of these conditions forces a network refresh; only fresh, current,
            // same-locale data with no pending message skips straight to setup 2.
            if (entityData == null || firstTimeLaunch || entityDataObsolete || userNeedsToBeNotified || expiredData || localeChanged())
            {
                DateUtils.recreateSimpleDateFormats();
                // The force-update flag is one-shot and is cleared as soon as a refresh starts.
                SodaSharedPreferences.getInstance().put(this, "pref_force_update", false);

                // Defaults to true, so the slide show stays hidden until startMainActivity has
                // cleared this flag once.
                boolean firstTimeAppLaunch = SodaSharedPreferences.getInstance().get(this, "pref_first_time_launch", true);
                if (!firstTimeAppLaunch)
                {
                    //Only start the slide show if it's not the first time launch.
                    startSlideShow();
                }

                // Cleared so that an error from an earlier failed attempt is not carried forward
                // after this refresh.
                mConnectionError = null;
                PushTokenManager.getInstance().refreshToken();
                // Starts the chain AUTHENTICATE, then GENERATE_DEVICE_ID when no device uuid is
                // stored, then CHECK_VERSION, then startSetup1. Each result arrives in
                // onRequestComplete or onRequestFailure.
                ApiClient.getInstance().authenticate(this);
            }
            else
            {
                startSetup2();
            }
        }
    }

    /**
     * Merges a server slide show, stored as JSON in preferences, with a local one read from the
     * assets folder, then restores the saved position. A saved position at or past the end resets
     * to 0; for example, 3 images with a saved position of 5 starts at 0, and an empty list also
     * leaves 0.
     */
    private void createSlideShow()
    {
        String serverSlideShowJson = SodaSharedPreferences.getInstance().get(this, "pref_splash_slide_show_server_json", "");
        // An empty stored string means no server slide show, so Gson is not run on it.
        SplashServerSlideShow serverSlideShow = (!TextUtils.isEmpty(serverSlideShowJson)) ? new Gson().fromJson(serverSlideShowJson, SplashServerSlideShow.class) : null;
        SplashLocalSlideShow localSlideShow = null;
        try
        {
            // The asset root is listed first so a missing file simply skips the local slide show.
            // Any read or parse error is logged and also leaves it null.
            if (Arrays.asList(getResources().getAssets().list("")).contains("local_slide_show.json"))
            {
                StringBuilder buf=new StringBuilder();
                InputStream json = getAssets().open("local_slide_show.json");
                BufferedReader in =
                        new BufferedReader(new InputStreamReader(json, "UTF-8"));
                String str;

                // readLine drops line breaks, so the lines are joined with no separator before
                // parsing.
                while ((str=in.readLine()) != null)
                {
                    buf.append(str);
                }

                in.close();
                String localJson = buf.toString();
                Timber.d(localJson);
                localSlideShow = new Gson().fromJson(localJson, SplashLocalSlideShow.class);
            }
        }
        catch(Throwable local)
        {
            Timber.i(local);
        }

        mSlideShowImages = new ArrayList<>();
        boolean addLocal = true;

        if (serverSlideShow != null)
        {
            mSlideShowImages.addAll(serverSlideShow.getDisplayableImages());
            // A server slide show marked replace shows its own images only; otherwise the local
            // images are added too.
            addLocal = !serverSlideShow.replace();
        }

        if (addLocal && localSlideShow != null)
        {
            // Inserted at index 0 so local images come before server images.
            mSlideShowImages.addAll(0,localSlideShow.getDisplayableImages());
        }

        // Position saved by the slide show runnable, so a new launch continues from the image
        // after the last one shown.
        mSlideShowPosition = SodaSharedPreferences.getInstance().get(this, "pref_splash_slide_show_position", 0);
        if (mSlideShowPosition >= mSlideShowImages.size())
        {
            mSlideShowPosition = 0;
        }
    }

    /**
     * Does nothing when there are no images. Otherwise it shows the view and posts a runnable that
     * displays the current image, advances and persists the position, and reposts itself after
     * that image's view time minus the time the step took.
     */
    private void startSlideShow()
    {
        if (mSlideShowImages != null && mSlideShowImages.size() > 0)
        {
            mSlideShowView.setVisibility(View.VISIBLE);
            // On success the downloaded bitmap replaces the current image; on failure it only logs
            // and the previous image stays.
            mSlideShowTarget = new Target()
            {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                {
                    mSlideShowView.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable)
                {
                    Timber.w(e, "startSlideShow: onBitmapFailed");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable)
                {
                }
            };

            // The no-argument Handler binds to the calling thread's looper. Both callers,
            // startLaunch from onCreate and onActivityResult, run on the main thread, so frames
            // update views on the UI thread.
            mSlideShowHandler = new Handler();
            mSlideShowRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    long startTime = Calendar.getInstance().getTimeInMillis();
                    SplashSlideShowImage showImage = mSlideShowImages.get(mSlideShowPosition);

                    mSlideShowView.setBackgroundColor(showImage.getBackgroundColor());
                    mSlideShowView.setScaleType(showImage.getScaleType());

                    // An asset path takes priority over a URL. An image with neither only changes
                    // the background color and scale type.
                    if (!TextUtils.isEmpty(showImage.path))
                    {
                        InputStream ims = null;
                        try
                        {
                            Timber.d("Showing slide show image: " + showImage.path);
                            ims = getAssets().open(showImage.path);
                            // The asset is decoded synchronously, and the time it takes is
                            // subtracted from the view time below.
                            Drawable d = Drawable.createFromStream(ims, null);
                            mSlideShowView.setImageDrawable(d);
                            ims.close();
                        }
                        catch(Throwable local)
                        {
                            Timber.w(local);
                        }
                    }
                    else if (!TextUtils.isEmpty(showImage.url))
                    {
                        Uri url = Uri.parse(showImage.url);
                        if (url != null)
                        {
                            Timber.d("Showing slide show image: " + url.toString());
                            // Picasso loads asynchronously, so only the start of the request
                            // counts toward the measured task time.
                            Picasso.get().load(url).into(mSlideShowTarget);
                        }
                    }

                    // Wraps after the last image; with 3 images, position 2 advances to 0.
                    mSlideShowPosition++;
                    if (mSlideShowPosition >= mSlideShowImages.size())
                    {
                        mSlideShowPosition = 0;
                    }
                    SodaSharedPreferences.getInstance().put(getBaseContext(), "pref_splash_slide_show_position", mSlideShowPosition);

                    long endTime = Calendar.getInstance().getTimeInMillis();
                    long taskTime = endTime - startTime;
                    // For example, a view time of 3000 ms and a step that took 120 ms give a delay
                    // of 2880 ms. A result of zero or less reposts immediately.
                    int viewTime = showImage.getViewTime(getBaseContext()) - (int) taskTime;

                    Timber.d("Delay = " + viewTime + " ms");
                    if (viewTime <= 0)
                    {
                        mSlideShowHandler.post(mSlideShowRunnable);
                    }
                    else
                    {
                        mSlideShowHandler.postDelayed(this, viewTime);
                    }
                }
            };
            mSlideShowHandler.post(mSlideShowRunnable);
        }
    }

    /**
     * Removes pending frames and drops the handler and runnable; startSlideShow builds fresh ones.
     * A slide show that was never started is handled because the handler is then null. The view
     * keeps its last image.
     */
    private void stopSlideShow()
    {
        if (mSlideShowHandler != null)
        {
            mSlideShowHandler.removeCallbacks(mSlideShowRunnable);
        }

        mSlideShowHandler = null;
        mSlideShowRunnable = null;
    }

    /**
     * Decides login by the menu's access type. If the menu is null, the general error screen is
     * shown.
     */
    private void validateUser()
    {
        Timber.d("STARTUP SEQUENCE: Validate User");

        EntityData entityData = DataManager.getInstance().getEntityData();
        final Menu menu = entityData.realmGet$menu();
        String mainEntityId = SodaApp.get().getString(R.string.entity_id);
        // The selected target entity falls back to the main entity id from resources when none has
        // been chosen.
        final String selectedEntityId = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_selected_target_entity_id", mainEntityId);

        if (menu != null)
        {
            if (menu.getAccessType() == Module.AccessType.UNDEFINED)
            {
                //No access type specified: skip the login and go straight to setup 3.
                triggerSetup3Activity();
            }
            else
            {
                if (menu.getAccessType() == Module.AccessType.ENHANCED_ACCESS)
                {
                    // Enhanced access needs an access module id; without one the
                    // unknown-access-type error is shown.
                    if (!TextUtils.isEmpty(menu.realmGet$access_module_id()))
                    {
                        //Enhanced access type detected. Here we need to check if it hasn't already been authorized.
                        if (!NetworkUtils.isOnline(SodaApp.get()))
                        {
                            //Procced using offline validation
                            boolean available = true;

                            // Offline, the access module's "offline" field decides. A missing
                            // field counts as available; otherwise its value is parsed by
                            // StringUtils.booleanValue.
                            ModuleField offlineField = DataManager.getInstance().getModuleField(menu.realmGet$access_module_id(), "offline");
                            if (offlineField != null)
                            {
                                available = StringUtils.booleanValue(offlineField.realmGet$value());
                            }

                            if (available)
                            {
                                Timber.e("Offline and access is available offline. Launch login activity.");
                                launchLoginActivityIfRequired();
                            }
                            else
                            {
                                startGeneralErrorActivity(getString(R.string.error_unable_to_validate_access));
                            }
                        }
                        else
                        {
                            Timber.i("Validating user ...");
                            // A previously validated user id is stored in preferences under the
                            // access module id as key. If it is present, the server checks it with
                            // sendData. SEND_DATA success goes to launchLoginActivityIfRequired;
                            // failure unsets the module's authorization and then does the same.
                            String savedUserId = SodaSharedPreferences.getInstance().get(this, menu.realmGet$access_module_id(), "");
                            if (!TextUtils.isEmpty(savedUserId))
                            {
                                HashMap<String, Object> data = new HashMap<>();
                                data.put(getString(R.string.api_user_id), savedUserId);

                                // Cleared before the validate request is sent.
                                SodaSharedPreferences.getInstance().put(this, "pref_temp_module_id", "");
                                ApiClient.getInstance().sendData(selectedEntityId, menu.realmGet$access_module_id(), getString(R.string.api_enhanced_access_validate), data, null);
                            }
                            else
                            {
                                launchLoginActivityIfRequired();
                            }
                        }
                    }
                    else
                    {
                        startGeneralErrorActivity(getString(R.string.launch_error_unknown_access_type));
                    }
                }
                else if (menu.getAccessType() == Module.AccessType.APP_ACCESS)
                {
                    launchLoginActivityIfRequired();
                }
                else
                {
                    startGeneralErrorActivity(getString(R.string.launch_error_unknown_access_type));
                }
            }
        }
        else
        {
            startGeneralErrorActivity(getString(R.string.launch_error_unknown_access_type));
        }
    }

    /**
     * If the app module is already authorized, setup 3 follows directly. Otherwise the access type
     * picks the login: UNDEFINED skips login, APP_ACCESS opens the app login, and ENHANCED_ACCESS
     * opens the access module's login only if that module exists in the selected entity and has
     * type ENHANCED_ACCESS. Every other case shows the unknown-access-type error.
     */
    private void launchLoginActivityIfRequired()
    {
        Timber.d("STARTUP SEQUENCE: Launch Login If Required");

        EntityData entityData = DataManager.getInstance().getEntityData();
        final Menu menu = entityData.realmGet$menu();
        String mainEntityId = SodaApp.get().getString(R.string.entity_id);
        final String selectedEntityId = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_selected_target_entity_id", mainEntityId);

        if (!AccessManager.getInstance().isModuleAuthorized(this, APP_MODULE_ID))
        {
            Timber.w("APP Authorization: NOT AUTHORIZED");
            if (menu.getAccessType() == Module.AccessType.UNDEFINED)
            {
                //No access type specified: skip the login and go straight to setup 3.
                triggerSetup3Activity();
            }
            else if (menu.getAccessType() == Module.AccessType.APP_ACCESS)
            {
                Timber.i("APP Access Type: APP_ACCESS");
                // App access has no access module, so the login screen receives null.
                startLoginActivity(selectedEntityId, null);
            }
            else if (menu.getAccessType() == Module.AccessType.ENHANCED_ACCESS && !TextUtils.isEmpty(menu.realmGet$access_module_id()))
            {
                //The user is not authorized, show the access module's login page.
                Module module = DataManager.getInstance().getModule(selectedEntityId, menu.realmGet$access_module_id());
                if (module != null && module.getType() == Module.Type.ENHANCED_ACCESS)
                {
                    startLoginActivity(selectedEntityId, menu.realmGet$access_module_id());
                    Timber.i("APP Access Type: ENHANCED_ACCESS");
                }
                else
                {
                    Timber.e("APP Error, module is not an enhanced access module.");
                    startGeneralErrorActivity(getString(R.string.launch_error_unknown_access_type));
                }
            }
            else
            {
                Timber.e("APP Error, unknown access type or missing access module id.");
                startGeneralErrorActivity(getString(R.string.launch_error_unknown_access_type));
            }
        }
        else
        {
            triggerSetup3Activity();
        }
    }

    private void startLoginActivity(String selectedEntityId, String accessModuleId)
    {
        Timber.d("STARTUP SEQUENCE: Start Login Activity");
        // A RESULT_OK from the login screen returns to onActivityResult and continues to setup 3.
        startActivityForResult(AppLoginActivity.createIntent(this, selectedEntityId, accessModuleId), REQUEST_CODE_APP_LOGIN);
    }

    /**
     * Final startup step. Clearing pref_first_time_launch switches off the first-launch-only setup
     * checks for later launches. It also sends the push token registration and forwards the launch
     * extras. finish removes the splash so Back does not return to it.
     */
    private void startMainActivity()
    {
        Timber.d("STARTUP SEQUENCE: Start Main Activity");
        SodaSharedPreferences.getInstance().put(this, "pref_first_time_launch", false);
        PushTokenManager.getInstance().sendRegistrationToServer();
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        if (mExtrasBundle != null)
        {
            mainActivityIntent.putExtras(mExtrasBundle);
        }

        // A connection error is kept as a latent error only for user-triggered launches; otherwise
        // any earlier latent error is cleared.
        if (mUserTriggered && !TextUtils.isEmpty(mConnectionError))
        {
            SodaSharedPreferences.getInstance().put(this, "pref_latent_error", mConnectionError);
        }
        else
        {
            SodaSharedPreferences.getInstance().clear(this, "pref_latent_error");
        }

        startActivity(mainActivityIntent);
        finish();
    }

    /**
     * Only on first launch, and only when the authenticate response allows other areas and lists
     * at least one subentity. On a first launch with nothing to choose, it stores the main entity
     * id as the selected target, which later requests read.
     */
    private boolean shouldShowSelectLocation()
    {
        //Check whether the user should be given the option to switch location.
        boolean show = false;
        boolean firstTimeLaunch = SodaSharedPreferences.getInstance().get(this, "pref_first_time_launch", true);
        if (firstTimeLaunch)
        {
            AuthenticateResponse authData = DataManager.getInstance().getAuthenticateResponse();
            if (authData != null && authData.app_other_areas && authData.subentities != null && authData.subentities.size() > 0)
            {
                show = (authData.subentities != null && authData.subentities.size() > 0);
            }
            else
            {
                //No other areas to choose from, use the main entity
                SodaSharedPreferences.getInstance().put(this, "pref_selected_target_entity_id", getString(R.string.entity_id));
            }
        }
        return show;
    }

    /**
     * True when DataManager reports that either the privacy policy or the EULA still has to be
     * shown.
     */
    private boolean shouldShowTacAndPP()
    {
        //Check whether we need to show the privacy policy or eula
        return (DataManager.getInstance().shouldShowPrivacyPolicy() || DataManager.getInstance().shouldShowEULA());
    }

    /**
     * True when Wi-Fi is off or there is no internet. A missing WifiManager counts as Wi-Fi off.
     */
    private boolean shouldShowLocationAwarenessRequirementsWarning()
    {
        boolean internetReachable = NetworkUtils.isOnline(this);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean wifiState = (wifiManager != null) ? wifiManager.isWifiEnabled() : false;

        Timber.i("LOCATION LINKS: Wifi is " + ((wifiState) ? "enabled" : "disabled"));
        Timber.i("LOCATION LINKS: Connectivity is " + ((internetReachable) ? "available" : "unavailable"));

        return !wifiState || !internetReachable;
    }

    /**
     * Shown when analytics is enabled, with the preference defaulting to the
     * statistics_collection_enabled resource, and the message has not been shown yet.
     */
    private boolean shouldShowStatisticsMessage()
    {
        //Check whether the statistics message still needs to be shown.
        boolean statisticsMessageShown = SodaSharedPreferences.getInstance().get(this, "pref_statistics_message_shown", false);
        return SodaSharedPreferences.getInstance().get(this, getString(R.string.pref_key_analytics_enabled), getResources().getBoolean(R.bool.statistics_collection_enabled)) && !statisticsMessageShown;
    }

    /**
     * Same condition as shouldShowSelectLocation, but with no side effect when false.
     */
    private boolean shouldShowSelectNotificationLocations()
    {
        boolean show = false;
        if (SodaSharedPreferences.getInstance().get(this, "pref_first_time_launch", true))
        {
            AuthenticateResponse authData = DataManager.getInstance().getAuthenticateResponse();
            if (authData != null)
            {
                if (authData.app_other_areas && authData.subentities != null && authData.subentities.size() > 0)
                {
                    show = (authData.subentities != null && authData.subentities.size() > 0);
                }
            }
        }
        return show;
    }

    /**
     * Only on first launch, and only when the authenticate response carries at least one question.
     */
    private boolean shouldShowQuestions()
    {
        AuthenticateResponse authData = DataManager.getInstance().getAuthenticateResponse();
        List<Question> questions = null;
        boolean show = false;
        boolean firstTimeLaunch = SodaSharedPreferences.getInstance().get(this, "pref_first_time_launch", true);
        if (firstTimeLaunch && authData != null)
        {
            questions = authData.questions;
            if (questions != null && questions.size() > 0)
            {
                show = true;
            }
        }

        return show;
    }

    /**
     * Runs after the version check. If the location picker is needed, SetupActivity opens and
     * onActivityResult continues. Otherwise entity data is fetched now: with no tenant user token
     * it fetches published data directly; with a token it validates first, and the TENANT_USER
     * result then fetches beta data on success or published data on failure.
     */
    private void startSetup1()
    {
        Timber.d("STARTUP SEQUENCE: Start Setup 1");
        List<String> prefKeys = new ArrayList<>();
        if (shouldShowSelectLocation())
        {
            prefKeys.add("select_location");
        }

        //Keys must be in the order you want them processed.
        if (prefKeys.size() > 0)
        {
            startActivityForResult(SetupActivity.createIntent(this, true, false, prefKeys), REQUEST_CODE_SETUP_1);
        }
        else
        {
            //Check if the user is validated
            String tenantUserToken = SodaSharedPreferences.getInstance().get(this, "tenant_user_token", "");
            if (TextUtils.isEmpty(tenantUserToken))
            {
                ApiClient.getInstance().getEntityData(true, MODULE_PUBLISH_STATE_PUBLISHED, this);
            }
            else
            {
                HashMap<String, String> args = new HashMap<>();
                args.put("token", tenantUserToken);
                // Set so the TENANT_USER handlers know this path started the validation and pass
                // this activity to getEntityData.
                mTenantUserValidateTriggeredBySetup1 = true;
                ApiClient.getInstance().tenantUser(getString(R.string.api_tenant_user_validate), args, this);
            }

        }
    }

    /**
     * Reached after entity data is fetched, from a cached or offline start, or after a failed
     * request with usable data. Shows terms and privacy when needed; otherwise it goes straight to
     * user validation, which onActivityResult also calls after this screen.
     */
    private void startSetup2()
    {
        Timber.d("STARTUP SEQUENCE: Start Setup 2");
        List<String> prefKeys = new ArrayList<>();
        if (shouldShowTacAndPP())
        {
            prefKeys.add("tac_and_pp");
        }

        //Keys must be in the order you want them processed.
        if (prefKeys.size() > 0)
        {
            startActivityForResult(SetupActivity.createIntent(this, true, false, prefKeys), REQUEST_CODE_SETUP_2);
        }
        else
        {
            validateUser();
        }
    }

    /**
     * The location settings check runs first so mLocationServicesEnabled is set before setup 3.
     * Its callback calls startSetup3.
     */
    private void triggerSetup3Activity()
    {
        Timber.d("STARTUP SEQUENCE: Trigger Setup 3");
        checkLocationSettings();
    }

    /**
     * Collects setup 3 screens in a fixed order: statistics message, notification locations,
     * location awareness permission, location link accuracy warning, more information. With none
     * to show it opens MainActivity directly.
     */
    private void startSetup3()
    {
        Timber.d("STARTUP SEQUENCE: Start Setup 3");
        List<String> prefKeys = new ArrayList<>();

        //Keys must be in the order you want them processed.
        if (shouldShowStatisticsMessage())
        {
            prefKeys.add("statistics_message");
        }

        if (shouldShowSelectNotificationLocations())
        {
            prefKeys.add("select_notification_locations");
        }

        if (getResources().getBoolean(R.bool.location_monitoring_allowed) && getResources().getBoolean(R.bool.background_location_monitoring_enabled))
        {
            String mainEntityId = SodaApp.get().getString(R.string.entity_id);
            String selectedEntityId = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_selected_target_entity_id", mainEntityId);
            // The keys are suffixed with the selected entity id, so the region awareness setting
            // and the message-shown flag are kept separately for each entity.
            String prefKey = SodaSharedPreferences.keyWithSuffix(getString(R.string.pref_key_geofence_region_awareness_enabled), selectedEntityId);
            boolean regionAwarenessEnabled = SodaSharedPreferences.getInstance().get(this, prefKey, getResources().getBoolean(R.bool.region_awareness_enabled));

            String prefKeyShownMessage = SodaSharedPreferences.keyWithSuffix("pref_location_awareness_message_shown", selectedEntityId);
            boolean locationAwarenessMessageShown = SodaSharedPreferences.getInstance().get(getBaseContext(), prefKeyShownMessage, false);

            if (!locationAwarenessMessageShown)
            {
                prefKeys.add("location_awareness_permission");
            }

            // The accuracy warning needs geofence location links in the entity data, region
            // awareness enabled, and either Wi-Fi off or no connectivity.
            if (LocationLinkManager.getInstance().entityDataContainsGeofenceLocationLinks() && regionAwarenessEnabled && shouldShowLocationAwarenessRequirementsWarning())
            {
                prefKeys.add("location_link_accuracy_warning");
            }
        }

        if (shouldShowQuestions())
        {
            prefKeys.add("more_information");
        }

        if (prefKeys.size() > 0)
        {
            startActivityForResult(SetupActivity.createIntent(this, true, true, prefKeys), REQUEST_CODE_SETUP_3);
        }
        else
        {
            startMainActivity();
        }
    }

    /**
     * Every error helper goes through startErrorActivity, which finishes this activity, so no
     * further startup step runs afterward.
     */
    private void startUpdateErrorActivity(String updateVersion, boolean mandatoryUpdate)
    {
        startErrorActivity(ErrorActivity.createUpdateIntent(this, updateVersion, mandatoryUpdate));
    }

    private void startInternetErrorActivity()
    {
        startErrorActivity(ErrorActivity.createNoInternetIntent(this));
    }

    private void startGeneralErrorActivity(String message)
    {
        startErrorActivity(ErrorActivity.createGeneralIntent(this, message));
    }

    private void startGooglePlayServicesErrorActivity()
    {
        startErrorActivity(ErrorActivity.createGooglePlayServicesIntent(this));
    }

    /**
     * finish follows startActivity so the error screen replaces the splash on the back stack.
     */
    private void startErrorActivity(Intent errorIntent)
    {
        startActivity(errorIntent);
        finish();
    }

    /**
     * Compares the recorded product version with the product_version resource. An empty recorded
     * value never equals a real version, so unrecorded data counts as obsolete. This method only
     * reads the preference.
     */
    private boolean entityDataObsolete()
    {
        SodaSharedPreferences prefs = SodaSharedPreferences.getInstance();
        String previousVersion = prefs.get(SodaApp.get(), "pref_current_product_version", "");
        String currentVersion = SodaApp.get().getString(R.string.product_version);

        return !previousVersion.equals(currentVersion);
    }

    /**
     * Compares the default locale string, such as en_US, with the recorded one, ignoring case. An
     * empty recorded value counts as a change.
     */
    private boolean localeChanged()
    {
        String lastRecordedSetLocale = SodaSharedPreferences.getInstance().get(this, "pref_current_locale", "");
        String currentLocale = Locale.getDefault().toString();
        return !currentLocale.equalsIgnoreCase(lastRecordedSetLocale);
    }

    /**
     * RESULT_OK moves each request code to its next step. Any other result with data opens the
     * general error screen using the "param_error_message" extra. Any other result without data,
     * such as a cancelled screen, restarts startup from startLaunch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_CODE_SETUP_1)
            {
                Timber.d("STARTUP SEQUENCE: Setup 1 Complete");

                // Starts the slide show once the location has been chosen, then takes the same
                // token branch as startSetup1. These calls pass no listener and leave
                // mTenantUserValidateTriggeredBySetup1 false, so the TENANT_USER handlers take
                // their other branch.
                startSlideShow();

                String tenantUserToken = SodaSharedPreferences.getInstance().get(this, "tenant_user_token", "");
                if (TextUtils.isEmpty(tenantUserToken))
                {
                    ApiClient.getInstance().getEntityData(true, MODULE_PUBLISH_STATE_PUBLISHED);
                }
                else
                {
                    HashMap<String, String> args = new HashMap<>();
                    args.put("token", tenantUserToken);
                    ApiClient.getInstance().tenantUser(getString(R.string.api_tenant_user_validate), args, this);
                }

            }
            else if (requestCode == REQUEST_CODE_SETUP_2)
            {
                Timber.d("STARTUP SEQUENCE: Setup 2 Complete");
                // The slide show stops before user validation, which may open login or setup
                // screens.
                stopSlideShow();
                validateUser();
            }
            else if (requestCode == REQUEST_CODE_APP_LOGIN)
            {
                Timber.d("STARTUP SEQUENCE: App Login Complete");
                triggerSetup3Activity();
            }
            else if (requestCode == REQUEST_CODE_SETUP_3)
            {
                Timber.d("STARTUP SEQUENCE: Setup 3 Complete");
                startMainActivity();
            }
        }
        else if (data != null)
        {
            startGeneralErrorActivity(data.getExtras().getString("param_error_message"));
        }
        else
        {
            startLaunch();
        }
    }

    //--------------------------------------------------------------------------------------------
    // Api Client Listeners
    //--------------------------------------------------------------------------------------------

    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType apiRequestType, boolean usedCachedData, BaseResponse response)
    {
        // Advances the request chain: authenticate leads to device id generation or the version
        // check, the version check leads to the update screen or setup 1, tenant validation leads
        // to entity data, entity data leads to setup 2, and SEND_DATA (enhanced access validation)
        // leads to the login decision.
        if (apiRequestType == ApiClient.RequestListener.APIRequestType.AUTHENTICATE)
        {
            // A device id is requested only when none is stored; otherwise the version check
            // follows directly.
            if (TextUtils.isEmpty(SodaSharedPreferences.getInstance().get(this, "pref_device_uuid", "")))
            {
                ApiClient.getInstance().generateDeviceId(this);
            }
            else
            {
                ApiClient.getInstance().checkVersion(this);
            }
        }
        else if (apiRequestType == ApiClient.RequestListener.APIRequestType.GENERATE_DEVICE_ID)
        {
            ApiClient.getInstance().checkVersion(this);
        }
        else if (apiRequestType == ApiClient.RequestListener.APIRequestType.CHECK_VERSION)
        {
            CheckVersionResponse responseData = DataManager.getInstance().getCheckVersionResponse();
            AppVersion appVersion = DataManager.getInstance().getAppVersion(responseData.update_version);

            // The update screen opens for a mandatory update, or for an optional update the user
            // has not skipped; a version with no stored AppVersion counts as not skipped. For
            // example, update true, mandatory false and skipped true goes on to setup 1.
            if (responseData.update_mandatory || (responseData.update && (appVersion == null || !appVersion.realmGet$skipped())))
            {
                startUpdateErrorActivity(responseData.update_version, responseData.update_mandatory);
            }
            else
            {
                startSetup1();
            }
        }
        else if (apiRequestType == ApiClient.RequestListener.APIRequestType.SEND_DATA)
        {
            launchLoginActivityIfRequired();
        }
        else if (apiRequestType == ApiClient.RequestListener.APIRequestType.TENANT_USER)
        {
            if (mTenantUserValidateTriggeredBySetup1)
            {
                mTenantUserValidateTriggeredBySetup1 = false;
                ApiClient.getInstance().getEntityData(true, MODULE_PUBLISH_STATE_BETA, this);
            }
            else
            {
                ApiClient.getInstance().getEntityData(true, MODULE_PUBLISH_STATE_BETA);
            }
        }
        else if (apiRequestType == ApiClient.RequestListener.APIRequestType.GET_ENTITY_DATA)
        {
            // Dynamic shortcuts exist from API 25 (N_MR1), so cleanup runs only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            {
                // Clean up any unused shortcuts.
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                if (shortcutManager != null)
                {
                    if (getResources().getBoolean(R.bool.app_shortcuts_enabled))
                    {
                        List<ShortcutInfo> shortcutInfos = shortcutManager.getDynamicShortcuts();
                        List<String> obsoleteShortcuts = new ArrayList<>();

                        for (ShortcutInfo shortcutInfo : shortcutInfos)
                        {
                            // Each shortcut id is treated as a module id. Shortcuts whose module
                            // is no longer in the data are collected and removed in one call.
                            Module module = DataManager.getInstance().getModule(shortcutInfo.getId());
                            if (module == null)
                            {
                                Timber.d("Removing obsolete shortcut for module id: " + shortcutInfo.getId());
                                obsoleteShortcuts.add(shortcutInfo.getId());
                            }
                        }

                        if (obsoleteShortcuts.size() > 0)
                        {
                            shortcutManager.removeDynamicShortcuts(obsoleteShortcuts);
                        }
                    }
                    else
                    {
                        // With shortcuts disabled by resource, every dynamic shortcut is removed.
                        shortcutManager.removeAllDynamicShortcuts();
                    }
                }
            }

            List<EntityDatabase> entityDatabases = DataManager.getInstance().getEntityData().realmGet$entity_databases();
            for (EntityDatabase entityDatabase : entityDatabases)
            {
                Timber.d("Found entity database: " + entityDatabase.realmGet$database_name());
            }

            Menu menu = DataManager.getInstance().getEntityData().realmGet$menu();
            if (menu != null)
            {
                // If the raw access type differs from the one stored at the last fetch, the access
                // module's authorization is unset so the user has to log in again. The new type is
                // then stored; an empty type clears the stored value.
                String lastAccessType = SodaSharedPreferences.getInstance().get(SodaApp.get(), "pref_app_access_type", "");
                if (!TextUtils.isEmpty(menu.realmGet$accessTypeRaw()))
                {
                    if (!menu.realmGet$accessTypeRaw().equalsIgnoreCase(lastAccessType))
                    {
                        //Force the user to re-authorize themselves
                        AccessManager.getInstance().unsetAuthorizedAccessModule(SplashActivity.this, menu.realmGet$access_module_id());
                    }

                    SodaSharedPreferences.getInstance().put(SplashActivity.this, "pref_app_access_type", menu.realmGet$accessTypeRaw());
                }
                else
                {
                    SodaSharedPreferences.getInstance().clear(SplashActivity.this, "pref_app_access_type");
                }
            }

            // Marks file downloads and location links for refresh, then processes module links for
            // the new entity data.
            SodaSharedPreferences.getInstance().put(SplashActivity.this, "pref_file_download_update_required", true);
            SodaSharedPreferences.getInstance().put(SplashActivity.this, "pref_location_link_update_required", true);
            ModuleLinkManager.getInstance().processEntityData(SplashActivity.this);

            startSetup2();
        }
    }

    /**
     * SEND_DATA failure treats the saved user as invalid and moves to login. TENANT_USER failure
     * clears the token and falls back to published data. GENERATE_DEVICE_ID failure calls
     * checkDeviceId and still checks the version. Authenticate, version check and entity data
     * failures build an error message and either fall back to stored data or show the error
     * screen.
     */
    @Override
    public void onRequestFailure(ApiClient.RequestListener.APIRequestType apiRequestType, RequestError error)
    {
        if (apiRequestType == ApiClient.RequestListener.APIRequestType.SEND_DATA)
        {
            Timber.e("User not valid");
            Menu menu = DataManager.getInstance().getEntityData().realmGet$menu();
            if (menu != null)
            {
                AccessManager.getInstance().unsetAuthorizedAccessModule(this, menu.realmGet$access_module_id());
            }
            launchLoginActivityIfRequired();
        }
        else if (apiRequestType == ApiClient.RequestListener.APIRequestType.TENANT_USER)
        {
            SodaSharedPreferences.getInstance().clear(this, "tenant_user_token");

            if (mTenantUserValidateTriggeredBySetup1)
            {
                //Continue user validation
                mTenantUserValidateTriggeredBySetup1 = false;
                ApiClient.getInstance().getEntityData(true, MODULE_PUBLISH_STATE_PUBLISHED, this);
            }
            else
            {
                ApiClient.getInstance().getEntityData(true, MODULE_PUBLISH_STATE_PUBLISHED);
            }
        }
        else if (apiRequestType == ApiClient.RequestListener.APIRequestType.GENERATE_DEVICE_ID)
        {
            SodaSharedPreferences.getInstance().checkDeviceId();
            ApiClient.getInstance().checkVersion(this);
        }
        else
        {
            // A null message or error code becomes empty text, so the formatting and the equals
            // check below work.
            String errorMessage = (error.getMessage() != null) ? error.getMessage() : "";
            String errorCode = (error.getErrorCode() != null) ? error.getErrorCode() : "";
            String errorToDisplay;

            if (apiRequestType == ApiClient.RequestListener.APIRequestType.AUTHENTICATE)
            {
                errorToDisplay = getString(R.string.launch_error_authenticate, errorMessage);
            }
            else if (apiRequestType == ApiClient.RequestListener.APIRequestType.CHECK_VERSION)
            {
                errorToDisplay = getString(R.string.launch_error_checking_version, errorMessage);
            }
            else
            {
                errorToDisplay = getString(R.string.launch_error_entity_data, errorMessage);
            }

            // An invalid entity clears the selected target, marks the next launch as a first
            // launch, and passes null to handleEntityData with true, before usability is checked
            // below.
            if (errorCode.equals("INVALID_ENTITY"))
            {
                SodaSharedPreferences.getInstance().clear(this, "pref_selected_target_entity_id");
                SodaSharedPreferences.getInstance().put(this, "pref_first_time_launch", true);
                DataManager.getInstance().handleEntityData(null, true);
            }

            //we have an error to display.
            //we can still use entity data, it's not perfect but it'll let users still use the app.
            //check if we have valid entity data
            boolean hasUsableEntityData = DataManager.getInstance().hasEntityData() && !entityDataObsolete();
            if (hasUsableEntityData)
            {
                updateEntityDate();
                mConnectionError = errorToDisplay;
                startSetup2();
            }
            else
            {
                startGeneralErrorActivity(errorToDisplay);
            }
        }
    }

    /**
     * Sets the stored update time to now minus (refresh time minus refresh-on-error time) seconds.
     * With 3600 and 300, the data is backdated by 3300 seconds, so startLaunch's expiry check
     * forces a refresh about 300 seconds later instead of an hour later.
     */
    private void updateEntityDate()
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, -(getResources().getInteger(R.integer.app_data_refresh_time) - getResources().getInteger(R.integer.app_data_refresh_time_on_error)));
        DataManager.getInstance().setEntityDataDateUpdated(cal.getTime());
    }

    /**
     * Back is ignored so the user cannot leave the splash in the middle of startup.
     */
    @Override
    public void onBackPressed() {}
}
