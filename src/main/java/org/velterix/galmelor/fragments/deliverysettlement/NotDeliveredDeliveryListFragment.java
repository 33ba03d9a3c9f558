/*
 * Lists orders that were not delivered, using the shared list fragment base, and loads them a page
 * at a time. The first page loads when the view is created, and more pages load as the user
 * scrolls to the end, once the previous load has finished.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.deliverysettlement.DeliverySettlementAdapter;
import org.velterix.galmelor.enums.DeliverySettlement;
import org.velterix.galmelor.interfaces.OnAsyncLazyLoadScrollListener;
import org.velterix.galmelor.interfaces.OnDeliverySettlementListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderFromOrderDelivers;

public class NotDeliveredDeliveryListFragment extends AbstractDeliveryListFragment
        implements OnDeliverySettlementListener,
        OnAsyncLazyLoadScrollListener,
        OnRemoveOrderFromOrderDelivers {

    // Override Methods ------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        headerLabel.setText(R.string.delivery_settlement_header_not_delivered);

        // The adapter is built on the map and header list from the base class, with this as the
        // callback for removing orders.
        adapter = new DeliverySettlementAdapter(hostActivity, orderAndDeliveryMap, orderDeliveryHeaders, DeliverySettlement.not_delivered, this);
        listView.setOffsetLeft(PBLDisplayUtils.convertDpToPixel(70f, hostActivity));
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        reloadDelivers(true);
        return layout;
    }

    @Override
    public void reloadDelivers(boolean clear) {
        // The listView is passed along with the clear flag, and DeliverySettlement.not_delivered
        // selects which orders the activity loads.
        hostActivity.loadDelivers(clear, this, listView, DeliverySettlement.not_delivered);
    }

    @Override
    public void onScrollJobToDo(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True only when the last item is visible on a non-empty list. For example, first 10 +
        // visible 5 = total 15 triggers a load; an empty list never does.
        if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0) {
            // A new page is requested only after the previous load has finished and more pages
            // remain, so requests never overlap.
            if (hostActivity.isDeliveryTaskFinished()) {
                if (hostActivity.hasNextPage) {
                    reloadDelivers(false);
                }
            }
        }
    }

    @Override
    public void removeOrderFromOrderDelivers(Order order, boolean notify) {
        // Removes the order from the activity's shared list and refreshes the adapter.
        hostActivity.getOrderDelivers().remove(order);
        notifyDataSetChanged();
    }
}
