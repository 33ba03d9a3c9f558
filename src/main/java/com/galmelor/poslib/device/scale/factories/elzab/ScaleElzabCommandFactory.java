package com.galmelor.poslib.device.scale.factories.elzab;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommand;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommandFactory;

/**
 * Commands for Elzab scales.
 */
public class ScaleElzabCommandFactory extends ScaleAbstractCommandFactory {

    public ScaleElzabCommandFactory(Device.ScaleProtocol protocol, POSlibApp app) {
        super(protocol, app);
    }

    @Override
    public ScaleAbstractCommand getWeight() {
        return new ScaleElzabCommand();
    }
}
