package com.galmelor.poslib.device.terminal.factories.frob;

/**
 * Tells the terminal, after its T2, which device it talks to.
 */
public class FrobDeviceCommand extends FrobAbstractCommand {

    public FrobDeviceCommand(int port) {
        super(port);
    }

    @Override
    public FrobResponseType getFROBType() {
        return FrobResponseType.T3;
    }

    @Override
    public String initMessage() {
        return getToken() + FS + getFROBType() + FS;
    }
}
