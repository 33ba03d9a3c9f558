package com.galmelor.poslib.device.terminal.factories.elavon;

/**
 * Completes a transaction the terminal answered with result 15.
 */
public class ElavonDoTransactionCommand extends ElavonAbstractCommand {

    public ElavonDoTransactionCommand() {
        super();
    }

    @Override
    public byte[] getBytes() {
        return message(COMPLETION);
    }

    @Override
    public String initMessage() {
        return null;
    }
}
