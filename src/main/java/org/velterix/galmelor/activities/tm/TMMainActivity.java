/*
 * Runs a compact order-taking screen. It hosts a TMMainFragment, whose order, functions and menu
 * pages it refreshes. A menu selection becomes an order item through one of several branches: code
 * assignment, size choice, weighing, prompted price, pizza, set creator or direct add. Results
 * from popups and lock-pattern prompts come back through callbacks passed to
 * openActivityForResult, and most of them end in updateOrder. The current order and the quantity,
 * serving-order and guest counters are inherited state; they are read when an item is added and
 * reset afterwards. onCreate must finish first, because it binds the views, creates or restores
 * the fragment and registers the receivers and the EventBus subscription that onDestroy later
 * removes.
 */
package org.velterix.galmelor.activities.tm;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.collect.Lists;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.calc.PromoDiscountVerifier;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.enums.NotificationState;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.PredictionType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.exceptions.NegativeOrderValueException;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.helpers.CopyCardConfirmationEvent;
import com.galmelor.poslib.helpers.CopyCardConfirmationPrintedEvent;
import com.galmelor.poslib.helpers.InfoEvent;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.interfaces.OnNotificationChangeState;
import com.galmelor.poslib.interfaces.OnUserChangeListener;
import com.galmelor.poslib.sync.SyncDevicesUtils;
import com.galmelor.poslib.tasks.LoadUsersTask;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.tasks.ScanBarcodeContainer;
import com.galmelor.poslib.tasks.reports.CashReportDriverStartAsync;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentSettings;
import com.galmelor.poslib.views.CircularImageView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ChatActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ItemIngredientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ItemMultipleIngredientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ItemRecommendationsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PizzaActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.RefundableDepositActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.SplitOrdersPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.UsersPopupActivity;
import org.velterix.galmelor.activities.viewmodels.TMMainViewModel;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.CardConfirmationCopyDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ClientCallDialogFragment;
import org.velterix.galmelor.fragments.dialogs.CodeAssignDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ItemSizeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.SetItemPriceDialogFragment;
import org.velterix.galmelor.fragments.terminal.UpmenuAddIngredientsDialogFragment;
import org.velterix.galmelor.fragments.tm.TMMainFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientDeliveryDetailsFragment;
import org.velterix.galmelor.interfaces.CheckTimeItemInterface;
import org.velterix.galmelor.interfaces.OnCodeAssignListener;
import org.velterix.galmelor.interfaces.OnDiscountAppliedListener;
import org.velterix.galmelor.interfaces.OnGetSafeFullOrderListener;
import org.velterix.galmelor.interfaces.OnGuestNumberListener;
import org.velterix.galmelor.interfaces.OnItemParameterChangeListener;
import org.velterix.galmelor.interfaces.OnItemSizeSelectedListener;
import org.velterix.galmelor.interfaces.OnMemberWeightAssigned;
import org.velterix.galmelor.interfaces.OnMenuItemSelectedListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderConfirmation;
import org.velterix.galmelor.interfaces.OnRemoveOrderItemListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderListener;
import org.velterix.galmelor.interfaces.OnRetrieveObjectByCodeFromScannerListener;
import org.velterix.galmelor.interfaces.emenu.EmenuAddIngredientsListener;
import org.velterix.galmelor.tasks.CodeAssignRequestTask;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardAddPointsAsyncTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardRevertPaymentAsyncTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBKDSUtils;
import org.velterix.galmelor.utils.PBUtils;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.CartItemIngredientTableWelroRia;
import org.welroria.generated.ClientTableWelroRia;
import org.welroria.generated.DisabledModuleTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;
import org.welroria.generated.UserRolesTableWelroRia;

/**
 * Implements many listener interfaces, so dialogs, background tasks and result callbacks all
 * report back into this one activity; nearly every callback finishes by recalculating or
 * refreshing the order through updateOrder.
 */
public class TMMainActivity extends BaseOrderActivity implements OnNotificationChangeState,
        OnRemoveOrderConfirmation, OnUserChangeListener, OnDiscountAppliedListener, OnItemSizeSelectedListener,
                                                                 CustomizeOrderItemIngredientsTask.OnGetOrderItemIngredientsTaskListener, OnItemParameterChangeListener, OnRetrieveObjectByCodeFromScannerListener,
                                                                 OnGetSafeFullOrderListener, OnCodeAssignListener, PickTimeDialogFragment.OnPickTimeListener,
        OnMenuItemSelectedListener, CheckTimeItemInterface, CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener, EmenuAddIngredientsListener, OnGuestNumberListener, OnRemoveOrderListener, OnMemberWeightAssigned,
                                                                 OnRemoveOrderItemListener {

    /**
     * Shows the current cashier's avatar through updateCashierButton; it is hidden for a van
     * seller.
     */
    @BindView(R.id.users_button)
    CircularImageView cashierImage;
    /**
     * Visible only while the communicator module is enabled; its icon follows the last
     * notification state.
     */
    @BindView(R.id.button_chat)
    ImageButton chatButton;
    @BindView(R.id.more)
    ImageView moreButton;
    /**
     * Built once in createMoreMenu; the visibility of its items is recomputed in onMoreClick each
     * time it is opened.
     */
    public PopupMenu moreMenu;
    /**
     * Inline overlay for the per-item quantity counter; handleMoreMenuItem opens it and
     * onClickListener closes it through its OK button or a tap on the overlay itself.
     */
    @BindView(R.id.dialog_quantity)
    View quantityDialog;
    @BindView(R.id.plus_button_quantity)
    ImageView quantityPlusButton;
    @BindView(R.id.label_quantity)
    TextView quantityLabel;
    @BindView(R.id.minus_button_quantity)
    ImageView quantityMinusButton;
    @BindView(R.id.ok_quantity)
    Button quantityOkButton;
    /**
     * Inline overlay for the serving-order counter, driven the same way as the quantity overlay.
     */
    @BindView(R.id.dialog_serving_order)
    View servingOrderDialog;
    @BindView(R.id.plus_button_serving_order)
    ImageView servingPlusButton;
    @BindView(R.id.label_serving_order)
    TextView servingLabel;
    @BindView(R.id.minus_button_serving_order)
    ImageView servingMinusButton;
    @BindView(R.id.ok_serving_order)
    Button servingOkButton;

    /**
     * Inline overlay for the guest-number counter, driven the same way as the quantity overlay.
     */
    @BindView(R.id.dialog_guest_no)
    View guestNoOrderDialog;
    @BindView(R.id.plus_button_guest_no)
    ImageView guestNoPlusButton;
    @BindView(R.id.label_guest_no)
    TextView guestNoLabel;
    @BindView(R.id.minus_button_guest_no)
    ImageView guestNoMinusButton;
    @BindView(R.id.ok_guest_no)
    Button guestNoOkButton;

    /**
     * Filter field for the menu; the search hardware key expands it and updateFilterText writes
     * into it.
     */
    @BindView(R.id.search_view)
    SearchView searchView;

    /**
     * Last state reported through onNotificationState; it is stored only while the chat button is
     * bound.
     */
    public NotificationState notificationState;
    /**
     * Set through setLoyaltyCardRevertPaymentAsyncTask and unsubscribed in onDestroy, so the task
     * stops calling back into a destroyed activity.
     */
    public LoyaltyCardRevertPaymentAsyncTask revertPaymentTask;
    /**
     * Set through setLoyaltyCardAddPointsAsyncTask and unsubscribed in onDestroy for the same
     * reason.
     */
    public LoyaltyCardAddPointsAsyncTask addPointsTask;
    /**
     * Read from the launching intent on a fresh start, or from saved state on restore. When true,
     * the cashier and chat buttons are hidden, back exits even with items in the order, and a paid
     * order is handed back to the caller.
     */
    public boolean vanSeller = false;
    /**
     * Created in onCreate, or found by tag after recreation; many methods dereference it without a
     * null check, so they rely on onCreate having completed.
     */
    public TMMainFragment tmMainFragment;
    /**
     * Set to true only after the exported receiver is registered at the end of onCreate, so the
     * early return on a menu-loading failure leaves it false.
     */
    private boolean globalReceiverRegistered = false;

    /**
     * The module check uses the app's current location, so the result changes when that location's
     * disabled-module list is reloaded.
     */
    private void updateChatButtonVisibility() {
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.communicator, getApp().getCurrentLocation())) {
            chatButton.setVisibility(View.VISIBLE);
        } else {
            chatButton.setVisibility(View.GONE);
        }
    }

    /**
     * When the extra says the order is already complete, it goes straight to onGetSafeFullOrder.
     * Otherwise a GetSafeFullOrderTask starts and calls back into onGetSafeFullOrder, which hides
     * the loading dialog. A request made while an earlier task is unfinished is dropped without a
     * message.
     */
    private void loadFullOrder(Intent data, Order order) {
        boolean fullOrder = data.getBooleanExtra("bundle_full_order", false);
        if (!fullOrder) {
            if (getGetSafeFullOrderTask() == null || (getGetSafeFullOrderTask() != null &&
                    getGetSafeFullOrderTask().isFinished())) {
                showLoadingDialog(null);
                GetSafeFullOrderTask task = new GetSafeFullOrderTask(order, getApp(), null);
                setGetSafeFullOrderTask(task);
                task.subscribe(TMMainActivity.this);
            }
        } else {
            onGetSafeFullOrder(order, null);
        }
    }

    /**
     * Result handler for the lock pattern shown before an order is removed; the user who drew the
     * pattern becomes the cashier credited with the removal.
     */
    private void handleRemoveOrderAuthorized(Intent data) {
        if (data == null) {
            return;
        }
        User user = (User) data.getSerializableExtra("user");
        onRemoveOrderConfirmed(user);
    }

    /**
     * Passed to openActivityForResult as the second handler next to handleRemoveOrderAuthorized;
     * it drops a refund note still attached to the current order.
     */
    private void removeRefundNote(Intent data) {
        if (getCurrentOrder() != null) {
            Note refundNote = getCurrentOrder().getRefundNote();
            if (refundNote != null) {
                getCurrentOrder().removeNote(refundNote);
            }
        }
    }

    /**
     * Called after the disabled-module list is reloaded, so every piece of module-dependent UI is
     * re-evaluated against the new list.
     */
    private void checkModules() {
        getTmMainFragment().getTmOrderFragment().checkOpenOrderModule();
        updateChatButtonVisibility();
        getTmMainFragment().getTmFunctionsFragment().refreshFilteredTypes();
    }

    /**
     * Handles three cases. An order chosen from previous orders is loaded in full and made
     * current. An order chosen from a table replaces the current one, and a non-empty current
     * order is held first so its items are not lost. Any other intent refreshes the screen only
     * when it refers to the order already open.
     */
    private void handleOrderIntent(Intent data) {
        if (data == null) {
            return;
        }

        // The ID is a key into the app's passable-object store, not a database ID.
        String orderId = data.getStringExtra("bundle_order_id");
        Order order = getApp().getPassableOrder(orderId);
        if (data.getAction() != null && data.getAction().equals("action_activity_previous_orders")) {
            // loadFullOrder may complete asynchronously, so the order is also made current right
            // away, and onGetSafeFullOrder replaces it once the full copy arrives.
            loadFullOrder(data, order);
            setCurrentOrder(order);
            updateOrder(false);
        } else if (data.getAction() != null && data.getAction().equals("order_selected_from_table")) {
            if (getCurrentOrder() != null && !getCurrentOrder().getOrderItems(true).isEmpty()) {
                holdCurrentOrder(false);
            }
            setCurrentOrder(order);
            // Unlike the other branches, this one passes true to updateOrder.
            updateOrder(true);
        } else if (getCurrentOrder() != null && getCurrentOrder().equals(order)) {
            setCurrentOrder(order);
            updateOrder(false);
        }
    }

    /**
     * Clicks are routed to handleMoreMenuItem, which always returns true.
     */
    public final void createMoreMenu() {
        moreMenu = new PopupMenu(this, moreButton);
        moreMenu.getMenuInflater().inflate(R.menu.tm_menu, moreMenu.getMenu());
        moreMenu.setOnMenuItemClickListener(this::handleMoreMenuItem);
    }

    /**
     * Runs only when a time-item code is pending, its overlay is showing and the new item is a
     * time item. The code is cleared from whatever item held it, assigned to this one and written
     * to the database, and the pending state is cleared so the next added item does not take the
     * same code.
     */
    public final void finishTimeItemAssignment(OrderItem orderItem) {
        if (getTimeItemCode() != null && getTimeItemView() != null && orderItem.isTimeItem()) {
            // The overlay was added straight to the WindowManager, so it must be removed there
            // too; removing it from the view tree would not work.
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(getTimeItemView());
            getCurrentOrder().clearAssignedCode(getTimeItemCode());
            orderItem.setAssignedCode(getTimeItemCode());
            // The update builder writes only the assigned_code column, not the whole row.
            WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
            builder.put("assigned_code", getTimeItemCode());
            orderItem.update(builder);
            setTimeItemCode(null);
            setTimeItemView(null);
        }
    }

    /**
     * Acts only when the activity registered under ComposeOrderActivity in the app's pool is a
     * TMMainActivity and it has a cashier. It then starts a cash report stamped with the deposit's
     * paid_at time. A non-zero default report type selects the cashier report; zero selects the
     * tablet report.
     */
    public final void handleRefundableDepositResult(Intent result) {
        BistroActivity lastActivity = getApp().getBistroActivity(ComposeOrderActivity.class);
        if (lastActivity instanceof TMMainActivity) {
            User cashier = lastActivity.getCurrentCashier();
            if (cashier != null && result.getExtras() != null) {
                long paidAt = result.getExtras().getLong("paid_at");
                if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0) {
                    CashReportStartAsync.startCashierReport(lastActivity.getApp(), lastActivity, cashier, paidAt);
                } else {
                    CashReportStartAsync.startTabletReport(paidAt, cashier, lastActivity.getApp());
                }
            }
        }
    }

    /**
     * Each case either opens one of the inline counter overlays, prefilled with the current value,
     * or delegates to another action. The method always returns true, so the popup treats every
     * click as handled.
     */
    public final boolean handleMoreMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.serving_queue:
                servingLabel.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
                servingOrderDialog.setVisibility(View.VISIBLE);
                break;
            case R.id.quantity:
                // The quantity is a double and is shown truncated: 2.5 appears as "2".
                quantityLabel.setText(String.format(Locale.getDefault(), "%d", (int) getOrderItemQuantity()));
                quantityDialog.setVisibility(View.VISIBLE);
                break;
            case R.id.trial_print:
                printTrialReceipt();
                break;
            case R.id.remove_order:
                getTmMainFragment().getTmOrderFragment().onClearOrder();
                break;
            // A deposit needs a cashier to attribute it to; the result is handled by
            // handleRefundableDepositResult.
            case R.id.refundable_deposit:
                if (getCurrentCashier() == null) {
                    showToast(R.string.bistro_toast_no_cashier, 2);
                } else {
                    Intent depositIntent = new Intent(this, RefundableDepositActivity.class);
                    prepareCurrentOrderToPass(depositIntent);
                    openActivityForResult(depositIntent, RefundableDepositActivity.class, this::handleRefundableDepositResult);
                }
                break;
            case R.id.guest_no:
                guestNoLabel.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
                guestNoOrderDialog.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * After the base class adds the item, the whole order is recalculated so the maximum-price
     * check sees the new total. If the limit is exceeded, null is returned and callers treat null
     * as that case. The time-item overlay is removed through runOnUiThread, which runs at once on
     * the main thread and posts otherwise.
     */
    @Override
    public OrderItem addItemToOrder(Item item, MealSize mealSize, double quantity, int servingOrder, int guestNo) {
        OrderItem orderItem = super.addItemToOrder(item, mealSize, quantity, servingOrder, guestNo);
        Calc.calculateOrder(getCurrentOrder());
        if (getCurrentOrder().isOrderMaxPriceExceeded(orderItem)) {
            showToast(R.string.max_price_exceeded, 2);
            return null;
        }
        runOnUiThread(() -> finishTimeItemAssignment(orderItem));
        // The customer display is notified only for an accepted item.
        CFDEvent.itemAdded(getCurrentOrder(), getApp());

        return orderItem;
    }

    /**
     * Confirmation from the remove-order dialog. When destroying this transaction needs
     * permission, a lock pattern is shown first and handleRemoveOrderAuthorized completes the
     * removal; otherwise the current cashier removes it directly.
     */
    @Override
    public void approve() {
        if (shouldAskForPermission("destroy", "Order", getCurrentOrder().getTransactionId())) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_clear_order), null, "destroy", "Order", getCurrentOrder().getTransactionId()),
                    LockPatternActivity.class, this::handleRemoveOrderAuthorized,
                    this::removeRefundNote);
        } else {
            onRemoveOrderConfirmed(getApp().getCurrentCashier());
        }
    }

    /**
     * The result depends on how many time items in the order still lack a code. With one, it takes
     * the code at once. With several, an overlay lets the user pick one, and the method returns
     * true. With none, it returns true only if the code is already held by an item in this order.
     */
    @Override
    public boolean assignTimeItem(String code) {
        Order.TimeItemCount count = getCurrentOrder().containsNotAssignedTimeItems();
        switch (count) {
            case one:
                getCurrentOrder().assignTimeItem(code);
                updateOrder(false);
                return true;
            case many:
                showTimeItemOverlay(code);
                return true;
            case none:
                return getCurrentOrder().hasAssignedTimeItem(code);
        }
        // Reached only when the count is none of the three handled values.
        return false;
    }

    /**
     * After a successful cashier login, the hold and pay requests carried by the intent are
     * replayed in that order; each flag is checked independently.
     */
    public final void handleCashierLoginResult(Intent data) {
        User user = (User) data.getSerializableExtra("bundle_user_popup_tab");
        updateCashier(user);
        if (data.getExtras() != null && data.getExtras().containsKey("action_hold_order") && data.getExtras().getBoolean("action_hold_order")) {
            tmMainFragment.getTmOrderFragment().onHoldButtonClick();
        }
        if (data.getExtras() != null && data.getExtras().containsKey("action_pay_order") && data.getExtras().getBoolean("action_pay_order")) {
            tmMainFragment.getTmOrderFragment().pay();
        }
    }

    /**
     * Posted with a one-second delay from onGetSafeFullOrder.
     */
    public final void showOrderOnCustomerDisplay() {
        CFDEvent.showOrder(getCurrentOrder(), getApp());
    }

    /**
     * An order that already has payments gets its own confirmation dialog. Otherwise a lock
     * pattern is required when removal needs permission, else a plain confirmation dialog is
     * shown. The quantity and serving-order counters reset even when order is null or while a
     * dialog is still pending.
     */
    public void clearOrder(final Order order) {
        if (order != null) {
            if (order.consistPayments()) {
                PBUtils.showRemoveOrderWithPaymentDialog(this, this);
            } else if (shouldAskForPermission("destroy", "Order", order.getTransactionId())) {
                openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_clear_order), null, "destroy", "Order", order.getTransactionId()),
                        LockPatternActivity.class, this::handleRemoveOrderAuthorized,
                        this::removeRefundNote);
            } else {
                PBUtils.showRemoveOrderDialog(this, this);
            }
        }
        resetQuantityAndServingOrder();
    }

    /**
     * Result of the set creator. Without an order-item ID the order is only refreshed. In
     * getUpMenuIds() mode the set goes to that handler. Otherwise the set is added, discounts and
     * prices are calculated, and recommendations, ingredient customisation and weighing are
     * started for the set and its members.
     */
    @Override
    public void createSet(Intent data) {
        if (data == null) {
            return;
        }
        String orderItemId = data.getStringExtra("bundle_order_item_id");
        if (orderItemId != null) {
            OrderItem orderItem = (OrderItem) getApp().getPassableBean(orderItemId);
            if (getUpMenuIds() != null) {
                PBActivityUtils.handleUpMenuItem(null, null, orderItem, this);
            } else {
                RecommendationSource recommendationSource = (RecommendationSource) data.getSerializableExtra("bundle_recommendation");
                getCurrentOrder().addOrderItem(orderItem);
                tmMainFragment.getTmOrderFragment().refreshDetails();
                // Items that already carry an automatic discount are not checked again, so a
                // discount is not applied twice.
                if (!orderItem.hasAutomaticDiscount()) {
                    checkAutomaticDiscount(orderItem, recommendationSource);
                }
                Calc.calculateOrder(getCurrentOrder());
                // On exceeding the maximum price the method returns before resetting quantity, so
                // the counters keep the values chosen for this item.
                if (getCurrentOrder().isOrderMaxPriceExceeded(orderItem)) {
                    showToast(R.string.max_price_exceeded, 2);
                    updateOrder(false);
                    tmMainFragment.getTmOrderFragment().refreshDetails();
                    return;
                }
                // Automatic recommendations apply to the sources normal and fromRecommendation,
                // but the recommendations popup opens only for normal, so a recommended item does
                // not reopen the popup.
                if (recommendationSource == RecommendationSource.normal || recommendationSource == RecommendationSource.fromRecommendation) {
                    PBDbUtils.addAutomaticRecommendations(orderItem, orderItem.getMealSize(), this, getCurrentOrder().getTarget());
                    if (recommendationSource == RecommendationSource.normal && PBDbUtils.hasPromosOrRecommendations(orderItem, orderItem.getMealSize(), getCurrentOrder().getTarget())) {
                        Intent itemRecommendationsIntent = new Intent(this, ItemRecommendationsActivity.class);
                        itemRecommendationsIntent.putExtra("parameter_order_item_served_order", getOrderItemServedOrder());
                        itemRecommendationsIntent.putExtra("parameter_order_item_guest_no", getOrderItemGuestNo());
                        prepareCurrentOrderToPass(itemRecommendationsIntent);
                        prepareBeanToPass(itemRecommendationsIntent, orderItem.getMealSize(), "bundle_meal_size_id", PBLCommunicationUtils.getPassMealSizeForRecommendations(orderItem.getMealSize().getId()));
                        prepareBeanToPass(itemRecommendationsIntent, orderItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
                        openActivityForResult(itemRecommendationsIntent, ItemRecommendationsActivity.class, result -> {
                        });
                    }
                }
                // The source check does not depend on the member, so for any other source every
                // iteration continues and no member gets automatic recommendations.
                for (OrderItem setMember : orderItem.getActiveSetMembers()) {
                    if (recommendationSource != RecommendationSource.normal && recommendationSource != RecommendationSource.fromRecommendation) {
                        continue;
                    }
                    PBDbUtils.addAutomaticRecommendations(setMember, setMember.getMealSize(), this, getCurrentOrder().getTarget());
                }
                // Weighable members open a weight dialog, whose result later reaches
                // onMemberWeight; other members go to onMemberWeight at once.
                boolean hasWeighableMember = false;
                // set members are handled from the last one
                for (OrderItem setMember : Lists.reverse(orderItem.getActiveSetMembers())) {
                    if (setMember.isWeighable()) {
                        PBActivityUtils.showWeightDialog(setMember, this, recommendationSource);
                        hasWeighableMember = true;
                        continue;
                    }
                    onMemberWeight(setMember, recommendationSource);
                }
                // Scale threads start once after the loop, for every selected scale, and only when
                // at least one member needs weighing.
                if (hasWeighableMember) {
                    for (Device scale : PBLDeviceUtils.getSelectedScale(getApp().getTerminalShortId())) {
                        PBLDeviceUtils.startDeviceThread(getApp(), scale);
                    }
                }
                updateOrder(false);
                CFDEvent.itemAdded(getCurrentOrder(), getApp());
                showToast(getString(R.string.tm_item_added, orderItem.getItemName()), 0);
            }
        } else {
            updateOrder(false);
        }
        // Only the quantity resets here; the serving order is kept for the next item.
        resetQuantity();
        refreshItemsCount();
    }

    /**
     * Result of item customisation. With no active items left, the serving order goes back to 1
     * for a fresh start; otherwise the keyboard is hidden.
     */
    @Override
    public void customizeOrderItem(Intent data) {
        if (data == null) {
            return;
        }
        updateOrder(true);
        if (!getCurrentOrder().hasActiveOrderItems()) {
            setOrderItemServedOrder(1);
        } else {
            hideKeyboard();
        }
        CFDEvent.showOrder(getCurrentOrder(), getApp());
        refreshItemsCount();
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public NotificationState getNotificationState() {
        return notificationState;
    }

    /**
     * The layout must be set before ButterKnife.bind further down. Ordering is deliberate:
     * receivers first, one-time initialisation, then fragment setup and the listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tm);
        handleCrashes();
        // The order receiver handles in-app broadcasts, so it is registered as not exported.
        if (orderReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_sync_device_new_held_order");
            intentFilter.addAction("action_sync_device_remove_order");
            intentFilter.addAction("action_sync_service_new_held_order");
            intentFilter.addAction("action_sync_service_remove_order");
            intentFilter.addAction("action_sync_activity_remove_order");
            intentFilter.addAction("action_sync_service_users");
            intentFilter.addAction("action_change_menu");
            intentFilter.addAction("action_reload_categories_and_items");
            intentFilter.addAction("action_show_alert_dialog");
            intentFilter.addAction("action_show_alert_dialog_fiscalization_unknown");
            intentFilter.addAction("action_show_alert_dialog_printing_errorn");
            intentFilter.addAction("action_disabled_module");
            intentFilter.addAction("action_update_order");
            intentFilter.addAction("action_reload_open_orders");
            intentFilter.addAction("action_weight");
            intentFilter.addAction("action_hold_order");
            intentFilter.addAction("action_scanned_object");
            intentFilter.addAction("action_sync_new_user_alerts");
            intentFilter.addAction("action_find_object_by_scanner_show_progress");
            intentFilter.addAction("action_find_object_by_scanner_hide_progress");
            intentFilter.addAction("action_reload_avatar");
            intentFilter.addAction("action_new_call_waiter");
            intentFilter.addAction("action_new_message");
            intentFilter.addAction("action_new_cart");
            intentFilter.addAction("action_new_kitchen_notification");
            intentFilter.addAction("action_pay_order_collective");
            intentFilter.addAction("action_refresh_target");
            intentFilter.addAction("action_new_reservation");
            intentFilter.addAction("action_new_reservation_online");
            intentFilter.addAction("notification_data");
            intentFilter.addAction("close_fiscal_daily_report");
            intentFilter.addAction("action_obdera_localhost_not_working");
            intentFilter.addAction("action_obdera_add_new");
            ContextCompat.registerReceiver(this, orderReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Full initialisation runs on a fresh start, or when device sync is not running. It starts
        // the KDSes, loads the menu and starts services.
        if (savedInstanceState == null || !SyncDevicesUtils.isRunning()) {
            getApp().runWrongVersionAlert();
            // init KDSes
            PBKDSUtils.startKDSes(getApp());
            try {
                // Without a menu the screen cannot work, so a failure logs the user out and
                // returns before the views are bound and the global receiver and EventBus are
                // registered.
                getApp().initMenu();
            } catch (Exception e) {
                Log.e(LOG_TAG, "error retrieving menu, logging out", e);
                finishLogout();
                return;
            }

            startServices();
            migrateTargetPreferences();
        }

        // Users are reloaded on every creation, including recreation after a configuration change.
        new LoadUsersTask(this, getApp().getTerminalShortId()).start();

        ButterKnife.bind(this);
        getApp().setListener(this);
        // Uses the same condition as the initialisation above, negated: only a restore while sync
        // is running reuses the fragment the FragmentManager kept; every other case builds a new
        // one.
        if (savedInstanceState != null && SyncDevicesUtils.isRunning()) {
            vanSeller = savedInstanceState.getBoolean("bundle_vanseller", false);
            tmMainFragment = (TMMainFragment) getSupportFragmentManager().findFragmentByTag(TMMainFragment.class.getSimpleName());
        } else {
            vanSeller = getIntent().getBooleanExtra("bundle_vanseller", false);
            // A van seller may arrive with a client already chosen; that client is applied as the
            // delivery client, and the current cashier is recorded as the driver with the
            // take-over time.
            if (vanSeller) {
                Client selectedClient = (Client) getIntent().getSerializableExtra("selected_client_id");
                if (selectedClient != null) {
                    ClientsPopupActivity.saveChangesOnOrderForClients(getApp(), getCurrentOrder(), selectedClient, selectedClient, null, null, null, null, Target.delivery);
                    User driver = getCurrentCashier();
                    if (driver != null) {
                        getCurrentOrder().setDriver(driver);
                        getCurrentOrder().setDriverTookAt(PBLDateUtils.getDate());
                    }
                }
            } else {
                // On the normal path, the terminal_mini module index is persisted into the stored
                // preferences.
                Preferences preferences = Preferences.getPreferences();
                if (preferences != null) {
                    preferences.setModule(Module.terminal_mini.getIndex()).persist();
                }
            }
            tmMainFragment = new TMMainFragment();
            // commitAllowingStateLoss lets the transaction go through even if state has already
            // been saved.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, tmMainFragment, TMMainFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            PBLPrinterUtils.createNovitusNEXTDevices(getApp());
        }

        if (vanSeller) {
            cashierImage.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
        } else {
            updateCashierButton();
            updateChatButtonVisibility();
        }

        createMoreMenu();
        getApp().setOnNotificationChangeState(this);
        // This receiver is exported, because the scanner's data broadcast comes from outside the
        // app.
        IntentFilter infoServiceFilter = new IntentFilter();
        infoServiceFilter.addAction("action_get_screenshot");
        infoServiceFilter.addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED");
        ContextCompat.registerReceiver(this, globalReceiver, infoServiceFilter, ContextCompat.RECEIVER_EXPORTED);
        globalReceiverRegistered = true;

        // Sticky events posted earlier are delivered on registration, so the card-confirmation
        // handlers can run straight after this line.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // The global receiver is unregistered only if onCreate got far enough to register it.
        // The order receiver is guarded by the same null check used when it was
        // registered.
        if (globalReceiverRegistered) {
            unregisterReceiver(globalReceiver);
            globalReceiverRegistered = false;
        }
        if (orderReceiver != null) {
            unregisterReceiver(orderReceiver);
        }
        if (revertPaymentTask != null) {
            revertPaymentTask.unsubscribe();
        }
        if (addPointsTask != null) {
            addPointsTask.unsubscribe();
        }
        try {
            // Runs only when the activity is really finishing, not recreating. The current order
            // must not yet be in the orders table, must have items, and the split popup must not
            // be open. Such an order is saved as removed by the cashier and sent with
            // SendOrderType.REMOVE.
            if (isFinishing() && getCurrentOrder() != null && !PBLDbUtils.isBeanPersisted("orders", getCurrentOrder()) &&
                    !getCurrentOrder().getOrderItems(true).isEmpty() && !getApp().isContainsActivity(SplitOrdersPopupActivity.class.getSimpleName())) {
                // order on terminal in not persisted + orderItems
                final Date now = PBLDateUtils.getDate();
                // Each item and each active set member is marked taken with no place type before
                // the order is persisted.
                for (OrderItem orderItem : getCurrentOrder().getOrderItems(true)) {
                    orderItem.setProgressStatus(ProgressStatus.taken);
                    orderItem.setPlaceType(PlaceType.none);
                    for (OrderItem orderItem1 : orderItem.getActiveSetMembers()) {
                        orderItem1.setProgressStatus(ProgressStatus.taken);
                        orderItem1.setPlaceType(PlaceType.none);
                    }
                }
                getCurrentOrder().setDeletedByUser(getCurrentCashier());
                getCurrentOrder().persistUserWhoRemovedToOrderItems(getCurrentCashier());
                PBLDbUtils.removeInvoiceFromOrder(getCurrentOrder());
                PBLUtils.setProgressStatus(getCurrentOrder());
                // An order number of -1 means none has been assigned yet; the creation time is
                // then taken from the first item's date, falling back to now.
                if (getCurrentOrder().getOrderNo() == -1) {
                    getCurrentOrder().setOrderNo(PBLDbUtils.getOrderNo());
                    getCurrentOrder().setCreatedAt(getCurrentOrder().getFirstOrderItemDate(now));
                }
                getCurrentOrder().setOrderItemsCount(getCurrentOrder().calcOrderItemsCount());
                if (getCurrentOrder().getBarcode() == null) {
                    getCurrentOrder().generateOrderBarcode(getApp());
                }
                if (getCurrentOrder().getSecondaryOrderNo() == -1) {
                    getCurrentOrder().setSecondaryOrderNo(this);
                }
                // One shared timestamp is used for the persist, the refund note and the removal
                // message, so they all carry the same time.
                PBLDbUtils.persistOrder(getCurrentOrder(), now);
                if (getCurrentOrder().getRefundNote() != null) {
                    getCurrentOrder().getRefundNote().persistWithTime(now);
                }
                sendOrderThread(getCurrentOrder(), SendOrderType.REMOVE, now, null, false);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
        getApp().setOnNotificationChangeState(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Two independent checks: a weight result is forwarded as a double, defaulting to 0 when
     * missing; a scanned object is looked up in the passable store. An unknown barcode type goes
     * to onNotRetrievedObject with the raw number; any other type goes to onRetrievedObject.
     */
    @Override
    public void onDeviceResult(String action, final Intent extras) {
        if (action.equals("action_weight")) {
            onRetrievedWeight(extras.getDoubleExtra("bundle_weight", 0d));
        }
        if (action.equals("action_scanned_object")) {
            if (extras.getExtras() != null && extras.getExtras().containsKey("bundle_scanned_object_id")) {
                ScannedBarcodeTypeContainer barcodeTypeContainer = (ScannedBarcodeTypeContainer) getApp().getPassableBean(extras.getExtras().getString("bundle_scanned_object_id"));
                if (barcodeTypeContainer != null) {
                    if (getApp().bistroActivityPoolContainsBistroActivity(SettingsActivity.class)) { //if barcode is scanned while SettingsActivity is open, that activity is finished and the scanned object is handled on TMMainActivity
                        SettingsActivity settingsActivity = getApp().getBistroActivity(SettingsActivity.class);
                        if (settingsActivity != null) {
                            settingsActivity.finish();
                        }
                    }
                    if (barcodeTypeContainer.getType() == ScannedBarcodeType.unknown) {
                        onNotRetrievedObject(barcodeTypeContainer.getNumber());
                    } else {
                        onRetrievedObject(barcodeTypeContainer.getType(), barcodeTypeContainer.getObject(), barcodeTypeContainer.getNumber());
                    }
                }
            }
        }
    }

    /**
     * Before anything is added, a global discount larger than the open base price with deposit
     * throws at once; for example, 60 against 50 throws and leaves the order unchanged. If the
     * recalculation after adding throws the same exception, the discount is deactivated, the order
     * recalculated, a toast shown and the exception rethrown, so the caller still sees the
     * failure.
     */
    @Override
    public void onDiscountAppliedToOrder(Order order, Discount discount, User user) {
        AppliedDiscount createdDiscount = PromoDiscountVerifier.createAppliedDiscount(discount, getCurrentOrder(), null, user);
        if (CalcHelper.getGlobalDiscountValue(order, createdDiscount) > CalcHelper.getBaseOpenPriceWithDeposit(order)) {
            throw new NegativeOrderValueException();
        }
        order.addAppliedDiscount(createdDiscount);
        try {
            updateOrder(false);
        } catch (NegativeOrderValueException e) {
            showToast(R.string.bistro_error_order_value_discount, 2);
            createdDiscount.setActive(false);
            updateOrder(false);
            throw e;
        }
        // The customer display shows the discount only on success.
        CFDEvent.showDiscount(order, getApp());
    }

    /**
     * Every active applied discount whose underlying discount equals the removed one is
     * deactivated, and the order is recalculated after each one.
     */
    @Override
    public void onDiscountRemovedFromOrder(final Order order, final Discount discount) {
        for (AppliedDiscount appliedDiscount : order.getActiveDiscounts()) {
            if (appliedDiscount.getDiscount().equals(discount)) {
                appliedDiscount.setActive(false);
                updateOrder(false);
            }
        }
        CFDEvent.showDiscount(order, getApp());
    }

    @Override
    public void onFailed() {
        PBActivityUtils.onCodeFailed(this);
    }

    /**
     * Callback of GetSafeFullOrderTask. For the same order, the full copy replaces the open one. A
     * different order is switched to only after the open one is held and sent to the kitchen, and
     * taken over if another user owns it. With no open order it simply becomes current. A null
     * result only reloads the screen.
     */
    @Override
    public void onGetSafeFullOrder(final Order order, Bundle data) {
        if (order != null) {
            if (getCurrentOrder() != null && getCurrentOrder().equals(order)) {
                setCurrentOrder(order);
            } else if (getCurrentOrder() != null && !getCurrentOrder().equals(order)) {
                // hold current order
                setOrderItemServedOrder(1);

                final User cashier = getApp().getCurrentCashier();
                // Returns before the loading dialog is hidden and before any change, since holding
                // and taking over both need a cashier.
                if (cashier == null) {
                    showToast(R.string.bistro_toast_no_cashier, 2);
                    return;
                }

                if (!getCurrentOrder().getOrderItems(true).isEmpty()) {
                    final Date now = PBLDateUtils.getDate();
                    // A just-created order is put in the kitchen queue here; the predicted time is
                    // set to now only when no prediction type was chosen.
                    if (getCurrentOrder().getProgressStatus().equals(ProgressStatus.created)) {
                        getCurrentOrder().setKitchenStartedAt(now);
                        if (getCurrentOrder().getPredictionType() == null) {
                            getCurrentOrder().setPredictedAt(now);
                        }
                        getCurrentOrder().setProgressStatus(ProgressStatus.enqueued);
                    }
                    getCurrentOrder().setUpdatedAt(now);

                    // An order with no owner gets the cashier as both user and cashier before it
                    // is sent.
                    if (getCurrentOrder().getUser() == null) {
                        getCurrentOrder().setUser(cashier);
                        getCurrentOrder().setCashier(cashier);
                    }

                    // The kitchen-notification runnable runs before the HELD order is sent.
                    RunnableHolder runnableHolder = new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(getCurrentOrder(), false));
                    sendOrderThread(getCurrentOrder(), SendOrderType.HELD, now, runnableHolder, true);
                }

                // Ownership moves to the current cashier only when another user owns the order.
                if (!cashier.equals(order.getUser())) {
                    PBLDbUtils.takeoverOrder(cashier, order, true, getApp());
                }

                setCurrentOrder(order);
                // set view pager to proper tab
                getTmMainFragment().getmViewPager().setCurrentItem(1,
                        true);
            } else {
                setCurrentOrder(order);
            }

            reloadContent("action_activity_previous_orders", getCurrentOrder());
        } else {
            reloadContent(null, null);
        }
        hideLoadingDialog();
        // The display update is delayed by a second.
        getHandler().postDelayed(TMMainActivity.this::showOrderOnCustomerDisplay, 1000);
    }

    /**
     * Callback of CustomizeOrderItemIngredientsTask. For a normal item with promos or
     * recommendations the recommendations popup opens; otherwise set recommendations are checked.
     * Then, when there are ingredient groups, an ingredients popup is also opened; the
     * multi-ingredient version is used only when the item allows several and the ingredients
     * module is enabled.
     */
    @Override
    public void onGroupsLoaded(final OrderItem orderItem, HashMap<IngredientGroupsItem, List<Ingredient>> ingredientGroupMap, RecommendationSource recommendationSource) {
        if (recommendationSource == RecommendationSource.normal && PBDbUtils.hasPromosOrRecommendations(orderItem, orderItem.getMealSize(), getCurrentOrder().getTarget())) {
            Intent itemRecommendationsIntent = new Intent(this, ItemRecommendationsActivity.class);
            itemRecommendationsIntent.putExtra("parameter_order_item_served_order", getOrderItemServedOrder());
            itemRecommendationsIntent.putExtra("parameter_order_item_guest_no", getOrderItemGuestNo());
            prepareCurrentOrderToPass(itemRecommendationsIntent);
            prepareBeanToPass(itemRecommendationsIntent, orderItem.getMealSize(), "bundle_meal_size_id", PBLCommunicationUtils.getPassMealSizeForRecommendations(orderItem.getMealSize().getId()));
            prepareBeanToPass(itemRecommendationsIntent, orderItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
            openActivityForResult(itemRecommendationsIntent, ItemRecommendationsActivity.class, this::handleRecommendations, this::handleRecommendations);
        } else {
            checkItemSetRecommendations();
        }
        if (!ingredientGroupMap.isEmpty()) {
            if (orderItem.isMultipleIngredientsItem() && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {
                openMultipleIngredientPopup(orderItem);
                return;
            }
            Intent itemIngredientsIntent = new Intent(this, ItemIngredientsPopupActivity.class);
            prepareCurrentOrderToPass(itemIngredientsIntent);
            // The whole group-to-ingredients map travels as an intent extra.
            itemIngredientsIntent.putExtra("bundle_ingredients_group", ingredientGroupMap);
            prepareBeanToPass(itemIngredientsIntent, orderItem, "bundle_main_activity_item", PBLCommunicationUtils.getPassOrderItemToItemIngredients(orderItem.getId()));
            openActivityForResult(itemIngredientsIntent, ItemIngredientsPopupActivity.class, this::handleIngredients);
        }
    }

    public void handleIngredients(Intent data) {
        if (data != null && data.hasExtra("bundle_main_activity_item")) {
            String orderItemKey = data.getStringExtra("bundle_main_activity_item");
            if (orderItemKey != null) {
                // the passed item is only fetched, its value is not used
                getApp().getPassableBean(orderItemKey);
            }
        }
        // Ingredient changes affect price, so the order is recalculated and the display refreshed
        // whatever the popup returned.
        updateOrder(false);
        tmMainFragment.getTmOrderFragment().refreshDetails();
        CFDEvent.showOrder(getCurrentOrder(), getApp());
    }

    public void handleOpenPaymentFailure(Intent data) {
        updateOrder(false);
    }

    /**
     * Passes the fixed request code 9464 on to handleOpenClients.
     */
    public final void handleClientsResult(Intent data) {
        handleOpenClients(data, 9464);
    }

    @OnClick(R.id.imageview_hamburger_menu)
    public void onHamburgerMenuClick() {
        // Settings opens only if it is not already in the activity pool, so repeated taps do not
        // stack copies.
        if (!getApp().bistroActivityPoolContainsBistroActivity(SettingsActivity.class)) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            prepareCurrentOrderToPass(intent);
            openActivityForResult(intent, SettingsActivity.class, result -> {
            });
        }
    }

    /**
     * Used only in getUpMenuIds() mode. The cart item's stored ingredient rows are deleted and
     * rewritten from its current list, then the next queued item is handled. On a database failure
     * the error is logged and the queue does not advance.
     */
    @Override
    public void onIngredientsAdded(CartItem cartItem) {
        try {
            if (getUpMenuIds() == null) {
                return;
            }
            WelroRiaDatabaseHelper.getDB().delete("cart_items_ingredients", "cart_item_id='" + cartItem.getId().toString() + "'", null);
            CartItemIngredientTableWelroRia.persist(cartItem.getIngredients());
            PBActivityUtils.handleNextUpMenuItem(this);
        } catch (SQLException e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    /**
     * Called once a price is chosen for an item. A null result from addItemToOrder means the
     * maximum price was exceeded: a toast is shown and the method returns before the counters
     * reset. Otherwise exactly one follow-up runs: the ingredient task, the recommendations popup
     * or the set-recommendation check.
     */
    @Override
    public void onItemPriceSelected(Item item, MealSize mealSize, RecommendationSource source) {
        OrderItem orderItem = addItemToOrder(item, mealSize, getOrderItemQuantity(),
                getOrderItemServedOrder(), getOrderItemGuestNo());
        Calc.calculateOrder(getCurrentOrder());
        if (orderItem != null) {
            showToast(getString(R.string.tm_item_added, orderItem.getItemName()), 0);
            if (source == RecommendationSource.normal || source == RecommendationSource.fromRecommendation) {
                PBDbUtils.addAutomaticRecommendations(orderItem, mealSize, this, getCurrentOrder().getTarget());
            }
            // The ingredient task runs when a group has a minimum ingredient count or the item
            // asks about side dishes, and the ingredients module is enabled; it reports back
            // through onGroupsLoaded.
            if (orderItem.getItem() != null && (PBLDbUtils.hasGroupWithMinIngredients(orderItem) || orderItem.getItem().isAskAboutSideDish()) && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients,
                                getApp().getCurrentLocation())) {
                CustomizeOrderItemIngredientsTask task = new CustomizeOrderItemIngredientsTask(this, orderItem, source);
                getThreadPoolExecutor().execute(task);
            } else if (source == RecommendationSource.normal && PBDbUtils.hasPromosOrRecommendations(orderItem, mealSize, getCurrentOrder().getTarget())) {
                Intent itemRecommendationsIntent = new Intent(this, ItemRecommendationsActivity.class);
                itemRecommendationsIntent.putExtra("parameter_order_item_served_order", getOrderItemServedOrder());
                itemRecommendationsIntent.putExtra("parameter_order_item_guest_no", getOrderItemGuestNo());
                prepareCurrentOrderToPass(itemRecommendationsIntent);
                prepareBeanToPass(itemRecommendationsIntent, mealSize, "bundle_meal_size_id", PBLCommunicationUtils.getPassMealSizeForRecommendations(mealSize.getId()));
                prepareBeanToPass(itemRecommendationsIntent, orderItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
                openActivityForResult(itemRecommendationsIntent, ItemRecommendationsActivity.class, this::handleRecommendations,
                        this::handleRecommendations);
            } else {
                checkItemSetRecommendations();
            }
            // The automatic discount is checked after the follow-up has been started, and before
            // the order refresh.
            checkAutomaticDiscount(orderItem, source);
            updateOrder(true);
        } else {
            showToast(R.string.max_price_exceeded, 2);
            return;
        }
        resetQuantity();
        refreshItemsCount();
    }

    /**
     * Branches are tried in order: a pending scanned number starts code assignment; getUpMenuIds()
     * mode hands off the item; a weighable item starts the scales and opens the barcode dialog
     * without adding anything; a prompted-price item opens a price dialog and returns. Only the
     * last branch adds the item directly.
     */
    @Override
    public void onItemSizeSelected(Item item, MealSize mealSize) {
        if (getNumber() != null) {
            mealSize.setItem(item);
            setCodeAssignRequestTask(new CodeAssignRequestTask(mealSize, getNumber(), getApp()));
            // The request task calls back into onSuccess, onFailed or onConflict.
            showProgressLayout(null);
            getCodeAssignRequestTask().subscribe(TMMainActivity.this);
            if (getInfoView() != null) {
                // The overlay that showed the scanned number is removed and the number is cleared.
                runOnUiThread(() -> removeInfoViewForItemSize());
            }
        } else if (getUpMenuIds() != null) {
            PBActivityUtils.handleUpMenuItem(item, mealSize, null, this);
        } else if (item.isWeighable()) {
            List<Device> scales = PBLDeviceUtils.getSelectedScale(getApp().getTerminalShortId());
            for (Device scale : scales) {
                PBLDeviceUtils.startDeviceThread(getApp(), scale);
            }
            runOnUiThread(() -> showBarcodeScannerForItem(item, mealSize));
        } else if (item.isPromptPrice()) {
            setBistroDialogFragment(new SetItemPriceDialogFragment());
            Bundle data = new Bundle();
            data.putSerializable("bundle_item", item);
            data.putSerializable("bundle_meal_size", mealSize);
            data.putSerializable("bundle_recommendation", RecommendationSource.normal);
            getBistroDialogFragment().setArguments(data);
            getBistroDialogFragment().show(getSupportFragmentManager(), SetItemPriceDialogFragment.class.getSimpleName());
            // Returns before the counters reset; onItemPriceSelected adds the item and resets them
            // once a price is chosen.
            return;
        } else {
            OrderItem orderItem = addItemToOrder(item, mealSize, getOrderItemQuantity(),
                    getOrderItemServedOrder(), getOrderItemGuestNo());
            Calc.calculateOrder(getCurrentOrder());
            if (orderItem != null) {
                showToast(getString(R.string.tm_item_added, orderItem.getItemName()), 0);
                // In the direct path the source is always normal, so automatic recommendations are
                // added unconditionally.
                PBDbUtils.addAutomaticRecommendations(orderItem, mealSize, this, getCurrentOrder().getTarget());
                if (orderItem.getItem() != null && (PBLDbUtils.hasGroupWithMinIngredients(orderItem) || orderItem.getItem().isAskAboutSideDish()) && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients,
                                    getApp().getCurrentLocation())) {
                    CustomizeOrderItemIngredientsTask task = new CustomizeOrderItemIngredientsTask(this, orderItem, RecommendationSource.normal);
                    getThreadPoolExecutor().execute(task);
                } else if (PBDbUtils.hasPromosOrRecommendations(orderItem, mealSize, getCurrentOrder().getTarget())) {
                    Intent itemRecommendationsIntent = new Intent(this, ItemRecommendationsActivity.class);
                    itemRecommendationsIntent.putExtra("parameter_order_item_served_order", getOrderItemServedOrder());
                    itemRecommendationsIntent.putExtra("parameter_order_item_guest_no", getOrderItemGuestNo());
                    prepareCurrentOrderToPass(itemRecommendationsIntent);
                    prepareBeanToPass(itemRecommendationsIntent, mealSize, "bundle_meal_size_id", PBLCommunicationUtils.getPassMealSizeForRecommendations(mealSize.getId()));
                    prepareBeanToPass(itemRecommendationsIntent, orderItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
                    openActivityForResult(itemRecommendationsIntent, ItemRecommendationsActivity.class, this::handleRecommendations,
                            this::handleRecommendations);
                } else {
                    checkItemSetRecommendations();
                }
                checkAutomaticDiscount(orderItem, RecommendationSource.normal);
                updateOrder(true);
            } else {
                showToast(R.string.max_price_exceeded, 2);
                return;
            }
        }
        resetQuantity();
        refreshItemsCount();
    }

    /**
     * Runs for each set member after weighing, or at once when it needs no weight. It uses the
     * same ingredient and recommendations check as a single item, but with no set-recommendation
     * fallback, and the recommendations result is ignored.
     */
    @Override
    public void onMemberWeight(OrderItem orderItem, RecommendationSource recommendationSource) {
        if (orderItem.getItem() != null && (PBLDbUtils.hasGroupWithMinIngredients(orderItem) || orderItem.getItem().isAskAboutSideDish()) && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients,
                            getApp().getCurrentLocation())) {
            CustomizeOrderItemIngredientsTask task = new CustomizeOrderItemIngredientsTask(this, orderItem, recommendationSource);
            getThreadPoolExecutor().execute(task);
        } else if (recommendationSource == RecommendationSource.normal && PBDbUtils.hasPromosOrRecommendations(orderItem, orderItem.getMealSize(), getCurrentOrder().getTarget())) {
            Intent itemRecommendationsIntent = new Intent(this, ItemRecommendationsActivity.class);
            itemRecommendationsIntent.putExtra("parameter_order_item_served_order", getOrderItemServedOrder());
            itemRecommendationsIntent.putExtra("parameter_order_item_guest_no", getOrderItemGuestNo());
            prepareCurrentOrderToPass(itemRecommendationsIntent);
            prepareBeanToPass(itemRecommendationsIntent, orderItem.getMealSize(), "bundle_meal_size_id", PBLCommunicationUtils.getPassMealSizeForRecommendations(orderItem.getMealSize().getId()));
            prepareBeanToPass(itemRecommendationsIntent, orderItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
            openActivityForResult(itemRecommendationsIntent, ItemRecommendationsActivity.class, result -> {
            });
        }
    }

    /**
     * Item visibility is recomputed every time the menu opens, because printers, modules and the
     * current page can change. Remove order appears only on page 1.
     */
    @OnClick(R.id.more)
    public void onMoreClick() {
        moreMenu.getMenu().findItem(R.id.trial_print).setVisible(PBLPrinterUtils.isTrialPrinterPresent(getApp()));
        moreMenu.getMenu().findItem(R.id.remove_order).setVisible(getTmMainFragment().getmViewPager().getCurrentItem() == 1);
        moreMenu.getMenu().findItem(R.id.serving_queue).setVisible(PBLUtils.isModuleEnabled(DisabledModule.ModuleType.serving_order, getApp().getCurrentLocation()));
        moreMenu.getMenu().findItem(R.id.guest_no).setVisible(PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, getApp().getCurrentLocation()));
        moreMenu.getMenu().findItem(R.id.refundable_deposit).setVisible(PBLUtils.isModuleEnabled(DisabledModule.ModuleType.refundable_deposits, getApp().getCurrentLocation()));
        moreMenu.show();
    }

    /**
     * The state is saved and the icon change is posted through the activity's handler; nothing is
     * stored before the chat button is bound.
     */
    @Override
    public void onNotificationState(final NotificationState state, boolean withInfo) {
        if (chatButton != null) {
            notificationState = state;
            getHandler().post(() -> updateChatNotificationState(state, withInfo));
        }
    }

    /**
     * The extra toast appears only when asked for and the state is yours.
     */
    public final void updateChatNotificationState(NotificationState state, boolean withInfo) {
        chatButton.setImageResource(state.getConnectionTMIcon());
        if (withInfo && state == NotificationState.yours) {
            showToast(R.string.chat_info_about_yours, 3);
        }
    }

    /**
     * Parameter names map onto the three counters; unknown names are ignored. Serving order and
     * guest number are truncated to int, so 2.7 becomes 2.
     */
    @Override
    public void onParameterChanges(String parameterName, double parameterValue) {
        switch (parameterName) {
            case "parameter_order_item_quantity":
                setOrderItemQuantity(parameterValue);
                break;
            case "parameter_order_item_served_order":
                setOrderItemServedOrder((int) parameterValue);
                break;
            case "parameter_order_item_guest_no":
                setOrderItemGuestNo((int) parameterValue);
                break;
        }
    }

    @Override
    public void onRemoveOrderByOrderItem() {
        autoLogout();
    }

    /**
     * Without a cashier, nothing is removed. With items, removal is blocked for items paid with
     * points, and when shouldAddPaymentPoints returns true the flow stops there. Otherwise the
     * order is removed on the thread pool. The counters reset and the screen refreshes even when
     * there were no items.
     */
    @Override
    public void onRemoveOrderConfirmed(User cashier) {
        if (cashier == null) {
            showToast(R.string.bistro_toast_no_cashier, 2);
            return;
        }

        if (getCurrentOrder() != null && !getCurrentOrder().getOrderItems().isEmpty()) {
            // The owner is replaced only when one is already set.
            if (getCurrentOrder().getUser() != null) {
                getCurrentOrder().setUser(cashier);
            }
            if (getCurrentOrder().hasItemsWithPoints()) {
                showToast(R.string.loyalty_card_remove_items_with_discount, 2);
                return;
            }

            if (PBDbUtils.shouldAddPaymentPoints(getCurrentOrder(), getApp(), this, cashier)) {
                return;
            }

            showToast(R.string.bistro_toast_order_clear, 0);
            // The order is captured before the task is submitted, so the worker removes this order
            // even if the current order changes in the meantime.
            final Order currentOrder = getCurrentOrder();
            getThreadPoolExecutor().submit(() -> removeOrderAndNotifyKitchen(cashier, currentOrder));
        }
        resetQuantityAndServingOrder();
        removeOrderFromOpenOrders(getCurrentOrder(), false);
        updateOrder(true);
        reloadContent(null, getCurrentOrder());
    }

    /**
     * Runs on the thread pool. Each item and active set member gets the remove kitchen status; if
     * any of those calls returns true, a kitchen-notification runnable runs before the REMOVE
     * send. Finishes with autoLogout.
     */
    public final void removeOrderAndNotifyKitchen(User cashier, Order order) {
        order.setDeletedByUser(cashier);
        PBLDbUtils.removeInvoiceFromOrder(order);
        Date now = PBLDateUtils.getDate();
        boolean notifyKitchen = false;
        for (OrderItem orderItem : order.getOrderItems(true)) {
            if (orderItem.setKitchenStatus(KitchenStatus.remove, getApp(), now)) {
                notifyKitchen = true;
            }
            for (OrderItem setMember : orderItem.getActiveSetMembers()) {
                if (setMember.setKitchenStatus(KitchenStatus.remove, getApp(), now)) {
                    notifyKitchen = true;
                }
            }
        }
        order.persistUserWhoRemovedToOrderItems(cashier);
        if (notifyKitchen) {
            RunnableHolder runnableHolder = new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(order, true));
            sendOrderThread(order, SendOrderType.REMOVE, now, runnableHolder, true);
        } else {
            sendOrderThread(order, SendOrderType.REMOVE, now, null, true);
        }
        autoLogout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes sure the screen always has an order to add items to.
        if (getCurrentOrder() == null) {
            startNewOrder();
        }
        checkPermissions(null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back in onCreate when restoring while sync runs.
        outState.putBoolean("bundle_vanseller", vanSeller);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(CodeAssign codeAssign) {
        PBActivityUtils.onCodeSuccess(this);
    }

    /**
     * Starts a full-order load flagged as a takeover snapshot; its result arrives in
     * onGetSafeFullOrder. While an earlier load is unfinished, a failure toast is shown instead.
     */
    public void onTakeoverOrder(Order order) {
        if (getGetSafeFullOrderTask() == null || (getGetSafeFullOrderTask() != null &&
                getGetSafeFullOrderTask().isFinished())) {
            Bundle data = new Bundle();
            data.putBoolean("action_takeover_snapshot", true);
            GetSafeFullOrderTask task = new GetSafeFullOrderTask(order, getApp(), data);
            setGetSafeFullOrderTask(task);
            showLoadingDialog(getString(R.string.takeover_order_taking_over_info));
            task.subscribe(TMMainActivity.this);
        } else {
            showToast(R.string.takeover_order_taking_over_failure, 2);
        }
    }

    @Override
    public void onTimeSet(Date time, int timePickTime) {
        Order order = getCurrentOrder();
        order.setPredictedAt(time);
        order.setPredictionType(PredictionType.fixed);
        // The duration is in seconds from now: a time 15 minutes ahead gives (900000 ms) / 1000 =
        // 900; a time in the past gives a negative value.
        order.setPredictedDuration((time.getTime() - System.currentTimeMillis()) / 1000);
        updateOrder(false);
    }

    @Override
    public void onUserChange() {
        updateCashierButton();
    }

    /**
     * Started with startActivity, so no result callback comes back here.
     */
    @OnClick(R.id.users_button)
    public void onUserClick() {
        Intent usersActivity = new Intent(this, UsersPopupActivity.class);
        prepareCurrentOrderToPass(usersActivity);
        startActivity(usersActivity);
    }

    /**
     * The start_cashier_worktime permission is read from the user's first active role. If it is
     * missing, set to always confirm, or inactive, a lock pattern runs and
     * handleCashierLoginResult finishes the login. The hold, pay and add-card flags travel with
     * the pattern so they survive the round trip; otherwise the cashier logs in at once and hold
     * and pay are replayed here.
     */
    @Override
    public void logCashierDirectly(Intent data) {
        if (data == null) {
            return;
        }
        User user = (User) data.getSerializableExtra("user");
        TerminalPermission permission = PBLDbUtils.getPermission("start_cashier_worktime", "User",
                UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + user.getId().toString() + "\"", null));
        if (permission == null || permission.isAlwaysConfirm() || !permission.isActive()) {
            Intent openingIntent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_start_work_cashier), null, "start_cashier_worktime", "User");
            openingIntent.putExtra("work_type", WorkTime.WorkType.other);
            openingIntent.putExtra("bundle_user_popup_tab", user);
            if (data.getExtras() != null && data.getExtras().containsKey("action_hold_order") && data.getExtras().getBoolean("action_hold_order")) {
                openingIntent.putExtra("action_hold_order", true);
            }
            if (data.getExtras() != null && data.getExtras().containsKey("action_pay_order") && data.getExtras().getBoolean("action_pay_order")) {
                openingIntent.putExtra("action_pay_order", true);
            }
            if (data.getExtras() != null && data.getExtras().containsKey("action_add_card")) {
                openingIntent.putExtra("action_add_card", data.getExtras().getSerializable("action_add_card"));
            }
            openActivityForResult(openingIntent, LockPatternActivity.class, this::handleCashierLoginResult);
            return;
        }
        updateCashier(user);
        if (data.getExtras() != null && data.getExtras().containsKey("action_hold_order") && data.getExtras().getBoolean("action_hold_order")) {
            tmMainFragment.getTmOrderFragment().onHoldButtonClick();
        }
        if (data.getExtras() != null && data.getExtras().containsKey("action_pay_order") && data.getExtras().getBoolean("action_pay_order")) {
            tmMainFragment.getTmOrderFragment().pay();
        }
    }

    @Override
    public void openChat(Intent data) {
        if (data == null) {
            return;
        }
        String action = data.getAction();
        // Only the open-orders action opens a screen; the notification state is re-checked for the
        // current cashier in every case.
        if ("action_activity_chat_open_orders".equals(action)) {
            Intent intent = new Intent(this, TMOpenOrdersActivity.class);
            intent.setAction("action_activity_previous_orders");
            prepareCurrentOrderToPass(intent);
            intent.putExtra("bundle_open_carts", true);
            openActivityForResult(intent, TMOpenOrdersActivity.class, this::handlePrevOrders);
        }
        PBLUtils.checkNotificationStateForUser(getApp(), getCurrentCashier(), false);
    }

    /**
     * Does nothing until the main fragment exists. A takeover action returns early. Otherwise the
     * intent may open filtered open orders or refresh the client page, then switch to a passed
     * order. Request code 9520 replays hold, 9521 replays pay, and the functions page is
     * refreshed.
     */
    @Override
    public void openClients(Intent data, int requestCode) {
        if (tmMainFragment == null) {
            return;
        }
        if ("action_takeover_order".equals(data.getAction())) {
            handleTakeoverOrderIntent(data);
            return;
        } else if ("action_open_orders_client_filtered".equals(data.getAction())) {
            Intent intent = new Intent(this, TMOpenOrdersActivity.class);
            intent.putExtra("bundle_client_name", data.getStringExtra("bundle_client_name"));
            if (data.hasExtra("bundle_filter_client")) {
                intent.putExtra("bundle_filter_client",
                        data.getStringExtra("bundle_filter_client"));
            }
            intent.putExtra("bundle_open_orders", true);
            intent.setAction("action_activity_previous_orders");
            prepareCurrentOrderToPass(intent);
            openActivityForResult(intent, TMOpenOrdersActivity.class, this::handlePrevOrders);
        } else if ("action_activity_clients".equals(data.getAction())) {
            tmMainFragment.getTmOrderFragment().refreshPage(this);
            // While the caller dialog is showing, active clients whose phone matches the caller
            // number are looked up and passed to it as a stop_call container.
            BistroDialogFragment bistroDialogFragment = getBistroDialogFragment();
            if (bistroDialogFragment instanceof ClientCallDialogFragment) {
                final String phone = data.getStringExtra("caller_number");
                // quotes are doubled so the number stays inside the SQL literal
                final String escapedPhone = phone != null ? phone.replace("'", "''") : null;
                final List<Client> ownerClient =
                        ClientTableWelroRia.get("active=1 AND phone GLOB '" + escapedPhone + "'", null);
                ScannedBarcodeTypeContainer scannedBarcodeTypeContainer =
                        new ScannedBarcodeTypeContainer(ScannedBarcodeType.stop_call, ownerClient, phone);
                ((ClientCallDialogFragment) bistroDialogFragment).refresh(scannedBarcodeTypeContainer);
            }
        }
        if (data.hasExtra("bundle_order_id")) {
            String orderId = data.getStringExtra("bundle_order_id");
            setCurrentOrder(getApp().getPassableOrder(orderId));
        }
        if (requestCode == 9520) {
            tmMainFragment.getTmOrderFragment().onHoldButtonClick();
        }
        if (requestCode == 9521) {
            tmMainFragment.getTmOrderFragment().pay();
        }
        tmMainFragment.getTmFunctionsFragment().refreshContent();
    }

    public void openDelivery() {
        openClientsTab(TMClientDeliveryDetailsFragment.class.getSimpleName());
    }

    /**
     * Creates an order first when none exists, so there is always one to pass to the clients
     * screen.
     */
    public final void openClientsTab(String tab) {
        if (getCurrentOrder() == null) {
            startNewOrder();
        }
        Intent intent = new Intent(this, TMClientsActivity.class);
        prepareCurrentOrderToPass(intent);
        intent.putExtra("bundle_tab", tab);
        intent.putExtra("bundle_activity", TMMainActivity.class.getSimpleName());
        intent.setAction("action_activity_clients");
        openActivityForResult(intent, TMClientsActivity.class, this::handleClientsResult);
    }

    /**
     * A passed order is taken over through handlePrevOrders, and a showing code-assign dialog is
     * dismissed. The customer display shows the order only when it is not a loyalty-card order. A
     * scanned object carried by the intent is replayed through onDeviceResult.
     */
    @Override
    public void openLoyaltyCard(Intent data) {
        if (data == null) {
            return;
        }
        if (data.hasExtra("bundle_order_id")) {
            handlePrevOrders(data);
        }
        if (getBistroDialogFragment() instanceof CodeAssignDialogFragment) {
            getBistroDialogFragment().dismissAllowingStateLoss();
        }
        if (!getCurrentOrder().isLoyaltyCard()) {
            CFDEvent.showOrder(getCurrentOrder(), getApp());
        }
        if (tmMainFragment != null) {
            tmMainFragment.getTmFunctionsFragment().refreshContent();
        }
        if (data.hasExtra("bundle_scanned_object_id")) {
            onDeviceResult("action_scanned_object", data);
        }
    }

    public void openMultipleIngredientPopup(final OrderItem orderItem) {
        Intent intent = new Intent(this, ItemMultipleIngredientsPopupActivity.class);
        prepareCurrentOrderToPass(intent);
        prepareBeanToPass(intent, orderItem, "bundle_main_activity_item",
                PBLCommunicationUtils.getPassOrderItemToItemIngredients(orderItem.getId()));
        openActivityForResult(intent, ItemMultipleIngredientsPopupActivity.class, this::handleIngredients);
    }

    /**
     * Handles the payment screen's result. Takeover returns early; the client-filtered action
     * opens open orders but continues. A rest amount shows an overlay. The paid order becomes
     * current: a van seller returns it to the caller, and a non-open order is replaced by a new
     * one. Cash and driver reports may start, and the method ends with autoLogout.
     */
    @Override
    public void openPayment(Intent data) {
        if (data == null) {
            return;
        }

        if ("action_takeover_order".equals(data.getAction())) {
            handleTakeoverOrderIntent(data);
            return;
        } else if ("action_open_orders_client_filtered".equals(data.getAction())) {
            Intent intent = new Intent(this, TMOpenOrdersActivity.class);
            intent.putExtra("bundle_client_name", data.getStringExtra("bundle_client_name"));
            if (data.hasExtra("bundle_filter_client")) {
                intent.putExtra("bundle_filter_client",
                        data.getStringExtra("bundle_filter_client"));
            }
            intent.putExtra("bundle_open_orders", true);
            intent.setAction("action_activity_previous_orders");
            prepareCurrentOrderToPass(intent);
            openActivityForResult(intent, TMOpenOrdersActivity.class, this::handlePrevOrders);
        }

        if (data.hasExtra("payment_rest")) {
            showRestOverlay(data.getDoubleExtra("payment_rest", 0), true);
        }

        if (data.hasExtra("bundle_order_id")) {
            String orderId = data.getStringExtra("bundle_order_id");
            Order order = getApp().getPassableOrder(orderId);
            setCurrentOrder(order);
            // a van seller returns the paid order to the calling activity
            if (vanSeller) {
                Bundle bundle = new Bundle();
                prepareBeanToPass(bundle, order, "bundle_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), getClass().getSimpleName()));
                bundle.putSerializable("bundle_driver_schedule", getIntent().getSerializableExtra("bundle_driver_schedule"));
                finishWithResult(RESULT_OK, null, bundle);
                return;
            }
            // a paid order is done: the next item starts a new open order, as on the order screen
            if (order.getStatus() != Status.open) {
                startNewOrder();
            }
        }
        User cashier = getCurrentCashier();
        // A cashier report starts after payment only when the default report type is non-zero and
        // a cashier is logged in.
        if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0 && cashier != null) {
            CashReportStartAsync.startCashierReport(getApp(), getCurrentFragmentActivity(), cashier, System.currentTimeMillis());
        }
        updateOrder(true);
        resetQuantityAndServingOrder();
        refreshItemsCount();
        if (data.hasExtra("bundle_driver") && data.hasExtra("date")) {
            CashReportDriverStartAsync.startDriverReportOnline(getApp(), this, data.getLongExtra("date", PBLDateUtils.getDate().getTime()),
                    (User) data.getSerializableExtra("bundle_driver"));
        }
        autoLogout();
    }

    /**
     * Requires meal sizes mapped to the item. A pending scanned number takes priority and starts
     * code assignment. In getUpMenuIds() mode the overlay is re-added with new layout parameters,
     * since a view already in the WindowManager keeps its old ones. PizzaActivity then gets the
     * current serving order and quantity.
     */
    public void openPizzaModule(Item item) {
        if (item.hasMealSizesMapped()) {
            if (getNumber() != null) {
                setCodeAssignRequestTask(new CodeAssignRequestTask(item, getNumber(), getApp()));
                showProgressLayout(null);
                getCodeAssignRequestTask().subscribe(TMMainActivity.this);
                if (getInfoView() != null) {
                    runOnUiThread(() -> removeInfoViewForPizza());
                }
                return;
            } else if (getUpMenuIds() != null && getUpMenuView() != null) {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                WindowManager.LayoutParams layoutParams = PBDisplayUtils.getInfoButtonLayout(true);
                layoutParams.token = getWindow().getDecorView().getRootView().getWindowToken();
                wm.removeView(getUpMenuView());
                wm.addView(getUpMenuView(), layoutParams);
            }
            Intent intentForPizza = new Intent(TMMainActivity.this, PizzaActivity.class);
            intentForPizza.putExtra("pizza_item", item);
            intentForPizza.putExtra("pizza_serving_order", getOrderItemServedOrder());
            intentForPizza.putExtra("bundle_quantity_order_item", getOrderItemQuantity());
            intentForPizza.putExtra("bundle_recommendation", RecommendationSource.normal);
            prepareCurrentOrderToPass(intentForPizza);
            openActivityForResult(intentForPizza, PizzaActivity.class, this::handlePizza);
        } else {
            showToast(R.string.meal_sizes_not_mapped, 2);
        }
    }

    /**
     * Clearing the number makes the next selection take the normal path instead of code
     * assignment.
     */
    public final void removeInfoViewForPizza() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.removeView(getInfoView());
        setNumber(null);
        setInfoView(null);
    }

    /**
     * Checks run in order: without a cashier, the login pattern is shown; without a terminal short
     * ID, an error. With no order, or an order carrying a terminal short ID, splitting proceeds,
     * behind a lock pattern when permission is needed. An order with an empty terminal ID gets the
     * error.
     */
    public void openSplitOrder() {
        if (getApp().getCurrentCashier() == null) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_log_cashier), null, null, null),
                    LockPatternActivity.class, this::handleLogCashierDirectly);
        } else if (getApp().getTerminalShortId() == null || getApp().getTerminalShortId().isEmpty()) {
            showToast(R.string.error_terminal_id_short, 2);
        } else if (getCurrentOrder() == null || !getCurrentOrder().getTerminalShortId().isEmpty()) {
            if (shouldAskForPermission("split_order", "Order", null)) {
                openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_split_orders), null, "split_order", "Order"),
                        LockPatternActivity.class, this::handleSplitOrderAuthorized);
            } else {
                openSplitOrdersPopup();
            }
        } else {
            showToast(R.string.error_terminal_id_short, 2);
        }
    }

    public final void handleSplitOrderAuthorized(Intent data) {
        openSplitOrdersPopup();
    }

    public final void handleSplitOrdersResult(Intent data) {
        updateCashierButton();
    }

    /**
     * Collective orders cannot be split. The order is passed only when one exists; the result
     * refreshes the cashier button.
     */
    public final void openSplitOrdersPopup() {
        if (getCurrentOrder() != null && getCurrentOrder().isCollective()) {
            showToast(R.string.takeover_group_order_error_info, 2);
            return;
        }
        Intent intent = new Intent(this, SplitOrdersPopupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (getCurrentOrder() != null) {
            prepareCurrentOrderToPass(intent);
        }
        openActivityForResult(intent, SplitOrdersPopupActivity.class, this::handleSplitOrdersResult);
    }

    @Override
    public void openTables(Intent data) {
        handleOrderIntent(data);
        if (tmMainFragment !=null){
            tmMainFragment.getTmFunctionsFragment().refreshContent();
        }
    }

    public void payOrder() {
        if (tmMainFragment.getTmOrderFragment() != null) {
            tmMainFragment.getTmOrderFragment().pay();
        }
    }

    /**
     * Builds the payment settings for a loyalty-card payment and applies them to the current
     * order's user. The payment ID must be a valid UUID string, or UUID.fromString throws. The
     * paid amount is rounded to two decimals, half up: 12.345 becomes 12.35.
     */
    @Override
    public void paymentLoyaltyCard(Intent data) {
        if (data == null) {
            return;
        }
        UUID paymentId = UUID.fromString(data.getStringExtra("bundle_payment_id"));
        PaymentMethod paymentMethod = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.loyalty_card.name());
        BigDecimal paidAmount = BigDecimal.valueOf(data.getExtras().getDouble("bundle_amount_paid")).setScale(2, RoundingMode.HALF_UP);
        PaymentSettings paymentSettings = new PaymentSettings(paymentId, getCurrentOrder(),
                data.getExtras().getBoolean("bundle_full_paid"), paidAmount,
                BigDecimal.ZERO, paymentMethod);
        paymentSettings.setTrial(paymentMethod.isProbationaryOrder()).setLoyaltyCard((LoyaltyCard) data.getExtras().getSerializable("selected_loyalty_card"));
        PBLUtils.onPaymentTypeSelected(getCurrentOrder(), getCurrentOrder().getUser(), paymentSettings, this);
        updateOrder(false);
    }

    /**
     * Result of PizzaActivity. A delivery action opens the delivery tab first. The previous value
     * of the item and its set members is zeroed. In getUpMenuIds() mode the item goes to that
     * handler. Otherwise it is added only if no item with its ID is in the order yet; else the
     * order is just refreshed. The added toast appears in both cases.
     */
    @Override
    public void pizza(Intent data) {
        if (data == null) {
            return;
        }
        if (data.getAction() != null && data.getAction().equals("action_delivery")) {
            openDelivery();
        }
        tmMainFragment.getTmOrderFragment().refreshDetails();
        String orderItemId = data.getStringExtra("bundle_order_item_id");
        if (orderItemId != null) {
            OrderItem orderItem = (OrderItem) getApp().getPassableBean(orderItemId);
            orderItem.setPreviousValue(0);
            for (OrderItem setItem : orderItem.getActiveSetMembers()) {
                setItem.setPreviousValue(0);
            }

            if (getUpMenuIds() != null) {
                if (getUpMenuView() != null) {
                    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    WindowManager.LayoutParams layoutParams = PBDisplayUtils.getInfoButtonLayout(false);
                    layoutParams.token = getWindow().getDecorView().getRootView().getWindowToken();
                    wm.removeView(getUpMenuView());
                    wm.addView(getUpMenuView(), layoutParams);
                }
                PBActivityUtils.handleUpMenuItem(null, null, orderItem, this);
            } else {
                // The ID lookup prevents a second copy when the returned item is already in the
                // order.
                if (getCurrentOrder().getOrderItem(orderItem.getId(), false) == null) {
                    RecommendationSource recommendationSource = (RecommendationSource) data.getSerializableExtra("bundle_recommendation");
                    getCurrentOrder().addOrderItem(orderItem);
                    if (!orderItem.hasAutomaticDiscount()) {
                        checkAutomaticDiscount(orderItem, recommendationSource);
                    }
                    Calc.calculateOrder(getCurrentOrder());
                    if (getCurrentOrder().isOrderMaxPriceExceeded(orderItem)) {
                        showToast(R.string.max_price_exceeded, 2);
                        updateOrder(false);
                        tmMainFragment.getTmOrderFragment().refreshDetails();
                        return;
                    }

                    if (recommendationSource == RecommendationSource.normal || recommendationSource == RecommendationSource.fromRecommendation) {
                        PBDbUtils.addAutomaticRecommendations(orderItem, orderItem.getMealSize(), this, getCurrentOrder().getTarget());
                        if (recommendationSource == RecommendationSource.normal && PBDbUtils.hasPromosOrRecommendations(orderItem, orderItem.getMealSize(), getCurrentOrder().getTarget())) {
                            Intent itemRecommendationsIntent = new Intent(this, ItemRecommendationsActivity.class);
                            itemRecommendationsIntent.putExtra("parameter_order_item_served_order", getOrderItemServedOrder());
                            itemRecommendationsIntent.putExtra("parameter_order_item_guest_no", getOrderItemGuestNo());
                            // This extra is a boolean, though the same key carries a
                            // RecommendationSource elsewhere.
                            itemRecommendationsIntent.putExtra("bundle_recommendation", false);
                            prepareCurrentOrderToPass(itemRecommendationsIntent);
                            prepareBeanToPass(itemRecommendationsIntent, orderItem.getMealSize(), "bundle_meal_size_id", PBLCommunicationUtils.getPassMealSizeForRecommendations(orderItem.getMealSize().getId()));
                            prepareBeanToPass(itemRecommendationsIntent, orderItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
                            openActivityForResult(itemRecommendationsIntent, ItemRecommendationsActivity.class, this::handleRecommendations,
                                    this::handleRecommendations);
                        } else {
                            checkItemSetRecommendations();
                        }
                    } else {
                        checkItemSetRecommendations();
                    }
                    updateOrder(false);
                    CFDEvent.itemAdded(getCurrentOrder(), getApp());
                } else {
                    updateOrder(false);
                    tmMainFragment.getTmOrderFragment().refreshDetails();
                    CFDEvent.showOrder(getCurrentOrder(), getApp());
                }
            }
            showToast(getString(R.string.tm_item_added, orderItem.getItemName()), 0);
        }
        resetQuantity();
        refreshItemsCount();
        tmMainFragment.getTmOrderFragment().refreshDetails();
    }

    @Override
    public void prevOrders(Intent data) {
        if (data == null) {
            return;
        }
        handleTakeoverOrderIntent(data);
    }

    @Override
    public void printTestRecipe(Intent data) {
        if (data == null) {
            return;
        }
        User user = (User) data.getSerializableExtra("user");
        PBUtils.onPrintTestRecipeConfirmed(user, getApp(), getCurrentOrder());
    }

    /**
     * An empty or missing order gets a toast, and a missing cashier gets the login pattern. A lock
     * pattern is needed only when permission is required and a trial receipt was already printed,
     * so the first trial print needs no extra approval.
     */
    public final void printTrialReceipt() {
        // check if order is not empty
        if (getCurrentOrder() == null || (getCurrentOrder() != null
                && getCurrentOrder().getOrderItems(true).size() == 0)) {
            showToast(R.string.bistro_toast_order_empty, 0);
        } else {
            if (getApp().getCurrentCashier() == null) {
                openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_log_cashier), null, null, null),
                        LockPatternActivity.class, this::handleLogCashierDirectly);
            } else {
                if (shouldAskForPermission("print_test_receipt", "Order", getCurrentOrder().getTransactionId()) && getCurrentOrder().isTrialAlreadyPrinted()) {
                    openActivityForResult(LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_print_test_recipe), null, "print_test_receipt", "Order", getCurrentOrder().getTransactionId()),
                            LockPatternActivity.class, this::handlePrintTestRecipe);
                } else {
                    PBUtils.onPrintTestRecipeConfirmed(getCurrentCashier(), getApp(), getCurrentOrder());
                }
            }
        }
    }

    @Override
    public void recommendations(Intent data) {
        checkItemSetRecommendations();
    }

    /**
     * Pushes the capped item count from getOrderItemsCount to the floating button on each menu
     * page that exists.
     */
    public void refreshItemsCount() {
        int numberCount = getOrderItemsCount();
        if (tmMainFragment.getTmMenuFragment() != null) {
            tmMainFragment.getTmMenuFragment().refreshFabCount(numberCount);
        }
        if (tmMainFragment.getTmMenuItemsFragment() != null) {
            tmMainFragment.getTmMenuItemsFragment().refreshFabCount(numberCount);
        }
    }

    /**
     * Dispatches on the broadcast or caller action, then refreshes the order with
     * updateOrder(true) whenever the main fragment is added. That refresh runs for every action,
     * including null.
     */
    @Override
    public void reloadContent(String action, Order openOrder) {
        if (action != null) {
            if (action.equals("action_reload_categories_and_items")) {
                Log.i("RELOAD categories", "reload");
                if (getTmMainFragment().getTmMenuFragment() != null) {
                    getTmMainFragment().getTmMenuFragment().restartLoader();
                }
                if (getTmMainFragment().getTmMenuItemsFragment() != null) {
                    getTmMainFragment().getTmMenuItemsFragment().restartLoader();
                }
            } else if (action.equals("action_activity_previous_orders") ||
                    action.equals("action_sync_device_new_held_order") ||
                    action.equals("action_sync_service_new_held_order")) {
                // A rejected order that is still open is dropped from open orders, and all three
                // counters go back to 1.
                if (getCurrentOrder() != null && getCurrentOrder().equals(openOrder) &&
                        getCurrentOrder().getStatus().equals(Status.rejected)) {
                    setOrderItemServedOrder(1);
                    setOrderItemQuantity(1);
                    setOrderItemGuestNo(1);
                    removeOrderFromOpenOrders(getCurrentOrder(), false);
                    updateOrder(true);
                }
            } else if ("action_activity_remove_order_from_orders".equals(action)) {
                getTmMainFragment().getTmOrderFragment().hideNote(true);
                getTmMainFragment().getTmOrderFragment().hideCollective(true);
            } else if (action.equals("action_sync_device_remove_order") ||
                    action.equals("action_sync_service_remove_order")) {
                // only the order refresh below
            } else if (action.equals("action_disabled_module")) {
                // The disabled-module list is reread from the database into the current location
                // before the dependent UI is re-checked.
                final List<DisabledModule> disabledModules = DisabledModuleTableWelroRia.getAll(null, 0, 0);
                getApp().getCurrentLocation().setDisabledModules(disabledModules);
                checkModules();
            } else if (action.equals("action_sync_service_users")) {
                new LoadUsersTask(this, getApp().getTerminalShortId()).start();
            } else if (action.equals("action_update_order")) {
                updateOrder(false);
            } else if (action.equals("action_reload_open_orders")) {
                compareProgressStatus(getCurrentOrder(), openOrder);
            } else if (action.equals("action_hold_order")) {
                // After a hold the screen moves on to a fresh order.
                startNewOrder();
                updateOrder(false);
            } else if (action.equals("action_reload_avatar")) {
                if (getTmMainFragment().getTmOrderFragment() != null && getTmMainFragment().getTmOrderFragment().isAdded()) {
                    getTmMainFragment().getTmOrderFragment().showLogo();
                }
            }
        }
        if (getTmMainFragment() != null && getTmMainFragment().isAdded()) {
            updateOrder(true);
        }
    }

    /**
     * Switches orders as handleOrderIntent decides, then holds the result unless the intent came
     * from previous orders.
     */
    @Override
    public void remindTablesFromHold(Intent data) {
        if (data == null) {
            return;
        }
        handleOrderIntent(data);
        if (!"action_activity_previous_orders".equals(data.getAction())) {
            tmMainFragment.getTmOrderFragment().holdOrder();
        }
    }

    /**
     * Same as remindTablesFromHold, but starts payment instead of holding.
     */
    @Override
    public void remindTablesFromPay(Intent data) {
        if (data == null) {
            return;
        }
        handleOrderIntent(data);
        if (!"action_activity_previous_orders".equals(data.getAction())) {
            tmMainFragment.getTmOrderFragment().onPayButtonPressed();
        }
    }

    public void resetQuantity() {
        setOrderItemQuantity(1d);
    }

    /**
     * The guest number is left untouched here.
     */
    public void resetQuantityAndServingOrder() {
        setOrderItemServedOrder(1);
        setOrderItemQuantity(1);
    }

    @Override
    public void setLoyaltyCardAddPointsAsyncTask(LoyaltyCardAddPointsAsyncTask task) {
        addPointsTask = task;
    }

    @Override
    public void setLoyaltyCardRevertPaymentAsyncTask(LoyaltyCardRevertPaymentAsyncTask task) {
        revertPaymentTask = task;
    }

    /**
     * Each printer returned is checked again for its selected flag before its add intent is sent.
     */
    @Override
    public void startServices() {
        super.startServices();
        List<Printer> printers = PBLPrinterUtils.retrieveSelectedPrinters(getApp());
        for (Printer printer : printers) {
            if (printer.isSelected()) {
                PBLPrinterUtils.sendAddPrinterIntent(getApp(), printer);
            }
        }
    }

    @Override
    public void updateCashier(User cashier) {
        super.updateCashier(cashier);
        updateCashierButton();
    }

    /**
     * Without a cashier, a null image path is passed for the user image type.
     */
    public void updateCashierButton() {
        User cashier = getApp().getCurrentCashier();
        if (cashier == null) {
            PBLDisplayUtils.displayImage(null, cashierImage, ImageType.USER, getApp());
        } else {
            PBLDisplayUtils.displayImage(cashier.getImageMediumPath(), cashierImage, ImageType.USER, getApp());
        }
    }

    @Override
    public void updateFilterText(String text) {
        // Passing true submits the query as well as setting it.
        getSearchView().setQuery(text, true);
    }

    /**
     * After the base update, both fragment pages and the item count are refreshed. The null checks
     * allow a call before the fragment is attached.
     */
    @Override
    public void updateOrder(final boolean sendRequest) {
        super.updateOrder(sendRequest);
        if (tmMainFragment != null && tmMainFragment.getTmFunctionsFragment() != null) {
            tmMainFragment.getTmFunctionsFragment().refreshContent();
        }
        if (tmMainFragment != null && tmMainFragment.getTmOrderFragment() != null) {
            tmMainFragment.getTmOrderFragment().refreshDetails();
        }
        refreshItemsCount();
    }

    @Override
    public TMMainViewModel getViewModel() {
        // ViewModelProvider returns the same TMMainViewModel instance for this activity on every
        // call, so each call does not create a new model.
        return new ViewModelProvider(this).get(TMMainViewModel.class);
    }

    /**
     * Shows the card-confirmation dialog, or updates it if already showing. The sticky event is
     * then removed so it is not delivered again on a later registration, such as after recreation.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(CopyCardConfirmationEvent event) {
        CardConfirmationCopyDialogFragment fragment =
                (CardConfirmationCopyDialogFragment) getSupportFragmentManager().findFragmentByTag(CardConfirmationCopyDialogFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = CardConfirmationCopyDialogFragment.newInstance(event.info, event.order);
            showDialogFragment(fragment, null);
        } else {
            fragment.setOrder(event.order);
            fragment.setPaymentTerminalInfo(event.info);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleInfoEvent(InfoEvent event) {
        showToast(event.stringId, event.toastType);
    }

    /**
     * Closes the card-confirmation dialog, if showing, once the copy has printed, and removes the
     * sticky event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(CopyCardConfirmationPrintedEvent event) {
        CardConfirmationCopyDialogFragment fragment =
                (CardConfirmationCopyDialogFragment) getSupportFragmentManager().findFragmentByTag(CardConfirmationCopyDialogFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onMenuItemSelected(AbstractBean bean) {
        onMenuItemSelected(bean, null, null);
    }

    @Override
    public void onMenuItemSelected(UUID id, View view) {
    }

    @Override
    public void onMenuItemLongClick(UUID id, View view) {

    }

    @Override
    public void onSetFilterText(String text) {

    }

    @Override
    public void onMenuItemLongClick(final AbstractBean item, View holder) {

    }

    @Override
    public void emenuSimpleAccess(Intent data) {
        updateOrder(false);
        if (tmMainFragment != null) {
            tmMainFragment.getTmFunctionsFragment().refreshContent();
        }
    }

    /**
     * The quantity is set only for this call and then put back to 1.
     */
    @Override
    public void onMenuItemSelected(AbstractBean abstractBean, MealSize mealSize, double quantity) {
        if (abstractBean != null) {
            setOrderItemQuantity(quantity);
            onMenuItemSelected(abstractBean, mealSize, null);
            setOrderItemQuantity(1);
            refreshItemsCount();
        }
    }

    @Override
    public void finishWithSetGuestNumber(int guestNumber) {
        getCurrentOrder().setGuestsNumber(guestNumber);
        updateOrder(true);
    }

    @Override
    public void finishWithoutSetGuestNumber() {

    }

    /**
     * Chat needs a logged-in cashier; the same handler runs for both result paths.
     */
    @OnClick(R.id.button_chat)
    public void openChat() {

        if (getCurrentCashier() != null) {
            openActivityForResult(null, ChatActivity.class, new Bundle(), this::handleOpenChat, this::handleOpenChat);
        } else {
            showToast(R.string.bistro_toast_no_cashier, 0);
        }
    }

    /**
     * Used only in getUpMenuIds() mode with a non-empty ID list. The overlay is re-added with new
     * layout parameters. With ingredient groups, a dialog lets the user add ingredients; without
     * any, the cart item's stored ingredient rows are deleted, the next item is handled and an
     * error toast is shown.
     */
    @Override
    public void onGroupsLoaded(CartItem cartItem, HashMap<IngredientGroupsItem, List<Ingredient>> ingredientGroupMap) {
        if (getUpMenuIds() == null || getUpMenuIds().isEmpty()) {
            return;
        }

        if (getUpMenuView() != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = PBDisplayUtils.getInfoButtonLayout(false);
            layoutParams.token = getWindow().getDecorView().getRootView().getWindowToken();
            wm.removeView(getUpMenuView());
            wm.addView(getUpMenuView(), layoutParams);
        }

        if (!ingredientGroupMap.isEmpty()) {
            UpmenuAddIngredientsDialogFragment fragment = UpmenuAddIngredientsDialogFragment.newInstance(this, cartItem, ingredientGroupMap);
            fragment.show(getSupportFragmentManager(), UpmenuAddIngredientsDialogFragment.class.getSimpleName());
        } else {
            WelroRiaDatabaseHelper.getDB().delete("cart_items_ingredients", "cart_item_id='" + cartItem.getId().toString() + "'", null);
            PBActivityUtils.handleNextUpMenuItem(this);
            showToast(R.string.upmenu_error_ingredient, 2);
        }
    }

    public TMMainFragment getTmMainFragment() {
        return tmMainFragment;
    }

    @Override
    public void addItemToOrder(OrderItem orderItem) {
        getTmMainFragment().getTmOrderFragment().addItemToOrder(orderItem);
    }

    /**
     * Sums item quantities, then caps and truncates: 2.5 + 1 gives 3.5, shown as 3, and 120 is
     * shown as 99. With no order it returns 0.
     */
    public int getOrderItemsCount() {
        Order order = getCurrentOrder();
        double count = 0;
        if (order != null) {
            for (OrderItem orderItem : getCurrentOrder().getOrderItems(true)) {
                count = count + orderItem.getQuantity();
            }
            if (count > 99) {
                return 99;
            }
        }
        return (int) count;
    }

    /**
     * An Item loads its visible active sizes. A pizza goes to the pizza module. A time item uses
     * its first time size. Several sizes open the size dialog unless it is already showing, and
     * one size is picked at once. With zero sizes nothing happens. Any other bean is treated as a
     * set and resolved to its meal size.
     */
    @Override
    public void onMenuItemSelected(AbstractBean abstractBean, MealSize mealsize, View triggeredView) {
        if (abstractBean != null) {
            if (abstractBean instanceof Item) {
                Item item = (Item) abstractBean;
                item.setSizes(PBLDbGetOrder.getMealSizes("active=1 AND hide_on_menu=0 AND item_id = '" + abstractBean.getId() + "'"));
                if (item.isPizza()) {
                    openPizzaModule(item);
                } else {
                    if (mealsize == null) {
                        int numberOFSizes = item.getSizes().size();
                        if (item.isTimeItem()) {
                            onItemSizeSelected(item, item.getFirstTimeMealSize());
                        } else {
                            // The size dialog is not stacked: it opens only if no dialog with that
                            // tag is present.
                            if (numberOFSizes > 1) {
                                FragmentManager fm = getSupportFragmentManager();
                                if (fm.findFragmentByTag(ItemSizeDialogFragment.class.getSimpleName()) == null) {
                                    ItemSizeDialogFragment sizesDialogFragment = new ItemSizeDialogFragment();
                                    sizesDialogFragment.setTriggeredView(triggeredView);
                                    Bundle data = new Bundle();
                                    data.putSerializable("bundle_main_activity_item", abstractBean);
                                    sizesDialogFragment.setArguments(data);
                                    sizesDialogFragment.showNowAllowingStateLoss(fm, ItemSizeDialogFragment.class.getSimpleName());
                                    setBistroDialogFragment(sizesDialogFragment);
                                }
                            } else if (numberOFSizes == 1) {
                                onItemSizeSelected(item, item.getSortedSizes(true).get(0));
                            }
                        }
                    } else {
                        onItemSizeSelected(item, mealsize);
                    }
                }
            } else {
                // The set's meal size is looked up by set ID and active flag, narrowed to the
                // current menu when one is available. If the menu cannot be read, the error is
                // logged and the query runs without the menu filter.
                StringBuilder builder = new StringBuilder();
                builder.append("item_set_id").append("='").append(abstractBean.getId())
                        .append("' AND ").append("active").append("=1");
                try {
                    final UUID menuId = getApp().getCurrentMenu().getId();
                    builder.append(" AND ").append("menu_id").append("='").append(menuId).append("'");
                } catch (Exception e) {
                    Log.e(TMMainActivity.class.getSimpleName(), "error retrieving menu", e);
                }

                MealSize setMealSize = MealSizeTableWelroRia.getFirst(builder.toString(), null);
                if (getNumber() != null) {
                    // The item set is refreshed before code assignment so the request carries
                    // current data.
                    setMealSize.getItemSet().refresh();
                    setCodeAssignRequestTask(new CodeAssignRequestTask((CodeAssign) abstractBean, getNumber(), getApp()));
                    showProgressLayout(null);
                    getCodeAssignRequestTask().subscribe(TMMainActivity.this);
                    if (getInfoView() != null) {
                        runOnUiThread(() -> removeInfoViewForSet());
                    }
                } else if (PBActivityUtils.openSetCreator(setMealSize, this)) {
                    resetQuantity();
                }
            }
            refreshItemsCount();
        }
    }

    /**
     * Same removal as removeInfoViewForPizza, with the two clears in the other order.
     */
    public final void removeInfoViewForItemSize() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.removeView(getInfoView());
        setInfoView(null);
        setNumber(null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //handling NOVITUS NEXT hardware buttons on TM
        if (PBLUtils.isNovitusNext() && event.getDeviceId() == 1) {
            // Backspace, menu and enter return early, so those keys never reach the scanner buffer
            // below. Search and soft-right also run their action but fall through to normal
            // dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                // backspace is consumed while the search view is collapsed
                return searchView.isIconified() || super.dispatchKeyEvent(event);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                onHamburgerMenuClick();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Enter pays the current order.
                tmMainFragment.getTmOrderFragment().pay();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                // Page 2 of the pager is shown before the search view is expanded.
                tmMainFragment.getmViewPager().setCurrentItem(2, true);
                searchView.setIconified(false);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT) {
                onMoreClick();
            }
        }
        // Key events from real input devices (device ID other than -1) are collected for barcode
        // detection and still dispatched normally.
        if (event.getDeviceId() != -1) {
            ScanBarcodeContainer.addKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Wraps the item and size so the barcode dialog can add them once a code is read.
     */
    public final void showBarcodeScannerForItem(Item item, MealSize mealSize) {
        ItemWithSizeObject itemWithSizeObject = new ItemWithSizeObject(item, mealSize);
        PBActivityUtils.showBarcodeScannerDialog(itemWithSizeObject, this);
    }

    public final void removeInfoViewForSet() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.removeView(getInfoView());
        setInfoView(null);
        setNumber(null);
    }

    /**
     * Loads the passed order in full, but for a card-paid action only when it is the order already
     * open. With no passed order the screen reloads. If the intent says the opened order was
     * removed, the counters reset, the order leaves open orders and the screen refreshes.
     */
    public final void handleTakeoverOrderIntent(Intent data) {
        String orderId = data.getStringExtra("bundle_order_id");
        Order openedOrder = null;
        if (orderId != null) {
            openedOrder = getApp().getPassableOrder(orderId);
        }
        if (openedOrder != null) {
            if ("action_card_paid".equals(data.getAction())) {
                if (getCurrentOrder() != null && getCurrentOrder().equals(openedOrder)) {
                    loadFullOrder(data, openedOrder);
                }
            } else {
                loadFullOrder(data, openedOrder);
            }
        } else {
            reloadContent(null, null);
        }
        if (data.getBooleanExtra("bundle_opened_order_removed", false)) {
            setOrderItemServedOrder(1);
            setOrderItemQuantity(1);
            removeOrderFromOpenOrders(getCurrentOrder(), false);
            updateOrder(true);
            reloadContent(null, getCurrentOrder());
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while the order has items, except for a van seller.
        if (getCurrentOrder() != null && !getCurrentOrder().isOrderEmpty() && !vanSeller) {
            showToast(R.string.bistro_toast_order_not_empty_exit, 2);
        } else {
            finish();
        }
    }

    /**
     * One handler for all overlay controls. Quantity stays between 1 and 999; serving order and
     * guest number stay between 1 and 20. At a limit the label is still rewritten, so pressing
     * plus at 999 keeps 999. A tap on an overlay's background closes it.
     */
    public void onClickListener(View view) {
        if (view.equals(quantityOkButton)) {
            quantityDialog.setVisibility(View.GONE);
        } else if (view.equals(servingOkButton)) {
            servingOrderDialog.setVisibility(View.GONE);
        } else if (view.equals(guestNoOkButton)) {
            guestNoOrderDialog.setVisibility(View.GONE);
        } else if (view.equals(quantityPlusButton)) {
            if (getOrderItemQuantity() < 999) {
                setOrderItemQuantity(getOrderItemQuantity() + 1);
            }
            quantityLabel.setText(String.format(Locale.getDefault(), "%d", (int) getOrderItemQuantity()));
        } else if (view.equals(quantityMinusButton)) {
            if (getOrderItemQuantity() > 1) {
                setOrderItemQuantity(getOrderItemQuantity() - 1);
            }
            quantityLabel.setText(String.format(Locale.getDefault(), "%d", (int) getOrderItemQuantity()));
        } else if (view.equals(servingPlusButton)) {
            if (getOrderItemServedOrder() < 20) {
                setOrderItemServedOrder(getOrderItemServedOrder() + 1);
            }
            servingLabel.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
        } else if (view.equals(servingMinusButton)) {
            if (getOrderItemServedOrder() > 1) {
                setOrderItemServedOrder(getOrderItemServedOrder() - 1);
            }
            servingLabel.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
        } else if (view.equals(guestNoPlusButton)) {
            if (getOrderItemGuestNo() < 20) {
                setOrderItemGuestNo(getOrderItemGuestNo() + 1);
            }
            guestNoLabel.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
        } else if (view.equals(guestNoMinusButton)) {
            if (getOrderItemGuestNo() > 1) {
                setOrderItemGuestNo(getOrderItemGuestNo() - 1);
            }
            guestNoLabel.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
        } else if (view.equals(servingOrderDialog)) {
            servingOrderDialog.setVisibility(View.GONE);
        } else if (view.equals(quantityDialog)) {
            quantityDialog.setVisibility(View.GONE);
        } else if (view.equals(guestNoOrderDialog)) {
            guestNoOrderDialog.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConflict() {
        PBActivityUtils.onCodeConflict(this);
    }

    @Override
    public void disapprove() {
    }

    @Override
    public void onSetDiscount() {
    }

    @Override
    public void onDeactivated(CodeAssign codeAssign) {

    }

    public boolean isVanSeller() {
        return vanSeller;
    }

}
