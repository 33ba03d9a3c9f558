package com.galmelor.poslib.device.terminal.factories.frob;

/**
 * Answers the terminal's test (T1) under the terminal's token.
 */
public class FrobTestResponseCommand extends FrobAbstractCommand {

    public final String responseToken;

    public FrobTestResponseCommand(String responseToken, int port) {
        super(port);
        this.responseToken = responseToken;
    }

    @Override
    public FrobResponseType getFROBType() {
        return FrobResponseType.T2;
    }

    @Override
    public String initMessage() {
        return responseToken + FS + getFROBType() + FS + "0" + FS;
    }
}
