/*
 * Runs a delivery-settlement screen for orders that are handed to drivers, carried and settled. A
 * drawer of secondary filters swaps list, map and online-order pager fragments into the content
 * layout. Orders picked for a driver collect in ordersToDelivery. Starting or adding to a delivery
 * marks each one on_the_way with its driver and delivery, and writes the same change to its items.
 * Settling stamps the delivered time and moves orders and items to taken. Scans, broadcasts and
 * dialog results drive these steps, and an auto-logout timer ends the cashier's shift while picked
 * orders are still waiting.
 */
package org.velterix.galmelor.activities.orderactivities.delivery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.Delivery;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.DriverTask;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.DriverTaskStatus;
import com.galmelor.poslib.enums.NotificationState;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.interfaces.OnNotificationChangeState;
import com.galmelor.poslib.tasks.LoadUsersTask;
import com.galmelor.poslib.tasks.reports.CashReportDriverStartAsync;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import com.galmelor.poslib.helpers.ProgressStatusMessage;
import com.galmelor.poslib.printer.app.PBAppConnectionUtils;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.RightFilterDrawerActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.UsersPopupActivity;
import org.velterix.galmelor.activities.viewmodels.DeliverySettlementViewModel;
import org.velterix.galmelor.enums.DeliverySettlement;
import org.velterix.galmelor.fragments.MainFiltersFragment;
import org.velterix.galmelor.fragments.deliverysettlement.AbstractDeliveryExpandableListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.AbstractDeliveryFragment;
import org.velterix.galmelor.fragments.deliverysettlement.AbstractDeliveryListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.CanceledDeliveryListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.CurrentDeliveryListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.DeliveryStandaloneOnlineOrderPagerFragment;
import org.velterix.galmelor.fragments.deliverysettlement.MapOsmDeliveryFragment;
import org.velterix.galmelor.fragments.deliverysettlement.NotDeliveredDeliveryListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.OnTheWayDeliveryListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.SettledDeliveryListFragment;
import org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners.DeliveredOnClickListener;
import org.velterix.galmelor.fragments.deliverysettlement.buttonlisteners.DeliveryRevertClickListener;
import org.velterix.galmelor.fragments.dialogs.DeliveryCreateDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DeliveryDriverPopup;
import org.velterix.galmelor.fragments.dialogs.GlovoAlertPopup;
import org.velterix.galmelor.fragments.dialogs.RecentOrdersStatusDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecentOrdersTargetDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TakeoverOrderAsDriverDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TakeoverOrderDialogFragment;
import org.velterix.galmelor.fragments.terminal.orders.OpenOrdersPageFragment;
import org.velterix.galmelor.interfaces.BlockClientInterface;
import org.velterix.galmelor.interfaces.OnBlockClientListener;
import org.velterix.galmelor.interfaces.OnDeliveryCreateListener;
import org.velterix.galmelor.interfaces.OnDeliverySettlementListener;
import org.velterix.galmelor.interfaces.OnGetSafeFullOrderListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderFromOrderDelivers;
import org.velterix.galmelor.interfaces.OnTakeoverAsDriverListener;
import org.velterix.galmelor.interfaces.OpenOrdersInterface;
import org.velterix.galmelor.tasks.BlockClientTask;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;
import org.velterix.galmelor.tasks.LoadDeliverySettlementTask;
import org.velterix.galmelor.tasks.SendProgressStatusTask;
import org.velterix.galmelor.tasks.carts.CartSubmitTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBUtils;
import org.velterix.galmelor.utils.helpers.DriverCoordinates;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.DeliveryTableWelroRia;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.UserRolesTableWelroRia;

/**
 * Implements the block-client, takeover-as-driver, delivery-create, full-order and open-orders
 * callbacks itself. Tasks and dialogs that are given this activity as their listener therefore
 * call straight back into the methods below.
 */
public class DeliverySettlementActivity extends RightFilterDrawerActivity implements OnTakeoverAsDriverListener,
        OnDeliveryCreateListener, OnNotificationChangeState, OnGetSafeFullOrderListener, OpenOrdersInterface,
        BlockClientInterface, OnBlockClientListener {

    public static final String LOG_TAG = "DeliverySettlementActivity";

    /**
     * Bundle key under which selectedOnline is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    public static final String BUNDLE_SELECTED_ONLINE = "selected_secondary_online";

    /**
     * Orders the delivery lists treat as awaiting or in delivery. Assigning or settling an order
     * removes it, and autoLogout2 uses membership here to drop picked orders that have already
     * left. onPaymentResultUpdateOrder replaces an entry in place.
     */
    public final Collection<Order> orderDelivers = new ArrayList<>();
    /**
     * The task fields are kept so onDestroy can unsubscribe each one and no late result reaches a
     * destroyed activity.
     */
    public CartSubmitTask cartSubmitTask;
    public BlockClientTask blockClientTask;
    public LoadDeliverySettlementTask loadDeliveryTask;
    /**
     * Paging offset for delivery loads; loadDelivers sets it back to 0 whenever a reset load is
     * asked for.
     */
    public int offset = 0;

    /**
     * Driver and payment-method filters handed to each LoadDeliverySettlementTask. Both are saved
     * in instance state only when non-null.
     */
    public User selectedDriver;
    public PaymentMethod selectedPaymentMethod;

    /**
     * Lazily created in onSecondaryFilterSelected and then reused, so returning to the same filter
     * shows the same fragment instance.
     */
    public CurrentDeliveryListFragment currentDeliveryFragment;
    public OnTheWayDeliveryListFragment onTheWayFragment;
    public MapOsmDeliveryFragment mapFragment;
    public SettledDeliveryListFragment settledFragment;
    /**
     * Online-order mode. It is -1 for the plain delivery lists, 0 for filter position 4, 1 after
     * the realized cell and 2 after the rejected cell. It sets the pressed state of those cells
     * and is passed to the pager fragment.
     */
    public int selectedOnline = -1;

    /**
     * Index of the visible online-orders page; translateCurrentPage folds it onto one of the three
     * page fragments in pages.
     */
    public int currentPage;
    public boolean hasNextPage = true;
    /**
     * Orders picked for the next delivery. The list survives recreation through instance state, is
     * emptied by assignOrdersToDelivery, and keeps the auto-logout timer armed while it is
     * non-empty on the current list.
     */
    public final ArrayList<Order> ordersToDelivery = new ArrayList<>();
    public SendProgressStatusTask sendProgressStatusTask;
    /**
     * Defaults of 4 orders per page in 3 columns; both are changed only through their setters.
     */
    public int pageSize = 4;
    public int numberOfColumns = 3;
    public DeliveryStandaloneOnlineOrderPagerFragment standaloneOnlinePagerFragment;
    public boolean refreshPageCount = false;

    public int roomsCount;
    public ArrayList<Integer> selectedSecondaryFilters = new ArrayList<>();
    /**
     * Exactly three reusable page fragments keyed 0, 1 and 2. They are rebuilt each time an online
     * pager is opened, so a new pager never gets pages that still belong to the old one.
     */
    public final LinkedHashMap<Integer, OpenOrdersPageFragment> pages = new LinkedHashMap<>();

    //interface implementations
    @Override
    public void onError(Cart cart) {
        // Failure callback of BlockClientTask, which blockClient subscribes with this activity.
        showToast(R.string.client_blocked_error, 0);
    }

    @Override
    public void openCartDetails(Intent data) {
        // A null result means the open-order screen returned nothing, so no cart is submitted.
        if(data == null) return;
        // The cart is looked up in the app's passable-bean store under the key carried in the
        // extras, not read from the intent itself.
        Cart cart = (Cart) getApp().getPassableBean(data.getStringExtra("bundle_cart_id"));
        CartStatus cartStatus =  (CartStatus) data.getSerializableExtra("cart_status");
        // A rejected cart from this one source first shows an alert popup. The cart is still
        // submitted right after.
        if(cart.getSource() == PushableAbstractBean.Source.glovo && cartStatus == CartStatus.rejected){
            showDialogFragment(GlovoAlertPopup.getInstance(), new Bundle());
        }
        submitCart(cart, cartStatus, data);
    }

    @Override
    public void openOrderDetails(Intent data) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof CurrentDeliveryListFragment && data != null) {
            // Only a `taken` result that carries an order id hands the takeover to the current
            // list fragment. The reload below runs for any list or expandable-list fragment,
            // whatever the action.
            if (DeliveryDriverPopup.PopupType.taken.name().equals(data.getAction()) &&
                    data.hasExtra("bundle_order_id") && data.hasExtra("bundle_order_id")) {
                Order order = getApp().getPassableOrder(data.getStringExtra("bundle_order_id"));
                User selectedUser = (User) getApp().getPassableBean(data.getStringExtra("user"));
                CurrentDeliveryListFragment fragment = (CurrentDeliveryListFragment) currentFragment;
                fragment.onTakeoverAsDriver(order, selectedUser);
            }
        }
        // Passing true reloads from the start, so the list reflects the order's new state after
        // the takeover.
        if (currentFragment instanceof AbstractDeliveryListFragment) {
            ((AbstractDeliveryListFragment) currentFragment).reloadDelivers(true);
        } else if (currentFragment instanceof AbstractDeliveryExpandableListFragment) {
            ((AbstractDeliveryExpandableListFragment) currentFragment).reloadDelivers(true);
        }
    }

    @Override
    public void onSuccess(Cart cart, boolean blocked) {
        showToast(R.string.client_blocked, 0);
    }

    @Override
    public void blockClient(Cart cart) {
        // Blocks the cart's user with the flag set to true. The activity subscribes itself, so the
        // outcome arrives in onSuccess or onError.
        blockClientTask = new BlockClientTask(cart.getUser(), cart, true);
        blockClientTask.subscribe(this);
    }

    public void buttonUsers(View view) {
        // Only the cashier view id opens the users popup. Both the result handler and the cancel
        // handler refresh the cashier button and may re-arm the auto-logout timer.
        if (view.getId() == R.id.user_id) {
            Intent intent = new Intent(this, UsersPopupActivity.class);
            intent.putExtra("bundle_open_from_delivery_settlement", true);
            openActivityForResult(intent, UsersPopupActivity.class, this::onCashierPopupResult,
                    this::onCashierPopupCanceled);
        }
    }

    /**
     * Sentinel passed as the preference default. When the stored auto-logout delay equals it,
     * runAutoLogout schedules nothing.
     */
    private static final int DELAY_DELIVERY_SETTLEMENT = -1;
    /**
     * Created in onCreate and used only to post and cancel autoLogoutRunnable2.
     */
    public Handler autoLogoutHandler;
    public final Runnable autoLogoutRunnable2 = this::autoLogout2;

    /**
     * The dialog is registered as the bistro dialog so later code can find and dismiss it. The
     * order travels under a key built from its id and a click-specific suffix.
     */
    private void showTakeoverOrderDialog(Order order) {
        TakeoverOrderDialogFragment dialogFragment = new TakeoverOrderDialogFragment();
        setBistroDialogFragment(dialogFragment);
        Bundle bundle = new Bundle();
        prepareBeanToPass(bundle, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(),
                OpenOrdersActivity.class.getSimpleName() + "_onOrderClicked"));
        showDialogFragment(dialogFragment, bundle);
    }

    /**
     * The action code starts at 4 and is replaced only when the intent carries
     * open_order_cart_action. For example, an intent with that extra set to 2 and no
     * bundle_block_client extra submits with action 2 and a null block listener.
     */
    private void submitCart(Cart cart, CartStatus cartStatus, Intent data) {
        int action = 4;
        if (data.hasExtra("open_order_cart_action")) {
            action = data.getIntExtra("open_order_cart_action", action);
        }
        User user = (User) data.getSerializableExtra("user");
        // This activity is passed as block listener only when the block-client extra is present;
        // it is also passed as a second listener in every case.
        cartSubmitTask = new CartSubmitTask(user, cart, cartStatus, action, data.hasExtra("bundle_block_client") ? this : null,
                this, getHandler());
        cartSubmitTask.subscribe(this);
    }

    /**
     * Offers the still-picked orders for takeover when the cashier is logged out automatically.
     * The user goes in both as a display name and as the serialized bean.
     */
    public final void showLogoutTakeoverDialog(User user) {
        DeliveryDriverPopup.PopupType type = DeliveryDriverPopup.PopupType.logout_takeover;
        Bundle bundle = new Bundle();
        bundle.putString("dialog_type", type.name());
        bundle.putString("dialog_user_name", user.getFullNameOrEmail());
        bundle.putSerializable("user", user);
        showDialogFragment(DeliveryDriverPopup.getInstance(null), bundle);
    }

    /**
     * Moves every picked order onto the delivery. Each order leaves orderDelivers, gets
     * on_the_way, the took-at and updated time, the delivery and the delivery push type, and is
     * marked unsynced. Matching rows are written for the order and for all its items. Once the
     * loop ends, other devices are told, the driver sees a taken popup, the pick list is cleared
     * and the current list is refreshed.
     */
    public final void assignOrdersToDelivery(Delivery delivery, User user, Date currentDate) {
        try {
            for (int i = 0; i < getOrdersToDelivery().size(); i++) {
                Order order = getOrdersToDelivery().get(i);
                getOrderDelivers().remove(order);
                WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
                ProgressStatus progressStatus = ProgressStatus.on_the_way;
                order.setProgressStatus(progressStatus);
                order.setDriverTookAt(currentDate);
                order.setUpdatedAt(currentDate);
                order.setSynced(false);
                order.setDelivery(delivery);
                // Adjusting the push type before the builder reads getPushType() means the stored
                // push_type already includes the delivery type.
                order.adjustPushType(PushType.delivery);
                updateBuilder.put("is_synced", false).
                        put("updated_at", currentDate).
                        put("driver_id", user.getId()).
                        put("driver_took_at", currentDate).
                        put("progress_status", progressStatus).
                        put("delivery_id", delivery.getId()).
                        put("push_type", order.getPushType());

                // Item rows get the same status and time, but their push type is derived from the
                // order's through OrderItem.getPushType.
                WelroRiaUpdateBuilder updateBuilder2 = new WelroRiaUpdateBuilder();
                updateBuilder2.put("is_synced", false)
                        .put("updated_at", currentDate)
                        .put("progress_status", progressStatus)
                        .put("push_type", OrderItem.getPushType(order.getPushType()));
                order.update(updateBuilder);
                order.setDriver(user);
                // Items are matched by their order_id column, so every item of the order is
                // updated in one statement.
                OrderItemTableWelroRia.update(updateBuilder2, "order_id='" + order.getId() + "'");

                // A driver task is created only for orders with a recipient; orders without one
                // still go on the way.
                if (order.getOrderRecipient() != null) {
                    DriverTask.makeTaskForDeliveryOnly(getApp().getTerminalShortId(), DriverTaskStatus.added_to_delivery,
                            order.getDriver(), delivery, order.getOrderRecipient(), order);
                }
            }
        } catch(Exception ex) {
            Log.e(LOG_TAG, ex.toString(), ex);
        }

        // A copy is handed to the background thread because the pick list is cleared a few lines
        // below while the thread may still be iterating.
        new Thread(getDeliveryRunnableForOrders(new ArrayList<>(getOrdersToDelivery()))).start();

        // The popup must be built before the clear, since it reads the transaction ids from this
        // same list.
        showTakeOverDialogForOrders(DeliveryDriverPopup.PopupType.taken, user, getOrdersToDelivery());
        getOrdersToDelivery().clear();
        refreshCurrentDeliveryListFragment();
        // The current list is looked up by its class-name tag, so its bottom layout is hidden even
        // when another fragment is on screen.
        Fragment currentListFragment = getSupportFragmentManager().findFragmentByTag(
                CurrentDeliveryListFragment.class.getSimpleName());
        if (currentListFragment != null) {
            CurrentDeliveryListFragment fragment = (CurrentDeliveryListFragment) currentListFragment;
            if(fragment.getBottomLayout() != null) {
                fragment.getBottomLayout().setVisibility(View.GONE);
            }
        }
        // Sets the current list's running order sum back to 0.0 now that no orders are picked.
        resetCurrentDeliverySum();
        // The driver report starts with the same timestamp that was written as driver_took_at.
        CashReportDriverStartAsync.startDriverReportOnline(getApp(), this, currentDate.getTime(), user);
        sendBroadcast(new Intent("sync_on_demand"));
    }

    /**
     * The delivery is persisted before assigning, and its id is then written as each picked
     * order's delivery_id. addedAt serves both as the delivery start and the orders' took-at time.
     */
    public final void startDriverDelivery(User user) {

        Date addedAt = PBLDateUtils.getDate();
        Delivery delivery = new Delivery();
        delivery.setDriver(user);
        delivery.setStartsAt(addedAt);
        delivery.persistWithTime(PBLDateUtils.getDate());
        assignOrdersToDelivery(delivery, user, addedAt);
    }

    public final void handleTakeoverPaymentResult(Intent data) {
        // The activity is resolved through the app's activity pool, so the handler acts on the
        // live instance registered for this class.
        BistroActivity activity = getApp().getBistroActivity(DeliverySettlementActivity.class);
        if (activity instanceof DeliverySettlementActivity && data != null && data.hasExtra("bundle_order_id")) {
            String orderId = data.getStringExtra("bundle_order_id");
            Order order = activity.getApp().getPassableOrder(orderId);
            // Takeover as driver happens only with a logged-in cashier. The cashier report below
            // depends on the order's cashier, not on that check.
            if(activity.getCurrentCashier() != null) {
                ((DeliverySettlementActivity)activity).onTakeoverAsDriver(order,
                        activity.getCurrentCashier());
            }
            User takeoverUser = order.getCashier();
            // A default cash report type of 0 (also the fallback) skips the report. So does an
            // order without a cashier.
            if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0 && takeoverUser != null) {
                CashReportStartAsync.startCashierReport(activity.getApp(), activity, takeoverUser, System.currentTimeMillis());
            }
        }
    }

    /**
     * Second handler given to openActivityForResult from onOrderClicked. It marks the order
     * unsynced and stores its requested payment method.
     */
    public final void handlePaymentRequestResult(Intent data) {
        BistroActivity activity = getApp().getBistroActivity(DeliverySettlementActivity.class);
        if (activity instanceof DeliverySettlementActivity && data != null && data.hasExtra("bundle_order_id")) {
            String orderId = data.getStringExtra("bundle_order_id");
            Order order = activity.getApp().getPassableOrder(orderId);
            WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
            updateBuilder.put("is_synced", false).
                    put("updated_at", PBLDateUtils.getDate()).
                    put("requested_payment_method_id", order.getRequestedPaymentMethod());
            order.update(updateBuilder);
        }
    }

    /**
     * This handler and onCashierPopupCanceled act the same way: refresh the cashier button, then
     * re-arm auto-logout only while picked orders wait and the current list is on screen.
     */
    public final void onCashierPopupResult(Intent data) {
        BistroActivity activity = getApp().getBistroActivity(DeliverySettlementActivity.class);
        if (activity instanceof DeliverySettlementActivity) {
            ((DeliverySettlementActivity)activity).updateCashierButton();
            if(!((DeliverySettlementActivity)activity).getOrdersToDelivery().isEmpty() &&
                    ((DeliverySettlementActivity)activity).getCurrentFragment()
                            instanceof CurrentDeliveryListFragment) {
                ((DeliverySettlementActivity) activity).runAutoLogout();
            }
        }
    }

    public final void onCashierPopupCanceled(Intent data) {
        BistroActivity activity = getApp().getBistroActivity(DeliverySettlementActivity.class);
        if (activity instanceof DeliverySettlementActivity) {
            ((DeliverySettlementActivity)activity).updateCashierButton();
            if(!((DeliverySettlementActivity)activity).getOrdersToDelivery().isEmpty() &&
                    ((DeliverySettlementActivity)activity).getCurrentFragment()
                            instanceof CurrentDeliveryListFragment) {
                ((DeliverySettlementActivity) activity).runAutoLogout();
            }
        }
    }

    /**
     * Result of the lock-pattern screen opened by logCashierDirectly. A returned cashier gets a
     * driver report and becomes current cashier, and cashier work time starts for them.
     */
    public final void onLockPatternCashierResult(Intent data) {
        BistroActivity activity = getApp().getBistroActivity(DeliverySettlementActivity.class);
        if (activity instanceof DeliverySettlementActivity) {
            User cashier = (User) data.getSerializableExtra("bundle_user_popup_tab");
            if (cashier != null) {
                CashReportDriverStartAsync.startDriverReportOnline(activity.getApp(), activity, PBLDateUtils.getDate().getTime(), cashier);
                activity.getApp().setCurrentCashier(cashier);
                PBLDbUtils.onWorkStarted(cashier, WorkTime.WorkType.cashier, activity.getApp());

                ((DeliverySettlementActivity)activity).updateCashier(cashier);
                ((DeliverySettlementActivity)activity).updateCashierButton();
            }
        }
    }

    /**
     * Starts the chosen user's cashier shift. If their first active role grants
     * start_cashier_worktime, the permission is active and it does not always ask for
     * confirmation, the shift starts at once. Otherwise the lock-pattern screen asks first and
     * onLockPatternCashierResult completes the login.
     */
    @Override
    public void logCashierDirectly(Intent data) {
        if (data != null) {
            User cashier = (User) data.getSerializableExtra("user");
            if (cashier != null) {
                TerminalPermission permission = PBLDbUtils.getPermission("start_cashier_worktime", "User",
                        UserRolesTableWelroRia.getFirst("active=1 AND user_id =\""
                                + cashier.getId().toString() + "\"", null));
                if (permission != null && !permission.isAlwaysConfirm() && permission.isActive()) {
                    CashReportDriverStartAsync.startDriverReportOnline(getApp(), this, PBLDateUtils.getDate().getTime(),
                            cashier);
                    getApp().setCurrentCashier(cashier);
                    PBLDbUtils.onWorkStarted(cashier, WorkTime.WorkType.cashier, getApp());
                    updateCashier(cashier);
                    updateCashierButton();
                    return;
                }
                Intent patternIntent = LockPatternActivity.getOpeningIntent(this,
                        getString(R.string.pattern_operation_start_work_cashier), null, "start_cashier_worktime",
                        "User");
                // The cashier travels in the extras so onLockPatternCashierResult can read them
                // back from the result intent.
                patternIntent.putExtra("work_type", WorkTime.WorkType.other);
                patternIntent.putExtra("bundle_user_popup_tab", cashier);
                openActivityForResult(patternIntent, LockPatternActivity.class, this::onLockPatternCashierResult);
            }
        }
    }

    /**
     * Posted by runAutoLogout after the configured delay. It acts only if the activity is alive,
     * the current list is shown, picked orders remain and the cashier is working. It then ends the
     * cashier shift, clears the cashier and starts other work time for the same user.
     */
    public final void autoLogout2() {
        if (isDestroyed() || !(getCurrentFragment() instanceof CurrentDeliveryListFragment) ||
                getOrdersToDelivery().isEmpty()) {
            return;
        }
        User currentCashier = getCurrentCashier();
        if (currentCashier != null && currentCashier.isCurrentlyWorking()) {

            // An iterator is used so picked orders can be removed during the walk. For example,
            // with A and B picked and B already settled out of orderDelivers, only A remains.
            Iterator<Order> iterator = getOrdersToDelivery().iterator();
            while (iterator.hasNext()) {
                Order order = iterator.next();
                if (!getOrderDelivers().contains(order)) {
                    iterator.remove();
                }
            }

            // With orders left, the logged-out cashier is offered a takeover. With none left, the
            // now pointless bottom bar of the current list is hidden.
            if(!getOrdersToDelivery().isEmpty()) {//only if orders are still in getOrdersToDelivery() content
                showLogoutTakeoverDialog(currentCashier);
            } else {
                Fragment currentListFragment = getSupportFragmentManager().findFragmentByTag(
                        CurrentDeliveryListFragment.class.getSimpleName());
                if (currentListFragment != null) {
                    CurrentDeliveryListFragment fragment = (CurrentDeliveryListFragment) currentListFragment;
                    if(fragment.getBottomLayout() != null) {
                        fragment.getBottomLayout().setVisibility(View.GONE);
                    }
                }
            }
            // getCurrentOrder() always returns null in this class, so the work-stop record gets no
            // order.
            PBLDbUtils.onWorkStopped(getCurrentOrder(), currentCashier, getCurrentFragmentActivity(), getApp());
            setCurrentCashier(null);
            PBLDbUtils.onWorkStarted(currentCashier, WorkTime.WorkType.other, getApp());
            updateCashierButton();

        }
    }

    public LiveData<ArrayList<DriverCoordinates>> getDriversCoordinatesLiveData() {
        // Casts the inherited view model, which getViewModel supplies as a
        // DeliverySettlementViewModel.
        return ((DeliverySettlementViewModel) bistroViewModel).getDriverCoordinatesMutableLiveData();
    }

    /**
     * The fragment in content_layout is the screen the user sees; the instanceof checks in this
     * class all use it.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    public Collection<Order> getOrderDelivers() {
        return orderDelivers;
    }

    /**
     * True before any load has started and after the last one finished.
     */
    public boolean isDeliveryTaskFinished() {
        return loadDeliveryTask == null || loadDeliveryTask.isFinished();
    }

    /**
     * Unsubscribes the previous task first, so its late result cannot reach the listener after a
     * newer load. A reset load also restarts the offset at 0 before the task is built with the
     * current driver and payment-method filters.
     */
    public void loadDelivers(boolean reset, OnDeliverySettlementListener listener, ListView listView,
                             DeliverySettlement type) {
        if (loadDeliveryTask != null) {
            loadDeliveryTask.unsubscribe();
        }
        if (reset) {
            offset = 0;
        }
        showProgressLayout(null, listView);
        loadDeliveryTask = new LoadDeliverySettlementTask(type, getApp(), selectedDriver,
                selectedPaymentMethod, reset);
        loadDeliveryTask.subscribe(listener);
    }

    public void openPaymentActivity(Order order) {
        // When PBLDateUtils.isOldDate() is false, a time alert is shown and no payment screen
        // opens.
        if (!PBLDateUtils.isOldDate()) {
            BaseOrderActivity.runTimeAlert(getApp());
            return;
        }
        Intent intent = new Intent(this, PaymentActivity.class);
        prepareBeanToPass(intent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(
                order.getId(), getClass().getSimpleName()));
        intent.putExtra("payment_from_delivery_settlement", true);
        // The first handler takes the order over with no user. The second writes the requested
        // payment method and refreshes the order in the lists.
        openActivityForResult(intent, PaymentActivity.class, this::onPaymentTakeoverResult,
                this::onPaymentResultUpdateOrder);
    }

    public final void onPaymentTakeoverResult(Intent data) {
        BistroActivity activity = getApp().getBistroActivity(DeliverySettlementActivity.class);
        if (activity instanceof DeliverySettlementActivity && data != null && data.hasExtra("bundle_order_id")) {
            String orderId = data.getStringExtra("bundle_order_id");
            Order order = activity.getApp().getPassableOrder(orderId);
            ((DeliverySettlementActivity)activity).onTakeoverAsDriver(order, null);
        }
    }

    /**
     * Writes the requested payment method id and replaces the equal order in orderDelivers with
     * this instance, keeping positions. For example, with [A, B, C] and B updated, indexOf returns
     * 1 and the rebuilt collection is [A, B', C]. An order not in the collection only gets the
     * database write.
     */
    public final void onPaymentResultUpdateOrder(Intent data) {
        if (data != null && data.hasExtra("bundle_order_id")) {
            String orderId = data.getStringExtra("bundle_order_id");

            Order order = getApp().getPassableOrder(orderId);
            WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
            updateBuilder.put("is_synced", false).
                    put("updated_at", PBLDateUtils.getDate()).
                    put("requested_payment_method_id", order.getRequestedPaymentMethod().getId());
            order.update(updateBuilder);

            // The Collection has no indexed set, so it is copied to a list, patched, then cleared
            // and refilled in the same order.
            List<Order> list = new ArrayList<>(getOrderDelivers());
            int position = list.indexOf(order);
            if (position >= 0) {
                list.set(position, order);
                getOrderDelivers().clear();
                getOrderDelivers().addAll(list);
                Fragment currentFragment = getCurrentFragment();
                // Only flat list fragments are told to redraw here; an expandable list keeps its
                // current view.
                if (currentFragment instanceof AbstractDeliveryListFragment) {
                    ((AbstractDeliveryListFragment) currentFragment).notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public DeliverySettlementActivity getBaseOrderActivity() {
        return this;
    }

    public void setSelectedDriver(User selectedDriver) {
        this.selectedDriver = selectedDriver;
    }

    public PaymentMethod getSelectedPaymentMethod() {
        return selectedPaymentMethod;
    }

    public void setSelectedPaymentMethod(PaymentMethod selectedPaymentMethod) {
        this.selectedPaymentMethod = selectedPaymentMethod;
    }

    public User getSelectedDriver() {
        return selectedDriver;
    }

    @Override
    public int getContentResId() {
        return R.layout.activity_empty;
    }

    @Override
    public int getSelectedOrderTypeFilter() {
        // This screen always reports order-type filter 2 to the open-orders code.
        return 2;
    }

    @Override
    public boolean areAllOrdersShown() {
        return false;
    }

    /**
     * If getNumber() yields a code, the click assigns that code: any active, non-history order
     * holding it loses it and the clicked order gets it. The activity then closes. Otherwise
     * handling depends on payment status and the numeric order type.
     */
    @Override
    public void onOrderClicked(Order order, int orderType) {
        String code = getNumber();
        if (code != null) {
            if (getCurrentOrder() != null) {
                getCurrentOrder().setCode(null);
            }
            try {
                WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
                updateBuilder.putNull("code")
                        .put("is_synced", false)
                        .put("updated_at", PBLDateUtils.getDate());
                // Doubling single quotes keeps the code a valid SQL literal: a code of O'K is
                // matched as 'O''K'.
                OrderTableWelroRia.update(updateBuilder, "active=1 AND is_history=0 AND code='"
                        + code.replace("'", "''") + "'");
                updateBuilder = new WelroRiaUpdateBuilder();
                updateBuilder.put("code", code)
                        .put("is_synced", false)
                        .put("updated_at", PBLDateUtils.getDate());
                order.update(updateBuilder);
                showToast(R.string.code_assign_success, 0);
                finish();
            } catch (SQLException e) {
                Log.e(LOG_TAG, e.toString(), e);
            }
            return;
        }
        // For paid orders, open-order behaviour 0 opens the order's history details in settings
        // and closes this screen. Any other value marks the order taken, refreshes the visible
        // page and reports the old and new status.
        if (order.getStatus() == Status.paid) {
            if (PBLPreferencesUtils.getOpenOrderBehaviour(0) == 0) {
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("bundle_activity", getClass().getSimpleName());
                prepareBeanToPass(intent, order, "tag_fragment_settings_order_history_details",
                        PBLCommunicationUtils.getOrderHistoryToDetailsKey(order.getId()));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                finish();
            } else {
                ProgressStatus oldProgressStatus = order.getProgressStatus();
                ProgressStatus newProgressStatus = ProgressStatus.taken;
                order.setProgressStatus(newProgressStatus);
                order.setUpdatedAt(PBLDateUtils.getDate());
                WelroRiaUpdateBuilder orderBuilder = new WelroRiaUpdateBuilder();
                orderBuilder.put("is_synced", false)
                        .put("updated_at", order.getUpdatedAt())
                        .put("progress_status", order.getProgressStatus());
                order.update(orderBuilder);
                updateVisiblePage();
                sendProgressStatusTask = new SendProgressStatusTask(
                        this, order.getId(), oldProgressStatus, newProgressStatus);
                sendProgressStatusTask.subscribe(null);
            }
        } else if (orderType == 2 || orderType == 3) {
            holdOrder(order, getCurrentCashier());
            updateVisiblePage();
        } else if (orderType == 1) {
            if (!PBLDateUtils.isOldDate()) {
                BaseOrderActivity.runTimeAlert(getApp());
                return;
            }
            order.setCashier(getCurrentCashier());
            order.setUser(getCurrentCashier());
            Intent intent = new Intent(this, PaymentActivity.class);
            prepareBeanToPass(intent, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(
                    order.getId(), getClass().getSimpleName()));
            openActivityForResult(intent, PaymentActivity.class, this::handleTakeoverPaymentResult,
                    this::handlePaymentRequestResult);
        } else if (orderType == 4) {
            User cashier  = getCurrentCashier();
            if(cashier != null) {
                if(order.getUser() == null) {
                    order.setUser(cashier);
                }
            } else {
                showToast(R.string.bistro_toast_cashier_login_reminder, 0);
            }
        }
    }

    @Override
    public void onOrderStatusClicked(View view, Order order) {
        // Does nothing unless the kitchen module is enabled for the current location.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation())) {
            // With a cashier logged in, a foreign, non-collective order cannot be changed
            // directly. Unpaid ones with payments show an error, unpaid ones without payments get
            // a takeover dialog, and paid ones show the status dialog only for the three listed
            // sources.
            if (getCurrentCashier() != null && !getCurrentCashier().equals(order.getUser()) && !order.isCollective()) {
                if (Status.paid != order.getStatus()) {
                    if (order.consistPayments()) {
                        showToast(R.string.bistro_error_order_takeover_payment, 2);
                        return;
                    }
                    showTakeoverOrderDialog(order);
                    return;
                }
                if (order.getSource() == PushableAbstractBean.Source.emenu
                        || order.getSource() == PushableAbstractBean.Source.poskiosk
                        || order.getSource() == PushableAbstractBean.Source.postable) {
                    RecentOrdersStatusDialogFragment dialog = new RecentOrdersStatusDialogFragment(view);
                    Bundle bundle = new Bundle();
                    prepareBeanToPass(bundle, order, "bundle_order_id",
                            PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(),
                                    OpenOrdersActivity.class.getSimpleName() + "_onOrderStatusClicked"));
                    setBistroDialogFragment(dialog);
                    showDialogFragment(dialog, bundle);
                }
            } else {
                // An own, collective or cashier-less case ends here. An unpaid order without a
                // user is given the app's current cashier before the status dialog opens.
                if (order.getUser() == null && Status.paid != order.getStatus()) {
                    order.setUser(getApp().getCurrentCashier());
                }
                RecentOrdersStatusDialogFragment dialog = new RecentOrdersStatusDialogFragment(view);
                Bundle bundle = new Bundle();
                prepareBeanToPass(bundle, order, "bundle_order_id",
                        PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(),
                                OpenOrdersActivity.class.getSimpleName() + "_onOrderStatusClicked"));
                setBistroDialogFragment(dialog);
                showDialogFragment(dialog, bundle);
            }
        }
    }

    @Override
    public void onOrderTargetClicked(View view, Order order) {
        // The target dialog needs a logged-in cashier, and an unpaid order without a user is given
        // that cashier first.
        User cashier = getApp().getCurrentCashier();
        if (cashier == null) {
            showToast(R.string.bistro_toast_no_cashier, 0);
            return;
        }
        if (order.getUser() == null && !order.getStatus().equals(Status.paid)) {
            order.setUser(cashier);
        }
        try {
            RecentOrdersTargetDialogFragment dialog = new RecentOrdersTargetDialogFragment(view);
            Bundle bundle = new Bundle();
            prepareBeanToPass(bundle, order, "bundle_order_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(),
                            OpenOrdersActivity.class.getSimpleName() + "_onOrderTargetClicked"));
            setBistroDialogFragment(dialog);
            showDialogFragment(dialog, bundle);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.toString(), ex);
        }
    }

    @Override
    public void onLoadUsersListener(User user, List<User> users) {
        // After users load, the cashier button and the delivery fragment's user filter are rebuilt
        // so both list the fresh users.
        super.onLoadUsersListener(user, users);
        updateCashierButton();
        if (getCurrentFragment() instanceof AbstractDeliveryFragment) {
            ((AbstractDeliveryFragment) getCurrentFragment()).buildUserFilterList();
            ((AbstractDeliveryFragment) getCurrentFragment()).selectUser();
        }
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void refreshPage() {
        // The broadcast is only sent here; whatever listens for it does the refresh.
        sendBroadcast(new Intent("action_refresh_cart"));
    }

    /**
     * Reads the cashier views from inside the current fragment's view. It does nothing while no
     * fragment or view exists, and also refreshes the driver spinner of the current list.
     */
    private void updateCashierButton() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_layout);
        if (fragment != null) {
            View fragmentView = fragment.getView();
            if (fragmentView != null) {
                CircularImageView userImage = fragmentView.findViewById(R.id.user_cashier_image);
                TextView userName = fragmentView.findViewById(R.id.user_cashier_text);
                updateCashierButton(userImage, userName);
                if(getCurrentFragment() instanceof CurrentDeliveryListFragment) {
                    ((CurrentDeliveryListFragment)getCurrentFragment()).refreshAddDriverSpinner();
                }
            }
        }
    }

    public void updateCashierButton(CircularImageView userImage, TextView userName) {
        User cashier = getApp().getCurrentCashier();
        // Both views are needed. Without a cashier the image hides and the name slot shows the
        // no-cashier text.
        if (userName != null && userImage != null) {
            if (cashier == null) {
                userImage.setVisibility(View.GONE);
                userName.setText(getString(R.string.bistro_toast_no_cashier));
                return;
            }
            PBLDisplayUtils.displayImage(cashier.getImageMediumPath(), userImage, ImageType.USER, getApp());
            userName.setText(cashier.getFullNameOrEmail());
            userImage.setVisibility(View.VISIBLE);
        }
    }

    public void updateVisiblePage(){
        // pagesCount comes from the base class. The page index is folded onto one of the three
        // fragments before lookup, and an absent key leaves the view unchanged.
        OpenOrdersPageFragment page = pages.get(translateCurrentPage(currentPage, pagesCount));
        Log.e(LOG_TAG,"updateVisiblePage, pages.get: " + translateCurrentPage(currentPage, pagesCount));
        if (page != null) {
            page.updateView(currentPage);
            Log.e(LOG_TAG,"updateVisiblePage, page.updateView: "  + currentPage);
        }
    }

    @Override
    public boolean isMyOrder(Order order) {
        // False whenever no cashier is logged in, even for an order without a user.
        return  getCurrentCashier() != null && getCurrentCashier().equals(order.getUser());
    }

    @Override
    public Bundle getFilterBundle() {
        return null;
    }

    /**
     * With 5 pages, page 0 maps to 0, page 4 to 2 and pages 1 to 3 to 1. With 2 pages, page 1 maps
     * to 1, because the last-page rule needs more than two pages.
     */
    public int translateCurrentPage(int currentPage,int pageCount){
        // maps the page index onto one of the three reusable page fragments
        if(currentPage==0){
            return 0;
        }else{
            if(pageCount>2&&currentPage==pageCount-1){
                return 2;
            }else{
                return 1;
            }
        }
    }

    @Override
    public BistroActivity getBistroActivity() {
        return this;
    }

    @Override
    public boolean shouldLoadOrders() {
        return true;
    }

    @Override
    public List<String> getSecondaryFiltersTitles() {
        // Titles come from a resource array whose positions must line up with the icons below and
        // with the cases of onSecondaryFilterSelected.
        return Arrays.asList(getResources().getStringArray(R.array.delivery_settlement_array));
    }

    @Override
    public int[] getSecondaryFiltersIcons() {
        // Positions 0 to 5 are new, on the way, settled, map, online orders and more. The more
        // icon is what onCreate and onSecondaryFilterSelected test to treat position 5 as a drawer
        // toggle.
        return new int[]{
                R.drawable.delivery_new,
                R.drawable.delivery_on_the_way,
                R.drawable.delivery_settled,
                R.drawable.delivery_map,
                R.drawable.orders_new,
                R.drawable.delivery_more
        };
    }

    @Override
    public int getStatusFromSelectedFilter() {
        // The online-order mode doubles as the status filter requested by the base class.
        return selectedOnline;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public int getNumberOfColumns() {
        return numberOfColumns;
    }

    @Override
    public void setNumberOfColumns(int numberOfColumns) {
        this.numberOfColumns = numberOfColumns;
    }

    public boolean isRefreshPageCount() {
        return refreshPageCount;
    }

    public void setRefreshPageCount(boolean refreshPageCount) {
        this.refreshPageCount = refreshPageCount;
    }

    @Override
    public Order getCurrentOrder() {
        // This screen has no current order, so callers such as autoLogout2 always get null.
        return null;
    }

    @Override
    public boolean shouldShowAlertsRed() {
        return false;
    }

    @Override
    public void onKitchenAlertClicked() {
        // not implemented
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
    public int getSelectedMainFilter() {
        return 0;
    }

    @Override
    public MainFiltersFragment getAdditionalFiltersFragmentInstance() {
        return null;
    }

    @Override
    public boolean isLongTerm() {
        return false;
    }

    @Override
    public LinkedHashSet<PushableAbstractBean.Source> getSelectedSourcesIfNeeded() {
        return null;
    }

    @Override
    public void onRemoveOrderClicked(View view, Order order) {
        // not implemented
    }

    @Override
    public int getRoomsCount() {
        return roomsCount;
    }

    @Override
    public void onFiltersChanged() {
        // not implemented
    }

    @Override
    public List<Integer> getSelectedSecondaryFilters() {
        return selectedSecondaryFilters;
    }

    public LinkedHashMap<Integer, OpenOrdersPageFragment> getPages() {
        return pages;
    }

    @Override
    public void onAddToDelivery(Delivery delivery, User user) {
        // Adds the picked orders to an existing delivery, stamped with the current time.
        assignOrdersToDelivery(delivery, user, PBLDateUtils.getDate());
    }

    /**
     * Lets the current list perform the takeover, then reloads whichever kind of list is shown so
     * it reflects the change.
     */
    @Override
    public void onTakeoverAsDriver(Order order, User user) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof CurrentDeliveryListFragment) {
            ((CurrentDeliveryListFragment) currentFragment).onTakeoverAsDriver(order, user);
        }
        if (currentFragment instanceof AbstractDeliveryListFragment) {
            ((AbstractDeliveryListFragment) currentFragment).reloadDelivers(true);
        } else if (currentFragment instanceof AbstractDeliveryExpandableListFragment) {
            ((AbstractDeliveryExpandableListFragment) currentFragment).reloadDelivers(true);
        }
    }

    /**
     * Closes the driver's open delivery with an end time, settles its orders, then opens a new
     * delivery for the same driver. The picked orders go onto the new one. The same timestamp is
     * used as the old end, the new start and the orders' took-at time.
     */
    @Override
    public void onSettleAndCreateNewDelivery(Delivery delivery, User user) {
        Date currentDate = PBLDateUtils.getDate();
        delivery.setEndsAt(currentDate);
        delivery.persistWithTime(PBLDateUtils.getDate());
        settleDeliveryOrders(delivery, currentDate);

        Delivery newDelivery = new Delivery();
        newDelivery.setDriver(user);
        newDelivery.setStartsAt(currentDate);
        newDelivery.persistWithTime(PBLDateUtils.getDate());
        assignOrdersToDelivery(newDelivery, user, currentDate);
    }

    public void onStartDeliveryClicked(User user, CurrentDeliveryListFragment fragment) {
        onStartDeliveryClicked(user, fragment, false);
    }

    /**
     * Re-arms auto-logout, then looks for the driver's delivery that has no end time. Without one
     * a new delivery starts at once. With one, a dialog lets the user act on it; orderMode turns
     * on its countdown, and this activity is its listener.
     */
    public void onStartDeliveryClicked(User user, CurrentDeliveryListFragment fragment, boolean orderMode) {
        runAutoLogout();
        Delivery delivery = DeliveryTableWelroRia.getFirst("driver_id='" +
                user.getId().toString() + "' AND ends_at IS NULL", null);
        if (delivery == null) {
            startDriverDelivery(user);
            if (fragment != null) {
                fragment.notifyDataSetChanged();
            }
        } else {
            DeliveryCreateDialogFragment dialog = new DeliveryCreateDialogFragment();
            dialog.setCashier(user);
            dialog.setListener(this);
            dialog.setCountDownActive(orderMode);
            dialog.setDelivery(delivery);
            showDialogFragment(dialog, null);
        }
    }

    /**
     * Settles every order of the delivery. Each gets a delivered time and push type on its own
     * row, leaves orderDelivers and has its items set to taken. A single statement then marks all
     * the delivery's orders taken and unsynced before a sync is requested.
     */
    public final void settleDeliveryOrders(Delivery delivery, Date currentDate) {
        try {
            String whereClause = "delivery_id='" + delivery.getId() + "'";
            List<Order> orders = OrderTableWelroRia.getOrderDriverIds(whereClause, null, 0, 0);
            if (!orders.isEmpty()) {
                for (int i = 0; i < orders.size(); i++) {
                    Order order = orders.get(i);
                    WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
                    order.setDriverDeliveredAt(currentDate);
                    order.adjustPushType(PushType.delivery);
                    // The per-order write stores only push type and delivered time; status and
                    // sync flag come from the bulk update after the loop.
                    updateBuilder.put("push_type", order.getPushType()).
                            put("driver_delivered_at", currentDate);
                    order.update(updateBuilder);
                    getOrderDelivers().remove(order);
                    WelroRiaUpdateBuilder updateBuilder2 = new WelroRiaUpdateBuilder();
                    updateBuilder2.put("is_synced", false)
                            .put("updated_at", currentDate)
                            .put("progress_status", ProgressStatus.taken)
                            .put("push_type", OrderItem.getPushType(order.getPushType()));
                    OrderItemTableWelroRia.update(updateBuilder2, "order_id='" + order.getId() + "'");

                    // A delivered task is recorded only when the order has both a delivery and a
                    // recipient.
                    if (order.getDelivery() != null && order.getOrderRecipient() != null) {
                       DriverTask.makeTaskForDeliveryOnly(getApp().getTerminalShortId(),
                                    DriverTaskStatus.delivered,
                                    order.getDriver(), delivery, order.getOrderRecipient(), order);
                    }
                }
            }
            WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
            updateBuilder.put("is_synced", false).put("updated_at", currentDate)
                    .put("progress_status", ProgressStatus.taken);
            OrderTableWelroRia.update(updateBuilder,
                    "delivery_id='" + delivery.getId() + "'");
            sendBroadcast(new Intent("sync_on_demand"));
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.toString());
        }
    }

    @Override
    public void onNotificationState(NotificationState state, boolean hide) {
        // not implemented
    }

    @Override
    public int getViewId() {
        return R.layout.activity_delivery_settlement_filter_drawer;
    }

    @Override
    public void onBackPressed() {
        // With two or more back-stack entries, the entry below the top is looked up. If it is the
        // current or settled list, filter 0 or 2 is reselected first, so after popping the
        // highlight matches the screen. For example, with [Current, Map], Current is found and
        // filter 0 is set before Map is popped. An unnamed entry leaves the stack untouched.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().
                    getBackStackEntryCount() - 2).getName();
            if(tag != null) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof CurrentDeliveryListFragment) {
                    selectedSecondaryFilter = 0;
                    secondaryFiltersAdapter.notifyDataSetChanged();
                } else if (fragment instanceof SettledDeliveryListFragment) {
                    selectedSecondaryFilter = 2;
                    secondaryFiltersAdapter.notifyDataSetChanged();
                }
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
        // Once the stack is empty, driver coordinate polling stops and the activity closes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            getApp().stopDriverCoordinatesTask();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First creation only: start services and printers, load users, store this module in
        // preferences and start driver coordinate polling.
        if (savedInstanceState == null) {
            startServices();
            new LoadUsersTask(this, getApp().getTerminalShortId()).start();
            Preferences preferences = Preferences.getPreferences();
            if(preferences != null) {
                preferences.setModule(com.galmelor.poslib.enums.Module.delivery_settlement.getIndex()).persist();
            }
            getApp().startDriverCoordinatesTask();
        }
        buttonClose.setVisibility(View.GONE);
        buttonSettings.setVisibility(View.VISIBLE);
        // When restoring, the saved filter is applied again unless it is the more slot, which
        // would only toggle the drawer. Driver, payment method and picked orders are read back
        // from their keys.
        if (savedInstanceState != null) {
            selectedSecondaryFilter = savedInstanceState.getInt("selected_secondary_filter");
            selectedOnline = savedInstanceState.getInt(BUNDLE_SELECTED_ONLINE);
            if(getSecondaryFilterIconResId(selectedSecondaryFilter) != R.drawable.delivery_more) {
                onSecondaryFilterSelected(selectedSecondaryFilter);
            }
            selectedDriver = (User) savedInstanceState.getSerializable("bundle_object1");
            selectedPaymentMethod = (PaymentMethod) savedInstanceState.getSerializable("bundle_object2");
            // onSaveInstanceState always stores this list, so a bundle written by this activity
            // has it.
            ordersToDelivery.addAll((ArrayList<Order>) savedInstanceState.getSerializable(
                    "bundle_selected_delivery"));
        } else {
            selectedSecondaryFilter = 0;
            onSecondaryFilterSelected(selectedSecondaryFilter);
        }
        // Three fresh page fragments are created on every creation, before any online pager uses
        // them.
        currentPage = 0;
        pages.clear();
        for(int i=0;i<3;i++) {
            OpenOrdersPageFragment pageFragment = new OpenOrdersPageFragment();
            pages.put(i, pageFragment);
        }
        // Delivery broadcasts are registered as not exported and the screenshot action as
        // exported. onDestroy unregisters both receivers.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_activity_delivery_settlement");
        filter.addAction("action_scanned_object");
        filter.addAction("action_sync_service_users");
        filter.addAction("action_find_object_by_scanner_show_progress");
        filter.addAction("action_find_object_by_scanner_hide_progress");
        filter.addAction("refresh_delivery_drivers");
        ContextCompat.registerReceiver(this, deliveryReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        if (autoLogoutHandler == null) {
            autoLogoutHandler = new Handler();
        }

        handleCrashes();
        getApp().setOnNotificationChangeState(this);
        IntentFilter screenshotFilter = new IntentFilter();
        screenshotFilter.addAction("action_get_screenshot");
        ContextCompat.registerReceiver(this, globalReceiver, screenshotFilter, ContextCompat.RECEIVER_EXPORTED);
        setupListeners();
    }

    /**
     * A tap on the dim background hides the drawer. The delayed transition slides the drawer in
     * from the end over 200 ms the next time its layout changes. Each of the four drawer cells
     * opens its own list.
     */
    public final void setupListeners() {
        View backgroundLayout = findViewById(R.id.content_background);
        backgroundLayout.setOnClickListener(this::onContentBackgroundClick);

        final Transition transition = new Slide(Gravity.END);
        transition.setDuration(200);
        transition.addTarget(R.id.drawer_more_option);
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.drawer_more_option), transition);

        findViewById(R.id.cell_not_delivered).setOnClickListener(this::onNotDeliveredClick);
        findViewById(R.id.cell_canceled).setOnClickListener(this::onCanceledClick);
        findViewById(R.id.cell_realized).setOnClickListener(this::onRealizedClick);
        findViewById(R.id.cell_rejected).setOnClickListener(this::onRejectedClick);
    }

    public final void onContentBackgroundClick(View v) {
        hideDrawerOptions();
    }

    /**
     * Opens a non-online list and marks the more slot (5) as selected, so the drawer entry stays
     * highlighted.
     */
    public final void onNotDeliveredClick(View v) {
        selectedOnline = -1;
        setSelectedSecondaryFilter(5);
        injectFragment(new NotDeliveredDeliveryListFragment(), R.id.content_layout, -1, -1, true, true);
        hideDrawerOptions();
    }

    public final void onCanceledClick(View v) {
        selectedOnline = -1;
        setSelectedSecondaryFilter(5);
        injectFragment(new CanceledDeliveryListFragment(), R.id.content_layout, -1, -1, true, true);
        hideDrawerOptions();
    }

    /**
     * Realized and rejected open the online pager in modes 1 and 2 with three fresh page fragments
     * and the page index reset to 0.
     */
    public final void onRealizedClick(View v) {
        selectedOnline = 1;
        setSelectedSecondaryFilter(5);
        currentPage = 0;
        pages.clear();
        for(int i=0;i<3;i++) {
            OpenOrdersPageFragment pageFragment = new OpenOrdersPageFragment();
            pages.put(i, pageFragment);
        }
        standaloneOnlinePagerFragment = DeliveryStandaloneOnlineOrderPagerFragment.newInstance(selectedOnline);
        injectFragment(standaloneOnlinePagerFragment, R.id.content_layout, -1, -1, true, true);
        hideDrawerOptions();
    }

    public final void onRejectedClick(View v) {
        selectedOnline = 2;
        setSelectedSecondaryFilter(5);
        currentPage = 0;
        pages.clear();
        for(int i=0;i<3;i++) {
            OpenOrdersPageFragment pageFragment = new OpenOrdersPageFragment();
            pages.put(i, pageFragment);
        }
        standaloneOnlinePagerFragment = DeliveryStandaloneOnlineOrderPagerFragment.newInstance(selectedOnline);
        injectFragment(standaloneOnlinePagerFragment, R.id.content_layout, -1, -1, true, true);
        hideDrawerOptions();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Driver and payment method are written only when set; missing keys read back as null in
        // onCreate.
        outState.putInt("selected_secondary_filter", selectedSecondaryFilter);
        outState.putInt(BUNDLE_SELECTED_ONLINE, selectedOnline);
        if (getSelectedDriver() != null) {
            outState.putSerializable("bundle_object1", getSelectedDriver());
        }
        if (getSelectedPaymentMethod() != null) {
            outState.putSerializable("bundle_object2", getSelectedPaymentMethod());
        }
        outState.putSerializable("bundle_selected_delivery", ordersToDelivery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Each task is unsubscribed so no callback reaches this activity after it is destroyed.
        // Both receivers registered in onCreate are then removed, and the app's notification
        // listener is cleared.
        if (cartSubmitTask != null) {
            cartSubmitTask.unsubscribe();
        }
        if (blockClientTask != null) {
            blockClientTask.unsubscribe();
        }
        if (loadDeliveryTask != null) {
            loadDeliveryTask.unsubscribe();
        }
        if (sendProgressStatusTask !=null) {
            sendProgressStatusTask.unsubscribe();
        }
        unregisterReceiver(deliveryReceiver);
        unregisterReceiver(globalReceiver);

        getApp().setOnNotificationChangeState(null);
        super.onDestroy();
    }

    /**
     * The more slot skips the base class handling and only toggles the drawer. Every other slot
     * goes through the base class first. The drawer cells' pressed state is then synced to the
     * current fragment and online mode before the new fragment is swapped in.
     */
    @Override
    public void onSecondaryFilterSelected(int selectedFilterPos) {
        if(getSecondaryFilterIconResId(selectedFilterPos) != R.drawable.delivery_more) {
            super.onSecondaryFilterSelected(selectedFilterPos);
        }
        Fragment currentFragment = getCurrentFragment();
        resetSecondaryFilterPressed();
        if (currentFragment instanceof NotDeliveredDeliveryListFragment) {
            findViewById(R.id.cell_not_delivered).setPressed(true);
            findViewById(R.id.cell_canceled).setPressed(false);
        } else if (currentFragment instanceof CanceledDeliveryListFragment) {
            findViewById(R.id.cell_not_delivered).setPressed(false);
            findViewById(R.id.cell_canceled).setPressed(true);
        }
        if (selectedOnline == 1) {
            findViewById(R.id.cell_rejected).setPressed(false);
            findViewById(R.id.cell_realized).setPressed(true);
        } else if (selectedOnline == 2) {
            findViewById(R.id.cell_rejected).setPressed(true);
            findViewById(R.id.cell_realized).setPressed(false);
        } else {
            findViewById(R.id.cell_rejected).setPressed(false);
            findViewById(R.id.cell_realized).setPressed(false);
        }
        switch (selectedFilterPos) {
            // Positions 0 to 3 reuse cached fragments, inject only when a different fragment is
            // shown, and leave online mode. Position 3 hides the drawer only when it switches.
            case 0:
                if (!(currentFragment instanceof CurrentDeliveryListFragment)) {
                    if (currentDeliveryFragment == null) {
                        currentDeliveryFragment = new CurrentDeliveryListFragment();
                    }
                    injectFragment(currentDeliveryFragment, R.id.content_layout, -1, -1, true, true);
                    selectedOnline = -1;
                }
                hideDrawerOptions();
                break;
            case 1:
                if (!(currentFragment instanceof OnTheWayDeliveryListFragment)) {
                    if (onTheWayFragment == null) {
                        onTheWayFragment = new OnTheWayDeliveryListFragment();
                    }
                    injectFragment(onTheWayFragment, R.id.content_layout, -1, -1, true, true);
                    selectedOnline = -1;
                }
                hideDrawerOptions();
                break;
            case 2:
                if (!(currentFragment instanceof SettledDeliveryListFragment)) {
                    if (settledFragment == null) {
                        settledFragment = new SettledDeliveryListFragment();
                    }
                    injectFragment(settledFragment, R.id.content_layout, -1, -1, true, true);
                    selectedOnline = -1;
                }
                hideDrawerOptions();
                break;
            case 3:
                if (!(currentFragment instanceof MapOsmDeliveryFragment)) {
                    if (mapFragment == null) {
                        mapFragment = new MapOsmDeliveryFragment();
                    }

                    hideDrawerOptions();
                    injectFragment(mapFragment, R.id.content_layout, -1, -1, true, true);
                    selectedOnline = -1;
                }
                break;
            // Online orders are rebuilt on every selection, even if already shown, with mode 0,
            // page 0 and three fresh page fragments.
            case 4:
                selectedOnline = 0;
                currentPage = 0;
                pages.clear();
                for (int i = 0; i < 3; i++) {
                    OpenOrdersPageFragment pageFragment = new OpenOrdersPageFragment();
                    pages.put(i, pageFragment);
                }
                standaloneOnlinePagerFragment = DeliveryStandaloneOnlineOrderPagerFragment.newInstance(selectedOnline);
                hideDrawerOptions();
                injectFragment(standaloneOnlinePagerFragment, R.id.content_layout, -1, -1, true, true);
                break;
            case 5:
                // The drawer and its dim background are toggled together, and the drawer is raised
                // above the content.
                View drawerOption = findViewById(R.id.drawer_more_option);
                drawerOption.setVisibility(drawerOption.isShown() ? View.GONE : View.VISIBLE);
                View backgroundLayoutOut = findViewById(R.id.content_background);
                backgroundLayoutOut.setVisibility(backgroundLayoutOut.isShown() ? View.GONE : View.VISIBLE);
                drawerOption.bringToFront();
                break;
            default:
                hideDrawerOptions();
                break;
        }
        // The adapter is always notified so the filter highlight redraws after any selection.
        secondaryFiltersAdapter.notifyDataSetChanged();
    }

    public final void hideDrawerOptions() {
        findViewById(R.id.drawer_more_option).setVisibility(View.GONE);
        findViewById(R.id.content_background).setVisibility(View.GONE);
    }

    public final void resetSecondaryFilterPressed() {
        findViewById(R.id.cell_not_delivered).setPressed(false);
        findViewById(R.id.cell_canceled).setPressed(false);
    }

    @Override
    public MainFiltersFragment getMainFiltersFragmentInstance() {
        return null;
    }

    @Override
    public void onDeviceResult(String action, Intent intent) {
        // A scanned caller object of type new_call or stop_call shows an overlay. This check is
        // separate from the scanned-order handling below, and both can run for one intent.
        if(action.equals("action_scanned_object") && intent.getExtras() != null &&
                intent.getExtras().containsKey("bundle_scanned_poscaller_object_id")) {
            ScannedBarcodeTypeContainer scannedPOSCallerContainerType = (ScannedBarcodeTypeContainer) getApp()
                    .getPassableBean(intent.getExtras().getString("bundle_scanned_poscaller_object_id"));
            if (scannedPOSCallerContainerType != null && (scannedPOSCallerContainerType.getType() == ScannedBarcodeType.new_call ||
                    scannedPOSCallerContainerType.getType() == ScannedBarcodeType.stop_call)) {
                    showOverlay(scannedPOSCallerContainerType);
            }
        }
        if (action.equals("action_scanned_object") && intent.getExtras() != null &&
                intent.getExtras().containsKey("bundle_scanned_object_id")) {
            ScannedBarcodeTypeContainer scannedContainerType = (ScannedBarcodeTypeContainer) getApp()
                    .getPassableBean(intent.getExtras().getString("bundle_scanned_object_id"));
            if (scannedContainerType != null) {
                if (scannedContainerType.getType() == ScannedBarcodeType.order) {
                    if (scannedContainerType.getObject() != null) {
                        Object object = scannedContainerType.getObject();
                        if (object instanceof Order) {
                            Order order = (Order) object;
                            ProgressStatus orderProgressStatus = order.getProgressStatus();
                            // Only catering or delivery orders that are not yet taken are handled;
                            // other scanned orders are ignored.
                            if(orderProgressStatus != ProgressStatus.taken &&
                                    (order.getTarget() == Target.catering || order.getTarget() == Target.delivery)) {
                                // Scanning an order that is already picked dismisses any open
                                // dialog and lets the current list take it over for the cashier.
                                // Without that list or a cashier, the order is just removed from
                                // the pick list.
                                if(getOrdersToDelivery().contains(order)) {
                                    if (getBistroDialogFragment() != null &&
                                            getBistroDialogFragment().isAdded()) {
                                        getBistroDialogFragment().dismissAllowingStateLoss();
                                    }
                                    Fragment currentFragment = getCurrentFragment();
                                    User currentUser = getApp().getCurrentCashier();
                                    if ((currentFragment instanceof CurrentDeliveryListFragment)
                                            && currentUser != null) {
                                        CurrentDeliveryListFragment fragment = (CurrentDeliveryListFragment) currentFragment;
                                        fragment.onTakeoverAsDriver(order, currentUser);
                                    } else {
                                        getOrdersToDelivery().remove(order);
                                    }
                                } else {
                                    // A paid order on the way is marked delivered by scan: taken
                                    // status and delivered time go to the order and its items, a
                                    // delivered driver task is added when possible, and a sync is
                                    // requested. An unpaid order on the way is left as it is.
                                    if (orderProgressStatus == ProgressStatus.on_the_way &&
                                            order.getStatus() == Status.paid) {
                                        try {
                                            Date currentDate = PBLDateUtils.getDate();
                                            WelroRiaUpdateBuilder updateBuilder = new WelroRiaUpdateBuilder();
                                            order.adjustPushType(PushType.delivery);
                                            order.setProgressStatus(ProgressStatus.taken);
                                            order.setDriverDeliveredAt(currentDate);
                                            order.setUpdatedAt(currentDate);
                                            order.setSynced(false);
                                            updateBuilder.put("is_synced", false)
                                                    .put("updated_at", currentDate)
                                                    .put("driver_delivered_at", currentDate)
                                                    .put("progress_status",
                                                            ProgressStatus.taken)
                                                    .put("push_type", order.getPushType());
                                            WelroRiaUpdateBuilder updateBuilder2 = new WelroRiaUpdateBuilder();
                                            updateBuilder2.put("is_synced", false)
                                                    .put("updated_at", currentDate)
                                                    .put("progress_status",
                                                            ProgressStatus.taken)
                                                    .put("push_type", OrderItem.getPushType(order.getPushType()));
                                            order.update(updateBuilder);
                                            OrderItemTableWelroRia.update(updateBuilder2, "order_id='" + order.getId() + "'");
                                            if (order.getDelivery() != null && order.getOrderRecipient() != null) {
                                                DriverTask.makeTaskForDeliveryOnly(getApp().getTerminalShortId(),
                                                        DriverTaskStatus.delivered,
                                                        order.getDriver(), order.getDelivery(), order.getOrderRecipient(), order);
                                            }
                                            sendBroadcast(new Intent("sync_on_demand"));
                                        } catch (Exception ex) {
                                            Log.e(LOG_TAG, ex.toString());
                                        }
                                        // The delivered popup names the refreshed driver if there
                                        // is one, else the current cashier. With neither, no popup
                                        // appears, but the lists still reload.
                                        if(order.getDriver() != null) {
                                            order.getDriver().refresh();
                                            showTakeOverDialog(DeliveryDriverPopup.PopupType.delivered, order.getDriver(), order);
                                        } else if(getCurrentCashier() != null) {
                                            showTakeOverDialog(DeliveryDriverPopup.PopupType.delivered, getCurrentCashier(), order);
                                        }
                                        Fragment currentFragment = getCurrentFragment();
                                        if (currentFragment instanceof AbstractDeliveryListFragment) {
                                            ((AbstractDeliveryListFragment) currentFragment).reloadDelivers(true);
                                        } else if (currentFragment instanceof AbstractDeliveryExpandableListFragment) {
                                            ((AbstractDeliveryExpandableListFragment) currentFragment).reloadDelivers(true);
                                        }
                                    } else if (orderProgressStatus == ProgressStatus.on_the_way ||
                                            orderProgressStatus == ProgressStatus.taken) {
                                    } else {
                                        // Any other status needs a logged-in cashier. An order
                                        // with payments is taken over directly, except that
                                        // created, enqueued and in-progress orders ask for
                                        // confirmation first.
                                        User currentWorkingUser = getCurrentCashier();
                                        if(currentWorkingUser == null) {
                                            showToast(R.string.bistro_toast_cashier_login_reminder, 2);
                                        } else {
                                            if (!order.getPayments().isEmpty()) {
                                                if (orderProgressStatus == ProgressStatus.created ||
                                                        orderProgressStatus == ProgressStatus.enqueued ||
                                                        orderProgressStatus == ProgressStatus.in_progress) {
                                                    TakeoverOrderAsDriverDialogFragment dialog = new TakeoverOrderAsDriverDialogFragment();
                                                    dialog.setCashier(currentWorkingUser);
                                                    dialog.setListener(this);
                                                    Bundle bundle = new Bundle();
                                                    prepareBeanToPass(bundle, order, "bundle_order_id",
                                                            PBLCommunicationUtils.getPassBetweenActivitiesKey(
                                                                    order.getId(),
                                                                    OpenOrdersActivity.class.getSimpleName() + "_onOrderClicked"));
                                                    // The new dialog is shown first, then the previously
                                                    // registered dialog is dismissed, and only then is
                                                    // the new one registered, so the old dialog is the
                                                    // one closed.
                                                    showDialogFragment(dialog, bundle);
                                                    if (getBistroDialogFragment() != null &&
                                                            getBistroDialogFragment().isAdded()) {
                                                        getBistroDialogFragment().dismissAllowingStateLoss();
                                                    }
                                                    setBistroDialogFragment(dialog);
                                                } else {
                                                    onTakeoverAsDriver(order, currentWorkingUser);
                                                }
                                            } else {    //Order has no payment
                                                // An order without payments passes location and
                                                // terminal checks in turn; the first one that fails
                                                // shows its alert and stops. A wrong Wi-Fi network
                                                // also stops with a warning.
                                                final Date now = PBLDateUtils.getDate();
                                                if (PBActivityUtils.isLocationUnpaid(getApp(), now)) {
                                                    PBActivityUtils.showUnpaid(this, now);
                                                } else if("blocked".equals(getApp().getCurrentLocation()
                                                        .getAccountStatus()) &&
                                                        !PBActivityUtils.isTimeToIgnoreAccountStatus(getApp(), now)) {
                                                    PBActivityUtils.showBlockedLocation(this,
                                                            getString(R.string.error_location_unpaid),
                                                            getString(R.string.error_location_paid_payment_blocked_title));
                                                } else if (getApp().getCurrentLocation().isForceBlocked()) {
                                                    PBActivityUtils.showBlockedLocation(this,
                                                            getString(R.string.error_location_off),
                                                            getString(R.string.error_location_off_title));
                                                } else if (getApp().getCurrentLocation().isTerminalBlocked() &&
                                                        getApp().getCurrentLocation().isTerminalBlockedThroughSubscription()) {
                                                    PBActivityUtils.showBlockedLocation(this,
                                                            getString(R.string.error_terminal_blocked_through_subscription),
                                                            getString(R.string.error_terminal_blocked_title));
                                                } else if (getApp().getCurrentLocation().isTerminalBlocked()) {
                                                    PBActivityUtils.showBlockedLocation(this, getString(R.string.error_terminal_blocked),
                                                            getString(R.string.error_terminal_blocked_title));
                                                } else {
                                                    if (!PBLNetworkUtils.isCorrectWifi(getApp())) {
                                                        PBUtils.showWifiAlertOrderDialog(this,
                                                                PBLNetworkUtils.getWifiMessage(getApp()));
                                                    } else {
                                                        Bundle bundle = new Bundle();
                                                        // The flag tells onGetSafeFullOrder to take the
                                                        // order over before payment once the full order has
                                                        // loaded.
                                                        bundle.putBoolean("action_takeover_snapshot", true);
                                                        showLoadingDialog(null);
                                                        setGetSafeFullOrderTask(new GetSafeFullOrderTask(order, getApp(), bundle));
                                                        getGetSafeFullOrderTask().subscribe(this);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // An authorization scan switches the user only while the lock-pattern screen is
                // not open and the scanned role can be cashier on this terminal.
                if (scannedContainerType.getType() == ScannedBarcodeType.authorization) {
                    if (!getApp().bistroActivityPoolContainsBistroActivity(LockPatternActivity.class)) {
                        UserRoles userRoles = (UserRoles) scannedContainerType.getObject();
                        if (userRoles.canBeCashier(getApp().getTerminalShortId())) {
                            PBDbUtils.onUserChangeAction(userRoles.getUser(), userRoles, this);
                        }
                    }
                }
            }
        }
    }

    /**
     * Callback of GetSafeFullOrderTask. It needs a logged-in cashier and a loaded order. An order
     * owned by someone else is taken over when the snapshot flag is set, then the payment screen
     * opens.
     */
    @Override
    public void onGetSafeFullOrder(Order order, Bundle bundle) {
        hideLoadingDialog();
        User currentWorkingUser = getCurrentCashier();
        if (currentWorkingUser == null) {
            return;
        }
        if(order == null) {
            return;
        }
        if (bundle != null && bundle.containsKey("action_takeover_snapshot") &&
                !currentWorkingUser.equals(order.getUser())) {
            PBLDbUtils.takeoverOrder(currentWorkingUser, order, true, getApp());
        }
        openPaymentActivity(order);
    }

    /**
     * Clears any pending callback first, so at most one auto-logout is queued. A delay equal to
     * the -1 sentinel disables it; any other value posts autoLogout2 and runs the base
     * user-interaction handling.
     */
    public void runAutoLogout() {
        autoLogoutHandler.removeCallbacksAndMessages(null);
        long delay = PBLPreferencesUtils.getAutoLogoutDelayDeliverySettlement(DELAY_DELIVERY_SETTLEMENT);

        if(delay != DELAY_DELIVERY_SETTLEMENT) {
            autoLogoutHandler.postDelayed(autoLogoutRunnable2, delay);
            super.onUserInteraction();
        }
    }

    /**
     * Each interaction restarts the countdown while picked orders wait on the current list, and
     * cancels any pending logout otherwise.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if(getCurrentFragment() instanceof CurrentDeliveryListFragment && !getOrdersToDelivery().isEmpty()) {
            runAutoLogout();
        } else {
            autoLogoutHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onCloseClicked() {
        super.onCloseClicked();
    }

    /**
     * Run off the main thread once the orders went on the way: the kitchen views and the other
     * devices are told of each order's new status.
     */
    public Runnable getDeliveryRunnableForOrders(final List<Order> orders) {
        // Each order is wrapped in its own try, so one failing notification does not stop the
        // rest.
        return () -> {
            for (Order order : orders) {
                try {
                    getApp().orderChanged(order.getId(), null);
                    PBAppConnectionUtils.sendProgressStatusToAllDevices(new ProgressStatusMessage(order, order.getUpdatedAt()).getMessage(), getApp());
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.toString(), e);
                }
            }
        };
    }

    public List<Order> getOrdersToDelivery() {
        return ordersToDelivery;
    }

    /**
     * Popup for a single order. The transaction id goes in as a serializable and the user as a
     * display name.
     */
    public void showTakeOverDialog(DeliveryDriverPopup.PopupType type, User cashier, Order order) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_type", type.name());
        bundle.putSerializable("dialog_order_no", order.getTransactionId());
        bundle.putString("dialog_user_name", cashier.getFullNameOrEmail());
        showDialogFragment(DeliveryDriverPopup.getInstance(null), bundle);
    }

    /**
     * Ids are joined with ", " and no trailing separator: orders 12, 13 and 14 become "12, 13,
     * 14".
     */
    public void showTakeOverDialogForOrders(DeliveryDriverPopup.PopupType type, User cashier, List<Order> orders) {
        StringBuilder transactionIds = new StringBuilder();
        for (int i=0; i<orders.size(); i++) {
            Order order = orders.get(i);
            transactionIds.append(order.getTransactionId());
            if(i<orders.size() - 1) {
                transactionIds.append(", ");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("dialog_type", type.name());
        bundle.putString("dialog_order_no", transactionIds.toString());
        bundle.putString("dialog_user_name", cashier.getFullNameOrEmail());
        showDialogFragment(new DeliveryDriverPopup(), bundle);
    }

    /**
     * Sets the current list's sum back to 0.0; it does nothing when that fragment is not in the
     * manager.
     */
    public final void resetCurrentDeliverySum() {
        Fragment currentListFragment = getSupportFragmentManager().findFragmentByTag(
                CurrentDeliveryListFragment.class.getSimpleName());
        if (currentListFragment != null) {
            CurrentDeliveryListFragment fragment = (CurrentDeliveryListFragment) currentListFragment;
            fragment.setOrderSum(0.0);
        }
    }

    public void refreshCurrentDeliveryListFragment() {
        Fragment currentListFragment = getSupportFragmentManager().findFragmentByTag(
                CurrentDeliveryListFragment.class.getSimpleName());
        if (currentListFragment != null) {
            ((CurrentDeliveryListFragment) currentListFragment).notifyDataSetChanged();
        }
    }

    /**
     * Looks up the order from the passable store and passes it, the list type from the extras and
     * the current fragment to the revert listener. The current fragment must implement
     * OnRemoveOrderFromOrderDelivers, or the cast throws.
     */
    public void handlePatternChangeStatusRevert(Intent data) {
        if (data != null && data.getExtras() != null && data.getExtras().containsKey("bundle_order_id")) {
            Order order = (Order) getApp().getPassableBean(data.getStringExtra("bundle_order_id"));
            if(order != null) {
                DeliveryRevertClickListener.onDeliveryRevertClick(order, this,
                        (DeliverySettlement) data.getExtras().get("bundle_object1"),
                        (OnRemoveOrderFromOrderDelivers) getCurrentFragment());
            }
        }
    }

    @Override
    public void reloadContent(String action, Order order) {
        // Only the users-sync action is acted on here; it starts a fresh user load for this
        // terminal.
        if ("action_sync_service_users".equals(action)) {
            LoadUsersTask task = new LoadUsersTask(this, getApp().getTerminalShortId());
            task.start();
        }
    }

    /**
     * Same lookup as the revert handler, but it marks the order delivered through the delivered
     * listener. The same cast requirement on the current fragment applies.
     */
    public void handlePatternChangeStatusToTaken(Intent data) {
        if (data != null && data.getExtras() != null && data.getExtras().containsKey("bundle_order_id")) {
            Order order = (Order) getApp().getPassableBean(data.getStringExtra("bundle_order_id"));
            if(order != null) {
                DeliveredOnClickListener.onDeliveredClick(order, this,
                        (OnRemoveOrderFromOrderDelivers) getCurrentFragment());
            }
        }
    }

    /**
     * After the base services start, each printer that is still selected is announced with an
     * add-printer intent.
     */
    @Override
    public void startServices() {
        super.startServices();
        for (Printer printer : PBLPrinterUtils.retrieveSelectedPrinters(getApp())) {
            if (printer.isSelected()) {
                PBLPrinterUtils.sendAddPrinterIntent(getApp(), printer);
            }
        }
    }

    /**
     * Routes the registered broadcasts. A delivery refresh reloads either kind of list from the
     * start. A scan goes to onDeviceResult and a users sync to reloadContent. A driver refresh
     * pushes the parcelled coordinates into the view model, using the typed getter on API 33 and
     * later.
     */
    public BroadcastReceiver deliveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_activity_delivery_settlement".equals(action)) {
                if (getCurrentFragment() instanceof AbstractDeliveryListFragment) {
                    ((AbstractDeliveryListFragment) getCurrentFragment()).reloadDelivers(true);
                }
                if (getCurrentFragment() instanceof AbstractDeliveryExpandableListFragment) {
                    ((AbstractDeliveryExpandableListFragment) getCurrentFragment()).reloadDelivers(true);
                }
            } else if ("action_scanned_object".equals(action)) {
                onDeviceResult(action, intent);
            } else if ("action_sync_service_users".equals(action)) {
                reloadContent(action, null);
            } else if ("refresh_delivery_drivers".equals(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    ArrayList<DriverCoordinates> list;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        list = extras.getParcelableArrayList("action_delivery_driver_list", DriverCoordinates.class);
                    } else {
                        list = extras.getParcelableArrayList("action_delivery_driver_list");
                    }
                    ((DeliverySettlementViewModel)bistroViewModel).changeDriversCoordinates(list);
                }
            }
        }
    };

    /**
     * A ViewModelProvider scoped to this activity returns the same instance on each call for the
     * activity's lifetime. getDriversCoordinatesLiveData and the receiver both cast
     * bistroViewModel to this type.
     */
    @Override
    public DeliverySettlementViewModel getViewModel() {
        return new ViewModelProvider(this).get(DeliverySettlementViewModel.class);
    }
}
