package com.galmelor.poslib.helpers;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

/**
 * Asks the screen to offer a copy of a card payment confirmation; posted on the event bus.
 */
public class CopyCardConfirmationEvent {

    public final PaymentTerminalInfo info;

    public final Order order;

    public CopyCardConfirmationEvent(PaymentTerminalInfo info, Order order) {
        this.info = info;
        this.order = order;
    }
}
