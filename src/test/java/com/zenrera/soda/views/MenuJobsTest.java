/*
 * Checks, on MainActivity opened with openApp, that a grid group shows its sub-menu, that a
 * dashboard entry opens its module, and that a module the app can't show opens Generic404Fragment.
 * Fragment swaps land on the main looper, so each check waits for them.
 */
package com.zenrera.soda.views;

import static com.zenrera.soda.views.modules.ModuleScreensTest.assertShows;
import static com.zenrera.soda.views.modules.ModuleScreensTest.open;
import static com.zenrera.soda.views.modules.ModuleScreensTest.openApp;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.zenrera.soda.R;
import com.zenrera.soda.phone.Phone;
import com.zenrera.soda.phone.ShadowBackActivity;
import com.zenrera.soda.phone.ShadowGoogleApiAvailability;
import com.zenrera.soda.views.modules.CampaignsModuleFragment;
import com.zenrera.soda.views.modules.DashboardModuleFragment;
import com.zenrera.soda.views.modules.SubModuleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The grid's groups open their sub-menus, a dashboard its entries, a module this version of the app can't show the 404 page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = {ShadowGoogleApiAvailability.class, ShadowBackActivity.class})
public class MenuJobsTest {

    // The fragment now filling the content area.
    private static Fragment shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_content);
    }

    @Test
    public void aGroupOpensItsSubMenuAndADashboardItsEntries() {
        MainActivity activity = openApp();
        assertTrue(Phone.tap(activity, "Forms"));
        // Tapping the "Forms" tile swaps the fragment on the main looper, so this waits up to five
        // seconds for the SubModuleFragment.
        Phone.idleUntil(() -> shown(activity) instanceof SubModuleFragment, Duration.ofSeconds(5));
        assertShows(activity, "Contact us", "Join the union");

        assertTrue(open(activity, "m_dashboard") instanceof DashboardModuleFragment);
        assertShows(activity, "This month", "General membership meeting", "Take action");
        // The dashboard's "Campaigns" entry opens the campaigns module in the same content area.
        assertTrue(Phone.tap(activity, "Campaigns"));
        Phone.idleUntil(() -> shown(activity) instanceof CampaignsModuleFragment, Duration.ofSeconds(5));
    }

    @Test
    public void aModuleThisAppCantShowGivesTheNotFoundPage() {
        MainActivity activity = openApp();
        // m_retired is a menu entry whose module the app can't show, so open gives
        // Generic404Fragment.
        assertTrue(open(activity, "m_retired") instanceof Generic404Fragment);
        assertShows(activity, "There is no content here yet.");
    }
}
