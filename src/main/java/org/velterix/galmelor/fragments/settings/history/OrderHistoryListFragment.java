/*
 * Shows a paged, grouped list of past orders that can be narrowed by seven spinner filters and a
 * text filter, searched by order number, and opened into a details screen. Each filter change
 * calls loadHistory, which turns the spinner positions into filter values, starts a
 * LoadOrderHistoryTask and subscribes this fragment to it. onHistoryLoaded then merges the
 * returned groups into orderGroups, the map the list adapter reads, and advances pageOffset so
 * that reaching the end of the list asks for the next page. The selected* fields keep each spinner
 * position so a rebuilt view can restore it. A number search scans the loaded rows first, and
 * otherwise runs a background lookup that reports back through orderPulled or orderPulledFailed,
 * which hand the result to the main thread.
 */
package org.velterix.galmelor.fragments.settings.history;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kuterna.phelv.PinnedHeaderExpListView;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderPrintEvent;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.adapters.OrderPrintEventStatusAdapter;
import org.velterix.galmelor.adapters.OrderStatusAdapter;
import org.velterix.galmelor.adapters.OrderTargetAdapter;
import org.velterix.galmelor.adapters.PaymentMethodAdapter;
import org.velterix.galmelor.adapters.orderhistory.OrderHistoryAdapter;
import org.velterix.galmelor.adapters.orderhistory.OrderHistoryObject;
import org.velterix.galmelor.adapters.orderhistory.OrdersPerUserAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.interfaces.OnLoadOrderHistoryTaskListener;
import org.velterix.galmelor.interfaces.OnOrderGetByNumberListener;
import org.velterix.galmelor.tasks.LoadOrderHistoryTask;
import org.velterix.galmelor.tasks.LoadOrderHistoryTaskResponse;

public class OrderHistoryListFragment extends AbstractSettingsFragment implements OnLoadOrderHistoryTaskListener, OnOrderGetByNumberListener {

    @BindView(R.id.list_view) PinnedHeaderExpListView listView;
    @BindView(R.id.filter_by_room_spinner) Spinner roomSpinner;
    @BindView(R.id.filter_by_payment_spinner) Spinner paymentSpinner;
    @BindView(R.id.filter_by_place_type_spinner) Spinner kitchenSpinner;
    @BindView(R.id.filter_by_user_spinner) Spinner cashierSpinner;
    @BindView(R.id.filter_by_target_spinner) Spinner targetSpinner;
    @BindView(R.id.filter_by_status_spinner) Spinner statusSpinner;
    @BindView(R.id.filter_by_fiscal_status_spinner) Spinner fiscalStatusSpinner;
    @BindView(R.id.filters_search) @Nullable View filterSearchLayout;
    @BindView(R.id.edit_filter) EditText filter;
    @BindView(R.id.search_button) @Nullable View searchButton;
    @BindView(R.id.filter_layout) @Nullable View filterLayout;
    @BindView(R.id.settings_button) @Nullable View settingsButton;
    @BindView(R.id.settings_layout) @Nullable View settingsLayout;
    @BindView(R.id.dialog) @Nullable View dialog;
    @BindView(R.id.filter_count) @Nullable TextView filterText;
    @BindView(R.id.ok) @Nullable View okButton;
    @BindView(R.id.button_clear_filters) @Nullable View buttonClearFilters;
    @BindView(R.id.button_search_order) @Nullable View buttonSearchOrder;
    @BindView(R.id.button_cancel_search_order) @Nullable View buttonCancelSearch;

    /**
     * Starts true so the first scroll to the bottom may page. Each response then sets it, and the
     * scroll listener stops paging once it is false.
     */
    public boolean hasNextPage = true;
    /**
     * The selected* fields hold spinner positions rather than values, with 0 meaning no filter in
     * each spinner. itemSelectedListener writes them and the init*Spinner methods read them back.
     * They live on the fragment instance and are not written to the saved-state bundle.
     */
    public int selectedRoom;
    public int selectedPayment;
    public int selectedKitchen;
    public int selectedCashier;
    public int selectedTarget;
    public int selectedStatus;
    public int selectedFiscalStatus;
    /**
     * The offset of the next page to request. loadHistory(true) sets it back to 0, and each loaded
     * response adds 30.
     */
    public long pageOffset;
    /**
     * Raw map of group key to an ArrayList of OrderHistoryObject, as the search code casts it. The
     * adapter is built over this same instance, so it is only cleared and refilled, never
     * replaced. Its insertion order gives the group indexes that expandAllGroups uses.
     */
    public LinkedHashMap orderGroups;
    public OrderHistoryAdapter historyAdapter;
    public View rootView;
    public Client client;

    /**
     * The most recent load. loadHistory and onDestroy unsubscribe it, and the scroll listener
     * checks isFinished before it asks for another page.
     */
    public LoadOrderHistoryTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both objects are created here rather than in onCreateView, so the loaded rows and the
        // adapter outlive a rebuilt view for as long as the fragment instance lives.
        orderGroups = new LinkedHashMap<>();
        historyAdapter = new OrderHistoryAdapter(getBistroActivity(), orderGroups);

        // The client filter is read from the passed bean whenever the arguments carry its key, on
        // a first creation and on recreation alike, so the history stays limited to that client.
        if (getArguments() != null && getArguments().containsKey("tag_fragment_settings_order_history_clients")) {
            client = (Client) getApp().getPassableBean(getArguments().getString("tag_fragment_settings_order_history_clients"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The saved-state bundle is not used to store the client.
        super.onSaveInstanceState(outState);
        // The store hands the client out once, so it is put back for the recreated fragment.
        if (client != null && getArguments() != null)
            getApp().addPassableObject(getArguments().getString("tag_fragment_settings_order_history_clients"), client);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The TM check picks both this layout and every spinner and header cell layout below, so
        // the two sets of layouts stay paired.
        rootView = inflater.inflate(getBistroActivity().isTm() ? R.layout.fragment_tm_order_history_list : R.layout.fragment_order_history_list, container, false);

        ButterKnife.bind(this, rootView);

        initializeProgressLayout(rootView);

        // Runs after bind because it looks up the title label in rootView.
        setClient(rootView);

        // The pinned header is inflated with listView as parent but not attached, so the list can
        // draw it over the top group itself.
        View groupHeaderView = inflater.inflate(getBistroActivity().isTm() ? R.layout.cell_tm_order_history_group : R.layout.cell_order_history_group, listView, false);
        listView.setPinnedHeaderView(groupHeaderView);
        listView.setAdapter(historyAdapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnChildClickListener(childClickListener);

        bindClickListeners();

        // The spinners need adapters before onViewCreated calls loadHistory, because loadHistory
        // reads the item at each selected position.
        initSpinners();

        addFilterListeners();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load runs here with clearDataList true, so the offset restarts at 0 and the
        // list is replaced, even when orderGroups still holds rows from an earlier view.
        loadHistory(true);
    }

    /**
     * Builds the title from the first client detail that is present, in this order: name, full
     * street, phone. With none of them it falls back to the no-name string. For a client with only
     * a phone, the title reads "<history title> - <phone>". Without a client, the layout's own
     * title stays.
     */
    public void setClient(View rootView) {
        if(this.client != null) {
            String name;
            if (this.client.hasName()) {
                name = this.client.getName();
            } else if (this.client.hasFullStreet()) {
                name = this.client.getFullStreet();
            } else if (this.client.hasPhone()) {
                name = this.client.getPhone();
            } else {
                name = getResources().getString(R.string.users_no_name_surname);
            }
            TextView titleLabel = rootView.findViewById(R.id.title_label);
            titleLabel.setText(String.format("%s - %s", getBistroActivity().getString(R.string.settings_order_history), name));
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing stops a pending load from calling onHistoryLoaded once the fragment is
        // gone. The adapter is destroyed last.
        super.onDestroy();

        if (loadTask != null) {
            loadTask.unsubscribe();
        }

        historyAdapter.destroy();
    }

    @Override
    public void onHistoryLoaded(LoadOrderHistoryTaskResponse response) {
        // A first-page response replaces the list. Later pages are merged in with putAll, which
        // overwrites the rows of a group key that is already present while keeping its place, and
        // appends new keys at the end.
        if (response.clearList) {
            orderGroups.clear();
        }

        orderGroups.putAll(response.allItems);
        historyAdapter.notifyDataSetChanged();
        // Newly added groups start collapsed in the list, so every group is expanded again after
        // each change.
        expandAllGroups();

        // The step is fixed at 30, whatever the size of the response. After a fresh load and two
        // more pages, the offset is 90.
        pageOffset += 30;
        hasNextPage = response.hasNextPage;
        hideProgressLayout(true);
    }

    /**
     * Each listener is wired only if its view exists in the inflated layout. settingsLayout
     * toggles the filter panel, while the settings button, OK button and dialog backdrop share
     * dialogClickListener.
     */
    private void bindClickListeners() {
        if (okButton != null)
            okButton.setOnClickListener(dialogClickListener);

        if (settingsButton != null)
            settingsButton.setOnClickListener(dialogClickListener);

        if (settingsLayout != null)
            settingsLayout.setOnClickListener(toggleFilterListener);

        if (dialog != null)
            dialog.setOnClickListener(dialogClickListener);

        if (searchButton != null) {
            searchButton.setOnClickListener(toggleSearchListener);
        }

        if (buttonSearchOrder != null) {
            buttonSearchOrder.setOnClickListener(searchClickListener);
        }

        if (buttonCancelSearch != null) {
            buttonCancelSearch.setOnClickListener(cancelSearchListener);
        }

        if (buttonClearFilters != null) {
            buttonClearFilters.setOnClickListener(clearFiltersListener);
        }
    }

    public final void addFilterListeners() {
        // Each edit reloads from offset 0, so typing one character at a time starts one load per
        // character, and each new load unsubscribes the one before.
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                loadHistory(true);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The IME Done action runs the order-number search only in the TM layout. Other layouts
        // use the search button instead.
        if(getBistroActivity().isTm()) {
            filter.setOnEditorActionListener(this::onFilterEditorAction);
        }
    }

    /**
     * The order of these calls does not matter. Each spinner is independent and attaches its own
     * listener later.
     */
    public final void initSpinners() {
        initRoomSpinner();
        initPaymentSpinner();
        initKitchenSpinner();
        initCashierSpinner();
        initTargetSpinner();
        initStatusSpinner();
        initFiscalStatusSpinner();
    }

    public final void initFiscalStatusSpinner() {
        List<OrderPrintEvent.OrderPrintEventStatus> list = new ArrayList<>();
        // The null at position 0 is the "all statuses" entry. loadHistory maps position 0 to null
        // and reads any other position straight from this list, so the order of these entries is
        // the order of the options.
        list.add(null);
        list.add(OrderPrintEvent.OrderPrintEventStatus.unknown_terminal);
        list.add(OrderPrintEvent.OrderPrintEventStatus.unknown);
        list.add(OrderPrintEvent.OrderPrintEventStatus.multi_terminal);
        list.add(OrderPrintEvent.OrderPrintEventStatus.multi);
        list.add(OrderPrintEvent.OrderPrintEventStatus.printed);
        OrderPrintEventStatusAdapter adapter = new OrderPrintEventStatusAdapter(getBistroActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_history_item, R.id.textView1, list);
        adapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);

        fiscalStatusSpinner.setAdapter(adapter);
        // Restores the position kept from an earlier view. The listener is attached in a later
        // message on the spinner's queue, so it is not yet in place while this selection is
        // applied.
        fiscalStatusSpinner.setSelection(selectedFiscalStatus);
        fiscalStatusSpinner.post(this::attachFiscalStatusListener);
    }

    public final void initStatusSpinner() {
        List<Status> list = new ArrayList<>();
        list.add(null);
        list.add(Status.paid);
        list.add(Status.refunded);
        list.add(Status.paid_refundable_deposit);
        list.add(Status.refunded_refundable_deposit);
        OrderStatusAdapter adapter = new OrderStatusAdapter(getBistroActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_history_item, R.id.textView1, list);
        adapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);

        statusSpinner.setAdapter(adapter);
        statusSpinner.setSelection(selectedStatus);
        statusSpinner.post(this::attachStatusListener);
    }

    public final void initTargetSpinner() {
        // Every Target value except in_restaurant and takeaway, with null placed first for "all".
        List<Target> list = new ArrayList<>(Arrays.asList(Target.values()));
        list.add(0, null);
        list.remove(Target.in_restaurant);
        list.remove(Target.takeaway);
        OrderTargetAdapter adapter = new OrderTargetAdapter(getBistroActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_history_item, R.id.textView1, list);
        adapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);

        targetSpinner.setAdapter(adapter);
        targetSpinner.setSelection(selectedTarget);
        targetSpinner.post(this::attachTargetListener);
    }

    public final void initPaymentSpinner() {
        List<PaymentMethod> paymentMethodList = new ArrayList<>();
        PaymentMethod pmAll = new PaymentMethod();
        pmAll.setName(getString(R.string.payment_type_all_types));
        // The "all" entry is a real PaymentMethod with a null id, not null itself. loadHistory
        // passes the item at the selected position unchanged, so the task gets this object when no
        // payment filter is chosen.
        pmAll.setId((UUID) null);
        paymentMethodList.add(pmAll);
        paymentMethodList.addAll(PaymentMethod.getPaymentMethods());
        PaymentMethodAdapter adapter = new PaymentMethodAdapter(getBistroActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_history_item, R.id.textView1, paymentMethodList);
        adapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);

        paymentSpinner.setAdapter(adapter);
        paymentSpinner.setSelection(selectedPayment);
        paymentSpinner.post(this::attachPaymentListener);
    }

    public final void initRoomSpinner() {
        // Two fixed entries come before the rooms: 0 is all rooms and 1 is orders without a room.
        // Room i sits at position i + 2, and loadHistory reverses that mapping, so with three
        // rooms, position 3 means getRooms().get(1).
        String[] items = new String[getApp().getRooms().size() + 2];
        items[0] = getActivity().getString(R.string.all_rooms);
        items[1] = getActivity().getString(R.string.target_without_room);

        for (int i = 0; i < getApp().getRooms().size(); i++) {
            items[i + 2] = getApp().getRooms().get(i).getName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_history_item, android.R.id.text1, items);
        adapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);

        roomSpinner.setAdapter(adapter);
        roomSpinner.setSelection(selectedRoom);
        roomSpinner.post(this::attachRoomListener);
    }

    public final void initKitchenSpinner() {
        // Position 0 is a leading "all" label and each later position p shows array entry p - 1.
        // loadHistory turns p into PlaceType.values()[p - 1], so this string array must list
        // places in the PlaceType declaration order.
        String[] array = getActivity().getResources().getStringArray(R.array.customize_order_item_place);
        String[] spinnerArray = new String[array.length + 1];
        for (int index = 0; index < (array.length + 1); index++) {
            if (index == 0) {
                // The wording of the "all" label depends on whether a KitchenActivity is in the
                // app's activity pool. The filter value it stands for is null either way.
                if (!getApp().bistroActivityPoolContainsBistroActivity(KitchenActivity.class)) {
                    spinnerArray[index] = getActivity().getResources().getString(R.string.kitchen_type_all_types);
                } else {
                    spinnerArray[index] = getActivity().getResources().getString(R.string.kitchen_type_all);
                }
            } else {
                spinnerArray[index] = array[index - 1];
            }
        }

        // With the kitchen module disabled, the spinner gets no adapter and is hidden. loadHistory
        // then leaves placeType null, and updateFilterCount does not count this spinner, because
        // its position is not above 0.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation())) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_history_item, android.R.id.text1, spinnerArray);
            adapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);

            kitchenSpinner.setAdapter(adapter);
            kitchenSpinner.setSelection(selectedKitchen);
            kitchenSpinner.post(this::attachKitchenListener);
        } else {
            kitchenSpinner.setVisibility(View.GONE);
        }
    }

    public final void initCashierSpinner() {
        // Slot 0 holds a blank User that carries only the "all users" name. loadHistory maps
        // position 0 to null, so this placeholder never reaches the task.
        User[] objects = new User[getApp().getUsers().size() + 1];
        objects[0] = new User();
        objects[0].setName(getString(R.string.all_users));

        for (int i = 0; i < getApp().getUsers().size(); i++) {
            objects[i + 1] = getApp().getUsers().get(i);
        }

        ArrayAdapter<User> adapter = new OrdersPerUserAdapter(getBistroActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_history_item, objects);
        adapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
        cashierSpinner.setAdapter(adapter);
        cashierSpinner.setSelection(selectedCashier);
        cashierSpinner.post(this::attachCashierListener);
    }

    public final void clearSearchFilter() {
        if (filterSearchLayout != null) {
            // Clearing fires the TextWatcher and so reloads the list. The length check skips that
            // reload when the field is already empty.
            if (filter.getText().length() > 0) {
                filter.setText("");
            }
            filterSearchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The OK button hides the dialog and the settings button shows it. A tap on the dialog view
     * itself also hides it.
     */
    public final View.OnClickListener dialogClickListener = view -> {
        if (dialog != null && view.equals(okButton)) {
            dialog.setVisibility(View.GONE);
        } else if (dialog != null && view.equals(settingsButton)) {
            dialog.setVisibility(View.VISIBLE);
        } else if (view.equals(dialog)) {
            dialog.setVisibility(View.GONE);
        }
    };

    public final View.OnClickListener toggleSearchListener = view -> {
        if (filterSearchLayout != null && filterLayout != null) {

            // Opening the search row hides the filter panel. Closing it hides the panel as well
            // and empties the search text, which reloads the list if the text was not empty.
            if (filterSearchLayout.getVisibility() == View.GONE) {
                filterSearchLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.GONE);
            } else {
                filterLayout.setVisibility(View.GONE);
                clearSearchFilter();
            }
        }
    };

    public final View.OnClickListener toggleFilterListener = view -> {
        // Either way the search row is closed and its text cleared, so the text filter and the
        // filter panel are never shown together.
        if (filterSearchLayout != null && filterLayout != null) {
            if (filterLayout.getVisibility() == View.GONE) {
                filterLayout.setVisibility(View.VISIBLE);
                clearSearchFilter();
            } else {
                filterLayout.setVisibility(View.GONE);
                clearSearchFilter();
            }
        }
    };

    /**
     * Accepts two input forms. The first is one token made of digits, or one character followed by
     * digits, such as "A123", compared with terminal short id plus order number. The second is two
     * tokens, such as "A 123", compared with short id and number separately. The split is on
     * single spaces, so "A  123" with two spaces gives three tokens and shows the wrong-number
     * toast.
     */
    public final View.OnClickListener searchClickListener = view -> {
        if (OrderHistoryListFragment.this.filter.getText().length() > 0 && !OrderHistoryListFragment.this.filter.getText().toString().trim().isEmpty()) {
            String[] filterArray = OrderHistoryListFragment.this.filter.getText().toString().trim().split(" ");
            if (filterArray.length == 1) {
                if (PBLStringUtils.isInteger(filterArray[0]) || (filterArray[0].length() > 1 && PBLStringUtils.isInteger(filterArray[0].substring(1)))) {
                    String searchKey = filterArray[0];
                    for (Object objArr : OrderHistoryListFragment.this.orderGroups.values()) {
                        for (OrderHistoryObject orderHistory : (ArrayList<OrderHistoryObject>) objArr) {
                            // Matching on the joined string can accept more than one split. For
                            // example, "123" matches short id "1" with order 23 and short id "12"
                            // with order 3, and the first loaded row that matches wins.
                            if (searchKey.equals(orderHistory.getTerminalShortId() + orderHistory.getOrderNo())) {
                                OrderHistoryListFragment.this.openOrderDetails(new Order(orderHistory.getOrderId()));
                                return;
                            }
                        }
                    }
                    // Runs only when no loaded row matched. The background thread looks up the
                    // trimmed text, and its result arrives through orderPulled or
                    // orderPulledFailed, which hide this progress layout again.
                    OrderHistoryListFragment.this.showProgressLayout(null);
                    new Thread(new GetOrderHistoryByNumber(OrderHistoryListFragment.this.filter.getText().toString().trim(), OrderHistoryListFragment.this, OrderHistoryListFragment.this.getApp())).start();
                    return;
                }
                OrderHistoryListFragment.this.showToast(R.string.order_history_wrong_number, 2, new Object[0]);
            } else if (filterArray.length == 2) {
                String pickupPointShortId = filterArray[0];
                if (PBLStringUtils.isInteger(filterArray[1])) {
                    int orderNo = Integer.parseInt(filterArray[1]);
                    for (Object objArr2 : OrderHistoryListFragment.this.orderGroups.values()) {
                        for (OrderHistoryObject orderHistory2 : (ArrayList<OrderHistoryObject>) objArr2) {
                            // Here the number is compared as an int, so "A 0123" matches order 123
                            // of terminal "A".
                            if (pickupPointShortId.equals(orderHistory2.getTerminalShortId()) && orderNo == orderHistory2.getOrderNo()) {
                                OrderHistoryListFragment.this.openOrderDetails(new Order(orderHistory2.getOrderId()));
                                return;
                            }
                        }
                    }
                    OrderHistoryListFragment.this.showProgressLayout(null);
                    new Thread(new GetOrderHistoryByNumber(OrderHistoryListFragment.this.filter.getText().toString().trim(), OrderHistoryListFragment.this, OrderHistoryListFragment.this.getApp())).start();
                    return;
                }
                OrderHistoryListFragment.this.showToast(R.string.order_history_wrong_number, 2, new Object[0]);
            } else {
                OrderHistoryListFragment.this.showToast(R.string.order_history_wrong_number, 2, new Object[0]);
            }
        }
    };

    public final View.OnClickListener cancelSearchListener = this::onCancelSearchClick;

    public final View.OnClickListener clearFiltersListener = this::onClearFiltersClick;

    /**
     * Position 0 means no filter in every spinner, so this clears all seven filters. The text
     * filter is left as it is. One explicit reload follows once all seven selections are back at
     * 0.
     */
    public final void resetFilters() {
        // listeners are detached while the selection is reset and attached again afterwards
        selectedRoom = 0;
        roomSpinner.setOnItemSelectedListener(null);
        roomSpinner.setSelection(selectedRoom);
        roomSpinner.post(this::attachRoomListenerOnReset);

        selectedTarget = 0;
        targetSpinner.setOnItemSelectedListener(null);
        targetSpinner.setSelection(selectedTarget);
        targetSpinner.post(this::attachTargetListenerOnReset);

        selectedCashier = 0;
        cashierSpinner.setOnItemSelectedListener(null);
        cashierSpinner.setSelection(selectedCashier);
        cashierSpinner.post(this::attachCashierListenerOnReset);

        selectedKitchen = 0;
        kitchenSpinner.setOnItemSelectedListener(null);
        kitchenSpinner.setSelection(selectedKitchen);
        kitchenSpinner.post(this::attachKitchenListenerOnReset);

        selectedPayment = 0;
        paymentSpinner.setOnItemSelectedListener(null);
        paymentSpinner.setSelection(selectedPayment);
        paymentSpinner.post(this::attachPaymentListenerOnReset);

        selectedStatus = 0;
        statusSpinner.setOnItemSelectedListener(null);
        statusSpinner.setSelection(selectedStatus);
        statusSpinner.post(this::attachStatusListenerOnReset);

        selectedFiscalStatus = 0;
        fiscalStatusSpinner.setOnItemSelectedListener(null);
        fiscalStatusSpinner.setSelection(selectedFiscalStatus);
        fiscalStatusSpinner.post(this::attachFiscalStatusListenerOnReset);

        loadHistory(true);
    }

    public void loadHistory(boolean clearDataList) {
        // A fresh load restarts at offset 0. Paging calls pass false and keep the offset that
        // onHistoryLoaded advanced.
        if (clearDataList)
            pageOffset = 0;

        User selectedCashier = cashierSpinner.getSelectedItemPosition() == 0 ? null : (User) cashierSpinner.getAdapter().getItem(cashierSpinner.getSelectedItemPosition());
        // Position 1 becomes the special no-room Room, position 2 and above index into getRooms()
        // shifted by two, and position 0 gives null for all rooms.
        Room selectedRoom = roomSpinner.getSelectedItemPosition() == 1 ? Room.noRoomInstance(getAaActivity()) : (roomSpinner.getSelectedItemPosition() > 1 ? getApp().getRooms().get(roomSpinner.getSelectedItemPosition() - 2) : null);
        // No check for position 0 here. The "all" entry is a PaymentMethod with a null id, and
        // that object is what the task receives.
        PaymentMethod paymentMethod = (PaymentMethod) paymentSpinner.getAdapter().getItem(paymentSpinner.getSelectedItemPosition());
        PlaceType placeType = null;
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation())) {
            placeType = kitchenSpinner.getSelectedItemPosition() == 0 ? null : PlaceType.values()[kitchenSpinner.getSelectedItemPosition() - 1];
        }
        showProgressLayout(null);
        String filterString = null;
        if(filter.getText().length() > 0) {
            // All spaces are removed from the text, so "A 123" is sent as "A123".
            filterString = filter.getText().toString().replace(" ", "");
        }
        Target target = targetSpinner.getSelectedItemPosition() == 0 ? null : (Target)targetSpinner.getAdapter().getItem(targetSpinner.getSelectedItemPosition());
        Status status = statusSpinner.getSelectedItemPosition() == 0 ? null : (Status)statusSpinner.getAdapter().getItem(statusSpinner.getSelectedItemPosition());
        OrderPrintEvent.OrderPrintEventStatus fiscalStatus = fiscalStatusSpinner.getSelectedItemPosition() == 0 ? null : (OrderPrintEvent.OrderPrintEventStatus) fiscalStatusSpinner.getAdapter().getItem(fiscalStatusSpinner.getSelectedItemPosition());

        // This fragment is detached from any earlier task before the new one is subscribed.
        // Otherwise a slower earlier page could still call onHistoryLoaded after a filter change.
        if (loadTask != null) {
            loadTask.unsubscribe();
        }
        // The task gets the shared orderGroups map, the current offset and the clear flag together
        // with every filter. The client argument restricts results to one client when the fragment
        // was opened for that client.
        loadTask = new LoadOrderHistoryTask(getApp(), orderGroups, pageOffset, clearDataList, selectedCashier, selectedRoom, paymentMethod, status, target, placeType, client, null, filterString, fiscalStatus);
        loadTask.subscribe(this);

        updateFilterCount();

    }

    /**
     * Counts each spinner that is not on its "all" entry, so at most seven. The text filter is not
     * counted. With no filters, the badge is made INVISIBLE rather than GONE, so it keeps its
     * space in the layout.
     */
    public final void updateFilterCount() {
        if(filterText != null) {
            int filterCount = 0;
            if(roomSpinner.getSelectedItemPosition() > 0) {
                filterCount++;
            }
            if(targetSpinner.getSelectedItemPosition() > 0) {
                filterCount++;
            }
            if(cashierSpinner.getSelectedItemPosition() > 0) {
                filterCount++;
            }
            if(kitchenSpinner.getSelectedItemPosition() > 0) {
                filterCount++;
            }
            if(paymentSpinner.getSelectedItemPosition() > 0) {
                filterCount++;
            }
            if(statusSpinner.getSelectedItemPosition() > 0) {
                filterCount++;
            }
            if(fiscalStatusSpinner.getSelectedItemPosition() > 0) {
                filterCount++;
            }

            if(filterCount > 0) {
                filterText.setVisibility(View.VISIBLE);
                filterText.setText(String.valueOf(filterCount));
            } else {
                filterText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The attach methods exist to be posted from the init and reset code. Each sets the shared
     * itemSelectedListener on one spinner, and the OnReset versions do the same as the plain ones.
     */
    public final void attachPaymentListener() {
        paymentSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public final void attachRoomListener() {
        roomSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public final void attachKitchenListener() {
        kitchenSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public final void attachCashierListener() {
        cashierSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public final void attachStatusListener() {
        statusSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public final void attachTargetListener() {
        targetSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public final void attachFiscalStatusListener() {
        fiscalStatusSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public final void attachRoomListenerOnReset() {
        roomSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public final void attachTargetListenerOnReset() {
        targetSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public final void attachCashierListenerOnReset() {
        cashierSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public final void attachKitchenListenerOnReset() {
        kitchenSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public final void attachPaymentListenerOnReset() {
        paymentSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public final void attachStatusListenerOnReset() {
        statusSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public final void attachFiscalStatusListenerOnReset() {
        fiscalStatusSpinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The pinned header must be updated on every scroll to show the group at the top.
            if (view instanceof PinnedHeaderExpListView) {
                ((PinnedHeaderExpListView) view).configureHeaderView(firstVisibleItem);
            }

            // Pages when the last row is visible, the list is not empty and no load is running.
            // For example, 20 + 10 visible rows of 30 in total triggers it, provided hasNextPage
            // is still true. The isFinished check stops a burst of scroll events from starting
            // overlapping page loads.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0 && (loadTask == null || (loadTask != null && loadTask.isFinished()))) {
                if (hasNextPage) {
                    loadHistory(false);
                }
            }
        }
    };

    public ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            OrderHistoryObject selectedObject = historyAdapter.getChild(groupPosition, childPosition);

            // Only the order id is carried over, and the details screen works from this id.
            Order order = new Order(selectedObject.getOrderId());

            openOrderDetails(order);

            // Returning true marks the click as handled.
            return true;
        }
    };

    private void expandAllGroups() {
        // Expands group indexes 0 to size - 1, which relies on the adapter presenting one group
        // per map key in the map's order.
        for (int i = 0; i < orderGroups.keySet().size(); i++) {
            listView.expandGroup(i);
        }
    }

    public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView adapterView, View view, int pos, long id) {

            // Stores the new position for restoring later. Any selection, including picking the
            // same spinner again, reloads from offset 0.
            if (adapterView.equals(roomSpinner)) {
                selectedRoom = pos;
            } else if (adapterView.equals(paymentSpinner)) {
                selectedPayment = pos;
            } else if (adapterView.equals(cashierSpinner)) {
                selectedCashier = pos;
            } else if (adapterView.equals(kitchenSpinner)) {
                selectedKitchen = pos;
            } else if (adapterView.equals(targetSpinner)) {
                selectedTarget = pos;
            } else if (adapterView.equals(statusSpinner)) {
                selectedStatus = pos;
            } else if(adapterView.equals(fiscalStatusSpinner)) {
                selectedFiscalStatus = pos;
            }

            loadHistory(true);
        }

        @Override
        public void onNothingSelected(AdapterView adapterView) {
            // nothing to do
        }
    };

    /**
     * Called from the lookup thread started by the search code, so the result is posted to the
     * activity's handler before any view is touched. The null checks drop the result if the
     * fragment has lost its activity or its view.
     */
    @Override
    public void orderPulled(final Order order) {
        if (getBistroActivity() == null || rootView == null) {
            return;
        }

        getBistroActivity().getHandler().post(() -> onOrderPulled(order));
    }

    @Override
    public void orderPulledFailed() {
        if (getBistroActivity() == null || rootView == null) {
            return;
        }

        getBistroActivity().getHandler().post(this::onOrderPullFailed);
    }

    public final void onCancelSearchClick(View v) {
        clearSearchFilter();
    }

    public final void onClearFiltersClick(View v) {
        resetFilters();
    }

    /**
     * Runs the same lookup as searchClickListener, but for the IME Done action. Done always
     * returns true, consuming the action even when the text is empty or invalid. Any other action
     * returns false, so the editor handles it as usual.
     */
    public final boolean onFilterEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (OrderHistoryListFragment.this.filter.getText().length() > 0 && OrderHistoryListFragment.this.filter.getText().toString().trim().length() > 0) {
                String[] filterArray = OrderHistoryListFragment.this.filter.getText().toString().trim().split(" ");
                if (filterArray.length == 1) {
                    if (PBLStringUtils.isInteger(filterArray[0]) || (filterArray[0].length() > 1 && PBLStringUtils.isInteger(filterArray[0].substring(1)))) {
                        String searchKey = filterArray[0];
                        for (Object objArr : OrderHistoryListFragment.this.orderGroups.values()) {
                            for (OrderHistoryObject orderHistory : (ArrayList<OrderHistoryObject>) objArr) {
                                if (searchKey.equals(orderHistory.getTerminalShortId() + orderHistory.getOrderNo())) {
                                    OrderHistoryListFragment.this.openOrderDetails(new Order(orderHistory.getOrderId()));
                                    return true;
                                }
                            }
                        }
                        OrderHistoryListFragment.this.showProgressLayout(null);
                        new Thread(new GetOrderHistoryByNumber(OrderHistoryListFragment.this.filter.getText().toString().trim(), OrderHistoryListFragment.this, OrderHistoryListFragment.this.getApp())).start();
                    } else {
                        OrderHistoryListFragment.this.showToast(R.string.order_history_wrong_number, 2, new Object[0]);
                    }
                } else if (filterArray.length == 2) {
                    String pickupPointShortId = filterArray[0];
                    if (PBLStringUtils.isInteger(filterArray[1])) {
                        int orderNo = Integer.valueOf(filterArray[1]);
                        for (Object objArr2 : OrderHistoryListFragment.this.orderGroups.values()) {
                            for (OrderHistoryObject orderHistory2 : (ArrayList<OrderHistoryObject>) objArr2) {
                                if (pickupPointShortId.equals(orderHistory2.getTerminalShortId()) && orderNo == orderHistory2.getOrderNo()) {
                                    OrderHistoryListFragment.this.openOrderDetails(new Order(orderHistory2.getOrderId()));
                                    return true;
                                }
                            }
                        }
                        OrderHistoryListFragment.this.showProgressLayout(null);
                        new Thread(new GetOrderHistoryByNumber(OrderHistoryListFragment.this.filter.getText().toString().trim(), OrderHistoryListFragment.this, OrderHistoryListFragment.this.getApp())).start();
                    } else {
                        OrderHistoryListFragment.this.showToast(R.string.order_history_wrong_number, 2, new Object[0]);
                    }
                } else {
                    OrderHistoryListFragment.this.showToast(R.string.order_history_wrong_number, 2, new Object[0]);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The rootView check repeats because the posted runnable runs later than the check in
     * orderPulled.
     */
    public final void onOrderPulled(Order order) {
        if (rootView == null) {
            return;
        }

        hideProgressLayout(true);
        openOrderDetails(order);
    }

    /**
     * Hides the progress layout shown before the lookup started, then reports the failure with a
     * toast.
     */
    public final void onOrderPullFailed() {
        if (rootView == null) {
            return;
        }

        hideProgressLayout(true);
        showToast(R.string.order_history_order_failed, 2, new Object[0]);
    }

    /**
     * Does nothing if the fragment has no activity. The order is passed to the details fragment
     * through prepareBeanToPass under a key built from the order id.
     */
    public final void openOrderDetails(Order selectedOrder) {
        SettingsActivity activity = getBistroActivity();
        if (activity == null) {
            return;
        }

        Bundle args = new Bundle();
        prepareBeanToPass(args, selectedOrder, "bundle_order_id", PBLCommunicationUtils.getOrderHistoryToDetailsKey(selectedOrder.getId()));
        try {
            // The keyboard is hidden before switching screens. Any exception is logged and
            // ignored, so failing to hide it never stops the details fragment from opening.
            InputMethodManager imm = (InputMethodManager) getBistroActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getWindow().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ex) {
            Log.w(getClass().getSimpleName(), "Could not hide keyboard. " + ex.getMessage());
        }

        Fragment fragment = new OrderHistoryDetailsFragment();
        fragment.setArguments(args);
        // The false argument is passed on to injectSettingsFragment unchanged.
        activity.injectSettingsFragment(fragment, false);
    }

    public void scrollListToTop() {
        // Scrolls with animation back to the first row.
        listView.smoothScrollToPosition(0);
    }
}
