/*
 * Shows open reservations grouped by start date in an expandable swipe list for the room selected
 * in the activity, filled by GetOpenReservationsTask and then edited in place as reservations are
 * deleted, closed or synced. reservationsByDate and dates are handed to the adapter in onCreate,
 * so every update mutates those two collections and then calls notifyDataSetChanged. Deleting or
 * closing needs a cashier; when none is set, or a permission demands confirmation,
 * LockPatternActivity is opened and the work continues in a result callback. A main-looper handler
 * redraws the list every five seconds between onAttach and onDetach.
 */
package org.velterix.galmelor.fragments.booking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fortysevendeg.swipelistview.ExpandableSwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.ReservationStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.adapters.booking.OpenReservationsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnReservationsListListener;
import org.velterix.galmelor.tasks.booking.GetOpenReservationsTask;
import org.velterix.galmelor.utils.BistroSwipeListViewListener;
import org.welroria.generated.UserRolesTableWelroRia;

public class OpenReservationsFragment extends BistroFragment
        implements OnReservationsListListener,
        GetOpenReservationsTask.OnGetOpenReservationsListener,
        Contract.TerminalPermission,
        OpenReservationsAdapter.OnOpenReservationsAdapterListener {

    @BindView(R.id.list_view) ExpandableSwipeListView listView;
    @BindView(R.id.content_layout) LinearLayout contentLayout;
    @BindView(R.id.user_id) View userIdView;
    @BindView(R.id.user_cashier_image) CircularImageView userCashierImage;
    @BindView(R.id.user_cashier_text) TextView userCashierText;
    /**
     * Carries the reservation chosen for removal across the asynchronous lock-pattern screen;
     * deleteReservation works on this field rather than a parameter and clears it when done.
     */
    public Reservation pendingReservation;

    public View rootView;
    public GetOpenReservationsTask openReservationsTask;
    public OpenReservationsAdapter adapter;
    /**
     * Keys are date strings from PBLStringUtils.getDateString, values that day's reservations;
     * being final and shared with the adapter, it is only cleared and refilled, never replaced.
     */
    public final LinkedHashMap<String, ArrayList<Reservation>> reservationsByDate = new LinkedHashMap<>();
    /**
     * Group order for the adapter; each entry is a key of reservationsByDate, kept in step by
     * onReservationsLoaded, onReservationSynced and removeReservationFromMap.
     */
    public List<String> dates = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Refreshes the list periodically while the adapter is alive
        refreshHandler = new Handler(getBistroActivity().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The tick reschedules itself only while the adapter exists, so once onDestroy
                // nulls the adapter the loop stops by itself.
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                    refreshHandler.sendMessageDelayed(Message.obtain(refreshHandler, REFRESH_MESSAGE_WHAT), REFRESH_INTERVAL_MILLIS);
                }
            }
        };
        // The interval and message fields are instance initializers, so they are already set here
        // even though they are declared further down.
        refreshHandler.sendMessageDelayed(Message.obtain(refreshHandler, REFRESH_MESSAGE_WHAT), REFRESH_INTERVAL_MILLIS);
    }

    @Override
    public void onDetach() {
        // Pending ticks are dropped before the field is nulled, because a queued tick would
        // otherwise reach handleMessage and call sendMessageDelayed on a null refreshHandler.
        refreshHandler.removeMessages(REFRESH_MESSAGE_WHAT);
        refreshHandler = null;
        super.onDetach();
    }

    public final int REFRESH_MESSAGE_WHAT = 1;
    public final long REFRESH_INTERVAL_MILLIS = 5000;
    public Handler refreshHandler = null;

    public OpenReservationsFragment() {}

    @Override
    public BookingActivity getBistroActivity() {
        return (BookingActivity) super.getBistroActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and reused if the view is recreated, with this
        // fragment as its listener.
        adapter = new OpenReservationsAdapter(getApp(), this, dates, reservationsByDate);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_open_reservations, container, false);
        ButterKnife.bind(this, rootView);
        initializeProgressLayout(rootView);

        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setSwipeListViewListener(swipeListener);
        // Tapping a group header only ever expands it and consumes the click, so groups cannot be
        // collapsed by tapping.
        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> expandGroupOnClick(parent, v, groupPosition, id));

        getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadReservations(getBistroActivity().getSelectedRoom(), true);
    }

    public void loadReservations(Room room, boolean showProgress) {
        if (showProgress) {
            showProgressLayout(null, contentLayout);
        }
        // Unsubscribes the previous task so an older, slower load for another room cannot deliver
        // after the newer one.
        if (openReservationsTask != null) {
            openReservationsTask.unsubscribe();
        }
        openReservationsTask = new GetOpenReservationsTask(room);
        openReservationsTask.subscribe(this);
    }

    @Override
    public void onReservationsLoaded(LinkedHashMap<String, ArrayList<Reservation>> map) {
        // Results arriving after onDestroy nulled the adapter, or after the fragment was removed,
        // are dropped.
        if (adapter == null || !isAdded()) {
            return;
        }
        hideProgressLayout(contentLayout);
        // Copies into the existing collections instead of assigning new ones, since the adapter
        // holds these references.
        reservationsByDate.clear();
        reservationsByDate.putAll(map);
        dates.clear();
        dates.addAll(map.keySet());
        if (map.isEmpty()) {
            rootView.findViewById(R.id.no_reservtion).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_reservtion).setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        expandAllGroups();

        listView.onRestoreInstanceState(listView.onSaveInstanceState());
    }

    @Override
    public void onRoomSelected(Room selectedRoom) {
        loadReservations(selectedRoom, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops listening so a load finishing later cannot call back into a destroyed fragment.
        if (openReservationsTask != null) {
            openReservationsTask.unsubscribe();
        }
        if (adapter != null) {
            // Nulling the adapter also ends the refresh loop and makes later onReservationsLoaded
            // calls return early.
            adapter.destroy();
            adapter = null;
        }
    }

    @Override
    public void onEditReservation(Reservation reservation) {
        Bundle bundle = new Bundle();
        prepareBeanToPass(bundle, reservation, "bundle_reservation_id", PBLCommunicationUtils.getPassReservationKey(reservation.getId()));

        Fragment fragment = new EditReservationFragment();
        fragment.setArguments(bundle);
        getBistroActivity().injectFragment(fragment, R.id.content_layout, -1, -1, true, true);
    }

    @Override
    public void onRemoveReservation(final Reservation r) {
        // Stored before branching because handleRemoveReservationResult and deleteReservation read
        // the field.
        pendingReservation = r;

        User cashier = getApp().getCurrentCashier();

        // No cashier: only a login is requested; handleCashierLoginResult sets the cashier but
        // does not continue the removal, so the removal needs another request afterwards.
        if (cashier == null) {
            Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                    getString(R.string.pattern_log_cashier),
                    null,
                    null,
                    null);
            openActivityForResult(intent, LockPatternActivity.class,
                    (resultIntent) -> handleCashierLoginResult(resultIntent));

            return;
        }

        // If the "destroy" permission on "OrderReservation" needs confirmation, the lock screen
        // asks and handleRemoveReservationResult deletes as the confirming user; otherwise the
        // current cashier deletes at once.
        if (shouldAskForPermission("destroy",
                "OrderReservation",
                r.getTableAndRoomString(getBistroActivity()))) {

            Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                    getString(R.string.pattern_operation_remove_reservation),
                    null,
                    "destroy",
                    "OrderReservation",
                    r.getTableAndRoomString(getBistroActivity()));
            openActivityForResult(intent, LockPatternActivity.class,
                    (resultIntent) -> handleRemoveReservationResult(resultIntent));
        } else {
            deleteReservation(cashier);
        }
    }

    public void deleteReservation(User cashier) {
        // This one timestamp is used for both persistWithTime calls; deletedAt takes its own
        // getDate call.
        Date currentDate = PBLDateUtils.getDate();

        pendingReservation.setActive(false);
        pendingReservation.setDeletedBy(cashier);
        pendingReservation.setDeletedAt(PBLDateUtils.getDate());
        pendingReservation.persistWithTime(currentDate);

        Order currentOrder = getBistroActivity().getCurrentOrder();
        // Detaches the reservation from its order: the activity's in-progress order is only
        // changed in memory here, while any other order found for the reservation is switched to
        // without_table and persisted.
        if (currentOrder != null && pendingReservation.equals(currentOrder.getReservation())) {
            currentOrder.setTarget(Target.without_table);
            currentOrder.setReservation(null);
        } else {
            Order reservationOrder = PBLDbUtils.getOrderForReservation(pendingReservation);
            if (reservationOrder != null) {
                reservationOrder.setTarget(Target.without_table);
                reservationOrder.setReservation(null);
                reservationOrder.persistWithTime(currentDate);
            }
        }

        removeReservationFromMap(pendingReservation);

        // Only turns the empty label on; onReservationsLoaded is where it gets hidden again.
        if (dates.isEmpty()) {
            rootView.findViewById(R.id.no_reservtion).setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        // Cleared so a late lock-pattern result finds nothing and deletes nothing twice.
        pendingReservation = null;

        sendBookingButtonUpdate();
        // Closes any row left swiped open.
        listView.closeOpenedItems();
    }

    public SwipeListViewListener swipeListener = new BistroSwipeListViewListener() {

        @Override
        public void onClickFrontView(int position) {
            Reservation reservation = null;

            // Positions count the date group headers as well as the reservations
            int index = -1;
            // Counts one step per header and one per child in dates order, assuming all groups are
            // expanded; e.g. day A with 2 reservations and day B with 1 give A=0, A's at 1 and 2,
            // B=3, B's at 4, so position 4 picks B's reservation and positions 0 or 3 leave it
            // null.
            for (String date : dates) {
                index++;
                List<Reservation> reservations = reservationsByDate.get(date);
                // A date with no map entry still counts its header.
                if (reservations == null) continue;

                for (Reservation r : reservations) {
                    index++;
                    if (index == position) {
                        reservation = r;
                    }
                }
            }

            // Header positions leave reservation null and open nothing.
            if (reservation != null) {
                Fragment fragment = new ReservationDetailsFragment();
                Bundle bundle = new Bundle();
                prepareBeanToPass(bundle, reservation, "bundle_reservation_id", PBLCommunicationUtils.getPassReservationKey(reservation.getId()));
                fragment.setArguments(bundle);
                getBistroActivity().injectFragment(fragment, R.id.content_layout, -1, -1, true, true);
            }
        }
    };

    private boolean expandGroupOnClick(ExpandableListView parent, View v, int groupPosition, long id) {
        listView.expandGroup(groupPosition);
        return true;
    }

    private void expandAllGroups() {
        // New groups start collapsed, so this runs after each data change to keep every date open,
        // which the position mapping in onClickFrontView relies on.
        for (int index = 0; index < dates.size(); index++) {
            listView.expandGroup(index);
        }
    }

    private void handleCashierLoginResult(Intent resultIntent) {
        // The lock screen returns the logged-in user under "user"; without one nothing changes.
        User cashier = (User) resultIntent.getSerializableExtra("user");
        if (cashier == null) {
            return;
        }

        // Looks up the "start_cashier_worktime" permission for the cashier's first active role
        // row; if it is active and not always-confirm the cashier is set directly, otherwise a
        // second lock screen starts work of type other and handleCashierResult reads the cashier
        // back from "bundle_user_popup_tab".
        TerminalPermission permission = PBLDbUtils.getPermission("start_cashier_worktime",
                "User",
                UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + cashier.getId().toString() + "\"", null));
        if (permission != null && !permission.isAlwaysConfirm() && permission.isActive()) {
            getBistroActivity().updateCashier(cashier);
            getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
        } else {
            Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                    getString(R.string.pattern_operation_start_work_cashier),
                    null,
                    "start_cashier_worktime",
                    "User");
            intent.putExtra("work_type", WorkTime.WorkType.other);
            intent.putExtra("bundle_user_popup_tab", cashier);
            openActivityForResult(intent, LockPatternActivity.class, result -> {
                handleCashierResult(result);
            });
        }
    }

    private void handleRemoveReservationResult(Intent resultIntent){
        // A null pendingReservation means there is nothing left to delete, so the result is
        // ignored.
        if(pendingReservation != null) {
            User cashier = (User) resultIntent.getSerializableExtra("user");
            if (cashier == null) {
                return;
            }
            deleteReservation(cashier);
        }
    }

    private void handleCashierResult(Intent resultIntent) {
        User cashier = (User) resultIntent.getSerializableExtra("bundle_user_popup_tab");
        if (cashier == null) {
            return;
        }

        getBistroActivity().updateCashier(cashier);
        getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
    }

    private void sendBookingButtonUpdate() {
        Intent updateBookingButtonIntent = new Intent();
        updateBookingButtonIntent.setAction("action_update_booking_button");
        getBistroActivity().sendBroadcast(updateBookingButtonIntent);
    }

    /**
     * Applies one synced reservation: pauses the refresh tick, removes any existing copy from all
     * groups, re-adds it under its start date if it is still active and not closed, then restarts
     * the tick; e.g. a reservation moved to another day leaves its old group (dropped if emptied)
     * and joins the new one.
     */
    public void onReservationSynced(Reservation reservation) {
        refreshHandler.removeMessages(REFRESH_MESSAGE_WHAT);

        synchronized (reservationsByDate) {

            removeReservationFromMap(reservation);
            if (reservation.isActive() && reservation.getStatus() != ReservationStatus.closed) {
                String dateText = PBLStringUtils.getDateString(reservation.getStartsAt());

                ArrayList<Reservation> reservations = reservationsByDate.get(dateText);
                if (reservations == null) {
                    reservations = new ArrayList<>();
                    reservations.add(reservation);
                    reservationsByDate.put(dateText, reservations);
                } else {
                    List<Reservation> foundReservations = reservationsByDate.get(dateText);
                    if (foundReservations != null) {
                        foundReservations.add(reservation);
                        // Re-sorted by the natural order of Reservation; a brand-new date is
                        // appended at the end of dates, not placed among the other dates.
                        Collections.sort(foundReservations);
                    }
                }

                if (!dates.contains(dateText)) {
                    dates.add(dateText);
                }
            }
            adapter.notifyDataSetChanged();
            expandAllGroups();
        }

        refreshHandler.sendMessageDelayed(Message.obtain(refreshHandler, REFRESH_MESSAGE_WHAT), REFRESH_INTERVAL_MILLIS);
    }

    /**
     * Marks the reservation closed rather than inactive and persists it, then updates the list
     * like deleteReservation, but leaves any linked order untouched.
     */
    private void closeReservation(Reservation reservation, User cashier) {
        Date currentDate = PBLDateUtils.getDate();
        reservation.setStatus(ReservationStatus.closed);
        reservation.setClosedBy(cashier);
        reservation.setClosedAt(currentDate);
        reservation.persistWithTime(currentDate);

        removeReservationFromMap(reservation);

        if (dates.isEmpty()) {
            rootView.findViewById(R.id.no_reservtion).setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        sendBookingButtonUpdate();
        listView.closeOpenedItems();
    }

    /**
     * Iterator.remove drops emptied groups during the loop without a
     * ConcurrentModificationException; matching uses Reservation.equals, removes the first match
     * in each day's list, and deletes the emptied date from dates too.
     */
    private void removeReservationFromMap(Reservation reservation) {
        Iterator<Map.Entry<String, ArrayList<Reservation>>> iterator = reservationsByDate.entrySet().iterator();
        Map.Entry<String, ArrayList<Reservation>> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            ArrayList<Reservation> list = entry.getValue();
            list.remove(reservation);
            if (list.isEmpty()) {
                dates.remove(entry.getKey());
                iterator.remove();
            }
        }
    }

    @Override
    public void onCloseReservation(Reservation reservation) {
        User cashier = getApp().getCurrentCashier();
        // Without a cashier the reservation goes into the intent under "bundle_reservation" and is
        // also captured by the callback, which logs the cashier in and then closes it.
        if (cashier == null) {
            Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                    getString(R.string.pattern_log_cashier),
                    null,
                    null,
                    null);
            intent.putExtra("bundle_reservation", reservation);
            openActivityForResult(intent, LockPatternActivity.class, resultIntent -> {
                closeReservationAfterLogin(reservation, resultIntent);
            });
        } else {
            closeReservation(reservation, cashier);
        }
    }

    /**
     * Closes only when the login returned a user, making that user the activity's cashier first.
     */
    public final void closeReservationAfterLogin(Reservation reservation, Intent resultIntent) {
        User cashier = (User) resultIntent.getSerializableExtra("user");
        if (cashier == null) {
            return;
        }

        getBistroActivity().updateCashier(cashier);
        getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);

        closeReservation(reservation, cashier);
    }
}
