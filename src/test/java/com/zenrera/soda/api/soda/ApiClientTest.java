/*
 * Robolectric tests that call ApiClient against the local test server and wait on an ApiWaiter for
 * each outcome. They cover a successful authenticate, a request refused because of its token, and
 * throttling of a single device.
 */
package com.zenrera.soda.api.soda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrera.soda.phone.ApiWaiter;
import com.zenrera.soda.phone.Phone;
import com.zenrera.soda.phone.ShadowBackActivity;
import com.zenrera.soda.phone.ShadowGoogleApiAvailability;
import com.zenrera.soda.utils.SodaSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowBackActivity.class})
public class ApiClientTest {

    @Test
    public void authenticateStoresTheAccessTokenAndTheAreaCount() {
        Phone phone = new Phone(true);
        ApiWaiter auth = new ApiWaiter();
        ApiClient.getInstance().authenticate(auth);
        assertTrue("authenticate: " + auth.await().error, auth.completed);
        // Success is checked through SodaSharedPreferences: a non-empty access token and an area
        // count of 2 taken from the server's reply.
        assertFalse(SodaSharedPreferences.getInstance().get(phone.context, "pref_api_access_token", "").isEmpty());
        assertEquals(2, SodaSharedPreferences.getInstance().get(phone.context, "pref_sub_entities_count", 0));
    }

    @Test
    public void aRefusedRequestReachesTheListenerWithTheServersMessage() {
        Phone phone = new Phone(true);
        // Storing a token the server rejects makes the next request fail; the listener must get
        // APIERROR with code INVALID_TOKEN and a non-empty message.
        SodaSharedPreferences.getInstance().put(phone.context, "pref_api_access_token", "not-a-token");
        ApiWaiter sync = new ApiWaiter();
        ApiClient.getInstance().getEntityData(true, null, sync);
        sync.await();
        assertEquals(RequestError.Type.APIERROR, sync.error.getType());
        assertEquals("INVALID_TOKEN", sync.error.getErrorCode());
        assertFalse(sync.error.getMessage().isEmpty());
    }

    @Test
    public void tooManyRequestsFromTheDeviceAreReportedAsThrottling() throws Exception {
        Phone phone = new Phone(true);
        // A fresh random device id starts this device's allowance from zero on a server that lives
        // on across tests.
        String device = UUID.randomUUID().toString();
        SodaSharedPreferences.getInstance().put(phone.context, "pref_device_uuid", device);
        // another client on the same device uses up the server's allowance
        for (int i = 0; i < 300; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + Phone.SERVER_PORT + "/api/soda/authenticate").openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Device-ID", device);
            // Reading the response code sends the POST and waits for the reply; all 300 requests
            // carry the same Device-ID.
            c.getResponseCode();
            c.disconnect();
        }
        ApiWaiter auth = new ApiWaiter();
        ApiClient.getInstance().authenticate(auth);
        // The client's own authenticate call then comes back as THROTTLEERROR.
        assertEquals(RequestError.Type.THROTTLEERROR, auth.await().error.getType());
    }
}
