package com.galmelor.poslib.device.terminal.factories.frob;

/**
 * Asks the terminal for its daily report (settlement); it ends with M1 or after the report is
 * printed.
 */
public class FrobDailyReportEventCommand extends FrobAbstractCommand {

    public FrobDailyReportEventCommand(int port) {
        super(port);
    }

    @Override
    public FrobResponseType getFROBType() {
        return FrobResponseType.M1;
    }

    @Override
    public String initMessage() {
        return getToken() + FS + getFROBType() + FS;
    }
}
