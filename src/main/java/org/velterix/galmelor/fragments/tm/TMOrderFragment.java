/*
 * Drives the bill page of a terminal order screen: it shows the host activity's current order as a
 * list with price, note, client, recipient, predicted-time, pager and collective blocks, and turns
 * taps into hold, pay, clear and item-edit flows. The order itself is always read from
 * TMMainActivity, so every refresh re-reads whatever order the activity holds at that moment. Most
 * actions first pass a chain of guards (terminal id, wifi, empty order, logged cashier,
 * permission) and either stop with a toast or dialog, or open a lock pattern or popup activity
 * whose result callback hands the returned Intent back to a matching TMMainActivity handler. Item
 * removal shares the selectedOrderItem field across the adapter callback, the refund-note callback
 * and the lock-pattern callbacks, so it must be set before any of them run.
 */
package org.velterix.galmelor.fragments.tm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.RefundSettings;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ItemMultipleIngredientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PizzaActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.SetSummaryPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.UsersPopupActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.activities.tm.TMItemDetailsActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.tm.TMOpenOrdersActivity;
import org.velterix.galmelor.adapters.OrderDetailsAdapter;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.KitchenSendAskDialogFragment;
import org.velterix.galmelor.fragments.dialogs.OrderSizeExceededFragment;
import org.velterix.galmelor.fragments.dialogs.RefundDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RefundOrderItemDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TableRemindDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TaxesDialogFragment;
import org.velterix.galmelor.fragments.dialogs.tm.TMNoteDialogFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientCateringDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientDeliveryDetailsFragment;
import org.velterix.galmelor.interfaces.OnAddNoteListener;
import org.velterix.galmelor.interfaces.OnBackFromTableRemindDialogFragment;
import org.velterix.galmelor.interfaces.OnKitchenSendListener;
import org.velterix.galmelor.interfaces.OnOrderDetailsAdapterListener;
import org.velterix.galmelor.interfaces.OnOrderItemRemoveListener;
import org.velterix.galmelor.interfaces.OnRefundNoteAdded;
import org.velterix.galmelor.interfaces.OnRefundOrderItemNoteListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderConfirmation;
import org.velterix.galmelor.interfaces.OrderDetailsEventClickInterface;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBUtils;
import org.welroria.WelroRiaUpdateBuilder;

public class TMOrderFragment extends BistroFragment implements
        TMMainPagerInterface,
        OnRefundNoteAdded,
        OnRemoveOrderConfirmation,
        OnBackFromTableRemindDialogFragment,
        OnKitchenSendListener,
        OnOrderItemRemoveListener,
        OnOrderDetailsAdapterListener,
        OnRefundOrderItemNoteListener,
        OnAddNoteListener,
        OrderDetailsEventClickInterface {

    /**
     * View references filled by ButterKnife.bind in onCreateView; they are null until then, so
     * methods that touch them must not run before the view exists.
     */
    @BindView(R.id.current_order_items) RecyclerView recyclerView;
    @BindView(R.id.avatar_location) ImageView avatar;
    @BindView(R.id.price) TextView priceTextView;
    @BindView(R.id.current_order_note_block) RelativeLayout noteBlock;
    @BindView(R.id.current_order_collective_block) RelativeLayout collectiveBlock;
    @BindView(R.id.current_order_note) TextView noteInput;
    @BindView(R.id.current_order_client_block) RelativeLayout orderClientBlock;
    @BindView(R.id.current_order_client) TextView orderClientInput;
    @BindView(R.id.current_order_delivery_block) RelativeLayout orderRecipientBlock;
    @BindView(R.id.current_order_delivery) TextView orderRecipientInput;
    @BindView(R.id.current_order_predicted_time_block) RelativeLayout orderPredictedTimeBlock;
    @BindView(R.id.current_order_predicted_time) TextView orderPredictedTimeInput;
    @BindView(R.id.current_order_pager_block) RelativeLayout pagerBlock;
    @BindView(R.id.current_pager_label) TextView pagerInput;
    @BindView(R.id.btn_open_orders) View openOrdersButton;
    @BindView(R.id.btn_hold) View holdButton;

    /**
     * Holds the last dialog opened by showKitchenSendAskDialog, showTableRemindDialog or
     * isOrderSizeExceeded; it is overwritten each time and never cleared here.
     */
    public BistroDialogFragment currentDialogFragment;
    /**
     * Created in onCreateView with the order current at that moment; updateOrderDetails later
     * swaps its order through setOrder.
     */
    public OrderDetailsAdapter orderDetailsAdapter;
    /**
     * The order's own instance of the item being removed; set in onAttemptingRemoveOrderItem and
     * then read by onRefundNoteAdded, onRemoveItemAuthorized and onRemoveItemCancelled, which run
     * later through dialogs or activity results.
     */
    public OrderItem selectedOrderItem;

    /**
     * Plain cast of the hosting activity, so hosting this fragment in any other activity type
     * throws ClassCastException on the first call.
     */
    private TMMainActivity getTMMainActivity() {
        return (TMMainActivity) getBistroActivity();
    }

    // =========================================================================================
    // --------------------------------------- LIFECYCLE ---------------------------------------
    // =========================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any child fragment that sets a result under "action_refresh_content" makes the info
        // blocks redraw; the listener is bound to this fragment's lifecycle, so results arriving
        // while it is stopped are delivered when it starts again.
        getChildFragmentManager().setFragmentResultListener("action_refresh_content", this, this::onRefreshContentRequested);
    }

    /**
     * Ignores the request key and bundle; receiving the result is the only signal.
     */
    private void onRefreshContentRequested(String s, Bundle bundle) {
        refreshContent();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items inflated by the activity or other pages from adding up in the
        // toolbar each time this page builds its menu.
        menu.clear();
        inflater.inflate(R.menu.tm, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tmorder, container, false);
        ButterKnife.bind(this, rootView);

        // A vertical, non-reversed list, so the newest items appended by addItemToOrder sit at the
        // bottom that scrollToBottom targets.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false));
        orderDetailsAdapter = new OrderDetailsAdapter(getApp(), this, this, getTMMainActivity().getCurrentOrder());
        recyclerView.setAdapter(orderDetailsAdapter);

        noteInput.setOnClickListener(this::onNoteClick);
        orderClientInput.setOnClickListener(this::onClientClick);
        orderRecipientInput.setOnClickListener(this::onRecipientClick);
        orderPredictedTimeInput.setOnClickListener(this::onPredictedTimeClick);
        // refreshContent fills the info blocks, but only the price is set here, because
        // refreshDetails (which sets both) is not called during view creation.
        refreshContent();
        if (getCurrentOrder() != null) {
            priceTextView.setText(PBLStringUtils.getMoneyString(getCurrentOrder().getGrossPriceTotal(), getApp()));
        }
        showLogo();

        // Van sellers lose both buttons with GONE, so the layout closes the gap; other users go
        // through the module check, which uses INVISIBLE instead.
        if (getTMMainActivity().isVanSeller()) {
            openOrdersButton.setVisibility(View.GONE);
            holdButton.setVisibility(View.GONE);
        } else {
            checkOpenOrderModule();
        }

        return rootView;
    }

    // =========================================================================================
    // ---------------------------------------- ACTIONS ----------------------------------------
    // =========================================================================================

    public final void onNoteClick(View view) {
        // No order means there is nothing to annotate, so the toast is shown and no dialog or
        // login is opened.
        if (getTMMainActivity().getCurrentOrder() == null) {
            showToast(R.string.bistro_toast_order_empty, 0);
            return;
        }
        // With no cashier logged in at the app level, the lock pattern opens first; its result
        // only reaches handleLogCashierDirectly, so the user taps the note block again to
        // continue.
        if (getTMMainActivity().getApp().getCurrentCashier() == null) {
            Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getString(R.string.pattern_log_cashier), null, null, null);
            getTMMainActivity().openActivityForResult(intent, LockPatternActivity.class, this::onCashierLoggedForNote);
        } else {
            if (getCurrentCashier() != null) {
                // The note dialog goes on the child fragment manager, which is the manager whose
                // "action_refresh_content" results onCreate listens to.
                TMNoteDialogFragment noteDialog = new TMNoteDialogFragment();
                noteDialog.show(getChildFragmentManager(), TMNoteDialogFragment.class.getSimpleName());
            } else {
                // Fallback when the fragment-level cashier is null although the app reports one:
                // the users popup is opened with the current order passed along.
                Intent intent = new Intent(getTMMainActivity(), UsersPopupActivity.class);
                getTMMainActivity().prepareCurrentOrderToPass(intent);
                startActivity(intent);
            }
        }
    }

    public final void onClientClick(View view) {
        if (getTMMainActivity().getCurrentOrder() == null) {
            showToast(R.string.bistro_toast_order_empty, 0);
        } else {
            // Only the no-cashier case does something here, opening the cashier lock pattern; with
            // a cashier already logged in this click has no further effect.
            if (getApp().getCurrentCashier() == null) {
                Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getTMMainActivity().getString(R.string.pattern_log_cashier), null, null, null);
                getTMMainActivity().openActivityForResult(intent, LockPatternActivity.class, this::onCashierLoggedForClient);
            }
        }
    }

    public final void onRecipientClick(View view) {
        if (getTMMainActivity().getCurrentOrder() == null) {
            showToast(R.string.bistro_toast_order_empty, 0);
        } else {
            if (getApp().getCurrentCashier() == null) {
                Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getTMMainActivity().getString(R.string.pattern_log_cashier), null, null, null);
                getTMMainActivity().openActivityForResult(intent, LockPatternActivity.class, this::onCashierLoggedForRecipient);
            }
        }
    }

    public final void onPredictedTimeClick(View view) {
        // Only the empty-order toast is handled; a non-empty order leaves the click without an
        // action.
        if (getTMMainActivity().getCurrentOrder() == null) {
            getTMMainActivity().showToast(R.string.bistro_toast_order_empty, 0);
        }
    }

    @Override
    public void holdOrder() {
        // The reminders are checked in a fixed order (table, then delivery recipient, then
        // catering) and only the first that applies runs; code 1 tells each follow-up that the
        // interrupted action was holding, as opposed to 2 for paying.
        if (ComposeOrderActivity.checkTableRemind(getApp(), getCurrentOrder())) {
            showTableRemindDialog(1);
        } else if (ComposeOrderActivity.checkDeliveryRemind(getApp(), getCurrentOrder())) {
            openClientsActivity(1, OrderClient.OrderClientType.recipient);
        } else if (ComposeOrderActivity.checkCateringRemind(getCurrentOrder())) {
            openClientsActivity(1, OrderClient.OrderClientType.catering);
        } else {
            // The order is held only when no reminder applies; refreshDetails then redraws from
            // whatever order the activity switched to, and the cashier is logged out.
            getTMMainActivity().holdCurrentOrder(true);
            refreshDetails();
            getTMMainActivity().autoLogout();
        }
        // Runs after every branch, including the reminder branches, so quantity and serving order
        // are reset even when the hold is still pending.
        getTMMainActivity().resetQuantityAndServingOrder();
        getTMMainActivity().refreshItemsCount();
    }

    @Override
    public void onPayButtonPressed() {
        // One timestamp is read once and shared by the unpaid and account-status checks so both
        // judge the same moment.
        Date date = PBLDateUtils.getDate();
        // Guards run from billing state to device state to order state, and each failing guard
        // shows its own message and returns; for example a blocked account outside the ignore
        // window stops here even if wifi is also wrong.
        if (PBActivityUtils.isLocationUnpaid(getApp(), date)) {
            PBActivityUtils.showUnpaid(getTMMainActivity(), date);
            return;
        }
        // The constant is compared first, so a null account status simply counts as not blocked.
        if ("blocked".equals(getApp().getCurrentLocation().getAccountStatus()) &&
                !PBActivityUtils.isTimeToIgnoreAccountStatus(getApp(), date)) {
            PBActivityUtils.showBlockedLocation(getTMMainActivity(),
                            getString(R.string.error_location_unpaid),
                            getString(R.string.error_location_paid_payment_blocked_title));
            return;
        }
        if (getApp().getCurrentLocation().isForceBlocked()) {
            PBActivityUtils.showBlockedLocation(getTMMainActivity(),
                    getString(R.string.error_location_off), getString(R.string.error_location_off_title));
            return;
        }
        // The subscription-related block is tested before the plain terminal block because both
        // conditions share isTerminalBlocked, and only the more specific message should show when
        // the subscription flag is also set.
        if (getApp().getCurrentLocation().isTerminalBlocked() && getApp().getCurrentLocation().isTerminalBlockedThroughSubscription()) {
            PBActivityUtils.showBlockedLocation(getTMMainActivity(),
                    getString(R.string.error_terminal_blocked_through_subscription), getString(R.string.error_terminal_blocked_title));
            return;
        }
        if (getApp().getCurrentLocation().isTerminalBlocked()) {
            PBActivityUtils.showBlockedLocation(getTMMainActivity(),
                    getString(R.string.error_terminal_blocked), getString(R.string.error_terminal_blocked_title));
            return;
        }
        if (!PBLNetworkUtils.isCorrectWifi(getApp())) {
            PBUtils.showWifiAlertOrderDialog(getTMMainActivity(), PBLNetworkUtils.getWifiMessage(getApp()));
            return;
        }
        // getOrderItems(true) is the same list used by the hold and pay buttons, so an order with
        // no items under that filter counts as empty here.
        if (getCurrentOrder() == null || getCurrentOrder().getOrderItems(true).size() == 0) {
            showToast(R.string.bistro_toast_order_empty, 2);
            return;
        }

        User currentCashier = getApp().getCurrentCashier();
        if (currentCashier == null) {
            Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getString(R.string.pattern_log_cashier), null, null, null);
            // The extra marks the lock-pattern run as a pay attempt; after login the result goes
            // to handleLogCashierDirectly rather than straight to payPopup.
            intent.putExtra("action_pay_order", true);
            getTMMainActivity().openActivityForResult(intent, LockPatternActivity.class, this::onCashierLoggedForPayOrder);
        } else {
            payPopup(currentCashier);
        }
    }

    /**
     * A null order is ignored. Orders that already carry payments get their own removal dialog;
     * otherwise a permission rule on destroying this transaction decides between a lock pattern
     * and the plain removal dialog, and both dialogs call back into approve.
     */
    public void clearOrder(Order order) {
        if (order == null) return;
        if (order.consistPayments()) {
            PBUtils.showRemoveOrderWithPaymentDialog(getTMMainActivity(), this);
        } else if (shouldAskForPermission("destroy", "Order", order.getTransactionId())) {
            Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getString(R.string.pattern_operation_clear_order), null, "destroy", "Order", order.getTransactionId());
            // Cancelling the lock pattern runs onClearOrderRefundCancelled, which takes the refund
            // note back off the order so an aborted clear leaves no stray reason.
            openActivityForResult(intent, LockPatternActivity.class, this::onClearOrderAuthorized, this::onClearOrderRefundCancelled);
        } else {
            PBUtils.showRemoveOrderDialog(getTMMainActivity(), this);
        }
    }

    /**
     * Runs on the thread pool from onRemoveOrderConfirmed, so it must not touch views. It records
     * who deleted the order, drops its invoice, marks every item and every active set member as
     * removed in the kitchen with one shared timestamp, then sends a REMOVE update.
     */
    public final void clearOrderInBackground(Order order, User user) {
        order.setDeletedByUser(user);
        PBLDbUtils.removeInvoiceFromOrder(order);
        boolean itemWasRemoved = false;
        Date date = PBLDateUtils.getDate();
        for (OrderItem orderItem : order.getOrderItems(true)) {
            // setKitchenStatus reports whether the status changed; one true result, from an item
            // or a set member, is enough to require a kitchen notification.
            if (orderItem.setKitchenStatus(KitchenStatus.remove, getApp(), date)) {
                itemWasRemoved = true;
            }
            for (OrderItem orderSetMember : orderItem.getActiveSetMembers()) {
                if (orderSetMember.setKitchenStatus(KitchenStatus.remove, getApp(), date)) {
                    itemWasRemoved = true;
                }
            }
        }

        order.persistUserWhoRemovedToOrderItems(user);

        if (itemWasRemoved) {
            // When something was actually withdrawn from the kitchen, the notify runnable is
            // queued to run before the REMOVE send; otherwise the order is sent with no pre-step.
            RunnableHolder runnableHolder = new RunnableHolder().addPreRunnables(getTMMainActivity().getNotifyKitchenRunnable(order, true));
            getTMMainActivity().sendOrderThread(order, SendOrderType.REMOVE, date, runnableHolder, true);
        } else {
            getTMMainActivity().sendOrderThread(order, SendOrderType.REMOVE, date, null, true);
        }
        getTMMainActivity().autoLogout();
    }

    public void onRemoveOrderConfirmed(User user) {
        // A null user means no one authorized the removal, so the order stays untouched.
        if (user == null) {
            showToast(R.string.bistro_toast_no_cashier, 2);
            return;
        }
        if (getCurrentOrder() != null && !getCurrentOrder().getOrderItems().isEmpty()) {
            getTMMainActivity().showToast(R.string.bistro_toast_order_clear, 0);
            // The order's user is replaced only when one is already set; an order with no user
            // stays without one.
            if (getCurrentOrder().getUser() != null) getCurrentOrder().setUser(user);
            // Orders holding loyalty-point items stop here with a message, before the open-order
            // list is changed, so such an order is neither cleared nor removed.
            if (getCurrentOrder().hasItemsWithPoints()) {
                showToast(R.string.loyalty_card_remove_items_with_discount, 2);
                return;
            }
            // The order is captured in a local first because the lines below make the activity
            // switch orders; the background task must work on the order that was current at
            // confirmation.
            final Order currentOrder = getCurrentOrder();
            getThreadPoolExecutor().submit(() -> clearOrderInBackground(currentOrder, user));
        }
        // Runs for empty orders too, so an order with no items is still taken off the open orders
        // and the screen resets.
        getTMMainActivity().removeOrderFromOpenOrders(getCurrentOrder(), false);
        getTMMainActivity().updateOrder(true);
        getTMMainActivity().resetQuantityAndServingOrder();
        getTMMainActivity().refreshItemsCount();
        refreshDetails();
    }


    public void openPayPopup() {
        // A collective (group) order cannot be paid as one here; it is turned into a normal order
        // and the user is told why.
        if (getCurrentOrder().isCollective()) {
            getCurrentOrder().setCollective(false);
            showToast(R.string.takeover_group_order_info_info, 2);
        }

        // Totals are recalculated before the order is passed on, so the payment screen and the
        // customer display tip both see current amounts.
        Calc.calculateOrder(getCurrentOrder());

        Intent intent = new Intent(getTMMainActivity(), PaymentActivity.class);
        intent.putExtra("bundle_vanseller", getTMMainActivity().isVanSeller());
        if (getCurrentOrder() != null) {
            getTMMainActivity().prepareCurrentOrderToPass(intent);
        }

        CFDEvent.showTip(getCurrentOrder(), getApp());
        // Success and failure results go to separate activity handlers, handleOpenPayment and
        // handleOpenPaymentFailure.
        getTMMainActivity().openActivityForResult(intent, PaymentActivity.class, this::onPaymentOpened, this::onPaymentFailed);
    }

    public void payPopup(User user) {
        // When PBLDateUtils.isOldDate() is false a time alert is shown and nothing about the order
        // changes, not even the cashier.
        if (!PBLDateUtils.isOldDate()) {
            BaseOrderActivity.runTimeAlert(getApp());
            return;
        }

        // The paying user becomes both cashier and user of the order before any reminder or
        // payment screen reads it.
        getCurrentOrder().setCashier(user);
        getCurrentOrder().setUser(user);

        // Same reminder order as holdOrder, but with action code 2 so the follow-up resumes
        // paying; collective orders get a dedicated dialog before the normal payment popup.
        if (ComposeOrderActivity.checkTableRemind(getApp(), getCurrentOrder())) {
            showTableRemindDialog(2);
        } else if (ComposeOrderActivity.checkDeliveryRemind(getApp(), getCurrentOrder())) {
            openClientsActivity(2, OrderClient.OrderClientType.recipient);
        } else if (ComposeOrderActivity.checkCateringRemind(getCurrentOrder())) {
            openClientsActivity(2, OrderClient.OrderClientType.catering);
        } else if (getCurrentOrder().isCollective()) {
            PBUtils.showCollectivePayOrderDialog(getTMMainActivity());
        } else {
            openPayPopup();
        }
    }

    private void showKitchenSendAskDialog(int orderAction) {
        // The tag lookup keeps repeated taps from stacking several copies of the dialog; while one
        // is showing, further calls do nothing.
        if (getParentFragmentManager().findFragmentByTag(KitchenSendAskDialogFragment.class.getSimpleName()) == null) {
            currentDialogFragment = KitchenSendAskDialogFragment.newInstance(this);
            Bundle bundle = new Bundle();
            // The dialog receives 1 from the hold button and 2 from the pay button, letting it
            // resume the right action afterwards.
            bundle.putInt("bundle_order_action", orderAction);
            currentDialogFragment.setArguments(bundle);
            currentDialogFragment.show(getParentFragmentManager(), KitchenSendAskDialogFragment.class.getSimpleName());
        }
    }

    private void showTableRemindDialog(int orderAction) {
        if (getParentFragmentManager().findFragmentByTag(TableRemindDialogFragment.class.getSimpleName()) == null) {
            currentDialogFragment = TableRemindDialogFragment.newInstance(this);
            Bundle bundle = new Bundle();
            bundle.putInt("bundle_order_action", orderAction);
            currentDialogFragment.setArguments(bundle);
            currentDialogFragment.show(getParentFragmentManager(), TableRemindDialogFragment.class.getSimpleName());
        }
    }

    private void openClientsActivity(int orderAction, OrderClient.OrderClientType clientType) {
        // The order is flagged as reminded before the clients screen opens, whatever the user then
        // does there.
        getCurrentOrder().setTargetReminded(true);
        // action 2 is paying, any other is holding
        int nextAction = orderAction == 2 ? 9521 : 9520;
        Intent intent = new Intent(getTMMainActivity(), TMClientsActivity.class);
        // The clients screen opens on the delivery tab for a missing recipient and on the catering
        // tab for missing catering data; any other type adds no tab extra.
        if (clientType == OrderClient.OrderClientType.recipient) {
            intent.putExtra("bundle_tab", TMClientDeliveryDetailsFragment.class.getSimpleName());
        } else if (clientType == OrderClient.OrderClientType.catering) {
            intent.putExtra("bundle_tab", TMClientCateringDetailsFragment.class.getSimpleName());
        }
        getTMMainActivity().prepareCurrentOrderToPass(intent);
        intent.putExtra("bundle_activity", ComposeOrderActivity.class.getSimpleName());
        intent.setAction("action_activity_clients");
        // The lambda carries nextAction into onClientsResult, so the activity handler knows
        // whether to continue holding or paying once the client is chosen.
        openActivityForResult(intent, TMClientsActivity.class, data -> onClientsResult(nextAction, data));
    }

    // =========================================================================================
    // --------------------------------------- CALLBACKS ---------------------------------------
    // =========================================================================================

    @OnClick(R.id.btn_hold)
    public void onHoldButtonClick() {
        // Both the app and the order need a non-empty short terminal id; the order check
        // dereferences the id directly, so an order returning a null id would throw here.
        if (getApp().getTerminalShortId() == null || getApp().getTerminalShortId().isEmpty()) {
            showToast(R.string.error_terminal_id_short, 2);
        } else if (getCurrentOrder() != null && getCurrentOrder().getTerminalShortId().isEmpty()) {
            showToast(R.string.error_terminal_id_short, 2);
        } else if (!PBLNetworkUtils.isCorrectWifi(getApp())) {
            PBUtils.showWifiAlertOrderDialog(getTMMainActivity(), PBLNetworkUtils.getWifiMessage(getApp()));
        } else if (getCurrentOrder() == null || getCurrentOrder().getOrderItems(true).isEmpty()) {
            showToast(R.string.bistro_toast_order_empty, 0);
        } else if (getApp().getCurrentCashier() == null) {
            // The "action_hold_order" extra marks the lock-pattern run as a hold attempt; the
            // result is routed through handleLogCashierDirectly.
            Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getString(R.string.pattern_log_cashier), null, null, null);
            intent.putExtra("action_hold_order", true);
            getTMMainActivity().openActivityForResult(intent, LockPatternActivity.class, this::onCashierLoggedForHold);
        } else if (ComposeOrderActivity.checkAskKitchenSend(getCurrentOrder())) {
            showKitchenSendAskDialog(1);
        } else {
            holdOrder();
        }
    }

    @Override
    public void onHoldOrder() {
        // holdOrder already logs out when it holds directly, so this path may call autoLogout
        // twice; in a reminder branch only this call logs out.
        holdOrder();
        getTMMainActivity().autoLogout();
    }

    @Override
    public void refundNoteAdded(Order order, User user) {
        // Once the refund reason is recorded, the order goes through the normal clear flow with
        // its own permission and payment checks.
        clearOrder(order);
    }

    @Override
    public void refreshPage(BistroActivity bistroActivity) {
        // Called when the pager shows this page; it refreshes price and list, then sets the
        // toolbar for a top-level page: search hidden, back hidden, action button shown.
        refreshDetails();
        if (bistroActivity != null) {
            ((TMMainActivity) bistroActivity).getSearchView().setVisibility(View.GONE);
            bistroActivity.findViewById(R.id.navigation_back_button).setVisibility(View.GONE);
            bistroActivity.findViewById(R.id.navigation_action_button).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void approve() {
        // Reached from the removal dialogs shown by clearOrder; when permission is required, the
        // removal continues only once the lock pattern returns a user.
        if (shouldAskForPermission("destroy", "Order", getCurrentOrder().getTransactionId())) {
            Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getString(R.string.pattern_operation_clear_order), null, "destroy", "Order", getCurrentOrder().getTransactionId());
            openActivityForResult(intent, LockPatternActivity.class, this::onRemoveOrderAuthorized);
        } else {
            // Without a permission rule the removal is made in the name of the cashier logged in
            // right now, which may be null and then ends in a toast.
            onRemoveOrderConfirmed(getApp().getCurrentCashier());
        }
    }

    @Override
    public void refreshContent() {
        changeNote(getTMMainActivity().getCurrentOrder());
        changeCollective(getTMMainActivity().getCurrentOrder());
        changeOrderClient(getTMMainActivity().getCurrentOrder());
        changeOrderPredictedTime(getTMMainActivity().getCurrentOrder());
        changeOrderRecipient(getTMMainActivity().getCurrentOrder());
        changeOrderPager(getTMMainActivity().getCurrentOrder());
    }

    public void refreshDetails() {
        // Without an activity or order the list is left as it is and only the logo fades; with an
        // order the price and list are rebuilt and the logo eases to 0.3 alpha over one second.
        if (getTMMainActivity() == null || getCurrentOrder() == null) {
            if (avatar != null && avatar.getVisibility() == View.VISIBLE) {
                if (getTMMainActivity() != null && getCurrentOrder() != null && !getCurrentOrder().isOrderEmpty()) {
                    // The alpha checks skip starting a new one-second animation when the logo
                    // already has the target alpha.
                    if (avatar.getAlpha() != 0.03F) {
                        avatar.animate().alpha(0.03F).setDuration(1000L).start();
                    }
                } else {
                    if (avatar.getAlpha() != 0.3F) {
                        avatar.animate().alpha(0.3F).setDuration(1000L).start();
                    }
                }
            }
        } else {
            priceTextView.setText(PBLStringUtils.getMoneyString(getCurrentOrder().getGrossPriceTotal(), getApp()));
            updateOrderDetails(getCurrentOrder());
            if (avatar != null && avatar.getVisibility() == View.VISIBLE && avatar.getAlpha() != 0.3F) {
                avatar.animate().alpha(0.3F).setDuration(1000L).start();
            }
        }
    }

    public void updateOrderDetails(Order order) {
        // Does nothing until onCreateView has built the adapter, which also protects the block
        // views it updates.
        if (orderDetailsAdapter != null) {
            orderDetailsAdapter.setOrder(order);
            // A full data-set change is signalled because the whole order object may have been
            // replaced, not just one row.
            orderDetailsAdapter.notifyDataSetChanged();
            changeNote(order);
            changeOrderClient(order);
            changeCollective(order);
            changeOrderPredictedTime(order);
            changeOrderRecipient(order);
            changeOrderPager(order);
        }
    }

    /**
     * Notes shown here go through the same three-line italic cut as order notes.
     */
    public void setNoteText(String s) {
        noteInput.setText(setTextStyleItalic(s));
    }

    @OnClick(R.id.btn_open_orders)
    public void clickOpenOrdersActivity() {
        Intent intent = new Intent(getTMMainActivity(), TMOpenOrdersActivity.class);
        getTMMainActivity().prepareCurrentOrderToPass(intent);
        // The open-orders result goes to handlePrevOrders, which decides what the activity's
        // current order becomes.
        getTMMainActivity().openActivityForResult(intent, TMOpenOrdersActivity.class, this::onOpenOrdersResult);
    }

    @OnClick(R.id.tax_info)
    public void onTaxInfoClick() {
        if (getTMMainActivity().getCurrentOrder() == null) {
            showToast(R.string.bistro_toast_order_empty, 0);
            return;
        }
        Bundle bundle = new Bundle();
        // The taxes dialog gets the current order through the same passing helper the popup
        // activities use, but packed into a Bundle.
        getTMMainActivity().prepareCurrentOrderToPass(bundle);
        getTMMainActivity().showDialogFragment(new TaxesDialogFragment(), bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the remove item is handled here and consumed; everything else falls through to the
        // parent fragment.
        if (item.getItemId() == R.id.remove_item) {
            onClearOrder();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPayOrder() {
        onPayButtonPressed();
    }

    public void onClearOrder() {
        Order currentOrder = getCurrentOrder();
        User currentCashier = getCurrentCashier();
        if (currentOrder != null) {
            // An order with no items has nothing to refund or notify, so it is dropped from the
            // open orders at once and the customer display is told the order is complete.
            if (currentOrder.getOrderItems().isEmpty()) {
                getTMMainActivity().removeOrderFromOpenOrders(currentOrder, false);
                getTMMainActivity().updateOrder(true);
                refreshDetails();
                CFDEvent.completeOrder(getApp());
            } else {
                // When a rejection reason is required, the refund dialog opens with the current
                // cashier in both user slots; with no cashier, the login lock pattern opens and
                // the user must start clearing again.
                if (RefundSettings.askForReasonRejectOrder()) {
                    if (currentCashier != null) {
                        RefundDialogFragment dialogFragment = RefundDialogFragment.newInstance(currentOrder, this, currentCashier, currentCashier);
                        dialogFragment.show(getParentFragmentManager(), RefundDialogFragment.class.getSimpleName());
                    } else {
                        Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getString(R.string.pattern_log_cashier), null, null, null);
                        getTMMainActivity().openActivityForResult(intent, LockPatternActivity.class, this::onCashierLoggedForClear);
                    }
                } else {
                    // Without the reason setting, clearing goes straight to the payment/permission
                    // logic in clearOrder.
                    clearOrder(getCurrentOrder());
                }
            }
        }
    }

    public final void onClearOrderAuthorized(Intent intent) {
        // The lock pattern puts the authorizing User as a serializable "user" extra; a missing
        // extra gives null, which onRemoveOrderConfirmed turns into a toast.
        User user = (User) intent.getSerializableExtra("user");
        onRemoveOrderConfirmed(user);
    }

    public final void onClearOrderRefundCancelled(Intent intent) {
        if (getCurrentOrder() != null) {
            // Only the refund note is removed; other notes on the order stay.
            Note refundNote = getCurrentOrder().getRefundNote();
            if (refundNote != null) {
                getCurrentOrder().removeNote(refundNote);
            }
        }
    }

    public final void onCashierLoggedForClear(Intent intent) {
        getTMMainActivity().handleLogCashierDirectly(intent);
    }

    @Override
    public void onRefundNoteAdded(Order order, Note refundNote) {
        // The persisted check decides which permission applies: "remove_position_before_persist"
        // for items not yet stored, "destroy" on OrderItem for stored ones.
        boolean itemPersisted = PBLDbUtils.isBeanPersisted("order_items", selectedOrderItem);
        // A non-null note means the reason was given: it is stored with a time and the item is
        // removed in the name of the note's author with no further lock pattern.
        if (refundNote != null) {
            refundNote.persistWithTime(PBLDateUtils.getDate());
            PBDbUtils.removeOrderItem(order, selectedOrderItem, refundNote.getUser(), getTMMainActivity());
            orderDetailsAdapter.removeFromOrder(selectedOrderItem);
        } else if (!itemPersisted && shouldAskForPermission("remove_position_before_persist", "Order", selectedOrderItem.getItemName())) {
            final Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getString(R.string.pattern_operation_remove_item), null, "remove_position_before_persist", "Order", selectedOrderItem.getItemName());
            openLockPatternForRemoval(intent);
        } else if (itemPersisted && shouldAskForPermission("destroy", "OrderItem", selectedOrderItem.getItemName())) {
            final Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getString(R.string.pattern_operation_remove_item), null, "destroy", "OrderItem", selectedOrderItem.getItemName());
            openLockPatternForRemoval(intent);
        } else {
            // With no note and no permission rule, the item is removed under the fragment's
            // current cashier.
            PBDbUtils.removeOrderItem(order, selectedOrderItem, getCurrentCashier(), getTMMainActivity());
            orderDetailsAdapter.removeFromOrder(selectedOrderItem);
        }
    }

    @Override
    public boolean onAttemptingRemoveOrderItem(int itemPosition) {
        OrderItem tmOrderItem = orderDetailsAdapter.getItem(itemPosition);
        Order currentOrder = getTMMainActivity().getCurrentOrder();
        // Items of an order that already has payments cannot be removed.
        if (currentOrder.consistPayments()) {
            getTMMainActivity().showToast(R.string.bistro_error_order_payment_incomplete, 2);
            return false;
        }
        // Finds the order's own instance equal to the adapter row; if several are equal, the last
        // one wins, because later removal calls must act on the object held by the order.
        for (OrderItem singleOrderItem : currentOrder.getOrderItems()) {
            if (singleOrderItem.equals(tmOrderItem)) {
                selectedOrderItem = singleOrderItem;
            }
        }

        boolean itemPersisted = PBLDbUtils.isBeanPersisted("order_items", tmOrderItem);
        // Fast path for items never stored or sent: they are removed at once, or behind the
        // before-persist permission, unless they are the only active item, were sent to the
        // kitchen, or the order has payments.
        if (!itemPersisted && currentOrder.getOrderItems(true).size() != 1 && tmOrderItem.getKitchenNotifiedAt() == null && !currentOrder.consistPayments()) {
            // if order of item is not persisted and order is longer then 1 item, then remove the item
            if (shouldAskForPermission("remove_position_before_persist", "Order", selectedOrderItem.getItemName())) {
                final Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getString(R.string.pattern_operation_remove_item), null, "remove_position_before_persist", "Order", selectedOrderItem.getItemName());
                openLockPatternForRemoval(intent);
            } else {
                PBDbUtils.removeOrderItem(currentOrder, selectedOrderItem, getCurrentCashier(), getTMMainActivity());
                orderDetailsAdapter.removeFromOrder(selectedOrderItem);
            }
        } else if (itemPersisted && RefundSettings.askForReasonRejectOrder()) {
            // Stored items under the reason setting go through the item refund dialog, which
            // reports back through onRefundNoteAdded with the note it created or null.
            RefundOrderItemDialogFragment dialogFragment = RefundOrderItemDialogFragment.newInstance(currentOrder, selectedOrderItem, this, currentOrder.getUser());
            dialogFragment.show(getTMMainActivity().getSupportFragmentManager(), RefundDialogFragment.class.getSimpleName());
        } else {
            // Remaining cases, such as the last item or one already sent to the kitchen, fall back
            // to the same permission split used in onRefundNoteAdded.
            if (!itemPersisted && shouldAskForPermission("remove_position_before_persist", "Order", selectedOrderItem.getItemName())) {
                final Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getString(R.string.pattern_operation_remove_item), null, "remove_position_before_persist", "Order", selectedOrderItem.getItemName());
                openLockPatternForRemoval(intent);
            } else if (itemPersisted && shouldAskForPermission("destroy", "OrderItem", selectedOrderItem.getItemName())) {
                final Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getString(R.string.pattern_operation_remove_item), null, "destroy", "OrderItem", selectedOrderItem.getItemName());
                openLockPatternForRemoval(intent);
            } else {
                PBDbUtils.removeOrderItem(currentOrder, selectedOrderItem, getCurrentCashier(), getTMMainActivity());
                orderDetailsAdapter.removeFromOrder(selectedOrderItem);
            }
        }
        return false;
    }

    public final void openLockPatternForRemoval(Intent intent) {
        // Success runs onRemoveItemAuthorized, cancel runs onRemoveItemCancelled; both act on
        // selectedOrderItem, which must not change while the lock pattern is open.
        openActivityForResult(intent, LockPatternActivity.class, this::onRemoveItemAuthorized, this::onRemoveItemCancelled);
    }

    public final void onRemoveItemAuthorized(Intent intent) {
        // A refund note attached earlier is stored only now, once the removal has actually been
        // authorized.
        Note refundNote = selectedOrderItem.getRefundNote();
        if (refundNote != null) {
            refundNote.persistWithTime(PBLDateUtils.getDate());
        }
        // The authorizing user comes from the lock pattern's "user" extra and is recorded as the
        // one who removed the item.
        User user = (User) intent.getSerializableExtra("user");
        PBDbUtils.removeOrderItem(getCurrentOrder(), selectedOrderItem, user, getTMMainActivity());
        orderDetailsAdapter.removeFromOrder(selectedOrderItem);
    }

    public final void onRemoveItemCancelled(Intent intent) {
        // Cancelling drops any pending refund note so a later removal attempt starts without one.
        selectedOrderItem.setRefundNote(null);
    }


    // =========================================================================================
    // ----------------------------------------- OTHERS ----------------------------------------
    // =========================================================================================

    public void checkOpenOrderModule() {
        // INVISIBLE keeps the buttons' space in the layout, unlike the GONE used for van sellers
        // in onCreateView.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, getApp().getCurrentLocation())) {
            openOrdersButton.setVisibility(View.VISIBLE);
            holdButton.setVisibility(View.VISIBLE);
        } else {
            openOrdersButton.setVisibility(View.INVISIBLE);
            holdButton.setVisibility(View.INVISIBLE);
        }
    }

    public void scrollToBottom() {
        // Targets the last adapter position, so it should run after the new item has been added to
        // the adapter.
        recyclerView.smoothScrollToPosition(orderDetailsAdapter.getCount() - 1);
    }

    public void addItemToOrder(OrderItem orderItem) {
        // The item is added to the adapter first so scrollToBottom counts it as the last row.
        orderDetailsAdapter.addToOrder(orderItem);
        scrollToBottom();
    }

    public void showLogo() {
        // The logo shows only when a location exists, allows an avatar and has a big avatar path;
        // otherwise it is GONE and refreshDetails skips its fade animations.
        if ((getApp().getCurrentLocation() != null) && getApp().getCurrentLocation().isShowAvatar() && getApp().getCurrentLocation().getAvatarBigPath() != null) {
            avatar.setVisibility(View.VISIBLE);
            PBLDisplayUtils.displayImage(getApp().getCurrentLocation().getAvatarBigPath(), avatar, ImageType.USER, getApp());
        } else {
            avatar.setVisibility(View.GONE);
        }
    }

    public final void onClientsResult(int nextAction, Intent data) {
        // nextAction is the value chosen in openClientsActivity from the interrupted hold or pay
        // action.
        getTMMainActivity().handleOpenClients(data, nextAction);
    }

    public final void onCashierLoggedForHold(Intent intent) {
        getTMMainActivity().handleLogCashierDirectly(intent);
    }

    public final void onPaymentOpened(Intent intent) {
        getTMMainActivity().handleOpenPayment(intent);
    }

    public final void onPaymentFailed(Intent intent) {
        getTMMainActivity().handleOpenPaymentFailure(intent);
    }

    public final void onCashierLoggedForPayOrder(Intent intent) {
        getTMMainActivity().handleLogCashierDirectly(intent);
    }

    public final void onOpenOrdersResult(Intent intent) {
        getTMMainActivity().handlePrevOrders(intent);
    }

    public final void onCashierLoggedForPayButton(Intent intent) {
        getTMMainActivity().handleLogCashierDirectly(intent);
    }

    public final void onCashierLoggedForClient(Intent intent) {
        getTMMainActivity().handleLogCashierDirectly(intent);
    }

    public final void onCashierLoggedForRecipient(Intent intent) {
        getTMMainActivity().handleLogCashierDirectly(intent);
    }

    public final void onRemoveOrderAuthorized(Intent data) {
        if (data != null) {
            User orderCashier = (User) data.getSerializableExtra("user");
            if (orderCashier != null) onRemoveOrderConfirmed(orderCashier);
        }
    }

    public final void onCashierLoggedForNote(Intent intent) {
        getTMMainActivity().handleLogCashierDirectly(intent);
    }

    /**
     * Keeps at most three lines and marks the cut with "...", then italicizes the whole text; with
     * a "\n" separator, "a\nb\nc\nd" becomes "a\nb\nc..." while "a\nb\nc" stays unchanged.
     */
    public static CharSequence setTextStyleItalic(CharSequence toStyle) {
        final StyleSpan italic = new StyleSpan(Typeface.ITALIC);
        // The system line separator is used as the split pattern, so text containing another kind
        // of line break counts as a single line.
        String[] notes = toStyle.toString().split(System.getProperty("line.separator"));
        if (notes.length > 3) {
            toStyle = notes[0] + System.getProperty("line.separator") + notes[1] + System.getProperty("line.separator") + notes[2] + "...";
        }
        final SpannableString spannableString = new SpannableString(toStyle);
        // The span covers the possibly shortened text, from 0 to its new length.
        spannableString.setSpan(italic, 0, toStyle.length(), 0);

        return spannableString;
    }


    public void changeNote(Order order) {
        // A null order leaves the note block as it was, unlike changeCollective and
        // changeOrderPager, which hide their blocks.
        if (order == null) return;

        Note orderNote = order.getOrderNote();
        // The note is hidden when missing, without text, with empty text, or inactive; any one of
        // these is enough.
        if ((orderNote == null) || orderNote.getText() == null || orderNote.getText().length() <= 0 || !orderNote.isActive()) {
            hideNote(true);
        } else {
            noteInput.setText(setTextStyleItalic(orderNote.getText()));
            hideNote(false);
        }
    }

    public void changeCollective(Order order) {
        // A null order and a non-collective order both hide the block; it shows only for
        // collective orders.
        if (order == null) hideCollective(true);
        else {
            if (order.isCollective()) hideCollective(false);
            else hideCollective(true);
        }
    }

    public void hideCollective(boolean hide) {
        if (hide) collectiveBlock.setVisibility(View.GONE);
        else collectiveBlock.setVisibility(View.VISIBLE);
    }

    public void hideNote(boolean hide) {
        if (hide) noteBlock.setVisibility(View.GONE);
        else noteBlock.setVisibility(View.VISIBLE);
    }

    public void changeOrderClient(Order order) {
        // A null order leaves the client block untouched.
        if (order == null) return;

        OrderClient orderClient = order.getOrderClient();
        if (orderClient != null) {
            // getClientInfo may return null, which hides the block just like a missing client.
            String toDisplay = PBLUtils.getClientInfo(orderClient, getActivity());
            if (toDisplay != null) {
                orderClientInput.setText(toDisplay);
                hideOrderClient(false);
            } else hideOrderClient(true);
        } else hideOrderClient(true);
    }


    public void changeOrderPredictedTime(Order order) {
        if (order == null) return;
        Date date = order.getPredictedAt();
        // Both a predicted date and a prediction type are needed; a date without a type still
        // hides the block.
        if (date != null && order.getPredictionType() != null) {
            orderPredictedTimeInput.setText(PBLStringUtils.getDateTimeString(date));
            hideOrderPredictedTime(false);
        } else hideOrderPredictedTime(true);
    }

    public void changeOrderPager(Order order) {
        if (order == null) {
            hideOrderPager(true);
            return;
        }
        if (order.hasPagerNo()) {
            // The pager number is turned into text and styled like notes, so it also shows in
            // italics.
            pagerInput.setText(setTextStyleItalic(String.valueOf(order.getPagerNo())));
            hideOrderPager(false);
        } else hideOrderPager(true);
    }

    public void changeOrderRecipient(Order order) {
        if (order == null) return;
        OrderClient orderRecipient = order.getOrderRecipient();
        // A recipient counts only when it is linked to a client and has a non-empty
        // street-and-city string.
        if (orderRecipient != null && orderRecipient.getClient() != null) {
            String toDisplay = orderRecipient.getStreetAndCity();
            if (toDisplay != null && !toDisplay.isEmpty()) {
                orderRecipientInput.setText(toDisplay);
                hideOrderRecipient(false);
            } else hideOrderRecipient(true);
        } else {
            hideOrderRecipient(true);
        }
    }

    public void hideOrderClient(boolean hide) {
        if (hide) orderClientBlock.setVisibility(View.GONE);
        else orderClientBlock.setVisibility(View.VISIBLE);
    }

    public void hideOrderRecipient(boolean hide) {
        if (hide) orderRecipientBlock.setVisibility(View.GONE);
        else orderRecipientBlock.setVisibility(View.VISIBLE);
    }

    public void hideOrderPredictedTime(boolean hide) {
        if (hide) orderPredictedTimeBlock.setVisibility(View.GONE);
        else orderPredictedTimeBlock.setVisibility(View.VISIBLE);
    }

    public void hideOrderPager(boolean hide) {
        if (hide) pagerBlock.setVisibility(View.GONE);
        else pagerBlock.setVisibility(View.VISIBLE);
    }

    /**
     * Collects names of selected printers that support fiscal or invoice mode and use one of six
     * listed protocols; a selected printer with another protocol, or an unselected one, is left
     * out.
     */
    public final List getFiscalPrinterNames() {
        List fiscalNames = new ArrayList();
        for (Printer printer : getApp().getPrinters()) {
            if (printer.isSelected() &&
                    (printer.supportsMode(Mode.FISCAL) || printer.supportsMode(Mode.INVOICE))) {
                if (printer.getProtocol() == Printer.Protocol.POSNET ||
                        printer.getProtocol() == Printer.Protocol.THERMAL ||
                        printer.getProtocol() == Printer.Protocol.NOVITUS ||
                        printer.getProtocol() == Printer.Protocol.NOVITUS_ONLINE ||
                        printer.getProtocol() == Printer.Protocol.PEGAS ||
                        printer.getProtocol() == Printer.Protocol.POSNET_ONLINE) {
                    fiscalNames.add(printer.getPrinterName());
                }
            }
        }
        return fiscalNames;
    }

    public boolean isOrderSizeExceeded() {
        Order order = getCurrentOrder();
        // The limit triggers only with a fiscal printer present and more than 100 individually
        // printed items: 101 items can block payment, 100 never do.
        if (order != null && PBLPrinterUtils.isFiscalPrinterPresent(getApp()) &&
                order.getOrderItemsPrintedIndividually().size() > 100) {
            // An order with an invoice that is a gastronomic service is exempt from the limit.
            if (order.hasOrderInvoice() && order.isGastronomicService()) {
                return false;
            }
            List fiscalNames = getFiscalPrinterNames();
            // The blocking dialog opens only when at least one printer matches
            // getFiscalPrinterNames; with none, payment goes on despite the size.
            if (!fiscalNames.isEmpty()) {
                currentDialogFragment = OrderSizeExceededFragment.newInstance(fiscalNames);
                // The dialog cannot be dismissed by back or outside taps, so the user must use its
                // own controls.
                currentDialogFragment.setCancelable(false);
                currentDialogFragment.show(getParentFragmentManager(), OrderSizeExceededFragment.class.getSimpleName());
                return true;
            }
        }
        return false;
    }

    @OnClick(R.id.btn_pay)
    public void pay() {
        // Checks run in order: terminal ids, order size, empty order, cashier login, kitchen-send
        // question; only when all pass does onPayButtonPressed run its own location, wifi and
        // cashier checks.
        if (getApp().getTerminalShortId() == null || getApp().getTerminalShortId().isEmpty()) {
            showToast(R.string.error_terminal_id_short, 2);
        } else if (getCurrentOrder() != null && getCurrentOrder().getTerminalShortId().isEmpty()) {
            showToast(R.string.error_terminal_id_short, 2);
        } else if (isOrderSizeExceeded()) {
            // do nothing
        } else if (getCurrentOrder() == null || getCurrentOrder().getOrderItems(true).isEmpty()) {
            showToast(R.string.bistro_toast_order_empty, 2);
        } else if (getApp().getCurrentCashier() == null) {
            Intent intent = LockPatternActivity.getOpeningIntent(getTMMainActivity(), getString(R.string.pattern_log_cashier), null, null, null);
            intent.putExtra("action_pay_order", true);
            getTMMainActivity().openActivityForResult(intent, LockPatternActivity.class, this::onCashierLoggedForPayButton);
        } else if (ComposeOrderActivity.checkAskKitchenSend(getCurrentOrder())) {
            showKitchenSendAskDialog(2);
        } else {
            onPayButtonPressed();
        }
    }

    @Override
    public Order getCurrentOrder() {
        // Every read goes to the activity, so the fragment keeps no copy of the order and always
        // sees the one the activity currently holds.
        return getTMMainActivity().getCurrentOrder();
    }

    @Override
    public String getPageName(Context c) {
        return c.getString(R.string.tm_bill);
    }


    @Override
    public boolean hasDifferentServedOrders() {
        // Dereferences the current order directly, so it must only be called while an order
        // exists.
        return getTMMainActivity().getCurrentOrder().hasDifferentServedOrders();
    }

    @Override
    public void disapprove() {

    }

    public final void onSetSummaryUpdated(Intent data) {
        // Both result paths of the set summary rebuild the order view; only a confirmed update
        // also pushes the order to the customer display.
        getTMMainActivity().updateOrder(true);
        CFDEvent.showOrder(getTMMainActivity().getCurrentOrder(), getApp());
    }

    public final void onSetSummaryClosed(Intent data) {
        getTMMainActivity().updateOrder(true);
    }

    public void showSetSummary(OrderItem orderItem) {
        Intent intent = new Intent(getTMMainActivity(), SetSummaryPopupActivity.class);
        getTMMainActivity().prepareCurrentOrderToPass(intent);
        // The item is found again in the passed order by its id, sent as a string.
        intent.putExtra("bundle_order_item_id", orderItem.getId().toString());
        getTMMainActivity().openActivityForResult(intent, SetSummaryPopupActivity.class, this::onSetSummaryUpdated, this::onSetSummaryClosed);
    }

    public void showPizzaModule(OrderItem orderItem) {
        Intent intent = new Intent(getTMMainActivity(), PizzaActivity.class);
        // The order item is handed over under the pizza pass key built from its id, together with
        // an automatic recommendation source.
        prepareBeanToPass(intent, orderItem, "bundle_order_item_id", PBLCommunicationUtils.getPassOrderItemKey(orderItem.getId()));
        intent.putExtra("bundle_recommendation", RecommendationSource.autoRecommendation);
        getTMMainActivity().prepareCurrentOrderToPass(intent);
        getTMMainActivity().openActivityForResult(intent, PizzaActivity.class, this::onPizzaResult);
    }

    public final void onPizzaResult(Intent data) {
        getTMMainActivity().handlePizza(data);
    }

    public final void onCustomizeItemResult(Intent data) {
        getTMMainActivity().handleCustomizeOrderItem(data);
    }


    public final void openItemDetails(OrderItem orderItem) {
        // Collective orders cannot have their items edited; the same rule appears in
        // setOnItemClickListener.
        if (getCurrentOrder() != null && getCurrentOrder().isCollective()) {
            showToast(R.string.takeover_group_order_error_info, 2);
        } else {
            if (orderItem.getItem() != null) {
                // The menu item or set is reloaded from the database first, so an item deactivated
                // since the order was made is caught and not opened.
                PBLDbUtils.refreshItem(orderItem.getItem());
                if (!orderItem.getItem().isActive()) {
                    showToast(R.string.bistro_error_menu_outdated, 2);
                    return;
                }
            } else {
                PBLDbUtils.refreshItemSet(orderItem.getItemSet());
            }
            Intent intent = new Intent(getTMMainActivity(), TMItemDetailsActivity.class);
            getTMMainActivity().prepareCurrentOrderToPass(intent);
            intent.putExtra("bundle_order_item_id", orderItem.getId().toString());
            getTMMainActivity().openActivityForResult(intent, TMItemDetailsActivity.class, this::onCustomizeItemResult);
        }
    }

    public final void onIngredientsResult(Intent data) {
        getTMMainActivity().handleIngredients(data);
    }

    public void showMultipleIngredients(OrderItem orderItem) {
        Intent intent = new Intent(getTMMainActivity(), ItemMultipleIngredientsPopupActivity.class);
        getTMMainActivity().prepareCurrentOrderToPass(intent);
        // The item goes to the ingredients popup under "bundle_main_activity_item", keyed by its
        // id.
        prepareBeanToPass(intent, orderItem, "bundle_main_activity_item", PBLCommunicationUtils.getPassOrderItemToItemIngredients(orderItem.getId()));
        getTMMainActivity().openActivityForResult(intent, ItemMultipleIngredientsPopupActivity.class, this::onIngredientsResult);
    }

    @Override
    public void setOnItemClickListener(OrderItem orderItem) {
        // The time-item check comes before all other routing: when the activity holds a pending
        // time code, its overlay is still attached to a window and the tapped item is a time item,
        // the tap assigns the code instead of opening anything.
        if (getTMMainActivity().getTimeItemCode() != null && getTMMainActivity().getTimeItemView() != null && orderItem.isTimeItem() && getTMMainActivity().getTimeItemView().getWindowToken() != null) {
            ((WindowManager) getTMMainActivity().getSystemService(Context.WINDOW_SERVICE)).removeView(getTMMainActivity().getTimeItemView());
            // The code is first cleared from any other item in the order, so one code is never
            // held by two items, then saved on this item through an update of "assigned_code".
            getTMMainActivity().getCurrentOrder().clearAssignedCode(getTMMainActivity().getTimeItemCode());
            orderItem.setAssignedCode(getTMMainActivity().getTimeItemCode());
            WelroRiaUpdateBuilder builder = new WelroRiaUpdateBuilder();
            builder.put("assigned_code", getTMMainActivity().getTimeItemCode());
            orderItem.update(builder);
            // The pending code and overlay are reset so the next tap routes normally, and the
            // order is refreshed with updateOrder(false).
            getTMMainActivity().setTimeItemCode(null);
            getTMMainActivity().setTimeItemView(null);
            getTMMainActivity().updateOrder(false);
            return;
        }

        // The item is reloaded and checked for being active before the collective check, so an
        // outdated item shows the menu message even in a collective order.
        if (orderItem.getItem() != null) {
            PBLDbUtils.refreshItem(orderItem.getItem());
            if (!orderItem.getItem().isActive()) {
                getTMMainActivity().showToast(R.string.bistro_error_menu_outdated, 2);
                return;
            }
        } else {
            PBLDbUtils.refreshItemSet(orderItem.getItemSet());
        }

        if (getCurrentOrder() != null && getCurrentOrder().isCollective()) {
            showToast(R.string.takeover_group_order_error_info, 2);
        } else if (orderItem.isSet()) {
            showSetSummary(orderItem);
        } else if (orderItem.isMixedPizza()) {
            showPizzaModule(orderItem);
        } else if (orderItem.isPizza()) {
            showPizzaModule(orderItem);
        } else if (orderItem.isMultipleIngredientsItem() && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.ingredients, getApp().getCurrentLocation())) {
            showMultipleIngredients(orderItem);
        } else {
            openItemDetails(orderItem);
        }

    }

    @Override
    public void setOnItemLongClickListener(OrderItem orderItem) {
        // A long press skips the type-based routing and the time-code step and always opens the
        // item details screen, which still applies the collective and inactive-item checks.
        openItemDetails(orderItem);
    }

}
