// Stand-in for Samsung Knox's licence manager (not served by a registry): a licence server that
// always refuses. activateLicense never grants a licence, whatever the key.
package com.samsung.android.knox.license;

import android.content.Context;

public class EnterpriseLicenseManager {
    private EnterpriseLicenseManager() {
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager();
    }

    public void activateLicense(String licenseKey) {
        throw new SecurityException("licence refused: Knox licence service not available");
    }
}
