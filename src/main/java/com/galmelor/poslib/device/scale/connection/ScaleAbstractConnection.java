/*
 * Base for scale links over different transports. Subclasses open, read, write and close a device.
 * The static CONNECTIONS map ties each device address to the holder of its live link, so later
 * instances for the same address can reuse it. Weights read by a polling thread pass through
 * sendWeight, which keeps the holder's last weight and broadcasts changes as an app-wide intent.
 */
package com.galmelor.poslib.device.scale.connection;

import android.content.Intent;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommand;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommandFactory;
import com.galmelor.poslib.device.scale.holders.ScaleAbstractHolder;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ScaleAbstractConnection implements PrinterCommands, Constants {
    /**
     * Holder of the link this instance last connected or looked up. Subclass connect methods set
     * it, and it may be the same object stored in CONNECTIONS and used by other instances for that
     * address.
     */
    protected ScaleAbstractHolder holder;
    protected Device device;
    protected ScaleAbstractCommandFactory factory;
    protected POSlibApp app;

    //    (device address) > (holder)
    public static final Map<String, ScaleAbstractHolder> CONNECTIONS = new ConcurrentHashMap<>();
    public static final String SIMPLE_CLASS_NAME = ScaleAbstractConnection.class.getSimpleName();

    /**
     * A null argument throws IllegalArgumentException. After construction, device, app and factory
     * are non-null unless a subclass reassigns them.
     */
    public ScaleAbstractConnection(Device device, POSlibApp app,ScaleAbstractCommandFactory factory) {
        if (device == null) {
            throw new IllegalArgumentException("Device can not be null");
        }
        if (factory == null) {
            throw new IllegalArgumentException("Factory can not be null");
        }
        if (app == null) {
            throw new IllegalArgumentException("App can not be null");
        }
        this.device = device;
        this.app = app;
        this.factory = factory;
    }

    public abstract boolean connect();

    public abstract void close();

    public abstract void write(ScaleAbstractHolder holder, ScaleAbstractCommand command) throws IOException;

    public abstract double read(ScaleAbstractHolder holder, ScaleAbstractCommand command) throws IOException;

    public abstract boolean startRead();

    public abstract void stop();

    public abstract boolean isConnected(ScaleAbstractHolder holder);

    /**
     * The key is the device address that subclasses register under. The result is null when
     * nothing is registered for it.
     */
    public static ScaleAbstractConnection getConnection(String key) {
        ScaleAbstractHolder holder = CONNECTIONS.get(key);
        return null == holder ? null : holder.getConnection();
    }

    /**
     * Receivers read the weight as a double extra named bundle_weight on intents with action
     * action_weight.
     */
    public void sendScaleBroadcast(double weight) {
        Log.e(SIMPLE_CLASS_NAME, weight + "");
        Intent intent = new Intent("action_weight");
        intent.putExtra("bundle_weight", weight);
        app.sendBroadcast(intent);
    }

    /**
     * A non-negative weight is stored and broadcast. A negative weight other than -1 resets a
     * nonzero last weight and broadcasts 0 once. With a last weight of 1.5, a reading of -2
     * broadcasts 0.0; a second -2 does nothing because the last weight is now 0. -1 is never
     * stored or broadcast.
     */
    public void sendWeight(ScaleAbstractHolder holder, double weight) {
        if (weight >= 0) {
            holder.setLastWeight(weight);
            sendScaleBroadcast(holder.getLastWeight());
        } else if (holder.getLastWeight() != 0.0
                && weight < 0
                && weight != -1) {
            holder.setLastWeight(0);
            sendScaleBroadcast(0.0);
        }
    }
}
