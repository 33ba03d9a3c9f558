/*
 * Edits a pending reservation and lets a cashier accept or reject it. onCreate takes the
 * reservation from saved state or from the application's passable-bean store and builds the room,
 * table and priority lists, each room and table list headed by a "no room"/"no table" entry.
 * onCreateView and populateFormFields copy the reservation into the widgets, and spinner,
 * time-dialog and people-count callbacks write user edits straight back into that same reservation
 * object. Choosing a room starts a GetTablesTask whose onTablesLoaded result refills the table
 * spinner. Accept and reject go through LockPatternActivity when no cashier is set or a permission
 * demands it, then a PendingReservationSubmitTask reports back through onReservationSuccess or
 * onReservationFailed.
 */
package org.velterix.galmelor.fragments.booking;

import android.content.Intent;
import android.os.Bundle;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.Priority;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.adapters.booking.PrioritiesSpinnerAdapter;
import org.velterix.galmelor.adapters.booking.RoomsSpinnerAdapter;
import org.velterix.galmelor.adapters.booking.TablesSpinnerAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.interfaces.OnPendingReservationListener;
import org.velterix.galmelor.tasks.booking.GetTablesTask;
import org.velterix.galmelor.tasks.carts.PendingReservationSubmitTask;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.views.AmountNavigationView;
import org.velterix.galmelor.views.PeopleCountNavigationView;
import org.welroria.generated.UserRolesTableWelroRia;

public class PendingReservationEditReservationFragment extends BistroFragment implements AmountNavigationView.OnAmmountNavigationViewListener, Contract.TerminalPermission, PickTimeDialogFragment.OnPickTimeListener, OnPendingReservationListener, GetTablesTask.OnGetTablesTaskListener {

    @BindView(R.id.name_input)
    TextView commentsInput;

    @BindView(R.id.client_input)
    AutoCompleteTextView clientInput;

    @BindView(R.id.people_count_navigation)
    PeopleCountNavigationView peopleCountNavigation;

    @BindView(R.id.room_spinner)
    Spinner roomSpinner;

    @BindView(R.id.table_spinner)
    Spinner tableSpinner;

    @BindView(R.id.tables_progress_bar)
    ProgressBar tablesProgressBar;

    @BindView(R.id.priority_spinner)
    Spinner prioritySpinner;

    @BindView(R.id.starts_at_button)
    Button startsAtButton;

    @BindView(R.id.ends_at_button)
    Button endsAtButton;

    @BindView(R.id.user_id)
    View userIdView;

    @BindView(R.id.user_cashier_text)
    TextView userCashierText;

    @BindView(R.id.user_cashier_image)
    CircularImageView userCashierImage;

    @BindView(R.id.header_label)
    TextView headerLabel;

    @BindView(R.id.information_avaliable)
    TextView informationAvaliable;

    @BindView(R.id.reject_note)
    EditText rejectNote;

    @BindView(R.id.client_label)
    TextView clientLabel;

    /**
     * The object every form callback mutates in place; it is serialized into the saved state so
     * edits survive recreation.
     */
    public Reservation reservation;
    public GalmelorApplication app;
    public TablesSpinnerAdapter tablesAdapter;
    public RoomsSpinnerAdapter roomsAdapter;
    /**
     * Filled in onCreate as low, normal, high, so list position equals the 1-based index constants
     * below minus one.
     */
    public List priorities;

    /**
     * Counts onItemSelected calls across all three spinners; it is not saved, so it restarts at
     * zero whenever the fragment is recreated.
     */
    public int selectionCount;
    public List tmpList;
    public final int lowPriorityIndex = 1;
    public final int normalPriorityIndex = 2;
    public final int highPriorityIndex = 3;

    public List<Table> tables = new ArrayList<>();
    public List<Room> rooms = new ArrayList<>();
    /**
     * The table load in flight, if any; kept so a newer room choice or onDestroy can unsubscribe
     * it before its result lands.
     */
    public GetTablesTask tablesTask;

    public PendingReservationEditReservationFragment() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The reservation id is read from the arguments only when there is no saved state; then the
        // reservation is read back from it.
        String reservationId = null;
        if (bundle!=null) {
            reservation = (Reservation) bundle.getSerializable("bundle_reservation");
        } else if (getArguments()!=null) {
            reservationId = getArguments().getString("bundle_reservation_id");
        }

        if (reservationId != null) {
            reservation = (Reservation) getApp().getPassableBean(reservationId);
        }
        tmpList = new ArrayList();
        // Index 0 of both lists is the placeholder entry, which the selection loops skip and
        // setRoom/assignTableToReservation turn into nulls.
        rooms.add(Room.noRoomInstance(getBistroActivity()));
        rooms.addAll(getApp().getRooms());
        tables.add(Table.noTableInstance(getBistroActivity()));
        app = getApp();
        priorities = new ArrayList();
        priorities.add(Priority.low);
        priorities.add(Priority.normal);
        priorities.add(Priority.high);
        tablesAdapter = new TablesSpinnerAdapter(getApp(), tables);
        roomsAdapter = new RoomsSpinnerAdapter(getApp(), rooms);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("bundle_reservation", reservation);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.fragment_edit_pending_reservation, viewGroup, false);
        ButterKnife.bind(this, view);

        startsAtButton.setOnClickListener(timeClickListener);
        endsAtButton.setOnClickListener(timeClickListener);

        peopleCountNavigation.initialize(this);

        PrioritiesSpinnerAdapter prioritiesSpinnerAdapter = new PrioritiesSpinnerAdapter(getApp(), priorities);
        prioritySpinner.setAdapter(prioritiesSpinnerAdapter);
        if (bundle == null) {
            // Only on a fresh start: normalPriorityIndex is 2, so position 1 is selected, which is
            // Priority.normal in the list built in onCreate; populateFormFields may still move it
            // to the reservation's own priority.
            prioritySpinner.setSelection(normalPriorityIndex - 1);
        }
        roomSpinner.setAdapter(roomsAdapter);
        tableSpinner.setAdapter(tablesAdapter);

        // Runs before the selection listeners are attached below, so its programmatic setSelection
        // calls are made with no listener yet set.
        populateFormFields();
        tableSpinner.setOnItemSelectedListener(spinnerSelectionListener);
        prioritySpinner.setOnItemSelectedListener(spinnerSelectionListener);
        roomSpinner.setOnItemSelectedListener(spinnerSelectionListener);

        // A reservation already stored in "order_reservations" is shown as an edit with a back
        // button; anything else is labelled as new.
        if (PBLDbUtils.isBeanPersisted("order_reservations", reservation)) {
            headerLabel.setText(getString(R.string.booking_edit_reservation));
            view.findViewById(R.id.back_button).setVisibility(View.VISIBLE);
        } else {
            headerLabel.setText(getString(R.string.booking_new_reservation));
        }

        getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);

        return view;
    }

    @OnClick(R.id.back_button)
    public void onBackButtonClicked() {
        getBistroActivity().onBackPressed();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Skipped after recreation; then the table list, client label and availability text are
        // not rebuilt here.
        if (bundle == null) {
            if (reservation.getRoom() != null && !reservation.getRoom().isNoRoom()) {
                loadTables(reservation.getRoom());
            }
            // A client takes precedence over a direct user; both cases hide the editable client
            // input behind a read-only label.
            if (reservation.getClient() != null) {
                showClientLabel();
            } else if (reservation.getDirectUser() != null) {
                showDirectUserLabel();
            }
            updateAvailabilityInfo();
        }
    }

    @Override
    public void onAmountChanged(AmountNavigationView amountNavigationView, int ammount) {
        // Both the user's change and a restored value write the count directly into the
        // reservation.
        reservation.setPeopleCount(ammount);
    }

    @Override
    public void onAmountRestored(AmountNavigationView amountNavigationView, int ammount) {
        reservation.setPeopleCount(ammount);
    }

    @Override
    public void onDestroy() {
        // Stops a pending table load so onTablesLoaded is not called on a destroyed fragment.
        if (!(tablesTask == null)) {
            tablesTask.unsubscribe();
        }
        super.onDestroy();
    }

    // The first selections are triggered by the spinners' initial setup and are ignored
    public AdapterView.OnItemSelectedListener spinnerSelectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            selectionCount++;

            // The threshold 3 matches the three spinners given this listener; calls 1 to 3 are
            // taken as their initial selections and skipped, and from call 4 on each one is
            // handled as a user choice.
            if (selectionCount > 3) {
                if (parent.equals(tableSpinner)) {
                    Table table = (Table) parent.getAdapter().getItem(position);
                    selectTable(table);
                } else if (parent.equals(prioritySpinner)) {
                    Priority priority = (Priority) parent.getAdapter().getItem(position);
                    reservation.setPriority(priority);
                } else if (parent.equals(roomSpinner)) {
                    Room room = (Room) parent.getAdapter().getItem(position);
                    setRoom(room);
                    // A new room invalidates the old table: the spinner goes back to position 0
                    // (the placeholder) and the reservation's table fields are cleared while the
                    // new list loads.
                    loadTables(room);
                    tableSpinner.setSelection(0);
                    selectTable(Table.noTableInstance(getActivity()));
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }
    };

    @OnClick(R.id.remove_button)
    public void onRemoveButtonClicked() {
        // Three outcomes: no cashier logged in, a cashier who needs pattern confirmation for
        // "destroy" on "OrderReservation", or a cashier who may reject at once.
        User cashier = getApp().getCurrentCashier();

        if (cashier == null) {
            Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                    getString(R.string.pattern_log_cashier),
                    null, null, null);

            // This path only logs a cashier in; the reservation is not rejected until the button
            // is pressed again.
            pickCashier(intent);
        } else if (shouldAskForPermission("destroy", "OrderReservation", reservation.getTableAndRoomString(getBistroActivity()))) {
            Intent startForReservationRemove = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                    getString(R.string.pattern_operation_remove_reservation),
                    null, "destroy", "OrderReservation", reservation.getTableAndRoomString(getBistroActivity()));

            // The rejection runs only from the activity's result callback, after the pattern is
            // confirmed.
            openActivityForResult(startForReservationRemove, LockPatternActivity.class,
                    data -> onCashierAuthorizedForReject(data));
        } else {
            submitRejection(cashier);
        }
    }

    @OnClick(R.id.close_button)
    public void onCloseButtonClicked() {
        User cashier = getApp().getCurrentCashier();

        // Accepting has no permission check; only a missing cashier forces the lock-pattern
        // screen.
        if (cashier == null) {
            Intent startForReservationApproving = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                    getString(R.string.pattern_log_cashier),
                    null, null, null);
            // The reservation travels through the lock-pattern activity and
            // onCashierAuthorizedForAccept reads it back from the result intent instead of using
            // the field.
            startForReservationApproving.putExtra("bundle_reservation", reservation);
            openActivityForResult(startForReservationApproving, LockPatternActivity.class,
                    data -> onCashierAuthorizedForAccept(data));
        } else {
            submitAcceptance(reservation, cashier);
        }
    }

    public final View.OnClickListener timeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PickTimeDialogFragment pickTimeDialogFragment;
            Bundle bundle;
            switch (view.getId()) {
                case R.id.starts_at_button:
                    pickTimeDialogFragment = new PickTimeDialogFragment();
                    // Dialog ids 1 and 2 are the keys onTimeSet switches on to tell start from
                    // end.
                    pickTimeDialogFragment.setDialogId(1);
                    pickTimeDialogFragment.setListener(PendingReservationEditReservationFragment.this);
                    bundle = new Bundle();
                    // With no time stored yet, the picker opens at the current moment.
                    bundle.putSerializable("date", reservation.getStartsAt() != null ? reservation.getStartsAt() : new Date());
                    showDialogFragment(pickTimeDialogFragment, bundle);
                    break;
                case R.id.ends_at_button:
                    pickTimeDialogFragment = new PickTimeDialogFragment();
                    pickTimeDialogFragment.setDialogId(2);
                    pickTimeDialogFragment.setListener(PendingReservationEditReservationFragment.this);
                    bundle = new Bundle();
                    bundle.putSerializable("date", reservation.getEndsAt() != null ? reservation.getEndsAt() : new Date());
                    showDialogFragment(pickTimeDialogFragment, bundle);
                    break;
            }
        }
    };

    @Override
    public void onTimeSet(Date date, int dialogId) {
        // Start and end are checked asymmetrically: a start is rejected only when an end exists
        // and the new start is strictly later, so start equal to end passes; an end is accepted
        // when there is no start or it is equal to or after it. Example: end 20:00, picking start
        // 20:30 shows the error, 20:00 is kept.
        switch (dialogId) {
            case 1:
                //start must not be after end
                if (reservation.getEndsAt() != null
                        && (reservation.getEndsAt() == null || date.compareTo(reservation.getEndsAt()) > 0)) {
                    showToast(R.string.error_reservation_time, 0);
                } else {
                    //else set date
                    this.reservation.setStartsAt(date);
                    startsAtButton.setText(PBLStringUtils.getDateTimeString(date));
                    // Only a start change refreshes the availability text, because
                    // updateAvailabilityInfo queries by start time alone.
                    updateAvailabilityInfo();
                }
                break;
            case 2:
                if (reservation.getStartsAt() == null || date.compareTo(reservation.getStartsAt()) >= 0) {
                    this.reservation.setEndsAt(date);
                    endsAtButton.setText(PBLStringUtils.getDateTimeString(date));
                } else {
                    showToast(R.string.error_reservation_time, 0);
                }
                break;
        }
    }

    @Override
    public void onTablesLoaded(List<Table> list) {
        // The result arrives asynchronously and may come after the fragment has left its activity;
        // then it is dropped.
        if (getActivity()!=null && !isDetached()) {
            tables.clear();
            // The placeholder is put back first so position 0 keeps meaning "no table" after each
            // reload.
            tables.add(Table.noTableInstance(getActivity()));
            tables.addAll(list);
            tablesAdapter.notifyDataSetChanged();
            tablesProgressBar.setVisibility(View.GONE);
            // Re-selects the reservation's stored table now that the matching entry may exist in
            // the list.
            selectTableInSpinner();
        }
    }

    @Override
    public void onReservationSuccess() {
        if (getBistroActivity() != null) {
            getBistroActivity().onBackPressed();
        }
    }

    @Override
    public void onReservationFailed() {
        if (getBistroActivity() != null) {
            // A failed submit still closes the screen; the error is shown through the application
            // so it stays visible after the fragment is gone.
            getBistroActivity().onBackPressed();
            if (app != null) {
                app.showToast(R.string.error_connection_while_sync_location, 2);
            }
        }
    }

    public void loadTables(Room room) {
        if (tablesTask != null) {
            tablesTask.unsubscribe();
        }
        // A placeholder room needs no query: the list is reset synchronously to the single "no
        // table" entry.
        if (!room.isNoRoom()) {
            tablesProgressBar.setVisibility(View.VISIBLE);
            tablesTask = new GetTablesTask(room);
            tablesTask.subscribe(this);
        } else {
            tables.clear();
            tables.add(Table.noTableInstance(getActivity()));
            tablesAdapter.notifyDataSetChanged();
            tablesProgressBar.setVisibility(View.GONE);
        }
    }

    public final void submitAcceptance(Reservation reservation, User cashier) {
        // Acceptance carries no note; only rejection sends text.
        PendingReservationSubmitTask pendingReservationDeclineTask = new PendingReservationSubmitTask(cashier, reservation, CartStatus.accepted, null);
        pendingReservationDeclineTask.subscribe(this);
    }

    public final void onCashierAuthorizedForAccept(Intent data) {
        User cashier = (User) data.getSerializableExtra("user");
        Reservation reservation = (Reservation) data.getSerializableExtra("bundle_reservation");
        BookingActivity bookingActivity = this.getBistroActivity();
        bookingActivity.updateCashier(cashier);
        bookingActivity.updateCashierButton(userIdView, userCashierImage, userCashierText);
        submitAcceptance(reservation, cashier);
    }

    public final void onCashierAuthorizedForReject(Intent data) {
        // Uses the fragment's own reservation; the result intent supplies only the authorizing
        // cashier under "user".
        if (this.reservation != null) {
            User cashier = (User) data.getSerializableExtra("user");
            submitRejection(cashier);
        }
    }

    private void submitRejection(User cashier) {
        CharSequence text = rejectNote.getText();
        PendingReservationSubmitTask pendingReservationDeclineTask = new PendingReservationSubmitTask(cashier,
                reservation, CartStatus.rejected, text.length() > 0 ? text.toString() : null);
        pendingReservationDeclineTask.subscribe(this);
    }

    private void selectTable(Table table) {
        assignTableToReservation(table);
        updateAvailabilityInfo();
    }

    /**
     * Leaves the spinner untouched when the reservation has no real room; the loop skips the
     * placeholder and sets the position of the entry equal to the stored room.
     */
    private void selectRoomInSpinner() {
        if (reservation.getRoom() != null && !reservation.getRoom().isNoRoom()) {
            for (int i = 0; i < roomSpinner.getAdapter().getCount(); i++) {
                Room room = (Room) roomSpinner.getAdapter().getItem(i);

                if (room.isNoRoom()) {
                    continue;
                }

                if (room.equals(reservation.getRoom())) {
                    roomSpinner.setSelection(i);
                }
            }
        }
    }

    private void selectTableInSpinner() {
        if (reservation.getTable() != null && !reservation.getTable().isNoTable()) {
            for (int i = 0; i < tableSpinner.getAdapter().getCount(); i++) {
                Table table = (Table) tableSpinner.getAdapter().getItem(i);
                if(table.isNoTable()) {
                    continue;
                }
                if (table.equals(reservation.getTable())) {
                    tableSpinner.setSelection(i);
                }
            }
        }
    }

    private void populateFormFields() {
        selectRoomInSpinner();
        if (reservation.getClientName() != null) {
            clientInput.setText(reservation.getClientName());
        }
        if (reservation.getComment() != null) {
            commentsInput.setText(reservation.getComment());
        }
        startsAtButton.setText(PBLStringUtils.getDateTimeString(reservation.getStartsAt()));
        // An end time of epoch zero is treated like a missing end and leaves the button text as it
        // was.
        if (reservation.getEndsAt() != null && reservation.getEndsAt().getTime() != 0) {
            endsAtButton.setText(PBLStringUtils.getDateTimeString(reservation.getEndsAt()));
        }
        // Matching is by identity, so the spinner moves only if the reservation holds one of the
        // three Priority values.
        for (int i = 0; i < prioritySpinner.getAdapter().getCount(); i++) {
            Priority priority = (Priority) prioritySpinner.getAdapter().getItem(i);
            if (priority == reservation.getPriority()) {
                prioritySpinner.setSelection(i);
            }
        }

        // A null or zero people count leaves the navigation view at its own initial value.
        if (reservation != null && reservation.getPeopleCount() != null && reservation.getPeopleCount() != 0) {
            peopleCountNavigation.setAmount(reservation.getPeopleCount(), false);
        }
    }

    private void assignTableToReservation(Table table) {
        // The table reference, name and number are set or cleared together so the reservation
        // never keeps a name from a table it no longer has.
        if (table.isNoTable()) {
            reservation.setTable(null);
            reservation.setTableName(null);
            reservation.setTableNumber(null);
        } else {
            reservation.setTable(table);
            reservation.setTableName(table.getName());
            reservation.setTableNumber(table.getNumber());
        }
    }

    public final void showDirectUserLabel() {
        clientInput.setVisibility(View.INVISIBLE);
        clientLabel.setVisibility(View.VISIBLE);
        if(reservation.getDirectUser() != null){
            clientLabel.setText(reservation.getDirectUser().getFullNameOrEmail());
        }
    }

    private void showClientLabel() {
        clientInput.setVisibility(View.INVISIBLE);
        clientLabel.setVisibility(View.VISIBLE);
        if(reservation.getClient()!=null){
            clientLabel.setText(reservation.getClient().getNameOrEmailOrStreetOrNoteOrPhoneOrCity(app));
        }
    }

    public final void updateAvailabilityInfo(){
        // Without a start time there is nothing to query, and the information text keeps whatever
        // state it had.
        if(reservation.getStartsAt() == null) return;

        // Looks up other reservations at the same start time for the current room and table.
        List<Reservation> reservations = PBDbUtils.getReservationsForTime(getApp(), reservation.getRoom(), reservation.getTable(), reservation.getStartsAt());
        int reservationsCount = 0;
        int peopleInReservations = 0;
        if(reservations != null && !reservations.isEmpty()){
            reservationsCount = reservations.size();
            // The loop variable hides the field; it sums people over the found reservations,
            // counting a null people count as nothing.
            for (Reservation reservation : reservations){
                if(reservation.getPeopleCount() != null){
                    peopleInReservations+=reservation.getPeopleCount();
                }
            }
        }
        // The text appears only if both totals are positive. Example: two reservations with 4 and
        // null people give count 2 and 4 people, so it is shown; two with null people give 2 and
        // 0, so it is hidden.
        if(reservationsCount > 0 && peopleInReservations > 0){
            informationAvaliable.setText(getString(R.string.reservation_information_avaliable, reservationsCount, peopleInReservations));
            informationAvaliable.setVisibility(View.VISIBLE);
        } else {
            informationAvaliable.setVisibility(View.GONE);
        }
    }

    private void pickCashier(Intent intent) {
        openActivityForResult(intent, LockPatternActivity.class, data -> handleCashierPicked(data));
    }

    public final void handleCashierPicked(Intent data) {
        User cashier = (User) data.getSerializableExtra("user");

        // Looks up the "start_cashier_worktime" permission for the first active user-role row
        // whose user_id matches the picked cashier.
        TerminalPermission permission = PBLDbUtils.getPermission("start_cashier_worktime", "User",
                UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + cashier.getId().toString() + "\"", null));
        // A missing, always-confirm or inactive permission sends the cashier through a second
        // pattern screen to start work time; otherwise they become the current cashier at once.
        if (permission == null || permission.isAlwaysConfirm() || !permission.isActive()) {
            Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                    getString(R.string.pattern_operation_start_work_cashier), null, "start_cashier_worktime", "User");
            intent.putExtra("work_type", WorkTime.WorkType.other);
            // The cashier is passed into the work-time screen under this key, and
            // handleWorkTimeConfirmed reads the same key back from its result.
            intent.putExtra("bundle_user_popup_tab", cashier);
            openActivityForResult(intent, LockPatternActivity.class, result -> handleWorkTimeConfirmed(result));
        } else {
            BookingActivity bookingActivity = this.getBistroActivity();
            bookingActivity.updateCashier(cashier);
            bookingActivity.updateCashierButton(userIdView, userCashierImage, userCashierText);
        }
    }

    public final void handleWorkTimeConfirmed(Intent data) {
        User cashier = (User) data.getSerializableExtra("bundle_user_popup_tab");
        BookingActivity bookingActivity = this.getBistroActivity();
        bookingActivity.updateCashier(cashier);
        bookingActivity.updateCashierButton(userIdView, userCashierImage, userCashierText);
    }

    public void setRoom(Room room) {
        // Mirrors assignTableToReservation: the placeholder clears room, name and code together, a
        // real room sets all three.
        if(room.isNoRoom()) {
            reservation.setRoom(null);
            reservation.setRoomName(null);
            reservation.setRoomCode(null);
        } else {
            reservation.setRoom(room);
            reservation.setRoomName(room.getName());
            reservation.setRoomCode(room.getCode());
        }
    }

    /**
     * Narrows the host type; any host other than BookingActivity makes this cast throw
     * ClassCastException.
     */
    @Override public BookingActivity getBistroActivity() {
        return (BookingActivity) getActivity();
    }
}
