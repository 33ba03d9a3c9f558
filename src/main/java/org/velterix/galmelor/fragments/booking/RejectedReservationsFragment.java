/*
 * Lists rejected reservations in groups inside an expandable swipe list. onCreate builds the
 * adapter over the shared groupKeys and reservationsByGroup collections. onViewCreated calls
 * loadReservations, which starts GetPendingReservationTask for the rejected status with this
 * fragment as listener. onReservationsLoaded refills both collections in place, shows or hides the
 * empty message and expands every group. A tap on a row maps the flat position back to a
 * reservation and opens RejectedReservationDetailsFragment with that bean passed through the
 * application. Room selection and reservation success both reload the list.
 */
package org.velterix.galmelor.fragments.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fortysevendeg.swipelistview.ExpandableSwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.adapters.booking.ClosedReservationsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnPendingReservationListener;
import org.velterix.galmelor.interfaces.OnReservationsListListener;
import org.velterix.galmelor.tasks.booking.GetPendingReservationTask;
import org.velterix.galmelor.utils.BistroSwipeListViewListener;

/**
 * Displays list of the rejected reservations
 */
public class RejectedReservationsFragment extends BistroFragment
        implements OnReservationsListListener, GetPendingReservationTask.OnGetOpenReservationsListener, Contract.TerminalPermission,
        ClosedReservationsAdapter.OnClosedReservationsAdapterListener, OnPendingReservationListener {

    public View rootView;

    public GalmelorApplication app;

    /**
     * The adapter keeps references to the two collections below, so they are refilled in place and
     * never reassigned; a new instance would leave the adapter showing stale data.
     */
    public ClosedReservationsAdapter adapter;
    /**
     * Group order follows the insertion order of the loaded map, and groupKeys mirrors that order
     * by index.
     */
    public LinkedHashMap<String, List<Reservation>> reservationsByGroup = new LinkedHashMap<>();
    public List<String> groupKeys = new ArrayList<>();

    @BindView(R.id.list_view)
    ExpandableSwipeListView listView;
    @BindView(R.id.content_layout)
    LinearLayout contentLayout;
    @BindView(R.id.user_id)
    View userIdView;
    @BindView(R.id.user_cashier_image)
    CircularImageView userCashierImage;
    @BindView(R.id.user_cashier_text)
    TextView userCashierText;
    @BindView(R.id.header_label)
    TextView header;
    public SwipeListViewListener swipeListener = new BistroSwipeListViewListener() {
        @Override
        public void onClickFrontView(int position) {
            // Positions are counted flat: each group header takes one, then each of its rows. With
            // group A holding 2 reservations and B holding 1, position 0 is A's header, 1 and 2
            // are A's rows, 3 is B's header and 4 is B's row. A tap on 4 selects B's reservation,
            // while a header position never matches in the inner loop, so nothing opens. The count
            // only matches the list while every group is expanded.
            int currentPosition = -1;
            Reservation selectedReservation = null;
            outerLoop:
            for (String groupKey : groupKeys) {
                // the group header takes a position too
                currentPosition++;
                List<Reservation> reservationsForGroup = reservationsByGroup.get(groupKey);
                // A group whose list is null still counts its header position.
                if (reservationsForGroup != null) {
                    for (Reservation reservation : reservationsForGroup) {
                        currentPosition++;
                        if (currentPosition == position) {
                            selectedReservation = reservation;
                            break outerLoop;
                        }
                    }
                }
            }

            if (selectedReservation != null) {
                Fragment fragment = new RejectedReservationDetailsFragment();
                Bundle bundle = new Bundle();
                // The reservation is stored for passing under a key built from its id, and that
                // key goes into the bundle as bundle_reservation_id, which the details fragment
                // reads in onCreate.
                prepareBeanToPass(bundle, selectedReservation, "bundle_reservation_id", PBLCommunicationUtils.getPassReservationKey(selectedReservation.getId()));
                fragment.setArguments(bundle);
                // The details fragment is shown inside content_layout.
                getBistroActivity().injectFragment(fragment, R.id.content_layout, -1, -1, true, true);
            }
        }
    };

    /**
     * Expands all groups in the listview
     */
    private void expandAllGroups() {
        // Expanding every group keeps the visible rows aligned with the flat positions used in
        // swipeListener.
        for (int i = 0; i < groupKeys.size(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public void onRoomSelected(Room room) {
        loadReservations(true);
    }

    /**
     * Returning true consumes the click, so a tapped group header is only expanded and never
     * collapses.
     */
    public final boolean onGroupClicked(ExpandableListView parent, View v, int groupPosition, long id) {
        listView.expandGroup(groupPosition);
        return true;
    }

    /**
     * Loads list of rejected reservations
     */
    public void loadReservations(boolean showLoadingMessage) {
        if (showLoadingMessage) {
            // The progress layout covers contentLayout until a load callback hides it.
            showProgressLayout(null, contentLayout);
        }
        // The task is filtered by the status name as a string; results arrive in
        // onReservationsLoaded or onReservationFailed.
        new GetPendingReservationTask(CartStatus.rejected.name()).subscribe(this);
    }

    @Override
    public void onReservationsLoaded(LinkedHashMap<String, ArrayList<Reservation>> reservationsHashMap) {
        hideProgressLayout(contentLayout);
        // Both shared collections are cleared and refilled rather than replaced, keeping the
        // adapter's references valid.
        reservationsByGroup.clear();
        reservationsByGroup.putAll(reservationsHashMap);
        groupKeys.clear();
        groupKeys.addAll(reservationsHashMap.keySet());
        // An empty result shows the no_reservtion view; any group hides it.
        if (reservationsHashMap.isEmpty()) {
            rootView.findViewById(R.id.no_reservtion).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.no_reservtion).setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        expandAllGroups();
        // The list's own state is saved and restored straight away, right after the data change
        // and the group expansion.
        listView.onRestoreInstanceState(listView.onSaveInstanceState());
    }

    @Override
    public void onReservationSuccess() {
        // A successful reservation change triggers a reload with the progress layout.
        loadReservations(true);
    }

    @Override
    public void onReservationFailed() {
        hideProgressLayout(contentLayout);
        // The toast is skipped when app is still null, as it is before onCreate has run.
        if (app != null) {
            app.showToast(R.string.error_connection_while_sync_location, 2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built before any view exists, wrapping the still-empty shared
        // collections.
        adapter = new ClosedReservationsAdapter(getApp(), this, groupKeys, reservationsByGroup);
        app = getApp();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pending_reservations, container, false);
        ButterKnife.bind(this, rootView);
        // Must run before the first loadReservations, which shows the progress layout over
        // contentLayout.
        initializeProgressLayout(rootView);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSwipeListViewListener(swipeListener);
        // Group clicks go to onGroupClicked, which expands the group and consumes the click.
        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> this.onGroupClicked(parent, v, groupPosition, id));
        header.setText(R.string.booking_rejected_reservations);
        getBistroActivity().updateCashierButton(userIdView, userCashierImage, userCashierText);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view is created, because the callbacks use rootView,
        // listView and contentLayout.
        loadReservations(true);
    }

    @Override
    public BookingActivity getBistroActivity() {
        return (BookingActivity) super.getBistroActivity();
    }

    @Override
    public void onRemoveReservation(Reservation pendingReservation) {
    }
}
