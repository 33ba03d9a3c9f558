package org.velterix.galmelor.kioskmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.settings.other.OtherGalmelorSettingsFragment;

/**
 * Turns license-status broadcasts into updates on the kiosk settings screen. A zero error code
 * moves the screen to state 4. Any other code shows a toast with that code and moves the screen to
 * state 8. The current and legacy actions are handled the same way apart from the extra name they
 * read. The screen is reached through a static fragment set by the one-argument constructor, and
 * nothing is done on the screen when that field is null.
 */
public class LicenseReceiver extends BroadcastReceiver {

    public static OtherGalmelorSettingsFragment settingsFragment = null;

    public LicenseReceiver() {
        super();
    }

    public LicenseReceiver(OtherGalmelorSettingsFragment settingsFragment) {
        super();

        // Writes the shared static field, so the fragment stays visible to instances created later
        // with the no-argument constructor.
        LicenseReceiver.settingsFragment = settingsFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        if (action == null) {
            return;
        }

        if (action.equals("com.samsung.android.knox.intent.action.LICENSE_STATUS")) { // Knox license status
            // A missing extra yields -888, which is nonzero, so it takes the error branch and -888
            // appears in the toast.
            int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", -888);

            // 0 means no error
            if (errorCode == 0) {
                // With no fragment stored, the status is dropped, since nothing else records it.
                if (settingsFragment != null) {
                    settingsFragment.setUIStates(4);
                }
            } else {
                if (settingsFragment != null) {
                    settingsFragment.showToast(settingsFragment.getString(R.string.settings_kiosk_mode_enabled_error, errorCode), Toast.LENGTH_SHORT);
                    settingsFragment.setUIStates(8);
                }
            }

        } else if ("edm.intent.action.license.status".equals(action)) { // legacy EDM license status

            // Handled the same way as the branch above; only the extra name differs, and -888 is
            // again the value used when the code is missing.
            int errorCode = intent.getIntExtra("edm.intent.extra.license.errorcode", -888);
            if (errorCode == 0) {
                if (settingsFragment != null) {
                    settingsFragment.setUIStates(4);
                }
            } else {
                if (settingsFragment != null) {
                    settingsFragment.showToast(settingsFragment.getString(R.string.settings_kiosk_mode_enabled_error, errorCode), Toast.LENGTH_SHORT);
                    settingsFragment.setUIStates(8);
                }
            }
        }
    }
}
