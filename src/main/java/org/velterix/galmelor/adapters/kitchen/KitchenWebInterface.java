package org.velterix.galmelor.adapters.kitchen;

import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.helpers.ProgressStatusMessage;
import com.galmelor.poslib.printer.app.PBAppConnectionUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.velterix.galmelor.GalmelorApplication;
import org.welroria.generated.OrderItemTableWelroRia;

/**
 * The kitchen page's bridge into the app: the kitchen WebView exposes it to the page as "Android",
 * and the kitchen server's web socket hands the messages of remote pages on to it. It moves order
 * items (and, once all of an order's items have moved, the order) to another progress status, sets
 * the weight of late-weighted items, reports the page's order counts to its kitchen and keeps the
 * page's scroll position across reloads.
 */
public class KitchenWebInterface {
    public static final String LOG_TAG = KitchenWebInterface.class.getSimpleName();

    public final GalmelorApplication application;
    public final KitchenServerWebInterface kitchen;
    public volatile int scroll;

    public KitchenWebInterface(GalmelorApplication application, KitchenServerWebInterface kitchen) {
        this.application = application;
        this.kitchen = kitchen;
    }

    @JavascriptInterface
    public int getScroll() {
        return scroll;
    }

    @JavascriptInterface
    public void setScroll(int scroll) {
        this.scroll = scroll;
    }

    /**
     * The page's counts of active and completed orders, checked by the kitchen against its limits.
     */
    @JavascriptInterface
    public void setOrdersSize(int activeCount, int completedCount) {
        kitchen.setFinished(activeCount, completedCount);
    }

    /**
     * From the page: the order item ids as a JSON array, as the web socket messages carry them.
     */
    @JavascriptInterface
    public void actionOrderItem(String orderItemIdsJson, String itemStatus, String orderStatus) {
        try {
            JSONArray ids = new JSONArray(orderItemIdsJson);
            String[] orderItemIds = new String[ids.length()];
            for (int i = 0; i < ids.length(); i++) {
                orderItemIds[i] = ids.getString(i);
            }
            actionOrderItem(orderItemIds, itemStatus, orderStatus, (UUID) null);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    /**
     * From the app's own kitchen list, which has no page client behind it.
     */
    public void actionOrderItem(String[] orderItemIds, String itemStatus, String orderStatus, boolean fromPage) {
        actionOrderItem(orderItemIds, itemStatus, orderStatus, (UUID) null);
    }

    /**
     * Moves the order items (and their set members) to itemStatus; an order whose active items all
     * have itemStatus (those with no place, which no kitchen gets, aside) then moves to orderStatus.
     * Each changed order is stored, announced to the kitchens (source: the page client that asked,
     * or null) and to the connected devices.
     */
    public void actionOrderItem(String[] orderItemIds, String itemStatus, String orderStatus, UUID source) {
        final ProgressStatus toStatus = ProgressStatus.valueOf(itemStatus);
        final Date now = PBLDateUtils.getDate();
        final Map<UUID, Order> orders = new LinkedHashMap<>();
        for (String orderItemId : orderItemIds) {
            OrderItem orderItem = findOrderItem(orderItemId, orders);
            if (orderItem == null) {
                continue;
            }
            setProgressStatus(orderItem, toStatus, now);
            for (OrderItem member : orderItem.getSetMembersToIterate()) {
                setProgressStatus(member, toStatus, now);
            }
        }
        for (Order order : orders.values()) {
            if (orderStatus != null && !orderStatus.isEmpty() && allItemsHave(order, toStatus)) {
                order.setProgressStatus(ProgressStatus.valueOf(orderStatus));
                order.setProgressStatusUpdatedAt(now);
                order.adjustPushType(PushType.full_with_kitchen);
            }
            storeAndAnnounce(order, now, source);
        }
        if (!orders.isEmpty()) {
            application.sendBroadcast(new Intent("sync_on_demand"));
        }
    }

    /**
     * A late-weighted item gets its weight (in the item's quantity type) as its quantity; with
     * changeStatus the item then moves on as in actionOrderItem.
     */
    @JavascriptInterface
    public void actionSetWeightOrderItem(String orderItemId, String weight, boolean changeStatus, String itemStatus, String orderStatus) {
        final Map<UUID, Order> orders = new LinkedHashMap<>();
        OrderItem orderItem = findOrderItem(orderItemId, orders);
        if (orderItem == null) {
            return;
        }
        Order order = orders.values().iterator().next();
        try {
            orderItem.changeQuantity(Double.parseDouble(weight.replace(",", ".")));
            orderItem.adjustPushType(PushType.full);
            Calc.calculateOrder(order);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
            return;
        }
        storeAndAnnounce(order, PBLDateUtils.getDate(), null);
        if (changeStatus) {
            actionOrderItem(new String[]{orderItemId}, itemStatus, orderStatus, (UUID) null);
        } else {
            application.sendBroadcast(new Intent("sync_on_demand"));
        }
    }

    /**
     * The order item of that id inside its full order, the order loaded once per call.
     */
    private OrderItem findOrderItem(String orderItemId, Map<UUID, Order> orders) {
        OrderItem stored = OrderItemTableWelroRia.getOrderItem(UUID.fromString(orderItemId));
        if (stored == null || stored.getOrder() == null) {
            return null;
        }
        UUID orderId = stored.getOrder().getId();
        Order order = orders.get(orderId);
        if (order == null) {
            order = new Order(orderId);
            order.refresh();
            orders.put(orderId, order);
        }
        return order.getOrderItem(orderItemId, true);
    }

    private void setProgressStatus(OrderItem orderItem, ProgressStatus toStatus, Date now) {
        orderItem.setProgressStatus(toStatus);
        orderItem.setProgressStatusUpdatedAt(now);
        orderItem.adjustPushType(PushType.full_with_progress_status);
        if (toStatus == ProgressStatus.completed || toStatus == ProgressStatus.on_the_way) {
            orderItem.setKitchenStatus(KitchenStatus.completed, application, now);
        }
    }

    private static boolean allItemsHave(Order order, ProgressStatus status) {
        for (OrderItem orderItem : order.getOrderItems()) {
            if (orderItem.isActive() && orderItem.getPlaceType() != PlaceType.none && orderItem.getProgressStatus() != status) {
                return false;
            }
        }
        return true;
    }

    private void storeAndAnnounce(Order order, Date now, UUID source) {
        PBLDbUtils.persistOrder(order, now);
        application.orderChanged(order.getId(), source);
        try {
            PBAppConnectionUtils.sendProgressStatusToAllDevices(new ProgressStatusMessage(order, order.getUpdatedAt()).getMessage(), application);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }
}
