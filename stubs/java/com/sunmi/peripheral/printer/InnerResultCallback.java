// Stand-in for the Sunmi device printer service (vendor SDK, not served by a registry): the
// device service is not available here, so the app never gets an instance; only the members the app calls.
package com.sunmi.peripheral.printer;

/** Results of a {@link SunmiPrinterService} call. */
public abstract class InnerResultCallback {
    public abstract void onRunResult(boolean isSuccess);

    public abstract void onReturnString(String result);

    public abstract void onRaiseException(int code, String msg);

    public abstract void onPrintResult(int code, String msg);
}
