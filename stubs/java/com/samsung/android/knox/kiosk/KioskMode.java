// Stand-in for Samsung Knox (device management SDK, not served by a registry): Knox is not
// available on this device, so getInstance fails and no policy is ever applied; only the members
// the app calls.
package com.samsung.android.knox.kiosk;

public abstract class KioskMode {
    public abstract boolean isKioskModeEnabled();

    public abstract void enableKioskMode(KioskSetting setting);

    public abstract void disableKioskMode(KioskSetting setting);

    public abstract boolean clearAllNotifications();
}
