package com.galmelor.poslib.device.terminal.factories.firstdata;

import com.galmelor.poslib.POSlibApp;

/**
 * Cancel of the running transaction. The factory cancels by closing the transaction's socket, so
 * nothing is written; the command also parses the terminal's hello during discovery.
 */
public class FirstDataCancelCommand extends FirstDataAbstractCommand {

    public final POSlibApp app;

    public FirstDataCancelCommand(POSlibApp app) {
        super();
        this.app = app;
    }

    @Override
    public byte[] getBytes() {
        return new byte[0];
    }

    @Override
    public String initMessage() {
        return null;
    }
}
