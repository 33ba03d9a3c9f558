/*
 * Sends terminal commands by handing each one straight to the factory given at construction and
 * returning whatever the factory returns. The connection keeps no stream or socket of its own, so
 * close has nothing to release.
 */
package com.galmelor.poslib.device.terminal.connection;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractCommand;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractFactory;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.IOException;

/**
 * Terminal connection that uses a network connection
 */
public class NetworkTerminalConnection extends AbstractTerminalConnection {

    public final Device device;
    public TerminalAbstractFactory factory;

    public NetworkTerminalConnection(Device device, TerminalAbstractFactory factory) {
        this.device = device;
        this.factory = factory;
    }

    public void close() {
    }

    public PaymentTerminalInfo send(TerminalAbstractCommand cmndBase) throws IOException {
        // Any IOException from the factory reaches the caller unchanged.
        return factory.sendCommand(cmndBase);
    }

    public void sendCancel(TerminalAbstractCommand cmndBase) throws IOException {
        factory.sendCancelCommand(cmndBase);
    }

}
