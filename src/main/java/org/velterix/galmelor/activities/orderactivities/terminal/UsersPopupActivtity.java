/*
 * Shows a users popup whose content area switches between a users list, an order-transfer screen
 * and a current-cashier screen, chosen through secondary filter tabs or the current-user button.
 * Users are seeded from the application's cached list and refreshed by a LoadUsersTask whose
 * result comes back through onLoadUsersListener. A users-sync broadcast starts that task again.
 * Opening the transfer tab can require a lock pattern, whose success or failure callback finishes
 * the switch. The selected tab survives recreation through the saved state.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.interfaces.OnLoadUsersListener;
import com.galmelor.poslib.tasks.LoadUsersTask;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.UsersRightFilterDrawerActivity;
import org.velterix.galmelor.activities.viewmodels.UsersPopupViewModel;
import org.velterix.galmelor.adapters.SecondaryFiltersAdapter;
import org.velterix.galmelor.fragments.MainFiltersFragment;
import org.velterix.galmelor.fragments.terminal.users.AbstractUsersFragment;
import org.velterix.galmelor.fragments.terminal.users.CurrentUserWorkFragment;
import org.velterix.galmelor.fragments.terminal.users.OrderTransferFragment;
import org.velterix.galmelor.fragments.terminal.users.UsersWorkFragment;

public class UsersPopupActivtity extends UsersRightFilterDrawerActivity implements Constants, OnLoadUsersListener {
    /**
     * Copy of the application's users, refilled whenever a load completes; getUsers() filters it
     * rather than changing it.
     */
    public List<User> users = new ArrayList<>();
    public LoadUsersTask usersLoadTask;
    /**
     * Both flags are read from the intent in getSecondaryFiltersTitles(), not in onCreate; when
     * set, only the first tab title is offered.
     */
    public boolean openedFromReservation = false;
    public boolean openedFromDeliverySettlement = false;

    @Override
    public int getContentResId() {
        return R.layout.activity_empty;
    }

    @Override
    public int[] getSecondaryFiltersIcons() {
        // Icon order matches the positions handled in onSecondaryFilterSelected: 0 users list, 1
        // order transfer, 2 search toggle.
        return new int[]{R.drawable.ic_users, R.drawable.ic_order_transfer, R.drawable.emenu_search_white};
    }

    @Override
    public List<String> getSecondaryFiltersTitles() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            openedFromReservation = getIntent().getExtras()
                    .getBoolean("bundle_open_from_reservation", false);
            openedFromDeliverySettlement = getIntent().getExtras()
                    .getBoolean("bundle_open_from_delivery_settlement", false);
        }
        String[] titles;
        // Tab 0 uses the title array that includes the search entry; any other value, including
        // -1, uses the array without it.
        if (selectedSecondaryFilter == 0) {
            titles = getResources().getStringArray(R.array.users_change_with_search);
        } else {
            titles = getResources().getStringArray(R.array.users_change);
        }

        // When opened from a reservation or a delivery settlement, only the first title is kept: a
        // three-title array becomes a one-item list.
        if (openedFromReservation || openedFromDeliverySettlement) {
            List<String> reservationTitles = new ArrayList<>();
            reservationTitles.add(titles[0]);
            return reservationTitles;
        }
        return Arrays.asList(titles);
    }

    @Override
    public List<User> getUsers() {
        // A local list that shadows the field: only users for which canBeCashier() is true are
        // returned.
        List<User> users = new ArrayList<>();
        for (User user : this.users) {
            if (user.canBeCashier()) {
                users.add(user);
            }
        }
        return users;
    }

    @Override
    public MainFiltersFragment getAdditionalFiltersFragmentInstance() {
        return null;
    }

    public boolean isFromReservation() {
        return openedFromReservation;
    }

    public boolean isFromDeliverySettlement() {
        return openedFromDeliverySettlement;
    }

    @Override
    public MainFiltersFragment getMainFiltersFragmentInstance() {
        return null;
    }

    @Override
    public List<String> getMainFiltersTitles() {
        return null;
    }

    @Override
    public int getMainFiltersIconResId() {
        return 0;
    }

    @Override
    public void onDeviceResult(String result, Intent data) {
    }

    @Override
    public void onFiltersChanged() { }

    @Override
    public UsersPopupViewModel getViewModel() {
        // ViewModelProvider keeps one instance per activity, so repeated calls return the same
        // view model.
        return new ViewModelProvider(this).get(UsersPopupViewModel.class);
    }

    @Override
    public int getSelectedSecondaryFilter() {
        // While the current-user screen is showing, -1 is returned so that no secondary tab counts
        // as selected.
        if (currentUserView.isSelected()){
            selectedSecondaryFilter = -1;
        }

        return selectedSecondaryFilter;
    }

    @Override
    public void onBackPressed() {
        // Closes the popup directly instead of popping fragments through the default back
        // handling.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isTm() is set only in super.onCreate, which also inflates the drawer, so the module is
        // read from the preferences here.
        Preferences preferences = Preferences.getPreferences();
        // Terminal mini and vanseller modules get the TM theme, which must be set before
        // super.onCreate inflates the views.
        if(preferences != null && (preferences.getModule() == Module.terminal_mini.getIndex() || preferences.getModule() == Module.vanseller.getIndex())){
            setTheme(R.style.AppActivityTMTheme);
        }
        super.onCreate(savedInstanceState);
        // On TM the popup is locked to portrait and the menu layout is hidden.
        if(isTm()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            findViewById(R.id.menu_layout).setVisibility(View.GONE);
        }
        // Seeding from the cached list lets the fragments show users before the load task
        // finishes.
        users.addAll(getApp().getUsers());
        // The task reports back to this activity as its OnLoadUsersListener.
        usersLoadTask = new LoadUsersTask(this, getApp().getTerminalShortId());
        usersLoadTask.start();
        if (orderReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_sync_device_new_held_order");
            filter.addAction("action_sync_device_remove_order");
            filter.addAction("action_sync_service_new_held_order");
            filter.addAction("action_sync_service_remove_order");
            filter.addAction("action_sync_service_users");
            filter.addAction("action_scanned_object");
            // RECEIVER_NOT_EXPORTED limits these sync and scan actions to broadcasts from within
            // this app.
            ContextCompat.registerReceiver(this, orderReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // A restored tab wins; otherwise TM opened with "bundle_order_transfer" starts on transfer
        // (1), and everything else starts on the users list (0).
        if (savedInstanceState != null) {
            selectedSecondaryFilter = savedInstanceState.getInt("selected_secondary_filter");
        } else {
            if (isTm() && getIntent().hasExtra("bundle_order_transfer")) {
                selectedSecondaryFilter = 1;
            } else {
                selectedSecondaryFilter = 0;
            }
        }
        // Called even on the first start, so the matching fragment is injected here.
        onSecondaryFilterSelected(selectedSecondaryFilter);
    }

    /**
     * Runs when the lock pattern for moving orders succeeds; 19496 is the same key set before the
     * pattern was opened, so clearing it allows a later attempt.
     */
    public final void onTransferPatternSuccess(Intent data) {
        setLockPatternActive(false, 19496);
        currentUserView.setSelected(false);
        // The tab index comes back from the "bundle_user_popup_tab" extra added before the pattern
        // was opened.
        if (data.getExtras().containsKey("bundle_user_popup_tab")) {
            super.onSecondaryFilterSelected(data.getExtras().getInt("bundle_user_popup_tab", 0));
        }
        injectFragment(new OrderTransferFragment(), R.id.content_layout, -1, -1, false, true);
        // Titles are rebuilt because the title array depends on selectedSecondaryFilter.
        secondaryTitles = getSecondaryFiltersTitles();
        secondaryFiltersAdapter = new SecondaryFiltersAdapter(this, secondaryTitles);
        filtersListView.setAdapter(secondaryFiltersAdapter);
    }

    public final void onTransferPatternFailure(Intent data) {
        setLockPatternActive(false, 19496);
        // On TM a failed pattern closes the popup; elsewhere the current screen stays.
        if (isTm()) {
            finish();
        }
    }

    @Override
    public void onSecondaryFilterSelected(int position) {
        AbstractUsersFragment fragment = getCurrentFragment();
        switch (position) {
            case 0:
                // Tapping the tab that is already showing does nothing; otherwise the users list
                // is injected and tab 0 is marked, and the rebuild below picks the titles with
                // search.
                if (!(fragment instanceof UsersWorkFragment)) {
                    injectUserWorkFragment(new UsersWorkFragment());
                    secondaryTitles = getSecondaryFiltersTitles();
                    secondaryFiltersAdapter = new SecondaryFiltersAdapter(this, secondaryTitles);
                    filtersListView.setAdapter(secondaryFiltersAdapter);
                }
                break;
            case 1:
                if (!(fragment instanceof OrderTransferFragment)) {
                    // Transfer is refused with a toast when the current order has items and is
                    // already saved in "orders"; an unsaved or empty order may proceed.
                    if (getCurrentOrder() != null &&
                            !getCurrentOrder().isOrderEmpty() &&
                            PBLDbUtils.isBeanPersisted("orders", getCurrentOrder())) {
                        showToast(R.string.bistro_toast_order_not_empty_transfer, 2);
                    } else {
                        // The isLockPatternActive check keeps a second pattern screen from opening
                        // while one is pending, for example on a double tap.
                        if (shouldAskForPermission("move", "Order", getString(R.string.pattern_operation_move_orders)) &&
                                !isLockPatternActive(19496)) {
                            setLockPatternActive(true, 19496);
                            Intent intent = LockPatternActivity.getOpeningIntent(this,
                                    getString(R.string.pattern_operation_move_orders),
                                    null,
                                    "move",
                                    "Order",
                                    getString(R.string.pattern_operation_move_orders));
                            // Carried through the pattern screen so onTransferPatternSuccess knows
                            // which tab to select.
                            intent.putExtra("bundle_user_popup_tab", position);
                            openActivityForResult(intent, LockPatternActivity.class,
                                    this::onTransferPatternSuccess,
                                    this::onTransferPatternFailure);
                        } else {
                            // No permission needed: the transfer screen is shown at once with the
                            // same steps as the pattern success path.
                            currentUserView.setSelected(false);
                            super.onSecondaryFilterSelected(position);
                            injectFragment(new OrderTransferFragment(), R.id.content_layout, -1, -1, false, true);
                            secondaryTitles = getSecondaryFiltersTitles();
                            secondaryFiltersAdapter = new SecondaryFiltersAdapter(this, secondaryTitles);
                            filtersListView.setAdapter(secondaryFiltersAdapter);
                        }
                    }
                }
                break;
            case 2:
                // Search only toggles when the users list is showing; on any other screen the tap
                // is ignored.
                if (fragment instanceof UsersWorkFragment) {
                    ((UsersWorkFragment) fragment).toogleSearch();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadUsersListener(User user, List<User> usersList) {
        // The passed usersList is not used; the list is refilled from the application's users
        // after the base class handles the result.
        super.onLoadUsersListener(user, usersList);
        users.clear();
        users.addAll(getApp().getUsers());
        if (getCurrentFragment() != null) {
            getCurrentFragment().loadUsers();
        }
    }

    public AbstractUsersFragment getCurrentFragment() {
        // Returns null while nothing has been placed in content_layout.
        return (AbstractUsersFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    @OnClick(R.id.current_user)
    public void onCurrentUserClick() {
        // Only opens when a cashier is set and the current-user screen is not already showing; the
        // cashier is passed as the "user" argument.
        if (!(getCurrentFragment() instanceof CurrentUserWorkFragment) &&
                getCurrentCashier() != null) {
            Fragment fragment = new CurrentUserWorkFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", getCurrentCashier());
            fragment.setArguments(bundle);
            injectFragment(fragment, R.id.content_layout, -1, -1, false, true);
            // Selecting this view makes getSelectedSecondaryFilter() return -1, and the adapter is
            // refreshed so the tab list redraws.
            currentUserView.setSelected(true);
            secondaryFiltersAdapter.notifyDataSetChanged();
        }
    }

    public void injectUserWorkFragment(UsersWorkFragment usersWorkFragment) {
        // Clears the current-user selection first so tab 0 becomes the selected filter again.
        currentUserView.setSelected(false);
        super.onSecondaryFilterSelected(0);
        injectFragment(usersWorkFragment, R.id.content_layout, -1, -1, false, true);
    }

    public void setUsers(List<User> users) {
        // Replaces the list reference, so later refreshes clear and refill the caller's list.
        this.users = users;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(orderReceiver);
    }

    @Override
    public void reloadContent(String implicitBroadCastAction, Order order) {
        // Only the users-sync action starts a new load; the other registered actions are not
        // handled here.
        if (implicitBroadCastAction != null && implicitBroadCastAction.equals("action_sync_service_users")) {
            usersLoadTask = new LoadUsersTask(this, getApp().getTerminalShortId());
            usersLoadTask.start();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back in onCreate to restore the tab after recreation.
        outState.putInt("selected_secondary_filter", selectedSecondaryFilter);

        super.onSaveInstanceState(outState);
    }
}
