/*
 * Extends the shared order state with three fragment references: the menu fragment now shown, and
 * the order details and order summary fragments. Each is a plain field behind a getter and setter
 * with no checks. Each getter returns null until its setter runs, and nothing in this class clears
 * the fields. A fragment set here stays referenced for as long as the view model lives.
 */
package org.velterix.galmelor.activities.viewmodels;

import androidx.fragment.app.Fragment;

import org.velterix.galmelor.fragments.terminal.OrderDetailsFragment;
import org.velterix.galmelor.fragments.terminal.OrderSummaryFragment;

public class ComposeOrderViewModel extends BaseOrderViewModel {
    public Fragment currentDisplayMenuFragment;
    public OrderDetailsFragment orderDetailsFragment;
    public OrderSummaryFragment orderSummaryFragment;

    public Fragment getCurrentDisplayMenuFragment() {
        return currentDisplayMenuFragment;
    }

    public void setCurrentDisplayMenuFragment(Fragment currentDisplayMenuFragment) {
        this.currentDisplayMenuFragment = currentDisplayMenuFragment;
    }

    public OrderDetailsFragment getOrderDetailsFragment() {
        return orderDetailsFragment;
    }

    public void setOrderDetailsFragment(OrderDetailsFragment orderDetailsFragment) {
        this.orderDetailsFragment = orderDetailsFragment;
    }

    public OrderSummaryFragment getOrderSummaryFragment() {
        return orderSummaryFragment;
    }

    public void setOrderSummaryFragment(OrderSummaryFragment orderSummaryFragment) {
        this.orderSummaryFragment = orderSummaryFragment;
    }
}
