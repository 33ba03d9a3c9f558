package com.galmelor.poslib.device.terminal.factories.frob;

/**
 * Opens a FROB conversation: the terminal answers with its state and then asks for the
 * transaction.
 */
public class FrobTestCommand extends FrobAbstractCommand {

    public FrobTestCommand(int port) {
        super(port);
    }

    @Override
    public FrobResponseType getFROBType() {
        return FrobResponseType.T1;
    }

    @Override
    public String initMessage() {
        return getToken() + FS + getFROBType() + FS;
    }
}
