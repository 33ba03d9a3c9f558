/*
 * Shows a paged grid of orders beside a list of users and reassigns orders to the user the
 * operator taps. Tapping a user either toggles that user as the filter for the grid or, when
 * orders are selected or select-all is on, hands those orders to the tapped user through
 * changeUser, then reloads from the first page. loadOrders starts a LoadOrdersTask with the
 * current filter and offset, and onLoadOrdersListener merges its result into orders, stores
 * per-user counts in the users adapter and updates the select-all button and hint. Long-pressing a
 * user row starts a drag that carries a PassedObject. The state in orders, selectedOrders,
 * selectedUser and selectAllOrders is shared by these handlers and exposed through public getters
 * and setters.
 */
package org.velterix.galmelor.fragments.terminal.users;

import android.content.ClipData;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.users.OrdersRecyclerAdapter;
import org.velterix.galmelor.adapters.users.UsersAdapter;
import org.velterix.galmelor.fragments.terminal.users.drag.PassedObject;
import org.velterix.galmelor.interfaces.OnLoadOrdersListener;
import org.velterix.galmelor.tasks.LoadOrdersTask;

/**
 * Lets the user move orders to another user.
 */
public class OrderTransferFragment extends AbstractUsersFragment implements OnLoadOrdersListener {
    @BindView(R.id.orders)
    RecyclerView recyclerViewOrders;
    @BindView(R.id.users)
    ListView listViewUsers;
    @BindView(R.id.button_select_all)
    View buttonSelectAllOrders;
    @BindView(R.id.text_select_all)
    TextView textSelectUserToAssign;
    @Nullable @BindView(R.id.list_label)
    TextView listLabel;
    @Nullable @BindView(R.id.users_layout)
    View usersLayout;
    @Nullable @BindView(R.id.avatar_image)
    CircularImageView avatarImage;
    @Nullable @BindView(R.id.cashier_name)
    TextView cashierName;
    @Nullable @BindView(R.id.user_frame)
    View userFrame;
    @Nullable @BindView(R.id.frame)
    View frame;
    @Nullable @BindView(R.id.close_button)
    View close;

    /**
     * Orders shown in the grid; onLoadOrdersListener appends each page here and empties the list
     * first when the result asks for a clear.
     */
    public List<Order> orders = new ArrayList<>();
    /**
     * Orders picked by hand; when select-all is switched on in onSelectAllClicked it is filled
     * with every loaded order.
     */
    public final Set<Order> selectedOrders = new HashSet<>();
    public OrdersRecyclerAdapter ordersAdapter;
    public UsersAdapter usersAdapter;
    /**
     * User filter: when set, loads ask only for this user's orders and counts come from this
     * user's entry; null means all users. It starts as the activity's current cashier.
     */
    public User selectedUser;
    public GridLayoutManager layoutManager;
    /**
     * When true, a user tap or transferOrders acts on every loaded order (only the filter user's
     * orders when a filter is set) instead of on selectedOrders.
     */
    public boolean selectAllOrders = false;
    public GalmelorApplication app;
    public boolean hasMorePages = true;
    /**
     * Offset of the next page to request; reset to 0 on a refresh and raised by 30 after each
     * result.
     */
    public long ordersOffset;
    /**
     * Last started load; a next-page load starts only once this one is finished, and onDestroy
     * unsubscribes it.
     */
    public LoadOrdersTask ordersTask;
    /**
     * Picks the TM layout and turns on the avatar, cashier name and users-panel toggles.
     */
    public boolean tmMode;
    /**
     * Grid column count, set by computeSpanCount before the GridLayoutManager is built.
     */
    public int spanCount;

    /**
     * With select-all on, moves every loaded order (or only the filter user's) to the tapped user;
     * with nothing selected, toggles the tapped user as the filter; otherwise moves the selected
     * orders. Every path ends with a refresh from the first page.
     */
    public final AdapterView.OnItemClickListener userClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
            // Acts only when the list is backed by a UsersAdapter.
            if (adapterView.getAdapter().getClass().isAssignableFrom(UsersAdapter.class)) {
                User user = (User) adapterView.getItemAtPosition(position);
                if (selectAllOrders) {
                    if (!orders.isEmpty()) {
                        // change user on all orders from list
                        if (selectedUser != null) {
                            for (Order order : orders) {
                                if (selectedUser.equals(order.getUser())) {
                                    changeUser(user, order, getApp());
                                }
                            }
                        } else {
                            for (Order order : orders) {
                                changeUser(user, order, getApp());
                            }
                        }
                        // The plural form follows the size of the loaded list; for example, 5
                        // loaded orders picks the form for 5.
                        showToast(getBistroActivity().getResources().getQuantityString(R.plurals.users_orders_takeover, orders.size()), Toast.LENGTH_SHORT);
                    }
                    selectedOrders.clear();
                    selectAllOrders = false;
                } else {
                    // selectAllOrders is already false in this branch, so only an empty selection
                    // decides between filtering and transferring.
                    if (selectedOrders.isEmpty() && !selectAllOrders) {
                        // no orders selected, so toggle the user filter
                        if (selectedUser != null) {
                            // Tapping the active filter user again clears the filter; tapping a
                            // different user switches to that user.
                            if (!user.equals(selectedUser)) {
                                selectedUser = user;
                                itemView.setSelected(true);
                            } else {
                                selectedUser = null;
                                itemView.setSelected(false);
                            }
                        } else {
                            selectedUser = user;
                            itemView.setSelected(true);
                        }
                        usersAdapter.notifyDataSetChanged();
                    } else {
                        // transfer selected orders to the clicked user
                        int processedOrdersListSize = transferOrders(user);
                        if (processedOrdersListSize > 0) {
                            showToast(getBistroActivity().getResources().getQuantityString(R.plurals.users_orders_takeover, processedOrdersListSize), Toast.LENGTH_SHORT);
                        }
                        selectedOrders.clear();
                        selectAllOrders = false;
                    }
                }

                // A refresh cancels any running load and rereads from offset 0 with the current
                // filter, so moved orders and the per-user counts are reloaded.
                loadOrders(true);

                // In the TM layout the header follows the filter user; when the filter was just
                // cleared, the header keeps showing the last user.
                if (tmMode && selectedUser != null && avatarImage != null && cashierName != null) {
                    PBLDisplayUtils.displayImage(selectedUser.getImageMediumPath(), avatarImage, ImageType.USER, getApp());
                    cashierName.setText(selectedUser.getFullNameOrEmail());
                }
            }
        }
    };
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // Loads the next page once the last item is in view; for example, 6 visible items
            // starting at position 24 of 30 gives 30 == 30. It also needs laid-out children, no
            // load still running, and the last result reporting another page.
            if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount && recyclerView.getChildCount() != 0
                    && (ordersTask == null || ordersTask.isFinished()) && hasMorePages) {
                loadOrders(false);
            }
        }
    };
    /**
     * A long press on a user row starts a drag; see startDrag.
     */
    public final AdapterView.OnItemLongClickListener dragListener = (itemView, clickedView, position, dbId) -> startDrag(itemView, clickedView, position, dbId);
    public View.OnClickListener selectAllClickListener = view -> onSelectAllClicked(view);

    /**
     * The three panel handlers are attached only in TM mode, so they rely on the TM layout
     * providing users_layout, which the binding does not require.
     */
    private void hideUsersLayout(View view) {
        usersLayout.setVisibility(View.GONE);
    }

    private void showUsersLayout(View view) {
        usersLayout.setVisibility(View.VISIBLE);
    }

    private void toggleUsersLayout(View view) {
        if (usersLayout.getVisibility() == View.VISIBLE) {
            usersLayout.setVisibility(View.GONE);
        } else {
            usersLayout.setVisibility(View.VISIBLE);
        }
    }

    private void goBack(View view) {
        getBistroActivity().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedUser = getBistroActivity().getCurrentCashier();
        tmMode = getBistroActivity().isTm();
        app = getApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater activityInflater = LayoutInflater.from(getBistroActivity());
        // tmMode picks one of two layouts; the optional bindings below may be null in the other
        // one.
        View fragmentView = activityInflater.inflate(tmMode ? R.layout.fragment_tm_change_order_user : R.layout.fragment_change_order_user, container, false);
        ButterKnife.bind(this, fragmentView);

        // The instance is kept across configuration changes, so orders, the selection and
        // ordersOffset survive them.
        setRetainInstance(true);

        initializeProgressLayout(fragmentView);

        ListView orderFiltersList = getBistroActivity().getFiltersListView();
        ListView userList = getBistroActivity().getUsersListView();
        // Adjusts views owned by the activity: the filter list is tinted, and the activity's user
        // list and current-user panel are hidden.
        orderFiltersList.setBackgroundColor(ContextCompat.getColor(getBistroActivity(), R.color.translucent));
        userList.setVisibility(View.GONE);
        getBistroActivity().getCurrentUserLayout().setVisibility(View.GONE);

        // prepare adapters
        usersAdapter = new UsersAdapter(this, app.getUsers(), null);
        listViewUsers.setAdapter(usersAdapter);
        listViewUsers.setOnItemLongClickListener(dragListener);
        listViewUsers.setOnItemClickListener(userClickListener);
        ordersAdapter = new OrdersRecyclerAdapter(this, orders);
        recyclerViewOrders.setAdapter(ordersAdapter);
        recyclerViewOrders.setOnScrollListener(scrollListener);
        buttonSelectAllOrders.setOnClickListener(selectAllClickListener);

        // spanCount must be computed before the GridLayoutManager is created with it.
        computeSpanCount();
        layoutManager = new GridLayoutManager(getBistroActivity(), spanCount);
        recyclerViewOrders.setLayoutManager(layoutManager);

        // The progress layout stays until the first onLoadOrdersListener call hides it; loadUsers
        // starts that first refresh.
        showProgressLayout(null, recyclerViewOrders);
        loadUsers();

        if (tmMode) {
            if (listLabel != null) {
                listLabel.setOnClickListener(this::hideUsersLayout);
            }
            textSelectUserToAssign.setOnClickListener(this::showUsersLayout);
            // userFrame and close are bound without a required check, so the TM layout must
            // contain them.
            userFrame.setOnClickListener(this::toggleUsersLayout);
            close.setOnClickListener(this::goBack);

            if (selectedUser != null && avatarImage != null && cashierName != null) {
                PBLDisplayUtils.displayImage(selectedUser.getImageMediumPath(), avatarImage, ImageType.USER, getApp());
                cashierName.setText(selectedUser.getFullNameOrEmail());
            }
        }

        return fragmentView;
    }

    /**
     * Starts a drag only when no filter is set and the row item's class is User or a supertype of
     * it, or when the pressed row is the filter user. Always returns true, so the long press is
     * consumed even when no drag starts.
     */
    public final boolean startDrag(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getItemAtPosition(position);
        // The clip data is a fixed plain-text pair; the dragged user travels as the local state in
        // PassedObject.
        ClipData data = ClipData.newPlainText("tekst", "przenies");

        if ((object.getClass().isAssignableFrom(User.class) && getSelectedUser() == null)
                || (getSelectedUser() != null && getSelectedUser().equals(object))) {
            PassedObject passedObject = new PassedObject(view, (User) object);
            view.startDrag(data, new View.DragShadowBuilder(view), passedObject, 0);
        }
        return true;
    }

    /**
     * Does nothing while no orders are loaded. Turning select-all on fills selectedOrders with
     * every loaded order; turning it off leaves the selection empty.
     */
    private void onSelectAllClicked(View view) {
        if (!orders.isEmpty()) {
            selectAllOrders = !selectAllOrders;
            selectedOrders.clear();
            if (selectAllOrders || selectedOrders.size() == getAllOrdersSize() && getAllOrdersSize() != 0) {
                selectedOrders.addAll(orders);
            }
            // Rebinds each item so its selection state is redrawn, then updates the button and
            // hint and refreshes the grid while keeping the scroll position.
            for (int i = 0; i < getOrdersRecyclerAdapter().getItemCount(); ++i) {
                getOrdersRecyclerAdapter().notifyItemChanged(i);
            }

            checkSelectedOrders();
            notifyOrdersAdapter();
        }
    }

    /**
     * Updates the select all button and the hint text according to the selected orders
     */
    public void checkSelectedOrders() {
        // Enabled state follows the per-user counts from the last load result, not the number of
        // loaded orders.
        if (getAllOrdersSize() == 0) {
            buttonSelectAllOrders.setEnabled(false);
        } else {
            buttonSelectAllOrders.setEnabled(true);
        }

        if (buttonSelectAllOrders instanceof Button) {
            // Shows "unselect" when select-all is on or when every counted order is selected; for
            // example, a count of 4 with 4 selected shows it, while a count of 0 never does.
            if (selectAllOrders || selectedOrders.size() == getAllOrdersSize() && getAllOrdersSize() != 0) {
                ((Button) buttonSelectAllOrders).setText(R.string.unselect_all);
            } else {
                ((Button) buttonSelectAllOrders).setText(R.string.select_all);
            }
        }

        // In the TM layout the hint gains an arrow only while something is selected.
        if (selectAllOrders || selectedOrders.size() != 0) {
            textSelectUserToAssign.setText(R.string.select_orders_select_user);
            if (tmMode) {
                textSelectUserToAssign.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(getBistroActivity(), R.drawable.tm_arrow_right), null, null, null);
            }
        } else {
            textSelectUserToAssign.setText(R.string.select_orders_to_change_user);
            if (tmMode) {
                textSelectUserToAssign.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }

    /**
     * Returns actual size of all orders
     * @return orders size
     */
    public int getAllOrdersSize() {
        int allSize = 0;
        if (usersAdapter.getOrdersPerUser() != null) {
            if (selectedUser != null) {
                Integer orderNumber = usersAdapter.getOrdersPerUser().get(selectedUser.getId());
                if (orderNumber != null) {
                    allSize = orderNumber;
                }
            } else {
                for (UUID user : usersAdapter.getOrdersPerUser().keySet()) {
                    allSize += usersAdapter.getOrdersPerUser().get(user);
                }
            }
        }

        return allSize;
    }

    public List<Order> getOrders() {
        return orders;
    }

    public OrdersRecyclerAdapter getOrdersRecyclerAdapter() {
        return ordersAdapter;
    }

    /**
     * Linear search by equals; returns -1 when the order is not in the loaded list.
     */
    public int getPositionOfOrder(Order order) {
        int position = 0;
        for (Order orderFromList : orders) {
            if (orderFromList.equals(order)) {
                return position;
            }

            position++;
        }

        return -1;
    }

    public RecyclerView getRecyclerViewOrders() {
        return recyclerViewOrders;
    }

    public Set<Order> getSelectedOrders() {
        return selectedOrders;
    }

    public User getSelectedUser() {
        return selectedUser;
    }

    public UsersAdapter getUsersAdapter() {
        return usersAdapter;
    }

    /**
     * Returns the item views of the selected orders
     */
    public List<View> getViewsByList() {
        List<View> orderViews = new ArrayList<>();
        for (Order order : selectedOrders) {
            if (order != null) {
                int orderPosition = getPositionOfOrder(order);

                if (orderPosition != -1) {
                    // Looked up by adapter position; returns null when the item is not laid out.
                    View orderItemView = layoutManager.findViewByPosition(orderPosition);
                    if (orderItemView != null) {
                        orderViews.add(orderItemView);
                    }
                }
            }
        }

        return orderViews;
    }

    public boolean isSelectAllOrders() {
        return selectAllOrders;
    }

    public void loadOrders(final boolean refresh) {
        // A next-page request is skipped while a load is running; a refresh replaces the running
        // load.
        if (refresh || ordersTask == null || ordersTask.isFinished()) {
            if (refresh) {
                if (ordersTask != null && !ordersTask.isFinished()) {
                    ordersTask.unsubscribe();
                }
                // A refresh restarts from the first page; each result then adds 30 to the offset.
                ordersOffset = 0l;
            }
            HashMap<String, Object> filters = new HashMap<String, Object>();
            if (selectedUser != null) {
                filters.put("user_id", selectedUser.getId());
            }

            ordersTask = new LoadOrdersTask(filters, getApp(), ordersOffset, refresh);
            // The result arrives through onLoadOrdersListener.
            ordersTask.subscribe(this);
        }
    }

    @Override
    public void loadUsers() {
        // Rebinds the user rows, then starts a refresh load from offset 0.
        usersAdapter.notifyDataSetChanged();
        // load orders by selected user or all if user was not selected
        loadOrders(true);
    }

    /**
     * Refreshes the orders adapter while keeping the layout manager state
     */
    public void notifyOrdersAdapter() {
        // Saving and restoring the layout manager state keeps the scroll position across the full
        // rebind.
        Parcelable recyclerViewState = layoutManager.onSaveInstanceState();
        ordersAdapter.notifyDataSetChanged();
        layoutManager.onRestoreInstanceState(recyclerViewState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes so that a load finishing after destruction no longer reaches this fragment.
        if (ordersTask != null) {
            ordersTask.unsubscribe();
        }
    }

    @Override
    public void onLoadOrdersListener(LoadOrdersTask.LoadOrdersResult result) {
        // Results that arrive after the fragment is detached are dropped.
        if (isAdded() && getBistroActivity() != null) {
            if (result.clearList) {
                orders.clear();
            }
            orders.addAll(result.orders);
            // The order open in the activity is left out of the list, so it cannot be picked on
            // this screen.
            orders.remove(getBistroActivity().getCurrentOrder());
            usersAdapter.setOrdersPerUser(result.ordersPerUser);
            usersAdapter.notifyDataSetChanged();
            // The offset grows by a fixed 30 per result whatever the page held; for example, three
            // pages give 0, 30 and then 60.
            ordersOffset = ordersOffset + 30L;
            hasMorePages = result.hasNextPage;

            checkSelectedOrders();
            notifyOrdersAdapter();

            hideProgressLayout(recyclerViewOrders);

            // Every laid-out grid child is made visible after the load.
            for (int i = 0; i < getRecyclerViewOrders().getChildCount(); i++) {
                getRecyclerViewOrders().getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    public void setSelectAllOrders(boolean selectAllOrders) {
        this.selectAllOrders = selectAllOrders;
    }

    /**
     * Transfers order to selected {@link User}
     */
    public int transferOrders(User user) {
        int processedOrdersListSize = 0;
        if (!selectAllOrders) {
            for (Order order : getSelectedOrders()) {
                if (changeUser(user, order, getApp())) {
                    processedOrdersListSize++;
                }
            }
        } else {
            // transfer all orders from list
            if (selectedUser != null) {
                for (Order order : orders) {
                    if (selectedUser.equals(order.getUser())) {
                        changeUser(user, order, getApp());
                        processedOrdersListSize++;
                    }
                }
            } else {
                for (Order order : orders) {
                    changeUser(user, order, getApp());
                    processedOrdersListSize++;
                }
                selectAllOrders = false;
            }
        }
        return processedOrdersListSize;
    }

    /**
     * Changes {@link User} of {@link Order}
     * if successful then return <code>true</code>
     */
    public static boolean changeUser(User user, Order order, GalmelorApplication galmelorApplication) {
        if (!user.equals(order.getUser())) {
            PBLDbUtils.takeoverOrder(user, order, true, galmelorApplication);
            return true;
        }

        return false;
    }

    /**
     * Dynamically computes span count for {@link RecyclerView}
     */
    public final void computeSpanCount() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getBistroActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int densityDpi = displayMetrics.densityDpi;
        int widthDp = app.getScreenWidthInDp();
        int heightDp = app.getScreenHeightInDp();

        if (PBLDisplayUtils.isPortrait(getBistroActivity())) {
            if (densityDpi < 170 && heightDp < 1200) {
                spanCount = 2;
            } else if (heightDp > 1200) {
                spanCount = 2;
            } else {
                spanCount = 1;
            }
        } else {
            if (densityDpi < 170 && widthDp < 1200) {
                spanCount = 2;
            } else if (widthDp > 1200) {
                spanCount = 3;
            } else if (widthDp > 950) {
                spanCount = 2;
            } else if (widthDp < 950) {
                spanCount = 2;
            } else {
                spanCount = 3;
            }
        }
    }
}
