/*
 * Shows open orders, long-term orders or incoming carts as a grid that pages through a
 * three-fragment ViewPager2, and sends taps on an order to payment, takeover, status, target or
 * removal flows. The filter state (search text, client, main cashier filter, order type, room and
 * target secondary filters, selected sources) becomes a count task. Its result sets pagesCount,
 * rebuilds the radio-button page indicators and tells the fragment in the visible slot which
 * logical page to draw. The three fragments act as a sliding window: currentPage is the logical
 * page, translateCurrentPage maps it to slot 0, 1 or 2, and pageChanging mutes the callback that a
 * programmatic jump causes. Each count result restarts a one-minute timer that recounts. Removal
 * can pass through a refund-reason dialog and a lock pattern, then a full-order load, before the
 * order is deactivated on a pool thread.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.RefundSettings;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.ProgressStatusMessage;
import com.galmelor.poslib.interfaces.OnClosePaidOrdersListener;
import com.galmelor.poslib.printer.app.PBAppConnectionUtils;
import com.galmelor.poslib.sync.Synchronizer;
import com.galmelor.poslib.tasks.ClosePaidOrdersTask;
import com.galmelor.poslib.tasks.GetOpenOrdersTask;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.OpenOrdersRightFilterDrawerActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.OpenOrdersViewModel;
import org.velterix.galmelor.adapters.OrdersPagerAdapter;
import org.velterix.galmelor.adapters.PreviousOrdersMainFiltersAdapter;
import org.velterix.galmelor.adapters.SecondaryFiltersAdapter;
import org.velterix.galmelor.fragments.MainFiltersFragment;
import org.velterix.galmelor.fragments.PreviousOrdersMainFilterFragment;
import org.velterix.galmelor.fragments.dialogs.CalculateActiveOrdersDialog;
import org.velterix.galmelor.fragments.dialogs.ClosePaidOrdersWarningDialog;
import org.velterix.galmelor.fragments.dialogs.GlovoAlertPopup;
import org.velterix.galmelor.fragments.dialogs.RecentOrdersStatusDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecentOrdersTargetDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TakeoverOrderDialogFragment;
import org.velterix.galmelor.fragments.terminal.orders.OpenOrdersPageFragment;
import org.velterix.galmelor.interfaces.BlockClientInterface;
import org.velterix.galmelor.interfaces.OnBlockClientListener;
import org.velterix.galmelor.interfaces.OnClosePaidOrdersWarningDialogListener;
import org.velterix.galmelor.interfaces.OnGetSafeFullOrderListener;
import org.velterix.galmelor.interfaces.OnRefundNoteAdded;
import org.velterix.galmelor.interfaces.OnRemoveOrderConfirmation;
import org.velterix.galmelor.interfaces.OnRemoveOrderListener;
import org.velterix.galmelor.interfaces.OnSendTargetTaskListener;
import org.velterix.galmelor.interfaces.OpenOrdersInterface;
import org.velterix.galmelor.tasks.BlockClientTask;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;
import org.velterix.galmelor.tasks.SendProgressStatusTask;
import org.velterix.galmelor.tasks.SendTargetTask;
import org.velterix.galmelor.tasks.carts.CartSubmitTask;
import org.velterix.galmelor.tasks.carts.CartsNumberGetCount;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardRevertPaymentAsyncTask;
import org.velterix.galmelor.tasks.orders.GetOpenOrdersCountTask;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBUtils;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderTableWelroRia;

/**
 * Terminal open orders activity.
 */
@SuppressLint("NonConstantResourceId")
public class OpenOrdersActivity extends OpenOrdersRightFilterDrawerActivity
        implements PreviousOrdersMainFiltersAdapter.OnPreviousOrdersMainFiltersAdapterListener,
                GetOpenOrdersCountTask.OnGetOpenOrdersCountListener, OpenOrdersInterface, Contract.TerminalPermission,
                OnClosePaidOrdersWarningDialogListener, OnClosePaidOrdersListener, OnSendTargetTaskListener,
                OnGetSafeFullOrderListener, OnRemoveOrderConfirmation, OnRefundNoteAdded, OnBlockClientListener,
                BlockClientInterface, OnRemoveOrderListener {

    /**
     * Each task is kept in a field so that onDestroy can call unsubscribe on it when the activity
     * goes away.
     */
    public CartSubmitTask cartSubmitTask;

    public SendProgressStatusTask sendProgressStatusTask;

    /**
     * Besides onDestroy, updatePagesCount also unsubscribes the two count tasks before it starts a
     * new count, so only the count for the latest filters stays subscribed.
     */
    public GetOpenOrdersCountTask  openOrdersCountTask;
    public ClosePaidOrdersTask     closePaidTask;
    public SendTargetTask          sendTargetTask;
    public BlockClientTask         blockClientTask;
    public CartsNumberGetCount     cartsCountTask;

    public Order removingOrder;  // order which is removing
    /**
     * Order that prepareOrderToPass puts into the result bundle when the activity finishes. It is
     * set just before finishWithResultOk, on the paid-order path, and from a takeover snapshot.
     */
    public Order selectedOrder;
    /**
     * Free-text and client filters. getFilterBundle packs whichever is non-null into the count
     * request; when both are null, no bundle is sent at all.
     */
    public String searchFilter;
    public String clientFilter;

    /**
     * Static, so one polling timer is shared by all instances of this activity. setupTimer assigns
     * timer and timerTask together, and cancelTimer stops the pair that was created last.
     */
    public static Timer     timer;
    public static TimerTask timerTask;

    /**
     * Set when the order being removed is also the current order, so that onOrderRemovalFinished
     * broadcasts the removal once and then clears the flag.
     */
    public boolean pendingRemoveSync;
    public OrdersPagerAdapter pagerAdapter;

    @BindView(R.id.view_pager)
    ViewPager2 viewPager;

    /**
     * View that booking and tablesFromRecentOrders disable while a target change is sent.
     * onSendProgressStatusTaskHandle enables it again for request code 9461.
     */
    public View launchingView;
    public LoyaltyCardRevertPaymentAsyncTask loyaltyRevertTask;

    /**
     * Set right before a programmatic setCurrentItem, so the onPageSelected call it triggers is
     * ignored instead of moving currentPage a second time.
     */
    public boolean pageChanging = false;

    @BindView(R.id.indicator_group)
    RadioGroup indicatorGroup;

    @BindView(R.id.close_paid_button)
    View closePaidButton;

    @BindView(R.id.calc_active_orders_button)
    ImageButton calcActiveOrdersButton;

    @BindView(R.id.edit_filter)
    EditText editFilter;

    public boolean kitchenAlertsRed = false;
    /**
     * Defaults of 6 orders in 3 columns. calculatePageSize overwrites both in onCreate before the
     * first count, and onOpenOrdersCounted divides the order count by pageSize.
     */
    public int pageSize = 6;
    public int numberOfColumns = 3;
    public boolean kitchenAlertReceived = false;

    /**
     * onCreate creates three fragments keyed by pager slot 0..2 and reuses them for any logical
     * page. The fragment in the visible slot is told which page to draw through updateView.
     */
    public final LinkedHashMap<Integer, OpenOrdersPageFragment> pages = new LinkedHashMap<>();
    public final LinkedHashSet<PushableAbstractBean.Source> selectedSourceSet = new LinkedHashSet<>();

    /**
     * Zero-based logical page in the whole result, not the pager slot. The page callbacks keep it
     * within 0..pagesCount-1, and onFiltersChanged resets it to 0.
     */
    public int currentPage;

    /**
     * Besides the main filters, this fragment holds the allowed-source list (getAllSources) that
     * loadSourceFilters fills. onDestroy sets it to null.
     */
    public PreviousOrdersMainFilterFragment mainFilterFragment = new PreviousOrdersMainFilterFragment();

    /**
     * Turns a swipe to slot 0, 1 or 2 into a one-step move of currentPage, then snaps the pager
     * back to the slot that page maps to. This way the three fragments can show any number of
     * pages.
     */
    public ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int i) {
            // This call was caused by a programmatic setCurrentItem: the flag is cleared and the
            // event is dropped.
            if (pageChanging) {
                Log.e(LOG_TAG, "onPageSelected, refreshPageCount");
                pageChanging = false;
                return;
            }

            Log.e(LOG_TAG, "onPageSelected, position: " + i);
            // Slot 0 means a step back unless currentPage is already 0. On the last page (slot 2),
            // slot 1 means a step back. Otherwise slot 1 or 2 means a step forward. Example with 5
            // pages: currentPage 4 sits in slot 2, and a swipe to slot 1 gives 3. Example with 2
            // pages: currentPage 0 and a swipe to slot 1 gives 1.
            if (i == 0) {
                if (currentPage > 0) {
                    currentPage--;
                }
            } else if (currentPage == pagesCount - 1 && i == 1) {
                // last page
                currentPage--;
            } else if ((i == 2 || i == 1) && currentPage < pagesCount - 1) {
                currentPage++;
            }
            Log.e(LOG_TAG, "onPageSelected, currentPage: " + currentPage);

            // The child-count check keeps getChildAt in range while indicators are still being
            // rebuilt. When the checked button changes, indicatorCheckListener also runs and
            // derives the same currentPage from the child index.
            if (indicatorGroup != null && indicatorGroup.getChildCount() != 0
                    && indicatorGroup.getChildCount() > currentPage) {
                View childAt = indicatorGroup.getChildAt(currentPage);
                if (childAt != null) {
                    indicatorGroup.check(childAt.getId());
                }
            }

            // Example: 5 pages, currentPage goes from 2 to 3 after a swipe to slot 2.
            // translateCurrentPage gives 1, so the pager jumps back to slot 1 (muted by
            // pageChanging) and the middle fragment draws page 3.
            if (viewPager.getCurrentItem() != translateCurrentPage(currentPage, pagesCount)) {
                pageChanging = true;
                viewPager.setCurrentItem(translateCurrentPage(currentPage, pagesCount), false);
                Log.e(LOG_TAG,
                        "onPageSelected, setCurrentItem: " + translateCurrentPage(currentPage, pagesCount) + ", " + viewPager.getCurrentItem());
            }

            // Redraws the fragment in the new slot with the new logical page.
            updateVisiblePage();
        }
    };

    /**
     * Tapping a page number jumps straight to that page. For example, tapping button 5 of 5 sets
     * currentPage 4, which maps to slot 2.
     */
    public final RadioGroup.OnCheckedChangeListener indicatorCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // The index of the checked button among the group's children is the zero-based page it
            // stands for.
            currentPage = radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId()));

            if (viewPager.getCurrentItem() != translateCurrentPage(currentPage, pagesCount)) {
                pageChanging = true;
                viewPager.setCurrentItem(translateCurrentPage(currentPage, pagesCount), false);
            }

            updateVisiblePage();
            Log.e(LOG_TAG, "onCheckedChanged, setCurrentItem: " + translateCurrentPage(currentPage, pagesCount) + ", " + viewPager.getCurrentItem());
        }
    };

    /**
     * Maps a logical page to a pager slot. The first page goes to slot 0, the last page of more
     * than two goes to slot 2, and any other page goes to slot 1. Examples: (0,5)→0, (4,5)→2,
     * (2,5)→1, (1,2)→1, and (2,3)→2.
     */
    private int translateCurrentPage(int currentPage, int pagesCount) {
        if (currentPage == 0) {
            return 0;
        } else {
            if (pagesCount > 2 && currentPage == pagesCount - 1){
                return 2;
            } else return 1;
        }

    }

    /**
     * Chooses columns and orders per page from the window density and the application's screen
     * size in dp. It is static so any OpenOrdersInterface can be sized the same way.
     */
    public static void calculatePageSize(OpenOrdersInterface activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;

        int actualWidthDp = activity.getApp().getScreenWidthInDp();
        int actualHeightDp = activity.getApp().getScreenHeightInDp();

        // Portrait always gets 2 columns, and only a height above 1200 dp raises the page to 6
        // orders; every other case holds 4.
        if (PBLDisplayUtils.isPortrait(activity.getApp())) {
            if (density < 170 && actualHeightDp < 1200) {
                activity.setNumberOfColumns(2);
                activity.setPageSize(4);
            } else if (actualHeightDp > 1200) {
                activity.setNumberOfColumns(2);
                activity.setPageSize(6);
            } else {
                activity.setNumberOfColumns(2);
                activity.setPageSize(4);
            }
        } else {
            // Landscape example: density 320 and width 1000 dp skip the first two branches, and
            // width above 950 gives 3 columns with 6 orders. A width of exactly 950 falls to the
            // last branch with 4 columns and 8 orders. Density below 170 with a width under 1200
            // dp gives 2 columns and 4 orders.
            if (density < 170 && actualWidthDp < 1200) {
                activity.setNumberOfColumns(2);
                activity.setPageSize(4);
            } else if (actualWidthDp > 1200) {
                activity.setNumberOfColumns(4);
                activity.setPageSize(8);
            } else {
                if (actualWidthDp > 950) {
                    activity.setNumberOfColumns(3);
                    activity.setPageSize(6);
                } else if (actualWidthDp < 950) {
                    activity.setNumberOfColumns(2);
                    activity.setPageSize(4);
                } else {
                    activity.setNumberOfColumns(4);
                    activity.setPageSize(8);
                }
            }
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.activity_open_orders;
    }

    @Override
    public int getMainFiltersIconResId() {
        return R.drawable.ic_user;
    }

    @Override
    public OpenOrdersActivity getBaseOrderActivity() {
        return this;
    }

    @Override
    public BistroActivity getBistroActivity() {
        return this;
    }

    @Override
    public int getNumberOfColumns() {
        return numberOfColumns;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    /**
     * Returns false whenever no cashier is logged in. Otherwise it compares the cashier with the
     * order's user through equals.
     */
    @Override
    public boolean isMyOrder(Order order) {
        return this.getCurrentCashier() != null && this.getCurrentCashier().equals(order.getUser());
    }

    @Override
    public boolean shouldShowAlertsRed() {
        return kitchenAlertsRed;
    }

    /**
     * The order of steps matters. Views are bound first, then the page size and source filters are
     * set up. The three slot fragments and the adapter are built next, and only then does
     * onFiltersChanged start the first count, which needs all of these.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // The receiver is registered only when orderReceiver exists. RECEIVER_NOT_EXPORTED keeps
        // it to broadcasts from this app, and onDestroy unregisters it.
        if (orderReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_disabled_module");
            filter.addAction("action_show_alert_dialog");
            filter.addAction("action_show_alert_dialog_fiscalization_unknown");
            filter.addAction("action_show_alert_dialog_printing_errorn");
            filter.addAction("action_refresh_cart");
            filter.addAction("action_reload_open_orders");
            ContextCompat.registerReceiver(this, orderReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // The text watcher is attached later, so this setText does not call menuFilterChanged.
        // searchFilter is therefore assigned directly here.
        String clientName = this.getIntent().getStringExtra("bundle_client_name");
        if (clientName != null) {
            editFilter.setText(clientName);
            searchFilter = clientName;
        }
        clientFilter = this.getIntent().getStringExtra("bundle_filter_client");

        calculatePageSize(this);
        loadSourceFilters();

        setFilterControlsVisible(selectedOrderTypeFilter);

        kitchenAlertsRed = PBLPreferencesUtils.getShowKitchenUnnotifiedAlerts(false);

        // roomsCount fixes where target filters start in the secondary filter positions; see
        // getSelectedRoomFilters and getSelectedTargetFilters.
        roomsCount = getApp().getSelectedRoomsWithNoRoom().size();

        pages.clear();
        for (int i = 0; i < 3; i++) {
            OpenOrdersPageFragment page = new OpenOrdersPageFragment();
            pages.put(i, page);
        }

        pagerAdapter = new OrdersPagerAdapter(this, getSupportFragmentManager(), getLifecycle(), pages);
        // With three slots and an offscreen limit of 2, all three fragments stay created around
        // whichever slot is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        onFiltersChanged();

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text shorter than two characters after trimming counts as no filter, except a
                // single leading digit. Examples: "a" becomes null, which clears both filters; "7"
                // stays; " 7" becomes null because its first character is a space. Longer text is
                // passed through untrimmed.
                String filter = s.toString();
                if(filter.trim().length() < 2) {
                    if(filter.trim().length() == 1 && (filter.charAt(0) >= '0' && filter.charAt(0) <= '9')){
                        // single digits
                    } else {
                        filter = null;
                    }
                }
                menuFilterChanged(filter, true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        editFilter.addTextChangedListener(textWatcher);

        // Restores the order that was pending removal, which onSaveInstanceState stored as a
        // passable bean under "bundle_order_id_to_remove".
        if (savedInstanceState != null) {
            String orderId = savedInstanceState.getString("bundle_order_id_to_remove");
            if (orderId != null) {
                Order removedOrder = getApp().getPassableOrder(orderId);
                if (removedOrder != null) {
                    removingOrder = removedOrder;
                }
            }
        }
    }

    /**
     * Stops every held task and the static timer before super.onDestroy, then unregisters
     * orderReceiver and drops the filter fragment.
     */
    @Override
    public void onDestroy() {
        if (openOrdersCountTask != null) {
            openOrdersCountTask.unsubscribe();
        }
        if (cartsCountTask != null) {
            cartsCountTask.unsubscribe();
        }
        if (cartSubmitTask != null) {
            cartSubmitTask.unsubscribe();
        }
        if (closePaidTask != null) {
            closePaidTask.unsubscribe();
        }
        if (sendTargetTask != null) {
            sendTargetTask.unsubscribe();
        }
        if (sendProgressStatusTask != null) {
            sendProgressStatusTask.unsubscribe();
        }
        if (loyaltyRevertTask != null) {
            loyaltyRevertTask.unsubscribe();
        }
        cancelTimer();

        if (blockClientTask != null) {
            blockClientTask.unsubscribe();
        }

        super.onDestroy();
        this.unregisterReceiver(this.orderReceiver);
        mainFilterFragment = null;
    }

    /**
     * Starts over from page 0 with no indicators, then requests a fresh count with the current
     * text filters. Until onCreate assigns pagerAdapter, the call does nothing.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onFiltersChanged() {
        if (pagerAdapter != null) {
            pagesCount = 0;
            currentPage = 0;
            rebuildIndicators();
            pagerAdapter.notifyDataSetChanged();
            if (shouldLoadOrders()) {
                updatePagesCount(getFilterBundle());
            }
        }
    }

    /**
     * Super runs first. The recount then reads selectedOrderTypeFilter, and the toolbar controls
     * are switched to match selectedFilter.
     */
    @Override
    public void onOrderTypeFilterSelected(int selectedFilter) {
        super.onOrderTypeFilterSelected(selectedFilter);
        refreshPagesWithFilter();
        setFilterControlsVisible(selectedFilter);
    }

    /**
     * Types 0 and 1 show the close-paid, calculate and search controls. Type 2 (carts) hides them
     * with INVISIBLE, so the layout keeps their space. Any other value leaves their visibility as
     * it is.
     */
    public final void setFilterControlsVisible(int selectedFilter) {
        switch (selectedFilter) {
            case 0:  //current orders
            case 1:  //long term
                closePaidButton.setVisibility(View.VISIBLE);
                calcActiveOrdersButton.setVisibility(View.VISIBLE);
                editFilter.setVisibility(View.VISIBLE);
                break;

            case 2: //carts
                closePaidButton.setVisibility(View.INVISIBLE);
                calcActiveOrdersButton.setVisibility(View.INVISIBLE);
                editFilter.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Stores the position under a key built from the class name, for example
     * "OpenOrdersActivity_selected_main_filter". commit writes it synchronously.
     */
    @Override
    public void onMainFilterSelected(int itemPosition, String itemTitle) {
        super.onMainFilterSelected(itemPosition, itemTitle);

        getPreferencesEditor().putInt(this.getClass().getSimpleName() + "_selected_main_filter",
                itemPosition).commit();
    }

    /**
     * Handles broadcast actions by name; other actions and null are ignored.
     */
    @Override
    public void reloadContent(String action, Order order) {
        if (action != null) {
            if (action.equals("action_disabled_module")) {
                if(filtersListView != null) {
                    // The adapter is rebuilt because the titles can change when modules are
                    // disabled. The list state is saved and restored around setAdapter so the
                    // scroll position survives. roomsCount is refreshed because room positions
                    // shift.
                    Parcelable listState = filtersListView.onSaveInstanceState();
                    secondaryFiltersAdapter = new SecondaryFiltersAdapter(this, this.getSecondaryFiltersTitles());
                    filtersListView.setAdapter(secondaryFiltersAdapter);
                    filtersListView.onRestoreInstanceState(listState);
                    roomsCount = getApp().getSelectedRoomsWithNoRoom().size();
                    // A selection that no longer exists in the shorter list falls back to position
                    // 0.
                    if(selectedSecondaryFilter < secondaryFiltersAdapter.getCount()) {
                        onSecondaryFilterSelected(selectedSecondaryFilter);
                    } else {
                        selectedSecondaryFilter = 0;
                        onSecondaryFilterSelected(selectedSecondaryFilter);
                    }
                }
            } else if ("action_refresh_cart".equals(action)) {
                // A cart refresh only recounts while the carts type (2) is shown, and an order
                // reload only while it is not. Both pass a null bundle instead of
                // getFilterBundle().
                if (selectedOrderTypeFilter == 2) {
                    updatePagesCount(null);
                }
            } else if ("action_reload_open_orders".equals(action)) {
                if (selectedOrderTypeFilter != 2) {
                    updatePagesCount(null);
                }
            }
        }
    }

    /**
     * Pages are ceil(count / pageSize). For example, 13 orders at 6 per page give 3 pages, and 0
     * orders give 0. When the page count changes, currentPage is clamped and the pager slot, the
     * adapter, the indicators and the visible page are brought in line. The timer is restarted in
     * every case.
     */
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onOpenOrdersCounted(int numberOfOrders) {
        int newPagesCount = (int) Math.ceil((double) numberOfOrders / pageSize);
        if (newPagesCount != pagesCount) {
            // The clamp keeps currentPage on the last existing page. For example, currentPage 4
            // with 3 new pages becomes 2, and with 0 pages it becomes 0.
            currentPage = Math.min(currentPage, newPagesCount > 0 ? newPagesCount - 1 : 0);

            if (viewPager.getCurrentItem() != translateCurrentPage(currentPage, newPagesCount)) {
                pageChanging = true;
                viewPager.setCurrentItem(translateCurrentPage(currentPage, newPagesCount), false);
            }
            else if (Math.min(pagesCount, pages.size()) > 0
                    && newPagesCount > 0
                    && Math.min(pagesCount, pages.size()) != Math.min(newPagesCount, pages.size())) {
                // The pager stays in the same slot, but the number of used slots changes between
                // two nonzero values, for example from 3 slots to 2. The flag is set so that any
                // page callback following notifyDataSetChanged is ignored.
                pageChanging = true;
            }

            // Used slots are min(pages, 3), and the adapter is notified only when that changes.
            // Going from 5 to 4 pages keeps 3 slots, so only pagesCount is updated.
            if (Math.min(pagesCount, pages.size()) != Math.min(newPagesCount, pages.size())) {
                pagesCount = newPagesCount;
                pagerAdapter.notifyDataSetChanged();
            } else {
                pagesCount = newPagesCount;
            }
            rebuildIndicators();
            updateVisiblePage();
        } else {
            updateVisiblePage();
        }
        setupTimer();
    }

    /**
     * Rebuilds one numbered radio button per page and checks the one for currentPage.
     */
    public void rebuildIndicators() {
        // The listener is detached so that clearing and checking buttons here does not run
        // indicatorCheckListener. It is reattached at the end.
        indicatorGroup.setOnCheckedChangeListener(null);
        indicatorGroup.removeAllViewsInLayout();

        if (!shouldLoadOrders()) {
            return;
        }

        int checked = 0;
        for (int i = 0; i < pagesCount; ++i) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setPadding(5,0,0,0);
            // its word: the number of the page it turns to
            radioButton.setText(String.valueOf(i + 1));
            indicatorGroup.addView(radioButton);
            if (i == currentPage) {
                // RadioGroup gives a child without an id a generated one in addView, so getId is
                // read only after the button has been added.
                checked = radioButton.getId();
            }
        }

        // With no pages, nothing is checked and the group stays empty.
        if (pagesCount > 0) {
            indicatorGroup.check(checked);
        }
        indicatorGroup.setOnCheckedChangeListener(indicatorCheckListener);
    }

    /**
     * Looks up the fragment in the slot that currentPage maps to and asks it to draw logical page
     * currentPage.
     */
    public void updateVisiblePage() {
        OpenOrdersPageFragment page = pages.get(translateCurrentPage(currentPage, pagesCount));
        Log.e(LOG_TAG, "updateVisiblePage, pages.get: " + translateCurrentPage(currentPage, pagesCount));
        if (page != null) {
            page.updateView(currentPage);
            Log.e(LOG_TAG, "updateVisiblePage, page.updateView: " + currentPage);
        }
    }

    public void refreshPage() {
        updatePagesCount(getFilterBundle());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (removingOrder != null) {
            prepareBeanToPass(outState, removingOrder, "bundle_order_id_to_remove",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(UUID.randomUUID(), this.getClass().getSimpleName()));
        }
        outState.remove("android:viewHierarchyState");
    }

    @Override
    public void openOrderDetails(Intent intent) {
        if (intent != null) {
            if (intent.getAction() != null && intent.getAction().equals("action_remove_order")) {
                String orderId = intent.getStringExtra("bundle_order_id_to_remove");
                if (orderId != null) {
                    Order removedOrder = getApp().getPassableOrder(orderId);
                    if (removedOrder != null) {
                        removingOrder = removedOrder;
                    }
                }
                onRemoveOrderClicked(null, removingOrder);
            } else if (intent.getAction() != null && intent.getAction().equals("action_takeover_order")) {
                Order order = getApp().getPassableOrder(intent.getStringExtra("bundle_order_id"));
                onTakeoverOrder(order);
            } else if ("action_open_orders_client_filtered".equals(intent.getAction())) {
                String clientName = intent.getStringExtra("bundle_client_name");
                if (clientName != null) {
                    editFilter.setText(clientName);
                }
            }
        }
        refreshPagesWithFilter();
    }

    @Override
    public void openCartDetails(Intent intent) {
        if (intent == null) {
            return;
        }
        Cart cart = (Cart) getApp().getPassableBean(intent.getStringExtra("bundle_cart_id"));
        CartStatus cartStatus = (CartStatus) intent.getSerializableExtra("cart_status");

        if (cart.getSource() == PushableAbstractBean.Source.glovo && cartStatus == CartStatus.rejected) {
            showDialogFragment(GlovoAlertPopup.getInstance(), new Bundle());
        }

        submitCart(cart, cartStatus, intent);
    }

    /**
     * The target status defaults to 4 unless the intent carries "open_order_cart_action". The
     * activity is passed as block-client handler only when the intent has "bundle_block_client".
     */
    public final void submitCart(Cart cart, CartStatus cartStatus, Intent intent) {
        int targetStatus = 4;
        if (intent.hasExtra("open_order_cart_action")) {
            targetStatus = intent.getIntExtra("open_order_cart_action", 4);
        }
        User cashier = (User) intent.getSerializableExtra("user");
        BlockClientInterface onBlockClientListener = null;
        if (intent.hasExtra("bundle_block_client")) {
            onBlockClientListener = this;
        }
        cartSubmitTask = new CartSubmitTask(cashier, cart,
                                            cartStatus, targetStatus, onBlockClientListener, this, getHandler());
        cartSubmitTask.subscribe(this);
    }

    @Override
    public void openPayment(Intent intent) {
        if (intent == null) {
            return;
        }
        if ("action_open_orders_client_filtered".equals(intent.getAction())) {
            String clientName = intent.getStringExtra("bundle_client_name");
            if (clientName != null) {
                editFilter.setText(clientName);
            }
        }
        User cashier = getCurrentCashier();
        GalmelorApplication app = getApp();
        if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0 &&
            cashier != null) {
            CashReportStartAsync.startCashierReport(app, this, cashier, System.currentTimeMillis());
        }
        updateOrder(true);
    }

    @Override
    public void openClients(Intent intent, int paymentToOpen) {
        Order order = getApp().getPassableOrder(intent.getStringExtra("bundle_order_id"));

        WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
        // Writing is_synced as false marks the row for the next sync.
        builder.put("is_synced", false).put("updated_at", order.getUpdatedAt());

        builder.put("target", order.getTarget()).put("table_no", order.getTableNo());
        if (order.getTable() != null) {
            // A missing table or room is written as SQL NULL, so a stale id is not left behind.
            builder.put("table_id", order.getTable().getId());
        } else {
            builder.putNull("table_id");
        }

        if (order.getRoom() != null) {
            builder.put("room_id", order.getRoom().getId());
        } else {
            builder.putNull("room_id");
        }
        builder.put("room_code", order.getRoomCode()).put("room_name", order.getRoomName());

        try {
            PBLDbUtils.beginTransaction();

            PBLDbUtils.persistClients(order);
            order.update(builder);
        } catch (Exception e) {
            Log.e("GalmeLor", e.toString(), e);
        } finally {
            PBLDbUtils.endTransaction();
        }

        // These steps run even when the transaction above failed.
        try {
            getApp().orderChanged(order.getId(), null);
            PBAppConnectionUtils.sendProgressStatusToAllDevices(
                    new ProgressStatusMessage(order, order.getUpdatedAt()).getMessage(),
                    getApp());
            sendBroadcast(new Intent("sync_on_demand"));
        } catch (JSONException e) {
            Log.e("GalmeLor", e.toString(), e);
        }
        updateVisiblePage();
        sendTargetTask = new SendTargetTask(order.getId(), 9464);
        sendTargetTask.subscribe(this);
    }

    @Override
    public void onSendProgressStatusTask(SendTargetTask.SendTargetTaskResponse response) {
        onSendProgressStatusTaskHandle(this, response, launchingView);
    }

    // 9461 is requested by tablesFromRecentOrders, 9464 by booking and openClients
    public static void onSendProgressStatusTaskHandle(BaseOrderActivity activity,
            SendTargetTask.SendTargetTaskResponse response, View launchingView) {
        // Shared by activities that send target tasks. Nothing happens without an order or
        // activity, and each known request code first requires a logged-in cashier. A request code
        // not listed here does nothing.
        if (response.order == null || activity == null) {
            return;
        }
        int requestCode = response.requestCode;
        if (requestCode == -1) {
            throw new NullPointerException();
        }
        if (requestCode == 9461) {
            if (activity.getApp().getCurrentCashier() == null) {
                activity.showToast(R.string.bistro_toast_no_cashier, 2);
                return;
            }
            // The launching view that tablesFromRecentOrders disabled is enabled again after the
            // held order is sent.
            activity.sendOrderThread(response.order, SendOrderType.HELD, PBLDateUtils.getDate(), null, false);
            if (launchingView != null) {
                launchingView.setEnabled(true);
            }
        } else if (requestCode == 9464) {
            if (activity.getApp().getCurrentCashier() == null) {
                activity.showToast(R.string.bistro_toast_no_cashier, 2);
                return;
            }
            // The client, invoice, recipient, preorder and takeout beans that exist are pushed
            // together under "order_clients" before the held order is sent.
            Date date = PBLDateUtils.getDate();
            List nestedBeans = new ArrayList<>();
            if (response.order.getOrderClient() != null) {
                nestedBeans.add(response.order.getOrderClient());
            }
            if (response.order.getOrderInvoice() != null) {
                nestedBeans.add(response.order.getOrderInvoice());
            }
            if (response.order.getOrderRecipient() != null) {
                nestedBeans.add(response.order.getOrderRecipient());
            }
            if (response.order.getOrderPreorder() != null) {
                nestedBeans.add(response.order.getOrderPreorder());
            }
            if (response.order.getOrderTakeout() != null) {
                nestedBeans.add(response.order.getOrderTakeout());
            }
            if (!nestedBeans.isEmpty()) {
                Synchronizer.pushNestedBeans("order_clients", nestedBeans, activity.getApp());
            }
            activity.sendOrderThread(response.order, SendOrderType.HELD, date, null, false);
        } else if (requestCode == 9473) {
            if (activity.getApp().getCurrentCashier() == null) {
                activity.showToast(R.string.bistro_toast_no_cashier, 2);
                return;
            }
            Date date = PBLDateUtils.getDate();
            activity.sendOrderThread(response.order, SendOrderType.HELD, date, null, false);
        }
    }

    @Override
    public void booking(Intent intent) {
        if (intent == null) {
            return;
        }

        Order order = null;
        if (intent.hasExtra("bundle_order_id")) {
            String orderId = intent.getStringExtra("bundle_order_id");
            order = getApp().getPassableOrder(orderId);
            if (order == null || order.getReservation() == null) {
                return;
            }
        }

        if (intent.getExtras() != null && intent.getExtras().containsKey("bundle_launching_view")) {
            int viewId = intent.getIntExtra("bundle_launching_view", -1);
            if (viewId != -1) {
                launchingView = findViewById(viewId);
                if (launchingView != null) {
                    launchingView.setEnabled(false);
                }
            }
        }

        if (order != null) {
            WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
            builder
                    .put("target", order.getTarget())
                    .put("order_reservation_id", order.getReservation().getId())
                    .put("updated_at", PBLDateUtils.getDate())
                    .put("is_synced", false);
            // The recipient is linked back to the order and persisted before the order row is
            // updated.
            if (order.getOrderRecipient() != null) {
                order.getOrderRecipient().setOrder(order);
                order.getOrderRecipient().persist();
            }
            order.update(builder);

            try {
                getApp().orderChanged(order.getId(), null);
                PBAppConnectionUtils.sendProgressStatusToAllDevices(
                        new ProgressStatusMessage(order, order.getUpdatedAt()).getMessage(),
                        getApp());
                sendBroadcast(new Intent("sync_on_demand"));
            } catch (JSONException e) {
                Log.e("GalmeLor", e.toString(), e);
            }
            updateVisiblePage();
            // Request code 9464 leads onSendProgressStatusTaskHandle to push the order's nested
            // beans before sending it as held.
            this.sendTargetTask = new SendTargetTask(order.getId(), 9464);
            this.sendTargetTask.subscribe(this);
        }
    }

    /**
     * A non-null filter becomes the search filter. A null filter with isTextValid clears both the
     * search and the client filter. A null filter without isTextValid changes nothing.
     */
    public void menuFilterChanged(String filter, boolean isTextValid) {
        if (filter != null) {
            this.searchFilter = filter;
            refreshPagesWithFilter();
        } else {
            if (isTextValid) {
                this.searchFilter = null;
                this.clientFilter = null;
                refreshPagesWithFilter();
            }
        }
    }

    public final void refreshPagesWithFilter() {
        updatePagesCount(getFilterBundle());
    }

    /**
     * Both count tasks are unsubscribed first, so a slower earlier count no longer reaches this
     * activity. Carts are counted by status; other orders are counted with the cashier, room,
     * target, source and long-term filters.
     */
    public final void updatePagesCount(Bundle params) {
        Log.e(LOG_TAG, "updatePagesCount() ");
        if (cartsCountTask != null) {
            cartsCountTask.unsubscribe();
        }
        if (openOrdersCountTask != null) {
            openOrdersCountTask.unsubscribe();
        }

        int status;
        if (selectedOrderTypeFilter == 2) {     // carts
            // The cart status filter is held to 0..2. For example, 5 becomes 0 and is also stored
            // back into selectedSecondaryFilter.
            if (selectedSecondaryFilter < 0 || selectedSecondaryFilter > 2) {
                selectedSecondaryFilter = 0;
            }
            status = selectedSecondaryFilter;
            String statusText = PBLStringUtils.getOrderStatusText(status);
            cartsCountTask = new CartsNumberGetCount(statusText);
            cartsCountTask.subscribe(this);
        } else {
            openOrdersCountTask = new GetOpenOrdersCountTask(
                    getSelectedCashierFilter(getSelectedMainFilter(), getApp()),
                    getSelectedRoomFilters(getSelectedSecondaryFilters(), roomsCount, getApp()),
                    getSelectedTargetFilters(getSelectedSecondaryFilters(), roomsCount, getApp()),
                    getSelectedSourcesIfNeeded(),
                    (isLongTerm()
                            ? GetOpenOrdersTask.LongType.putOff
                            : GetOpenOrdersTask.LongType.current),
                    params);
            openOrdersCountTask.subscribe(this);
        }
    }

    @Override
    public Bundle getFilterBundle() {
        if (this.searchFilter != null || this.clientFilter != null) {
            Bundle filterBundle = new Bundle();
            if (this.searchFilter != null) {
                filterBundle.putString("bundle_filter", searchFilter);
            }
            if (this.clientFilter != null) {
                filterBundle.putString("bundle_filter_client", clientFilter);
            }
            return filterBundle;
        }
        return null;
    }

    @Override
    public boolean shouldLoadOrders() {
        return true;
    }

    @Override
    public List<String> getMainFiltersTitles() {
        return Arrays.asList(
                getResources().getStringArray(R.array.main_filters_orders));
    }

    @Override
    public MainFiltersFragment getMainFiltersFragmentInstance() {
        return mainFilterFragment;
    }

    @Override
    public MainFiltersFragment getAdditionalFiltersFragmentInstance() {
        return null;
    }

    /**
     * Titles start with the order types, whose count is stored in orderFiltersCount. Current
     * orders (0) add "all", each room name, then the other targets. Long term (1) adds only "all",
     * and carts (2) add the cart statuses. These positions line up with getOrderTypeFiltersIcons.
     */
    @Override
    public List<String> getOrderTypeFiltersTitles() {
        List<String> roomNames = new ArrayList<>();
        List<Room> rooms = getApp().getSelectedRoomsWithNoRoom();
        for (Room room : rooms) {
            roomNames.add(room.getName());
        }
        List<String> others = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.secont_filter_orders_others)));
        // The first "others" entry is dropped when delivery settlement is disabled, matching the
        // optional delivery icon.
        if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation())) {
            others.remove(0);
        }
        List<String> mainTypes = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.open_order_types)));
        List<String> cartStatusesTypes = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.open_order_new_filter)));


        orderFiltersCount = mainTypes.size();
        switch (selectedOrderTypeFilter) {
            case 0:     // current orders
                mainTypes.add(getString(R.string.previous_orders_filters_all));
                mainTypes.addAll(roomNames);
                mainTypes.addAll(others);
                return mainTypes;
            case 1:     // long term orders
                mainTypes.add(getString(R.string.previous_orders_filters_all));
                return mainTypes;
            case 2:     // carts
                mainTypes.addAll(cartStatusesTypes);
                return mainTypes;
        }
        return mainTypes;
    }

    @Override
    public int getSizeOfOrderTypeFilter() {
        return orderFiltersCount;
    }

    @Override
    public int[] getOrderTypeFiltersIcons() {
        int[] mainTypeIcons = new int[] {
                R.drawable.orders_current,
                R.drawable.orders_put_off,
                R.drawable.orders_new
        };
        if (selectedOrderTypeFilter == 2) {     // carts
            int[] newFiltersIcons = new int[] {
                    R.drawable.open_orders_all,
                    R.drawable.accept_check_white_open_orders,
                    R.drawable.rejected_reservation,
            };
            int[] icons = new int[mainTypeIcons.length + newFiltersIcons.length];
            System.arraycopy(mainTypeIcons, 0, icons, 0, mainTypeIcons.length);
            System.arraycopy(newFiltersIcons, 0, icons, mainTypeIcons.length, newFiltersIcons.length);
            return icons;
        } else {
            // stableLength is the three type icons plus "all", which is where the room icons
            // start.
            int stableLength = mainTypeIcons.length + 1;
            // "all" icon plus the target icons, delivery included when enabled
            int targetsLength = PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation()) ? 8 : 7;
            int roomsLength = getRoomsCount();
            int[] icons = new int[mainTypeIcons.length + targetsLength + roomsLength];
            System.arraycopy(mainTypeIcons, 0, icons, 0, mainTypeIcons.length);
            icons[mainTypeIcons.length] = R.drawable.open_orders_all;
            for (int i = 0; i < roomsCount; i++) {
                icons[i + stableLength] = R.drawable.ic_table;
            }
            int index = stableLength + roomsLength;
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation())) {
                icons[index] = R.drawable.target_delivery_enabled;
                index++;
            }
            icons[index++] = R.drawable.ic_takeout;
            icons[index++] = R.drawable.ic_reservation;
            icons[index++] = R.drawable.ic_long_term;
            icons[index++] = R.drawable.target_catering_enabled;
            icons[index++] = R.drawable.target_preorder_enabled;
            icons[index++] = R.drawable.open_orders_simple;

            return icons;
        }
    }

    @Override
    public List<String> getSecondaryFiltersTitles() {
        return new ArrayList<>();
    }

    @Override
    public int[] getSecondaryFiltersIcons() {
        return new int[] {};
    }

    @Override
    public boolean isLongTerm() {
        return selectedOrderTypeFilter == 1;
    }

    public LinkedHashSet<PushableAbstractBean.Source> getSelectedSources() {
        return selectedSourceSet;
    }

    @Override
    public LinkedHashSet<PushableAbstractBean.Source> getSelectedSourcesIfNeeded() {
        if (mainFilterFragment != null &&
                mainFilterFragment.getAllSources().size() == getSelectedSources().size()) {
            return null;
        }
        return this.selectedSourceSet;
    }

    /**
     * Loads the stored source selection. If it holds any source outside the allowed list, it is
     * reset to all allowed sources and saved again. An empty result is filled with all allowed
     * sources without saving. Example: stored {terminal, another source not in the list} becomes
     * the full allowed list.
     */
    public final void loadSelectedSources() {
        try {
            getSelectedSources().addAll(
                    PBLPreferencesUtils.getSelectedSourcesInOpenOrdersSet());
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }

        LinkedHashSet<PushableAbstractBean.Source> diff = new LinkedHashSet<>(getSelectedSources());
        diff.removeAll(mainFilterFragment.getAllSources());
        if (!diff.isEmpty()) {
            getSelectedSources().clear();
            getSelectedSources().addAll(mainFilterFragment.getAllSources());
            try {
                PBLPreferencesUtils.putSelectedSourcesInOpenOrdersSet(
                        getSelectedSources());
            } catch (IOException e) {
                Log.e(LOG_TAG, e.toString(), e);
            }
        }
        if (getSelectedSources().isEmpty()) {
            getSelectedSources().addAll(mainFilterFragment.getAllSources());
        }
    }

    /**
     * The allowed list is filled once, in enum declaration order, with the sixteen sources named
     * below. loadSelectedSources then checks the stored selection against it, so this method has
     * to run first.
     */
    public final void loadSourceFilters() {
        if (mainFilterFragment.getAllSources().isEmpty()) {
            for (PushableAbstractBean.Source source : PushableAbstractBean.Source.values()) {
                if (source == PushableAbstractBean.Source.direct		||
                        source == PushableAbstractBean.Source.terminal	||
                        source == PushableAbstractBean.Source.emenu		||
                        source == PushableAbstractBean.Source.postable	||
                        source == PushableAbstractBean.Source.poskiosk 	||
                        source == PushableAbstractBean.Source.upmenu    ||
                        source == PushableAbstractBean.Source.delivery	||
                        source == PushableAbstractBean.Source.restaumatic ||
                        source == PushableAbstractBean.Source.restimo ||
                        source == PushableAbstractBean.Source.ubereats ||
                        source == PushableAbstractBean.Source.deployed ||
                        source == PushableAbstractBean.Source.direct_web ||
                        source == PushableAbstractBean.Source.takeaway || 
                        source == PushableAbstractBean.Source.glovo || 
                        source == PushableAbstractBean.Source.wolt || 
                        source == PushableAbstractBean.Source.bolt) {
                    mainFilterFragment.getAllSources().add(source);
                }
            }
        }
        loadSelectedSources();
    }

    @Override
    public void tablesFromRecentOrders(Intent intent) {
        if (intent == null) {
            return;
        }

        Order order = getApp().getPassableOrder(intent.getStringExtra("bundle_order_id"));

        if (intent.getExtras() != null && intent.getExtras().containsKey("bundle_launching_view")) {
            int viewId = intent.getIntExtra("bundle_launching_view", -1);
            if (viewId != -1) {
                launchingView = findViewById(viewId);
                if (launchingView != null) {
                    launchingView.setEnabled(false);
                }
            }
        }

        order.removeUnpushableData();

        WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
        builder.put("is_synced", false).put("updated_at", order.getUpdatedAt());

        builder.put("target", order.getTarget()).put("table_no", order.getTableNo());
        if (order.getTable() != null) {
            builder.put("table_id", order.getTable().getId());
        } else {
            builder.putNull("table_id");
        }

        if (order.getRoom() != null) {
            builder.put("room_id", order.getRoom().getId());
        } else {
            builder.putNull("room_id");
        }
        builder.put("room_code", order.getRoomCode()).put("room_name", order.getRoomName());
        if (order.getOrderRecipient() != null) {
            order.getOrderRecipient().setOrder(order);
            order.getOrderRecipient().persist();
        }
        order.update(builder);

        try {
            getApp().orderChanged(order.getId(), null);
            PBAppConnectionUtils.sendProgressStatusToAllDevices(
                    new ProgressStatusMessage(order, order.getUpdatedAt()).getMessage(),
                    getApp());
            sendBroadcast(new Intent("sync_on_demand"));
        } catch (JSONException e) {
            Log.e("GalmeLor", e.toString(), e);
        }
        updateVisiblePage();
        sendTargetTask = new SendTargetTask(order.getId(), 9461);
        sendTargetTask.subscribe(this);
    }

    @OnClick(R.id.calc_active_orders_button)
    public void onCalcActiveOrdersButtonClick() {
        CalculateActiveOrdersDialog dialog = new CalculateActiveOrdersDialog();
        Bundle bundle = new Bundle();
        if (getSelectedMainFilter() == 0) {
            bundle.putSerializable("cashier_id", getCurrentCashier());
        }
        showDialogFragment(dialog, bundle);
    }

    @OnClick(R.id.close_paid_button)
    public void onClosePaidClicked() {
        ClosePaidOrdersWarningDialog dialog = new ClosePaidOrdersWarningDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("bundle_all_orders_shown", areAllOrdersShown());
        showDialogFragment(dialog, bundle);
    }

    @Override
    public void onOrderTargetClicked(View view, Order order) {
        if (order.getUser() == null && !order.getStatus().equals(Status.paid)) {
            order.setUser(getApp().getCurrentCashier());
        }

        try {
            RecentOrdersTargetDialogFragment dialog = new RecentOrdersTargetDialogFragment(view);
            Bundle bundle = new Bundle();
            prepareBeanToPass(bundle, order, "bundle_order_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), OpenOrdersActivity.class.getSimpleName()
                            + "_onOrderTargetClicked"));
            setBistroDialogFragment(dialog);
            showDialogFragment(dialog, bundle);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    @Override
    public void onOrderStatusClicked(View view, Order order) {
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation())) {
            if (this.getCurrentCashier() == null || this.getCurrentCashier().equals(order.getUser()) || order.isCollective()) {
                if (order.getUser() == null && !Status.paid.equals(order.getStatus())) {
                    order.setUser(getApp().getCurrentCashier());
                }
                RecentOrdersStatusDialogFragment dialog = new RecentOrdersStatusDialogFragment(view);
                Bundle bundle = new Bundle();
                prepareBeanToPass(bundle, order, "bundle_order_id",
                        PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), OpenOrdersActivity.class.getSimpleName()
                                + "_onOrderStatusClicked"));
                setBistroDialogFragment(dialog);
                showDialogFragment(dialog, bundle);
            } else if (Status.paid != order.getStatus()) {
                if(order.consistPayments()) {
                    showToast(R.string.bistro_error_order_takeover_payment, 2);
                } else {
                    showTakeoverDialog(order);
                }
            } else if (order.getSource() == PushableAbstractBean.Source.emenu
                    || order.getSource() == PushableAbstractBean.Source.poskiosk
                    || order.getSource() == PushableAbstractBean.Source.postable) {
                RecentOrdersStatusDialogFragment dialog = new RecentOrdersStatusDialogFragment(view);
                Bundle bundle = new Bundle();
                prepareBeanToPass(bundle, order, "bundle_order_id",
                        PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), OpenOrdersActivity.class.getSimpleName()
                                + "_onOrderStatusClicked"));
                setBistroDialogFragment(dialog);
                showDialogFragment(dialog, bundle);
            }
        }
    }

    public final void showTakeoverDialog(Order order) {
        // The pass key carries the "_onOrderClicked" suffix whichever caller opens the dialog.
        TakeoverOrderDialogFragment dialog = new TakeoverOrderDialogFragment();
        setBistroDialogFragment(dialog);
        Bundle bundle = new Bundle();
        prepareBeanToPass(bundle, order, "bundle_order_id",
                PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), OpenOrdersActivity.class.getSimpleName()
                        + "_onOrderClicked"));
        showDialogFragment(dialog, bundle);
    }

    @Override
    public void onOrderClicked(Order order, int selectedFilter) {
        String code = getNumber();
        if (code != null) {
            if (getCurrentOrder() != null) {
                getCurrentOrder().setCode(null);
            }
            try {
                WelroRiaUpdateBuilder builderNull = new WelroRiaUpdateBuilder();
                builderNull.putNull("code").put("is_synced", false).put("updated_at", PBLDateUtils.getDate());
                // The code is first removed from any active, non-history order that holds it, so
                // one order at most keeps it. Single quotes are doubled inside the SQL literal;
                // for example a'b becomes 'a''b'. The clicked order then gets the code and the
                // activity finishes. On SQLException the activity stays open.
                OrderTableWelroRia.update(builderNull, "active=1 AND is_history=0 AND code='" + code.replace("'", "''") + "'");
                WelroRiaUpdateBuilder builderInsert = new WelroRiaUpdateBuilder();
                builderInsert.put("code", code)
                        .put("is_synced", false)
                        .put("updated_at", PBLDateUtils.getDate());
                order.update(builderInsert);
                showToast(R.string.code_assign_success, 0);
                finish();
            } catch (SQLException e) {
                Log.e(LOG_TAG, e.toString(), e);
            }
        } else {
            if (order.getStatus() == Status.paid) {
                selectedOrder = order;
                // Behaviour 0 opens the history details in SettingsActivity and finishes with the
                // paid-order result. Any other value marks the order as taken in place.
                if (PBLPreferencesUtils.getOpenOrderBehaviour(0) == 0) {
                    Intent intent = new Intent(this, SettingsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    prepareCurrentOrderToPass(intent);
                    prepareBeanToPass(intent, order, "tag_fragment_settings_order_history_details",
                            PBLCommunicationUtils.getOrderHistoryToDetailsKey(order.getId()));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    finishWithResultOkPaidOrder();
                } else {
                    ProgressStatus progressStatus = order.getProgressStatus();
                    ProgressStatus newProgressStatus = ProgressStatus.taken;
                    order.setProgressStatus(newProgressStatus);

                    order.setUpdatedAt(PBLDateUtils.getDate());
                    // A driver is kept only on delivery orders. The new driver and progress status
                    // are written with is_synced false.
                    if (order.hasDriver() && order.getTarget() != Target.delivery) {
                        order.setDriver(null);
                    }
                    WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
                    builder.put("is_synced", false)
                            .put("updated_at", order.getUpdatedAt())
                            .put("driver_id", order.getDriver())
                            .put("progress_status", order.getProgressStatus());
                    order.update(builder);

                    updateVisiblePage();
                    // Both the old and the new progress status are sent. The task is subscribed
                    // with no listener, and selectedOrder is cleared because the activity stays
                    // open.
                    sendProgressStatusTask = new SendProgressStatusTask(this, order.getId(), progressStatus, newProgressStatus);
                    sendProgressStatusTask.subscribe(null);
                    selectedOrder = null;
                }
                sendBroadcast(new Intent("action_update_order"));
            } else if (selectedFilter == 2 || selectedFilter == 3) {
                holdOrder(order, this.getCurrentCashier());
                updateVisiblePage();
            } else if (selectedFilter == 1) {
                // When PBLDateUtils.isOldDate() is false, runTimeAlert is shown instead of opening
                // payment.
                if (!PBLDateUtils.isOldDate()) {
                    runTimeAlert(getApp());
                } else {
                    order.setCashier(getCurrentCashier());
                    order.setUser(getCurrentCashier());
                    Intent intent = new Intent(this, PaymentActivity.class);
                    prepareBeanToPass(intent, order, "bundle_order_id",
                            PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), getClass().getSimpleName()));
                    openActivityForResult(intent, PaymentActivity.class, this::handleOpenPayment);
                }
            } else if (selectedFilter == 4) {
                User currentCashier = getCurrentCashier();
                if (currentCashier != null) {
                    if (order.getUser() == null) {
                        order.setUser(currentCashier);
                    }
                    selectedOrder = order;
                    finishWithResultOk(true);
                } else {
                    showToast(R.string.bistro_toast_cashier_login_reminder, 0);
                }
            } else {
                User currentCashier = getCurrentCashier();
                if (currentCashier != null) {
                    if (order.getUser() == null) {
                        order.setUser(currentCashier);
                    }

                    // An order with payments can be taken only by its own user. Without payments,
                    // a collective order is open to any cashier, and another cashier's order leads
                    // to the takeover dialog.
                    if (order.consistPayments()) {
                        if (currentCashier.equals(order.getUser())) {
                            selectedOrder = order;
                            finishWithResultOk(false);
                        } else {
                            showToast(R.string.bistro_error_order_takeover_payment, 2);
                        }
                    } else {
                        if(currentCashier.equals(order.getUser()) || order.isCollective()) {
                            selectedOrder = order;
                            finishWithResultOk(false);
                        } else {
                            showTakeoverDialog(order);
                        }
                    }
                } else {
                    showToast(R.string.bistro_toast_cashier_login_reminder, 0);
                }
            }
        }
    }

    /**
     * Takeover by intent or by id goes through the loading dialog and then the safe full-order
     * task.
     */
    private void onTakeoverOrder(Order order) {
        showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
        takeoverOrder(order);
    }

    public void takeoverOrder(Order order) {
        // Only one safe full-order task runs at a time, and a second request is refused with a
        // toast. The snapshot flag tells onGetSafeFullOrder to take the order over instead of
        // removing it.
        if (getGetSafeFullOrderTask() != null && !getGetSafeFullOrderTask().isFinished()) {
            showToast(R.string.takeover_order_taking_over_failure, 2);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("action_takeover_snapshot", true);
        setGetSafeFullOrderTask(new GetSafeFullOrderTask(order, getApp(), bundle));
        showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
        getGetSafeFullOrderTask().subscribe(this);
    }

    @Override
    public void takeoverOrder(Intent intent) {
        if (intent == null) {
            return;
        }
        Order order = getApp().getPassableOrder(intent.getStringExtra("bundle_order_id"));
        onTakeoverOrder(order);
    }

    @Override
    public void onRemoveOrderClicked(View view, Order order) {
        removingOrder = order;

        if (RefundSettings.askForReasonRejectOrder()) {
            User currentCashier = getCurrentCashier();
            if (currentCashier != null) {
                RefundDialogFragment.newInstance(order, this, currentCashier, currentCashier)
                        .show(getSupportFragmentManager(), RefundDialogFragment.class.getSimpleName());
            } else {
                showToast(R.string.bistro_toast_no_cashier, 2);
            }
            return;
        }
        removeOrder(order);
    }

    private void removeOrder(Order order) {
        // An order with payments gets a confirmation dialog instead; this activity handles the
        // result in approve and disapprove.
        if (order.consistPayments()) {
            PBUtils.showRemoveOrderWithPaymentDialog(this, this);
            return;
        }

        // lock pattern request code for removing an order
        Integer requestCode = 19458;
        // The lock pattern is shown only when the permission check asks for it and no pattern with
        // request code 19458 is already open. The unlock result reaches onRemoveOrderConfirmed
        // with the user who unlocked it.
        if (shouldAskForPermission("destroy", "Order", order.getTransactionId())
                && !isLockPatternActive(requestCode)) {
            setLockPatternActive(true, requestCode);
            Intent intent = LockPatternActivity.getOpeningIntent(this,
                    getString(R.string.pattern_operation_clear_order),
                    null,
                    "destroy",
                    "Order",
                    order.getTransactionId());
            prepareBeanToPass(intent, order, "bundle_order_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), OpenOrdersActivity.class.getSimpleName() + "_onRemoveOrderClicked"));
            openActivityForResult(intent, LockPatternActivity.class,
                    this::handleRemoveUnlockResult, this::handleRemoveUnlockCancel);
        } else {
            onRemoveOrderConfirmed(getCurrentCashier());
        }
    }

    @Override
    public void onRemoveOrderConfirmed(User user) {
        if(user == null) {
            showToast(R.string.bistro_toast_no_cashier, 2);
            return;
        }
        // If the order is also the current order, pendingRemoveSync makes onOrderRemovalFinished
        // broadcast the removal.
        if(getCurrentOrder() != null && getCurrentOrder().equals(removingOrder)) {
            pendingRemoveSync = true;
        }
        if (removingOrder != null && (getGetSafeFullOrderTask() == null || getGetSafeFullOrderTask().isFinished())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            if (removingOrder.getRefundNote() != null) {
                removingOrder.getRefundNote().persistWithTime(PBLDateUtils.getDate());
            }
            setGetSafeFullOrderTask(new GetSafeFullOrderTask(removingOrder, getApp(), bundle, true));
            showLoadingDialog(getString(R.string.remove_order));
            getGetSafeFullOrderTask().subscribe(this);
        }
    }

    @Override
    public void onClosePaidOrdersConfirmed(Set<ClosePaidOrdersTask.ClosePaidOrdersOptions> closePaidOrderOptions) {
        showLoadingDialog(getString(R.string.please_wait));

        closePaidTask = new ClosePaidOrdersTask(
                getSelectedCashierFilter(getSelectedMainFilter(), getApp()),
                getSelectedRoomFilters(getSelectedSecondaryFilters(), roomsCount, getApp()),
                getSelectedTargetFilters(getSelectedSecondaryFilters(), roomsCount, getApp()),
                closePaidOrderOptions,
                getApp());
        closePaidTask.subscribe(this);
    }

    /**
     * Filter 0 limits to the current cashier; any other value means no cashier limit (null).
     */
    public static User getSelectedCashierFilter(int filter, GalmelorApplication app) {
        switch (filter) {
            case 0:
                return app.getCurrentCashier();
            case 1:
            default:
                return null;
        }
    }

    /**
     * Positions 1..roomsCount stand for rooms in the order of getSelectedRoomsWithNoRoom. Example
     * with roomsCount 2: position 2 selects the second room, while positions 0 and 3 select none.
     * The list stays empty while the tables module is disabled.
     */
    public static List<Room> getSelectedRoomFilters(List<Integer> selectedFilters, int roomsCount,
                                                    GalmelorApplication app) {
        List<Room> selectedRooms = new ArrayList<>();
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, app.getCurrentLocation())) {
            List<Room> rooms = new ArrayList<>(app.getSelectedRoomsWithNoRoom());
            int selectedFilter;
            for (Integer currentFilter : selectedFilters) {
                selectedFilter = currentFilter;
                if (selectedFilter > 0 && selectedFilter < roomsCount + 1) {
                    selectedRooms.add(rooms.get(selectedFilter - 1));
                }
            }
        }
        return selectedRooms;
    }

    /**
     * Target positions come right after the rooms. Example with roomsCount 2 and delivery enabled:
     * 3 is delivery, 4 takeout, up to 9 without_table. With delivery disabled, 3 is takeout and 8
     * without_table, and roomsCount+7 matches nothing.
     */
    public static List<Target> getSelectedTargetFilters(List<Integer> selectedFilters, int roomsCount,
                                                        GalmelorApplication app) {
        int selectedFilter;
        List<Target> selectedTargets = new ArrayList<>();
        for (Integer currentFilter : selectedFilters) {
            selectedFilter = currentFilter;
            if (selectedFilter > roomsCount && selectedFilter < roomsCount + 8) {
                if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation())) {
                    if (selectedFilter == roomsCount + 1) {
                        selectedTargets.add(Target.delivery);
                    } else if (selectedFilter == roomsCount + 2) {
                        selectedTargets.add(Target.takeout);
                    } else if (selectedFilter == roomsCount + 3) {
                        selectedTargets.add(Target.reservation);
                    } else if (selectedFilter == roomsCount + 4) {
                        selectedTargets.add(Target.long_term);
                    } else if (selectedFilter == roomsCount + 5) {
                        selectedTargets.add(Target.catering);
                    } else if (selectedFilter == roomsCount + 6) {
                        selectedTargets.add(Target.preorder);
                    } else if (selectedFilter == roomsCount + 7) {
                        selectedTargets.add(Target.without_table);
                    }
                } else {
                    if (selectedFilter == roomsCount + 1) {
                        selectedTargets.add(Target.takeout);
                    } else if (selectedFilter == roomsCount + 2) {
                        selectedTargets.add(Target.reservation);
                    } else if (selectedFilter == roomsCount + 3) {
                        selectedTargets.add(Target.long_term);
                    } else if (selectedFilter == roomsCount + 4) {
                        selectedTargets.add(Target.catering);
                    } else if (selectedFilter == roomsCount + 5) {
                        selectedTargets.add(Target.preorder);
                    } else if (selectedFilter == roomsCount + 6) {
                        selectedTargets.add(Target.without_table);
                    }
                }
            }
        }
        return selectedTargets;
    }

    @Override
    public void setLoyaltyCardRevertPaymentAsyncTask(LoyaltyCardRevertPaymentAsyncTask loyaltyRevertTask) {
        this.loyaltyRevertTask = loyaltyRevertTask;
    }

    @Override
    public void setPageSize(int size) {
        this.pageSize = size;
    }

    @Override
    public void setNumberOfColumns(int columns) {
        this.numberOfColumns = columns;
    }

    @Override
    public int getStatusFromSelectedFilter() {
        return getSelectedSecondaryFilter();
    }

    @Override
    public int getRoomsCount() {
        return roomsCount;
    }

    @Override
    public void onKitchenAlertClicked() {
        kitchenAlertReceived = true;
    }

    /**
     * If a kitchen alert was clicked, open orders are asked to reload before the activity
     * finishes. The result bundle carries selectedOrder, plus the full-order flag when asked.
     */
    public void finishWithResultOk(boolean fullOrder) {
        if (kitchenAlertReceived) {
            getApp().sendBroadcast(new Intent("action_reload_open_orders"));
        }
        Bundle bundle = new Bundle();
        prepareOrderToPass(bundle);
        if (fullOrder) {
            bundle.putBoolean("bundle_full_order", true);
        }
        this.finishWithResult(RESULT_OK, "action_activity_previous_orders", bundle);
    }

    /**
     * Same bundle as finishWithResultOk, but it always carries the full-order flag and uses the
     * paid-card action.
     */
    public void finishWithResultOkPaidOrder() {
        Bundle bundle = new Bundle();
        prepareOrderToPass(bundle);
        bundle.putBoolean("bundle_full_order", true);
        this.finishWithResult(RESULT_OK, "action_card_paid", bundle);
    }

    /**
     * Nothing is added when selectedOrder is null.
     */
    public void prepareOrderToPass(Bundle bundle) {
        if (selectedOrder != null) {
            prepareBeanToPass(bundle, selectedOrder, "bundle_order_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(selectedOrder.getId(), OpenOrdersActivity.class.getSimpleName()));
        }
    }

    @Override
    public void onCloseClicked() {
        this.finishWithResultOk(false);
    }

    @Override
    public void onPaidOrderClosed(int closePaidOrdersCount) {
        hideLoadingDialog();
        sendBroadcast(new Intent("sync_on_demand"));
        onFiltersChanged();
    }

    @Override
    public void onGetSafeFullOrder(Order order, Bundle options) {
        hideLoadingDialog();
        if (order != null) {
            if (options != null && options.containsKey("action_takeover_snapshot")) {
                selectedOrder = order;
                User cashier = getApp().getCurrentCashier();
                if (cashier == null) {
                    showToast(R.string.bistro_toast_no_cashier, 2);
                } else {
                    PBLDbUtils.takeoverOrder(cashier, selectedOrder, true, getApp());
                    sendOrderThread(order, SendOrderType.TAKEOVER, PBLDateUtils.getDate());
                    finishWithResultOk(true);
                }
            } else if (options != null) {
                User currentCashier = (User) options.getSerializable("user");
                if (currentCashier != null) {
                    // Orders with loyalty-point items are not removed and only show a toast. When
                    // shouldAddPaymentPoints returns true, the removal is not started here either.
                    if (order.hasItemsWithPoints()) {
                        showToast(R.string.loyalty_card_remove_items_with_discount, 2);
                    } else {
                        if (!PBDbUtils.shouldAddPaymentPoints(order, getApp(), this, currentCashier)) {
                            getThreadPoolExecutor().submit(() -> {
                                removeOrderAndSync(order, currentCashier);
                            });
                        }
                    }
                } else {
                    Log.e(BistroActivity.LOG_TAG, "problem with retrieving user which remove order");
                }
            }
        }
    }

    /**
     * Runs on the thread pool. The order is deactivated, and each item and active set member gets
     * the kitchen status remove with one shared timestamp. The order is then sent as REMOVE.
     */
    public final void removeOrderAndSync(Order order, User currentCashier) {
        order.removeLoyaltyCard();
        Date updateDate = PBLDateUtils.getDate();
        order.setActive(false);
        order.setDeletedByUser(currentCashier);
        order.setUpdatedAt(updateDate);

        boolean itemWasAdded = false;
        updateDate = PBLDateUtils.getDate();
        for (OrderItem orderItem : order.getOrderItems(true)) {
            if (orderItem.setKitchenStatus(KitchenStatus.remove, getApp(), updateDate)) {
                itemWasAdded = true;
            }

            for (OrderItem orderItemSetMember : orderItem.getActiveSetMembers()) {
                if (orderItemSetMember.setKitchenStatus(KitchenStatus.remove, getApp(), updateDate)) {
                    itemWasAdded = true;
                }
            }
        }
        order.persistUserWhoRemovedToOrderItems(currentCashier);

        // When any item's kitchen status changed, a kitchen notification runnable is attached as a
        // pre-runnable of the send.
        if (itemWasAdded) {
            sendOrderThread(order, SendOrderType.REMOVE, updateDate,
                    new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(order, true)), true);
        } else {
            sendOrderThread(order, SendOrderType.REMOVE, updateDate, null, true);
        }

        // Completion is posted through getHandler, so the recount and the broadcast run on that
        // handler's thread, not on the pool thread.
        getHandler().post(() -> onOrderRemovalFinished(order));
    }

    public final void onOrderRemovalFinished(Order order) {
        if (shouldLoadOrders()) {
            updatePagesCount(getFilterBundle());
        }
        if (pendingRemoveSync) {
            broadcastRemoveOrder(order);
            pendingRemoveSync = false;
        }
    }

    /**
     * The removed order is passed under a key from getPassOrderActivity so that the receiving
     * activity can look it up by id.
     */
    public final void broadcastRemoveOrder(Order order) {
        Intent intent = new Intent();
        intent.setAction("action_sync_activity_remove_order");
        prepareBeanToPass(intent, order, "order_from_other_activityaction_sync_activity_remove_order",
                PBLCommunicationUtils.getPassOrderActivity(order.getId()));
        sendBroadcast(intent);
    }

    @Override
    public boolean areAllOrdersShown() {
            return getSelectedMainFilter() == 1;
    }

    @Override
    public void onError(Cart cart) {
        showToast(R.string.client_blocked_error, 0);
    }

    /**
     * The timerTask is cancelled along with the timer, because setupTimer always assigns them
     * together.
     */
    public void cancelTimer() {
        if (timer != null) {
            timerTask.cancel();
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Replaces any running timer with one that recounts with the current filters, first after 60.1
     * s and then every 60 s. The task runs on the Timer's own thread. Each count result calls this
     * method again, so the countdown restarts after every count.
     */
    public void setupTimer() {
        if (pagerAdapter == null) {
            return;
        }
        cancelTimer();

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (shouldLoadOrders()) {
                    updatePagesCount(getFilterBundle());
                }
            }
        };
        timer.schedule(timerTask, 60100, 60000);  // in milliseconds
    }

    @Override
    public void onSuccess(Cart cart, boolean isListUpdated) {
        showToast(R.string.client_blocked, 0);
    }

    @Override
    public void blockClient(Cart cart) {
        blockClientTask = new BlockClientTask(cart.getUser(), cart, true);
        blockClientTask.subscribe(this);
    }

    @Override
    public void refundNoteAdded(Order order, User cashier) {
        removeOrder(order);
    }

    @Override
    public void approve() {
        // lock pattern request code for removing an order
        Integer requestCode = 19458;
        if (shouldAskForPermission("destroy", "Order", removingOrder.getTransactionId())
                && !isLockPatternActive(requestCode)) {
            setLockPatternActive(true, requestCode);
            Intent intent = LockPatternActivity.getOpeningIntent(this,
                    getString(R.string.pattern_operation_clear_order),
                    null,
                    "destroy", "Order", removingOrder.getTransactionId());
            if (removingOrder != null) {
                prepareBeanToPass(intent, selectedOrder, "bundle_order_id",
                        PBLCommunicationUtils.getPassBetweenActivitiesKey(removingOrder.getId(), OpenOrdersActivity.class.getSimpleName() + "_approve"));
                openActivityForResult(intent, LockPatternActivity.class,
                        this::handleRemoveUnlockResult, this::handleRemoveUnlockCancel);
            }
        } else {
            onRemoveOrderConfirmed(getCurrentCashier());
        }
    }

    @Override
    public void disapprove() {}

    @Override
    public OpenOrdersViewModel getViewModel() {
        return new ViewModelProvider(this).get(OpenOrdersViewModel.class);
    }

    public final void handleRemoveUnlockCancel(Intent intent) {
        // Clears the pattern flag for request code 19458 so the next removal can open the pattern
        // again.
        setLockPatternActive(false, 19458);
    }

    public final void handleRemoveUnlockResult(Intent intent) {
        // The user who unlocked the pattern is the one recorded as removing the order.
        if (intent != null) {
            User user = (User) intent.getSerializableExtra("user");
            onRemoveOrderConfirmed(user);
            // The pattern flag is cleared here so that a later removal asks again.
            setLockPatternActive(false, 19458);
        }
    }

    @Override
    public void onDeviceResult(String tag, Intent data) {

    }

}
