package org.velterix.galmelor.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galmelor.poslib.db.beans.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.testing.PosSession;

/**
 * The terminal's logout where the code offers it: the initial sync screen's Logout (the location
 * list's Logout only goes back to the form). The session ends, the next start asks for a login
 * again, and signing in again syncs and reaches the module screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class LogoutTest {

    private PosSession session;

    @Before
    public void setUp() throws Exception {
        session = new PosSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void logoutOnTheSyncScreenThenSignInAgain() throws Exception {
        LoginActivity login = session.chooseFirstLocation("owner@example.com", "secret123");
        PosSession.waitFor(() -> login.findViewById(R.id.button_logout) != null
                && login.findViewById(R.id.sync_progress) != null);
        login.findViewById(R.id.button_logout).performClick();
        PosSession.idle();

        assertFalse(Preferences.getPreferences() != null && Preferences.getPreferences().isLogged());
        assertTrue(login.isFinishing());
        // the next start shows the login form, not a module
        LoginActivity next = PosSession.next(login, LoginActivity.class);
        assertNotNull(next.findViewById(R.id.edittext_username));
        assertTrue(next.findViewById(R.id.edittext_username).getVisibility() == View.VISIBLE);

        LoginActivity again = session.signIn();
        assertTrue(Preferences.getPreferences().isLogged());
        assertNotNull(again.findViewById(R.id.button_selection_menu));
    }
}
