/*
 * Base class for the tabs of the order-item popup; it reads the current order, the order item and
 * the set-membership flag from the host activity, narrowed to AbstractOrderItemPopupActivity.
 */
package org.velterix.galmelor.fragments.terminal.orderItem;

import android.view.View;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;

import org.velterix.galmelor.activities.orderactivities.terminal.AbstractOrderItemPopupActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnCheckModuleListener;

public abstract class CustomizeOrderItemTabFragment extends BistroFragment implements OnCheckModuleListener {

    /**
     * Empty body, so checking a module has no effect unless a subclass overrides this.
     */
    @Override
    public void checkModule(View view) {

    }

    public Order getOrder() {
        return this.getBistroActivity().getCurrentOrder();
    }

    public OrderItem getOrderItem() {
        return this.getBistroActivity().getOrderItem();
    }

    public boolean isSetMemeber() {
        return this.getBistroActivity().isSetMember();
    }

    /**
     * The cast throws ClassCastException if the fragment is hosted by any other activity type, so
     * every getter here depends on that host.
     */
    @Override
    public AbstractOrderItemPopupActivity getBistroActivity() {
        return (AbstractOrderItemPopupActivity) super.getBistroActivity();
    }
}
