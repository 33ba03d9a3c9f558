// Stand-in for Samsung Knox (device management SDK, not served by a registry): Knox is not
// available on this device, so getInstance fails and no policy is ever applied; only the members
// the app calls.
package com.samsung.android.knox.kiosk;

/** Which device features kiosk mode blocks. */
public class KioskSetting {
    public boolean settingsChanges;
    public boolean statusBarExpansion;
    public boolean homeKey;
    public boolean airCommand;
    public boolean airView;
    public boolean multiWindow;
    public boolean smartClip;
    public boolean taskManager;
    public boolean navigationBar;
    public boolean wipeRecentTasks;
    public boolean clearAllNotifications;
}
