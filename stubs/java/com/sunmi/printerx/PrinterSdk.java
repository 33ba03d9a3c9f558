// Stand-in for the Sunmi printerx SDK (vendor SDK, not served by a registry): the device printer
// is not available here, so the app never gets a printer; only the members the app calls.
package com.sunmi.printerx;

import com.sunmi.printerx.api.CashDrawerApi;
import com.sunmi.printerx.api.LineApi;
import com.sunmi.printerx.api.QueryApi;

public final class PrinterSdk {
    private PrinterSdk() {
    }

    /** A printer of the device, with its line-printing, status and cash-drawer APIs. */
    public interface Printer {
        LineApi lineApi();

        QueryApi queryApi();

        CashDrawerApi cashDrawerApi();
    }
}
