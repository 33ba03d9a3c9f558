/*
 * Base for the delivery list screens. It inflates the shared list layout, resets the host
 * activity's paging, binds the views, and then runs the parent's init methods in an order that
 * needs bound views. It also exposes the bottom layout that AbstractDeliveryFragment hides once no
 * orders are left to deliver.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.utils.PBLDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;

public abstract class AbstractDeliveryListFragment extends AbstractDeliveryFragment {

    @BindView(R.id.add_driver_spinner)
    Spinner addDriverSpinner;
    @BindView(R.id.orders_count)
    TextView ordersCountTextView;
    @BindView(R.id.price)
    TextView ordersPriceTextView;
    @BindView(R.id.list_drivers)
    RecyclerView listDrivers;
    @BindView(R.id.bottom_layout)
    View bottomLayout;

    public View getBottomLayout() {
        return bottomLayout;
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_delivers_list, container, false);
        // Assigned here as well as in onAttach, because the init calls below read hostActivity
        // directly.
        hostActivity = (DeliverySettlementActivity) getActivity();
        // Starts paging from the first page for each new view.
        hostActivity.offset = 0;
        hostActivity.hasNextPage = true;
        // Binding must come before the init calls, which use the bound spinners, list and cashier
        // views.
        ButterKnife.bind(this, view);
        initializeProgressLayout(view);
        initDriversSpinner();
        initPaymentSpinner();
        initDriversList(listDrivers);
        getBistroActivity().updateCashierButton(userCashierImage, userCashierText);
        updateHeaderVisibility();
        if (this instanceof CanceledDeliveryListFragment || this instanceof CurrentDeliveryListFragment
                || this instanceof NotDeliveredDeliveryListFragment) {
            // no swiping on these lists
            listView.setSwipeMode(0);
            listView.setSwipeOpenOnLongPress(false);
        }
        return view;
    }

    /**
     * The current list shows the payment and status columns with 135 dp of right padding, and the
     * canceled list hides them. In portrait the whole header row is hidden whatever the list type.
     */
    public final void updateHeaderVisibility() {
        if (this instanceof CurrentDeliveryListFragment) {
            view.findViewById(R.id.payment_label).setVisibility(View.VISIBLE);
            view.findViewById(R.id.order_status).setVisibility(View.VISIBLE);
            ((LinearLayout)view.findViewById(R.id.table_header_layout)).setPadding(0, 0, PBLDisplayUtils.convertDpToPixel(135F, getBistroActivity()), 0);
        } else if (this instanceof CanceledDeliveryListFragment) {
            view.findViewById(R.id.payment_label).setVisibility(View.GONE);
            view.findViewById(R.id.order_status).setVisibility(View.GONE);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view.findViewById(R.id.table_header_layout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.table_header_layout).setVisibility(View.VISIBLE);
        }
    }
}
