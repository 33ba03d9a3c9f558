/*
 * Shows new deliveries waiting to go out and lets staff pick a driver from a spinner of users.
 * Staff collect orders into the host activity's orders-to-deliver list and then start the
 * delivery. The count and gross total in the bottom bar come from that list and from orderSum,
 * which is rebuilt when the view is created and adjusted as orders are toggled. While the fragment
 * is resumed, a runnable on the activity handler redraws the list every 10 seconds and reschedules
 * itself; onPause removes it. Driver changes and cashier login pass through LockPatternActivity
 * results, which go to the selection listener or the host activity.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Spinner;

import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.deliverysettlement.DeliverySettlementAdapter;
import org.velterix.galmelor.adapters.deliverysettlement.DriversSpinnerAdapter;
import org.velterix.galmelor.adapters.deliverysettlement.OnDriverDeliverySelectedListener;
import org.velterix.galmelor.enums.DeliverySettlement;
import org.velterix.galmelor.interfaces.OnAsyncLazyLoadScrollListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderFromOrderDelivers;
import org.velterix.galmelor.interfaces.OnTakeoverAsDriverListener;

public class CurrentDeliveryListFragment extends AbstractDeliveryListFragment implements OnAsyncLazyLoadScrollListener, OnRemoveOrderFromOrderDelivers,
        OnTakeoverAsDriverListener {
    public DriversSpinnerAdapter driversSpinnerAdapter;

    /**
     * Gross total of the orders in the host's orders-to-deliver list, shown in the bottom bar; it
     * must change whenever that list changes.
     */
    public double orderSum = 0.0d;

    /**
     * Users offered in the driver spinner, loaded from the app in onCreateView; indexOfUser
     * searches this list to find a spinner position.
     */
    public List users;

    /**
     * Tracks the spinner selection; the confirmed and cancelled callbacks below report the outcome
     * of the pattern check back to it.
     */
    public final OnDriverDeliverySelectedListener driverSelectedListener = new OnDriverDeliverySelectedListener(this);

    /**
     * Posted on the activity handler; each run redraws the list and queues the next run, which
     * forms the periodic refresh loop.
     */
    public final Runnable refreshRunnable = () -> refreshDeliveries();

    public final void refreshDeliveries() {
        // Once the fragment is no longer added to its activity, the loop ends here without
        // rescheduling.
        if (isAdded()) {
            notifyDataSetChanged();
            scheduleRefresh();
        }
    }

    //region Utils
    public final void handleLogCashierResult(Intent intent) {
        hostActivity.handleLogCashierDirectly(intent);
    }

    public final void scheduleRefresh() {
        if (isAdded()) {
            // Removing pending runs first means repeated calls replace the queued refresh instead
            // of starting another loop.
            getBistroActivity().getHandler().removeCallbacks(refreshRunnable);
            // 10000 ms, so the list refreshes every 10 seconds.
            getBistroActivity().getHandler().postDelayed(refreshRunnable, 10000);
        }
    }
    //endregion

    //region Getters and setters
    public Spinner getDeliveryDriverFiscal() {
        return this.addDriverSpinner;
    }

    public DriversSpinnerAdapter getDriversAdapter() {
        return this.driversSpinnerAdapter;
    }

    public void setOrderSum(double sum) {
        this.orderSum = sum;
    }
    //endregion

    public void handleChangeDriver(Intent intent) {
        // Opens the pattern screen and passes the two handlers below for the confirmed and
        // cancelled outcomes.
        openActivityForResult(intent, LockPatternActivity.class,
                this::onDriverChangeConfirmed,
                this::onDriverChangeCancelled);
    }

    public final void onDriverChangeConfirmed(Intent intent) {
        driverSelectedListener.onChangeConfirmed();
    }

    public final void onDriverChangeCancelled(Intent intent) {
        driverSelectedListener.onChangeNotConfirmed();
    }

    /**
     * Linear search using User.equals; returns -1 when the user is absent. Example: for users [A,
     * B, C] and u equal to B, the result is 1.
     */
    public final int indexOfUser(List users, User u) {
        for (int i = 0; i < users.size(); i++) {
            if (((User) users.get(i)).equals(u))
                return i;
        }
        return -1;
    }

    //region overwriting AbstractDeliveryListFragment methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        headerLabel.setText(R.string.delivery_settlement_header_new);
        adapter = new DeliverySettlementAdapter(hostActivity, orderAndDeliveryMap, orderDeliveryHeaders, DeliverySettlement.new_delivery, this);
        listView.setOffsetLeft(PBLDisplayUtils.convertDpToPixel(70.0f, hostActivity));
        listView.setAdapter(this.adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // users must be set before the spinner adapter is built and before refreshAddDriverSpinner
        // looks up the cashier's index.
        users = getApp().getUsers();
        driversSpinnerAdapter = new DriversSpinnerAdapter(getBistroActivity(), users, false);
        addDriverSpinner.setAdapter(driversSpinnerAdapter);
        addDriverSpinner.setOnItemSelectedListener(driverSelectedListener);
        // Preselects the current cashier as driver; with no cashier it hides the bar and clears
        // the queued orders.
        refreshAddDriverSpinner();
        reloadDelivers(true);

        // The bar is shown here only when orders are already queued, for example when the view is
        // recreated while orders are still selected.
        if (!getBistroActivity().getOrdersToDelivery().isEmpty()) {
            if (view != null) {
                view.findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            }
            ordersCountTextView.setText(String.valueOf(getBistroActivity().getOrdersToDelivery().size()));
            // The sum is rebuilt from the orders each time the view is created, starting from zero
            // so a value kept in the field is not counted twice.
            orderSum = 0.0d;
            for (Order order : getBistroActivity().getOrdersToDelivery()) {
                orderSum += order.getGrossPriceTotal();
            }
            ordersPriceTextView.setText(PBLStringUtils.getMoneyString(orderSum, getApp()));
        }
        if (!getBistroActivity().getOrdersToDelivery().isEmpty() && getBistroActivity().getCurrentCashier() != null) {
            getBistroActivity().runAutoLogout();
        }

        return view;
    }
    //endregion

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh loop while the fragment is paused.
        getBistroActivity().getHandler().removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleRefresh();
        // post redraws at once; that run reschedules itself, which replaces the delayed run queued
        // just before.
        getBistroActivity().getHandler().post(refreshRunnable);
    }

    //region view ScrollListener
    @Override
    public void onScrollJobToDo(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Same paging rule as the canceled list. Example: first visible 0, visible count 8, total
        // 8 means the bottom has been reached.
        final int lastItem = firstVisibleItem + visibleItemCount;

        if (lastItem == totalItemCount) {
            if (totalItemCount != 0) {
                if (hostActivity.isDeliveryTaskFinished() && hostActivity.hasNextPage) {
                    reloadDelivers(false);
                }
            }
        }
    }
    //endregion

    @OnClick(R.id.start_delivery)
    public void onStartDeliveryClicked() {
        // The selected spinner position maps to a user; a null user means no driver is chosen, so
        // a cashier must log in with a pattern first.
        final User user = getDriversAdapter().getItem(driverSelectedListener.getSelectedPos());
        if (user == null) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(hostActivity, hostActivity.getString(R.string.pattern_log_cashier), null, null, null),
                    LockPatternActivity.class, this::handleLogCashierResult);
        } else {
            // Nothing starts when no orders are queued.
            if (!getBistroActivity().getOrdersToDelivery().isEmpty()) {
                getBistroActivity().onStartDeliveryClicked(user, this);
            }
        }
    }

    //region interface OnTakeoverAsDriverListener
    @Override
    public void onTakeoverAsDriver(Order order, User user) {
        // Toggles the order: an order already queued is removed and its price subtracted;
        // otherwise it is added. Example: a sum of 30.00 that includes a queued 12.50 order drops
        // to 17.50 when that order is tapped again, and the count falls by one.
        if (getBistroActivity().getOrdersToDelivery().contains(order)) {
            getBistroActivity().getOrdersToDelivery().remove(order);
            orderSum -= order.getGrossPriceTotal();
        } else {
            getBistroActivity().getOrdersToDelivery().add(order);
            orderSum += order.getGrossPriceTotal();
        }
        ordersCountTextView.setText(String.valueOf(getBistroActivity().getOrdersToDelivery().size()));
        ordersPriceTextView.setText(PBLStringUtils.getMoneyString(orderSum, getApp()));
        getBistroActivity().runAutoLogout();
        // The bar hides once the last queued order is removed.
        view.findViewById(R.id.bottom_layout).setVisibility(getBistroActivity().getOrdersToDelivery().isEmpty() ? View.GONE : View.VISIBLE);

        notifyDataSetChanged();
    }

    public void refreshAddDriverSpinner() {
        final User user = getCurrentCashier();
        // With a logged-in cashier, that user is selected in the spinner.
        if (user != null) {
            User driver = user;
            getDeliveryDriverFiscal().setSelection(indexOfUser(users, driver));
            driversSpinnerAdapter.notifyDataSetChanged();
        } else {
            // Without a cashier, all queued orders are dropped and the host refreshes this list;
            // before the view exists, nothing is done.
            if (view != null) {
                view.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                getBistroActivity().getOrdersToDelivery().clear();
                getBistroActivity().refreshCurrentDeliveryListFragment();
            }
        }
    }
    //endregion

    //region OnRemoveOrderFromOrderDelivers
    @Override
    public void removeOrderFromOrderDelivers(Order order, boolean hideFromListView) {
        // Removes the order from the host's delivery list, then redraws the list.
        hostActivity.getOrderDelivers().remove(order);
        notifyDataSetChanged();
    }
    //endregion

    //region reloadDelivers method
    @Override
    public void reloadDelivers(boolean refresh) {
        // new_delivery mode selects which deliveries the host loads into this list.
        hostActivity.loadDelivers(refresh, this, listView, DeliverySettlement.new_delivery);
    }
    //endregion
}
