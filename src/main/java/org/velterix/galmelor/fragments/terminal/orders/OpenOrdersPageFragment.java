/*
 * Shows one page of open orders or carts as a grid of OpenOrderView slots. onCreateView builds a
 * fixed number of slots, pageSize of them, in rows of numberOfColumns; all start invisible.
 * loadOrders cancels any running request, then starts a cart or an order task depending on the
 * selected filter type. The task reports back to onCartLoaded or onOrdersLoaded, which fill the
 * slots in order and hide the unused ones. The host activity must be both a
 * RightFilterDrawerActivity and an OpenOrdersInterface, and running tasks are dropped in onDetach.
 */
package org.velterix.galmelor.fragments.terminal.orders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.interfaces.OnLoadCartListener;
import com.galmelor.poslib.interfaces.OnLoadOpenOrdersListener;
import com.galmelor.poslib.tasks.CartGetTask;
import com.galmelor.poslib.tasks.GetOpenOrdersTask;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.RightFilterDrawerActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OpenOrdersInterface;
import org.velterix.galmelor.views.OpenOrderView;

@SuppressLint("NonConstantResourceId")
public class OpenOrdersPageFragment extends BistroFragment implements OnLoadOpenOrdersListener, OnLoadCartListener {

    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    public GetOpenOrdersTask ordersTask;
    public CartGetTask cartTask;
    /**
     * Holds the slots in display order; index i gets result i of the loaded page.
     */
    public final List orderViews = new ArrayList<OpenOrderView>();

    public OpenOrdersPageFragment() {
    }

    /**
     * Rows are filled left to right and a new row starts at each multiple of the column count. For
     * example, a page size of 7 with 3 columns gives rows of 3, 3 and 1. A page size of 0 still
     * adds one empty row.
     */
    public void buildOrdersViews(Context context) {
        orderViews.clear();
        container.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout rowLayout = createRowLayout(context);

        int row = 1;
        for (int i = 0; i < getOpenOrdersInterface().getPageSize(); i++) {
            // start a new row once the current one holds a full set of columns
            if (i == getOpenOrdersInterface().getNumberOfColumns() * row) {
                container.addView(rowLayout);
                row++;
                rowLayout = createRowLayout(context);
            }

            // Inflating with the row as parent but without attaching applies the row's layout
            // params; the view is added by hand below.
            OpenOrderView openOrderView = (OpenOrderView) inflater.inflate(R.layout.view_open_order, rowLayout, false);
            // INVISIBLE rather than GONE keeps each empty slot's space, so the grid keeps its
            // shape.
            openOrderView.setVisibility(View.INVISIBLE);
            orderViews.add(openOrderView);
            rowLayout.addView(openOrderView);
        }

        // The last row is added after the loop, whether it is full or not.
        container.addView(rowLayout);
    }

    /**
     * Rows are full width and as tall as their content, with 2 pixels of side padding and their
     * slots centred.
     */
    public final LinearLayout createRowLayout(Context context) {
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER);
        rowLayout.setPadding(2, 0, 2, 0);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return rowLayout;
    }

    @Override
    public RightFilterDrawerActivity getBistroActivity() {
        return (RightFilterDrawerActivity) super.getBistroActivity();
    }

    public OpenOrdersInterface getOpenOrdersInterface() {
        // Casts the same host that getBistroActivity returns; a host that does not implement
        // OpenOrdersInterface throws ClassCastException.
        return (OpenOrdersInterface) super.getBistroActivity();
    }

    public void loadOrders(int page) {
        Log.e(LOG_TAG, "LoadOrders: " + getItemId() + ", page: " + page);

        // Unsubscribing both tasks keeps results from an earlier request from filling the slots
        // after a newer one.
        if (ordersTask != null) {
            ordersTask.unsubscribe();
        }

        if (cartTask != null) {
            cartTask.unsubscribe();
        }

        int filterType = getOpenOrdersInterface().getSelectedOrderTypeFilter();
        if (filterType == 2) {
            int status = getOpenOrdersInterface().getStatusFromSelectedFilter();

            // Any status outside 0..2 falls back to 0. For example, 5 becomes 0.
            if (status < 0 || status > 2) {
                status = 0;
            }

            String statusStr = PBLStringUtils.getOrderStatusText(status);

            // Carts are asked for by limit and offset: a page size of 12 on page 2 asks for 12
            // carts starting at 24.
            cartTask = new CartGetTask(getOpenOrdersInterface().getPageSize(),
                            getOpenOrdersInterface().getPageSize() * page,
                            statusStr,
                            getApp(),
                            getBistroActivity().getHandler(),
                            false);

            cartTask.subscribe(this);
        } else {
            // Unlike the cart task, the order task is given the page index and page size, not an
            // offset.
            ordersTask = new GetOpenOrdersTask(
                            getOpenOrdersInterface().getFilterBundle(),
                            page,
                            getOpenOrdersInterface().getPageSize(),
                            OpenOrdersActivity.getSelectedCashierFilter(getBistroActivity().getSelectedMainFilter(), getApp()),
                            OpenOrdersActivity.getSelectedRoomFilters(getOpenOrdersInterface().getSelectedSecondaryFilters(), getOpenOrdersInterface().getRoomsCount(), getApp()),
                            OpenOrdersActivity.getSelectedTargetFilters(getOpenOrdersInterface().getSelectedSecondaryFilters(), getOpenOrdersInterface().getRoomsCount(), getApp()),
                            getOpenOrdersInterface().getSelectedSourcesIfNeeded(),
                            getOpenOrdersInterface().isLongTerm(), getApp());

            ordersTask.subscribe(this);
        }
    }

    @Override
    public void onCartLoaded(List<Cart> list, boolean hasMore) {
        hideProgressLayout(scrollView);

        // Slot i takes result i. Slots with no result are hidden, and results beyond the number of
        // slots are not shown.
        for (int i = 0; i < orderViews.size(); i++) {
            OpenOrderView orderView = (OpenOrderView) orderViews.get(i);

            if (i < list.size()) {
                Cart order = list.get(i);
                try {
                    orderView.setOrder(getOpenOrdersInterface(), order);
                } catch (NullPointerException e) {
                    Log.e(getClass().getSimpleName(), "Order should not be null at this point", e);
                }
            } else {
                orderView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_open_orders_page, container, false);
        ButterKnife.bind(this, view);

        initializeProgressLayout(view);
        // The slots must exist before any load result arrives, since the callbacks only fill views
        // already in orderViews.
        buildOrdersViews(getContext());
        return view;
    }

    @Override
    public void onDetach() {
        // Dropping both subscriptions stops callbacks from reaching a fragment that is no longer
        // attached.
        if (cartTask != null) {
            cartTask.unsubscribe();
        }

        if (ordersTask != null) {
            ordersTask.unsubscribe();
        }
        super.onDetach();
    }

    /**
     * Shows the progress layout and hides every slot, but starts no load itself; new data comes
     * only through updateView or loadOrders.
     */
    public void onFiltersChanged() {
        if (!isDetached() && getOpenOrdersInterface() != null) {
            showProgressLayout(null, scrollView);
            for (int i = 0; i < orderViews.size(); i++) {
                OpenOrderView openOrderView = (OpenOrderView) orderViews.get(i);
                openOrderView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onOrdersLoaded(List<Order> orders) {
        hideProgressLayout(scrollView);

        for (int i = 0; i < orderViews.size(); i++) {
            OpenOrderView orderView = (OpenOrderView) orderViews.get(i);

            if (i < orders.size()) {
                Order order = orders.get(i);
                try {
                    orderView.setOrder(getOpenOrdersInterface(), order);
                } catch (NullPointerException e) {
                    Log.e(getClass().getSimpleName(), "Order should not be null at this point", e);
                }
            } else {
                orderView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void updateView(int page) {
        // Loads only while the fragment is added, since loadOrders needs the host activity and
        // app.
        if (isAdded()) {
            loadOrders(page);
        }
    }

}
