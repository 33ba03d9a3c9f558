package com.galmelor.poslib.device.terminal.factories.itcard;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractCommand;
import com.galmelor.poslib.device.terminal.factories.frob.FrobTerminalFactory;
import com.galmelor.poslib.interfaces.OnTerminalInfo;

import java.util.UUID;

/**
 * ITCard terminals speak the FROB conversation on their own port; refunds and voids go as sale
 * requests with their own type codes.
 */
public class ITCardTerminalFactory extends FrobTerminalFactory {

    public ITCardTerminalFactory(Device device, POSlibApp app, OnTerminalInfo listener, PaymentMethod paymentMethod) {
        super(device, app, listener, paymentMethod);
    }

    @Override
    public TerminalAbstractCommand getRefundCommand(double amount, User user, int saleMode) {
        return new ITCardRefundCommand(app, amount, UUID.randomUUID().toString().substring(0, 20), getPort());
    }

    @Override
    public TerminalAbstractCommand getVoidCommand(double amount, User user, int saleMode, String reference) {
        return new ITCardVoidCommand(app, amount, reference, getPort());
    }
}
