package com.galmelor.poslib.sync;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.btwiz.library.BTSocket;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads card numbers from a Bluetooth (serial port) card reader, one per line, and sends each as
 * a "process_number" broadcast from a card reader. Without an app (a holder reused before setApp)
 * numbers are dropped.
 */
public class CardReaderBTThread extends Thread {

    public static final String TAG = CardReaderBTThread.class.getName();

    public final BTSocket socket;
    public final Device device;
    public volatile POSlibApp app;
    public volatile boolean running = true;

    public CardReaderBTThread(BTSocket socket, POSlibApp app, Device device) {
        this.socket = socket;
        this.app = app;
        this.device = device;
    }

    public POSlibApp getApp() {
        return app;
    }

    public void setApp(POSlibApp app) {
        this.app = app;
    }

    /** Ends the read loop; the caller closes the socket, which ends a read that is waiting. */
    public void stopThread() {
        running = false;
    }

    public final void broadcastNumber(String number) {
        if (number.isEmpty() || app == null) {
            return;
        }
        Intent intent = new Intent("process_number");
        Bundle extras = new Bundle(2);
        extras.putString("bundle_number", number);
        extras.putString("bundle_number_source", DeviceType.card_reader.name());
        intent.putExtras(extras);
        app.sendBroadcast(intent);
    }

    @Override
    public void run() {
        PBLUtils.setThreadName(this);
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try {
            int read;
            while (running && (read = socket.read()) > -1) {
                if (read == 10 || read == 13) {
                    broadcastNumber(new String(line.toByteArray(), StandardCharsets.UTF_8).trim());
                    line.reset();
                } else {
                    line.write(read);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "card reader read ended: " + e);
        }
    }
}
