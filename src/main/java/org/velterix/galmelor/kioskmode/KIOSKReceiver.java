package org.velterix.galmelor.kioskmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import org.velterix.galmelor.utils.PBUtils;

/**
 * Receives kiosk-mode result broadcasts from the Knox enterprise device manager and applies or
 * lifts device restrictions to match. An enable result hides two lock-screen views, disables the
 * browser and the two listed packages, and adds a home shortcut for this app. A disable result
 * reverses each of these steps, removes the shortcut and then deactivates the device admin. Each
 * result is accepted under both a current and a legacy action name.
 */
public class KIOSKReceiver extends BroadcastReceiver {

    public static final String TAG = KIOSKReceiver.class.getSimpleName();

    public Context context;

    /**
     * This method has no exception handling, so a SecurityException from a policy call propagates
     * out of onReceive, unlike the disable path.
     */
    public void enableKioskRestrictions(Context context) {
        EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);

        // disallow lock screen views 1 and 2
        RestrictionPolicy restrictionPolicy = edm.getRestrictionPolicy();

        restrictionPolicy.allowLockScreenView(1, false);
        restrictionPolicy.allowLockScreenView(2, false);

        // setting Applications (Chrome & Gmail) as Disabled.
        ApplicationPolicy applicationPolicy = edm.getApplicationPolicy();
        applicationPolicy.setDisableApplication("com.android.chrome");
        applicationPolicy.disableAndroidBrowser();
        applicationPolicy.setDisableApplication("com.google.android.gm");

        // Puts this app's own package on the home screen; disableKioskRestrictions deletes the
        // same shortcut.
        applicationPolicy.addHomeShortcut(context.getPackageName(), null);
    }

    public void disableKioskRestrictions(Context context) {

        // A SecurityException is logged rather than thrown, so the admin deactivation that
        // onReceive runs next still happens.
        try {
            EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);

            // allow lock screen views 1 and 2 again
            RestrictionPolicy restrictionPolicy = edm.getRestrictionPolicy();

            restrictionPolicy.allowLockScreenView(1, true);
            restrictionPolicy.allowLockScreenView(2, true);

            // setting Applications (Chrome & Gmail) as Enabled.
            ApplicationPolicy applicationPolicy = edm.getApplicationPolicy();
            applicationPolicy.setEnableApplication("com.android.chrome");
            applicationPolicy.enableAndroidBrowser();
            applicationPolicy.setEnableApplication("com.google.android.gm");

            // The boolean result feeds only the log line.
            boolean exit = applicationPolicy.deleteHomeShortcut(context.getPackageName(), null);
            Log.i(TAG, "App shortcut was removed: " + exit);
        } catch (SecurityException e) {
            Log.e(TAG, "KioskMode SecurityException: " + e, e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        // A null intent or a null action ends the call without changing anything.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (action == null) {
            return;
        }

        // Each result is compared against its current and its legacy action string, so either name
        // triggers the same work.
        if (action.equals("com.samsung.android.knox.intent.action.ENABLE_KIOSK_MODE_RESULT") || action.equals("edm.intent.action.enable.kiosk.mode.result")) {
            enableKioskRestrictions(context);
        } else if (action.equals("com.samsung.android.knox.intent.action.DISABLE_KIOSK_MODE_RESULT") || action.equals("edm.intent.action.disable.kiosk.mode.result")) {
            disableKioskRestrictions(context);
            // Runs after disableKioskRestrictions returns, and that method always returns because
            // it catches SecurityException.
            PBUtils.deactivateAdmin(context);
        } else if (action.equals("com.samsung.android.knox.intent.action.UNEXPECTED_KIOSK_BEHAVIOR") || action.equals("edm.intent.action.unexpected.kiosk.behavior")) {
            // unexpected kiosk behavior is ignored
        }
    }
}
