/*
 * Splits an order item into splitCount lines on a background thread. splitCount − 1 clones each
 * get an equal quantity share rounded down to two decimals, and the original keeps the remainder.
 * Set members and active discounts are divided the same way, then the clones are added to the
 * order and the order is recalculated. The result goes to the listener on the main thread with the
 * order and the original item. BadAmount is reported when the share rounds to zero; a null item or
 * a splitCount of 1 or less leaves the order untouched but still reports Success.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;

public class SplitOrderItemTask extends Thread implements Subscriber<SplitOrderItemTask.OnSplitOrderItemTaskListener> {

    public static final String LOG_TAG = SplitOrderItemTask.class.getSimpleName();

    public final AtomicBoolean isActive = new AtomicBoolean();

    public final Order order;
    public final GalmelorApplication app;
    public final OrderItem orderItem;
    public final int splitCount;
    public final User user;
    public final Handler handler;
    public OnSplitOrderItemTaskListener listener;

    public SplitOrderItemTask(final GalmelorApplication app, final Order order, final OrderItem orderItem, final int splitCount, final User user) {
        this.order = order;
        this.app = app;
        this.orderItem = orderItem;
        this.splitCount = splitCount;
        this.user = user;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public final void deliverResult(SplitOrderResult result) {
        if (isActive.get()) {
            this.listener.onOrderItemSplit(result, this.order, this.orderItem);
        }
    }

    public final void postResult(SplitOrderResult result) {
        if (isActive.get()) {
            this.handler.post(() -> deliverResult(result));
        }
    }

    @Override
    public void run() {
        long startTime = System.nanoTime();
        PBLUtils.setThreadName(this);
        Date date = PBLDateUtils.getDate();
        if (this.orderItem != null && this.splitCount > 1) {
            // Clones are persisted only when the original item is already stored in order_items.
            boolean isPersisted = PBLDbUtils.isBeanPersisted("order_items", this.orderItem);
            // Example: quantity 1 and splitCount 3 gives 0.333…, rounded down to 0.33 per clone;
            // the original later keeps 1 − 2 × 0.33 = 0.34.
            double splitedQuantyt = PBLUtils.roundDown(this.orderItem.getQuantity() / this.splitCount, 2); // base item takes the rest
            double splitDiscountsValue = 0;

            // Example: quantity 0.02 with splitCount 3 gives 0.0066, which rounds down to 0, so
            // nothing is changed and BadAmount is posted.
            if (splitedQuantyt == 0) {
                postResult(SplitOrderResult.BadAmount);
                return;
            }

            Collection<OrderItem> splitedOrderItems = new ArrayList<>();
            //split overall items
            for (int i = 0; i < this.splitCount - 1; i++) {
                OrderItem clonedOrderItem = this.orderItem.cloneOrderItem(this.app, order, false, null, this.user, true);
                clonedOrderItem.setQuantity(splitedQuantyt);
                clonedOrderItem.setKitchenStatus(KitchenStatus.split, this.app, date);
                splitedOrderItems.add(clonedOrderItem);

                // split set members
                if (clonedOrderItem.isSet() || clonedOrderItem.isMixedPizza()) {
                    for (OrderItem setMember : clonedOrderItem.getActiveSetMembers()) {
                        // Each active set member of the clone gets its own quantity divided by
                        // splitCount, rounded down to two decimals, matching the remainder rule
                        // applied to the original's members below.
                        setMember.setQuantity(PBLUtils.roundDown(setMember.getQuantity() / this.splitCount, 2));
                        setMember.setKitchenStatus(KitchenStatus.split, this.app, date);
                    }
                }

                // split discounts
                for (AppliedDiscount clonedAppliedDiscount : clonedOrderItem.getAppliedDiscounts()) {
                    if (clonedAppliedDiscount.isActive()) {
                        // Each active clone discount becomes one splitCount-th of its amount; the
                        // running sum over all clones is later subtracted from the original.
                        // Example: 9 with splitCount 3 gives 3 per clone, a sum of 6, leaving 3 on
                        // the original.
                        clonedAppliedDiscount.setAmount(PBLUtils.round(1.0 / this.splitCount * clonedAppliedDiscount.getAmount()));
                        splitDiscountsValue += clonedAppliedDiscount.getAmount();
                    }
                }
                if (isPersisted) {
                    clonedOrderItem.persist();
                }
            }

            // subtract cloned order items quantity from base order item, so it keeps the rest
            double correctQuantity = this.orderItem.getQuantity() - (this.splitCount - 1) * splitedQuantyt;
            this.orderItem.setQuantity(correctQuantity);
            this.orderItem.setKitchenStatus(KitchenStatus.split, this.app, date);
            // The original and its set members are marked with this push type, while the clones
            // keep the one given when they were cloned.
            this.orderItem.setPushType(PushType.full_with_progress_status);

            for (AppliedDiscount appliedDiscount : this.orderItem.getAppliedDiscounts()) {
                if (appliedDiscount.isActive()) {
                    appliedDiscount.setAmount(appliedDiscount.getAmount() - splitDiscountsValue);
                }
            }

            // subtract cloned order items quantity from base order item set members, so they keep the rest
            if (this.orderItem.isSet() || this.orderItem.isMixedPizza()) {
                for (OrderItem setMember : this.orderItem.getActiveSetMembers()) {
                    double quantity = setMember.getQuantity();
                    // Same rounding as for the clones' members, so each member's quantities sum
                    // back to its original value.
                    double memberSplitedQuantyt = PBLUtils.roundDown((setMember.getQuantity() / this.splitCount), 2);

                    setMember.setQuantity(quantity - ((this.splitCount - 1) * memberSplitedQuantyt));
                    setMember.setKitchenStatus(KitchenStatus.split, this.app, date);
                    setMember.setPushType(PushType.full_with_progress_status);
                }
            }

            for (OrderItem clonedOrderItem : splitedOrderItems) {
                this.order.addOrderItem(clonedOrderItem);
            }

            // The order is recalculated before the discount check, so the gross price reflects the
            // reduced quantity.
            Calc.calculateOrder(this.order);

            for (AppliedDiscount discount : this.orderItem.getAppliedDiscounts()) {
                // A discount whose value now exceeds the original item's gross price is
                // deactivated.
                if (discount.getValue() > this.orderItem.getGrossPricePure()) {
                    discount.setActive(false);
                }
            }
        }

        // Also reached when the item is null or splitCount is 1 or less, in which case nothing was
        // changed.
        postResult(SplitOrderResult.Success);

        long endTime = System.nanoTime();
        Log.i(LOG_TAG, String.valueOf(endTime - startTime));
    }

    @Override
    public void unsubscribe() {
        isActive.set(false);
    }

    @Override
    public void subscribe(OnSplitOrderItemTaskListener listener) {
        this.listener = listener;
        isActive.set(true);
        super.start();
    }

    public interface OnSplitOrderItemTaskListener {
        /**
         * Called on the main thread with the outcome plus the order and the original item the task
         * was built with.
         */
        void onOrderItemSplit(SplitOrderResult splitOrderResult, Order order, OrderItem orderItem);
    }

    public enum SplitOrderResult {
        Success,
        Fail,
        BadAmount
    }
}
