package com.galmelor.poslib.device.terminal.factories.frob;

/**
 * Answers the terminal's print messages (D0-D3, D6); printed tells whether the lines were taken
 * for printing.
 */
public class FrobDevicePrintResponseCommand extends FrobAbstractCommand {

    public final String responseToken;
    public final boolean printed;

    public FrobDevicePrintResponseCommand(String responseToken, boolean printed, int port) {
        super(port);
        this.responseToken = responseToken;
        this.printed = printed;
    }

    @Override
    public FrobResponseType getFROBType() {
        return FrobResponseType.DA;
    }

    @Override
    public String initMessage() {
        return responseToken + FS + getFROBType() + FS + (printed ? "1" : "0") + FS;
    }
}
