package com.zenrera.soda.views;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.zenrera.soda.R;
import com.zenrera.soda.data.LocationLinkManager;
import com.zenrera.soda.utils.SodaSharedPreferences;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import io.realm.Realm;
import timber.log.Timber;

/**
 * The application: the app-wide context that the rest of the code reaches through {@link #get()},
 * whether the app shows a screen, the app's log files (one a day in files/{@code log_file_directory},
 * which an issue report uploads) and the beacon monitoring of the location links.
 */
public class SodaApp extends Application {

    // iBeacon advertisement layout: the location links give a UUID, a major and a minor
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    /**
     * Null until onCreate has run, and so is get().
     */
    private static SodaApp sInstance;

    private int mStartedActivityCount = 0;
    private boolean mLocationLinkStateCheckRequired = true;
    private boolean mBeaconRangingSetUp = false;

    public static SodaApp get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else here, so code called from onCreate can already use get().
        sInstance = this;
        Timber.plant(new Timber.DebugTree());
        Timber.plant(new FileLogTree(new File(getFilesDir(), getString(R.string.log_file_directory))));
        // Comes before configureBeacons, which asks about the stored location links.
        Realm.init(this);
        // Ranges the stored location links' beacons, as the Settings toggle does
        String targetEntityId = SodaSharedPreferences.getInstance().get(this, "pref_selected_target_entity_id", getString(R.string.entity_id));
        configureBeacons(SodaSharedPreferences.getInstance().get(this, SodaSharedPreferences.keyWithSuffix(getString(R.string.pref_key_beacon_region_awareness_enabled), targetEntityId), getResources().getBoolean(R.bool.region_awareness_enabled)));

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: only the start that takes the count from 0 to 1 marks a return
                // to the front. On a cold start the flag is already true.
                if (mStartedActivityCount++ == 0) {
                    // Back in front: the location links' in-region state may have changed meanwhile
                    mLocationLinkStateCheckRequired = true;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivityCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public boolean isAppInForeground() {
        // True while at least one activity is between onStart and onStop.
        return mStartedActivityCount > 0;
    }

    public boolean getLocationLinkStateCheckRequired() {
        return mLocationLinkStateCheckRequired;
    }

    public void setLocationLinkStateCheckRequired(boolean required) {
        mLocationLinkStateCheckRequired = required;
    }

    /**
     * Ranges the beacon regions of the stored location links while enabled, and hands each
     * beacon's distance to the LocationLinkManager (a region seen empty as out of range); stops
     * ranging them when disabled.
     */
    public void configureBeacons(boolean enabled) {
        // Every ranged region is stopped first, so each call starts from nothing and regions of
        // removed links are not left ranging.
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
        for (Region region : beaconManager.getRangedRegions()) {
            beaconManager.stopRangingBeacons(region);
        }
        if (!enabled || !LocationLinkManager.getInstance().hasBeaconLocationLinks()) {
            Timber.d("BEACONS: not ranging");
            return;
        }
        // The parser and the notifier are added only once per process; adding them on each call
        // would register a second notifier and report each beacon twice.
        if (!mBeaconRangingSetUp) {
            mBeaconRangingSetUp = true;
            beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
            beaconManager.addRangeNotifier(new RangeNotifier() {
                @Override
                public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                    for (Beacon beacon : beacons) {
                        LocationLinkManager.getInstance().handleBeaconUpdate(SodaApp.this, region.getUniqueId(), beacon.getDistance());
                    }
                    if (beacons.isEmpty()) {
                        // no beacon of the link's region in this cycle: the link is out of range
                        LocationLinkManager.getInstance().handleBeaconUpdate(SodaApp.this, region.getUniqueId(), Double.MAX_VALUE);
                    }
                }
            });
        }
        for (Region region : LocationLinkManager.getInstance().getBeaconRegions()) {
            beaconManager.startRangingBeacons(region);
        }
    }

    /** Appends each log line to the day's file in the log directory. */
    private static class FileLogTree extends Timber.Tree {
        private final File mDirectory;

        FileLogTree(File directory) {
            mDirectory = directory;
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            Date now = new Date();
            // Called for every line, so a removed directory is created again on the next log line.
            mDirectory.mkdirs();
            // The date in the name starts a new file each day. Formatters are made per call
            // because SimpleDateFormat isn't thread-safe. Locale.US keeps the digits ASCII.
            File file = new File(mDirectory, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log");
            // One lock for all writers, so lines from different threads never interleave in the
            // file.
            synchronized (FileLogTree.class) {
                try (Writer out = new FileWriter(file, true)) {
                    // Log.VERBOSE is 2, so WARN (5) gives index 3, 'W', and ASSERT (7) gives 'A';
                    // any other priority is clamped to 'V' or 'A'.
                    out.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " "
                            + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - Log.VERBOSE))) + "/" + tag + ": " + message + "\n");
                } catch (IOException e) {
                    // a log line that can't be written is dropped
                }
            }
        }
    }
}
