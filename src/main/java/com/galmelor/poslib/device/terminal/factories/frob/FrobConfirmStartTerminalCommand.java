package com.galmelor.poslib.device.terminal.factories.frob;

/**
 * Confirms the terminal's start (A1) under its token.
 */
public class FrobConfirmStartTerminalCommand extends FrobAbstractCommand {

    public final String responseToken;

    public FrobConfirmStartTerminalCommand(String responseToken, int port) {
        super(port);
        this.responseToken = responseToken;
    }

    @Override
    public FrobResponseType getFROBType() {
        return FrobResponseType.A2;
    }

    @Override
    public String initMessage() {
        return responseToken + FS + getFROBType() + FS + "0" + FS;
    }
}
