package com.galmelor.poslib.device.scale.connection;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommand;
import com.galmelor.poslib.device.scale.holders.ScaleAbstractHolder;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;

/**
 * Polls the scale by writing then reading each holder command about every 100 ms, and broadcasts
 * weights through the connection.
 */
public class ScaleIOThread extends Thread {
    public static final String LOG_TAG = ScaleIOThread.class.getName();
    protected volatile boolean running;
    protected volatile boolean isSuccess = true;
    protected final ScaleAbstractHolder holder;
    protected final ScaleAbstractConnection connection;
    protected POSlibApp app;

    public ScaleIOThread(ScaleAbstractHolder holder, POSlibApp app,ScaleAbstractConnection connection) {
        this.holder = holder;
        this.app = app;
        this.connection = connection;
        this.running = true;
    }

    public ScaleAbstractConnection getConnection() {
        return connection;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Any exception ends the loop; a thread still running then marks the device disconnected,
     * closes the connection and calls startRead again. startRead calls connect, which may block on
     * lookup, and a failed connect leaves no thread running.
     */
    public void run() {
        double res;
        int loginterval = 100; //100ms, 10 request per sec
        try {
            while (running) {
                for (ScaleAbstractCommand command : holder.getCommands()) {
                    // Stays false if write or read throws, so isSuccess reports whether the last
                    // exchange completed.
                    isSuccess = false;
                    // A stopped thread may still be in its last exchange when the next one starts
                    // on the same socket: one at a time, or one takes the other's answer.
                    synchronized (holder) {
                        connection.write(holder, command);
                        res = connection.read(holder, command);
                    }
                    isSuccess = true;
                    // -1 means no usable reading and is not forwarded.
                    if (res != -1) {
                        connection.sendWeight(holder, res);
                    }
                    sleep(loginterval);
                }
            }
        } catch (Exception e) {
            // A thread stopped meanwhile (dialog closed, scale disconnected: its socket closed
            // under it) lost no link: it must not reconnect and start a reading nobody stops.
            if (!running) {
                return;
            }
            if (holder.getDevice() != null && holder.getDevice().isConnected()
                    ) {
                holder.getDevice().setConnected(false);
                if (PBLDbUtils.isBeanPersisted("devices", holder.getDevice())) {
                    PBLDeviceUtils.persistDevice(app, holder.getDevice());
                }
            }
            Log.e(LOG_TAG, e.toString(), e);
            connection.close();
            connection.startRead();
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
