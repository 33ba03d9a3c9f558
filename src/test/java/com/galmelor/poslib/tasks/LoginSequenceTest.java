package com.galmelor.poslib.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.interfaces.OnAccessTokenRetrievedListener;
import com.galmelor.poslib.interfaces.OnLocationListPulledListener;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.UserCredentials;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;
import standin.backend.BackendStore;

/**
 * The login screen's back-end calls (LoginTask, then AnchorTerminalTask) against the stand-in
 * back-end on a free port of 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class LoginSequenceTest {

    public static final String EMAIL = "owner@example.com";
    public static final String LOCATION_ID = "a3d9b2c1-7e44-4f0a-8c1b-5e2f9d6a7b02";

    private BackendServer backend;
    private POSlibApp app;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0, BackendStore.load(Paths.get("stubs/backend/seed.json")));
        backend.start();
        app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        // the device id the login's client id is made from (a real device always has one)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        PBLPreferencesUtils.putURLServer(backend.getUrl());
    }

    @After
    public void stopBackend() {
        backend.stop();
        BistroDatabaseHelper.release();
        Preferences.removePreferences();
    }

    public static LoginResult login(POSlibApp app, UserCredentials credentials) throws InterruptedException {
        AtomicReference<LoginResult> result = new AtomicReference<>();
        LoginTask task = new LoginTask(app, new OnLocationListPulledListener() {
            @Override
            public void loginTaskStarted() {
            }

            @Override
            public void onLocationListPulled(LoginResult loginResult) {
                result.set(loginResult);
            }
        }, credentials);
        task.start();
        task.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    /** Logs in with the seeded account and anchors to its location; returns the stored preferences. */
    public static Preferences loginAndAnchor(POSlibApp app) throws InterruptedException {
        UserCredentials credentials = new UserCredentials(EMAIL, "secret123");
        LoginResult result = login(app, credentials);
        Location location = result.getLocations().getFirst();
        AtomicReference<Preferences> stored = new AtomicReference<>();
        AnchorTerminalTask task = new AnchorTerminalTask(app, new OnAccessTokenRetrievedListener() {
            @Override
            public void accessTokenRetrievedStared() {
            }

            @Override
            public void onAccessTokenRetrieved(Preferences preferences, Location anchored) {
                stored.set(preferences);
            }
        }, credentials, location, PushableAbstractBean.Source.terminal);
        task.start();
        task.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
        // what the login screen does next (LoginActivity.onAccessTokenRetrieved)
        location.persist();
        app.setCurrentLocation(location);
        return stored.get();
    }

    @Test
    public void loginAndAnchoringStoreTheLocationTokensAndTerminalId() throws Exception {
        Preferences reported = loginAndAnchor(app);
        assertNotNull(reported);

        Preferences stored = Preferences.getPreferences();
        assertEquals(LOCATION_ID, stored.getLocation().getId().toString());
        assertEquals("1", stored.getTerminalShortId());
        assertFalse(stored.getAccessToken().isEmpty());
        assertFalse(stored.getPrivateToken().isEmpty());
        // later calls go to the server_url handed out at anchoring: this stand-in
        assertEquals(backend.getUrl(), stored.getServerUrl());
        assertEquals(backend.getUrl(), PBLPreferencesUtils.getURLServer(null));
    }

    @Test
    public void aWrongPasswordIsRefusedThroughTheLoginResult() throws Exception {
        LoginResult result = login(app, new UserCredentials(EMAIL, "wrong-password"));

        assertFalse(result.isSuccessful());
        assertTrue(result.getException() instanceof IOException);
        assertTrue(result.getException().getMessage().contains("401"));
        assertTrue(result.getLocations().isEmpty());
        assertNull(Preferences.getPreferences());
    }
}
