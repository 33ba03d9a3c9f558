// Stand-in for the Sunmi printerx SDK (vendor SDK, not served by a registry): the device printer
// is not available here, so the app never gets a printer; only the members the app calls.
package com.sunmi.printerx.api;

import com.sunmi.printerx.enums.Status;

public interface QueryApi {
    Status getStatus();
}
