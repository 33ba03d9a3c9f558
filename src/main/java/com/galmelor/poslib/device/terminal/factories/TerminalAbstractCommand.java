package com.galmelor.poslib.device.terminal.factories;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.util.UUID;

/**
 * One request to a payment terminal: the bytes sent, the port they go to, the read timeout and
 * the parsing of the answer.
 */
public abstract class TerminalAbstractCommand {

    /**
     * Read timeout in milliseconds for commands that set none.
     */
    protected static final int DEFAULT_TIMEOUT = 60000;

    protected final Device.TerminalProtocol protocol;
    protected final UUID uuid;

    public TerminalAbstractCommand(Device.TerminalProtocol protocol, UUID uuid) {
        this.protocol = protocol;
        this.uuid = uuid;
    }

    public abstract byte[] getBytes();

    public abstract PaymentTerminalInfo parseResult(byte[] result);

    public abstract int getPort();

    public abstract String initMessage();

    public int getTimeout() {
        return DEFAULT_TIMEOUT;
    }
}
