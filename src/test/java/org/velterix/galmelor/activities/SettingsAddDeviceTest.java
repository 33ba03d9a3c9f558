package org.velterix.galmelor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.bratania.android.lockpattern.LockPatternActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.printing.AddDeviceFragment;
import org.velterix.galmelor.testing.PosSession;

/**
 * Settings › Devices › the Add list's "Add device": the page holds the Bluetooth barcode scanner,
 * the USB scanner and the POS pager screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class, qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAddDeviceTest {

    private PosSession session;

    @After
    public void tearDown() {
        if (session != null) {
            session.stop();
        }
    }

    /** Devices, then "Add device" (position 1) in the Add list. */
    private static void openAddDevice(SettingsActivity settings) throws Exception {
        settings.findViewById(R.id.button_settings_devices).performClick();
        PosSession.idle();
        ((Spinner) settings.findViewById(R.id.spinner_devices_type)).setSelection(1);
        PosSession.waitFor(() -> settings.getCurrentSettingsFragment() instanceof AddDeviceFragment);
    }

    @Test
    public void pagerPinOfTheUserOnTheLockComesFromTheBackend() throws Exception {
        session = new PosSession();
        SettingsActivity settings = SettingsDevicesTest.openSettings(session);
        openAddDevice(settings);
        PosSession.snapshot(settings, "settings-add-device");

        // the pager's button asks for a user on the lock: a wrong PIN is refused there
        settings.findViewById(R.id.button_refresh).performClick();
        PosSession.idle();
        LockPatternActivity lock = PosSession.unlock(settings, "9999");
        assertFalse(lock.isFinishing());
        assertEquals(settings.getString(R.string.pattern_no_users_permited), ShadowToast.getTextOfLatestToast());
        assertTrue(PosSession.enterPin(settings, lock, "1234"));

        // the back-end makes Olga's pager PIN and keeps it: asked again, the same one shows
        TextView pin = settings.findViewById(R.id.textview_settings_pin);
        PosSession.waitFor(() -> pin.getText().toString().matches("\\d{4}"));
        String first = pin.getText().toString();
        PosSession.snapshot(settings, "settings-pager-pin");
        pin.setText("");
        settings.findViewById(R.id.button_refresh).performClick();
        PosSession.idle();
        assertTrue(PosSession.unlock(settings, "1234").isFinishing());
        PosSession.waitFor(() -> pin.getText().length() > 0);
        assertEquals(first, pin.getText().toString());
    }
}
