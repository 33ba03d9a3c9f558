// Stand-in for Samsung Knox (device management SDK, not served by a registry): Knox is not
// available on this device, so getInstance fails and no policy is ever applied; only the members
// the app calls.
package com.samsung.android.knox.restriction;

public abstract class RestrictionPolicy {
    public abstract boolean allowLockScreenView(int view, boolean allow);
}
