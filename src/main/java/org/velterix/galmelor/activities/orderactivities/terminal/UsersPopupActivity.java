/*
 * Shows a users popup whose tabs are the user work list (0), order transfer (1) and a search
 * toggle (2), with a separate view for the current cashier. onCreate picks the theme from
 * preferences, copies the app's cached users, starts a LoadUsersTask and registers the order
 * receiver. It then chooses the starting tab and passes it to onSecondaryFilterSelected. Opening
 * order transfer may first require a lock pattern, which finishes in onTransferPatternUnlocked or
 * onTransferPatternFailed. The users list, selectedSecondaryFilter and the selection state of
 * currentUserView are shared by every tab switch.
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

import butterknife.ButterKnife;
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

public class UsersPopupActivity extends UsersRightFilterDrawerActivity implements Constants, OnLoadUsersListener {

    /**
     * Holds every loaded user; getUsers never returns this list but a filtered copy of it.
     */
    public List<User> users;
    public LoadUsersTask loadUsersTask;
    public boolean openFromReservation = false;
    public boolean openFromDeliverySettlement = false;

    public UsersPopupActivity() {
        users = new ArrayList<User>();
    }

    @Override
    public List<User> getUsers() {
        // A new list is built on each call, keeping only users whose canBeCashier() is true; it is
        // empty when none qualify.
        List<User> filteredUsers = new ArrayList<>();
        for (User user : users) {
            if (user.canBeCashier()) {
                filteredUsers.add(user);
            }
        }
        return filteredUsers;
    }

    @Override
    public void onFiltersChanged() {
    }

    @Override
    public void onDeviceResult(String action, Intent intent) {
    }

    @Override
    public MainFiltersFragment getAdditionalFiltersFragmentInstance() {
        return null;
    }

    @Override
    public MainFiltersFragment getMainFiltersFragmentInstance() {
        return null;
    }

    @Override
    public int getContentResId() {
        return R.layout.activity_empty;
    }

    @Override
    public void onBackPressed() {
        // Back closes the popup through finish() without calling super.onBackPressed().
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isTm() is set only in super.onCreate, which also inflates the drawer, so the module is
        // read from the preferences here.
        Preferences preferences = Preferences.getPreferences();
        // setTheme has to run before super.onCreate inflates the layout; with null preferences or
        // another module the default theme stays.
        if (preferences != null && (preferences.getModule() == Module.terminal_mini.getIndex() || preferences.getModule() == Module.vanseller.getIndex())) {
            setTheme(R.style.AppActivityTMTheme);
        }
        super.onCreate(savedInstanceState);
        // Binding runs after super.onCreate so the view with id current_user exists when its click
        // is wired to onCurrentUserClick.
        ButterKnife.bind(this);
        if (isTm()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            findViewById(R.id.menu_layout).setVisibility(View.GONE);
        }
        // Seeds the list from the app cache so tabs have users before LoadUsersTask reports back.
        users.addAll(getApp().getUsers());

        // The activity is the task's listener, so its result arrives in onLoadUsersListener.
        loadUsersTask = new LoadUsersTask(this, getApp().getTerminalShortId());
        loadUsersTask.start();

        // Registers only when the superclass supplies a receiver; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app.
        if (orderReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_sync_device_new_held_order");
            intentFilter.addAction("action_sync_device_remove_order");
            intentFilter.addAction("action_sync_service_new_held_order");
            intentFilter.addAction("action_sync_service_remove_order");
            intentFilter.addAction("action_sync_service_users");
            intentFilter.addAction("action_scanned_object");
            ContextCompat.registerReceiver(this, orderReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Saved state wins; otherwise a terminal-mini or vanseller launch with
        // bundle_order_transfer starts on tab 1, and anything else starts on tab 0.
        if (savedInstanceState != null) {
            selectedSecondaryFilter = savedInstanceState.getInt("selected_secondary_filter");
        } else if (isTm() && getIntent().hasExtra("bundle_order_transfer")) {
            selectedSecondaryFilter = 1;
        } else {
            selectedSecondaryFilter = 0;
        }
        // Starting on tab 1 can open the lock pattern screen straight from onCreate.
        onSecondaryFilterSelected(selectedSecondaryFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(orderReceiver);
    }


    @Override
    public List<String> getSecondaryFiltersTitles() {
        String[] titles;
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The flags are read here, so isFromReservation and isFromDeliverySettlement only
            // reflect the intent once titles have been requested.
            openFromReservation = getIntent().getExtras().getBoolean("bundle_open_from_reservation", false);
            openFromDeliverySettlement = getIntent().getExtras().getBoolean("bundle_open_from_delivery_settlement", false);
        }
        // The title array depends on the current tab: tab 0 uses users_change_with_search, and any
        // other tab uses users_change.
        if (selectedSecondaryFilter == 0) {
            titles = getResources().getStringArray(R.array.users_change_with_search);
        } else {
            titles = getResources().getStringArray(R.array.users_change);
        }
        // From a reservation or delivery settlement only the first title is kept, so the list
        // holds a single tab; e.g. a three-entry array gives a one-entry list.
        if (openFromReservation || openFromDeliverySettlement) {
            List<String> selectionTitles = new ArrayList<>();
            selectionTitles.add(titles[0]);
            return selectionTitles;
        }
        return Arrays.asList(titles);
    }

    @Override
    public int[] getSecondaryFiltersIcons() {
        // Icons are indexed by tab position: users, order transfer, search.
        return new int[] {R.drawable.ic_users, R.drawable.ic_order_transfer, R.drawable.emenu_search_white};
    }

    @Override
    public UsersPopupViewModel getViewModel() {
        // ViewModelProvider scoped to this activity returns the same instance on each call.
        return new ViewModelProvider(this).get(UsersPopupViewModel.class);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Restored in onCreate to reopen the same tab after recreation.
        outState.putInt("selected_secondary_filter", selectedSecondaryFilter);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadUsersListener(User user, List<User> users) {
        super.onLoadUsersListener(user, users);
        // The list is refilled from getApp().getUsers(), not from the users argument, and the
        // visible fragment reloads only if one is in content_layout.
        this.users.clear();
        this.users.addAll(getApp().getUsers());
        if (getCurrentFragment() != null) {
            getCurrentFragment().loadUsers();
        }
    }

    @Override
    public void onSecondaryFilterSelected(int position) {
        // request code of the lock pattern guarding the order transfer tab
        Integer requestCode = 19496;
        // Fragment now in content_layout; tabs 0 and 1 do nothing if their fragment is already
        // shown.
        AbstractUsersFragment currentFragment = getCurrentFragment();
        switch (position) {
            case 0:
                if (!(currentFragment instanceof UsersWorkFragment)) {
                    injectUserWorkFragment(new UsersWorkFragment());
                    // Titles are reread after the switch because getSecondaryFiltersTitles picks
                    // its array from selectedSecondaryFilter.
                    secondaryTitles = getSecondaryFiltersTitles();
                    secondaryFiltersAdapter = new SecondaryFiltersAdapter(this, secondaryTitles);
                    filtersListView.setAdapter(secondaryFiltersAdapter);
                }
                break;
            case 1:
                if (!(currentFragment instanceof OrderTransferFragment)) {
                    // Transfer is refused while the current order has content and is persisted in
                    // the orders table; the toast shows and the current tab stays.
                    if (getCurrentOrder() != null && !getCurrentOrder().isOrderEmpty()
                            && PBLDbUtils.isBeanPersisted("orders", getCurrentOrder())) {
                        showToast(R.string.bistro_toast_order_not_empty_transfer, 2);
                        break;
                    }
                    // Opens at once when no permission is needed for moving orders or
                    // isLockPatternActive is true for this request code; otherwise it asks for the
                    // pattern.
                    if (!shouldAskForPermission("move", "Order", getString(R.string.pattern_operation_move_orders))
                            || isLockPatternActive(requestCode)) {
                        currentUserView.setSelected(false);
                        super.onSecondaryFilterSelected(position);
                        injectFragment(new OrderTransferFragment(), R.id.content_layout, -1, -1, false, true);
                        secondaryTitles = getSecondaryFiltersTitles();
                        secondaryFiltersAdapter = new SecondaryFiltersAdapter(this, secondaryTitles);
                        filtersListView.setAdapter(secondaryFiltersAdapter);
                    } else {
                        // The flag is set before launching and is cleared again by both result
                        // callbacks.
                        setLockPatternActive(true, requestCode);
                        Intent intent = LockPatternActivity.getOpeningIntent(
                                this,
                                getString(R.string.pattern_operation_move_orders),
                                null,
                                "move",
                                "Order",
                                getString(R.string.pattern_operation_move_orders));
                        // onTransferPatternUnlocked reads bundle_user_popup_tab from its result
                        // data to select the tab.
                        intent.putExtra("bundle_user_popup_tab", position);
                        openActivityForResult(intent, LockPatternActivity.class, this::onTransferPatternUnlocked, this::onTransferPatternFailed);
                    }
                }
                break;
            case 2:
                // Tab 2 switches no fragment; it only toggles search when the user work list is
                // showing.
                if (currentFragment instanceof UsersWorkFragment) {
                    ((UsersWorkFragment) currentFragment).toogleSearch();
                }
                break;
        }
    }

    public final void onTransferPatternUnlocked(Intent data) {
        // Repeats the direct-open path of tab 1; if the tab extra is missing the superclass is not
        // told the tab, but the transfer fragment is still injected.
        setLockPatternActive(false, 19496);
        currentUserView.setSelected(false);
        if (data.getExtras().containsKey("bundle_user_popup_tab")) {
            super.onSecondaryFilterSelected(data.getExtras().getInt("bundle_user_popup_tab", 0));
        }
        injectFragment(new OrderTransferFragment(), R.id.content_layout, -1, -1, false, true);
        secondaryTitles = getSecondaryFiltersTitles();
        secondaryFiltersAdapter = new SecondaryFiltersAdapter(this, secondaryTitles);
        filtersListView.setAdapter(secondaryFiltersAdapter);
    }

    public final void onTransferPatternFailed(@SuppressWarnings("unused") Intent data) {
        // On failure the flag is cleared; terminal-mini and vanseller close the popup, and other
        // modules stay on the current tab.
        setLockPatternActive(false, 19496);
        if (isTm()) {
            finish();
        }
    }

    @Override
    public void reloadContent(String action, Order order) {
        // Only the users sync action restarts a load; a null or other action and the order are
        // ignored.
        if (action != null && action.equals("action_sync_service_users")) {
            loadUsersTask = new LoadUsersTask(this, getApp().getTerminalShortId());
            loadUsersTask.start();
        }
    }

    public AbstractUsersFragment getCurrentFragment() {
        // The cast expects content_layout to hold an AbstractUsersFragment; the result is null
        // before any fragment is injected.
        return (AbstractUsersFragment) getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    public boolean isFromReservation() {
        return openFromReservation;
    }

    public boolean isFromDeliverySettlement() {
        return openFromDeliverySettlement;
    }

    @Override
    public int getMainFiltersIconResId() {
        return 0;
    }

    @Override
    public List<String> getMainFiltersTitles() {
        return null;
    }

    @Override
    public int getSelectedSecondaryFilter() {
        if (currentUserView.isSelected()) {
            // While the current user view is selected, -1 is stored in selectedSecondaryFilter as
            // well as returned.
            return selectedSecondaryFilter = -1;
        }
        return selectedSecondaryFilter;
    }

    @OnClick(R.id.current_user)
    public void onCurrentUserClick() {
        // Opens the current cashier's work view unless it is already shown or there is no cashier,
        // passing the cashier as the serializable "user" argument.
        if (!(getCurrentFragment() instanceof CurrentUserWorkFragment) && getCurrentCashier() != null) {
            Fragment fragment = new CurrentUserWorkFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", getCurrentCashier());
            fragment.setArguments(bundle);
            injectFragment(fragment, R.id.content_layout, -1, -1, false, true);
            currentUserView.setSelected(true);
            // The adapter is notified so the tab list redraws after currentUserView becomes
            // selected.
            secondaryFiltersAdapter.notifyDataSetChanged();
        }
    }

    public void injectUserWorkFragment(UsersWorkFragment fragment) {
        // Leaving the current user view: it is deselected and tab 0 is reported to the superclass
        // before the fragment goes in.
        currentUserView.setSelected(false);
        super.onSecondaryFilterSelected(0);
        injectFragment(fragment, R.id.content_layout, -1, -1, false, true);
    }

    public void setUsers(List<User> users) {
        // Replaces the reference, so later clears and refills in onLoadUsersListener act on the
        // list passed in.
        this.users = users;
    }
}
