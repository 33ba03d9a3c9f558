/*
 * Shows open delivery orders as pages in a ViewPager2, with a row of radio buttons marking the
 * current page. The page count comes from an asynchronous count of open orders for the selected
 * status filter, divided by the activity's page size. Paging state (current page, page count, the
 * refresh flag) lives on the hosting DeliverySettlementActivity, and the page callback, the count
 * listener and updateIndicators all read and write it there. Each count result restarts a
 * one-minute Timer that counts again, and a cart-refresh broadcast also triggers a recount.
 * onDestroyView ends the count subscription, the timer and the receiver.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.adapters.OrdersPagerAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OpenOrdersInterface;
import org.velterix.galmelor.tasks.carts.CartsNumberGetCount;
import org.velterix.galmelor.tasks.orders.GetOpenOrdersCountTask;

@SuppressLint("NonConstantResourceId")
public class DeliveryStandaloneOnlineOrderPagerFragment extends BistroFragment{

    /**
     * Holds one non-clickable RadioButton per page; the checked one marks the current page, and
     * updateIndicators rebuilds the whole group.
     */
    @BindView(R.id.indicator_group)
    RadioGroup indicatorGroup;

    @BindView(R.id.viewpager)
    ViewPager2 viewPager;

    /**
     * Built in onCreateView over the activity's shared pages list; setupTimer does nothing while
     * it is still null.
     */
    public OrdersPagerAdapter pagerAdapter;

    /**
     * Only the latest count task stays subscribed, because loadOpenOrdersCount unsubscribes the
     * old one before replacing it.
     */
    public CartsNumberGetCount cartsNumberTask;

    /**
     * These fields are static, so they are shared by every instance, and cancelRefreshTimer stops
     * whichever timer the last setupTimer call created.
     */
    public static Timer refreshTimer;
    public static TimerTask refreshTask;

    /**
     * Stores the selection in the arguments Bundle so it survives the fragment being recreated.
     */
    public static DeliveryStandaloneOnlineOrderPagerFragment newInstance(int selectedDelivery) {
        DeliveryStandaloneOnlineOrderPagerFragment deliveryStandaloneOnlineOrderPagerFragment = new DeliveryStandaloneOnlineOrderPagerFragment();
        Bundle args = new Bundle();
        args.putInt("bundle_selected_delivery", selectedDelivery);
        deliveryStandaloneOnlineOrderPagerFragment.setArguments(args);
        return deliveryStandaloneOnlineOrderPagerFragment;
    }

    /**
     * The host activity must implement OpenOrdersInterface, or this cast throws
     * ClassCastException.
     */
    public OpenOrdersInterface getOpenOrdersInterface() {
        return (OpenOrdersInterface)super.getBistroActivity();
    }

    /**
     * Cancelling the task and purging stops further runs, and the Timer thread itself is also
     * cancelled.
     */
    public void cancelRefreshTimer(){
        // Only the timer is checked because setupTimer always assigns the timer and the task
        // together.
        if (refreshTimer != null) {
            refreshTask.cancel();
            refreshTimer.purge();
            refreshTimer.cancel();
        }
    }

    /**
     * Turns a swipe into a logical page change on the activity, then snaps the pager back to the
     * item that page maps to.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {

            // A programmatic setCurrentItem raises this flag first, so the selection it causes is
            // skipped once here and does not move the page again.
            if (getSettlementActivity().isRefreshPageCount()) {
                Log.e(LOG_TAG, "onPageSelected, refreshPageCount");
                getSettlementActivity().setRefreshPageCount(false);
            } else {
                Log.e(LOG_TAG, "onPageSelected, position: " + position);
                // For example, with 5 pages: current 2 and position 2 gives 3; current 4 (the
                // last) and position 1 gives 3; position 0 steps back unless already at page 0.
                if (position == 0) {
                    if (getSettlementActivity().getCurrentPage() > 0)
                        getSettlementActivity().setCurrentPage(getSettlementActivity().getCurrentPage() - 1);
                } else if (getSettlementActivity().getCurrentPage() == getSettlementActivity().getPagesCount() - 1 && position == 1) {
                    getSettlementActivity().setCurrentPage(getSettlementActivity().getCurrentPage() - 1);
                } else {
                    if ((position == 2 || position == 1) && getSettlementActivity().getCurrentPage() < getSettlementActivity().getPagesCount() - 1) {
                        getSettlementActivity().setCurrentPage(getSettlementActivity().getCurrentPage() + 1);
                    }
                }
                Log.e(LOG_TAG, "onPageSelected, currentPage: " + getSettlementActivity().getCurrentPage());

                // The child-count check guards against the indicators lagging behind a page count
                // that has just changed.
                if (indicatorGroup != null && indicatorGroup.getChildCount() != 0 && indicatorGroup.getChildCount() > getSettlementActivity().getCurrentPage()) {
                    indicatorGroup.check(indicatorGroup.getChildAt(getSettlementActivity().getCurrentPage()).getId());
                }
                // The flag is raised before jumping so the onPageSelected this jump triggers is
                // ignored.
                if (viewPager.getCurrentItem() != getSettlementActivity().translateCurrentPage(getSettlementActivity().getCurrentPage(), getSettlementActivity().getPagesCount())) {
                    getSettlementActivity().setRefreshPageCount(true);
                    viewPager.setCurrentItem(getSettlementActivity().translateCurrentPage(getSettlementActivity().getCurrentPage(), getSettlementActivity().getPagesCount()), false);
                    Log.e(LOG_TAG, "onPageSelected, setCurrentItem: " + getSettlementActivity().translateCurrentPage(getSettlementActivity().getCurrentPage(), getSettlementActivity().getPagesCount()) + ", " + viewPager.getCurrentItem());
                }
                getSettlementActivity().updateVisiblePage();
            }
        }
    };

    public void updateIndicators() {
        int id = 0;
        // The listener is detached first so rebuilding and checking the buttons raises no change
        // events.
        indicatorGroup.setOnCheckedChangeListener(null);
        indicatorGroup.removeAllViews();
        if (getActivity() != null) {
            // RadioGroup gives each added button a generated id, and the id of the current page's
            // button is kept for the check below; if no page matches, id stays 0.
            for (int i = 0; i < getSettlementActivity().getPagesCount(); i++) {
                RadioButton button = new RadioButton(getActivity());
                button.setClickable(false);
                button.setPadding(5, 0, 0, 0);
                indicatorGroup.addView(button);

                if (i == getSettlementActivity().getCurrentPage()) {
                    id = button.getId();
                }
            }
        }
        indicatorGroup.check(id);
        hideProgressLayout();
    }

    /**
     * Same cast as requireSettlementActivity; requireActivity throws IllegalStateException once
     * the fragment is detached.
     */
    public final DeliverySettlementActivity getSettlementActivity() {
        return (DeliverySettlementActivity) requireActivity();
    }

    public final DeliverySettlementActivity requireSettlementActivity() {
        return (DeliverySettlementActivity) requireActivity();
    }

    public final void loadOpenOrdersCount() {
        try {
            int status = getOpenOrdersInterface().getStatusFromSelectedFilter();
            // Any status outside 0 to 2 falls back to 0 before it is turned into the filter text.
            if (status < 0 || status > 2) {
                status = 0;
            }
            String statusText = PBLStringUtils.getOrderStatusText(status);
            if (cartsNumberTask != null) cartsNumberTask.unsubscribe();
            cartsNumberTask = new CartsNumberGetCount(statusText);
            cartsNumberTask.subscribe(new GetOpenOrdersCountTask.OnGetOpenOrdersCountListener() {

                @Override
                public GalmelorApplication getApp() {
                    return requireSettlementActivity().getApp();
                }

                @Override
                public Handler getHandler() {
                    return ((DeliverySettlementActivity) requireActivity()).getHandler();
                }

                @Override
                public void onOpenOrdersCounted(int openOrdersCount) {
                    // Rounds up, so 23 orders with a page size of 10 give 3 pages; 0 orders give 0
                    // pages.
                    int pagesCount = (int) Math.ceil(openOrdersCount / ((double) getSettlementActivity().getPageSize()));
                    if (pagesCount != getSettlementActivity().getPagesCount()) {
                        // Clamps the current page into the new range, so page 4 of 5 becomes 2
                        // when the count drops to 3 pages, and becomes -1 when the count is 0.
                        getSettlementActivity().setCurrentPage(Math.min(getSettlementActivity().getCurrentPage(), pagesCount - 1));
                        if (viewPager.getCurrentItem() != getSettlementActivity().translateCurrentPage(getSettlementActivity().getCurrentPage(), pagesCount)) {
                            getSettlementActivity().setRefreshPageCount(true);
                            viewPager.setCurrentItem(getSettlementActivity().translateCurrentPage(getSettlementActivity().getCurrentPage(), pagesCount), false);
                        } else {
                            // The pager item already matches, so the flag is raised only when the
                            // visible count, capped at the pages list size, is about to change and
                            // both counts are above zero.
                            if (Math.min(getSettlementActivity().getPagesCount(), getSettlementActivity().getPages().size()) > 0 &&
                                    pagesCount > 0 && Math.min(getSettlementActivity().getPagesCount(), getSettlementActivity().getPages().size()) != Math.min(pagesCount, getSettlementActivity().getPages().size())) {
                                getSettlementActivity().setRefreshPageCount(true);
                            }
                        }
                        // The adapter is notified only when the capped count changes; otherwise
                        // only the stored count is updated.
                        if (Math.min(getSettlementActivity().getPagesCount(), getSettlementActivity().getPages().size()) != Math.min(pagesCount, getSettlementActivity().getPages().size())) {
                            getSettlementActivity().setPagesCount(pagesCount);
                            pagerAdapter.notifyDataSetChanged();
                        } else {
                            getSettlementActivity().setPagesCount(pagesCount);
                        }

                        updateIndicators();
                        getSettlementActivity().updateVisiblePage();
                    } else {
                        getSettlementActivity().updateVisiblePage();
                    }

                    // Runs after every result, so each count restarts the one-minute cycle instead
                    // of stacking timers.
                    setupTimer();
                }
            });
        } catch (Exception e) {
            Log.e(DeliveryStandaloneOnlineOrderPagerFragment.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Shared by the broadcast receiver and the timer task; the timer calls it on the Timer's own
     * thread.
     */
    public static void refreshFromBroadcast(DeliveryStandaloneOnlineOrderPagerFragment fragment) {
        fragment.loadOpenOrdersCount();
    }

    public final BroadcastReceiver cartRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_refresh_cart".equals(intent.getAction())) {
                refreshFromBroadcast(DeliveryStandaloneOnlineOrderPagerFragment.this);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_cart");
        filter.addAction("action_reload_open_orders");
        // Both actions are registered, yet onReceive acts only on action_refresh_cart.
        ContextCompat.registerReceiver(requireActivity(), cartRefreshReceiver, filter, ContextCompat.RECEIVER_EXPORTED);

        View rootView = inflater.inflate(R.layout.fragment_delivery_standalone_online_order_pager, container, false);
        ButterKnife.bind(this, rootView);

        getSettlementActivity().roomsCount = getApp().getSelectedRoomsWithNoRoom().size();

        OpenOrdersActivity.calculatePageSize(getOpenOrdersInterface());

        // The adapter gets the activity's own pages list, so page data and counts stay in one
        // place.
        pagerAdapter = new OrdersPagerAdapter(
                getSettlementActivity(),
                getChildFragmentManager(),
                getLifecycle(),
                getSettlementActivity().getPages()
        );

        // Keeps two pages on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        // The indicators are first built from the stored count, then rebuilt when the asynchronous
        // count arrives.
        loadOpenOrdersCount();
        updateIndicators();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The subscription, the timer and the receiver are all stopped before the bound views go
        // away, so later results or broadcasts cannot reach them.
        if (cartsNumberTask != null) cartsNumberTask.unsubscribe();
        cancelRefreshTimer();
        requireActivity().unregisterReceiver(cartRefreshReceiver);
        super.onDestroyView();
    }

    // Reloads the open orders count once a minute.
    public void setupTimer(){
        // Before onCreateView builds the adapter there is nothing to refresh.
        if(pagerAdapter == null) return;

        cancelRefreshTimer();
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                refreshFromBroadcast(DeliveryStandaloneOnlineOrderPagerFragment.this);
            }
        };
        // The first run comes after 60.1 seconds and later runs every 60 seconds, until the next
        // result or cancelRefreshTimer replaces the timer.
        refreshTimer.schedule(refreshTask, 60100L, 60000L);
    }

}
