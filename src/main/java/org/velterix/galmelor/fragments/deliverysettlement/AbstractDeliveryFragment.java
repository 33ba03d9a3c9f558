/*
 * Loads delivered orders page by page, groups them under delivery headers and drives the filter
 * spinners, driver strip and cashier start flow for the delivery settlement screens. The host
 * activity holds the shared paging state (offset, hasNextPage) and the order lists, and
 * onDeliverySettlementReceived merges each loaded page into orderAndDeliveryMap and the sorted
 * orderDeliveryHeaders. Subclasses build the view, bind it, then call the init methods, which need
 * the bound views and the host activity. Payment and driver choices are sent to the host activity
 * or to OnUserSelectedListener, and a payment choice reloads the list through reloadDelivers.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fortysevendeg.swipelistview.ExpandableSwipeListView;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.tasks.reports.CashReportDriverStartAsync;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.adapters.BeamDrivesAdapter;
import org.velterix.galmelor.adapters.deliverysettlement.DeliverySettlementAdapter;
import org.velterix.galmelor.adapters.deliverysettlement.DriversSpinnerAdapter;
import org.velterix.galmelor.adapters.deliverysettlement.OnUserSelectedListener;
import org.velterix.galmelor.adapters.deliverysettlement.PaymentTypeSpinnerAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnDeliverySettlementListener;
import org.velterix.galmelor.interfaces.OnDriverItemListener;
import org.velterix.galmelor.tasks.LoadDeliverySettlementTask;
import org.velterix.galmelor.utils.helpers.DriverCoordinates;
import org.welroria.generated.UserRolesTableWelroRia;

public abstract class AbstractDeliveryFragment extends BistroFragment implements OnDeliverySettlementListener, OnDriverItemListener {

    /**
     * Users built from these two fixed UUIDs fill positions 0 and 1 of the driver filter list,
     * ahead of the real users.
     */
    public static final String UUID_NO_BEAN9 = "99999999-9999-9999-9999-999999999999";
    public static final String UUID_NO_BEAN8 = "88888888-8888-8888-8888-888888888888";
    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    protected DeliverySettlementActivity hostActivity;
    protected View view;
    @BindView(R.id.list_view)
    ExpandableSwipeListView listView;
    @BindView(R.id.content_layout)
    LinearLayout contentLayout;
    @BindView(R.id.driver_spinner)
    Spinner spinnerDrivers;
    @BindView(R.id.payment_type_spinner)
    Spinner spinnerPaymentTypes;
    @BindView(R.id.delivery_settlement_header_label)
    TextView headerLabel;
    @BindView(R.id.user_id)
    View userIdView;
    @BindView(R.id.user_cashier_image)
    CircularImageView userCashierImage;
    @BindView(R.id.user_cashier_text)
    TextView userCashierText;
    @BindView(R.id.table_filters_container)
    TableRow tableFiltersContainer;
    protected DeliverySettlementAdapter adapter;
    protected List<User> userFilterList = new ArrayList<>();
    public BeamDrivesAdapter driverMapAdapter;
    protected OnUserSelectedListener onUserSelectedListener;
    protected DriversSpinnerAdapter driversAdapter;
    protected List<PaymentMethod> allPaymentMethods;
    protected PaymentTypeSpinnerAdapter paymentTypeAdapter;
    /**
     * Position 0 is the "all types" entry that initPaymentSpinner inserts, so it maps to no
     * filter; any other position indexes allPaymentMethods directly because the spinner shows that
     * same list.
     */
    protected AdapterView.OnItemSelectedListener paymentTypeSpinnerListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView parent, View view, int spinPosition, long id) {
            if (spinPosition == 0) {
                hostActivity.setSelectedPaymentMethod(null);
            } else {
                hostActivity.setSelectedPaymentMethod(allPaymentMethods.get(spinPosition));
            }
            reloadDelivers(true);
        }

        public void onNothingSelected(AdapterView parent) {
        }
    };
    /**
     * Insertion-ordered map from a delivery header to its orders; it builds up over pages and is
     * emptied only when a response asks for the list to be cleared.
     */
    protected LinkedHashMap<Delivery, ArrayList<Order>> orderAndDeliveryMap = new LinkedHashMap<>();
    /**
     * The map's keys in display order, rebuilt and re-sorted by groupOrdersByDelivery after every
     * page.
     */
    protected List<Delivery> orderDeliveryHeaders = new ArrayList<>();
    public final DeliveryComparator deliveryComparator = new DeliveryComparator();

    public abstract void reloadDelivers(boolean value);

    /**
     * Uses the key count as the group count, so it expects the adapter to show one group per map
     * key.
     */
    private void expandAllGroups() {
        for (int i = 0; i < orderAndDeliveryMap.keySet().size(); i++) {
            listView.expandGroup(i);
        }
    }

    public void buildUserFilterList() {
        // Rebuilt from scratch, so real users start at index 2 and a selected position has to be
        // read with that offset in mind.
        userFilterList.clear();
        userFilterList.add(new User(UUID.fromString(UUID_NO_BEAN9)));
        userFilterList.add(new User(UUID.fromString(UUID_NO_BEAN8)));
        userFilterList.addAll(getApp().getUsers());
    }

    @OnClick(R.id.btn_filter)
    public void buttonFilter(View v) {
        // isShown is also false when an ancestor is hidden, and in that case the row is made
        // visible.
        tableFiltersContainer.setVisibility(tableFiltersContainer.isShown() ? View.GONE : View.VISIBLE);
    }

    public Spinner getSpinnerDrivers() {
        return spinnerDrivers;
    }

    public List<User> getUserFilterList() {
        return userFilterList;
    }

    public void handleDirectLoginCashier(Intent data) {
        // The lock pattern result is handed to startCashierFromIntent.
        openActivityForResult(data, LockPatternActivity.class, this::startCashierFromIntent);
    }

    public void handleUserStartWork(Intent data) {
        openActivityForResult(data, LockPatternActivity.class, this::startUserWorkFromIntent);
    }

    public void initDriversList(RecyclerView listDrivers) {
        // Starts with an empty list; coordinates arrive later through the LiveData observer below.
        driverMapAdapter = new BeamDrivesAdapter(new ArrayList<>(), getApp(), this);
        listDrivers.setAdapter(driverMapAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getApp(), RecyclerView.HORIZONTAL, false);
        listDrivers.setLayoutManager(llm);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, so
        // setDriversOnAdapter never touches an adapter from an old view.
        getBistroActivity().getDriversCoordinatesLiveData().observe(getViewLifecycleOwner(), this::setDriversOnAdapter);
    }

    public void initDriversSpinner() {
        buildUserFilterList();
        onUserSelectedListener = new OnUserSelectedListener(this);
        driversAdapter = new DriversSpinnerAdapter(getBistroActivity(), userFilterList, false);
        spinnerDrivers.setAdapter(driversAdapter);
        // Deferred until the spinner is laid out; selectUser below runs first and records the
        // position that applySelectedDriver then applies.
        spinnerDrivers.post(this::applySelectedDriver);
        selectUser();
    }

    public final void disableGroupClick() {
        // Returning true consumes every group click, so groups stay expanded as expandAllGroups
        // left them.
        listView.setOnGroupClickListener((expandableListView, view1, i, l) -> true);
    }

    /**
     * For list fragments, orders are grouped by driver: each order with a driver gets a fresh
     * Delivery keyed by the driver id, so merging it into an existing group depends on how
     * Delivery compares as a map key. Orders without a driver share one placeholder instance
     * created per call. Other fragments group by the order's own delivery after refreshing it and
     * its driver.
     */
    public final void groupOrdersByDelivery(List<Order> orderList) {
        Delivery noDelivery = new Delivery(null);
        noDelivery.setDriver(null);
        for (Order order : orderList) {
            Delivery delivery;
            // Group by driver instead of by the stored delivery.
            if (this instanceof AbstractDeliveryListFragment) {
                User deliveryUser = order.getDriver();
                if (deliveryUser == null) {
                    delivery = noDelivery;
                } else {
                    delivery = new Delivery(deliveryUser.getId());
                    deliveryUser.refresh();
                    delivery.setDriver(deliveryUser);
                }
                List<Order> mappedOrderList = orderAndDeliveryMap.get(delivery);
                if (mappedOrderList != null) {
                    mappedOrderList.add(order);
                } else {
                    ArrayList<Order> newOrderList = new ArrayList<>();
                    newOrderList.add(order);
                    orderAndDeliveryMap.put(delivery, newOrderList);
                }
                // Skips the delivery-based grouping below.
                continue;
            }
            delivery = order.getDelivery();
            if (delivery == null) {
                delivery = noDelivery;
            } else {
                delivery.refresh();
                if (delivery.getDriver() != null) {
                    delivery.getDriver().refresh();
                }
            }
            List<Order> mappedOrderList = orderAndDeliveryMap.get(delivery);
            if (mappedOrderList != null) {
                mappedOrderList.add(order);
            } else {
                ArrayList<Order> newOrderList = new ArrayList<>();
                newOrderList.add(order);
                orderAndDeliveryMap.put(delivery, newOrderList);
            }
        }
        // Rebuilt from all keys gathered so far, including earlier pages, then sorted with
        // DeliveryComparator.
        orderDeliveryHeaders.clear();
        orderDeliveryHeaders.addAll(orderAndDeliveryMap.keySet());
        Collections.sort(orderDeliveryHeaders, deliveryComparator);
    }

    public void initPaymentSpinner() {
        allPaymentMethods = PaymentMethod.getPaymentMethods();
        // Placeholder with a null id placed at index 0, which the payment listener reads as "no
        // filter".
        PaymentMethod noName = new PaymentMethod(null);
        noName.setName(getString(R.string.type_all_types));
        allPaymentMethods.add(0, noName);

        paymentTypeAdapter = new PaymentTypeSpinnerAdapter(getBistroActivity(), allPaymentMethods);
        spinnerPaymentTypes.setAdapter(paymentTypeAdapter);

        // The listener is attached only after position 0 is selected, so this initial selection
        // does not pass through it and does not trigger a reload.
        spinnerPaymentTypes.post(new Runnable() {
            @Override
            public void run() {
                spinnerPaymentTypes.setSelection(0);
                spinnerPaymentTypes.setOnItemSelectedListener(paymentTypeSpinnerListener);
            }

        });
        // Starts unfiltered, matching the spinner's position 0.
        hostActivity.setSelectedPaymentMethod(null);
    }

    /**
     * Expects the "user" extra to hold a User. If the user's active role has an active
     * start_cashier_worktime permission that does not require confirmation, the cashier shift
     * starts at once. Otherwise a lock pattern prompt opens, and startUserWorkFromIntent finishes
     * the same steps with the user carried in "bundle_user_popup_tab".
     */
    public final void startCashierFromIntent(Intent data) {
        User user = (User) data.getSerializableExtra("user");
        UserRoles role = UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + user.getId().toString() + "\"", null);
        TerminalPermission permission = PBLDbUtils.getPermission("start_cashier_worktime", "User", role);
        if (permission != null && !permission.isAlwaysConfirm() && permission.isActive()) {
            CashReportDriverStartAsync.startDriverReportOnline(getApp(), getBistroActivity(), PBLDateUtils.getDate().getTime(), user);
            getApp().setCurrentCashier(user);
            PBLDbUtils.onWorkStarted(user, WorkTime.WorkType.cashier, getApp());
            getBistroActivity().updateCashier(user);
            getBistroActivity().updateCashierButton(userCashierImage, userCashierText);
        } else {
            Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_start_work_cashier),
                    null, "start_cashier_worktime", "User");
            intent.putExtra("work_type", WorkTime.WorkType.other);
            intent.putExtra("bundle_user_popup_tab", user);
            handleUserStartWork(intent);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            // The host must be a DeliverySettlementActivity, or this cast throws.
            this.hostActivity = (DeliverySettlementActivity) getActivity();
        }
    }

    @Override
    public void onDeliverySettlementReceived(LoadDeliverySettlementTask.LoadDeliverySettlementTaskResponse response) {
        // Pages can arrive after the fragment has detached or been removed, so each guard drops
        // the response without touching views.
        if (getBistroActivity() == null) {
            return;
        }
        if (getBistroActivity().getOrderDelivers() == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // A clearing response empties both the activity's loaded orders and the grouping map; the
        // header list is rebuilt by groupOrdersByDelivery anyway.
        if (response.clearList) {
            getBistroActivity().getOrderDelivers().clear();
            orderAndDeliveryMap.clear();
        }
        //group arived orders by delivery
        groupOrdersByDelivery(response.ordersDelivered);
        getBistroActivity().getOrderDelivers().addAll(response.ordersDelivered);
        adapter.notifyDataSetChanged();
        listView.closeOpenedItems();
        // Moves the paging offset forward by 30 for the next request; onCreateView of the list
        // fragments resets it to 0.
        getBistroActivity().offset = getBistroActivity().offset + 30;
        getBistroActivity().hasNextPage = response.hasNextPage;
        hideProgressLayout(listView);
        expandAllGroups();
        disableGroupClick();
        // keep only the orders to deliver that are still in the loaded list
        Iterator<Order> iOrders = getBistroActivity().getOrdersToDelivery().iterator();
        while (iOrders.hasNext()) {
            Order order = iOrders.next();
            if (!getBistroActivity().getOrderDelivers().contains(order)) {
                iOrders.remove();
            }
        }
        // With nothing left to deliver, the current-list fragment's bottom layout is hidden if
        // that fragment and its view exist.
        if (getBistroActivity().getOrdersToDelivery().isEmpty()) {
            Fragment orderDeliveryList = getBistroActivity().getSupportFragmentManager().findFragmentByTag(CurrentDeliveryListFragment.class.getSimpleName());
            if (orderDeliveryList != null) {
                CurrentDeliveryListFragment currFrag = (CurrentDeliveryListFragment) orderDeliveryList;
                if (currFrag.getBottomLayout() != null) {
                    currFrag.getBottomLayout().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public DeliverySettlementActivity getBistroActivity() {
        return hostActivity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.hostActivity = null;
    }

    /**
     * Completes the cashier start after the lock pattern, using the same steps as the direct
     * branch of startCashierFromIntent.
     */
    public final void startUserWorkFromIntent(Intent data) {
        User user = (User) data.getSerializableExtra("bundle_user_popup_tab");
        CashReportDriverStartAsync.startDriverReportOnline(getApp(), getBistroActivity(), PBLDateUtils.getDate().getTime(), user);
        getApp().setCurrentCashier(user);
        PBLDbUtils.onWorkStarted(user, WorkTime.WorkType.cashier, getApp());
        getBistroActivity().updateCashier(user);
        getBistroActivity().updateCashierButton(userCashierImage, userCashierText);
    }

    public final void setDriversOnAdapter(ArrayList<DriverCoordinates> drivers) {
        driverMapAdapter.setDrivers(drivers);
    }

    @Override
    public void onDriverClick() {
        ((DeliverySettlementActivity) requireActivity()).onSecondaryFilterSelected(3);
    }

    public final void applySelectedDriver() {
        // Applies the position chosen in selectUser, then attaches the listener, so setting the
        // position does not pass through the listener.
        spinnerDrivers.setSelection(onUserSelectedListener.getSelectedPos());
        spinnerDrivers.setOnItemSelectedListener(onUserSelectedListener);
    }

    /**
     * Picks the initial driver filter position. isEditAllowed is true when the cashier's
     * change_filter permission is missing, requires confirmation or is inactive. The on-the-way
     * and settled lists preselect the current cashier only when a role exists that is not owner,
     * admin or manager and isEditAllowed holds; otherwise, and for the other list types, position
     * 0 is used.
     */
    public void selectUser() {
        UserRoles role = null;
        boolean isEditAllowed = false;
        if (getCurrentCashier() != null) {
            role = UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + getCurrentCashier().getId().toString() + "\"", null);
            TerminalPermission permission = PBLDbUtils.getPermission("change_filter", "Delivery", role);
            if (permission == null || permission.isAlwaysConfirm() || !permission.isActive()) {
                isEditAllowed = true;
            }
        }
        if (this instanceof OnTheWayDeliveryListFragment || this instanceof SettledDeliveryListFragment) {
            if (role == null || TerminalPermission.RoleName.owner.name().equals(role.getRoleName())
                    || TerminalPermission.RoleName.admin.name().equals(role.getRoleName())
                    || TerminalPermission.RoleName.manager.name().equals(role.getRoleName())
                    || !isEditAllowed) {
                onUserSelectedListener.onChangeConfirmed(0);
                return;
            }
            // indexOf gives -1 when the cashier is not in the filter list, and that value is
            // passed on unchanged.
            int index = userFilterList.indexOf(getCurrentCashier());
            onUserSelectedListener.onChangeConfirmed(index);

        } else if (this instanceof CurrentDeliveryListFragment) {
            onUserSelectedListener.onChangeConfirmed(0);
            return;
        } else if (this instanceof CanceledDeliveryListFragment) {
            onUserSelectedListener.onChangeConfirmed(0);
            return;
        } else if (this instanceof NotDeliveredDeliveryListFragment) {
            onUserSelectedListener.onChangeConfirmed(0);
        }
    }

    /**
     * Sort order: deliveries with a driver first, then unfinished ones (no end time) before
     * finished ones. Unfinished ones go by latest start first, with a missing start last; finished
     * ones go by latest end first. Example: two finished deliveries ending at 12:00 and 10:00 give
     * compare(10:00, 12:00) > 0, so the 12:00 one comes first.
     */
    public static class DeliveryComparator implements Comparator<Delivery> {
        public int compare(Delivery delivery1, Delivery delivery2) {
            //gather those without driver to the end
            if (delivery1.getDriver() == null && delivery2.getDriver() == null) {
                return 0;
            }
            if (delivery1.getDriver() != null && delivery2.getDriver() == null) {
                return -1;
            }
            if (delivery1.getDriver() == null && delivery2.getDriver() != null) {
                return 1;
            }
            //group further by active deliveries and sort within
            if (delivery1.getEndsAt() == null) {
                // Unfinished deliveries come before finished ones. Among unfinished ones, a missing
                // start time sorts after a present one.
                if (delivery2.getEndsAt() != null) {
                    return -1;
                } else if (delivery1.getStartsAt() == null || delivery2.getStartsAt() == null) {
                    return delivery1.getStartsAt() == null ? (delivery2.getStartsAt() == null ? 0 : 1) : -1;
                } else {
                    // Reversed arguments give descending start time.
                    return delivery2.getStartsAt().compareTo(delivery1.getStartsAt());
                }
            } else {
                if (delivery2.getEndsAt() == null) {
                    if (delivery2.getStartsAt() == null || delivery1.getStartsAt() == null || delivery1.getEndsAt() != null) {
                        // delivery1 has an end time in this branch, so an ended delivery always
                        // sorts after an unfinished one.
                        return 1;
                    } else {
                        return delivery2.getStartsAt().compareTo(delivery1.getStartsAt());
                    }
                } else {
                    return delivery2.getEndsAt().compareTo(delivery1.getEndsAt());
                }
            }
        }
    }
}
