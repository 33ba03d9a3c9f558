// Stand-in for the Sunmi printerx SDK (vendor SDK, not served by a registry): the device printer
// is not available here, so the app never gets a printer; only the members the app calls.
package com.sunmi.printerx.style;

import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.enums.ImageAlgorithm;

/** How a bitmap is printed: alignment and halftoning. */
public class BitmapStyle {
    private Align align;
    private ImageAlgorithm algorithm;

    public static BitmapStyle getStyle() {
        return new BitmapStyle();
    }

    public BitmapStyle setAlign(Align align) {
        this.align = align;
        return this;
    }

    public BitmapStyle setAlgorithm(ImageAlgorithm algorithm) {
        this.algorithm = algorithm;
        return this;
    }
}
