/*
 * Shows canceled deliveries in a single-choice list. onCreateView sets the header and builds the
 * adapter over the shared order/delivery map and headers in canceled mode. It then asks the host
 * activity for a fresh first page. onScrollJobToDo requests the next page only when the last row
 * is visible, the previous load has finished and the host reports more pages.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.deliverysettlement.DeliverySettlementAdapter;
import org.velterix.galmelor.enums.DeliverySettlement;
import org.velterix.galmelor.interfaces.OnAsyncLazyLoadScrollListener;
import org.velterix.galmelor.interfaces.OnDeliverySettlementListener;

public class CanceledDeliveryListFragment extends AbstractDeliveryListFragment implements OnDeliverySettlementListener, OnAsyncLazyLoadScrollListener {
    //region Life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        headerLabel.setText(R.string.delivery_settlement_list_canceled);
        adapter = new DeliverySettlementAdapter(hostActivity, orderAndDeliveryMap, orderDeliveryHeaders, DeliverySettlement.canceled, this);
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // true asks for a fresh load rather than appending the next page.
        reloadDelivers(true);

        return view;
    }
    //endregion

    @Override
    public void onScrollJobToDo(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 20, visible count 5, total 25 gives lastItem 25, which equals the
        // total, so the bottom has been reached.
        final int lastItem = firstVisibleItem + visibleItemCount;
        // The non-zero check stops paging on an empty list, where 0 would equal 0.
        if (lastItem == totalItemCount && totalItemCount != 0) {
            // Waiting for the running task keeps page loads from overlapping.
            if (hostActivity.isDeliveryTaskFinished() && hostActivity.hasNextPage) {
                reloadDelivers(false);
            }
        }
    }

    //region reloadDelivers method
    public void reloadDelivers(boolean refresh) {
        hostActivity.loadDelivers(refresh, this, listView, DeliverySettlement.canceled);
    }
    //endregion
}
