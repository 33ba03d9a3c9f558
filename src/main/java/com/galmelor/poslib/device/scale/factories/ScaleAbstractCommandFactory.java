/*
 * Picks the scale command factory for a scale protocol. getFactory builds the matching subclass on
 * the first request for a protocol and stores it in the static factoryCache, keyed by protocol.
 * Every later request for that protocol returns the same instance. Subclasses supply getWeight,
 * the command used to read a weight.
 */
package com.galmelor.poslib.device.scale.factories;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.DeviceCommandException;
import com.galmelor.poslib.device.scale.factories.digi.ScaleDigiCommandFactory;
import com.galmelor.poslib.device.scale.factories.elzab.ScaleElzabCommandFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract factory for scale commands. Every scale protocol needs its own subclass,
 * created in getFactory. Factories are cached per protocol.
 */
public abstract class  ScaleAbstractCommandFactory {

    protected POSlibApp app;
    public Device.ScaleProtocol protocol;
    /**
     * Shared by all callers and filled only inside getFactory. An unknown protocol throws before
     * any put, so the map never holds a null entry.
     */
    public static Map factoryCache = new HashMap();

    public ScaleAbstractCommandFactory(Device.ScaleProtocol protocol, POSlibApp app){
        if (app == null) {
            throw new IllegalArgumentException("App can not be null");
        }
        if (protocol == null) {
            throw new IllegalArgumentException("Protocol can not be null");
        }
        this.protocol = protocol;
        this.app = app;
    }

    public abstract ScaleAbstractCommand getWeight();

    public static ScaleAbstractCommandFactory getFactory(Device.ScaleProtocol protocol, POSlibApp app) {
        // The cached instance keeps the app given on the first call for this protocol, and the app
        // passed on later calls is not used. A null protocol passes this check but then makes the
        // switch throw NullPointerException.
        if (!factoryCache.containsKey(protocol)) {
            ScaleAbstractCommandFactory factory = null;
            switch (protocol) {
                case CAS_AP1:
                    factory = new ScaleDigiCommandFactory(protocol, app);
                    break;
                case ELZAB:
                    factory = new ScaleElzabCommandFactory(protocol, app);
                    break;
                default:
                    throw new DeviceCommandException("unknown device protocol: " + protocol);
            }
            factoryCache.put(protocol, factory);
        }
        return (ScaleAbstractCommandFactory) factoryCache.get(protocol);
    }

    public String getTag() {
        return getClass().getSimpleName().toString();
    }
}
