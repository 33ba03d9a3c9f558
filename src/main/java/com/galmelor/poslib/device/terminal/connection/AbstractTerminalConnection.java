package com.galmelor.poslib.device.terminal.connection;

import com.galmelor.poslib.device.terminal.factories.TerminalAbstractCommand;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.IOException;

/**
 * A link to a payment terminal that sends commands and returns the terminal's answer.
 */
public abstract class AbstractTerminalConnection {

    public abstract void close();

    public abstract PaymentTerminalInfo send(TerminalAbstractCommand command) throws IOException;

    public abstract void sendCancel(TerminalAbstractCommand command) throws IOException;
}
