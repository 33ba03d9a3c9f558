/*
 * Shows closed reservations for the selected room as an expandable, swipeable list grouped by key,
 * loaded page by page through GetClosedReservationsTask. A reset load starts in onViewCreated or
 * onRoomSelected, and the scroll listener asks for later pages; each result arrives in
 * onReservationsLoaded, which merges it into reservationsByGroup and groupKeys. The adapter, the
 * click mapping and the removal code all read those two collections, so they must stay in step.
 * Removal stores pendingReservation, may pass through lock pattern screens for a cashier or
 * permission, and ends in discardPendingReservation.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fortysevendeg.swipelistview.ExpandableSwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.kuterna.phelv.PinnedHeaderExpListView;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.adapters.booking.ClosedReservationsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnReservationsListListener;
import org.velterix.galmelor.tasks.booking.GetClosedReservationsTask;
import org.velterix.galmelor.utils.BistroSwipeListViewListener;
import org.welroria.generated.UserRolesTableWelroRia;

public class ClosedReservationsFragment extends BistroFragment
        implements ClosedReservationsAdapter.OnClosedReservationsAdapterListener,
        Contract.TerminalPermission, OnReservationsListListener, GetClosedReservationsTask.OnGetOpenReservationsListener {

    @BindView(R.id.list_view)
    ExpandableSwipeListView listView;
    @BindView(R.id.content_layout)
    LinearLayout contentLayout;
    @BindView(R.id.user_cashier_image)
    CircularImageView userCashierImage;
    @BindView(R.id.user_cashier_text)
    TextView userCashierText;
    @BindView(R.id.user_id)
    View userIdView;
    public GetClosedReservationsTask loadTask;
    /**
     * Groups in arrival order. LinkedHashMap keeps insertion order, so iterating it gives the same
     * sequence as groupKeys.
     */
    public LinkedHashMap<String, ArrayList<Reservation>> reservationsByGroup = new LinkedHashMap<>();
    /**
     * Group keys in display order, kept equal to the map's key set by onReservationsLoaded and
     * removeFromGroups.
     */
    public List<String> groupKeys = new ArrayList<>();
    public ClosedReservationsAdapter adapter;
    /**
     * Start index of the next page to request, moved forward by 30 per delivered page.
     */
    public long offset;
    public boolean hasMore = true;
    /**
     * Reservation awaiting removal while a lock pattern screen is open; cleared again by
     * discardPendingReservation.
     */
    public Reservation pendingReservation;

    public View rootView;
    public SwipeListViewListener swipeListener = new BistroSwipeListViewListener() {
        @Override
        public void onClickFrontView(int position) {
            // Map the flat list position (group headers included) to a reservation.
            int counter = -1;
            // Worked example: group A with two reservations and group B with one. The counter
            // reads 0 for A's header, then 1 and 2 for A's rows, 3 for B's header and 4 for B's
            // row. Position 4 opens B's reservation, while a header position such as 3 leaves
            // reservation null and opens nothing. The count assumes every group is expanded, which
            // expandAllGroups and onGroupClicked keep true.
            AbstractBean reservation = null;
            for (String key : groupKeys) {
                counter++;
                List<Reservation> reservations = reservationsByGroup.get(key);
                if (reservations != null) {
                    for (Reservation currentReservation : reservations) {
                        counter++;
                        if (counter == position) {
                            reservation = currentReservation;
                        }
                    }
                }
            }
            if (reservation != null) {
                Fragment fragment = new ReservationDetailsFragment();
                Bundle bundle = new Bundle();
                prepareBeanToPass(bundle, reservation, "bundle_reservation_id", PBLCommunicationUtils.getPassReservationKey(reservation.getId()));
                fragment.setArguments(bundle);
                getBistroActivity().injectFragment(fragment, R.id.content_layout, -1, -1, true, true);
            }
        }
    };
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Keeps the pinned group header in line with the first visible row when the list
            // supports it.
            if (view instanceof PinnedHeaderExpListView) {
                PinnedHeaderExpListView listView = (PinnedHeaderExpListView) view;
                listView.configureHeaderView(firstVisibleItem);
            }
            // Pages in when the last row is visible, the list is non-empty, no load is running and
            // the last result reported more. Using reset false makes loadReservations request from
            // the current offset.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 &&
                    (loadTask == null || loadTask.isFinished()) && hasMore) {
                loadReservations(getBistroActivity().getSelectedRoom(), false);
            }
        }
    };

    private void expandAllGroups() {
        for (int i = 0; i < groupKeys.size(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Returning true consumes the click after re-expanding, so a group can never collapse. This
     * keeps the flat positions used in onClickFrontView valid.
     */
    private boolean onGroupClicked(ExpandableListView parent, View v, int groupPosition, long id) {
        listView.expandGroup(groupPosition);
        return true;
    }

    /**
     * Receives the user chosen on the start worktime pattern screen. A result without that user
     * changes nothing.
     */
    private void onCashierSelected(Intent result) {
        User cashier = (User) result.getSerializableExtra("bundle_user_popup_tab");
        if (cashier == null) return;
        getBistroActivity().updateCashier(cashier);
        getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
    }

    private void onCashierVerified(Intent result) {
        User user = (User) result.getSerializableExtra("user");
        if (user == null) return;
        // Looks up the start_cashier_worktime permission for the user's first active role row.
        // That decides whether the user can become cashier without a further pattern check.
        TerminalPermission terminalPermission = PBLDbUtils.getPermission("start_cashier_worktime", "User", UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + user.getId().toString() + "\"", null));
        if (terminalPermission != null && !terminalPermission.isAlwaysConfirm() && terminalPermission.isActive()) {
            getBistroActivity().updateCashier(user);
            getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
        } else {
            // Any other case, including no permission found, requires the start worktime pattern.
            // The user is passed along, and the result goes to onCashierSelected.
            Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_start_work_cashier), null,
                    "start_cashier_worktime", "User");
            intent.putExtra("work_type", WorkTime.WorkType.other);
            intent.putExtra("bundle_user_popup_tab", user);
            openActivityForResult(intent, LockPatternActivity.class, this::onCashierSelected);
        }
    }

    private void removeFromGroups(Reservation toRemove) {
        // Uses an explicit iterator so emptied groups can be removed while looping. Removing
        // through the map directly during a for-each would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, ArrayList<Reservation>>> entryIterator = reservationsByGroup.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, ArrayList<Reservation>> entry = entryIterator.next();
            ArrayList<Reservation> entryList = entry.getValue();
            entryList.remove(toRemove);
            if (entryList.isEmpty()) {
                // Drops the key from groupKeys too, so the adapter and the click mapping never see
                // a group that has no entry in the map.
                groupKeys.remove(entry.getKey());
                entryIterator.remove();
            }
        }
    }

    /**
     * A reset asks for the first page; onReservationsLoaded moves the offset past each page that
     * arrives.
     */
    public void loadReservations(Room selectedRoom, boolean reset) {
        showProgressLayout(null, contentLayout);

        // Only one task stays subscribed. A new request drops the previous subscription first.
        if (loadTask != null) {
            loadTask.unsubscribe();
        }
        // Example: after two delivered pages, offset is 60, so a scroll load asks from 60 while a
        // reset asks from 0.
        loadTask = new GetClosedReservationsTask(selectedRoom, reset ? 0 : offset, reset);
        loadTask.subscribe(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment over the same collection objects. The fragment afterwards only
        // clears, adds to and removes from them, then notifies, and never reassigns them.
        adapter = new ClosedReservationsAdapter(getApp(), this, groupKeys, reservationsByGroup);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_closed_reservations, container, false);
        ButterKnife.bind(this, rootView);
        initializeProgressLayout(rootView);
        // The list starts visible. loadReservations then shows the progress layout over
        // contentLayout until onReservationsLoaded hides it.
        hideProgressLayout(listView);

        getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        listView.setSwipeListViewListener(swipeListener);
        listView.setOnGroupClickListener(this::onGroupClicked);
        return rootView;
    }

    /**
     * The cast requires the fragment to be hosted by a BookingActivity, otherwise every call here
     * throws ClassCastException.
     */
    @Override
    public BookingActivity getBistroActivity() {
        return (BookingActivity) super.getBistroActivity();
    }

    @Override
    public void onDestroy() {
        // Ends the subscription so the task no longer reports to this fragment after destruction.
        if (loadTask != null) {
            loadTask.unsubscribe();
        }

        super.onDestroy();
    }

    @Override
    public void onRemoveReservation(Reservation reservation) {
        // Stored first, because both pattern screens report back asynchronously and their
        // callbacks act on this field.
        pendingReservation = reservation;

        // Three paths: without a current cashier, a login pattern opens with its result going to
        // onCashierVerified. If destroy on OrderReservation needs confirmation, a confirm pattern
        // opens with its result going to onRemovalConfirmed. Otherwise the reservation is removed
        // at once.
        if (getApp().getCurrentCashier() == null) {
            Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_log_cashier), null, null, null);
            openActivityForResult(intent, LockPatternActivity.class, this::onCashierVerified);
        } else if (shouldAskForPermission("destroy", "OrderReservation", reservation.getTableAndRoomString(getBistroActivity()))) {
            Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_remove_reservation), null,
                    "destroy", "OrderReservation", reservation.getTableAndRoomString(getBistroActivity()));
            openActivityForResult(intent, LockPatternActivity.class, this::onRemovalConfirmed);
        } else {
            discardPendingReservation();
        }
    }

    @Override
    public void onReservationsLoaded(LinkedHashMap<String, ArrayList<Reservation>> reservationsByGroup, boolean shouldClear, boolean hasMore) {
        hideProgressLayout(contentLayout);

        this.hasMore = hasMore;
        // A reset delivery replaces everything, so offset restarts at 0 and becomes 30 after the
        // increment below.
        if (shouldClear) {
            offset = 0;
            groupKeys.clear();
            this.reservationsByGroup.clear();
        }
        // Each page, the reset one too, moves the offset forward by a fixed 30, so the task's page
        // size must stay 30.
        offset += 30L;
        // The empty label follows the map in this delivery, not the merged collections.
        if (reservationsByGroup.isEmpty()) {
            rootView.findViewById(R.id.no_reservtion).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_reservtion).setVisibility(View.GONE);
        }
        // Each delivery holds one page: its groups are added below those shown (a reset cleared
        // them above), and a day the previous page began goes on in its group.
        for (Map.Entry<String, ArrayList<Reservation>> group : reservationsByGroup.entrySet()) {
            // Example: shown groups A and B, incoming page B and C. B's list is extended in place,
            // while C is appended to both the map and groupKeys, giving A, B, C.
            if (this.reservationsByGroup.containsKey(group.getKey())) {
                this.reservationsByGroup.get(group.getKey()).addAll(group.getValue());
            } else {
                this.reservationsByGroup.put(group.getKey(), group.getValue());
                this.groupKeys.add(group.getKey());
            }
        }

        adapter.notifyDataSetChanged();
        // Runs after notifying, so newly added groups are expanded too, and flat positions keep
        // counting every row.
        expandAllGroups();
    }

    @Override
    public void onRoomSelected(Room room) {
        loadReservations(room, true);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadReservations(getBistroActivity().getSelectedRoom(), true);
    }

    /**
     * The guard covers a result arriving after the pending reservation was already handled.
     */
    public final void onRemovalConfirmed(Intent intent) {
        if (pendingReservation != null) {
            discardPendingReservation();
        }
    }

    /**
     * Requires pendingReservation to be non-null. It is marked inactive and persisted with the
     * current date before the list copy is removed, then the field is cleared and any swiped-open
     * row is closed.
     */
    public void discardPendingReservation() {
        pendingReservation.setActive(false);
        pendingReservation.persistWithTime(PBLDateUtils.getDate());

        removeFromGroups(pendingReservation);

        // Shows the empty label only once the last group has gone.
        if (groupKeys.isEmpty()) {
            rootView.findViewById(R.id.no_reservtion).setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        pendingReservation = null;
        listView.closeOpenedItems();
    }
}
