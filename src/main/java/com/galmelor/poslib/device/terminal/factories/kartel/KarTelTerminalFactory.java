package com.galmelor.poslib.device.terminal.factories.kartel;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.device.terminal.factories.frob.FrobTerminalFactory;
import com.galmelor.poslib.interfaces.OnTerminalInfo;

/**
 * Voucher payments on a FROB terminal; they run the FROB conversation unchanged.
 */
public class KarTelTerminalFactory extends FrobTerminalFactory {

    public KarTelTerminalFactory(Device device, POSlibApp app, OnTerminalInfo listener, PaymentMethod paymentMethod) {
        super(device, app, listener, paymentMethod);
    }
}
