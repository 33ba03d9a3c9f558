// The built-in printer of the Viva payment terminal, as the app holds it (POSlibApp.getVivaPrinterService()): the device
// hands it in when the app runs on such a terminal; a device is not rebuilt here, so off the terminal there is none.
// Only the members VivaPrinterConnection calls.
package com.galmelor.poslib.utils.viva;

import android.graphics.Bitmap;

/**
 * Lines and images are queued after PrintInit; PrintStart prints the queue. Results: 0 is
 * success, anything else an error of the printer.
 */
public interface VivaPrinterService {

    int PrintInit(int density, int fontWidth, int fontHeight, int lineSpacing);

    int PrintStr(String text);

    int PrintBmp(Bitmap bitmap);

    int PrintStart();
}
