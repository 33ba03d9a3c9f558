package com.galmelor.poslib.device.terminal.factories.frob;

/**
 * Answers the terminal's pairing request (B1) under its token.
 */
public class FrobPairResponseCommand extends FrobAbstractCommand {

    public final String responseToken;

    public FrobPairResponseCommand(String responseToken, int port) {
        super(port);
        this.responseToken = responseToken;
    }

    @Override
    public FrobResponseType getFROBType() {
        return FrobResponseType.B2;
    }

    @Override
    public String initMessage() {
        return responseToken + FS + getFROBType() + FS + "0" + FS;
    }
}
