package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;

import standin.backend.BackendServer;
import standin.backend.BackendStore;

/**
 * The app's start: the launcher screen from the manifest shows the terms, then the login form;
 * signing in there with the seeded account lists its location, choosing it anchors the terminal
 * and runs the initial sync against the stand-in back-end, and the module picked on the module
 * screen opens the order screen, the login being stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class LoginScreenTest {

    private BackendServer backend;
    private GalmelorApplication app;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer(0, BackendStore.load(Paths.get("stubs/backend/seed.json")));
        backend.start();
        app = (GalmelorApplication) RuntimeEnvironment.getApplication();
        // the device id the login's client id is made from (a real device always has one)
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // a dev (debuggable) build: the login form keeps the server it stores instead of the production one
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // the user grants what the manifest asks for at the system's prompt
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void stopBackend() {
        backend.stop();
        BistroDatabaseHelper.release();
        Preferences.removePreferences();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void launcherScreenSignsInSyncsAndOpensTheOrderScreen() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(activity instanceof LoginActivity);

        // first start: the terms are agreed to
        DialogFragment terms = (DialogFragment) ((LoginActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("TermsDialogFragment");
        assertNotNull(terms);
        View termsView = terms.requireView();
        termsView.findViewById(R.id.switch_data_types).performClick();
        termsView.findViewById(R.id.switch_permission).performClick();
        termsView.findViewById(R.id.switch_regulations).performClick();
        termsView.findViewById(R.id.agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the login form, pointed at the stand-in
        EditText username = activity.findViewById(R.id.edittext_username);
        assertNotNull(username);
        PBLPreferencesUtils.putURLServer(backend.getUrl());
        username.setText("owner@example.com");
        ((EditText) activity.findViewById(R.id.edittext_password)).setText("secret123");
        activity.findViewById(R.id.button_login).performClick();

        // the account's location is listed and chosen
        waitFor(() -> activity.findViewById(R.id.list_locations) != null
                && ((ListView) activity.findViewById(R.id.list_locations)).getCount() > 0);
        ListView locations = activity.findViewById(R.id.list_locations);
        shadowOf(locations).performItemClick(0);

        // anchoring and the initial sync end on the module screen
        waitFor(() -> activity.findViewById(R.id.button_selection_menu) != null);
        activity.findViewById(R.id.button_selection_menu).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        Preferences stored = Preferences.getPreferences();
        assertTrue(stored.isLogged());
        assertEquals(Module.terminal.getIndex(), (int) stored.getModule());
        assertEquals("a3d9b2c1-7e44-4f0a-8c1b-5e2f9d6a7b02", stored.getLocation().getId().toString());
        assertEquals("Main Street", app.getCurrentLocation().getName());
    }
}
