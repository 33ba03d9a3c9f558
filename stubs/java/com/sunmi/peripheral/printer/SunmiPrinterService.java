// Stand-in for the Sunmi device printer service (vendor SDK, not served by a registry): the
// device service is not available here, so the app never gets an instance; only the members the app calls.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

/** The device's built-in printer. */
public interface SunmiPrinterService {
    void printBitmap(Bitmap bitmap, InnerResultCallback callback) throws RemoteException;

    void lineWrap(int lines, InnerResultCallback callback) throws RemoteException;
}
