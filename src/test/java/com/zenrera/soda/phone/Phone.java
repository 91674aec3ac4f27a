package com.zenrera.soda.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import sodaserver.SodaServer;

/**
 * The phone's part, for the launcher and the tests: the stand-in server on this machine, Play services
 * installed, the providers that Robolectric doesn't start (Picasso, Firebase, WorkManager), launching the launcher
 * activity and following the activities it starts, the browser on the stand-in server's pages, and screenshots
 * with the texts that each screen shows.
 */
public class Phone {

    static {
        // Retrofit answers on the main thread where the VM is a phone's, Dalvik; under Robolectric it would
        // answer on OkHttp's threads, where no screen can be made. It tells once, at its first use.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            // Restored even when the builder throws, so nothing after this sees "Dalvik".
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * One fixed port for every test; the server behind it is started once per JVM and kept between
     * tests until stopServer.
     */
    public static final int SERVER_PORT = 18089;
    private static SodaServer sServer;

    public final Context context = RuntimeEnvironment.getApplication();
    /**
     * Parallel to mResultTo: entry i there is the activity that gets controller i's result, or
     * null. Every add and remove touches both lists at the same index.
     */
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
    private final List<Activity> mResultTo = new ArrayList<>();

    /**
     * Started on first use only, so tests share one server. A failure to bind, such as the port
     * being taken, surfaces as IllegalStateException.
     */
    public static synchronized SodaServer server() {
        if (sServer == null) {
            try {
                sServer = SodaServer.start(SERVER_PORT);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    /**
     * Safe to call when nothing runs; the next server() starts a new one.
     */
    public static synchronized void stopServer() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }

    /**
     * Prepares the phone: the app freshly installed (no stored data: Robolectric clears its preferences,
     * and the Realm stores are emptied here), the server up or stopped, Play services installed, the
     * providers started.
     */
    public Phone(boolean online) {
        // Each Realm store the app keeps, emptied in a transaction, so a test never sees rows left
        // by an earlier one.
        for (String name : new String[]{"default.realm", "temp", "downloads", "queue_submission_db"}) {
            Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name(name).build());
            realm.executeTransaction(r -> r.deleteAll());
        }
        if (online) {
            server();
        } else {
            stopServer();
        }
        // With this package installed, ShadowGoogleApiAvailability reports Play services as
        // available.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        playServices.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        shadowOf(context.getPackageManager()).installPackage(playServices);
        Robolectric.setupContentProvider(PicassoProvider.class); // Picasso learns the context from it
        // A second default FirebaseApp in the same process is refused, so it is made only once.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context);
        }
        // a new app process on each test: WorkManager anew too, on this app's job scheduler
        WorkManagerImpl.setDelegate(null);
        // WorkManager.initialize throws when an instance already exists, so both the delegate and
        // the default instance are cleared first.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        // Work runs one job at a time, off the main looper.
        WorkManager.initialize(context, new Configuration.Builder()
                .setExecutor(Executors.newSingleThreadExecutor()).build());
        // and its local broadcasts: none reaches a screen left by the test before
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * The phone's media decoder: tells Robolectric's MediaPlayer the length of the media at this URL, read from
     * the WAV file that the URL serves.
     */
    public static void decodeMedia(String url) throws IOException, UnsupportedAudioFileException {
        try (AudioInputStream media = AudioSystem.getAudioInputStream(new URL(url))) {
            // Milliseconds from frames and frame rate; multiplying before dividing keeps the
            // precision. For example, 88200 frames at 44100 frames per second give 2000 ms.
            int lengthMs = (int) (media.getFrameLength() * 1000 / media.getFormat().getFrameRate());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
        }
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public Activity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Starts an activity over the one in front, which is paused and stopped, as the system does. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        Activity parent = front();
        boolean forResult = false;
        if (parent != null) {
            // The parent's pending startActivityForResult counts only if it matches by
            // filterEquals (action, data, type, component, categories; not extras). It is consumed
            // so a later start can't match it again.
            ShadowActivity.IntentForResult request = shadowOf(parent).peekNextStartedActivityForResult();
            forResult = request != null && request.intent.filterEquals(intent);
            if (forResult) {
                shadowOf(parent).getNextStartedActivityForResult();
            }
            // The newest controller leaves the front before the new one is set up, as when one
            // activity covers another.
            pauseAndStop(mControllers.get(mControllers.size() - 1));
        }
        try {
            // The intent must name an explicit component; its class is loaded by name.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() drives the activity through create, start, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            mControllers.add(controller);
            mResultTo.add(forResult ? parent : null);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity in front: the newest one that hasn't finished. */
    public Activity front() {
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            Activity activity = mControllers.get(i).get();
            // Finishing activities stay in the list until closeFinished destroys them, so they are
            // skipped here.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Lets the app run (main looper, its timers, the network answers, the activities it starts and
     * finishes, with their results) until the condition holds for the activity in front, or the time
     * runs out; returns that activity.
     */
    public Activity runUntil(Predicate<Activity> condition, Duration timeout) {
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (System.currentTimeMillis() < end) {
            // The looper's clock moves 100 ms per round, so the app's timers run ahead of wall
            // time. The timeout counts wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            closeFinished();
            Intent next;
            // Activities the app started are drained every round. Only those naming a component in
            // this app's package are started; implicit intents and other apps' activities are
            // dropped.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(context.getPackageName())) {
                    start(next);
                }
            }
            Activity front = front();
            // Refreshed every round, so the app sees its process in the background once nothing is
            // in front.
            setForeground(front != null);
            if (front != null && condition.test(front)) {
                return front;
            }
            try {
                // Gives OkHttp's threads time to deliver answers to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out; in front: " + front() + " showing " + texts(front()));
    }

    /**
     * The browser, on a page of the stand-in server that the app opened (its VIEW intent): posts what the person
     * types there (name, value, ...), then hands the page's redirect to the app as the system does, as a VIEW
     * intent to the activity that the manifest declares for it.
     */
    public Activity browse(Intent page, String... typed) throws IOException {
        StringBuilder form = new StringBuilder();
        // typed must hold name, value pairs, so its length must be even.
        for (int i = 0; i < typed.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(typed[i], "UTF-8")).append('=').append(URLEncoder.encode(typed[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(page.getDataString()).openConnection();
        // The redirect is read from the Location header, not followed.
        http.setInstanceFollowRedirects(false);
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing a body makes HttpURLConnection send a POST. Reading the header below is what
        // sends the request.
        http.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        String location = http.getHeaderField("Location");
        if (location == null) {
            throw new AssertionError(page.getDataString() + " answered " + http.getResponseCode() + " without a redirect");
        }
        // BROWSABLE, as the system adds for a link followed in a browser, so only activities
        // declaring it match.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo target = context.getPackageManager().resolveActivity(redirect, 0).activityInfo;
        return start(redirect.setClassName(target.packageName, target.name));
    }

    /** Destroys finished activities, hands their results back and brings the one below to the front. */
    private void closeFinished() {
        // Newest first, so removing index i does not shift the entries still to be visited.
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = mControllers.get(i);
            Activity activity = controller.get();
            // Only activities that are finishing and not yet destroyed; the others are left alone.
            if (!activity.isFinishing() || activity.isDestroyed()) {
                continue;
            }
            // Decided before removal: only closing the top activity brings the one below back.
            boolean wasFront = i == mControllers.size() - 1 || front() == null;
            pauseAndStop(controller);
            controller.destroy();
            Activity resultTo = mResultTo.get(i);
            // A receiver that is finishing itself gets no result.
            if (resultTo != null && !resultTo.isFinishing()) {
                // The finished activity's own intent lets ShadowActivity match the result to the
                // original request.
                shadowOf(resultTo).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            mControllers.remove(i);
            mResultTo.remove(i);
            Activity below = front();
            if (wasFront && below != null) {
                for (ActivityController<? extends Activity> c : mControllers) {
                    if (c.get() == below) {
                        // restart() runs onRestart and onStart; resume then brings it back to the
                        // front.
                        c.restart().resume();
                    }
                }
            }
        }
    }

    /** The phone's activity manager: the app's process is in the foreground while one of its activities is in front. */
    private void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), android.os.Process.myPid(), null);
        process.uid = android.os.Process.myUid();
        // Nothing in front counts as a cached process. The process list is replaced each call,
        // never added to.
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    /** Pauses and stops the activity, unless it is stopped already (it left the front before). */
    private static void pauseAndStop(ActivityController<? extends Activity> controller) {
        // A covered activity is already stopped; pausing it again would run its lifecycle twice.
        if (controller.get().isResumed()) {
            controller.pause().stop();
        }
    }

    /** Lets the main looper run (timers, network answers) until the condition holds. */
    public static void idleUntil(java.util.function.BooleanSupplier condition, Duration timeout) {
        long end = System.currentTimeMillis() + timeout.toMillis();
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The person's tap on the visible, enabled view showing this text (or its clickable parent). */
    public static boolean tap(Activity activity, String text) {
        return tap(activity.getWindow().getDecorView(), text);
    }

    /** The same in a window's view tree (a dialog's, say). */
    public static boolean tap(View root, String text) {
        View view = findText(root, text);
        // Climbs to the nearest ancestor that is clickable and enabled. Returns false when the
        // text isn't found or no such ancestor exists.
        while (view != null && !(view.isClickable() && view.isEnabled())) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                // a list's row: the list takes the tap on the item
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                // Lets the work posted by the click run before the caller looks.
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            return false;
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** The visible, enabled view in this tree that shows the text, or null. */
    public static View findText(View view, String text) {
        // Hidden, off-screen or disabled views hide their whole subtree.
        if (!onScreen(view) || !view.isEnabled()) {
            return null;
        }
        // Exact match of the whole text; the first found in depth-first child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Called for each screen the app passed; the launcher records them. */
    protected void onScreen(Activity activity) {
    }

    /**
     * Lets the app run until MainActivity is in front; on the first start's setup pages a person
     * picks the area and the answers shown, and goes on with the first of "I agree", "Next", "Done",
     * "Skip", "No" found.
     */
    public Activity untilMainMenu(String area, Duration timeout, String... answers) {
        long end = System.currentTimeMillis() + timeout.toMillis();
        Activity front = front();
        while (front == null || !front.getClass().getSimpleName().equals("MainActivity")) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no main menu; in front: " + front + " showing " + texts(front));
            }
            // Returns as soon as any activity is in front, one step at a time. It throws if none
            // appears within a second.
            front = runUntil(a -> true, Duration.ofSeconds(1));
            onScreen(front);
            if (front.getClass().getSimpleName().equals("SetupActivity")) {
                // Taps that find nothing are ignored, since not every setup page shows the area or
                // the answers.
                tap(front, area);
                for (String answer : answers) {
                    tap(front, answer);
                }
                // One button per round, in this order of preference.
                for (String button : new String[]{"I agree", "Next", "Done", "Skip", "No"}) {
                    if (tap(front, button)) {
                        break;
                    }
                }
            }
        }
        // Lets the main menu settle. The activity returned is the one matched above.
        runUntil(a -> true, Duration.ofSeconds(2));
        return front;
    }

    /** The texts that the activity's visible views show. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Shown and inside the screen (a ViewPager's neighbouring pages are laid out beside it). */
    private static boolean onScreen(View view) {
        // getGlobalVisibleRect is false for a view clipped wholly outside the screen.
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static void collect(View view, List<String> texts) {
        if (!onScreen(view)) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Writes target/screens/NAME.png and NAME.txt (the texts shown). */
    public static void screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // createBitmap refuses a zero width or height, which a view not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // An existing directory is fine. Files of the same name are overwritten. The path is
        // relative to the working directory.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), StandardCharsets.UTF_8.name())) {
            for (String text : texts(activity)) {
                out.println(text);
            }
        }
    }
}
