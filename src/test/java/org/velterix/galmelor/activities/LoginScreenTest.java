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
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.fragments.loginactivity.GetDemoAccessDataFragment;
import org.velterix.galmelor.fragments.loginactivity.ThanksForRegisterDemoAccountFragment;
import org.velterix.galmelor.testing.PosSession;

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

    /** The launcher screen from the manifest, its terms agreed to: the login form, pointed at the stand-in. */
    private Activity openLoginForm() throws Exception {
        return openLoginFormController().get();
    }

    /** As openLoginForm, with the screen's controller, for a test that recreates it. */
    private ActivityController<? extends Activity> openLoginFormController() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = screen.get();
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
        assertNotNull(activity.findViewById(R.id.edittext_username));
        PBLPreferencesUtils.putURLServer(backend.getUrl());
        return screen;
    }

    @Test
    public void launcherScreenSignsInSyncsAndOpensTheOrderScreen() throws Exception {
        Activity activity = openLoginForm();
        EditText username = activity.findViewById(R.id.edittext_username);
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

    /**
     * Demo version, then the demo access form: sent without the terms accepted it says so; a new
     * e-mail is accepted by the back-end (the thanks page), an e-mail that has an account is refused.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void demoAccessFormIsSentAndAnEmailInUseIsRefused() throws Exception {
        Activity activity = openLoginForm();
        activity.findViewById(R.id.button_check_demo_version).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) activity.findViewById(R.id.edittext_password)).getInputType());
        activity.findViewById(R.id.button_get_demo_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) activity.findViewById(R.id.edittext_email)).setText("anna@example.com");
        ((EditText) activity.findViewById(R.id.edittext_name)).setText("Anna Nowak");
        ((EditText) activity.findViewById(R.id.edittext_phone)).setText("+48 600 100 200");
        PosSession.snapshot(activity, "login-demo-access-form");
        activity.findViewById(R.id.button_send_access_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.login_register_term_of_user_error), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.checkbox_rules).performClick();
        activity.findViewById(R.id.button_send_access_data).performClick();
        FragmentManager fragments = ((LoginActivity) activity).getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentByTag(ThanksForRegisterDemoAccountFragment.class.getSimpleName()) != null);
        PosSession.snapshot(activity, "login-demo-thanks");

        // back to the form (Return, Demo version, Get demo data) with the owner's e-mail; the new
        // login form (a dev build) stores its first server again: pointed back at the stand-in
        activity.findViewById(R.id.button_return).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PosSession.snapshot(activity, "login-form-after-demo");
        PBLPreferencesUtils.putURLServer(backend.getUrl());
        activity.findViewById(R.id.button_check_demo_version).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.button_get_demo_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edittext_email)).setText("owner@example.com");
        ((EditText) activity.findViewById(R.id.edittext_name)).setText("Olga Owner");
        ((EditText) activity.findViewById(R.id.edittext_phone)).setText("+48 600 100 201");
        activity.findViewById(R.id.checkbox_rules).performClick();
        activity.findViewById(R.id.button_send_access_data).performClick();
        String inUse = app.getString(R.string.bistro_error_mail);
        waitFor(() -> inUse.equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(fragments.findFragmentByTag(GetDemoAccessDataFragment.class.getSimpleName()));
    }

    /** The device turned on the locations list: the screen comes back with the account's location listed. */
    @Test
    public void locationsListOutlivesARotation() throws Exception {
        ActivityController<? extends Activity> screen = openLoginFormController();
        ((EditText) screen.get().findViewById(R.id.edittext_username)).setText("owner@example.com");
        ((EditText) screen.get().findViewById(R.id.edittext_password)).setText("secret123");
        screen.get().findViewById(R.id.button_login).performClick();
        waitFor(() -> screen.get().findViewById(R.id.list_locations) != null);
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ListView) screen.get().findViewById(R.id.list_locations)).getCount() > 0);
    }
}
