package com.galmelor.poslib.device.terminal.factories.elavon;

/**
 * Cancels the transaction the terminal is running.
 */
public class ElavonCancelCommand extends ElavonAbstractCommand {

    public ElavonCancelCommand() {
        super();
    }

    @Override
    public byte[] getBytes() {
        return message(CANCEL);
    }

    @Override
    public String initMessage() {
        return null;
    }
}
