/*
 * Lists reservations in pending status, grouped by date, in a swipeable expandable list, and lets
 * a cashier accept, reject or open each one for editing. onViewCreated starts a load task that
 * reports back through onReservationsLoaded, which copies the result into the reservationsByDate
 * map and dates list that the adapter reads, then expands every group. Accepting or rejecting
 * submits a status change in the background, removes the item from both collections at once and
 * broadcasts a booking-button update. Both actions first make sure a cashier is signed in, opening
 * a lock-pattern screen and continuing in a result callback when none is.
 */
package org.velterix.galmelor.fragments.booking;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fortysevendeg.swipelistview.ExpandableSwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.adapters.booking.OpenReservationsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnPendingReservationListener;
import org.velterix.galmelor.interfaces.OnReservationsListListener;
import org.velterix.galmelor.tasks.booking.GetPendingReservationTask;
import org.velterix.galmelor.tasks.carts.PendingReservationSubmitTask;
import org.velterix.galmelor.utils.BistroSwipeListViewListener;
import org.welroria.generated.UserRolesTableWelroRia;

public class PendingReservationsFragment extends BistroFragment implements OnReservationsListListener, GetPendingReservationTask.OnGetOpenReservationsListener, Contract.TerminalPermission, OpenReservationsAdapter.OnOpenReservationsAdapterListener, OnPendingReservationListener {

  @BindView(R.id.content_layout)
  LinearLayout contentLayout;
  @BindView(R.id.list_view)
  ExpandableSwipeListView listView;
  @BindView(R.id.user_id)
  View userIdView;
  @BindView(R.id.user_cashier_image)
  CircularImageView userCashierImage;
  @BindView(R.id.user_cashier_text)
  TextView userCashierText;
  @BindView(R.id.header_label)
  TextView header;

  /**
   * Keys are date labels in the order the load returned them; the adapter holds this same
   * instance, so it must be updated in place rather than replaced.
   */
  public LinkedHashMap<String, ArrayList<Reservation>> reservationsByDate = new LinkedHashMap<>();
  /**
   * Mirrors the key order of reservationsByDate and serves as the group list; onReservationsLoaded
   * and removeReservationFromList keep the two in step.
   */
  public List<String> dates = new ArrayList<>();
  public OpenReservationsAdapter adapter;
  /**
   * Set when a removal starts and read later by rejectReservation, so it carries the target across
   * the lock-pattern round trip; cleared once the reject is submitted.
   */
  public Reservation reservationToRemove;
  public View rootView;
  public GalmelorApplication app;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The adapter receives both collections by reference here, before any view exists.
    adapter = new OpenReservationsAdapter(getApp(), this, dates, reservationsByDate);
    app = getApp();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_pending_reservations, container, false);
    ButterKnife.bind(this, rootView);
    initializeProgressLayout(rootView);
    // set adapter for listView
    listView.setAdapter(adapter);
    listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    listView.setSwipeListViewListener(swipeListViewListener);
    // Group taps are consumed and only expand, so a date group cannot be collapsed by tapping,
    // which the flat position count in onClickFrontView relies on.
    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override
      public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        listView.expandGroup(groupPosition);
        return true;
      }
    });
    // set text for the header of the view
    header.setText(R.string.booking_pending_reservations);
    // Shows the current cashier in the header views.
    getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Nulling the adapter also signals onReservationsLoaded that the fragment is gone, so a load
    // that finishes late is ignored.
    if (adapter != null) {
      adapter.destroy();
      adapter = null;
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    loadReservations(true);
  }

  @Override
  public void onReservationsLoaded(LinkedHashMap<String, ArrayList<Reservation>> reservationsByDate) {
    if (adapter == null) {
      return;
    }
    hideProgressLayout(contentLayout);
    // Refilled in place rather than reassigned because the adapter holds these exact instances.
    this.reservationsByDate.clear();
    this.reservationsByDate.putAll(reservationsByDate);
    dates.clear();
    dates.addAll(reservationsByDate.keySet());
    // An empty result shows the no-reservation placeholder; a non-empty one hides it again after
    // an earlier empty load.
    if (reservationsByDate.isEmpty()) {
      rootView.findViewById(R.id.no_reservtion).setVisibility(View.VISIBLE);
    } else {
      rootView.findViewById(R.id.no_reservtion).setVisibility(View.GONE);
    }

    adapter.notifyDataSetChanged();
    // Groups are expanded after the adapter is notified so the new groups exist when expandGroup
    // runs.
    expandAllGroups();
    listView.onRestoreInstanceState(listView.onSaveInstanceState());
  }

  private void expandAllGroups() {
    for (int i = 0; i < dates.size(); i++) {
      listView.expandGroup(i);
    }
  }

  public SwipeListViewListener swipeListViewListener = new BistroSwipeListViewListener() {
    @Override
    public void onClickFrontView(int position) {
      // Maps the flat swipe position back to a reservation by counting one row per date header and
      // one per reservation beneath it, which holds only while every group is expanded. With date
      // A holding two reservations and B holding one, positions run 0 = A header, 1 and 2 = A's
      // reservations, 3 = B header, 4 = B's reservation, so position 4 picks B's only entry.
      Reservation reservation = null;
      int currentPosition = -1;
      // iterate over list to find clicked item
      for (String date : dates) {
        currentPosition++;
        for (Reservation r : reservationsByDate.get(date)) {
          currentPosition++;
          if (currentPosition == position) {
            reservation = r;
          }
        }
      }

      // A tap on a date header matches no reservation and leaves this null, so nothing opens.
      if (reservation != null) {
        // open edit fragment for chosen item
        Fragment fragment = new PendingReservationEditReservationFragment();
        Bundle bundle = new Bundle();
        // The reservation travels in the bundle under a key built from its id, the same way
        // onEditReservation passes it.
        prepareBeanToPass(bundle, reservation, "bundle_reservation_id",
                        PBLCommunicationUtils.getPassReservationKey(reservation.getId()));
        fragment.setArguments(bundle);
        getBistroActivity().injectFragment(fragment, R.id.content_layout, -1, -1, true, true);
      }
    }
  };

  /**
   * Lets listeners for this action refresh the booking button after a reservation leaves the
   * pending list.
   */
  private void broadcastBookingButtonUpdate() {
    Intent intent = new Intent();
    intent.setAction("action_update_booking_button");
    getActivity().sendBroadcast(intent);
  }

  /**
   * Results arrive later in onReservationsLoaded; showLoading only decides whether the progress
   * overlay covers the content meanwhile.
   */
  public void loadReservations(boolean showLoading) {
    if (showLoading) {
      showProgressLayout(null, contentLayout);
    }
    new GetPendingReservationTask(CartStatus.pending.name()).subscribe(this);
  }

  /**
   * Result of the lock-pattern screen opened by onCloseReservation: the signed-in user becomes the
   * current cashier and the header is refreshed before the accept is submitted.
   */
  public final void acceptReservationAfterLogin(Reservation reservation, Intent data) {
    User user = (User) data.getSerializableExtra("user");
    getBistroActivity().updateCashier(user);
    getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
    acceptReservation(reservation, user);
  }

  @Override
  public void onCloseReservation(Reservation reservation) {
    User user = getApp().getCurrentCashier();

    // With no cashier signed in, the accept waits until the lock-pattern screen returns a user;
    // the lambda captures the reservation for that moment.
    if (user == null) {
      Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_log_cashier), null, null, null);
      intent.putExtra("bundle_reservation", reservation);
      openActivityForResult(intent, LockPatternActivity.class, data -> acceptReservationAfterLogin(reservation, data));
    } else {
      acceptReservation(reservation, user);
    }
  }

  private void acceptReservation(Reservation reservation, User user) {
    // The list is updated right away without waiting for the task, whose outcome reaches this
    // fragment as its subscriber.
    new PendingReservationSubmitTask(user, reservation, CartStatus.accepted, null).subscribe(this);
    removeReservationFromList(reservation);
    adapter.notifyDataSetChanged();
    broadcastBookingButtonUpdate();
    // Closes any swiped-open row so no row stays revealed after the data change.
    listView.closeOpenedItems();
  }

  @Override
  public void onEditReservation(Reservation reservation) {
    Bundle bundle = new Bundle();
    prepareBeanToPass(bundle, reservation, "bundle_reservation_id",
                    PBLCommunicationUtils.getPassReservationKey(reservation.getId()));
    Fragment fragment = new PendingReservationEditReservationFragment();
    fragment.setArguments(bundle);
    getBistroActivity().injectFragment(fragment, R.id.content_layout, -1, -1, true, true);
  }

  @Override
  public void onRemoveReservation(Reservation reservation) {
    // Stored first because the login and permission branches finish in callbacks that no longer
    // have the parameter.
    reservationToRemove = reservation;
    User user = getApp().getCurrentCashier();

    // Without a cashier, the login result goes to startCashierWorkTime, which only sets the
    // cashier and rejects nothing. If the permission to destroy an OrderReservation needs
    // confirming, a lock pattern is asked for and rejectReservationAfterLogin does the reject.
    // Otherwise the current cashier rejects at once.
    if (user == null) {
      openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_log_cashier), null, null, null), LockPatternActivity.class, this::startCashierWorkTime);
    } else if (shouldAskForPermission("destroy", "OrderReservation", reservation.getTableAndRoomString(getBistroActivity()))) {
      openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_remove_reservation), null, "destroy", "OrderReservation", reservation.getTableAndRoomString(getBistroActivity())), LockPatternActivity.class, this::rejectReservationAfterLogin);
    } else {
      rejectReservation(user);
    }
  }

  /**
   * Finishes the cashier switch with the user that startCashierWorkTime put into the intent under
   * the popup key.
   */
  public final void updateCashierFromPopup(Intent data) {
    User user = (User) data.getSerializableExtra("bundle_user_popup_tab");
    getBistroActivity().updateCashier(user);
    getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
  }

  /**
   * Looks up the returned user's permission to start cashier work time through the user's first
   * active role. If that permission exists, is active and does not always require confirmation,
   * the user becomes cashier at once; otherwise, including when no permission is found, a second
   * lock-pattern screen opens with work type other and the user attached, and
   * updateCashierFromPopup completes the switch.
   */
  public final void startCashierWorkTime(Intent data) {
    User user = (User) data.getSerializableExtra("user");
    TerminalPermission p = PBLDbUtils.getPermission("start_cashier_worktime", "User", UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + user.getId().toString() + "\"", null));

    if (p != null && !p.isAlwaysConfirm() && p.isActive()) {
      getBistroActivity().updateCashier(user);
      getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
    } else {
      Intent intent = LockPatternActivity
              .getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_start_work_cashier), null, "start_cashier_worktime", "User");
      intent.putExtra("work_type", WorkTime.WorkType.other);
      intent.putExtra("bundle_user_popup_tab", user);
      openActivityForResult(intent, LockPatternActivity.class, this::updateCashierFromPopup);
    }
  }

  public final void rejectReservationAfterLogin(Intent data) {
    // Skips the reject when no removal is pending, for example after reservationToRemove was
    // already cleared.
    if (reservationToRemove != null) {
      rejectReservation((User) data.getSerializableExtra("user"));
    }
  }

  /**
   * Works on reservationToRemove rather than a parameter, so that field must be set before the
   * call.
   */
  public void rejectReservation(User user) {
    new PendingReservationSubmitTask(user, reservationToRemove, CartStatus.rejected, null).subscribe(this);
    removeReservationFromList(reservationToRemove);
    // Only shows the placeholder; when items remain it is left as it was.
    if (dates.isEmpty()) {
      rootView.findViewById(R.id.no_reservtion).setVisibility(View.VISIBLE);
    }
    adapter.notifyDataSetChanged();
    reservationToRemove = null;
    broadcastBookingButtonUpdate();
    listView.closeOpenedItems();
  }

  /**
   * Removes the reservation from every date list holding it and drops each date that becomes empty
   * from both the map and dates, keeping the two matched. Removal goes through the iterator
   * because changing the map directly while iterating its entries would throw
   * ConcurrentModificationException.
   */
  public final void removeReservationFromList(Reservation reservation) {
    Iterator<Map.Entry<String, ArrayList<Reservation>>> it = reservationsByDate.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, ArrayList<Reservation>> d = it.next();
      ArrayList<Reservation> reservations = d.getValue();
      reservations.remove(reservation);
      if (reservations.isEmpty()) {
        dates.remove(d.getKey());
        it.remove();
      }
    }
  }

  @Override
  public void onReservationSuccess() {
    // Reloads with the progress overlay so the list matches what the load task now returns.
    loadReservations(true);
  }

  @Override
  public void onReservationFailed() {
    // app is set in onCreate; the check skips the toast if it was never set.
    if (app != null) {
      app.showToast(R.string.error_connection_while_sync_location, 2);
    }
  }

  /**
   * Selecting a room reloads the whole pending list.
   */
  @Override
  public void onRoomSelected(Room room) {
    loadReservations(true);
  }

  @Override
  public BookingActivity getBistroActivity() {
    return (BookingActivity) super.getBistroActivity();
  }
}
