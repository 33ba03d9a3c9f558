// Stand-in for the Sunmi printerx SDK (vendor SDK, not served by a registry): the device printer
// is not available here, so the app never gets a printer; only the members the app calls.
package com.sunmi.printerx.enums;

public enum ImageAlgorithm {
    DITHERING
}
