/*
 * Opens each content module in a started app and follows a person's taps through its list and
 * detail screens. Each test checks the fragment types, the texts shown and the intents handed to
 * other apps. Screens are read from the fragment in the content container. tapThrough waits for
 * that fragment to change and resume before returning it, while intents sent outside the app are
 * read back in start order from the application's shadow. Some tests prepare the system before
 * opening the app, with calendar permissions and a calendar cursor, a media player listener or a
 * download flag in preferences. openApp, open, find and assertShows come from ModuleScreensTest.
 */
package com.zenrera.soda.views.modules;

import static com.zenrera.soda.views.modules.ModuleScreensTest.assertShows;
import static com.zenrera.soda.views.modules.ModuleScreensTest.find;
import static com.zenrera.soda.views.modules.ModuleScreensTest.open;
import static com.zenrera.soda.views.modules.ModuleScreensTest.openApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.maps.MapView;
import com.zenrera.soda.R;
import com.zenrera.soda.data.ModuleLinkManager;
import com.zenrera.soda.phone.Phone;
import com.zenrera.soda.phone.ShadowBackActivity;
import com.zenrera.soda.phone.ShadowGoogleApiAvailability;
import com.zenrera.soda.services.FileDownloadIntentService;
import com.zenrera.soda.utils.SodaSharedPreferences;
import com.zenrera.soda.views.ImageViewerFragment;
import com.zenrera.soda.views.MainActivity;
import com.zenrera.soda.views.MediaPlayerFragment;
import com.zenrera.soda.views.youtube.YouTubeVideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The content jobs (contacts, item details, schedules, documents, weather, YouTube, map overlays,
 * tours), each reached from the menu as a person reaches it, on the stand-in server's organisation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp", shadows = {ShadowGoogleApiAvailability.class, ShadowBackActivity.class})
public class ContentJobsTest {

    private static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Taps the text and waits for the next screen. */
    private static Fragment tapThrough(MainActivity activity, String text) {
        // Kept so the wait can tell a new fragment from the one shown before the tap.
        Fragment before = shown(activity);
        // On failure the message lists the texts on screen, to show what could have been tapped
        // instead.
        assertTrue("no " + text + " in " + Phone.texts(activity), Phone.tap(activity, text));
        // Compares by identity rather than type, so one detail page replacing another still
        // counts. isResumed keeps a fragment that has not yet resumed from being returned.
        Phone.idleUntil(() -> shown(activity) != before && shown(activity).isResumed(), Duration.ofSeconds(5));
        return shown(activity);
    }

    private static Intent nextStarted() {
        // Removes and returns the oldest activity intent the app started, or null if there is
        // none. Each call therefore returns the next intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void contactDirectoryGroupsContactsAndAContactCanBeEmailed() {
        MainActivity activity = openApp();
        assertTrue(open(activity, "m_contacts") instanceof ContactListModuleFragment);
        // Group headers and their contacts appear together in one list.
        assertShows(activity, "Executive board", "Jordan Lee", "Priya Patel", "Staff", "Chris Moreau");

        assertTrue(tapThrough(activity, "Priya Patel") instanceof RecordDetailsFragment);
        assertShows(activity, "Secretary-Treasurer", "treasurer@example.org");
        // Tapping the address starts a mail intent, which the test reads back rather than letting
        // another app open.
        assertTrue(Phone.tap(activity, "treasurer@example.org"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:treasurer@example.org", mail.getDataString());
    }

    @Test
    public void anEventsDetailsLeadToItsContactAndItsRelatedForm() {
        MainActivity activity = openApp();
        ModuleLinkManager.getInstance().processEntityData(activity); // as the splash screen does after a sync
        open(activity, "m_conference");
        assertShows(activity, "Opening plenary");
        tapThrough(activity, "Opening plenary");
        assertShows(activity, "Welcome and opening remarks.", "Jordan Lee");
        // The person named in the event opens as that contact's record details.
        Fragment contact = tapThrough(activity, "Jordan Lee");
        assertTrue(contact instanceof RecordDetailsFragment);
        assertShows(activity, "President", "555-0100");

        open(activity, "m_events");
        assertShows(activity, "General membership meeting");
        tapThrough(activity, "General membership meeting");
        // The event's related-form button leads to a form module page.
        assertTrue(tapThrough(activity, "Ask a question") instanceof FormModuleFragment);
        assertShows(activity, "Your name", "Message");
    }

    @Test
    public void anEventIsAddedToTheCalendarAtItsUtcStart() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        RoboCursor calendars = new RoboCursor(); // the phone's one calendar
        calendars.setColumnNames(Arrays.asList(CalendarContract.Calendars._ID, CalendarContract.Calendars.IS_PRIMARY));
        // One calendar row with id 1 and its primary flag set.
        calendars.setResults(new Object[][]{{1L, 1}});
        // Registered for the calendars URI, so the app's calendar query returns this cursor.
        shadowOf(app.getContentResolver()).setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        MainActivity activity = openApp();
        open(activity, "m_events");
        assertShows(activity, "General membership meeting");
        tapThrough(activity, "General membership meeting");
        assertShows(activity, "Quarterly general membership meeting. All members welcome.");

        assertTrue(Phone.tap(activity, activity.getString(R.string.add_to_calendar)));
        // The first insert recorded by the resolver is the event.
        ContentValues event = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The start must equal the data's instant in UTC milliseconds, with no local time zone
        // offset added.
        assertEquals(Instant.parse("2030-06-12T22:30:00Z").toEpochMilli(), (long) event.getAsLong(CalendarContract.Events.DTSTART));
    }

    @Test
    public void aPlacesAddressOpensDirections() {
        MainActivity activity = openApp();
        open(activity, "m_offices");
        assertShows(activity, "Head office");
        tapThrough(activity, "Head office");
        assertShows(activity, "Address", "Open Monday to Friday, 9 to 5.");
        // The coordinates are used for directions and must not appear as a field.
        assertFalse(Phone.texts(activity).contains("Latitude"));

        assertTrue(Phone.tap(activity, "100 Harbour Street, Harbour City"));
        Intent directions = nextStarted();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The query carries the place's coordinates, followed by the URL-encoded address as a
        // label in parentheses, with 0,0 before the query.
        assertEquals("geo:0,0?q=43.6426,-79.3871(100%20Harbour%20Street%2C%20Harbour%20City)", directions.getDataString());
    }

    @Test
    public void aRecordsAudioPlaysItsUrlAndPauses() throws Exception {
        MainActivity activity = openApp();
        String url = "http://localhost:" + Phone.SERVER_PORT + "/files/hall_welcome.wav";
        Phone.decodeMedia(url);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of each MediaPlayer created from here on. The test expects the first
        // one to be the media page's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        open(activity, "m_halls");
        assertShows(activity, "Union Hall");
        tapThrough(activity, "Union Hall");
        assertTrue(tapThrough(activity, "A word from the hall steward") instanceof MediaPlayerFragment);
        Phone.idleUntil(() -> !players.isEmpty() && players.get(0).isReallyPlaying(), Duration.ofSeconds(5));
        // The player must have been given the record's URL on the local server.
        assertEquals(DataSource.toDataSource(url), players.get(0).getDataSource());

        assertTrue(Phone.tap(activity, "Pause"));
        // Pause moves the player to PAUSED, and the button then reads Play.
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        assertShows(activity, "Play");
    }

    @Test
    public void scheduleFiltersByTrack() {
        MainActivity activity = openApp();
        assertTrue(open(activity, "m_events") instanceof ScheduleListModuleFragment);
        // The list starts unfiltered, with events from both tracks shown.
        assertShows(activity, "General membership meeting", "Health and safety training", "No filters applied");

        tapThrough(activity, "No filters applied");
        assertShows(activity, "Track", "Training");
        assertTrue(Phone.tap(activity, "Training"));
        open(activity, "m_events"); // the filter is kept for the module

        // Only training events remain, and the filter line names the chosen track.
        assertShows(activity, "Health and safety training", "Track: Training");
        assertFalse(Phone.texts(activity).contains("General membership meeting"));
    }

    @Test
    public void aDocumentDownloadsFromTheServerAndOpensInAViewer() {
        // as the splash screen leaves it after a sync: the document modules' files to be registered
        SodaSharedPreferences.getInstance().put(RuntimeEnvironment.getApplication(), "pref_file_download_update_required", true);
        MainActivity activity = openApp();
        assertTrue(open(activity, "m_docs") instanceof FileListModuleFragment);
        assertShows(activity, "Collective agreement summary");
        assertTrue(Phone.tap(activity, "Collective agreement summary"));

        // the system runs the service that the app started
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The tap asks the download service to fetch the file.
        assertEquals("com.zenrera.soda.services.action.DOWNLOAD_FILE", service.getAction());
        // Runs the intent service on the captured intent, as the system would.
        Robolectric.buildIntentService(FileDownloadIntentService.class, service)
                .create().startCommand(0, 1);

        // The viewer starts only after the download, so the wait peeks without removing the intent
        // that nextStarted() then takes.
        Phone.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, Duration.ofSeconds(5));
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void weatherShowsItsValuesAndForecastPage() {
        MainActivity activity = openApp();
        Fragment weather = open(activity, "m_weather");
        assertTrue(weather instanceof WeatherModuleFragment);
        assertShows(activity, "Harbour City", "Sunny, 22 °C, light wind from the west");
        assertEquals("http://localhost:" + Phone.SERVER_PORT + "/files/weather.html",
                shadowOf(find(weather.getView(), WebView.class)).getLastLoadedUrl());
        // A second weather module that shows its values as labelled fields.
        open(activity, "m_weather_ca");
        assertShows(activity, "City", "Harbour City");
    }

    @Test
    public void youTubeChannelListsPublicPlaylistsAndPlaysAVideo() {
        MainActivity activity = openApp();
        assertTrue(open(activity, "m_videos") instanceof YouTubeModuleFragment);
        assertShows(activity, "Union news", "Meet your stewards", "Training", "Lifting safely");
        // Drafts must not be listed, since only public playlists are shown.
        assertFalse(Phone.texts(activity).contains("Drafts"));

        assertTrue(tapThrough(activity, "Meet your stewards") instanceof YouTubeVideoFragment);
        // The video page's texts must come to include the video's id.
        Phone.idleUntil(() -> Phone.texts(activity).toString().contains("hcwuVid0002"), Duration.ofSeconds(5));
    }

    @Test
    public void mapOverlayDrawsItsLayerAndHidesItWhenUnchecked() {
        MainActivity activity = openApp();
        Fragment map = open(activity, "m_map");
        assertTrue(map instanceof MapOverlayModuleFragment);
        MapView mapView = find(map.getView(), MapView.class);
        Phone.idleUntil(() -> markers(mapView).size() == 1, Duration.ofSeconds(5)); // the layer's one point
        markers(mapView).get(0).performClick();
        assertShows(activity, "Union Hall"); // the feature's window

        // The mode button opens the layer chooser, which is then found by its fragment tag.
        assertTrue(map.getView().findViewById(R.id.img_btn_change_mode).performClick());
        Phone.idleUntil(() -> layersDialog(activity) != null && layersDialog(activity).getDialog() != null, Duration.ofSeconds(5));
        View dialog = layersDialog(activity).getDialog().getWindow().getDecorView();
        // Unchecks the layer that holds the shown point.
        assertTrue(Phone.tap(dialog, "Parks and halls"));
        // After back closes the chooser, the marker must disappear.
        layersDialog(activity).getDialog().onBackPressed();
        Phone.idleUntil(() -> markers(mapView).isEmpty(), Duration.ofSeconds(5));
    }

    private static android.app.DialogFragment layersDialog(Activity activity) {
        // Null until the chooser has been added to the fragment manager.
        return (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(com.zenrera.soda.views.MapTypeSelectionFragment.TAG);
    }

    /** The markers that the map shows (its image views without a description: not the location button). */
    private static List<View> markers(MapView mapView) {
        List<View> markers = new ArrayList<>();
        // Only the map's direct children are checked, so views nested deeper are not counted.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof android.widget.ImageView && child.getVisibility() == View.VISIBLE && child.getContentDescription() == null) {
                markers.add(child);
            }
        }
        return markers;
    }

    @Test
    public void tourUnlocksTheNextStopAfterTheFirstIsViewed() {
        MainActivity activity = openApp();
        assertTrue(open(activity, "m_tour") instanceof ExperienceModuleFragment);
        // The second stop's title shows while its text stays hidden until it is unlocked.
        assertShows(activity, "The 1946 strike", "Where the harbour strike began.", "The first union hall");
        assertFalse(Phone.texts(activity).contains("Our first hall, opened in 1951."));

        // Viewing the first stop, an image, unlocks the next stop.
        assertTrue(tapThrough(activity, "The 1946 strike") instanceof ImageViewerFragment);
        open(activity, "m_tour");
        assertShows(activity, "Our first hall, opened in 1951.");
        Fragment stop = tapThrough(activity, "The first union hall");
        // The unlocked stop opens as a web page.
        assertTrue(stop instanceof WebModuleFragment);
    }
}
