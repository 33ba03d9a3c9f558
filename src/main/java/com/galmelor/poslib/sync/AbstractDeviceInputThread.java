package com.galmelor.poslib.sync;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;

/**
 * A thread reading one input device (card reader): registered with SyncDevicesInputThread while
 * it runs, it hands each number read to SyncDevicesInputThread.processNumber.
 */
public abstract class AbstractDeviceInputThread extends Thread {

    public final POSlibApp app;
    public final Device device;
    public volatile boolean running = true;

    public AbstractDeviceInputThread(POSlibApp app, Device device) {
        this.app = app;
        this.device = device;
        SyncDevicesInputThread.registerThread(this);
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Ends the read loop; with unregister the thread also leaves SyncDevicesInputThread's list
     * (callers that iterate that list remove it themselves).
     */
    public void stopThread(boolean unregister) {
        running = false;
        interrupt();
        if (unregister) {
            SyncDevicesInputThread.removeThread(this);
        }
    }
}
