/*
 * Shows settled deliveries in the base expandable list, with single selection. The first page
 * loads with clear set when the view is created, and later pages load on scrolling to the end. The
 * table header is padded on the right to line up with the list's 70 dp offset.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.deliverysettlement.DeliverySettlementAdapter;
import org.velterix.galmelor.enums.DeliverySettlement;
import org.velterix.galmelor.interfaces.OnDeliverySettlementListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderFromOrderDelivers;

public class SettledDeliveryListFragment extends AbstractDeliveryExpandableListFragment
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
        headerLabel.setText(R.string.delivery_settlement_header_delivered);

        // DeliverySettlement.settled sets the row kind in the adapter, and this receives order
        // removals.
        adapter = new DeliverySettlementAdapter(getBistroActivity(), orderAndDeliveryMap, orderDeliveryHeaders, DeliverySettlement.settled, this);
        listView.setOffsetLeft(PBLDisplayUtils.convertDpToPixel(70f, getBistroActivity()));
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The first page is requested before the scroll listener is attached.
        reloadDelivers(true);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Needs the last visible index to reach the total on a non-empty list. For
                // example, 12 + 8 == 20 triggers a load.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount != 0) {
                    // A load starts only when the previous task is done and the activity reports
                    // another page, so requests never overlap.
                    if (hostActivity.isDeliveryTaskFinished()) {
                        if (getBistroActivity().hasNextPage) {
                            reloadDelivers(false);
                        }
                    }
                }
            }

        });

        LinearLayout headerLayout = layout.findViewById(R.id.table_header_layout);
        // The header gets 70 dp of right padding, the same amount as the list's left offset.
        headerLayout.setPadding(0,0, PBLDisplayUtils.convertDpToPixel(70f, getBistroActivity()),0);

        return layout;
    }

    @Override
    public void reloadDelivers(boolean clear) {
        // DeliverySettlement.settled selects which orders the activity loads; the clear flag is
        // passed through unchanged.
        getBistroActivity().loadDelivers(clear, this, listView, DeliverySettlement.settled);
    }
}
