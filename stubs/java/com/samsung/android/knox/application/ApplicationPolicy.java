// Stand-in for Samsung Knox (device management SDK, not served by a registry): Knox is not
// available on this device, so getInstance fails and no policy is ever applied; only the members
// the app calls.
package com.samsung.android.knox.application;

public abstract class ApplicationPolicy {
    public abstract boolean setDisableApplication(String packageName);

    public abstract boolean setEnableApplication(String packageName);

    public abstract boolean disableAndroidBrowser();

    public abstract boolean enableAndroidBrowser();

    public abstract boolean addHomeShortcut(String packageName, String homePackageName);

    public abstract boolean deleteHomeShortcut(String packageName, String homePackageName);
}
