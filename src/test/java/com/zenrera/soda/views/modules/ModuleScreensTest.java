/*
 * Opens the app's module screens as the menu does and checks what each shows, and holds the
 * helpers that FormJobsTest imports. openApp authenticates with the server, syncs the entity data
 * and only then builds MainActivity; open selects a module's menu entry and waits for a new,
 * resumed fragment in the content container. assertShows waits up to five seconds for texts to
 * appear, and find searches a view tree for a view of a given class. The tests cover web, form,
 * list, assessment and RSS screens.
 */
package com.zenrera.soda.views.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.data.DataManager;
import com.zenrera.soda.phone.ApiWaiter;
import com.zenrera.soda.phone.Phone;
import com.zenrera.soda.phone.ShadowBackActivity;
import com.zenrera.soda.phone.ShadowGoogleApiAvailability;
import com.zenrera.soda.views.MainActivity;
import com.zenrera.soda.views.WebViewActivity;
import com.zenrera.soda.views.fields.CheckBoxField;
import com.zenrera.soda.views.fields.SectionHeaderField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/**
 * The module screens written for the build, each opened as the menu opens it (MainActivity's
 * onMenuItemSelected, which builds the screen with BaseModuleFragment.newModuleInstance) on the
 * stand-in server's organisation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = {ShadowGoogleApiAvailability.class, ShadowBackActivity.class})
public class ModuleScreensTest {

    /** The app after a sync, showing its menu. */
    public static MainActivity openApp() {
        // Authentication has to finish before the entity sync, and both before the activity is
        // built, so MainActivity starts with the synced menu.
        new Phone(true);
        ApiWaiter auth = new ApiWaiter();
        ApiClient.getInstance().authenticate(auth);
        assertTrue(auth.await().completed);
        ApiWaiter sync = new ApiWaiter();
        ApiClient.getInstance().getEntityData(true, null, sync);
        // When the sync fails, its error is put in the assertion message.
        assertTrue("entity data: " + sync.await().error, sync.completed);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Opens the module's menu entry and returns the screen shown. */
    public static Fragment open(MainActivity activity, String moduleId) {
        // The fragment shown before is kept so the wait can tell the new screen apart by identity;
        // an entry that starts another activity instead leaves the container unchanged, and the
        // wait fails after five seconds.
        Fragment before = activity.getFragmentManager().findFragmentById(R.id.fragment_content);
        activity.onMenuItemSelected(DataManager.getInstance().getMenuItem("unifor", moduleId));
        Phone.idleUntil(() -> {
            Fragment shown = activity.getFragmentManager().findFragmentById(R.id.fragment_content);
            return shown != before && shown.isResumed();
        }, Duration.ofSeconds(5));
        return activity.getFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Lets the app run until the screen shows all these texts. */
    public static void assertShows(Activity activity, String... texts) {
        try {
            // Every text given must appear, in any order; on timeout the message lists the texts
            // asked for and the texts shown.
            Phone.idleUntil(() -> Phone.texts(activity).containsAll(Arrays.asList(texts)), Duration.ofSeconds(5));
        } catch (AssertionError e) {
            throw new AssertionError(Arrays.toString(texts) + " not in " + Phone.texts(activity));
        }
    }

    // Pre-order depth-first search: the view itself is returned if it matches, otherwise the first
    // match among its descendants, or null when there is none.
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void webModulesShowTheirPageTheirHtmlAndTheirWidget() {
        MainActivity activity = openApp();

        Fragment page = open(activity, "m_website");
        assertTrue(page instanceof WebModuleFragment);
        // The web module loads its page from the server's port, so the URL depends on
        // Phone.SERVER_PORT.
        assertEquals("http://localhost:" + Phone.SERVER_PORT + "/files/page.html", shadowOf(find(page.getView(), WebView.class)).getLastLoadedUrl());

        Fragment html = open(activity, "m_about");
        assertEquals("About us", activity.getTitle().toString());
        assertTrue(shadowOf(find(html.getView(), WebView.class)).getLastLoadDataWithBaseURL().data.contains("Who we are"));
        // its footer banner (m_footer) opens the slide's link in the in-app browser
        ((BaseModuleFragment) html).mFooterView.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());

        Fragment widget = open(activity, "m_widget");
        assertTrue(shadowOf(find(widget.getView(), WebView.class)).getLastLoadDataWithBaseURL().data.startsWith("<iframe"));
    }

    @Test
    public void formModuleShowsTheFormsFields() {
        MainActivity activity = openApp();
        Fragment form = open(activity, "m_contact_form");
        assertTrue(form instanceof FormModuleFragment);
        assertShows(activity, "Your details", "Your name", "Your e-mail", "Message", "Send me a copy");
        assertEquals("Your details", ((TextView) find(form.getView(), SectionHeaderField.class).getChildAt(0)).getText().toString());
        assertEquals("Send me a copy", find(form.getView(), CheckBoxField.class).getCheckBox().getText().toString());
        // the send button is below the screen's bottom edge
        ScrollView scroll = ((InputFormModuleFragment) form).mFormContentScrollView;
        // ScrollView clamps the scroll to the end of its content, so scrolling by the content's
        // full height brings the Send button into view.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertShows(activity, "Send");
    }

    @Test
    public void listModulesShowTheirRecordsAndPlacesTheirAddresses() {
        MainActivity activity = openApp();

        assertTrue(open(activity, "m_notices") instanceof PlainListModuleFragment);
        assertShows(activity, "Dues increase vote results", "Scholarship deadline");

        assertTrue(open(activity, "m_offices") instanceof LocationsModuleFragment);
        assertShows(activity, "Head office", "100 Harbour Street, Harbour City");

        assertTrue(open(activity, "m_campaigns") instanceof CampaignsModuleFragment);
        assertShows(activity, "Fund public transit", "Safe staffing now");
    }

    @Test
    public void assessmentShowsItsQuestions() {
        MainActivity activity = openApp();
        assertTrue(open(activity, "m_assessment") instanceof AssessmentModuleFragment);
        assertShows(activity, "How often are you asked to work without proper equipment?", "How often are safety concerns ignored?");
    }

    @Test
    public void anRssItemOpensItsArticle() {
        MainActivity activity = openApp();
        open(activity, "m_news");
        assertShows(activity, "Scholarship applications open");
        Fragment list = activity.getFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(Phone.tap(activity, "Scholarship applications open"));
        // Tapping an item replaces the list with the article screen, which loads the same page URL
        // as the web module.
        Phone.idleUntil(() -> activity.getFragmentManager().findFragmentById(R.id.fragment_content) != list, Duration.ofSeconds(5));
        Fragment article = activity.getFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(article instanceof RssDetailsFragment);
        assertEquals("http://localhost:" + Phone.SERVER_PORT + "/files/page.html", shadowOf(find(article.getView(), WebView.class)).getLastLoadedUrl());
    }
}
