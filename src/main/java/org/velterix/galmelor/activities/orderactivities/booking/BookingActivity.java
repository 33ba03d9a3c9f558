/*
 * Runs the booking screens: rooms are the main filters, and five secondary filter positions each
 * open a reservation list or the edit form in content_layout. onCreate picks one of three modes.
 * Opened from an order, it shows the edit form and later returns the current order as its result.
 * In quick mode it hides settings and reopens the saved tab. Otherwise it starts services, user
 * loading and KDS, then reopens the saved tab. The shared secondaryFiltersReady flag is changed by
 * the broadcast receiver, by onReservationsLoaded and by the pending tab, and onResume requests
 * pending reservations while it is false.
 */
package org.velterix.galmelor.activities.orderactivities.booking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.tasks.LoadUsersTask;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.RightFilterDrawerActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.UsersPopupActivity;
import org.velterix.galmelor.activities.viewmodels.BookingViewModel;
import org.velterix.galmelor.fragments.MainFiltersFragment;
import org.velterix.galmelor.fragments.booking.BookingSecondaryFilterAdapter;
import org.velterix.galmelor.fragments.booking.ClosedReservationsFragment;
import org.velterix.galmelor.fragments.booking.EditReservationFragment;
import org.velterix.galmelor.fragments.booking.OpenReservationsFragment;
import org.velterix.galmelor.fragments.booking.PendingReservationsFragment;
import org.velterix.galmelor.fragments.booking.RejectedReservationsFragment;
import org.velterix.galmelor.fragments.booking.RoomsFiltersFragment;
import org.velterix.galmelor.interfaces.OnMainFiltersAdapterListener;
import org.velterix.galmelor.interfaces.OnReservationsListListener;
import org.velterix.galmelor.tasks.booking.GetPendingReservationTask;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBKDSUtils;

public class BookingActivity extends RightFilterDrawerActivity implements OnMainFiltersAdapterListener,
        GetPendingReservationTask.OnGetOpenReservationsListener {

    /**
     * Only secondaryFiltersReady is given an explicit value; reservationFromOrder is read in
     * onCreate from saved state or the intent, and quickReservation is read from the intent on
     * every creation.
     */
    public boolean reservationFromOrder, quickReservation, secondaryFiltersReady = false;
    /**
     * Returned by getMainFiltersFragmentInstance and set to null in onDestroy.
     */
    public MainFiltersFragment mainFiltersFragment = new RoomsFiltersFragment();

    /**
     * Simple class name of the fragment last injected by this class; the filter 1 case uses it to
     * decide whether a fresh edit form is needed.
     */
    public String activeFragmentName;

    /**
     * Registered in onCreate for four actions and not exported, so only broadcasts from this app
     * arrive; unregistered in onDestroy.
     */
    public BroadcastReceiver reservationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_update_reservation".equals(action)) {
                if (intent.hasExtra("bundle_reservation_id")) {
                    // The reservation is fetched from the app's passable beans by the id in the
                    // extra; onReservationSynced ignores a null result.
                    Reservation reservation = (Reservation) getApp().getPassableBean(intent.getStringExtra("bundle_reservation_id"));
                    BookingActivity.this.onReservationSynced(reservation);
                }
            } else if ("action_sync_service_users".equals(action)) {
                // reloadContent reacts to this action by starting a new LoadUsersTask.
                reloadContent(action, null);
            } else if ("action_reload_reservation".equals(action)) {
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentById(R.id.content_layout);
                // The pending list reloads its own data and the method returns without touching
                // the flag, so the flag stays false while that tab is shown.
                if (fragment instanceof PendingReservationsFragment) {
                    ((PendingReservationsFragment) fragment).loadReservations(false);
                    return;
                }
                // On any other tab the first reload marks the filters ready and rebuilds the
                // adapter; later reloads change nothing here.
                if (!secondaryFiltersReady) {
                    secondaryFiltersReady = true;
                    setSecondaryFiltersAdapter(new BookingSecondaryFilterAdapter(BookingActivity.this, getSecondaryFiltersTitles(), secondaryFiltersReady));
                }
            } else if ("action_scanned_object".equals(action) && !getApp().bistroActivityPoolContainsBistroActivity(LockPatternActivity.class)) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("bundle_scanned_object_id")) {
                    ScannedBarcodeTypeContainer container = (ScannedBarcodeTypeContainer) getApp().getPassableBean(intent.getExtras().getString("bundle_scanned_object_id"));
                    // Only authorization scans matter, and the user is switched only when their
                    // roles allow cashier work on this terminal.
                    if (container != null && container.getType() == ScannedBarcodeType.authorization) {
                        UserRoles userRoles = (UserRoles) container.getObject();
                        if (userRoles.canBeCashier(getApp().getTerminalShortId())) {
                            PBDbUtils.onUserChangeAction(userRoles.getUser(), userRoles, BookingActivity.this);
                        }
                    }
                }
            }
        }
    };

    private void updateCashierButton() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.content_layout);
        // The fragment may not be attached or its view not yet created; the lookups below would
        // then have nothing to search, so the method returns.
        if (fragment == null || !fragment.isAdded()) return;
        View fragmentView = fragment.getView();
        if (fragmentView == null) return;
        View userIdView = fragmentView.findViewById(R.id.user_id);
        CircularImageView cashierImage = (CircularImageView) fragmentView.findViewById(R.id.user_cashier_image);
        TextView cashierText = (TextView) fragmentView.findViewById(R.id.user_cashier_text);
        updateCashierButton(userIdView, cashierImage, cashierText);
    }

    @Override
    public void finish() {
        // In order mode the activity always ends with RESULT_OK and the current order in the
        // bundle; otherwise it ends with RESULT_CANCELED and no data.
        if (reservationFromOrder) {
            Bundle bundle = new Bundle();
            prepareCurrentOrderToPass(bundle);
            finishWithResult(RESULT_OK, null, bundle);
        } else finishWithResult(RESULT_CANCELED, null, null);
    }

    /**
     * The popup may have changed the cashier, so both outcomes refresh the button.
     */
    public final void onUsersPopupResult(Intent data) {
        updateCashierButton();
    }

    public final void onUsersPopupCanceled(Intent data) {
        updateCashierButton();
    }

    @Override
    public MainFiltersFragment getMainFiltersFragmentInstance() {
        return mainFiltersFragment;
    }

    @Override
    public MainFiltersFragment getAdditionalFiltersFragmentInstance() {
        return null;
    }

    @Override
    public int getContentResId() {
        return R.layout.activity_empty;
    }

    @Override
    public int getMainFiltersIconResId() {
        return R.drawable.ic_tables;
    }

    @Override
    public List<String> getMainFiltersTitles() {
        List<String> titles = new ArrayList<>();
        // Titles keep the order of getRoomsWithNoRoom, so a main filter id is an index into that
        // same list in onMainFilterSelected and getSelectedRoom.
        for (Room room: getApp().getRoomsWithNoRoom()) {
            titles.add(room.getName());
        }
        return titles;
    }

    @Override
    public void onFiltersChanged() {

    }

    @Override
    public void onDeviceResult(String deviceAddress, Intent data) {

    }

    @Override
    public int[] getSecondaryFiltersIcons() {
        // Position i of this array pairs with case i in onSecondaryFilterSelected: open, edit,
        // closed, pending, rejected.
        return new int[]{R.drawable.reservations, R.drawable.new_reservation, R.drawable.closed_reservations,
        R.drawable.net_reservation, R.drawable.rejected_reservation};
    }

    @Override
    public List<String> getSecondaryFiltersTitles() {
        return Arrays.asList(getResources().getStringArray(R.array.booking_secondary_filters));
    }

    @Override
    public void onMainFilterSelected(int mainFilterId, String title) {
        super.onMainFilterSelected(mainFilterId, title);
        // The key is built from the class name, for example
        // "BookingActivity_selected_main_filter"; commit writes it synchronously.
        getPreferencesEditor().putInt(getClass().getSimpleName() + "_selected_main_filter", mainFilterId).commit();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        // Only the open and closed lists are filtered by room; the id is used directly as an index
        // into getRoomsWithNoRoom.
        if (fragment instanceof OpenReservationsFragment || fragment instanceof ClosedReservationsFragment)
            ((OnReservationsListListener) fragment).onRoomSelected(getApp().getRoomsWithNoRoom().get(mainFilterId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings is shown and close is hidden by default; quick mode swaps them below.
        buttonClose.setVisibility(View.GONE);
        buttonSettings.setVisibility(View.VISIBLE);
        // On a restore only the order-mode flag is read back, because the fragment manager
        // restores the fragments itself.
        if (savedInstanceState != null) {
            reservationFromOrder = savedInstanceState.getBoolean("bundle_has_reservation", false);
        } else {
            reservationFromOrder = getIntent().getBooleanExtra("bundle_has_reservation", false);
            // In order mode the edit form is opened with the reservation id when the intent has
            // one, and with empty arguments otherwise. The base class is then told filter 1
            // directly, so this class's switch does not inject a second edit form.
            if (reservationFromOrder) {
                String reservationId = getIntent().getStringExtra("bundle_reservation_id");
                Bundle fragmentBundle = new Bundle();
                if (reservationId != null) {
                    fragmentBundle.putString("bundle_reservation_id", reservationId);
                }
                Fragment editReservationFragment = new EditReservationFragment();
                editReservationFragment.setArguments(fragmentBundle);
                injectBookingFragment(editReservationFragment, true);
                super.onSecondaryFilterSelected(1);
                activeFragmentName = EditReservationFragment.class.getSimpleName();
            }
        }
        quickReservation = getIntent().getBooleanExtra("bundle_quick_reservation", false);
        if (quickReservation) {
            buttonClose.setVisibility(View.VISIBLE);
            buttonSettings.setVisibility(View.GONE);
            // Quick mode reopens the last saved secondary filter, or tab 0 when none is saved.
            onSecondaryFilterSelected(getPreferences().getInt(getClass().getSimpleName() + "_selected_secondary_filter", 0));
        } else if (savedInstanceState == null && !reservationFromOrder) {
            startServices();
            new LoadUsersTask(this, getApp().getTerminalShortId()).start();
            PBKDSUtils.startKDSes(getApp());
            handleCrashes();
            onSecondaryFilterSelected(getPreferences().getInt(getClass().getSimpleName() + "_selected_secondary_filter", 0));
            Preferences preferences = Preferences.getPreferences();
            if (preferences != null) {
                preferences.setModule(com.galmelor.poslib.enums.Module.booking.getIndex()).persist();
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_reservation");
        intentFilter.addAction("action_sync_service_users");
        intentFilter.addAction("action_reload_reservation");
        intentFilter.addAction("action_scanned_object");
        ContextCompat.registerReceiver(this, reservationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intentFilter = new IntentFilter();
        intentFilter.addAction("action_get_screenshot");
        // globalReceiver comes from the base class and is also unregistered in onDestroy.
        ContextCompat.registerReceiver(this, globalReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In order mode any OK result from a child activity ends booking with the order bundle,
        // the same way finish does.
        if (reservationFromOrder && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            prepareCurrentOrderToPass(bundle);
            finishWithResult(RESULT_OK, null, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base class handles back, an empty back stack means there is nothing left to
        // show, so finish runs and returns the order-mode result.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    @Override
    public void onLoadUsersListener(User currentCashier, List<User> mWaitersList) {
        super.onLoadUsersListener(currentCashier, mWaitersList);
        updateCashierButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the flag is false, each resume starts a pending-reservation load, and its result
        // arrives in onReservationsLoaded.
        if (!secondaryFiltersReady)
            loadPendingReservations();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved so that a recreated activity keeps order mode; quickReservation is not saved
        // because it is re-read from the intent.
        outState.putBoolean("bundle_has_reservation", reservationFromOrder);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSecondaryFilterSelected(int filterId) {
        super.onSecondaryFilterSelected(filterId);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_layout);
        // Indexes 0 to 4 map to open, edit, closed, pending and rejected; other values change
        // nothing after the base call. Each case returns early when its fragment is already shown.
        switch (filterId) {
            case 0:
                if (fragment instanceof OpenReservationsFragment) return;
                injectBookingFragment(new OpenReservationsFragment(), true);
                activeFragmentName = OpenReservationsFragment.class.getSimpleName();
                break;
            case 1:
                // A new edit form is injected unless an edit form is already shown and
                // activeFragmentName is not the open list's name.
                if ((fragment instanceof EditReservationFragment) && !OpenReservationsFragment.class.getSimpleName().equals(activeFragmentName))
                    return;
                injectBookingFragment(new EditReservationFragment(), true);
                activeFragmentName = EditReservationFragment.class.getSimpleName();
                break;
            case 2:
                if (fragment instanceof ClosedReservationsFragment) return;
                injectBookingFragment(new ClosedReservationsFragment(), true);
                activeFragmentName = ClosedReservationsFragment.class.getSimpleName();
                break;
            case 3:
                if (fragment instanceof PendingReservationsFragment) return;
                    // Entering the pending tab clears the flag and rebuilds the adapter with
                    // false, so the next resume loads pending reservations again.
                    secondaryFiltersReady = false;
                    setSecondaryFiltersAdapter(new BookingSecondaryFilterAdapter(BookingActivity.this, getSecondaryFiltersTitles(), secondaryFiltersReady));
                injectBookingFragment(new PendingReservationsFragment(), true);
                activeFragmentName = PendingReservationsFragment.class.getSimpleName();
                break;
            case 4:
                if (fragment instanceof RejectedReservationsFragment) return;
                injectBookingFragment(new RejectedReservationsFragment(), true);
                activeFragmentName = RejectedReservationsFragment.class.getSimpleName();
                break;
        }
    }

    public void onReservationSynced(Reservation reservation) {
        // Null updates are ignored, and only the open list receives synced reservations.
        if (reservation == null) return;
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.content_layout);
        if (fragment instanceof OpenReservationsFragment) {
            ((OpenReservationsFragment) fragment).onReservationSynced(reservation);
        }
    }

    @Override
    public void onReservationsLoaded(LinkedHashMap<String, ArrayList<Reservation>> reservations) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        // The flag is set once, only away from the pending tab and only for a non-empty map. For
        // example, an empty result leaves it false, so the next onResume calls
        // loadPendingReservations again.
        if (!secondaryFiltersReady && !(fragment instanceof PendingReservationsFragment) && !reservations.isEmpty()) {
            secondaryFiltersReady = true;
            setSecondaryFiltersAdapter(new BookingSecondaryFilterAdapter(BookingActivity.this, getSecondaryFiltersTitles(), secondaryFiltersReady));
        }
    }

    @Override
    public void reloadContent(String updateAction, Order order) {
        // Other actions are ignored here.
        if ("action_sync_service_users".equals(updateAction)) {
            new LoadUsersTask(this, getApp().getTerminalShortId()).start();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(reservationReceiver);
        unregisterReceiver(globalReceiver);
        mainFiltersFragment = null;
        super.onDestroy();
    }

    @Override
    public void updateCashier(User user) {
        // A user who is already working first has that work stopped against the current order,
        // then becomes cashier and starts a cashier work period.
        if (user.isCurrentlyWorking()) {
            PBLDbUtils.onWorkStopped(getCurrentOrder(), user, this, getApp());
        }
        getApp().setCurrentCashier(user);
        PBLDbUtils.onWorkStarted(user, WorkTime.WorkType.cashier, getApp());
    }

    @Override
    public BookingViewModel getViewModel() {
        return new ViewModelProvider(this).get(BookingViewModel.class);
    }

    public void updateCashierButton(View userIdView, CircularImageView cashierImageView, TextView cashierTextView) {
        // In order or quick mode the whole user element is hidden; otherwise it shows the
        // cashier's image and name, or the no-cashier text.
        if (!reservationFromOrder && !quickReservation) {
            User user = getApp().getCurrentCashier();
            if (user == null) {
                // With no cashier only the text remains visible.
                cashierImageView.setVisibility(View.GONE);
                cashierTextView.setText(getString(R.string.bistro_toast_no_cashier));
            } else {
                PBLDisplayUtils.displayImage(user.getImageMediumPath(), cashierImageView, ImageType.USER, getApp());
                cashierTextView.setText(user.getFullNameOrEmail());
                cashierImageView.setVisibility(View.VISIBLE);

            }
        } else userIdView.setVisibility(View.GONE);
    }

    public final void loadPendingReservations() {
        // The task is created for the pending status name and this activity subscribes as its
        // listener, so results reach onReservationsLoaded.
        GetPendingReservationTask getPendingReservationTask = new GetPendingReservationTask(CartStatus.pending.name());
        getPendingReservationTask.subscribe(this);
    }

    public void buttonUsers(View view) {
        if (view.getId() == R.id.user_id) {
            final Intent usersIntent = new Intent(this, UsersPopupActivity.class);
            // The extra tells the popup it was opened from booking; both of its outcomes come back
            // to the callbacks that refresh the cashier button.
            usersIntent.putExtra("bundle_open_from_reservation", true);
            openActivityForResult(usersIntent, UsersPopupActivity.class, this::onUsersPopupResult, this::onUsersPopupCanceled);
        }
    }

    public Room getSelectedRoom() {
        // A room is returned only when the tables module is enabled for the current location and
        // the selected index fits the list. For example, with 3 rooms a selected filter of 3 gives
        // null.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, getApp().getCurrentLocation())) {
            List<Room> roomList = getApp().getRoomsWithNoRoom();
            if (roomList.size() > getSelectedMainFilter())
                return roomList.get(getSelectedMainFilter());
            else return null;
        } else return null;
    }

    public void injectBookingFragment(final Fragment fragment, boolean addToBackstack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (addToBackstack) {
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every back stack entry
            // before the new fragment goes in; with addToBackstack false the existing entries
            // stay.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        injectFragment(fragment, R.id.content_layout, -1, -1, false, true);
    }

    /**
     * Lets fragments check whether booking was opened from an order.
     */
    public boolean isReservationFromOrder() {
        return reservationFromOrder;
    }
}
