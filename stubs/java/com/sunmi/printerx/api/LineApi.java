// Stand-in for the Sunmi printerx SDK (vendor SDK, not served by a registry): the device printer
// is not available here, so the app never gets a printer; only the members the app calls.
package com.sunmi.printerx.api;

import android.graphics.Bitmap;

import com.sunmi.printerx.enums.DividingLine;
import com.sunmi.printerx.style.BitmapStyle;

public interface LineApi {
    void enableTransMode(boolean enable);

    void printBitmap(Bitmap bitmap, BitmapStyle style);

    void printDividingLine(DividingLine line, int height);

    void autoOut();

    void printTrans(PrintResult result);
}
