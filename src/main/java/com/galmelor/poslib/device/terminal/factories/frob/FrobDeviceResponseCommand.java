package com.galmelor.poslib.device.terminal.factories.frob;

/**
 * Answers the terminal's display query (D4) with the width and height of the display in
 * characters.
 */
public class FrobDeviceResponseCommand extends FrobAbstractCommand {

    public final String responseToken;
    public final int displayWidth;
    public final int displayHeight;

    public FrobDeviceResponseCommand(String responseToken, int port, int displayWidth, int displayHeight) {
        super(port);
        this.responseToken = responseToken;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    @Override
    public FrobResponseType getFROBType() {
        return FrobResponseType.D4;
    }

    @Override
    public String initMessage() {
        return responseToken + FS + getFROBType() + FS + "0" + FS + displayWidth + FS + displayHeight + FS;
    }
}
