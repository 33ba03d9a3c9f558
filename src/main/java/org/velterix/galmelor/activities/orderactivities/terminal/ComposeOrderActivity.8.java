package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.interfaces.OnConnectionChangeState;
import com.galmelor.poslib.interfaces.OnNotificationChangeState;
import com.galmelor.poslib.interfaces.OnUserChangeListener;
import com.galmelor.poslib.tasks.GetOpenOrdersTask;
import com.galmelor.poslib.tasks.reports.CashReportDriverStartAsync;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentSettings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.ComposeOrderViewModel;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.interfaces.CheckTimeItemInterface;
import org.velterix.galmelor.interfaces.CustomizableButtonHost;
import org.velterix.galmelor.interfaces.OnBackFromTableRemindDialogFragment;
import org.velterix.galmelor.interfaces.OnCodeAssignListener;
import org.velterix.galmelor.interfaces.OnDiscountAppliedListener;
import org.velterix.galmelor.interfaces.OnGetSafeFullOrderListener;
import org.velterix.galmelor.interfaces.OnGuestNumberListener;
import org.velterix.galmelor.interfaces.OnItemParameterChangeListener;
import org.velterix.galmelor.interfaces.OnItemSizeSelectedListener;
import org.velterix.galmelor.interfaces.OnKitchenSendListener;
import org.velterix.galmelor.interfaces.OnMemberWeightAssigned;
import org.velterix.galmelor.interfaces.OnMenuItemSelectedListener;
import org.velterix.galmelor.interfaces.OnRefreshedTerminalId;
import org.velterix.galmelor.interfaces.OnRefundNoteAdded;
import org.velterix.galmelor.interfaces.OnRemoveOrderConfirmation;
import org.velterix.galmelor.interfaces.OnRemoveOrderItemListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderListener;
import org.velterix.galmelor.interfaces.chat.OnLoadUserAlertsListener;
import org.velterix.galmelor.interfaces.emenu.EmenuAddIngredientsListener;
import org.velterix.galmelor.tasks.CodeAssignRequestTask;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.velterix.galmelor.tasks.orders.GetOpenOrdersCountTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBUtils;

public class ComposeOrderActivity extends BaseOrderActivity implements OnMenuItemSelectedListener,
        OnItemSizeSelectedListener, Constants, OnDiscountAppliedListener, OnUserChangeListener,
        PickTimeDialogFragment.OnPickTimeListener, OnGetSafeFullOrderListener,
        OnRefreshedTerminalId, GetOpenOrdersCountTask.OnGetOpenOrdersCountListener, OnItemParameterChangeListener,
        OnRemoveOrderConfirmation, CustomizableButtonHost, OnConnectionChangeState,
        CustomizeOrderItemIngredientsTask.OnGetOrderItemIngredientsTaskListener, OnBackFromTableRemindDialogFragment,
        OnRefundNoteAdded, OnLoadUserAlertsListener, OnNotificationChangeState, OnCodeAssignListener,
        OnKitchenSendListener, CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener, EmenuAddIngredientsListener, CheckTimeItemInterface, OnGuestNumberListener, OnRemoveOrderListener, OnMemberWeightAssigned, OnRemoveOrderItemListener {

    @BindView(R.id.item_serve_order) Button buttonItemServeOrder;

    @BindView(R.id.item_guest_no) Button buttonItemGuestNo;

    @BindView(R.id.item_quantity) Button buttonItemQuantity;

    // region Variables
    public GetOpenOrdersCountTask openOrdersCountTask;
    // endregion

    @Override
    public void openPayment(Intent intent) {
        if (intent == null) return;

        // A takeover result is handed over whole, and none of the resetting below runs for it.
        if("action_takeover_order".equals(intent.getAction())) {
            handlePrevOrders(intent);
            return;
        }

        if("action_open_orders_client_filtered".equals(intent.getAction())) {
            Intent openOrdersIntent = new Intent(this, OpenOrdersActivity.class);
            openOrdersIntent.putExtra("bundle_client_name", intent.getStringExtra("bundle_client_name"));
            openOrdersIntent.setAction("action_activity_previous_orders");

            if (intent.hasExtra("bundle_filter_client")) {
                openOrdersIntent.putExtra("bundle_filter_client", intent.getStringExtra("bundle_filter_client"));
            }

            openOrdersIntent.putExtra("bundle_open_orders", true);

            prepareCurrentOrderToPass(openOrdersIntent);
            openActivityForResult(openOrdersIntent, OpenOrdersActivity.class, this::handlePrevOrders);

        }

        // After a payment, the serving order, quantity and guest number for the next item go back
        // to 1, and the buttons are set to match.
        setOrderItemServedOrder(1);
        setOrderItemQuantity(1.0);
        setOrderItemGuestNo(1);

        buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));
        buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
        // The "0.##" pattern drops a trailing zero and keeps at most two decimals, so 1.0 shows as
        // "1" and 0.333 shows as "0.33".
        buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));

        // Change left over from the payment is shown only when the payment screen reports it.
        if(intent.hasExtra("payment_rest")) {
            showRestOverlay(intent.getDoubleExtra("payment_rest", 0.0), true);
        }

        if (intent.hasExtra("bundle_order_id")) {
            String currentOrderId = intent.getStringExtra("bundle_order_id");
            setCurrentOrder(getApp().getPassableOrder(currentOrderId));
        }
        // start cashier report
        User cashier = getCurrentCashier();
        // A cashier report starts only when a cash report type is configured, meaning a non-zero
        // value, and a cashier is logged in.
        if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0 && cashier != null) {
            CashReportStartAsync.startCashierReport(getApp(), this, cashier, System.currentTimeMillis());
        }

        updateOrder(true);

        // A driver report needs both the driver and the date extras. The current date is the
        // fallback only if "date" has no long value.
        if(intent.hasExtra("bundle_driver") && intent.hasExtra("date")) {
            CashReportDriverStartAsync.startDriverReportOnline(getApp(), this,
                    intent.getLongExtra("date", PBLDateUtils.getDate().getTime()), (User) intent.getSerializableExtra("bundle_driver"));
        }

        autoLogout();
        // Clearing this flag after the result is handled lets the pay popup be opened again.
        setPayPopupActive(false);
    }

    public void openPizzaModule(Item item) {
        // A pizza item can be composed only once its meal sizes are mapped.
        if (item.hasMealSizesMapped()) {
            // When a number is pending, the item is assigned to that code through a task, and this
            // activity receives the result as a listener.
            if (getNumber() != null) {
                setCodeAssignRequestTask(new CodeAssignRequestTask(item, getNumber(), getApp()));
                showProgressLayout(null);
                getCodeAssignRequestTask().subscribe(this);

                if (getInfoView() != null) {
                    runOnUiThread(this::removeInfoViewAndNumber);
                    return;
                }
            } else {
                if (getUpMenuIds() != null && getUpMenuView() != null) {
                    runOnUiThread(this::repositionUpMenuView);
                }

                // Only one PizzaActivity is opened at a time. A second request while one is in the
                // pool is ignored.
                if (!getApp().bistroActivityPoolContainsBistroActivity(PizzaActivity.class)) {
                    Intent intent = new Intent(this, PizzaActivity.class);
                    intent.putExtra("pizza_item", item);
                    intent.putExtra("pizza_serving_order", getOrderItemServedOrder());
                    intent.putExtra("bundle_quantity_order_item", getOrderItemQuantity());
                    intent.putExtra("bundle_guest_no_order_item", getOrderItemGuestNo());
                    // Items from this path count as normal picks, which later lets pizza() open
                    // the recommendations screen for them.
                    intent.putExtra("bundle_recommendation", RecommendationSource.normal);

                    prepareCurrentOrderToPass(intent);
                    openActivityForResult(intent, PizzaActivity.class, this::handlePizza);
                }

            }
        } else {
            // This will be shown when meal sizes on pizza items are not mapped
            showToast(R.string.meal_sizes_not_mapped, 2);
        }
    }

    public void openPreorder() {
        openClientsPopup(5);
    }

    public void openSplitOrder() {

        // Without a cashier, login comes first, and its result is routed to the direct cashier
        // login handler.
        if(getApp().getCurrentCashier() == null) {
            Intent cashierLogin = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_log_cashier), null, null, null);
            openActivityForResult(cashierLogin, LockPatternActivity.class, this::handleLogCashierDirectly);
            return;
        }

        // Splitting needs a short terminal id on both the terminal and the current order.
        if(getApp().getTerminalShortId() == null || getApp().getTerminalShortId().isEmpty()) {
            showToast(R.string.error_terminal_id_short, 2);
            return;
        }

        if (getCurrentOrder() != null && getCurrentOrder().getTerminalShortId().isEmpty()) {
            showToast(R.string.error_terminal_id_short, 2);
            return;
        }

        if(getCurrentOrder() != null && getCurrentOrder().isCollective()) {
            showToast(R.string.takeover_group_order_error_info, 2);
            return;
        }

        // When the operation needs permission, the split popup opens only after the pattern check
        // succeeds.
        if(shouldAskForPermission("split_order", "Order", getString(R.string.pattern_operation_split_orders))) {
            Intent loginIntent = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_operation_split_orders),
                    null, "split_order", "Order",
                    getString(R.string.pattern_operation_split_orders));
            openActivityForResult(loginIntent, LockPatternActivity.class, this::openSplitOrdersPopup);
            return;
        }

        if(getCurrentOrder() != null && getCurrentOrder().isCollective()) {
            showToast(R.string.takeover_group_order_error_info, 2);
            return;
        }

        Intent splitOrderIntent = new Intent(this, SplitOrdersPopupActivity.class);
        splitOrderIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (getCurrentOrder() != null) {
            prepareCurrentOrderToPass(splitOrderIntent);
        }

        openActivityForResult(splitOrderIntent, SplitOrdersPopupActivity.class, this::dispatchSecondaryIntent);
    }

    @Override
    public void openTables(Intent intent) {
        if (intent == null) return;
        applyOpenTablesIntent(intent);
    }

    public void openTablesActivity(String action) {
        Bundle bundle = new Bundle();
        prepareCurrentOrderToPass(bundle);
        openActivityForResult(action, TablesPopupActivity.class, bundle, this::handleOpenTables);
    }

    public void openTakeout() {
        openClientsPopup(6);
    }

    public final void applyOpenTablesIntent(Intent intent) {
        if(intent != null) {
            String currentOrderId = intent.getStringExtra("bundle_order_id");

            Order order = getApp().getPassableOrder(currentOrderId);

            // Orders coming back from previous orders are shown without starting anything new,
            // hence updateOrder(false).
            if (intent.getAction() != null && intent.getAction().equals("action_activity_previous_orders")) {
                dispatchSafeFullOrder(intent, order);
                setCurrentOrder(order);
                updateOrder(false);
                return;
            }

            // Picking an order from a table puts the current order on hold first when it has
            // active items, so they are not lost when the selection replaces it.
            if (intent.getAction() != null && intent.getAction().equals("order_selected_from_table")) {
                if(getCurrentOrder() != null && getCurrentOrder().getOrderItems(true).size() > 0) {
                    holdCurrentOrder(false);
                }
                setCurrentOrder(order);
                updateOrder(true);
                return;
            }

            // For any other action, the screen refreshes only if the returned order is the one
            // already shown.
            if((getCurrentOrder() != null && getCurrentOrder().equals(order))) {
                setCurrentOrder(order);
                updateOrder(false);
            }
        }
    }

    public void pay() {

        if(getApp().getTerminalShortId() == null || getApp().getTerminalShortId().isEmpty()) {
            showToast(R.string.error_terminal_id_short, 2);
            return;
        }

        if (getCurrentOrder() != null && getCurrentOrder().getTerminalShortId().isEmpty()) {
            showToast(R.string.error_terminal_id_short, 2);
            return;
        }

        // Paying stops here once the order size limit is exceeded.
        if (PBActivityUtils.isOrderSizeExceeded(this)) return;

        // An order with no active items cannot be paid.
        if ((getCurrentOrder() == null || getCurrentOrder().getOrderItems(true).isEmpty())) {
            showToast(R.string.bistro_toast_order_empty, 2);
            return;
        }

        if(getApp().getCurrentCashier() == null) {
            Intent cashierLogin = LockPatternActivity.getOpeningIntent(this, getString(R.string.pattern_log_cashier), null, null, null);
            // This flag marks the login as part of paying an order.
            cashierLogin.putExtra("action_pay_order", true);
            openActivityForResult(cashierLogin, LockPatternActivity.class, this::handleLogCashierDirectly);
            return;
        }

        // When the kitchen send question applies, the dialog runs before payment instead of paying
        // at once.
        if (checkAskKitchenSend(getCurrentOrder())) {
            showKitchenSendAskDialog(2);
        } else {
            onPayButtonPressed();
        }
    }

    @Override
    public void paymentLoyaltyCard(Intent intent) {
        if (intent != null) {
            // The extra "bundle_payment_id" must hold a UUID string, because UUID.fromString
            // throws on null or on any other format.
            UUID paymentId = UUID.fromString(intent.getStringExtra("bundle_payment_id"));

            // With "bundle_order_id" present, the payment targets the order passed by id, which
            // may be a group order, and not the order on screen.
            if (intent.getExtras() != null && intent.hasExtra("bundle_order_id")) {
                String groupOrderId = intent.getStringExtra("bundle_order_id");
                Order order = getApp().getPassableOrder(groupOrderId);
                PaymentMethod paymentMethod =
                        PaymentMethod.getPaymentMethodForPaymentType(PaymentType.loyalty_card.name());
                // The paid amount travels as a double and becomes two-decimal money with half-up
                // rounding, so 0.125 becomes 0.13. No change amount is ever given for a loyalty
                // card payment.
                PaymentSettings paymentSettings = new PaymentSettings(paymentId, order, intent.getExtras().getBoolean("bundle_full_paid"),
                        new BigDecimal(intent.getExtras().getDouble("bundle_amount_paid")).setScale(2, RoundingMode.HALF_UP),
                        BigDecimal.ZERO, paymentMethod);

                // The trial flag is copied from the loyalty card payment method, so the payment is
                // treated as probationary exactly when that method is.
                paymentSettings.setTrial(paymentMethod.isProbationaryOrder())
                        .setLoyaltyCard((LoyaltyCard) intent.getExtras().getSerializable("selected_loyalty_card"));
                PBLUtils.onPaymentTypeSelected(order, order.getUser(), paymentSettings, this);
                updateOrder(false);
            } else {
                // Without an order id the payment goes to the current order, so getCurrentOrder()
                // must be non-null on this path.
                if (intent.getExtras() != null) {
                    PaymentMethod paymentMethod =
                            PaymentMethod.getPaymentMethodForPaymentType(PaymentType.loyalty_card.name());
                    BigDecimal paidValue = new BigDecimal(intent.getExtras().getDouble("bundle_amount_paid"))
                            .setScale(2, RoundingMode.HALF_UP);
                    PaymentSettings paymentSettings = new PaymentSettings(paymentId, getCurrentOrder(),
                            intent.getExtras().getBoolean("bundle_full_paid"), paidValue, BigDecimal.ZERO, paymentMethod);

                    paymentSettings.setTrial(paymentMethod.isProbationaryOrder())
                            .setLoyaltyCard((LoyaltyCard) intent.getExtras().getSerializable("selected_loyalty_card"));

                    PBLUtils.onPaymentTypeSelected(getCurrentOrder(), getCurrentOrder().getUser(), paymentSettings, this);
                    updateOrder(false);
                }
            }
        }
    }

    @Override
    public void pizza(Intent intent) {
        if (intent == null) return;
        if (intent.getAction() != null && intent.getAction().equals("action_delivery")) {
            openDelivery();
        }

        updateOrder(true);
        String passOrderItemKey = intent.getStringExtra("bundle_order_item_id");
        if (passOrderItemKey != null) {
            OrderItem orderItem = (OrderItem) getApp().getPassableBean(passOrderItemKey);
            // The previous value on the item and on each active set member is reset to zero, so
            // the new item counts as fully added.
            orderItem.setPreviousValue(0.0d);
            for (OrderItem orderItemSetItem : orderItem.getActiveSetMembers()) {
                orderItemSetItem.setPreviousValue(0.0d);
            }
            // When up-menu ids are set, the item goes to the up-menu handling instead of the
            // order.
            if (getUpMenuIds() != null) {
                PBActivityUtils.handleUpMenuItem(null, null, orderItem, this);
            } else if (getCurrentOrder().getOrderItem(orderItem.getId(), false) == null) {
                RecommendationSource recommendation = (RecommendationSource) intent.getSerializableExtra("bundle_recommendation");
                getCurrentOrder().addOrderItem(orderItem);
                // Automatic discounts are looked up only for items that have none yet, and before
                // the order is recalculated.
                if (!orderItem.hasAutomaticDiscount()) {
                    checkAutomaticDiscount(orderItem, recommendation);
                }
                Calc.calculateOrder(getCurrentOrder());
                // When the new item pushes the order past its maximum price, the user is warned
                // and the view is refreshed.
                if (getCurrentOrder().isOrderMaxPriceExceeded(orderItem)) {
                    showToast(R.string.max_price_exceeded, 2);
                    updateOrder(false);
                }
                if(((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null) {
                    ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().scrollToItem(orderItem.getId());
                }
                // Item-set recommendations come next for sources other than normal and
                // fromRecommendation.
                if (recommendation != RecommendationSource.normal && recommendation != RecommendationSource.fromRecommendation) {
                    checkItemSetRecommendations();
                } else {
                    PBDbUtils.addAutomaticRecommendations(orderItem, orderItem.getMealSize(), this, getCurrentOrder().getTarget());
                    // open recommendations
                    if (recommendation == RecommendationSource.normal && PBDbUtils.hasPromosOrRecommendations(orderItem, orderItem.getMealSize(), getCurrentOrder().getTarget())) {
                        Intent recommendationsIntent = new Intent(this, ItemRecommendationsActivity.class);
                        recommendationsIntent.putExtra("parameter_order_item_served_order", getOrderItemServedOrder());
                        recommendationsIntent.putExtra("parameter_order_item_guest_no", getOrderItemGuestNo());
                        prepareCurrentOrderToPass(recommendationsIntent);
                        prepareBeanToPass(recommendationsIntent, orderItem.getMealSize(), "bundle_meal_size_id", PBLCommunicationUtils.getPassMealSizeForRecommendations(orderItem.getMealSize().getId()));
                        prepareBeanToPass(recommendationsIntent, orderItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
                        // The same handler receives both outcomes of the recommendations screen.
                        openActivityForResult(recommendationsIntent, ItemRecommendationsActivity.class, this::handleRecommendations, this::handleRecommendations);
                    } else { //if there are no recommendations open item sets recommendations
                        checkItemSetRecommendations();
                    }
                }

            }
            updateOrder(false);
            CFDEvent.itemAdded(getCurrentOrder(), getApp());
            if(((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment() != null)
                ((ComposeOrderViewModel) bistroViewModel).getOrderDetailsFragment().scrollToItem(orderItem.getId());
        }
        // The quantity goes back to 1 after each pizza result, whether or not an item was added.
        setOrderItemQuantity(1.0);
        buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
    }

    @Override
    public void prevOrders(Intent intent) {
        if (intent != null) {
            String orderId = intent.getStringExtra("bundle_order_id");
            Order order = orderId != null ? getApp().getPassableOrder(orderId) : null;

            if (order != null) {
                // A card-paid result replaces the shown order only when it is the same order.
                // Other results always do.
                if ("action_card_paid".equals(intent.getAction())) {
                    if (getCurrentOrder() != null && getCurrentOrder().equals(order)) {
                        dispatchSafeFullOrder(intent, order);
                    }
                } else {
                    dispatchSafeFullOrder(intent, order);
                }
            } else {
                // A missing or unknown order id reloads the content instead.
                reloadContent(null, null);
            }

            // Removing the opened order resets the item defaults to 1 and takes the current order
            // out of the open orders list.
            if(intent.getBooleanExtra("bundle_opened_order_removed", false)) {
                setOrderItemServedOrder(1);
                setOrderItemQuantity(1.0);
                setOrderItemGuestNo(1);

                buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
                buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));
                buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));

                removeOrderFromOpenOrders(getCurrentOrder(), false);
                updateOrder(true);
                reloadContent(null, getCurrentOrder());
            }
        }
    }

    @Override
    public void printTestRecipe(Intent intent) {
        if (intent == null) return;
        // print test recipe for the current order
        User user = (User) intent.getSerializableExtra("user");
        PBUtils.onPrintTestRecipeConfirmed(user, getApp(), getCurrentOrder());
    }

    public final void startOrderFromIntent(Intent intent) {
        if (intent == null) return;
        String currentOrderId = intent.getStringExtra("bundle_order_id");
        if (currentOrderId != null) {
            setCurrentOrder(getApp().getPassableOrder(currentOrderId));
        }

        // A new order starts when nothing is loaded, when the loaded order has no active items, or
        // when an update is asked for.
        if ((getCurrentOrder() == null || getCurrentOrder().getOrderItems(true).isEmpty())
                || intent.getBooleanExtra("action_update_order", false)) {
            startNewOrder();
        }

        updateOrder(true);

        // The customer display is refreshed one second later, after the order view has been
        // updated.
        getHandler().postDelayed(this::showOrderOnCustomerDisplay2, 1000L);
    }

    public final void refreshModulesAndOrderSize(Intent intent) {
        checkModules();
        updateButtonBackgrounds();
        refreshOpenOrderSize();
    }

    @Override
    public void recommendations(Intent intent) {
        checkItemSetRecommendations();
    }

    @Override
    public void refreshOpenOrderSize() {
        // The previous count task is unsubscribed first, so only the newest count reaches this
        // listener.
        if (openOrdersCountTask != null) {
            openOrdersCountTask.unsubscribe();
        }
        // Empty lists and the "all" type count every open order, with no filter applied.
        openOrdersCountTask = new GetOpenOrdersCountTask(null, Collections.EMPTY_LIST, Collections.EMPTY_LIST, null, GetOpenOrdersTask.LongType.all, null);
        openOrdersCountTask.subscribe(this);
    }

    @Override
    public void refundNoteAdded(Order order, User user) {
        clearOrder(order);
    }

}
