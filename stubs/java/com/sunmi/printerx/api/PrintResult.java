// Stand-in for the Sunmi printerx SDK (vendor SDK, not served by a registry): the device printer
// is not available here, so the app never gets a printer; only the members the app calls.
package com.sunmi.printerx.api;

/** Result of a print job: code 0 is success. */
public abstract class PrintResult {
    public abstract void onResult(int resultCode, String message);
}
