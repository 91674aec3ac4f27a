/*
 * Robolectric test that authenticates, syncs entity data from the local server, then reads it back
 * through DataManager the way the screens do: menu names in order, a database's modules, and a
 * module's records.
 */
package com.zenrera.soda.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.data.model.menu.MenuItem;
import com.zenrera.soda.data.model.module.Module;
import com.zenrera.soda.phone.ApiWaiter;
import com.zenrera.soda.phone.Phone;
import com.zenrera.soda.phone.ShadowBackActivity;
import com.zenrera.soda.phone.ShadowGoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowBackActivity.class})
public class DataSyncTest {

    @Test
    public void entityDataFromTheServerIsStoredAndReadBackAsTheScreensReadIt() {
        new Phone(true);
        // A double-brace anonymous ApiWaiter whose initializer starts authenticate with itself as
        // the listener; await then waits for the outcome.
        assertTrue(new ApiWaiter() {{ ApiClient.getInstance().authenticate(this); }}.await().completed);
        ApiWaiter sync = new ApiWaiter();
        ApiClient.getInstance().getEntityData(true, null, sync);
        // The error goes into the failure message, so a failed sync reports why it failed.
        assertTrue("entity data: " + sync.await().error, sync.completed);

        DataManager data = DataManager.getInstance();
        List<String> names = new ArrayList<>();
        // Names are collected in compiled_menu order, so the first one must be News.
        for (MenuItem item : data.getEntityData().realmGet$menu().realmGet$compiled_menu()) {
            names.add(item.realmGet$name());
        }
        assertEquals("News", names.get(0));
        assertTrue(names.contains("Forms"));

        Module news = data.getModule("unifor", "m_news");
        assertNotNull(news);
        assertTrue(news.realmGet$records().size() > 0);
        // Expects more than 30 modules in the unifor database, and records in m_news.
        assertTrue(data.getModules("unifor").size() > 30);
        // a database's module is found whatever the id's case; the plain lookup wants the exact id
        assertEquals("m_news", data.getModule("unifor", "M_NEWS").realmGet$id());
        assertNull(data.getModule("M_NEWS"));
    }
}
