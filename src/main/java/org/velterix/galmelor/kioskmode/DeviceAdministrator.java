/*
 * Device-admin receiver that reports the app's admin being enabled or disabled to the kiosk
 * settings screen. When no live screen is reachable on disable, it clears the stored kiosk-mode
 * preference directly instead. The one-argument constructor stores the settings fragment in a
 * static field that every instance shares, including instances made through the no-argument
 * constructor. Each of the three callbacks first checks that the fragment and its activity are
 * still usable.
 */
package org.velterix.galmelor.kioskmode;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.galmelor.poslib.utils.PBLPreferencesUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.other.OtherGalmelorSettingsFragment;

public class DeviceAdministrator extends DeviceAdminReceiver {

    /**
     * Shared by all instances, and it can still hold a fragment after that fragment's screen is
     * gone, so every use first checks its activity.
     */
    public static OtherGalmelorSettingsFragment settingsFragment = null;

    public DeviceAdministrator() {
        super();
    }

    /**
     * Writes the static field, so the fragment stays reachable from instances built later with the
     * no-argument constructor.
     */
    public DeviceAdministrator(OtherGalmelorSettingsFragment settingsFragment) {
        super();

        DeviceAdministrator.settingsFragment = settingsFragment;
    }

    // 2 = admin disabled, 1 = admin enabled
    public final void handleAdminState(int adminState) {
        // Only state 2 does anything here: it turns the kiosk-mode preference off, so the stored
        // setting reflects the lost admin even when no screen reacts.
        switch (adminState) {
            case 2:
                PBLPreferencesUtils.putKioskModeEnabled(false);
                break;
        }
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {

        // Without a live activity, an empty message is returned instead of reading a string
        // resource through a detached fragment.
        if (settingsFragment == null || settingsFragment.getBistroActivity() == null || settingsFragment.getBistroActivity().isDestroyed())
            return "";

        return settingsFragment.getString(R.string.kiosk_mode_disable_admin_question);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {

        // When no screen can react, the preference is cleared here; otherwise the fragment shows a
        // toast and moves its UI to state 2.
        if (settingsFragment == null || settingsFragment.getBistroActivity() == null || settingsFragment.getBistroActivity().isDestroyed()) {
            handleAdminState(2);
        } else {
            settingsFragment.showToast(settingsFragment.getString(R.string.kiosk_mode_device_admin_disable), Toast.LENGTH_SHORT);
            settingsFragment.setUIStates(2);
        }
    }

    @Override
    public void onEnabled(Context context, Intent intent) {

        // As in onDisabled, the screen is updated only while its activity is live.
        if (settingsFragment != null && settingsFragment.getBistroActivity() != null && !settingsFragment.getBistroActivity().isDestroyed()) {
            settingsFragment.showToast(settingsFragment.getString(R.string.settings_kiosk_mode_admin_enabled), Toast.LENGTH_SHORT);
            settingsFragment.setUIStates(1);
        } else {
            handleAdminState(1);
        }
    }
}
