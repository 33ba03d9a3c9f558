/*
 * A failed status poll is only logged, and the loop carries on after the one-second sleep. An
 * exception outside the inner try, such as an interrupt during the sleep, ends the thread.
 * stopThread clears the volatile flag that the loop checks before each poll, so stopping can take
 * up to one poll plus one sleep.
 */
package com.galmelor.poslib.device.terminal.connection;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.device.terminal.factories.TerminalAbstractFactory;
import com.galmelor.poslib.interfaces.OnTerminalInfo;

/**
 * Polls the terminal status every second and posts it to the listener on the main thread.
 */
public class NetworkTerminalThread extends Thread {

    public volatile boolean running = true;

    public TerminalAbstractFactory factory;
    public OnTerminalInfo listener;
    /**
     * Created in the constructor on the main looper, so every deliverInfo call runs on the main
     * thread whichever thread built this object.
     */
    public Handler handler;

    public NetworkTerminalThread(TerminalAbstractFactory factory, OnTerminalInfo listener) {
        this.factory = factory;
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
    }

    public final void deliverInfo(String line) {
        listener.onTerminalInfo(line);
    }

    @Override
    public void run() {
        try {
            while (running) {

                try {
                    String line = factory.getStatusCommand();
                    if (line != null) {
                        // The lambda calls deliverInfo, which reads the listener field when the
                        // post runs. A listener set with setListener therefore also receives lines
                        // that were queued before the change.
                        handler.post(() -> deliverInfo(line));
                    }
                } catch (final Exception e) {
                    Log.e(NetworkTerminalConnection.class.getName(), e.toString(), e);
                }

                Thread.sleep(1000);
            }

        } catch (final Exception e) {
            Log.e(NetworkTerminalConnection.class.getName(), e.toString(), e);
        }
    }

    public void setListener(OnTerminalInfo listener) {
        this.listener = listener;
    }

    public void stopThread() {
        running = false;
    }
}
