// Stand-in for Samsung Knox (device management SDK, not served by a registry): Knox is not
// available on this device, so getInstance fails and no policy is ever applied; only the members
// the app calls.
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public abstract class EnterpriseDeviceManager {
    public static EnterpriseDeviceManager getInstance(Context context) {
        throw new UnsupportedOperationException("Knox is not available on this device");
    }

    public abstract KioskMode getKioskMode();

    public abstract RestrictionPolicy getRestrictionPolicy();

    public abstract ApplicationPolicy getApplicationPolicy();
}
