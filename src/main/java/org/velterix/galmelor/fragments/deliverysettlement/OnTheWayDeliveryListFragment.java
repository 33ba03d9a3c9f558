/*
 * Shows on-the-way deliveries in the base expandable list and loads them in pages. The first page
 * is fetched with clear set when the view is created, and the scroll listener fetches the next
 * page when the end is reached.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.deliverysettlement.DeliverySettlementAdapter;
import org.velterix.galmelor.enums.DeliverySettlement;
import org.velterix.galmelor.interfaces.OnDeliverySettlementListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderFromOrderDelivers;

public class OnTheWayDeliveryListFragment extends AbstractDeliveryExpandableListFragment
        implements OnDeliverySettlementListener,
        OnRemoveOrderFromOrderDelivers {

    // Override Methods ------------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        headerLabel.setText(R.string.delivery_settlement_header_on_the_way);

        // DeliverySettlement.on_the_way tells the adapter which kind of rows to show; this handles
        // order removals.
        adapter = new DeliverySettlementAdapter(getBistroActivity(), orderAndDeliveryMap, orderDeliveryHeaders, DeliverySettlement.on_the_way, this);
        listView.setOffsetLeft(PBLDisplayUtils.convertDpToPixel(70f, getBistroActivity()));
        listView.setAdapter(adapter);

        // The first page is requested before the scroll listener is attached, so scroll events
        // during setup cannot start a second load.
        reloadDelivers(true);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires only when the last row is visible and the list is not empty. For example,
                // 5 + 5 == 10 loads the next page.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0) {
                    // Whether the task has finished comes from hostActivity, while hasNextPage is
                    // read through getBistroActivity.
                    if (hostActivity.isDeliveryTaskFinished()) {
                        if (getBistroActivity().hasNextPage) {
                            reloadDelivers(false);
                        }
                    }
                }
            }
        });
        return layout;
    }

    @Override
    public void reloadDelivers(boolean clear) {
        // DeliverySettlement.on_the_way selects which orders the activity loads; the clear flag is
        // passed through unchanged.
        getBistroActivity().loadDelivers(clear, this, listView, DeliverySettlement.on_the_way);
    }
}
