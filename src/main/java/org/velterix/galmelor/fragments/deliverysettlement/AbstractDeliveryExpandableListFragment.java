/*
 * Serves as the base for delivery list fragments. On view creation it resets the activity's paging
 * state and empties the shared order-per-delivery map and header list before the spinners and
 * drivers list are set up. It also removes orders from those groupings and, when a delivery is
 * left with no orders, can mark that delivery as ended. Subclasses supply reloadDelivers.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnDriverItemListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderFromOrderDelivers;
import org.welroria.WelroRiaUpdateBuilder;

/**
 * Delivery order abstract update delivery fragment
 *
 */
public abstract class AbstractDeliveryExpandableListFragment extends
        AbstractDeliveryFragment implements OnRemoveOrderFromOrderDelivers, OnDriverItemListener {

    @BindView(R.id.list_drivers)
    RecyclerView listDrivers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	view = inflater.inflate(R.layout.fragment_delivers_list_on_the_way, container,
		false);

	getBistroActivity().offset = 0;
	// Offset was set to zero just above, so this is always true and paging starts from the first
	// page.
	getBistroActivity().hasNextPage = getBistroActivity().offset == 0;
	ButterKnife.bind(this, view);
	initializeProgressLayout(view);

	// Emptied before the spinners and list are initialised, so a rebuilt view starts without
	// earlier groupings.
	orderAndDeliveryMap.clear();
	orderDeliveryHeaders.clear();
	initDriversSpinner();
	initPaymentSpinner();
	initDriversList(listDrivers);

	getBistroActivity().updateCashierButton(userCashierImage, userCashierText);
	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	    view.findViewById(R.id.table_header_layout).setVisibility(android.view.View.GONE);
	} else {
	    view.findViewById(R.id.table_header_layout).setVisibility(android.view.View.VISIBLE);
	}
	return view;
    }

    @Override
    public void removeOrderFromOrderDelivers(Order order, boolean endIfEmpty) {
	// An order without a delivery is looked up under a new Delivery whose id is null.
	Delivery del = order.getDelivery();
	if (del == null) {
	    del = new Delivery();
	    del.setId((UUID) null);
	}

	List<Order> list = orderAndDeliveryMap.get(del);
	if (list != null && !list.isEmpty()) {
	    list.remove(order);
	    // A delivery whose last order was removed loses both its group and its header; endDelivery
	    // runs only when the caller asks for it.
	    if (list.isEmpty()) {
		orderAndDeliveryMap.remove(del);
		orderDeliveryHeaders.remove(del);
		if (endIfEmpty) {
		    endDelivery(del);
		}
	    }

	    listView.closeOpenedItems();
	    adapter.notifyDataSetChanged();
	}

	// Runs even when the order was not found in any group.
	getBistroActivity().getOrderDelivers().remove(order);
    }

    public final void endDelivery(Delivery delivery) {
        // The same timestamp is used for both fields, so updated_at equals ends_at, and is_synced
        // is set to false.
        Date now = PBLDateUtils.getDate();
        delivery.update(new WelroRiaUpdateBuilder()
                .put("is_synced", Boolean.FALSE)
                .put("updated_at", now)
                .put("ends_at", now));
    }

    @Override
    abstract public void reloadDelivers(boolean onlyDelivery);
}
