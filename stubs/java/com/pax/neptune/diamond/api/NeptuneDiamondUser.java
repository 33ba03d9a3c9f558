// Stand-in for PAX Neptune Diamond (terminal device SDK, not served by a registry): this is not a
// PAX terminal, so its device access layer is not available and getDal fails.
package com.pax.neptune.diamond.api;

import android.content.Context;

public class NeptuneDiamondUser {
    private static final NeptuneDiamondUser INSTANCE = new NeptuneDiamondUser();

    private NeptuneDiamondUser() {
    }

    public static NeptuneDiamondUser getInstance() {
        return INSTANCE;
    }

    public void getDal(Context context) {
        throw new UnsupportedOperationException("PAX device access layer not available");
    }
}
