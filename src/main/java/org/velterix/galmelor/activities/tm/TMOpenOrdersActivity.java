/*
 * Shows the open orders list, or in cart mode (category position 2) the incoming carts, and acts
 * on them: opening, paying, holding, taking over, removing, closing paid orders and submitting
 * carts. Loading goes through loadOrders, which picks fetchOrders or fetchCarts and pages ten rows
 * at a time. Results come back through onOrdersLoaded or onCartLoaded into the adapter's list.
 * Filter state lives in the creator, category and secondary filter fields, and each fetch reads
 * them at call time. Removal and takeover both start a GetSafeFullOrderTask whose result lands in
 * onGetSafeFullOrder, where the extras bundle tells the two apart, and in cart mode a
 * single-thread timer refetches carts every twenty seconds until onDestroy stops it.
 */
package org.velterix.galmelor.activities.tm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.RefundSettings;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.OnClosePaidOrdersListener;
import com.galmelor.poslib.interfaces.OnLoadCartListener;
import com.galmelor.poslib.tasks.CartGetTask;
import com.galmelor.poslib.tasks.ClosePaidOrdersTask;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.activities.viewmodels.TMOpenOrdersViewModel;
import org.velterix.galmelor.adapters.tm.TMOpenOrdersAdapter;
import org.velterix.galmelor.fragments.dialogs.CalculateActiveOrdersDialog;
import org.velterix.galmelor.fragments.dialogs.ClosePaidOrdersWarningDialog;
import org.velterix.galmelor.fragments.dialogs.GlovoAlertPopup;
import org.velterix.galmelor.fragments.dialogs.RefundDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TakeoverOrderDialogFragment;
import org.velterix.galmelor.fragments.dialogs.tm.TMOpenOrdersFiltersDialogFragment;
import org.velterix.galmelor.fragments.dialogs.tm.TMRecentOrdersStatusDialogFragment;
import org.velterix.galmelor.interfaces.BlockClientInterface;
import org.velterix.galmelor.interfaces.OnBlockClientListener;
import org.velterix.galmelor.interfaces.OnClosePaidOrdersWarningDialogListener;
import org.velterix.galmelor.interfaces.OnGetSafeFullOrderListener;
import org.velterix.galmelor.interfaces.OnOpenOrderViewListener;
import org.velterix.galmelor.interfaces.OnRefundNoteAdded;
import org.velterix.galmelor.interfaces.OnRemoveOrderConfirmation;
import org.velterix.galmelor.interfaces.OnRemoveOrderListener;
import org.velterix.galmelor.interfaces.tm.OnTMLoadOrdersListener;
import org.velterix.galmelor.tasks.BlockClientTask;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;
import org.velterix.galmelor.tasks.SendProgressStatusTask;
import org.velterix.galmelor.tasks.carts.CartSubmitTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardRevertPaymentAsyncTask;
import org.velterix.galmelor.tasks.orders.GetOpenOrdersTMTask;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBUtils;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderTableWelroRia;

/**
 * Implements the listener of each task and dialog it starts, so results reach this activity by
 * callback rather than by return value.
 */
public class TMOpenOrdersActivity extends BaseOrderActivity implements OnTMLoadOrdersListener,
        OnOpenOrderViewListener,
        OnGetSafeFullOrderListener, OnRemoveOrderConfirmation, OnRefundNoteAdded,
        OnLoadCartListener, BlockClientInterface,
        OnBlockClientListener, OnClosePaidOrdersWarningDialogListener, OnClosePaidOrdersListener,
        SearchView.OnQueryTextListener,
        OnRemoveOrderListener {

    /**
     * Delay in milliseconds between the end of one cart refresh run and the start of the next,
     * used by startRefreshCarts with scheduleWithFixedDelay; the first run starts at once.
     */
    public static final int REFRESH_CARTS_TIME = 20 * 1000;
    /**
     * Creator filter: 0 limits the active orders calculation to the current cashier (see the more
     * menu), and 1 is the all-orders case that areAllOrdersShown reports.
     */
    public int selectedCreatorPosition;
    /**
     * Category filter; 1 turns on the long-term flag and 2 switches to cart mode, where carts are
     * fetched instead of orders and the search box and more icon are hidden.
     */
    public int selectedCategoryPosition;
    /**
     * Set to 7 or 8 in onCreate; it is one fewer when the delivery settlement module is off,
     * matching getSelectedTargetFilter, which drops delivery in that case.
     */
    public int targetFilterCount;

    /**
     * Its list holds orders or carts depending on the mode; the load callbacks clear and append to
     * that list directly.
     */
    public TMOpenOrdersAdapter adapter;
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.search_view)
    SearchView searchView;
    @BindView(R.id.open_order_more)
    View openOrderMoreIcon;
    public LinearLayoutManager layoutManager;
    /**
     * Number of selected rooms including the no-room entry; secondary positions 1 through
     * roomsCount are rooms, and the target positions start after them.
     */
    public int roomsCount;

    public GetOpenOrdersTMTask getOpenOrdersTask;
    public CartGetTask cartGetTask;
    /**
     * Zero-based index of the last page loaded, at ten rows per page; reset to 0 when the list is
     * reset and raised by the scroll listener.
     */
    public int page = 0;
    /**
     * Set before a scroll-triggered page load and cleared in both load callbacks, so one scroll
     * past the end asks for one page only.
     */
    public boolean isLoading = false;
    public PopupMenu moreMenu;
    /**
     * The order the remove flow is working on; it is set before any dialog or lock pattern so
     * approve and onRemoveOrderConfirmed can reach it after the round trip.
     */
    public Order orderToRemove;
    public boolean longTerm = false;

    public CartSubmitTask cartSubmitTask;
    public ClosePaidOrdersTask closePaidOrdersTask;
    /**
     * True when the order being removed is also the current order; the step that deactivateOrder
     * posts then broadcasts the removal and clears the flag.
     */
    public boolean removeOrderPending;
    public BlockClientTask blockClientTask;
    public SendProgressStatusTask sendProgressStatusTask;
    /**
     * Order handed back to the caller by prepareOrderToPass when the activity finishes.
     */
    public Order selectedOrder;
    public LoyaltyCardRevertPaymentAsyncTask loyaltyCardRevertTask;
    /**
     * Rooms and targets share one index space in this list (see getSelectedRoomFilter), while in
     * cart mode its first entry picks the cart status. It is restored from preferences as a JSON
     * array and defaults to [0].
     */
    protected ArrayList<Integer> selectedSecondaryFilters = new ArrayList<>();

    /**
     * Created by startRefreshCarts only in cart mode; both fields stay null in other modes, and
     * stopRefreshCarts checks for that.
     */
    public ScheduledExecutorService refreshExecutor;
    public ScheduledFuture refreshFuture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tm_open_orders);
        // Binding must happen before setSelectedCategoryPosition below, because that method
        // changes the visibility of bound views.
        ButterKnife.bind(this);
        ((TextView) findViewById(R.id.navigation_title)).setText(getString(R.string.tm_open_orders_title));
        recyclerView.setHasFixedSize(true);

        // Opens straight into cart mode with status filter 0; the saved filter preferences are not
        // read on this path.
        if (getIntent().getBooleanExtra("bundle_open_carts", false)) {
            setSelectedCategoryPosition(2);
            selectedSecondaryFilters.add(0);
        } else {
            // A failure while reading preferences is only logged; fields set before the failure
            // keep their new values and the rest keep their defaults.
            try {
                selectedCreatorPosition = PBLPreferencesUtils.getTMOpenOrdersSelectedCreatorPosition(0);
                setSelectedCategoryPosition(PBLPreferencesUtils.getTMOpenOrdersSelectedCategoryPosition(0));

                // Category 1 turns on the long-term flag that fetchOrders hands to its task; any
                // other category turns it off.
                if (selectedCategoryPosition == 1) {
                    int endOfDayOffset = getApp().getCurrentLocation().getEndOfDayOffset();
                    Calendar calendar = Calendar.getInstance();

                    calendar.setTime(PBLDateUtils.getDate());
                    calendar.set(Calendar.HOUR_OF_DAY, 24);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.add(Calendar.HOUR_OF_DAY, endOfDayOffset);
                    setLongTerm(true);
                } else {
                    setLongTerm(false);
                }
                Gson gson = new Gson();
                // The stored JSON array replaces the default list, and "[0]" is used when nothing
                // is stored.
                selectedSecondaryFilters = gson.fromJson(PBLPreferencesUtils.getTMOpenOrdersSelectedSubCategoryPosition("[0]"), new TypeToken<ArrayList<Integer>>() {
                }.getType());
            } catch (Exception e) {
                Log.e(BistroActivity.LOG_TAG, e.toString(), e);
            }
        }

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the cashier who is current at this moment.
        adapter = new TMOpenOrdersAdapter(this, getCurrentCashier());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        //checking data passed in intent
        String receivedClientName = getIntent().getStringExtra("bundle_client_name");
        // The query is set before the listener is attached a few lines below, so setQuery does not
        // start a load of its own; the first loadOrders picks the text up through getFilterBundle.
        if (receivedClientName != null) {
            //perform search
            searchView.setIconified(false);
            searchView.setQuery(receivedClientName, false);
            searchView.clearFocus();
        }
        searchView.setOnQueryTextListener(this);
        // Counted before the first load because the room and target filter helpers need it to
        // split the secondary positions.
        roomsCount = getApp().getSelectedRoomsWithNoRoom().size();
        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation())) {
            //if Delivery settlement module is DISABLED, "Delivery" filter is not shown
            targetFilterCount = 7;
        } else {
            targetFilterCount = 8;
        }
        // Cart mode starts the timer, whose first run fires at once and loads from page 0; the
        // other modes load the first order page straight away.
        if(selectedCategoryPosition == 2){
            startRefreshCarts();
        } else {
            loadOrders(getFilterBundle());
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_reload_open_orders");
        filter.addAction("action_refresh_cart");

        // Both actions ask for a reload of the rows already loaded; see reloadReceiver.
        ContextCompat.registerReceiver(this, reloadReceiver, filter, ContextCompat.RECEIVER_EXPORTED);

        setupMoreMenu();
    }

    @Override
    public void onDestroy() {
        // Each task is unsubscribed so it does not call back into the destroyed activity; the cart
        // timer is then stopped and the receiver unregistered before super.onDestroy.
        if (getOpenOrdersTask != null) {
            getOpenOrdersTask.unsubscribe();
        }
        if (cartGetTask != null) {
            cartGetTask.unsubscribe();
        }
        if (cartSubmitTask != null) {
            cartSubmitTask.unsubscribe();
        }
        if (closePaidOrdersTask != null) {
            closePaidOrdersTask.unsubscribe();
        }
        if (blockClientTask != null) {
            blockClientTask.unsubscribe();
        }
        if (sendProgressStatusTask != null) {
            sendProgressStatusTask.unsubscribe();
        }
        if (loyaltyCardRevertTask != null) {
            loyaltyCardRevertTask.unsubscribe();
        }
        stopRefreshCarts();
        unregisterReceiver(reloadReceiver);
        super.onDestroy();
    }

    @OnClick(R.id.open_order_back)
    public void onBackIconClick(){
        onBackPressed();
    }

    @OnClick(R.id.open_order_filters)
    public void openOrderFiltersClick() {
        TMOpenOrdersFiltersDialogFragment dialog = new TMOpenOrdersFiltersDialogFragment();
        dialog.showAllowingStateLoss(getSupportFragmentManager(), TMOpenOrdersFiltersDialogFragment.class.getSimpleName());
    }

    @OnClick(R.id.open_order_more)
    public void openOrderMoreClick() {
        // The first menu entry is hidden in cart mode and shown in the other modes.
        moreMenu.getMenu().getItem(0).setVisible(selectedCategoryPosition != 2);
        moreMenu.show();
    }

    private void setupMoreMenu() {
        moreMenu = new PopupMenu(this, openOrderMoreIcon);
        moreMenu.getMenuInflater().inflate(R.menu.tm_menu_open_orders, moreMenu.getMenu());
        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.calc_active_orders:
                        CalculateActiveOrdersDialog calculateActiveOrdersDialog = new CalculateActiveOrdersDialog();
                        Bundle settleArgs = new Bundle();
                        // The dialog gets a cashier_id only with creator filter 0; with other
                        // creator filters no cashier is passed.
                        if (selectedCreatorPosition == 0) {
                            settleArgs.putSerializable("cashier_id", getCurrentCashier());
                        }
                        showDialogFragment(calculateActiveOrdersDialog, settleArgs);
                        break;
                    case R.id.close_paid:
                        ClosePaidOrdersWarningDialog warningDialog = new ClosePaidOrdersWarningDialog();
                        Bundle args = new Bundle();
                        // Tells the warning dialog whether creator filter 1, all orders, is
                        // active.
                        args.putBoolean("bundle_all_orders_shown", areAllOrdersShown());
                        showDialogFragment(warningDialog, args);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    public BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if ("action_reload_open_orders".equals(intent.getAction())) {
                if (selectedCategoryPosition != 2) {
                    // Re-reads all rows loaded so far in one request: with page 2 this asks for
                    // offset 0 and limit 30 and replaces the list, so the scroll depth is kept.
                    // Each action is ignored while the other mode is active.
                    fetchOrders(getFilterBundle(), true, 0, (page + 1) * 10);
                }
            } else if ("action_refresh_cart".equals(intent.getAction())) {
                if (selectedCategoryPosition == 2) {
                    // Like the orders branch, this refresh re-reads every page loaded so far as a
                    // single request from page 0 with a reset list.
                    fetchCarts(true, 0, (page + 1) * 10);
                }
            }
        }
    };

    public void loadOrders(Bundle filterBundle) {
        loadOrders(filterBundle, false);
    }

    /**
     * resetList sets page back to 0 and makes the callback clear the list first; without it the
     * current page is appended. In cart mode the filter bundle is ignored because fetchCarts takes
     * no search text.
     */
    public void loadOrders(Bundle filterBundle, boolean resetList) {
        if (resetList) {
            page = 0;
        }

        if (getSelectedCategoryPosition() == 2) {
            fetchCarts(resetList, page, 10);
        } else {
            fetchOrders(filterBundle, resetList, page, 10);
        }


    }

    public final void fetchOrders(Bundle filterBundle, boolean resetList, int page, int limit) {
        // The cashier, room and target filters are computed by the OpenOrdersActivity helpers from
        // the current creator position, secondary filters and roomsCount each time; the result
        // arrives in onOrdersLoaded.
        getOpenOrdersTask = new GetOpenOrdersTMTask(page, limit, OpenOrdersActivity.getSelectedCashierFilter(getSelectedCreatorPosition(), getApp()), OpenOrdersActivity.getSelectedRoomFilters(selectedSecondaryFilters, roomsCount, getApp()), OpenOrdersActivity.getSelectedTargetFilters(selectedSecondaryFilters, roomsCount, getApp()), null, isLongTerm(), filterBundle, getApp(), getHandler(), resetList);
        getOpenOrdersTask.subscribe(this);
    }

    public final void fetchCarts(boolean resetList, int page, int limit) {
        // the first secondary filter selects the cart status, defaulting to position 0
        int statusPosition = 0;
        // Only 0, 1 and 2 are accepted as a status position; an empty list or any other first
        // value falls back to 0.
        if (!selectedSecondaryFilters.isEmpty() && selectedSecondaryFilters.get(0) > -1 && selectedSecondaryFilters.get(0) < 3) {
            statusPosition = selectedSecondaryFilters.get(0);
        }
        String state = PBLStringUtils.getOrderStatusText(statusPosition);
        // The offset is page * limit. Page 2 with limit 10 asks for carts from offset 20.
        // The refresh timer calls this on its own thread too, so the task just made is the one
        // started, not whatever the field holds by then.
        CartGetTask task = new CartGetTask(limit, page * limit, state, getApp(), getHandler(), resetList);
        cartGetTask = task;
        task.subscribe(this);
    }

    /**
     * Converts room filter position from multi-menu to Room. Returns null if the tables module is disabled
     * or the position is outside the room range.
     *
     * @param roomFilterPosition - position of selected filter
     * @return proper Room
     */
    public static Room getSelectedRoomFilter(int roomFilterPosition, int rooms, GalmelorApplication application) {
        Room room = null;

        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, application.getCurrentLocation())) {
            // Positions 1 through rooms map to list index position - 1. With 3 rooms, position 2
            // gives the second room, and positions 0 or 4 give null. The room set is copied into a
            // new list on each call so it can be indexed.
            if ((roomFilterPosition > 0) && (roomFilterPosition < rooms + 1)) {
                room = new ArrayList<>(application.getSelectedRoomsWithNoRoom()).get(roomFilterPosition - 1);
            }
        }
        return room;
    }

    /**
     * Converts target filter from multi-menu to {@link Target}.
     *
     * @param targetFilterPosition - position of selected filter
     * @return proper Target
     */
    public static Target getSelectedTargetFilter(int targetFilterPosition, int rooms, GalmelorApplication application) {
        Target target = null;
        // Target entries follow the rooms, starting at rooms + 1. With delivery settlement on,
        // rooms + 1 is delivery and rooms + 6 is preorder; with it off, delivery is dropped and
        // each later target moves up one place. With 2 rooms, position 4 is takeout when the
        // module is on and reservation when it is off; positions in range with no match give null.
        if (targetFilterPosition >= 1 + rooms && targetFilterPosition < 8 + rooms) {
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, application.getCurrentLocation())) {
                if (targetFilterPosition == 1 + rooms) {
                    target = Target.delivery;
                } else if (targetFilterPosition == 2 + rooms) {
                    target = Target.takeout;
                } else if (targetFilterPosition == 3 + rooms) {
                    target = Target.reservation;
                } else if (targetFilterPosition == 4 + rooms) {
                    target = Target.long_term;
                } else if (targetFilterPosition == 5 + rooms) {
                    target = Target.catering;
                } else if (targetFilterPosition == 6 + rooms) {
                    target = Target.preorder;
                }
            } else {
                if (targetFilterPosition == 1 + rooms) {
                    target = Target.takeout;
                } else if (targetFilterPosition == 2 + rooms) {
                    target = Target.reservation;
                } else if (targetFilterPosition == 3 + rooms) {
                    target = Target.long_term;
                } else if (targetFilterPosition == 4 + rooms) {
                    target = Target.catering;
                } else if (targetFilterPosition == 5 + rooms) {
                    target = Target.preorder;
                }
            }
        }
        return target;
    }

    @Override
    public void onOrdersLoaded(List<Order> orders, boolean loadingAll) {
        // loadingAll is the resetList flag handed to the task, so a reload or a new search
        // replaces the rows instead of appending to them.
        if (loadingAll) {
            adapter.getOrdersList().clear();
        }
        adapter.getOrdersList().addAll(orders);
        adapter.notifyDataSetChanged();
        isLoading = false;
    }

    @Override
    public void onCartLoaded(List<Cart> carts, boolean loadingAll) {
        // Once stopRefreshCarts has cancelled the timer, a cart result that still arrives is
        // dropped and the adapter is left untouched.
        if(refreshFuture != null && refreshFuture.isCancelled()){
            return;
        }
        if (loadingAll) {
            adapter.getOrdersList().clear();
        }
        adapter.getOrdersList().addAll(carts);
        adapter.notifyDataSetChanged();
        isLoading = false;
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // The next page loads only when the last row is visible and the list holds at least
            // (page + 1) * 10 rows, which means the last page came back full. With page 0 and 10
            // rows the next call asks for page 1; with 7 rows nothing more is fetched.
            if (!isLoading && (visibleItemCount + firstVisibleItemPosition >= totalItemCount) && firstVisibleItemPosition >= 0 && totalItemCount >= (page + 1) * 10) {
                isLoading = true;
                ++page;
                loadOrders(getFilterBundle());
            }
        }
    };

    @Override
    public void onOrderClicked(Order order, int position) {
        // A non-null code from getNumber turns the click into assigning that code to this order,
        // and the rest of the method is skipped.
        String code = getNumber();
        if (code != null) {
            // Assign the scanned code to this order, clearing it from any other open order.
            if (getCurrentOrder() != null)
                getCurrentOrder().setCode(null);
            try {
                // First clears the code from every active, non-history order that holds it, so the
                // code stays on one order only; single quotes are doubled to fit inside the SQL
                // string literal. Both updates mark the rows unsynced.
                WelroRiaUpdateBuilder clearCodeBuilder = new WelroRiaUpdateBuilder();
                clearCodeBuilder.putNull("code")
                        .put("is_synced", Boolean.FALSE)
                        .put("updated_at", PBLDateUtils.getDate());
                OrderTableWelroRia.update(clearCodeBuilder, "active=1 AND is_history=0 AND code='" + code.replace("'", "''") + "'");

                WelroRiaUpdateBuilder setCodeBuilder = new WelroRiaUpdateBuilder();
                setCodeBuilder.put("code", code)
                        .put("is_synced", Boolean.FALSE)
                        .put("updated_at", PBLDateUtils.getDate());
                order.update(setCodeBuilder);

                showToast(R.string.code_assign_success, 0, new Object[0]);
                finish();
            } catch (SQLException e) {
                Log.e(LOG_TAG, e.toString(), e);
            }
            return;
        }
        // Paid orders: with open-order behaviour 0, the history details open in settings and this
        // activity closes with the paid-order result; otherwise the order is marked taken.
        if (Status.paid == order.getStatus()) {
            selectedOrder = order;
            if (PBLPreferencesUtils.getOpenOrderBehaviour(0) == 0) {
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                prepareCurrentOrderToPass(intent);
                prepareBeanToPass(intent, order, "tag_fragment_settings_order_history_details", PBLCommunicationUtils.getOrderHistoryToDetailsKey(order.getId()));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                finishWithResultOkPaidOrder();
            } else {

                // The old status is kept for SendProgressStatusTask. A driver is removed unless
                // the target is delivery, and the row is marked unsynced before the list reloads
                // from page 0.
                ProgressStatus oldStatus = order.getProgressStatus();
                ProgressStatus newStatus = ProgressStatus.taken;
                order.setProgressStatus(newStatus);
                order.setUpdatedAt(PBLDateUtils.getDate());
                if(order.hasDriver() && order.getTarget() != Target.delivery){
                    order.setDriver(null);
                }
                WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
                builder.put("is_synced", Boolean.FALSE)
                        .put("updated_at", order.getUpdatedAt())
                        .put("driver_id", order.getDriver())
                        .put("progress_status", order.getProgressStatus());
                order.update(builder);
                loadOrders(getFilterBundle(), true);
                sendProgressStatusTask = new SendProgressStatusTask(this, order.getId(), oldStatus, newStatus);
                sendProgressStatusTask.subscribe(null);
                selectedOrder = null;
            }
        } else if (position == 2 || position == 3) {
            holdOrder(order, getCurrentCashier());
            loadOrders(getFilterBundle(), true);
        } else if (position == 1) {
            if (!PBLDateUtils.isOldDate()) {
                runTimeAlert(getApp());
                return;
            }
            // The current cashier becomes both the cashier and the user before the order is passed
            // to PaymentActivity; the result comes back to handleOpenPayment.
            order.setCashier(getCurrentCashier());
            order.setUser(getCurrentCashier());
            Intent intent = new Intent(TMOpenOrdersActivity.this, PaymentActivity.class);
            prepareBeanToPass(intent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), getClass().getSimpleName()));
            openActivityForResult(intent, PaymentActivity.class, this::handleOpenPayment);
        } else if (position == 4) {
            User cashier = getCurrentCashier();
            if (cashier != null) {
                // An order with no user is given the current cashier before it is returned; with
                // no logged cashier only a login reminder is shown.
                if (order.getUser() == null) order.setUser(cashier);
                selectedOrder = order;
                finishWithResultOk(true);
            } else {
                showToast(R.string.bistro_toast_cashier_login_reminder, 0, new Object[0]);
            }
        } else {
            final User cashier = getCurrentCashier();
            if (cashier != null) {
                if (order.getUser() == null) order.setUser(cashier);
                if (order.consistPayments()) {
                    // An order with payments can only be opened by its own cashier
                    if (cashier.equals(order.getUser())) {
                        selectedOrder = order;
                        finishWithResultOk(false);
                    } else {
                        showToast(R.string.bistro_error_order_takeover_payment, 2, new Object[0]);
                    }
                } else { // Order without payments
                    // Collective orders need no takeover
                    if (!cashier.equals(order.getUser()) && !order.isCollective()) {
                        showTakeoverDialog(order);
                    } else {
                        selectedOrder = order;
                        finishWithResultOk(false);
                    }
                }
            } else {
                showToast(R.string.bistro_toast_cashier_login_reminder, 0, new Object[0]);
            }
        }
    }


    @Override
    public void onRemoveOrderClicked(View v, Order order) {
        orderToRemove = order;
        // When a reason is required, removal waits for the refund dialog, which comes back through
        // refundNoteAdded; otherwise removeOrder runs at once.
        if(RefundSettings.askForReasonRejectOrder()){
            User orderCashier = getCurrentCashier();
            if(orderCashier != null){
                RefundDialogFragment.newInstance(order, this, orderCashier, orderCashier).show(getSupportFragmentManager(), RefundDialogFragment.class.getSimpleName());
            }else{
                showToast(R.string.bistro_toast_no_cashier, 2, new Object[0]);
            }
        } else {
            removeOrder(order);
        }
    }

    @Override
    public void refundNoteAdded(Order order, User orderCashier) {
        removeOrder(order);
    }

    @Override
    public void onRemoveOrderConfirmed(User cashier) {
        // A null cashier, for example from a pattern result that carries no user, stops the
        // removal with a toast.
        if (cashier == null) {
            showToast(R.string.bistro_toast_no_cashier, 2, new Object[0]);
            return;
        }
        // Marks the removal for a later broadcast when it targets the order that is currently
        // open.
        if (getCurrentOrder() != null && getCurrentOrder().equals(orderToRemove)) {
            removeOrderPending = true;
        }
        // While an earlier safe full order task is still running, this request is dropped without
        // a message.
        if (getGetSafeFullOrderTask() != null && !getGetSafeFullOrderTask().isFinished()) {
            return;
        }
        Bundle extras = new Bundle();
        // A user extra without the takeover key sends onGetSafeFullOrder down its removal branch.
        extras.putSerializable("user", cashier);
        if(orderToRemove.getRefundNote() != null){
            orderToRemove.getRefundNote().persistWithTime(PBLDateUtils.getDate());
        }
        setGetSafeFullOrderTask(new GetSafeFullOrderTask(orderToRemove, getApp(), extras, true));
        showLoadingDialog(getString(R.string.remove_order));
        getGetSafeFullOrderTask().subscribe(this);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        loadOrders(createFilterBundle(newText), true);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        loadOrders(createFilterBundle(query), true);
        return false;
    }

    public Bundle getFilterBundle() {
        if (searchView.getQuery() != null && searchView.getQuery().length() > 0) {
            return createFilterBundle(searchView.getQuery().toString());
        }
        return null;
    }

    public final Bundle createFilterBundle(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_filter", query);
        return bundle;
    }

    @Override
    public void onGetSafeFullOrder(Order fullOrder, Bundle extras) {
        if (fullOrder != null) {
            User loggedCashier = getApp().getCurrentCashier();
            // The extras tell the two flows apart: the takeover key comes from takeoverOrder and
            // the user from onRemoveOrderConfirmed. The loading dialog is hidden in every case,
            // including a null fullOrder.
            if (extras != null && extras.containsKey("action_takeover_snapshot") && loggedCashier != null) {
                selectedOrder = fullOrder;
                PBLDbUtils.takeoverOrder(loggedCashier, fullOrder, true, getApp());
                sendOrderThread(fullOrder, SendOrderType.TAKEOVER, PBLDateUtils.getDate());
                finishWithResultOk(true);
            } else if (extras != null) {
                User cashier = (User) extras.getSerializable("user");
                if (cashier != null) {
                    final Date updateDate = PBLDateUtils.getDate();

                    // Orders with loyalty-point items are not removed here. Otherwise deactivation
                    // runs on the thread pool unless shouldAddPaymentPoints returns true.
                    if (fullOrder.hasItemsWithPoints()) {
                        showToast(R.string.loyalty_card_remove_items_with_discount, 2, new Object[0]);
                    } else {
                        final boolean payedWithPoints = PBDbUtils.shouldAddPaymentPoints(fullOrder, getApp(), this, cashier);
                        if (!payedWithPoints)
                            getThreadPoolExecutor().submit(() -> deactivateOrder(fullOrder, cashier, updateDate));
                    }
                } else {
                    Log.e(LOG_TAG, "problem with retrieving user which remove order");
                }
            }
        }
        hideLoadingDialog();
    }

    /**
     * Runs on a pool thread. Marks the order inactive and deleted by the cashier, then sets the
     * remove kitchen status on every item and active set member; if any of them accepts, the
     * REMOVE send carries a pre-runnable that notifies the kitchen. All items share one kitchen
     * timestamp.
     */
    public final void deactivateOrder(Order fullOrder, User cashier, Date updateDate) {
        fullOrder.removeLoyaltyCard();
        if(fullOrder.getRefundNote() != null){
            fullOrder.getRefundNote().persistWithTime(PBLDateUtils.getDate());
        }
        fullOrder.setActive(false);
        fullOrder.setDeletedByUser(cashier);
        fullOrder.setUpdatedAt(updateDate);

        final Date kitchenDate = PBLDateUtils.getDate();
        boolean orderRemoved = false;
        for (OrderItem item : fullOrder.getOrderItems(true)) {
            if (item.setKitchenStatus(KitchenStatus.remove, getApp(), kitchenDate))
                orderRemoved = true;
            for (OrderItem i : item.getActiveSetMembers()) {
                if (i.setKitchenStatus(KitchenStatus.remove, getApp(), kitchenDate)) {
                    orderRemoved = true;
                }
            }
        }

        fullOrder.persistUserWhoRemovedToOrderItems(cashier);

        if (orderRemoved) {
            RunnableHolder holder = new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(fullOrder, true));
            sendOrderThread(fullOrder, SendOrderType.REMOVE, kitchenDate, holder, true);
        } else
            sendOrderThread(fullOrder, SendOrderType.REMOVE, kitchenDate, null, true);

        // Posted to the activity handler so the pending flag check and the broadcast run off the
        // pool thread.
        getHandler().post(() -> broadcastPendingRemoval(fullOrder));
    }

    private void broadcastPendingRemoval(Order fullOrder) {
        if (removeOrderPending) {
            broadcastOrderAction("action_sync_activity_remove_order", fullOrder);
            removeOrderPending = false;
        }
    }

    public final void broadcastOrderAction(String action, Order fullOrder) {
        Intent i = new Intent();
        i.setAction(action);
        // The extra key is the fixed prefix plus the action, so each action has its own key.
        prepareBeanToPass(i, fullOrder, "order_from_other_activity" + action, PBLCommunicationUtils.getPassOrderActivity(fullOrder.getId()));
        sendBroadcast(i);
    }

    @Override
    public boolean areAllOrdersShown() {
        // Creator position 1 is the all-orders filter.
        return getSelectedCreatorPosition() == 1;
    }

    public void setLongTerm(boolean longTerm) {
        this.longTerm = longTerm;
    }

    public boolean isLongTerm() {
        return longTerm;
    }

    public int getSelectedCategoryPosition() {
        return selectedCategoryPosition;
    }

    public int getSelectedCreatorPosition() {
        return selectedCreatorPosition;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSelectedCategoryPosition(int position) {
        this.selectedCategoryPosition = position;
        // Cart mode hides the search box and more icon but keeps their layout space (INVISIBLE,
        // not GONE).
        if(selectedCategoryPosition == 2){
            searchView.setVisibility(View.INVISIBLE);
            openOrderMoreIcon.setVisibility(View.INVISIBLE);
        } else {
            searchView.setVisibility(View.VISIBLE);
            openOrderMoreIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setSelectedCreatorPosition(int position) {
        this.selectedCreatorPosition = position;
    }

    public int getRoomsCount() {
        return roomsCount;
    }

    @Override
    public BistroActivity getBistroActivity() {
        return this;
    }

    @Override
    public TMOpenOrdersActivity getBaseOrderActivity() {
        return this;
    }

    @Override
    public boolean isMyOrder(Order order) {
        return false;
    }

    @Override
    public void onDeviceResult(String resultCode, Intent returnedIntent) {
        // not used
    }

    @Override
    public boolean shouldShowAlertsRed() {
        return false;
    }

    @Override
    public void openCartDetails(Intent data) {
        if(data == null){
            return;
        }
        Cart cart = (Cart) getApp().getPassableBean(data.getStringExtra("bundle_cart_id"));
        CartStatus status = (CartStatus) data.getSerializableExtra("cart_status");
        // A rejected cart from the glovo source shows an alert and is still submitted in the next
        // step.
        if (cart.getSource() == PushableAbstractBean.Source.glovo && status == CartStatus.rejected) {
            showDialogFragment(GlovoAlertPopup.getInstance(), new Bundle());
        }
        submitCart(cart, status, data);
    }

    @Override
    public void openOrderDetails(Intent data) {
        if (data != null) {
            // A remove request uses the order passed under bundle_order_id_to_remove when it
            // resolves, otherwise it keeps the earlier orderToRemove, and then enters the usual
            // remove flow.
            if (data.getAction() != null && data.getAction().equals("action_remove_order")) {
                User userWhichRemoveOrder = (User) data.getSerializableExtra("user");
                String orderUUID = data.getStringExtra("bundle_order_id_to_remove");
                if (orderUUID != null) {
                    Order orderToDetele = getApp().getPassableOrder(orderUUID);
                    if (orderToDetele != null) {
                        orderToRemove = orderToDetele;
                    }
                }
                onRemoveOrderClicked(null, orderToRemove);
            } else if (data.getAction() != null && data.getAction().equals("action_takeover_order")) {
                Order takeoverOrder = getApp().getPassableOrder(data.getStringExtra("bundle_order_id"));
                User cashier = (User) data.getSerializableExtra("user");
                onTakeoverOrder(takeoverOrder, cashier);
            } else if ("action_open_orders_client_filtered".equals(data.getAction())) {
                String clientNameToFilter = data.getStringExtra("bundle_client_name");
            }
        }
    }

    private void onTakeoverOrder(Order order, User cashier) {
        showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
        takeoverOrder(order, cashier);
    }

    private void submitCart(Cart cart, CartStatus status, Intent data) {
        // The action defaults to 4 when no extra is given. The block listener is passed only when
        // bundle_block_client is present; otherwise null is given.
        int action = 4;
        if (data.hasExtra("open_order_cart_action")) {
            action = data.getIntExtra("open_order_cart_action", 4);
        }
        User selectedUser = (User) data.getSerializableExtra("user");
        cartSubmitTask = new CartSubmitTask(selectedUser, cart, status, action, data.hasExtra("bundle_block_client") ? this : null, this, getHandler());
        cartSubmitTask.subscribe(this);
    }

    @Override
    public void takeoverOrder(Intent data) {
        if(data == null){
            return;
        }
        Order takeoverOrder = getApp().getPassableOrder(data.getStringExtra("bundle_order_id"));
        User cashier = (User) data.getSerializableExtra("user");
        onTakeoverOrder(takeoverOrder, cashier);
    }

    public void takeoverOrder(Order order, User cashier) {
        // A running safe full order task blocks the takeover with a failure toast. The cashier
        // argument is not passed on, and onGetSafeFullOrder takes over with the application's
        // current cashier.
        if (getGetSafeFullOrderTask() != null && !getGetSafeFullOrderTask().isFinished()) {
            showToast(R.string.takeover_order_taking_over_failure, 2, new Object[0]);
            return;
        }
        Bundle extras = new Bundle();
        extras.putBoolean("action_takeover_snapshot", true);
        setGetSafeFullOrderTask(new GetSafeFullOrderTask(order, getApp(), extras));
        showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
        getGetSafeFullOrderTask().subscribe(this);
    }

    @Override
    public void blockClient(Cart cart) {
        // The block result comes back through onSuccess or onError.
        blockClientTask = new BlockClientTask(cart.getUser(), cart, true);
        blockClientTask.subscribe(this);
    }

    @Override
    public void onSuccess(Cart cart, boolean success) {
        showToast(R.string.client_blocked, 0, new Object[0]);
    }

    @Override
    public void onError(Cart cart) {
        showToast(R.string.client_blocked_error, 0, new Object[0]);
    }

    private void showTakeoverDialog(Order order) {
        TakeoverOrderDialogFragment dialog = new TakeoverOrderDialogFragment();
        setBistroDialogFragment(dialog);
        Bundle args = new Bundle();
        prepareBeanToPass(args, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), OpenOrdersActivity.class.getSimpleName() + "_onOrderClicked"));
        showDialogFragment(dialog, args);
    }

    public void prepareOrderToPass(Bundle resultIntent) {
        // Nothing is added when no order was selected, so the caller then gets a result without an
        // order.
        if (selectedOrder != null) {
            prepareBeanToPass(resultIntent, selectedOrder, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(selectedOrder.getId(), OpenOrdersActivity.class.getSimpleName()));
        }
    }

    /**
     * openNewOrder adds the full-order flag; both finish methods return RESULT_OK but under
     * different actions.
     */
    public void finishWithResultOk(boolean openNewOrder) {
        Bundle resultIntent = new Bundle();
        prepareOrderToPass(resultIntent);
        if (openNewOrder) {
            resultIntent.putBoolean("bundle_full_order", true);
        }
        finishWithResult(Activity.RESULT_OK, "action_activity_previous_orders", resultIntent);
    }

    public void finishWithResultOkPaidOrder() {
        Bundle resultIntent = new Bundle();
        prepareOrderToPass(resultIntent);
        resultIntent.putBoolean("bundle_full_order", true);
        finishWithResult(Activity.RESULT_OK, "action_card_paid", resultIntent);
    }

    @Override
    public void reloadContent(String type, Order order) {
        if ("action_disabled_module".equals(type)) {
            // A module change can alter the room list, so the count used to split filter positions
            // is refreshed; the list itself is not reloaded here.
            roomsCount = getApp().getSelectedRoomsWithNoRoom().size();
        }
    }

    @Override
    public void onKitchenAlertClicked() {

    }

    public void setSelectedSubCategoryPosition(ArrayList<Integer> selectedPositions) {
        selectedSecondaryFilters = selectedPositions;
    }

    public ArrayList<Integer> getSelectedSubCategoryFilters() {
        return selectedSecondaryFilters;
    }

    @Override
    public TMOpenOrdersViewModel getViewModel() {
        // A ViewModelProvider scoped to this activity returns the same instance on every call.
        return new ViewModelProvider(this).get(TMOpenOrdersViewModel.class);
    }

    public void removeOrder(Order order){
        orderToRemove = order;
        // Orders with payments first go through the payment warning dialog, which answers through
        // approve or disapprove. Others need a lock pattern only when permission is required and
        // no pattern with this id is already open.
        if (order.consistPayments()) {
            PBUtils.showRemoveOrderWithPaymentDialog(this, this);
        } else {
            if (shouldAskForPermission("destroy", "Order", order.getTransactionId()) && !isLockPatternActive(19458)) {
                setLockPatternActive(true, 19458);
                Intent intent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_clear_order), null, "destroy", "Order", order.getTransactionId());
                prepareBeanToPass(intent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), OpenOrdersActivity.class.getSimpleName() + "_onRemoveOrderClicked"));
                openActivityForResult(intent, LockPatternActivity.class, this::handleRemoveUserResult, this::handleLockPatternCancel);
            } else {
                onRemoveOrderConfirmed(getCurrentCashier());
            }
        }
    }

    @Override
    public void approve() {
        // The same permission check as removeOrder, reached after the payment warning is approved.
        if (shouldAskForPermission("destroy", "Order", orderToRemove.getTransactionId()) && !isLockPatternActive(19458)) {
            setLockPatternActive(true, 19458);
            Intent intent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_clear_order), null, "destroy", "Order", orderToRemove.getTransactionId());
            if (orderToRemove != null) {
                prepareBeanToPass(intent, orderToRemove, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(orderToRemove.getId(), OpenOrdersActivity.class.getSimpleName() + "_approve"));
                openActivityForResult(intent, LockPatternActivity.class, this::handleRemoveUserResult, this::handleLockPatternCancel);
            }
        } else {
            onRemoveOrderConfirmed(getCurrentCashier());
        }
    }

    @Override
    public void disapprove() {

    }

    private void handleRemoveUserResult(Intent data) {
        if (data != null) {
            // Only a non-null result confirms the removal, and the cashier is the user returned by
            // the pattern screen.
            User cashier = (User) data.getSerializableExtra("user");
            onRemoveOrderConfirmed(cashier);
            // The lock flag is released here once the pattern result is handled.
            setLockPatternActive(false, 19458);
        }
    }

    private void handleLockPatternCancel(Intent data) {
        // Cancelling releases the flag so the pattern can be asked for again.
        setLockPatternActive(false, 19458);
    }

    @Override
    public void onClosePaidOrdersConfirmed(Set<ClosePaidOrdersTask.ClosePaidOrdersOptions> options) {
        showLoadingDialog(getString(R.string.please_wait));
        closePaidOrdersTask = new ClosePaidOrdersTask(OpenOrdersActivity.getSelectedCashierFilter(getSelectedCreatorPosition(), getApp()), OpenOrdersActivity.getSelectedRoomFilters(selectedSecondaryFilters, roomsCount, getApp()), OpenOrdersActivity.getSelectedTargetFilters(selectedSecondaryFilters, roomsCount, getApp()), options, getApp());
        closePaidOrdersTask.subscribe(this);
    }

    @Override
    public void onOrderStatusClicked(View v, Order order) {
        User cashier = getCurrentCashier();
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation())) {
            // Acts only when the kitchen module is on. Another cashier's non-collective order
            // opens the takeover dialog unless it is paid, in which case nothing happens.
            // Otherwise an unowned unpaid order is given the current cashier and the status dialog
            // opens.
            if (cashier != null && !cashier.equals(order.getUser()) && !order.isCollective()) {
                if (Status.paid != order.getStatus()) {
                    showTakeoverDialog(order);
                }
            } else {
                if (order.getUser() == null && Status.paid != order.getStatus()) {
                    order.setUser(cashier);
                }
                TMRecentOrdersStatusDialogFragment fragment = new TMRecentOrdersStatusDialogFragment();
                Bundle args = new Bundle();
                prepareBeanToPass(args, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), TMOpenOrdersActivity.class.getSimpleName() + "_onOrderStatusClicked"));
                fragment.setArguments(args);
                fragment.show(getSupportFragmentManager(), TMRecentOrdersStatusDialogFragment.class.getSimpleName());
            }
        }
    }

    @Override
    public void onOrderTargetClicked(View v, Order order) {
        //not used
    }

    @Override
    public void logCashierDirectly(Intent data) {
        if (data == null) {
            return;
        }
        User cashier = (User) data.getSerializableExtra("user");
    }

    @Override
    public void onPaidOrderClosed(int result) {
        hideLoadingDialog();
        // After closing, a sync is requested by broadcast and the list reloads from page 0.
        sendBroadcast(new Intent("sync_on_demand"));
        loadOrders(getFilterBundle(), true);
    }

    @Override
    public void setLoyaltyCardRevertPaymentAsyncTask(LoyaltyCardRevertPaymentAsyncTask loyaltyCardRevertPaymentAsyncTask) {
        // Kept so onDestroy can unsubscribe it.
        this.loyaltyCardRevertTask = loyaltyCardRevertPaymentAsyncTask;
    }

    public void startRefreshCarts() {
        // Creates a new single-thread executor on each call. The fixed delay counts from the end
        // of a run, so runs never overlap.
        refreshExecutor = Executors.newScheduledThreadPool(1);
        refreshFuture = refreshExecutor.scheduleWithFixedDelay(refreshCartsRunnable, 0, REFRESH_CARTS_TIME, TimeUnit.MILLISECONDS);
    }

    public void stopRefreshCarts() {
        if(refreshFuture != null){
            // cancel(true) interrupts a fetch that is running, and the cancelled state also makes
            // onCartLoaded drop late results.
            refreshFuture.cancel(true);
        }
        if(refreshExecutor != null){
            refreshExecutor.shutdownNow();
        }
    }

    public Runnable refreshCartsRunnable = new Runnable() {
        @Override
        public void run() {
            // Reloads every cart page seen so far from offset 0, the same as the
            // action_refresh_cart broadcast, reading page from the timer thread.
            fetchCarts(true, 0, (page + 1) * 10);
        }
    };

}
