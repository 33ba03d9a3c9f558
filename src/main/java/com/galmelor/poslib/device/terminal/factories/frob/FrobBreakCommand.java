package com.galmelor.poslib.device.terminal.factories.frob;

/**
 * Breaks off the transaction the terminal is running.
 */
public class FrobBreakCommand extends FrobAbstractCommand {

    public FrobBreakCommand(int port) {
        super(port);
    }

    @Override
    public FrobResponseType getFROBType() {
        return FrobResponseType.SB;
    }

    @Override
    public String initMessage() {
        return getToken() + FS + getFROBType() + FS;
    }
}
