package com.galmelor.poslib.device;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;

/**
 * A barcode scanner that works as a keyboard: its codes arrive as key input in the focused view,
 * so there is no link to open or close.
 */
public class KeyboardScannerConnection {

    public final Device device;
    public final POSlibApp app;

    public KeyboardScannerConnection(Device device, POSlibApp app) {
        this.device = device;
        this.app = app;
    }

    public boolean initConnection() {
        return device != null;
    }

    public void closeConnection(Device device) {
    }
}
