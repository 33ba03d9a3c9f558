/*
 * Shows a drawer list of nine screen names and, when one is tapped, starts the matching activity,
 * remembers the position, checks the row, closes the drawer and tells the host if it implements
 * NavigationDrawerCallbacks. The host must call setUp with its toolbar, the drawer container id
 * and the DrawerLayout once the fragment is attached; the toggle and drawer fields it sets are
 * used by the configuration and menu callbacks and by selectItem. Until the user has opened the
 * drawer once, a preference flag makes setUp open it on a fresh start.
 */
package org.velterix.galmelor.fragments.tm;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.galmelor.poslib.kitchen.KitchenType;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.ClientDisplayActivity;
import org.velterix.galmelor.activities.PresentationActivity;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;

public class NavigationDrawerFragment extends Fragment {

    private static final String SELECTED_NAVIGATION_DRAWER_POSITION = "selected_navigation_drawer_position";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Row to check; restored in onCreate, applied in onCreateView, updated by selectItem and saved
     * in onSaveInstanceState.
     */
    public int currentPosition = 0;
    /**
     * True only when onCreate got a saved bundle, so a recreated screen does not reopen the drawer
     * automatically.
     */
    public boolean fromSavedState;
    /**
     * Mirrors the PREF_USER_LEARNED_DRAWER preference; set once the drawer has been opened.
     */
    public boolean userLearnedDrawer;
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public ListView drawerListView;
    public View fragmentContainerView;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is only assigned in setUp, so this needs setUp to have run first.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(requireActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(SELECTED_NAVIGATION_DRAWER_POSITION);
            fromSavedState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerListView = (ListView) inflater.inflate(R.layout.drawer_tm, container, false);
        // Taps go to selectItem with the row index.
        drawerListView.setOnItemClickListener((view, view1, i, l) -> NavigationDrawerFragment.this.onDrawerItemClick(view, view1, i, l));
        // The array order fixes the positions selectItem switches on, e.g. index 2 is kitchen and
        // 6 is pickup, both opening KitchenActivity with a different service type.
        drawerListView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_activated_1, android.R.id.text1, new String[]{getString(R.string.terminal_mini), getString(R.string.terminal), getString(R.string.kitchen), getString(R.string.booking), getString(R.string.delivery_settlement), getString(R.string.emenu), getString(R.string.pickup), getString(R.string.presentation), getString(R.string.cfd),}));
        drawerListView.setItemChecked(currentPosition, true);
        return drawerListView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toggle handles the home button first, opening or closing the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_example) {
            Toast.makeText(requireActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(SELECTED_NAVIGATION_DRAWER_POSITION, currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    public void setUp(Toolbar toolbar, int fragmentId, DrawerLayout drawerLayout) {
        // fragmentContainerView is the drawer panel that openDrawer and closeDrawer act on;
        // requireActivity makes this throw if the fragment is not attached yet.
        fragmentContainerView = requireActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        drawerToggle = new ActionBarDrawerToggle(requireActivity(), this.drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is registered as a drawer listener before syncState, which aligns its
        // indicator with the drawer's current open or closed state.
        this.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Opens the drawer only on a fresh start for a user who has never opened it.
        if (!userLearnedDrawer && !fromSavedState) {
            this.drawerLayout.openDrawer(fragmentContainerView);
        }
        this.drawerLayout.addDrawerListener(drawerListener);
        // A transparent scrim leaves the content undimmed while the drawer is open.
        this.drawerLayout.setScrimColor(Color.TRANSPARENT);
    }

    private void onDrawerItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        selectItem(position);
    }

    public final void selectItem(int position) {
        switch (position) {
            case 0: {
                // NEW_TASK with CLEAR_TASK clears the task the activity starts in before launching
                // it, so the destination becomes that task's root; the slide animations then
                // replace the default transition.
                startActivity(new Intent(requireActivity(), TMMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                requireActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            }
            case 1: {
                startActivity(new Intent(requireActivity(), ComposeOrderActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                requireActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            }
            case 2: {
                Intent intent = new Intent(requireActivity(), KitchenActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Same KitchenActivity as position 6, told by the bundle_kitchen_type extra to run
                // as the preparing view rather than pickup.
                intent.putExtra("bundle_kitchen_type", KitchenType.KitchenServiceType.preparing);
                startActivity(intent);
                requireActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            }
            case 3: {
                startActivity(new Intent(requireActivity(), BookingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                requireActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            }
            case 4: {
                startActivity(new Intent(requireActivity(), DeliverySettlementActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                requireActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            }
            case 6: {
                Intent intent = new Intent(requireActivity(), KitchenActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("bundle_kitchen_type", KitchenType.KitchenServiceType.pickup);
                startActivity(intent);
                requireActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            }
            case 7: {
                startActivity(new Intent(requireActivity(), PresentationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                requireActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            }
            case 8: {
                startActivity(new Intent(requireActivity(), ClientDisplayActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                requireActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                break;
            }
            default:
                break;
        }

        // These steps run whatever the position.
        currentPosition = position;
        // The null checks let selectItem run before onCreateView or setUp has set these fields.
        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }

        // The host hears of the selection only if it implements NavigationDrawerCallbacks.
        if (requireActivity() instanceof NavigationDrawerCallbacks) {
            ((NavigationDrawerCallbacks) requireActivity()).onNavigationDrawerItemSelected(position);
        }

    }

    /**
     * On the first open, records that the user has found the drawer both in the field and in
     * default shared preferences, so later setUp calls skip the automatic open; the isAdded check
     * avoids requireActivity throwing on a detached fragment.
     */
    public final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if (isAdded() && !userLearnedDrawer) {
                userLearnedDrawer = true;
                PreferenceManager.getDefaultSharedPreferences(requireActivity()).edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            isAdded();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    /**
     * Implemented by a host activity that wants the selected drawer position.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
}
