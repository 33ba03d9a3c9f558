package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.tasks.RunnableHolder;

import java.util.Date;

/**
 * The order screen as the library sees it: it starts orders and sends them.
 */
public interface BaseOrderActivityInterface extends OnGetAppListener {
    Order startNewOrder();

    void sendOrderThread(Order order, SendOrderType sendOrderType, Date sendDate, RunnableHolder runnableHolder, boolean sendAction);
}
