package com.galmelor.poslib.device.terminal.factories.frob;

/**
 * Answers a console prompt of the terminal (K1-K7) under its token.
 */
public class FrobConsoleResponseCommand extends FrobAbstractCommand {

    public final String responseToken;

    public FrobConsoleResponseCommand(String responseToken, int port) {
        super(port);
        this.responseToken = responseToken;
    }

    @Override
    public FrobResponseType getFROBType() {
        return FrobResponseType.K0;
    }

    @Override
    public String initMessage() {
        return responseToken + FS + getFROBType() + FS + "0" + FS;
    }
}
