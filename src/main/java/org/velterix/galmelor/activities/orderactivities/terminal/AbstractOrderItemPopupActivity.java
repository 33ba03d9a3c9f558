package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Intent;

import com.galmelor.poslib.db.beans.OrderItem;

import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;

/**
 * A screen that edits one item of the current order (its options, ingredients, quantity). It keeps
 * the item, whether it is a member of a set, and whether it was changed; the lock-pattern results
 * of removing the item or lowering its quantity end in the handle* methods.
 */
public abstract class AbstractOrderItemPopupActivity extends BaseOrderActivity {
    protected OrderItem orderItem;
    protected boolean setMemeber;
    protected boolean change;

    public OrderItem getOrderItem() {
        return orderItem;
    }

    public boolean isSetMember() {
        return setMemeber;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    /** Shows the item's price again after a change; screens with a price label override it. */
    public void updatePriceLabel() {
    }

    /** A user confirmed on the lock pattern removes the item. */
    public abstract void handleUserRemovesItem(Intent data);

    /** The removal was not confirmed. */
    public abstract void handleUserRemovesItemFailure(Intent data);

    /** A user confirmed on the lock pattern lowers the item's quantity. */
    public abstract void handleItemQuantityDecrease(Intent data);
}
