/*
 * Keeps the list of orders shown on one kitchen screen and turns each order change into a
 * JavaScript call that updates the page. updateOrder is the central path: it decides through
 * placeOrder whether an order belongs on this screen, then replaces, appends or removes its HTML
 * block through executeMessage. executeMessage sends one message at a time: messageReady marks
 * whether the page can take the next one, checkOrderSize clears it and sends the next queued
 * message, and onMessageTimeout falls back to a full refresh. When the order limit is reached,
 * refreshPending records that more orders are waiting, and addPendingOrders loads them once a slot
 * frees up.
 */
package org.velterix.galmelor.adapters.kitchen;

import android.os.Handler;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.interfaces.KitchenConfigInterface;
import org.velterix.galmelor.utils.PBActivityUtils;

public class KitchenOrdersHandler extends AbstractHandler<Order> {

    /**
     * Milliseconds to wait for the page to acknowledge a message before onMessageTimeout forces a
     * full page refresh.
     */
    public final static       long                timeout        = 3000;
    public final              KitchenType         kitchenType;
    /**
     * Set when an order was held back by the order limit, or when addPendingOrders placed one and
     * more may follow; updateOrder uses it to decide whether to pull pending orders after an order
     * leaves the screen.
     */
    public volatile           boolean             refreshPending = false;
    /**
     * Once set, addPendingOrders stops placing orders and updateOrder no longer pulls pending
     * ones.
     */
    public volatile           boolean             stopped        = false;
    /**
     * Counts the appendOrder messages sent; updateOrder resets it and refreshes the page when the
     * list becomes empty.
     */
    public                    int                 appendCount    = 0;
    /**
     * True while no message is waiting for acknowledgement, so it starts true and the first
     * executeMessage call goes straight to the page.
     */
    public final AtomicBoolean messageReady   = new AtomicBoolean(true);
    /**
     * The no-argument Handler posts to the looper of the thread that builds this object, so
     * refreshTask runs on that thread.
     */
    public final Handler      uiHandler      = new Handler();
    /**
     * Holds MessageContainer entries that arrive while a message is still unacknowledged;
     * checkOrderSize takes them one at a time in arrival order.
     */
    public final Queue        pendingMessages = new LinkedList();
    public final Runnable     refreshTask     = () -> onMessageTimeout();

    /**
     * Sorts summary items by place type first and then by item name ignoring case, so items for
     * the same place are grouped in alphabetical order.
     */
    public final Comparator<OrderItem> itemComparator = (item1, item2) -> {
            if(item1.getPlaceType().ordinal() != item2.getPlaceType().ordinal()) {
                return Integer.compare(item1.getPlaceType().ordinal(), item2.getPlaceType().ordinal());
            } else {
                return item1.getItemName().compareToIgnoreCase(item2.getItemName());
            }
    };

    /**
     * The web interface is passed both to the superclass and, through it, to the fields used for
     * page messages; the kitchen type chooses which orders placeOrder accepts.
     */
    public KitchenOrdersHandler(GalmelorApplication app, KitchenServerWebInterface webInterface, KitchenType kitchenType, KitchenConfigInterface<Order> configInterface, AbstractHTMLHandler<Order> handler) {
        super(app, configInterface, handler, webInterface);
        this.kitchenType = kitchenType;
    }

    /**
     * A kitchen type set on this handler takes precedence over the global mute preference, which
     * is used only when kitchenType is null.
     */
    public final boolean isSoundEnabled() {
        boolean mute;
        if (kitchenType != null) {
            mute = kitchenType.isMute();
        } else {
            mute = PBLPreferencesUtils.isMute();
        }
        return !mute;
    }

    /**
     * A null status counts as not enqueued, which lets callers pass an item status without
     * checking for null first.
     */
    public final boolean isEnqueued(ProgressStatus progressStatus) {
        if (progressStatus == null) {
            return false;
        } else {
            return (progressStatus == ProgressStatus.enqueued);
        }
    }

    /**
     * A null status counts as not in progress, which matches isEnqueued.
     */
    public final boolean isInProgress(ProgressStatus progressStatus) {
        if (progressStatus == null) {
            return false;
        } else {
            return (progressStatus == ProgressStatus.in_progress);
        }
    }

    @Override
    public <E extends AbstractBean> void beanChanged(E e, UUID uuid) {
        // A UUID equal to this handler's own id means the change came from this screen, so the
        // order list is updated without sending a page message; a null or foreign UUID appends.
        // The order limit is enforced here, and a KitchenActivity is then given the new order
        // count.
        if (e instanceof Order) {
            updateOrder((Order) e, uuid == null || !uuid.equals(this.id), true, uuid);
            final KitchenServerWebInterface serverWebInterface = this.webInterface;
            if (serverWebInterface instanceof KitchenActivity) {
                ((KitchenActivity) serverWebInterface).refreshOrderItemsCount(beans.size());
            }
        }
    }

    /**
     * Acts as the acknowledgement for the last message: it reopens the channel and sends the next
     * queued message if there is one. With an empty queue it compares the counts it was given
     * against its own state and refreshes the page on a mismatch.
     */
    public void checkOrderSize (int activeCount, int completedCount) {
        messageReady.set(true);
        final MessageContainer msg = (MessageContainer) pendingMessages.poll();
        if (msg != null) {
            executeMessage(msg.getMessage(), msg.getSource());
        } else {
            // Pickup screens compare the page's counts with this handler's active and completed
            // counts; for example, if the page reports 3 active and 1 completed but the list holds
            // 4 active, the page is refreshed.
            if (this.kitchenType.getServiceType() == KitchenType.KitchenServiceType.pickup) {
                // For pickup kitchen refresh only if counts do not match
                int curActive = countActiveOrders();
                int curCompleted = countCompletedOrders();
                if (curActive != activeCount || curCompleted != completedCount) {
                    webInterface.refreshPage();
                }
            } else {
                // Other kitchen types refresh whenever the two counts passed in differ, without
                // looking at the order list.
                if (activeCount != completedCount) {
                    webInterface.refreshPage();
                }
            }
        }
    }

    /**
     * Each call restarts the timeout, so onMessageTimeout fires 3000 ms after the most recent
     * message, whether that message was sent or queued.
     */
    public void executeMessage (String message, UUID source) {
        // fall back to a page refresh if the message is not acknowledged in time
        uiHandler.removeCallbacks(refreshTask);
        uiHandler.postDelayed(refreshTask, timeout);
        // getAndSet makes the readiness check and the claim a single step, so only one message is
        // ever unacknowledged at a time; the rest wait in pendingMessages.
        if (messageReady.getAndSet(false)) {
            webInterface.refreshBean(message, source);
        } else {
            pendingMessages.add(new MessageContainer(message, System.currentTimeMillis(), source));
        }
    }

    /**
     * Decides whether the order belongs on this screen and, if so, inserts it at editedIndex,
     * keeping an edited order in its old position, or at the end when the index is -1. It returns
     * whether it was inserted. Each kitchen service type has its own branch, and the first branch
     * that matches wins. isCurrentOrder is a tri-state flag: true means show now, false means put
     * off, and null means decided by predictedAt against the put-off window.
     */
    public final boolean placeOrder(Order order, int editedIndex, boolean sortByCreatedAt) {
        if (order.isActive() &&
                KitchenType.supportsProgressStatus(order.getProgressStatus()) &&
                this.kitchenType.supportsRoom(order.getRoom(), order.getTarget()) &&
                this.kitchenType.supportsTarget(order.getTarget())) {

            // Without a current location the put-off window cannot be computed, so the order is
            // rejected.
            if (this.app == null || this.app.getCurrentLocation() == null) {
                return false;
            }
            Integer autoOrderPutOff = this.app.getCurrentLocation().getAutoOrderPutOff();
            // With no location setting, the window defaults to 86400 seconds, which is 24 hours
            // ahead of now.
            if (autoOrderPutOff == null) {
                autoOrderPutOff = 86400;
            }

            Calendar putOffCalendar = Calendar.getInstance();
            putOffCalendar.setTime(PBLDateUtils.getDate());
            putOffCalendar.add(Calendar.SECOND, autoOrderPutOff);

            // orders predicted beyond the put-off window are re-checked once they enter it
            if (order.isCurrentOrder() == null && order.getPredictedAt() != null && order.getPredictedAt().after(putOffCalendar.getTime())) {
                // For example, an order predicted 30 hours ahead with the default 24 hour window
                // is too far out here, so a re-check is scheduled 6 hours from now, when it enters
                // the window.
                schedulePutOff(order, autoOrderPutOff);
            }

            // Preparing screens show current orders and orders whose predicted time is missing or
            // falls inside the window. An order marked completed is moved back to in_progress
            // here, because it still has preparing items.
            if (this.kitchenType.getServiceType() == KitchenType.KitchenServiceType.preparing && hasPreparingItems(order)
                    && (order.isCurrentOrder() != null && order.isCurrentOrder() || order.isCurrentOrder() == null && order.getPredictedAt() == null
                    || order.isCurrentOrder() == null && !order.getPredictedAt().after(putOffCalendar.getTime()))) {

                if (order.getProgressStatus() == ProgressStatus.completed) {
                    order.setProgressStatus(ProgressStatus.in_progress);
                }
                if (editedIndex > -1) {
                    this.beans.add(editedIndex, order);
                } else {
                    this.beans.add(order);
                }
                return true;
            } else if (this.kitchenType.getServiceType() == KitchenType.KitchenServiceType.enqueued && hasEnqueuedItems(order)
                    && (order.isCurrentOrder() != null && order.isCurrentOrder() || order.isCurrentOrder() == null && order.getPredictedAt() == null
                    || order.isCurrentOrder() == null && !order.getPredictedAt().after(putOffCalendar.getTime()))) {

                if (order.getProgressStatus() == ProgressStatus.completed) {
                    order.setProgressStatus(ProgressStatus.enqueued);
                }
                if (editedIndex > -1) {
                    this.beans.add(editedIndex, order);
                } else {
                    this.beans.add(order);
                }
                return true;
            } else if (this.kitchenType.getServiceType() == KitchenType.KitchenServiceType.in_progress && hasInProgressItems(order)
                    && (order.isCurrentOrder() != null && order.isCurrentOrder() || order.isCurrentOrder() == null && order.getPredictedAt() == null
                    || order.isCurrentOrder() == null && !order.getPredictedAt().after(putOffCalendar.getTime()))) {

                if (order.getProgressStatus() == ProgressStatus.completed) {
                    order.setProgressStatus(ProgressStatus.in_progress);
                }
                if (editedIndex > -1) {
                    this.beans.add(editedIndex, order);
                } else {
                    this.beans.add(order);
                }
                return true;
            } else if (this.kitchenType.getServiceType() == KitchenType.KitchenServiceType.put_off && hasPreparingItems(order)
                    && (order.isCurrentOrder() != null && !order.isCurrentOrder() || order.isCurrentOrder() == null
                    && order.getPredictedAt() != null && order.getPredictedAt().after(putOffCalendar.getTime()))) {

                if (order.getProgressStatus() == ProgressStatus.completed) {
                    order.setProgressStatus(ProgressStatus.in_progress);
                }
                if (editedIndex > -1) {
                    this.beans.add(editedIndex, order);
                } else {
                    this.beans.add(order);
                }
                return true;
            } else if (this.kitchenType.getServiceType() == KitchenType.KitchenServiceType.completing && hasCompletingItems(order)) {

                if (order.getProgressStatus() == ProgressStatus.taken) {
                    order.setProgressStatus(ProgressStatus.on_the_way);
                }
                if (editedIndex > -1) {
                    this.beans.add(editedIndex, order);
                } else {
                    this.beans.add(order);
                }
                return true;
            } else if (this.kitchenType.getServiceType() == KitchenType.KitchenServiceType.pickup && hasPickupItems(order)) {
                if (editedIndex > -1) {
                    this.beans.add(editedIndex, order);
                } else {
                    this.beans.add(order);
                }
                return true;
            }

        } else if (order.isActive()
                && this.kitchenType.getServiceType() == KitchenType.KitchenServiceType.taken
                && order.getProgressStatus() == ProgressStatus.taken
                && this.kitchenType.supportsRoom(order.getRoom(), order.getTarget())
                && this.kitchenType.supportsTarget(order.getTarget())) {
            if (editedIndex > -1) {
                this.beans.add(editedIndex, order);
            } else {
                this.beans.add(order);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds one synthetic order holding the items of every shown order that match this screen's
     * service type. Set items contribute their active members instead of themselves, so the
     * summary lists the parts that are actually prepared.
     */
    public Order generateSummaryOrder() {
        Order order = PBActivityUtils.getInstance().startNewOrderWithoutRefresh((KitchenActivity) webInterface);
        List<OrderItem> items = new ArrayList<>();
        for (Order o : this.beans) {
            for (OrderItem i : o.getOrderItems(true)) {
                if (i.isSet()) {
                    for (OrderItem setMember : i.getActiveSetMembers()) {
                        if (isItemForServiceType(setMember)) {
                            items.add(setMember);
                        }
                    }
                } else {
                    if (isItemForServiceType(i)) {
                        items.add(i);
                    }
                }
            }
        }
        order.setOrderItemsRaw(items);
        // The items are merged by summaryOrderItems for this service type and then sorted with
        // itemComparator.
        order.summaryOrderItems(this.app, this.configInterface.getKitchenType().getServiceType());
        Collections.sort(items, this.itemComparator);
        return order;
    }

    public KitchenHTMLHandler getHandler() {
        return (KitchenHTMLHandler) handler;
    }

    public KitchenType getKitchenType() {
        return kitchenType;
    }

    public List<Order> getOrders() {
        return beans;
    }

    /**
     * A new order has no previous position, so -1 makes placeOrder append it at the end.
     */
    public final boolean placeNewOrder(Order order, boolean sortByCreatedAt) {
        return placeOrder(order, -1, sortByCreatedAt);
    }

    /**
     * Reports true only when notifications are enabled, both orders exist, the screen is a
     * preparing, enqueued or in-progress kitchen, the handler is a KitchenHTMLHandler, and the new
     * order has an item missing from the old one that passes every label check.
     */
    public final boolean hasNewNotifiableItems(Order oldOrder, Order newOrder) {
        if (this.app.getKitchenType() != null && this.app.getKitchenType().isShowNotification() && oldOrder != null && newOrder != null) {
            if (this.configInterface.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.preparing
                    || this.configInterface.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.enqueued
                    || this.configInterface.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.in_progress) {

                if (this.handler instanceof KitchenHTMLHandler) {
                    List<OrderItem> newItems = newOrder.getOrderItems(true);
                    // The set difference uses OrderItem equality, so an item that is equal to one
                    // in the old order is not counted as new even if some of its fields changed.
                    newItems.removeAll(oldOrder.getOrderItems(true));
                    for (OrderItem item : newItems) {
                        if (item.isActive()
                                && !item.isTransformed()
                                && (item.isSet() || item.isMixedPizza() || item.getPlace() != PlaceType.none)
                                && item.isPossibleProgressStatus()
                                && ((KitchenHTMLHandler) this.handler).isSupportStatus(item)
                                && ((KitchenHTMLHandler) this.handler).supportPlaceForLabel(item)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Places at most one waiting order from the broadcast receiver's copy per call, skipping
     * orders already shown. Since the order is passed with checkMaxCount true, it is refused while
     * the screen is full.
     */
    public final void addPendingOrders() {
        final List<Order> copyKitchenOrders = KitchenBroadcastReceiver.copyKitchenOrders();
        for (Order newPendingOrder : copyKitchenOrders) {
            if (!this.beans.contains(newPendingOrder)) {
                if (this.stopped) {
                    break;
                }
                boolean placed = updateOrder(newPendingOrder, true, true, null);
                if (placed) {
                    // refreshPending stays true after a placement, so the next removal in
                    // updateOrder calls this method again and another waiting order can fill the
                    // freed slot.
                    this.refreshPending = true;
                    return;
                }
            }
        }
        // Reached when nothing could be placed or stopped was set during the loop, so there is
        // nothing left to pull for now.
        this.refreshPending = false;
    }

    /**
     * On pickup screens, adds the order's ready or waiting state as an extra quoted argument to
     * the JavaScript call; for every other case the call keeps its usual argument list.
     */
    public final String getPickupStatusSuffix(Order order) {
        if (this.configInterface.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.pickup) {
            if (KitchenPickupHTMLHandler.isReady(order)) {
                return ",'" + ProgressStatus.completed + "'";
            } else if (KitchenPickupHTMLHandler.isWaiting(order)) {
                return ",'" + ProgressStatus.in_progress + "'";
            }
        }
        return "";
    }

    /**
     * Counts completed and on_the_way orders as completed; checkOrderSize compares this with the
     * page on pickup screens.
     */
    public final int countCompletedOrders() {
        int result = 0;
        for (Order order : this.beans) {
            if (order.getProgressStatus() == ProgressStatus.completed || order.getProgressStatus() == ProgressStatus.on_the_way) {
                result++;
            }
        }
        return result;
    }

    /**
     * Counts in_progress and enqueued orders as active, the counterpart of countCompletedOrders.
     */
    public final int countActiveOrders() {
        int result = 0;
        for (Order order : this.beans) {
            if (order.getProgressStatus() == ProgressStatus.in_progress || order.getProgressStatus() == ProgressStatus.enqueued) {
                result++;
            }
        }
        return result;
    }

    @Override
    public String makeHTML(boolean summary) {
        // The summary view is built only for a KitchenActivity with at least one order; otherwise,
        // even when a summary is requested, the full list is rendered and the handler's summary
        // flag is cleared.
        if (summary && webInterface instanceof KitchenActivity && this.beans.isEmpty() == false) {
            Order summaryOrder = generateSummaryOrder();
            handler.setSummary(true);
            return handler.makeHTML(Collections.singletonList(summaryOrder));
        } else {
            handler.setSummary(false);
            // The list is copied before rendering, so the handler gets its own list rather than
            // the live one.
            return handler.makeHTML(new ArrayList<Order>(this.beans));
        }
    }

    /**
     * Looks for one active item in a completing status whose place type maps to a mode this
     * kitchen supports. Plain items are checked directly, while set items and service items are
     * checked through their set members. The preparing, enqueued, in-progress and pickup checks
     * below use the same pattern with a different status test.
     */
    public final boolean hasCompletingItems(Order order) {
        for (OrderItem orderItem : order.getOrderItems()) {
            if (!orderItem.isService() && !orderItem.isSet()) {
                if (orderItem.isActive()
                        && KitchenType.supportsOrderItemProgressCompletingStatus(orderItem.getProgressStatus())
                        && this.kitchenType.supportsMode(Mode.fromPlaceType(orderItem.getPlaceType()))) {
                    return true;
                }
            } else {
                for (OrderItem item : orderItem.getSetMembersToIterate()) {
                    if (item.isActive()
                            && KitchenType.supportsOrderItemProgressCompletingStatus(item.getProgressStatus())
                            && this.kitchenType.supportsMode(Mode.fromPlaceType(item.getPlaceType()))) {
                        return true;

                    }
                }
            }
        }
        return false;
    }

    public final boolean hasPreparingItems(Order order) {
        for (OrderItem orderItem : order.getOrderItems()) {
            if (!orderItem.isService() && !orderItem.isSet()) {
                if (orderItem.isActive()
                        && KitchenType.supportsOrderItemProgressStatus(orderItem.getProgressStatus())
                        && this.kitchenType.supportsMode(Mode.fromPlaceType(orderItem.getPlaceType()))) {
                    return true;
                }
            } else {
                for (OrderItem item : orderItem.getSetMembersToIterate()) {
                    if (item.isActive()
                            && KitchenType.supportsOrderItemProgressStatus(item.getProgressStatus())
                            && this.kitchenType.supportsMode(Mode.fromPlaceType(item.getPlaceType()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike beanChanged, this path never checks the order limit and never passes a source id.
     */
    public boolean orderChanged(Order order, boolean append) {
        return updateOrder(order, append, false, null);
    }

    /**
     * Unlike hasPreparingItems, this accepts only the enqueued status, so an enqueued kitchen does
     * not pick up orders whose items are all in progress.
     */
    public final boolean hasEnqueuedItems(Order order) {
        for (OrderItem orderItem : order.getOrderItems()) {
            if (!orderItem.isService() && !orderItem.isSet()) {
                if (orderItem.isActive()
                        && isEnqueued(orderItem.getProgressStatus())
                        && this.kitchenType.supportsMode(Mode.fromPlaceType(orderItem.getPlaceType()))) {
                    return true;
                }
            } else {
                for (OrderItem item : orderItem.getSetMembersToIterate()) {
                    if (item.isActive()
                            && isEnqueued(item.getProgressStatus())
                            && this.kitchenType.supportsMode(Mode.fromPlaceType(item.getPlaceType()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final boolean hasInProgressItems(Order order) {
        for (OrderItem orderItem : order.getOrderItems()) {
            if (!orderItem.isService() && !orderItem.isSet()) {
                if (orderItem.isActive()
                        && isInProgress(orderItem.getProgressStatus())
                        && this.kitchenType.supportsMode(Mode.fromPlaceType(orderItem.getPlaceType()))) {
                    return true;
                }
            } else {
                for (OrderItem item : orderItem.getSetMembersToIterate()) {
                    if (item.isActive()
                            && isInProgress(item.getProgressStatus())
                            && this.kitchenType.supportsMode(Mode.fromPlaceType(item.getPlaceType()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Pickup screens accept any item status that KitchenType.supportsProgressStatus allows, which
     * is wider than the single-status checks above.
     */
    public final boolean hasPickupItems(Order order) {
        for (OrderItem orderItem : order.getOrderItems()) {
            if (!orderItem.isService() && !orderItem.isSet()) {
                if (orderItem.isActive()
                        && KitchenType.supportsProgressStatus(orderItem.getProgressStatus())
                        && this.kitchenType.supportsMode(Mode.fromPlaceType(orderItem.getPlaceType()))) {
                    return true;
                }
            } else {
                for (OrderItem item : orderItem.getSetMembersToIterate()) {
                    if (item.isActive()
                            && KitchenType.supportsProgressStatus(item.getProgressStatus())
                            && this.kitchenType.supportsMode(Mode.fromPlaceType(item.getPlaceType()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Maps item status to screen type: enqueued or in_progress items belong to preparing and
     * put-off screens; completed or on_the_way items belong to completing screens; enqueued items
     * alone belong to enqueued screens; in_progress items alone belong to in-progress screens. A
     * null status matches no screen.
     */
    public final boolean isItemForServiceType(OrderItem item) {
        ProgressStatus progressStatus = item.getProgressStatus();
        if (progressStatus == null) {
            return false;
        } else {
            return (ProgressStatus.enqueued == progressStatus || ProgressStatus.in_progress == progressStatus)
                    && (this.configInterface.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.preparing
                    || this.configInterface.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.put_off)
                    || (ProgressStatus.completed == progressStatus || ProgressStatus.on_the_way == progressStatus)
                    && this.configInterface.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.completing
                    || ProgressStatus.enqueued == progressStatus
                    && this.configInterface.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.enqueued
                    || ProgressStatus.in_progress == progressStatus
                    && this.configInterface.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.in_progress;
        }
    }

    /**
     * @return the stopped
     */
    public boolean isStopped() {
        return stopped;
    }

    /**
     * Runs 3000 ms after the latest message. If the page has not acknowledged by then, queued
     * updates are dropped and one full refresh replaces them, and the channel is reopened.
     */
    public final void onMessageTimeout() {
        if (!messageReady.get()) {
            messageReady.set(true);
            webInterface.refreshPage();
            pendingMessages.clear();
        }
    }

    /**
     * Synchronized, so updates from beanChanged, orderChanged and addPendingOrders cannot overlap.
     * An order found in the list is replaced when the incoming copy is the same age or newer, and
     * ignored when it is older. A new order is placed unless checkMaxCount is set and the list is
     * already at the limit. When append is set, a replace, append or remove message is sent, and a
     * removal may pull in a waiting order.
     */
    public final synchronized boolean updateOrder(Order order, boolean append, boolean checkMaxCount, UUID source) {
        int index = this.beans.indexOf(order);
        boolean newOrderPlaced = false;
        boolean hasNewNotifiableItems = false;
        final boolean sortByCreatedAt = PBLPreferencesUtils.isKitchenSortByCreatedAt();
        if (index > -1) {
            Order oldOrder = this.beans.get(index);
            // An incoming copy with the same updatedAt still replaces the shown one, so repeating
            // the same change re-renders the order.
            if (order.getUpdatedAt().after(oldOrder.getUpdatedAt())
                    || order.getUpdatedAt().equals(oldOrder.getUpdatedAt())) {
                this.beans.remove(index);
                newOrderPlaced = placeOrder(order, index, sortByCreatedAt);
                // When the updated order no longer belongs on this screen it has already been
                // taken out of the list, so append is forced on to send the removal message.
                if (!newOrderPlaced) {
                    append = true;
                }
                hasNewNotifiableItems = hasNewNotifiableItems(oldOrder, order);
            } else {
                // An older copy changes nothing, and no message is sent.
                append = false;
            }
        } else if (checkMaxCount && this.beans.size() >= this.configInterface.getOrderMaxCount()) {
            // For example, with a limit of 10 and 10 orders shown, an eleventh order is not placed
            // but is flagged as pending.
            this.refreshPending = true;
        } else {
            newOrderPlaced = placeNewOrder(order, sortByCreatedAt);
            this.refreshPending = false;
        }
        if (append) {
            final int orderCount = this.beans.size();

            // An existing order that is placed again replaces its block on the page. In summary
            // mode, even a new order replaces the single summary block rather than adding a block.
            if ((index > -1 || this.handler.isSummary && webInterface instanceof KitchenActivity) && newOrderPlaced) {
                // replace innerHTML of order div
                final AbstractHTMLHandler<Order> handler = this.handler;
                Order summaryOrder;
                final String s;
                if (handler.isSummary && webInterface instanceof KitchenActivity) {
                    summaryOrder = generateSummaryOrder();
                    s = handler.getView(summaryOrder).toString();
                } else {
                    s = handler.getView(order).toString();
                }
                // Double quotes become single quotes, so the HTML can sit inside the double-quoted
                // JavaScript string argument.
                String html = s.replaceAll("\"", "'");
                // Local kitchens load the call as a javascript: URL and play the sound in the app,
                // so the page gets false for its sound flag; remote screens get the flag and play
                // the sound themselves.
                if (this.configInterface.isLocalKitchen()) {
                    executeMessage("javascript:refreshOrder('" + order.getId() + "',\"" + html + "\"," + orderCount + getPickupStatusSuffix(order) + "," + false + ");", source);
                    if (hasNewNotifiableItems && (this.webInterface instanceof KitchenActivity) && ((this.webInterface.getKitchenType() == null && !PBLPreferencesUtils.isMute())
                            || (this.webInterface.getKitchenType() != null && !this.webInterface.getKitchenType().isMute()))) {
                        ((KitchenActivity) this.webInterface).getApp().getSoundManager().playKitchenSound();
                    }

                } else {
                    executeMessage("refreshOrder('" + order.getId() + "',\"" + html + "\"," + orderCount + getPickupStatusSuffix(order) + "," + (isSoundEnabled() && hasNewNotifiableItems) + ")", source);
                }
            } else if (newOrderPlaced) {
                // append innerHTML of order div
                this.appendCount++;
                // appendCount is increased only by this branch, so the reset check below counts
                // only new orders added since the last reset.
                String html = this.handler.getView(order).toString().replaceAll("\"", "'");
                if (this.configInterface.isLocalKitchen()) {
                    executeMessage("javascript:appendOrder('" + order.getId() + "',\"" + html + "\"," + orderCount + getPickupStatusSuffix(order) + "," + false + ");", source);

                    // SOUND
                    if ((this.webInterface instanceof KitchenActivity) && ((this.webInterface.getKitchenType() == null && !PBLPreferencesUtils.isMute())
                            || (this.webInterface.getKitchenType() != null && !this.webInterface.getKitchenType().isMute()))) {
                        ((KitchenActivity) this.webInterface).getApp().getSoundManager().playKitchenSound();
                    }

                } else {
                    executeMessage("appendOrder('" + order.getId() + "',\"" + html + "\"," + orderCount + getPickupStatusSuffix(order) + "," + isSoundEnabled() + ")", source);
                }
            } else if (index > -1) {
                // remove order div
                if (this.handler.isSummary && webInterface instanceof KitchenActivity) {
                    webInterface.refreshPage();
                } else {
                    if (this.configInterface.isLocalKitchen()) {
                        executeMessage("javascript:removeOrderById('" + order.getId().toString() + "'," + orderCount + ");", source);
                    } else {
                        executeMessage("removeOrderById('" + order.getId().toString() + "'," + orderCount + ")", source);
                    }
                }
            }
            // once the list is empty after more than five appends, reset the counter and refresh the page
            if (orderCount == 0 && this.appendCount > 5) {
                this.appendCount = 0;
                this.webInterface.refreshPage();
            }
        }
        // An order that left the screen frees a slot, so orders held back by the limit are pulled
        // in unless the handler is stopped.
        if (index > -1 && !newOrderPlaced) {
            if (this.refreshPending && !this.stopped) {
                addPendingOrders();
            }
        }
        return newOrderPlaced;
    }

    /**
     * Computes the moment the order enters the put-off window, which is predictedAt minus the
     * window, and schedules notifyOrderChanged for that moment. If that moment is already past,
     * nothing is scheduled.
     */
    public final void schedulePutOff(final Order order, int autoOrderPutOff) {
        if (order.getPredictedAt() != null) {
            Calendar putOffCalendar = Calendar.getInstance();
            putOffCalendar.setTime(order.getPredictedAt());
            putOffCalendar.add(Calendar.SECOND, -autoOrderPutOff);
            long time = (putOffCalendar.getTimeInMillis() - PBLDateUtils.getDate().getTime());
            if (time > 0) {
                this.app.getThreadPoolExecutor().schedule(() -> notifyOrderChanged(order), time, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * @param refreshPending the refreshPending to set
     */
    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    /**
     * @param stopped the stopped to set
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Sends the change through the app's broadcast receiver with no source id, so it is treated
     * like a change from outside this screen.
     */
    public final void notifyOrderChanged(final Order order) {
        this.app.getKitchenBroadcastReceiver().orderChanged(order.getId(), null);
    }

}
