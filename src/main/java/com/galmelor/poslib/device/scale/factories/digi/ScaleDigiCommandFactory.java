package com.galmelor.poslib.device.scale.factories.digi;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommand;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommandFactory;

/**
 * Commands for CAS AP1 (Digi) scales.
 */
public class ScaleDigiCommandFactory extends ScaleAbstractCommandFactory {

    public ScaleDigiCommandFactory(Device.ScaleProtocol protocol, POSlibApp app) {
        super(protocol, app);
    }

    @Override
    public ScaleAbstractCommand getWeight() {
        return new ScaleDigiCommand(protocol);
    }
}
