package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.utils.PBLActivityUtils;
import com.galmelor.poslib.utils.PaymentSettings;

import java.util.Date;

/**
 * The order screen as the library sees it: it starts orders and sends them.
 */
public interface BaseOrderActivityInterface extends OnGetAppListener {
    Order startNewOrder();

    void sendOrderThread(Order order, SendOrderType sendOrderType, Date sendDate, RunnableHolder runnableHolder, boolean sendAction);

    /**
     * As above; printOrder says whether the order is printed once it is sent.
     */
    void sendOrderThread(Order order, SendOrderType sendOrderType, Date sendDate, RunnableHolder runnableHolder, boolean sendAction, boolean printOrder);

    void refreshOpenOrderSize();

    boolean isTerminal();

    boolean isKitchen();

    PBLActivityUtils getActivityUtils();

    /**
     * Recalculates and shows the current order; updateGifts also checks its gift items.
     */
    void updateOrder(boolean updateGifts);

    void holdCurrentOrder(boolean openNewOrder, Order order);

    OrderItem addItemToOrder(Item item, MealSize size, double quantity, int guestNo, int servedOrder);

    void startReports(long time, User cashier, POSlibApp app);

    void persistPayment(PaymentSettings paymentSettings, Order orderToSave, Order currentOrder);

    void refreshAfterPayment(boolean paymentFinished);

    void removeOrderFromOpenOrders(Order order, boolean setStatus);

    /**
     * Reloads what the screen shows after a change made elsewhere (action names the change).
     */
    void reloadContent(String action, Order order);
}
