/*
 * Keeps the current Order in LiveData for every screen's view model. setOrder uses setValue, so it
 * must be called on the main thread, and getOrder reads back the new order at once.
 */
package org.velterix.galmelor.activities.viewmodels;

import androidx.lifecycle.MutableLiveData;

import com.galmelor.poslib.activity.BaseLibViewModel;
import com.galmelor.poslib.db.beans.Order;

public abstract class BistroViewModel extends BaseLibViewModel {
    public final MutableLiveData<Order> order = new MutableLiveData<>();

    public Order getOrder() {
        return order.getValue();
    }

    public void setOrder(Order order) {
        this.order.setValue(order);
    }
}
