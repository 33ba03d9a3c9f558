/*
 * Edits a single booking reservation in a form. The spinners, client input, comment box and
 * people-count view all write into one shared Reservation object, and saving persists that object
 * and links it to an order. In onCreate the reservation is read from saved state, fetched from the
 * app by id, or built fresh, and the backing lists are seeded with placeholder entries. Once the
 * view exists, background tasks fetch clients, tables and orders, and their callbacks refill those
 * lists. Choosing a room reloads its tables, and choosing a table reloads its orders and the
 * availability hint. Save first validates the form, then finds a cashier, asking for a lock
 * pattern when none is current, and only then persists.
 */
package org.velterix.galmelor.fragments.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.Priority;
import com.galmelor.poslib.enums.ReservationStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.adapters.booking.ClientsAdapter;
import org.velterix.galmelor.adapters.booking.OrdersSpinnerAdapter;
import org.velterix.galmelor.adapters.booking.PrioritiesSpinnerAdapter;
import org.velterix.galmelor.adapters.booking.RoomsSpinnerAdapter;
import org.velterix.galmelor.adapters.booking.StatusesSpinnerAdapter;
import org.velterix.galmelor.adapters.booking.TablesSpinnerAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.tasks.booking.GetClientsTask;
import org.velterix.galmelor.tasks.booking.GetOrdersTask;
import org.velterix.galmelor.tasks.booking.GetTablesTask;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.views.AmountNavigationView;
import org.velterix.galmelor.views.PeopleCountNavigationView;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.UserRolesTableWelroRia;

@SuppressWarnings("PMD")
public class EditReservationFragment extends BistroFragment implements AmountNavigationView.OnAmmountNavigationViewListener,
        PickTimeDialogFragment.OnPickTimeListener, GetClientsTask.OnGetClientsTaskListener,
        GetTablesTask.OnGetTablesTaskListener, GetOrdersTask.OnGetOrdersTaskTaskListener, OnGetAppListener {

    /**
     * Dialog ids given to PickTimeDialogFragment and handed back to onTimeSet, which uses them to
     * decide whether the start time or the end time was picked.
     */
    public static final int STARTS_AT = 1;
    public static final int ENDS_AT = 2;
    public Reservation reservation;
    /**
     * Backing list shared with tablesAdapter, so changing it and calling notifyDataSetChanged
     * updates the table spinner. Every refill puts the no-table placeholder at index 0.
     */
    public List tables = new ArrayList<Table>();
    /**
     * Backing list of ordersAdapter. Index 0 holds the no-order placeholder, and onOrdersLoaded
     * rebuilds the list in that same shape.
     */
    public List orders = new ArrayList<Order>();
    /**
     * Filled once in onCreate with the no-room placeholder followed by the app's rooms, and never
     * reloaded afterwards.
     */
    public List rooms = new ArrayList<Room>();
    /**
     * Created empty in onCreate, handed to ClientsAdapter in onCreateView, and filled when
     * onClientsLoaded runs.
     */
    public List clients;
    /**
     * Fixed choices built in onCreate. In priorities, index 1 is normal, which onCreateView
     * selects as the default for a fresh form.
     */
    public List statuses;
    public List priorities;
    /**
     * Task handles are kept so that a new load, or onDestroy, can unsubscribe the running task
     * before its callback reaches this fragment.
     */
    public GetOrdersTask ordersTask;
    public GetTablesTask tablesTask;
    public GetClientsTask clientsTask;

    public TablesSpinnerAdapter tablesAdapter;
    public OrdersSpinnerAdapter ordersAdapter;
    public RoomsSpinnerAdapter roomsAdapter;
    public ClientsAdapter clientsAdapter;

    @BindView(R.id.clients_progress_bar)
    ProgressBar clientsProgressBar;
    @BindView(R.id.tables_progress_bar)
    ProgressBar tablesProgressBar;
    @BindView(R.id.orders_progress_bar)
    ProgressBar ordersProgressBar;
    @BindView(R.id.starts_at_button)
    Button startsAtButon;
    @BindView(R.id.ends_at_button)
    Button endsAtButon;
    @BindView(R.id.remove_client_button)
    Button removeClientButton;
    @BindView(R.id.save_button)
    Button saveButton;
    @BindView(R.id.information_avaliable)
    TextView informationAvaliable;
    @BindView(R.id.client_label)
    TextView clientLabel;
    @BindView(R.id.client_input)
    AutoCompleteTextView clientInput;
    @BindView(R.id.header_label)
    TextView headerLabel;
    @BindView(R.id.room_spinner)
    Spinner roomSpinner;
    @BindView(R.id.table_spinner)
    Spinner tableSpinner;
    @BindView(R.id.status_spinner)
    Spinner statusSpinner;
    @BindView(R.id.priority_spinner)
    Spinner prioritySpinner;
    @BindView(R.id.order_spinner)
    Spinner orderSpinner;
    @BindView(R.id.order_layout)
    View orderLayout;
    @BindView(R.id.name_input)
    EditText commentsInput;
    @BindView(R.id.people_count_navigation)
    PeopleCountNavigationView peopleCountNavigation;
    @BindView(R.id.user_cashier_image)
    CircularImageView userCashierImage;
    @BindView(R.id.user_cashier_text)
    TextView userCashierText;
    @BindView(R.id.user_id)
    View userIdView;

    /**
     * One listener serves every spinner and tells them apart by comparing adapterView with each
     * bound spinner. orderSpinner is registered too but has no branch here, so choosing an order
     * only changes its selected item, which saveReservation reads later.
     */
    public AdapterView.OnItemSelectedListener spinnerSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
            if (adapterView.equals(tableSpinner)) {
                Table table = (Table) adapterView.getAdapter().getItem(position);
                onTableSelected(table);
            } else if (adapterView.equals(statusSpinner)) {
                ReservationStatus status = (ReservationStatus) adapterView.getAdapter().getItem(position);
                reservation.setStatus(status);
            } else if (adapterView.equals(prioritySpinner)) {
                Priority priority = (Priority) adapterView.getAdapter().getItem(position);
                reservation.setPriority(priority);
            } else if (adapterView.equals(roomSpinner)) {
                // The old room is captured before setRoom overwrites the reservation, so the check
                // below can compare the old room with the new one.
                Room previousRoom = reservation.getRoom();
                Room room = (Room) adapterView.getAdapter().getItem(position);
                setRoom(room);
                // For a real room, the tables are reloaded and the table reset only when the room
                // actually changed. Selecting the same room again keeps the table that is already
                // chosen.
                if (!room.isNoRoom()) {
                    if (!room.equals(previousRoom)) {
                        loadTables(room);
                        tableSpinner.setSelection(0);
                        // Passing the placeholder table clears the reservation's table fields,
                        // reloads orders and refreshes availability for the new room.
                        onTableSelected(Table.noTableInstance(getBistroActivity()));
                    }
                } else {
                    // With no room the table list shrinks to the placeholder alone, and the table
                    // always resets, even when the previous room was also none.
                    loadTables(room);
                    tableSpinner.setSelection(0);
                    onTableSelected(Table.noTableInstance(getBistroActivity()));
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView adapterView) {

        }
    };

    /**
     * Picking a suggestion stores both the Client object and its name on the reservation, then
     * swaps the text input for the read-only client label.
     */
    public AdapterView.OnItemClickListener clientClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView adapterView, View view, int i, long l) { //NOPMD
            applyClient((Client) adapterView.getAdapter().getItem(i));
            showSelectedClient();
        }
    };

    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Handles the four buttons that onCreateView attaches to this listener; the back
            // button is wired separately through @OnClick.
            switch (view.getId()) {
                case R.id.starts_at_button:
                    PickTimeDialogFragment startsAtDialogFragment = new PickTimeDialogFragment();
                    startsAtDialogFragment.setDialogId(STARTS_AT);
                    startsAtDialogFragment.setListener(EditReservationFragment.this);
                    Bundle startsAtArgs = new Bundle();
                    // The time picker opens at the stored start time, or at the current time when
                    // no start is set yet.
                    startsAtArgs.putSerializable("date", reservation.getStartsAt() != null ? reservation.getStartsAt() : new Date());
                    showDialogFragment(startsAtDialogFragment, startsAtArgs);
                    break;
                case R.id.ends_at_button:
                    PickTimeDialogFragment endsAtDialogFragment = new PickTimeDialogFragment();
                    endsAtDialogFragment.setDialogId(ENDS_AT);
                    endsAtDialogFragment.setListener(EditReservationFragment.this);
                    Bundle endsAtArgs = new Bundle();
                    endsAtArgs.putSerializable("date", reservation.getEndsAt() != null ? reservation.getEndsAt() : new Date());
                    showDialogFragment(endsAtDialogFragment, endsAtArgs);
                    break;
                case R.id.save_button:
                    // validateInput also copies the form fields into the reservation, so it has to
                    // run before any of the save paths below.
                    if (validateInput()) {
                        User cashier = getApp().getCurrentCashier();
                        if (cashier == null) {
                            // With no current cashier, a first lock-pattern screen identifies the
                            // user, and everything after that runs inside its result callback.
                            Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                                    getString(R.string.pattern_log_cashier), null, null, null);
                            openActivityForResult(intent, LockPatternActivity.class, data -> {
                                User user = (User) data.getSerializableExtra("user");
                                // Looks up the start_cashier_worktime permission for the
                                // identified user's active role.
                                TerminalPermission cashierTerminalPermission = PBLDbUtils
                                        .getPermission("start_cashier_worktime", "User",
                                                UserRolesTableWelroRia
                                                        .getFirst("active=1 AND user_id =\"" + user.getId().toString() + "\"", null));
                                // A second pattern confirmation is needed when the permission is
                                // missing, marked always-confirm, or inactive. Otherwise the
                                // identified user becomes the cashier at once and the reservation
                                // is saved.
                                if (cashierTerminalPermission == null || cashierTerminalPermission.isAlwaysConfirm() || !cashierTerminalPermission.isActive()) {
                                    Intent openingIntent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                                            getString(R.string.pattern_operation_start_work_cashier),
                                            null, "start_cashier_worktime", "User");
                                    // The user travels in bundle_user_popup_tab, and the confirmed
                                    // cashier is read back from the same key in the result.
                                    openingIntent.putExtra("work_type", WorkTime.WorkType.other);
                                    openingIntent.putExtra("bundle_user_popup_tab", user);
                                    openActivityForResult(openingIntent, LockPatternActivity.class, result -> {
                                        User cashierFromPattern = (User) result.getSerializableExtra("bundle_user_popup_tab");
                                        getBistroActivity().updateCashier(cashierFromPattern);
                                        getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
                                        saveReservation(cashierFromPattern);
                                    });
                                } else {
                                    getBistroActivity().updateCashier(user);
                                    getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
                                    saveReservation(user);
                                }
                            });
                        } else {
                            saveReservation(cashier);
                        }
                    }

                    break;
                case R.id.remove_client_button:
                    // Shows the empty input again. The reservation's client object is left as it
                    // is; validateInput then takes the client name from whatever is typed into the
                    // visible input.
                    clientLabel.setVisibility(View.INVISIBLE);
                    removeClientButton.setVisibility(View.GONE);
                    clientInput.setVisibility(View.VISIBLE);
                    clientInput.setText("");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Keeps the client reference and the denormalised client name in step.
     */
    private void applyClient(Client client) {
        reservation.setClient(client);
        reservation.setClientName(client.getName());
    }

    /**
     * The placeholder table becomes null in all three table fields, so the placeholder's own
     * values never reach the reservation.
     */
    private void assignTable(Table table) {
        if (!table.isNoTable()) {
            reservation.setTable(table);
            reservation.setTableName(table.getName());
            reservation.setTableNumber(table.getNumber());
        } else {
            reservation.setTable(null);
            reservation.setTableName(null);
            reservation.setTableNumber(null);
        }
    }

    /**
     * Copies the form into the reservation and returns false only when the reservation has no
     * client name, showing an error on the input in that case. The typed text is used only while
     * the input is visible; when the client label is shown, the name set by applyClient stays.
     */
    private boolean validateInput() {
        boolean isValid = true;
        clientInput.setError(null);

        if (clientInput.getVisibility() == View.VISIBLE) {
            reservation.setClientName(clientInput.getText().toString());
        }
        reservation.setComment(commentsInput.getText().toString());
        reservation.setPeopleCount(peopleCountNavigation.getAmount());
        reservation.checkTableForSave();
        reservation.checkClientForSave();

        // The placeholder room is turned into null before saving, matching what setRoom does.
        if (reservation.getRoom() != null && reservation.getRoom().isNoRoom()) {
            reservation.setRoom(null);
        }

        if (!reservation.hasClientName()) {
            isValid = false;
            clientInput.setError(getString(R.string.error_booking_no_client_name));
        }
        return isValid;
    }

    /**
     * Shows how many reservations fall at the same room, table and start time, and how many guests
     * they have. For example, two matches with people counts of 3 and null give matches 2 and
     * totalGuests 3, so the text is shown. If every count were null, totalGuests would be 0 and
     * the hint would stay hidden.
     */
    public final void updateAvailabilityInfo() {
        // Without a start time there is nothing to query, and the hint keeps whatever state it
        // already had.
        if (reservation.getStartsAt() == null) {
            return;
        }
        int matches = 0;
        int totalGuests = 0;
        List<Reservation> matchingReservations = PBDbUtils.getReservationsForTime(getApp(),
                reservation.getRoom(), reservation.getTable(), reservation.getStartsAt());
        if (matchingReservations != null && !matchingReservations.isEmpty()) {
            matches = matchingReservations.size();
            for (Reservation res : matchingReservations) {
                if (res.getPeopleCount() != null) {
                    totalGuests += res.getPeopleCount();
                }
            }
        }
        if (matches > 0 && totalGuests > 0) {
            informationAvaliable.setText(getString(R.string.reservation_information_avaliable, matches, totalGuests));
            informationAvaliable.setVisibility(View.VISIBLE);
        } else {
            informationAvaliable.setVisibility(View.GONE);
        }
    }

    public void loadOrders() {
        // Skipped when the reservation comes from an order, because the order picker is hidden and
        // saving uses the activity's current order.
        if (!getBistroActivity().isReservationFromOrder()) {
            ordersProgressBar.setVisibility(View.VISIBLE);
            if (ordersTask != null) {
                ordersTask.unsubscribe();
            }
            // The query uses the room and table currently selected in the spinners, not the ones
            // stored on the reservation.
            ordersTask = new GetOrdersTask((Room) roomSpinner.getSelectedItem(), (Table) tableSpinner.getSelectedItem());
            ordersTask.subscribe(this);
        }
    }

    /**
     * Any running table task is unsubscribed before the branch is chosen, so a late result for a
     * previous room cannot overwrite the list.
     */
    public void loadTables(Room room) {
        if (tablesTask != null) {
            tablesTask.unsubscribe();
        }
        if (!room.isNoRoom()) {
            tablesProgressBar.setVisibility(View.VISIBLE);
            tablesTask = new GetTablesTask(room);
            tablesTask.subscribe(this);
        } else {
            // With no room nothing is fetched, and the list is rebuilt locally as the placeholder
            // alone.
            tables.clear();
            tables.add(Table.noTableInstance(getBistroActivity()));
            tablesAdapter.notifyDataSetChanged();
            tablesProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A new reservation starts with zero people and with the placeholder table and room, which
     * assignTable and setRoom store as null fields.
     */
    public final void createReservation() {
        reservation = new Reservation(getApp());
        reservation.setPeopleCount(0);
        assignTable(Table.noTableInstance(getBistroActivity()));
        setRoom(Room.noRoomInstance(getBistroActivity()));
    }

    /**
     * Unlike the other loaders, this does not unsubscribe an earlier clients task; it is called
     * once, from onViewCreated.
     */
    public final void loadClients() {
        clientsProgressBar.setVisibility(View.VISIBLE);
        clientsTask = new GetClientsTask();
        clientsTask.subscribe(this);
    }

    public void notifyOrdersSpinnerAdapter() {
        ordersAdapter.notifyDataSetChanged();
    }

    /**
     * Tells receivers listening for action_update_booking_button to refresh; both save paths send
     * it.
     */
    public final void sendBookingButtonUpdate() {
        Intent intent = new Intent();
        intent.setAction("action_update_booking_button");
        getBistroActivity().sendBroadcast(intent);
    }

    /**
     * Each people-count change goes straight into the reservation, and validateInput copies the
     * amount once more before saving.
     */
    @Override
    public void onAmountChanged(AmountNavigationView view, int amount) {
        reservation.setPeopleCount(amount);
    }

    @Override
    public void onAmountRestored(AmountNavigationView view, int amount) {
        reservation.setPeopleCount(amount);
    }

    @OnClick(R.id.back_button)
    public void onBackButtonClicked() {
        getBistroActivity().onBackPressed();
    }

    @Override
    public void onClientsLoaded(List<Client> clients) {
        if (getActivity() != null && !this.isDetached()) {
            this.clients.clear();
            this.clients.addAll(clients);
            clientsAdapter.setClients(clients);
            clientsProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The reservation comes from one of three sources. Saved state always wins. Without saved
     * state, a bundle_reservation_id argument fetches it from the app's passable beans and throws
     * if nothing is found. With neither, a fresh reservation is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String reservationId = null;
        if (getArguments() != null) {
            reservationId = getArguments().getString("bundle_reservation_id");
        }
        if (savedInstanceState == null) {
            if (reservationId != null) {
                reservation = (Reservation) getApp().getPassableBean(reservationId);
                if (reservation == null) {
                    throw new NullPointerException("Reservation cannot be null at this point.");
                }
            } else {
                createReservation();
            }
        } else {
            reservation = (Reservation) savedInstanceState.getSerializable("bundle_reservation");
        }
        // Lists are seeded with placeholders before the adapters are created, so every spinner has
        // a first entry before any task returns.
        clients = new ArrayList<>();
        rooms.add(Room.noRoomInstance(getBistroActivity()));
        rooms.addAll(getApp().getRooms());
        tables.add(Table.noTableInstance(getBistroActivity()));
        orders.add(Order.noOrderInstance());
        statuses = new ArrayList<>();
        statuses.add(ReservationStatus.accepted);
        statuses.add(ReservationStatus.pending);
        priorities = new ArrayList<>();
        priorities.add(Priority.low);
        priorities.add(Priority.normal);
        priorities.add(Priority.high);
        tablesAdapter = new TablesSpinnerAdapter(getApp(), tables);
        // The orders adapter is also given the id of the activity's current order, or null when
        // there is none.
        ordersAdapter = new OrdersSpinnerAdapter(getApp(), this, orders, getBistroActivity().getCurrentOrder() != null ? getBistroActivity().getCurrentOrder().getId() : null);
        roomsAdapter = new RoomsSpinnerAdapter(getApp(), rooms);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole reservation is serialized here and read back in onCreate; fillForm is skipped
        // when restoring.
        outState.putSerializable("bundle_reservation", reservation);
    }

    /**
     * Binds the views, attaches the adapters, fills the form on first creation, then registers the
     * listeners and sets the header. The data loads start afterwards, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_reservation, container, false);
        ButterKnife.bind(this, view);
        startsAtButon.setOnClickListener(buttonClickListener);
        endsAtButon.setOnClickListener(buttonClickListener);
        saveButton.setOnClickListener(buttonClickListener);
        removeClientButton.setOnClickListener(buttonClickListener);
        peopleCountNavigation.initialize(this);
        clientsAdapter = new ClientsAdapter(getApp(), clients);
        clientInput.setAdapter(clientsAdapter);
        StatusesSpinnerAdapter statusesAdapter = new StatusesSpinnerAdapter(getApp(), statuses);
        statusSpinner.setAdapter(statusesAdapter);
        PrioritiesSpinnerAdapter prioritiesAdapter = new PrioritiesSpinnerAdapter(getApp(), priorities);
        prioritySpinner.setAdapter(prioritiesAdapter);
        roomSpinner.setAdapter(roomsAdapter);
        tableSpinner.setAdapter(tablesAdapter);
        orderSpinner.setAdapter(ordersAdapter);
        if (savedInstanceState == null) {
            // Index 1 is normal in the priorities list. fillForm runs next and may select the
            // reservation's own priority instead.
            prioritySpinner.setSelection(1);
        }
        if (savedInstanceState == null) {
            fillForm();
        }
        clientInput.setOnItemClickListener(clientClickListener);
        tableSpinner.setOnItemSelectedListener(spinnerSelectedListener);
        prioritySpinner.setOnItemSelectedListener(spinnerSelectedListener);
        statusSpinner.setOnItemSelectedListener(spinnerSelectedListener);
        roomSpinner.setOnItemSelectedListener(spinnerSelectedListener);
        orderSpinner.setOnItemSelectedListener(spinnerSelectedListener);
        // The header and the back button depend on whether the reservation is already stored in
        // order_reservations; the back button is shown only for an existing one.
        if (PBLDbUtils.isBeanPersisted("order_reservations", reservation)) {
            headerLabel.setText(getString(R.string.booking_edit_reservation));
            view.findViewById(R.id.back_button).setVisibility(View.VISIBLE);
        } else {
            headerLabel.setText(getString(R.string.booking_new_reservation));
        }
        getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
        // When booking from an order, the order section is hidden because saving links the
        // activity's current order.
        if (getBistroActivity().isReservationFromOrder()) {
            orderLayout.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Unsubscribes all three tasks so that none of them calls back into a destroyed fragment.
        if (clientsTask != null) {
            clientsTask.unsubscribe();
        }
        if (ordersTask != null) {
            ordersTask.unsubscribe();
        }
        if (tablesTask != null) {
            tablesTask.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onOrdersLoaded(List<Order> orders) {
        if (getActivity() != null && !this.isDetached()) {
            this.orders.clear();
            this.orders.add(Order.noOrderInstance());
            this.orders.addAll(orders);
            Order currentOrder = PBLDbUtils.getOrderForReservation(reservation);
            if (currentOrder != null && !this.orders.contains(currentOrder)) {
                this.orders.add(currentOrder);
            }
            ordersAdapter.notifyDataSetChanged();
            ordersProgressBar.setVisibility((View.INVISIBLE));
            selectReservationOrder();
        }
    }

    @Override
    public void onTablesLoaded(List<Table> tables) {
        if (this.getActivity() != null && !this.isDetached()) {
            this.tables.clear();
            this.tables.add(Table.noTableInstance(this.getActivity()));
            this.tables.addAll(tables);
            tablesAdapter.notifyDataSetChanged();
            tablesProgressBar.setVisibility(View.GONE);
            selectReservationTable();
        }
    }

    @Override
    public void onTimeSet(Date date, int dialogId) {
        switch (dialogId) {
            case STARTS_AT:
                if (reservation.getEndsAt() == null || (reservation.getEndsAt() != null && date.compareTo(reservation.getEndsAt()) <= 0)) {
                    reservation.setStartsAt(date);
                    startsAtButon.setText(PBLStringUtils.getDateTimeString(date));
                    updateAvailabilityInfo();
                } else {
                    showToast(R.string.error_reservation_time, Toast.LENGTH_SHORT);
                }
                break;
            case ENDS_AT:
                if (reservation.getStartsAt() == null || date.compareTo(reservation.getStartsAt()) >= 0) {
                    reservation.setEndsAt(date);
                    endsAtButon.setText(PBLStringUtils.getDateTimeString(date));
                } else {
                    showToast(R.string.error_reservation_time, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadClients();
        if (reservation.getRoom() != null && !reservation.getRoom().isNoRoom()) {
            loadTables(reservation.getRoom());
        } else {
            onTableSelected(Table.noTableInstance(getBistroActivity()));
        }
        // A stored client is refreshed before its name is shown in the label instead of the input.
        if (reservation.getClient() != null) {
            reservation.getClient().refresh();
            showSelectedClient();
        }
        updateAvailabilityInfo();
    }

    /**
     * Expects reservation.getClient() to be set; both callers make sure of that first.
     */
    public final void showSelectedClient() {
        clientInput.setVisibility(View.INVISIBLE);
        removeClientButton.setVisibility(View.VISIBLE);
        clientLabel.setVisibility(View.VISIBLE);
        clientLabel.setText(reservation.getClient().getName());
    }

    /**
     * Stores the table first, because loadOrders and updateAvailabilityInfo both read the new
     * selection.
     */
    public final void onTableSelected(Table table) {
        assignTable(table);
        loadOrders();
        notifyOrdersSpinnerAdapter();
        updateAvailabilityInfo();
    }

    /**
     * Unlinks every order that points at this reservation: it nulls order_reservation_id, marks
     * the order unsynced, sets the target to without_table and stamps updated_at. Failures are
     * only logged. In the order-picker path of saveReservation, the chosen order is linked again
     * and persisted after this runs.
     */
    public final void clearOrderTableLinks(Reservation reservation) {
        try {
            WelroRiaUpdateBuilder orderUpdateQuery = new WelroRiaUpdateBuilder();
            orderUpdateQuery.putNull("order_reservation_id").put("is_synced", false).put("target", Target.without_table).put("updated_at", PBLDateUtils.getDate());
            OrderTableWelroRia.update(orderUpdateQuery, new StringBuilder().append("order_reservation_id='")
                    .append(reservation.getId()).append("'").toString());
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), ex.toString(), ex);
        }
    }

    public final void selectReservationOrder() {
        Order currentOrder = PBLDbUtils.getOrderForReservation(reservation);
        // The loop does not stop at a match, so if equal orders appear more than once, the last
        // index is selected.
        if (currentOrder != null && !currentOrder.isNoOrder()) {
            for (int i = 0; i < orderSpinner.getAdapter().getCount(); i++) {
                if (currentOrder.equals((Order) orderSpinner.getAdapter().getItem(i))) {
                    orderSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Keeps the room reference, name and code in step, storing the placeholder as all nulls.
     */
    public void setRoom(Room room) {
        if (!room.isNoRoom()) {
            reservation.setRoom(room);
            reservation.setRoomName(room.getName());
            reservation.setRoomCode(room.getCode());
        } else {
            reservation.setRoom(null);
            reservation.setRoomName(null);
            reservation.setRoomCode(null);
        }
    }

    /**
     * Looks for the stored room among the real rooms; nothing is selected when the reservation has
     * no room.
     */
    public final void selectReservationRoom() {
        if (reservation.getRoom() != null && !reservation.getRoom().isNoRoom()) {
            for (int i = 0; i < roomSpinner.getAdapter().getCount(); i++) {
                Room room = (Room) roomSpinner.getAdapter().getItem(i);
                if (!room.isNoRoom() && room.equals(reservation.getRoom())) {
                    roomSpinner.setSelection(i);
                }
            }
        }
    }

    public final void selectReservationTable() {
        // Runs after each table reload, because the spinner can only show the table once the list
        // contains it.
        if (reservation.getTable() != null && !reservation.getTable().isNoTable()) {
            for (int i = 0; i < tableSpinner.getAdapter().getCount(); i++) {
                Table table = (Table) tableSpinner.getAdapter().getItem(i);
                if (!table.isNoTable() && table.equals(reservation.getTable())) {
                    tableSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Pushes the reservation's values into the widgets on first creation. Status and priority are
     * matched by identity against the spinner items.
     */
    public final void fillForm() {
        selectReservationRoom();
        if (reservation.getClientName() != null) {
            clientInput.setText(reservation.getClientName());
        }
        if (reservation.getComment() != null) {
            commentsInput.setText(reservation.getComment());
        }
        startsAtButon.setText(PBLStringUtils.getDateTimeString(reservation.getStartsAt()));
        // An end time of zero milliseconds is treated as unset, so the button keeps its default
        // text.
        if (reservation.getEndsAt() != null && reservation.getEndsAt().getTime() != 0L) {
            endsAtButon.setText(PBLStringUtils.getDateTimeString(reservation.getEndsAt()));
        }
        for (int i = 0; i < statusSpinner.getAdapter().getCount(); i++) {
            if ((ReservationStatus) statusSpinner.getAdapter().getItem(i) == reservation.getStatus()) {
                statusSpinner.setSelection(i);
            }
        }
        for (int i = 0; i < prioritySpinner.getAdapter().getCount(); i++) {
            if ((Priority) prioritySpinner.getAdapter().getItem(i) == reservation.getPriority()) {
                prioritySpinner.setSelection(i);
            }
        }
        // A zero or null count leaves the people view at its own value; for example, a new
        // reservation created with 0 people does not overwrite the view.
        if (reservation != null && reservation.getPeopleCount() != null && reservation.getPeopleCount() != 0) {
            peopleCountNavigation.setAmount(reservation.getPeopleCount(), false);
        }
    }

    /**
     * Stamps edited-by and edited-at for a stored reservation, or created-by for a new one,
     * persists it, and clears old order links. It then links either the activity's current order,
     * when booking from an order, or the order picked in the spinner.
     */
    public final void saveReservation(User currentCashier) {
        if (PBLDbUtils.isBeanPersisted("order_reservations", reservation)) {
            reservation.setEditedBy(currentCashier);
            reservation.setEditedAt(PBLDateUtils.getDate());
        } else {
            reservation.setCreatedBy(currentCashier);
        }
        reservation.persistWithTime(PBLDateUtils.getDate());
        clearOrderTableLinks(reservation);
        if (getBistroActivity().isReservationFromOrder()) {
            Order currentOrder = getBistroActivity().getCurrentOrder();
            if (currentOrder != null) {
                currentOrder.setReservation(reservation);
                // Clears the recipient, catering, preorder and takeout details, so the linked
                // order carries only the reservation target.
                if (currentOrder.getOrderRecipient() != null) {
                    currentOrder.setOrderRecipient(null);
                }

                if (currentOrder.getOrderCatering() != null) {
                    currentOrder.setOrderCatering(null);
                }

                if (currentOrder.getOrderPreorder() != null) {
                    currentOrder.setOrderPreorder(null);
                }

                if (currentOrder.getOrderTakeout() != null) {
                    currentOrder.setOrderTakeout(null);
                }

                // The guest count is copied only when set; a null count leaves the order's
                // existing number.
                if (reservation.getPeopleCount() != null) {
                    currentOrder.setGuestsNumber(reservation.getPeopleCount());
                }
                currentOrder.setTarget(Target.reservation);
                currentOrder.assignRoom(reservation.getRoom());
                currentOrder.assignTable(reservation.getTable());
                sendBookingButtonUpdate();
                Bundle bundle = new Bundle();
                // The updated current order is returned to the caller in the result bundle rather
                // than being persisted here.
                prepareOrderToPassAsCurrentOrder(bundle, currentOrder);
                finishWithResult(Activity.RESULT_OK, null, bundle);
            }
        } else {
            Order order = (Order) orderSpinner.getSelectedItem();
            // Choosing the placeholder order saves the reservation with no order linked, since
            // clearOrderTableLinks has already removed any earlier link.
            if (order != null && !order.isNoOrder()) {
                PBLDbUtils.getFullOrder(order);
                order.setReservation(reservation);
                order.setTarget(Target.reservation);
                if (reservation.getPeopleCount() != null) {
                    order.setGuestsNumber(reservation.getPeopleCount());
                }

                if (order.getOrderRecipient() != null) {
                    order.setOrderRecipient(null);
                }

                if (order.getOrderCatering() != null) {
                    order.setOrderCatering(null);
                }

                if (order.getOrderPreorder() != null) {
                    order.setOrderPreorder(null);
                }

                if (order.getOrderTakeout() != null) {
                    order.setOrderTakeout(null);
                }

                order.assignRoom(reservation.getRoom());
                order.assignTable(reservation.getTable());
                order.persistWithTime(PBLDateUtils.getDate());
            }
            sendBookingButtonUpdate();
            // After saving, the activity goes back to its first secondary filter and refreshes
            // that adapter.
            getBistroActivity().onSecondaryFilterSelected(0);
            getBistroActivity().getSecondaryFiltersAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Narrows the host to BookingActivity; every booking-specific call in this fragment depends on
     * this cast.
     */
    @Override
    public BookingActivity getBistroActivity() {
        return (BookingActivity) getActivity();
    }
}
