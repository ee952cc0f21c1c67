/*
 * Drives the app through AppHost against a local UserWebService and checks what the main screen
 * uploads after signup. One test expects a POST whose answer becomes the active profile id, then a
 * PUT to that id once the send flag is set again. Another expects a 401 or an unreachable server
 * to leave the flag set. Each upload test starts its own server, and the @After method stops it.
 */
package org.selmeno.mypath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.selmeno.mypath.framework.ChoosewellUtils;

import userservice.UserWebService;

@RunWith(RobolectricTestRunner.class)
public class ProfileUploadTest {
    private final AppHost host = new AppHost();
    private UserWebService server;

    private void startServer(String key) throws IOException {
        // The port comes from the URI the app itself calls. The server answers 401 unless the
        // Authorization header is "PresharedKey " followed by this key.
        server = new UserWebService(Uri.parse(host.app.getString(R.string.userWebServiceUri)).getPort(), key);
    }

    @After
    public void stopServer() {
        // Null when no server was started or it was already stopped.
        if (server != null)
            server.stop();
    }

    private void waitForLog(String message) {
        host.waitFor(() -> ShadowLog.getLogsForTag("ChoosewellHttpClient").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.contains(message)));
    }

    /** Signs up with a name, a gender and a birth date, then resumes the main screen again. */
    private void signUpAndReturnToMain() {
        host.launch();
        host.tap(R.id.btnLandingContinue);
        host.tap(R.id.checkboxTerms);
        host.tap(R.id.btnTermsContinue);
        host.userDb().setFirstName("Ann");
        host.userDb().setGender("Female");
        Calendar born = Calendar.getInstance();
        // clear() zeroes the time of day, so the date goes out as 1990-05-17T00:00:00.
        // Calendar.MAY is month 4, which is sent as 05.
        born.clear();
        born.set(1990, Calendar.MAY, 17);
        host.userDb().setDateOfBirth(born.getTime());
        // Skipping leaves the values stored above in place, so they are what gets uploaded.
        host.tap(R.id.btnNameSkip);
        host.tap(R.id.btnDobZipSkip);
        host.tap(R.id.btnEmailSkip);
    }

    @Test
    public void mainScreenPostsTheProfileThenPutsItsChanges() throws Exception {
        startServer(host.app.getString(R.string.userWebServiceKey));
        signUpAndReturnToMain();
        host.waitFor(() -> ChoosewellUtils.isProfilePosted(host.app));

        String id = ChoosewellUtils.getActiveProfileId(host.app);
        // The server keys each POSTed profile by the id it returned, so this lookup shows the app
        // kept that id.
        JSONObject sent = new JSONObject(server.profiles.get(id));
        assertEquals("Ann", sent.getString("FirstName"));
        assertTrue(sent.isNull("LastName"));
        // The stored gender Female is sent as "f".
        assertEquals("f", sent.getString("Gender"));
        assertEquals("1990-05-17T00:00:00", sent.getString("BirthDate"));
        assertFalse(sent.getBoolean("OptIn"));
        assertEquals("Ann", host.userDb().getActiveProfile().getFirstName());
        assertFalse(ChoosewellUtils.isSendProfileToServer(host.app));

        host.userDb().setLastName("Lee");
        ChoosewellUtils.setSendProfileToServer(host.app, true);
        host.controller().pause().resume();
        host.waitFor(() -> !ChoosewellUtils.isSendProfileToServer(host.app));
        // There is one entry only; since every POST adds a new id, the change went out as a PUT.
        assertEquals(1, server.profiles.size());
        assertEquals("Lee", new JSONObject(server.profiles.get(id)).getString("LastName"));
    }

    @Test
    public void refusedOrFailedUploadStaysMarkedToBeSent() throws Exception {
        startServer("some-other-key");
        signUpAndReturnToMain();
        waitForLog("server returned error code 401");
        assertTrue(ChoosewellUtils.isSendProfileToServer(host.app));
        assertFalse(ChoosewellUtils.isProfilePosted(host.app));

        server.stop();
        // Cleared so the @After method does not stop it twice; the next upload finds no server and
        // fails with an I/O error.
        server = null;
        host.controller().pause().resume();
        waitForLog("I/O error");
        assertTrue(ChoosewellUtils.isSendProfileToServer(host.app));
    }

    @Test
    public void screensAndEventsReachTheTracker() {
        host.launchSignedUp();
        host.tap(R.id.drawer_rank);
        // Tracker writes each view and event to the log under tag Tracker; these checks do not
        // depend on order.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.equals("view: ListCategories")));
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.equals("event: Menu/Click/Rank")));
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.equals("view: Rank")));
    }
}
