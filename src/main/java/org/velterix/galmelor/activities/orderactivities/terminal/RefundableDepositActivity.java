/*
 * Runs a screen that builds a refundable-deposit refund order and pays the money back. Menu
 * selections add items to that order, each marked as refunded, using a quantity the cashier sets
 * with a button, a popup or an inline dialog. The spinner picks the payment method, and the total
 * shown is converted by that method's currency factor. The refund button either completes the
 * refund at once or, for card payments with a configured terminal, first runs a terminal refund
 * whose success callback leads into completeRefund. Terminal callbacks and EventBus events share
 * the order, paymentTask and the current status dialog, and completeRefund persists everything and
 * finishes with the paid time.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pridalia.app2app.Amount;
import com.pridalia.app2app.ProvisionStatusBroadcastReceiver;
import com.pridalia.nexo.retailerapi.RTRPaymentResponse;
import com.pridalia.nexo.retailerapi.RTRResultType;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.frob.FrobPrintLine;
import com.galmelor.poslib.device.terminal.factories.paxpep.PaxPePConnectionUtils;
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.PridaliaClient;
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event.PridaliaErrorEvent;
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event.PridaliaProvisionStatusEvent;
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event.PridaliaProvisioningEvent;
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.event.PridaliaResponseEvent;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.PaymentTerminalCount;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.SnapshotType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.OnTerminalRefund;
import com.galmelor.poslib.interfaces.PaxPePRefundInterface;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.tasks.PaymentTerminalRefundTask;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLSnapshotUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.RefundableDepositViewModel;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ChoosePaymentTerminalDialogFragment;
import org.velterix.galmelor.fragments.dialogs.LoginPaymentTerminalDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PaymentTerminalStatusDialogFragment;
import org.velterix.galmelor.fragments.terminal.OrderDetailsFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.DisplayMenuItemsWithSizesFragment;
import org.velterix.galmelor.interfaces.OnItemParameterChangeListener;
import org.velterix.galmelor.interfaces.OnMenuItemSelectedListener;
import org.velterix.galmelor.interfaces.OnPaymentTerminalSelected;
import org.velterix.galmelor.interfaces.OnRemoveOrderItemListener;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardAddPointsAsyncTask;
import org.velterix.galmelor.views.ItemParameterNavigationPopupWindow;

public class RefundableDepositActivity extends BaseOrderActivity
        implements OnMenuItemSelectedListener,
        OnItemParameterChangeListener,
        OnTerminalRefund,
        OnPaymentTerminalSelected, PaxPePRefundInterface, OnRemoveOrderItemListener {

    /**
     * Nullable because only some layouts contain it; the TM branch of itemQuantityClick and the
     * handlers in onClickListener show and hide it.
     */
    @BindView(R.id.dialog_quantity)
    @Nullable
    View quantityDialog;

    @BindView(R.id.refund_payment_type)
    Spinner spinnerRefundPayment;

    @BindView(R.id.item_quantity)
    Button buttonItemQuantity;

    /**
     * Looked up in onCreate by its layout id; updateOrder skips the whole fragment refresh while
     * it is null.
     */
    public OrderDetailsFragment orderDetailsFragment;

    @BindView(R.id.sum_value)
    TextView sumTextView;

    /**
     * Set from getCurrentCashier in onCreate, and the activity finishes when it is null; it is
     * recorded as the refunder on every refunded item and on the refund payment.
     */
    public User cashier;

    /**
     * The refund order this screen edits; getCurrentOrder is overridden to return it, so
     * base-class code sees this order rather than the one super.getCurrentOrder returns.
     */
    public Order order;
    /**
     * The running terminal refund task, set when a terminal refund task starts in
     * onPaymentTerminalSelected or taken back from the status dialog after recreation; failure
     * paths unsubscribe it with true, the success path with false.
     */
    public PaymentTaskInterface paymentTask;

    /**
     * Holds the offered methods in the same order as the spinner's names, so a spinner position
     * indexes straight into it.
     */
    public List paymentMethods;
    public LoyaltyCardAddPointsAsyncTask loyaltyCardTask;
    /**
     * Defaults to cash; onCreate replaces it with the first offered method, and the spinner
     * listener keeps it in step with the selection.
     */
    public PaymentMethod paymentMethod = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.cash.name());
    /**
     * Kept so a repeat quantity click updates the visible popup instead of opening a second one.
     */
    public ItemParameterNavigationPopupWindow parameterPopup = null;

    @OnClick(R.id.close_button)
    public void close() {
        finish();
    }

    @Override
    public void setLoyaltyCardAddPointsAsyncTask(LoyaltyCardAddPointsAsyncTask loyaltyCardAddPointsAsyncTask) {
        loyaltyCardTask = loyaltyCardAddPointsAsyncTask;
    }

    /**
     * Lets the base class recalculate first, then pushes each order detail into the details
     * fragment and redraws the total with the selected method's conversion.
     */
    @Override
    public void updateOrder(boolean updateTotalPrice) {
        super.updateOrder(updateTotalPrice);
        if (orderDetailsFragment != null) {
            orderDetailsFragment.reloadOrder(getCurrentOrder());
            orderDetailsFragment.changeNote(getCurrentOrder());
            orderDetailsFragment.changeCollective(getCurrentOrder());
            orderDetailsFragment.changeOrderClient(getCurrentOrder());
            orderDetailsFragment.changePager(getCurrentOrder());
            orderDetailsFragment.changeOrderRecipient(getCurrentOrder());
            orderDetailsFragment.changeOrderPredictedTime(getCurrentOrder());
            orderDetailsFragment.updateOrderDetails();
        }
        updateSumText(paymentMethod);
    }

    /**
     * ViewModelProvider hands back the same instance for this activity on every call, so repeated
     * calls share one view model.
     */
    @Override
    public RefundableDepositViewModel getViewModel() {
        return new ViewModelProvider(this).get(RefundableDepositViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme, layout and orientation depend on the device kind; the views bound next come from
        // whichever layout was set here.
        if (isTm()) {
            setTheme(R.style.AppActivityTMTheme);
            setContentView(R.layout.activity_refundable_deposit_tm);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setContentView(R.layout.activity_refundable_deposit);
        }
        ButterKnife.bind(this);

        cashier = getCurrentCashier();

        // After recreation the order is looked up by the id saved in onSaveInstanceState; on a
        // fresh start a new refund order is created with the refunded-deposit status, the cashier
        // and the base class's current order.
        String orderId = savedInstanceState != null ? savedInstanceState.getString("bundle_refundable_deposit_order_id") : null;

        if (orderId != null) {
            order = getApp().getPassableOrder(orderId);
        } else order = Order.startNewRefundableDepositOrder(getApp(), Status.refunded_refundable_deposit, PBLDateUtils.getDate(), cashier, super.getCurrentOrder());
        // finish does not stop onCreate, so it returns here; a null order would otherwise reach
        // updateSumText and throw there.
        if (cashier == null || getCurrentOrder() == null || order == null) {
            finish();
            return;
        }
        // The menu grid is added in code, and commitAllowingStateLoss lets the commit go through
        // even if state has already been saved.
        DisplayMenuItemsWithSizesFragment displayMenuItemsWithSizesFragment = new DisplayMenuItemsWithSizesFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fTrans = fragmentManager.beginTransaction();
        fTrans.replace(R.id.layout_display_menu_container, displayMenuItemsWithSizesFragment, DisplayMenuItemsWithSizesFragment.class.getSimpleName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();

        // The details fragment is declared in the layout, so it is found by id instead of being
        // added.
        orderDetailsFragment = (OrderDetailsFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_order_details);

        List<PaymentMethod> paymentMethodsList = PaymentMethod.getPaymentMethods();

        // payment methods that cannot be used for a refund are left out of the spinner
        Iterator<PaymentMethod> paymentMethodIterator = paymentMethodsList.iterator();
        while (paymentMethodIterator.hasNext()) {
            PaymentMethod paymentMethod = paymentMethodIterator.next();
            if (paymentMethod.isBlik()
                    || paymentMethod.isRW()
                    || paymentMethod.isInpayBTC()
                    || paymentMethod.isLoyaltyCard()
                    || paymentMethod.isWelrilin()) {
                paymentMethodIterator.remove();
            }
        }
        // Example: from a list of cash, loyalty card and card, the loyalty entry is removed, cash
        // becomes the default and the spinner shows two names in that order.
        paymentMethods = paymentMethodsList;
        // If every method is filtered out, the cash default from the field initializer stays
        // selected.
        if (!paymentMethods.isEmpty()) paymentMethod = (PaymentMethod) paymentMethods.get(0);
        String[] namesList = PaymentMethod.getPaymentMethodsNamesArray(paymentMethodsList);

        ArrayAdapter arrayAdapter;

        if (isTm()) {
            arrayAdapter = new ArrayAdapter<>(
                    getApp(),
                    R.layout.spinner_item_tm_payment,
                    namesList);
        } else {
            arrayAdapter = new ArrayAdapter<>(
                    getApp(),
                    R.layout.spinner_item_payment,
                    namesList);
        }

        arrayAdapter.setDropDownViewResource(isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_customize_order_item_item_popup_item);
        spinnerRefundPayment.setAdapter(arrayAdapter);
        spinnerRefundPayment.setOnItemSelectedListener(paymentSelectedListener);
        // Puts the spinner on the default method so the spinner and paymentMethod agree before any
        // user choice.
        spinnerRefundPayment.setSelection(paymentMethodsList.indexOf(paymentMethod));
        updateSumText(paymentMethod);

        // The pattern shows at most two decimals, e.g. 1.0 shows as 1 and 2.5 as 2.5.
        buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
        updateOrder(true);

        // After recreation a status dialog left from a terminal refund is reattached: this
        // activity becomes its listener again and its task becomes paymentTask, so later callbacks
        // reach the live objects.
        if (savedInstanceState != null) {
            if (getSupportFragmentManager().findFragmentByTag(PaymentTerminalStatusDialogFragment.class.getSimpleName()) instanceof PaymentTerminalStatusDialogFragment) {
                PaymentTerminalStatusDialogFragment paymentTerminalStatusDialogFragment = (PaymentTerminalStatusDialogFragment) getSupportFragmentManager().findFragmentByTag(PaymentTerminalStatusDialogFragment.class.getSimpleName());
                if (paymentTerminalStatusDialogFragment != null) {
                    paymentTerminalStatusDialogFragment.setListener(this);
                }
                setBistroDialogFragment((BistroDialogFragment) getSupportFragmentManager().findFragmentByTag(PaymentTerminalStatusDialogFragment.class.getSimpleName()));
                if (getBistroDialogFragment() != null)
                    paymentTask = ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).getTask();
            }
        }
        // Registration comes last because the Pridalia subscribers are sticky and may run at once,
        // and they read the order and views set up above.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unsubscribes the task stored through setLoyaltyCardAddPointsAsyncTask before the base
        // teardown runs.
        if (loyaltyCardTask != null) loyaltyCardTask.unsubscribe();
        super.onDestroy();
        // Unregistering stops sticky Pridalia events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the order under the same key onCreate reads back, with a pass key built from the
        // order id and this class's simple name.
        if (order != null) {
            prepareBeanToPass(outState, order, "bundle_refundable_deposit_order_id", PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), getClass().getSimpleName()));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMenuItemSelected(AbstractBean bean, MealSize size, View view) {
        // Null beans are ignored; everything else goes through itemClickSelect.
        if (bean != null) itemClickSelect(bean, size);
    }

    @Override
    public void onMenuItemSelected(UUID itemTypeId, View view) {
    }

    /**
     * Only Item beans are added, using the quantity, serving order and guest number kept by the
     * base class. Each added item is marked refunded and the quantity resets to 1, so a chosen
     * quantity of 3 applies to that one item only. The button refresh is posted to the UI thread.
     */
    public void itemClickSelect(AbstractBean bean, MealSize size) {
        if (bean instanceof Item) {
            Item item = ((Item) bean);
            OrderItem orderItem = addItemToOrder(item, size, getOrderItemQuantity(), getOrderItemServedOrder(), getOrderItemGuestNo());
            if (orderItem != null) {
                orderItem.setStatus(Status.refunded_refundable_deposit);
                setOrderItemQuantity(1.0);

                runOnUiThread(() -> RefundableDepositActivity.this.refreshOrderItemQuantity());
            }
        }
    }

    @Override
    public void onMenuItemSelected(AbstractBean serializable, MealSize size, double quantity) {
    }

    @Override
    public void onMenuItemLongClick(AbstractBean serializable, View view) {
    }

    @Override
    public void onMenuItemLongClick(UUID itemTypeId, View view) {

    }

    /**
     * Each click raises the quantity by one, capped at 999: 998 becomes 999 and 999 stays. TM
     * layouts then show the inline dialog with the whole-number quantity, while other layouts
     * restart an open popup with the new value or open a new one.
     */
    @OnClick(R.id.item_quantity)
    public void itemQuantityClick(View view) {

            if (getOrderItemQuantity() < 999.0) {
                setOrderItemQuantity(getOrderItemQuantity() + 1.0);
            }
            if (isTm()) {
                if (quantityDialog != null) {
                    quantityDialog.setVisibility(View.VISIBLE);
                    TextView quantityLabel = (TextView) findViewById(R.id.label_quantity);
                    quantityLabel.setText(String.format(Locale.getDefault(), "%d", (int) getOrderItemQuantity()));
                }
            } else {
                if (parameterPopup != null && parameterPopup.isVisible()) {
                    parameterPopup.getItemParameterNavigation().updateSequenceLabel(getOrderItemQuantity());
                    parameterPopup.restart();
                } else {
                    showQuantityPopup(view, getOrderItemQuantity());
                }
            }
            buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
    }

    /**
     * Returns early while a popup is visible so only one exists at a time; its tag is the one
     * onParameterChanges matches.
     */
    public final void showQuantityPopup(View view, double qty) {
        if (parameterPopup != null && parameterPopup.isVisible()) {
            return;
        }
        parameterPopup = new ItemParameterNavigationPopupWindow(this, view, "parameter_order_item_quantity", qty, false);
        parameterPopup.showAsDropDown();
    }

    /**
     * Values come from the popup opened in showQuantityPopup; any other tag is ignored.
     */
    @Override
    public void onParameterChanges(String tag, double value) {
        if (tag.equals("parameter_order_item_quantity")) {
            setOrderItemQuantity(value);
            buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
        }
    }

    /**
     * Drives the TM quantity dialog: OK or a tap on the dialog itself hides it, and plus and minus
     * step by one within 1 to 999, e.g. minus at 1 leaves 1 and plus at 999 leaves 999.
     */
    public void onClickListener(View view) {
        if (view.getId() == R.id.ok_quantity) {
            if (quantityDialog != null) quantityDialog.setVisibility(View.GONE);
        } else if (view.equals(quantityDialog)) {
            quantityDialog.setVisibility(View.GONE);
        } else if (view.getId() == R.id.plus_button_quantity) {
            if (getOrderItemQuantity() < 999.0) {
                setOrderItemQuantity(getOrderItemQuantity() + 1.0);
            }
            // The label casts the quantity to int, so a value of 2.5 set through the popup shows
            // as 2 here while the button shows 2.5.
            TextView quantityLabel = ((TextView) findViewById(R.id.label_quantity));
            quantityLabel.setText(String.format(Locale.getDefault(), "%d", (int) getOrderItemQuantity()));
            buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
        } else if (view.getId() == R.id.minus_button_quantity) {
            if (getOrderItemQuantity() > 1.0) {
                setOrderItemQuantity(getOrderItemQuantity() - 1.0);
            }
            TextView quantityLabel = ((TextView) findViewById(R.id.label_quantity));
            quantityLabel.setText(String.format(Locale.getDefault(), "%d", (int) getOrderItemQuantity()));
            buttonItemQuantity.setText(new DecimalFormat("0.##").format(getOrderItemQuantity()));
        }
    }

    /**
     * Recalculates the order after an item was added, then shows the quantity that itemClickSelect
     * has reset.
     */
    public final void refreshOrderItemQuantity() {
        updateOrder(true);
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        buttonItemQuantity.setText(decimalFormat.format(getOrderItemQuantity()));
    }

    /**
     * The position indexes paymentMethods, which matches the spinner's names one to one; the total
     * is then redrawn with the chosen method.
     */
    public AdapterView.OnItemSelectedListener paymentSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            RefundableDepositActivity.setSelectedPaymentMethod(RefundableDepositActivity.this, (PaymentMethod) RefundableDepositActivity.getPaymentMethodList(RefundableDepositActivity.this).get(position));
            applyPaymentMethod(RefundableDepositActivity.this, RefundableDepositActivity.getSelectedPaymentMethod(RefundableDepositActivity.this));
        }

        @Override
        public void onNothingSelected(AdapterView parent) {
        }

    };

    /**
     * These static accessors let the spinner listener read and write the activity's payment
     * fields.
     */
    public static List getPaymentMethodList(RefundableDepositActivity refundableDepositActivity) {
        return refundableDepositActivity.paymentMethods;
    }

    public static void setSelectedPaymentMethod(RefundableDepositActivity refundableDepositActivity, PaymentMethod selectedPaymentMethod) {
        refundableDepositActivity.paymentMethod = selectedPaymentMethod;
    }

    public static void applyPaymentMethod(RefundableDepositActivity refundableDepositActivity, PaymentMethod appliedPaymentMethod) {
        refundableDepositActivity.updateSumText(appliedPaymentMethod);
    }

    public static PaymentMethod getSelectedPaymentMethod(RefundableDepositActivity refundableDepositActivity) {
        return refundableDepositActivity.paymentMethod;
    }

    /**
     * With a currency factor other than 1, the gross total is divided by it and passed through
     * PBLUtils.roundUp, e.g. 100.00 with factor 4 gives 25 before rounding; otherwise the
     * unconverted total is formatted with the app context.
     */
    public final void updateSumText(PaymentMethod paymentMethod) {
        if (paymentMethod != null && paymentMethod.getCurrencyFactor() != 1) {
            Double totalPrice = PBLUtils.roundUp(order.getGrossPriceTotal() / paymentMethod.getCurrencyFactor());
            sumTextView.setText(PBLStringUtils.getMoneyString(totalPrice));
        } else {
            Double totalPrice = order.getGrossPriceTotal();
            sumTextView.setText(PBLStringUtils.getMoneyString(totalPrice, getApp()));
        }
    }

    @OnClick(R.id.button_refund)
    public void refund() {
        // Empty orders only get a toast. Card refunds go to a terminal when the total is above
        // zero and exactly one terminal is set up (directly) or several are (through a chooser
        // dialog); any other card case, and every non-card method, completes the refund at once.
        if (order.hasActiveOrderItems()) {
            if (paymentMethod.isCreditCard()) {
                PaymentTerminalCount count = PBLDeviceUtils.isPaymentTerminal(getApp().getTerminalShortId());
                // The terminal path passes the credit_card method, not the method selected in the
                // spinner.
                PaymentMethod paymentMethodForPaymentType = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name());
                if (count == PaymentTerminalCount.one && order.getGrossPriceTotal() > 0.0d) {
                    onPaymentTerminalSelected(PBLDeviceUtils.getPaymentTerminal(getApp().getTerminalShortId()), new BigDecimal(order.getGrossPriceTotal()), paymentMethodForPaymentType);
                    return;
                }
                if (count == PaymentTerminalCount.few && order.getGrossPriceTotal() > 0.0d) {
                    ChoosePaymentTerminalDialogFragment choosePaymentTerminalDialogFragment = ChoosePaymentTerminalDialogFragment.newInstance(this, new BigDecimal(order.getGrossPriceTotal()), paymentMethodForPaymentType);
                    showDialogFragment(choosePaymentTerminalDialogFragment, null);
                    return;
                }
                completeRefund();
            } else {
                completeRefund();
            }
        } else {
            showToast(R.string.bistro_toast_order_empty, 2);
        }
    }

    /**
     * Saves the refund in one database transaction: refunded copies replace the items, the order
     * is marked refunded and paid, and a refund payment is created. Any exception is logged and
     * shown to the cashier, and the transaction is ended in every case.
     */
    public final void completeRefund() {
        try {

            PBLDbUtils.beginTransaction();

            Date date = PBLDateUtils.getDate();

            // 1) Replace order items with refunded ones
            // 2) Mark the order as refunded
            // 3) Create payment

            order.compensateOrderItems(getApp(), true);
            // Totals are recalculated right after compensation, so the steps below read the
            // updated figures.
            Calc.calculateOrder(order);

            // Each item from getOrderItems(true) is replaced by a refunded copy that is detached
            // from any item set and parent and stamped with the cashier and the shared date.
            for (OrderItem item : order.getOrderItems(true)) {
                OrderItem refunded = item.getRefundedOrderItem(getApp(), order, cashier, OrderItem.StockEffect.changed);
                refunded.setItemSetType(null);
                refunded.setOrderItemParent(null);
                refunded.setRefundedByUser(cashier);
                refunded.setRefundedAt(date);
                order.addOrderItem(refunded);
                order.getOrderItems().remove(item);
            }

            // Every timestamp below uses the one date taken at the start, so paid, updated and
            // persisted times match; setSynced(false) leaves the order marked as not yet synced.
            order.refund();
            order.createPaymentForRefund(getApp(), date, paymentMethod, cashier);
            order.setPaidAt(date);
            order.propagatePaidAt(date);
            order.setUpdatedAt(date);
            order.setSynced(false);
            PBLDbUtils.persistOrder(order, date);

            // refundable deposit receipt
            if (!PBLPrinterUtils.isFiscalPrinterPresent(getApp())) {
                // without a fiscal printer the receipt is marked as printed non-fiscal
                order.setReceiptStatus(ReceiptStatus.printed_non_fiscal, null, cashier, getApp(), OrderPrintType.refundable_deposit);
            }
            // The deposit receipt is sent whether or not a fiscal printer is present.
            PBLPrinterUtils.sendPrintRefundableDeposit(getApp(), order);

            // When the method asks for it, the drawer opens on each selected printer that supports
            // both fiscal and drawer modes.
            if (paymentMethod.isOpenDrawer()) {
                List<Printer> printers = getApp().getPrinters();
                for (Printer printer : printers) {
                    if (printer.isSelected() && printer.supportsMode(Mode.FISCAL) && printer.supportsMode(Mode.DRAWER)) {
                        PBLPrinterUtils.sendOpenDrawerIntent(getApp(), printer);
                    }
                }
            }

            // Broadcasts the sync_on_demand action once the order has been saved as unsynced.
            getApp().sendBroadcast(new Intent("sync_on_demand"));

            // A snapshot failure is only logged, so it never reaches the outer catch and the
            // screen still finishes with a result.
            try {
                PBLSnapshotUtils.createSnapshot(order, SnapshotType.payment.name(), null, getApp(), cashier);
            } catch (Exception e) {
                Log.e(BistroActivity.LOG_TAG, e.toString(), e);
            }

            // The caller gets the paid time in milliseconds under paid_at, the same date stored on
            // the order.
            Bundle resultBundle = new Bundle();
            resultBundle.putLong("paid_at", date.getTime());
            finishWithResult(Activity.RESULT_OK, null, resultBundle);
        } catch (Exception e) {
            // On failure the activity is not finished; the cashier sees the refund error toast
            // instead.
            Log.e(BistroActivity.LOG_TAG, e.toString(), e);
            showToast(R.string.refundable_deposit_refund_error, 2);
        } finally {
            PBLDbUtils.endTransaction();
        }
    }

    @Override
    public void onTerminalInfo(final String info) {
        // Terminal messages are forwarded only while the status dialog is attached; otherwise they
        // are dropped.
        if (getBistroDialogFragment() instanceof PaymentTerminalStatusDialogFragment && getBistroDialogFragment().isAdded()) {
            ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).onInfo(info);
        }
    }

    @Override
    public void onPaymentTerminalSelected(Device device, PaymentMethod paymentMethod) {
    }

    @Override
    public void onPaymentTerminalSelected(final Device pdt, final BigDecimal am, final PaymentMethod paymentMethod) {
        // PaxPeP refunds against the order's stored transaction id; Pridalia starts with
        // provisioning; SumUp terminals are not handled here, so nothing happens for them.
        if (pdt.isPaxPeP()) {
            // This activity is passed as the PaxPePRefundInterface, so the outcome comes back
            // through onPaxPepRefund or onPaxPepRefundFailure.
            PaxPePConnectionUtils.handleRefund(getApp(), order, order.getTransactionId(), am, this);
        } else if (pdt.isPridalia()) {
            runPridaliaTransaction(true);
        } else if (!pdt.isSumUp()) {
            // Other terminals get a refund task that reports through the OnTerminalRefund
            // callbacks below; it is kept in paymentTask and shown in a status dialog flagged as a
            // refund with the card amount.
            PaymentTerminalRefundTask refundTask = new PaymentTerminalRefundTask(getApp(), am.doubleValue(), cashier, order, paymentMethod);
            paymentTask = refundTask;
            refundTask.setDevice(pdt);
            ((PaymentTerminalRefundTask) paymentTask).start(pdt, this);
            setBistroDialogFragment(PaymentTerminalStatusDialogFragment.getInstance(this, paymentTask, paymentMethod));
            Bundle arguments = new Bundle();
            arguments.putBoolean("dialog_refund", true);
            arguments.putDouble("dialog_amount_card", am.doubleValue());
            showDialogFragment(getBistroDialogFragment(), arguments);
        }
    }

    @Override
    public void onPaxPepRefund(BigDecimal amount) {
        // The success call carries only the amount, so a status of ok is the only terminal detail
        // passed on.
        PaymentTerminalInfo payTmInfo = new PaymentTerminalInfo();
        payTmInfo.setTransactionStatus(TerminalStatus.ok.name());
        onTerminalRefundSuccess(amount.doubleValue(), payTmInfo, false);
    }

    @Override
    public void onPaxPepRefundFailure(BigDecimal amount) {
        // Same teardown as the other failure paths: stop the task, cancel the status dialog if
        // attached, then show the generic terminal error.
        if (paymentTask != null) {
            paymentTask.unsubscribe(true);
        }

        if (getBistroDialogFragment() instanceof PaymentTerminalStatusDialogFragment && getBistroDialogFragment().isAdded()) {
            ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).cancelPayment();
        }

        showToast(R.string.payment_terminal_error, 2);
    }

    @Override
    public void onTerminalRequestAuthorization(final Device.TerminalProtocol sa) {
        // Posted through the activity's handler instead of shown directly; showTerminalLogin then
        // skips the dialog if the activity was destroyed in the meantime.
        getHandler().post(() -> RefundableDepositActivity.this.showTerminalLogin(sa));
    }

    @Override
    public void onTerminalNotSupported() {
        // An unsupported terminal ends the task and the dialog just like a failed refund, with its
        // own message.
        if (paymentTask != null) {
            paymentTask.unsubscribe(true);
        }

        if (getBistroDialogFragment() instanceof PaymentTerminalStatusDialogFragment && getBistroDialogFragment().isAdded()) {
            ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).cancelPayment();
        }

        showToast(R.string.terminal_not_supported, 2);
    }

    @Override
    public void onAuthorizationSuccess() {
        ((PaymentTerminalRefundTask) paymentTask).start(this);
    }

    @Override
    public void onTerminalProcessingPayment(final boolean retransmission) {
        // Tells an attached status dialog whether the terminal is retransmitting; without the
        // dialog the call does nothing.
        if (getBistroDialogFragment() instanceof PaymentTerminalStatusDialogFragment && getBistroDialogFragment().isAdded()) {
            ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).processingPayment(retransmission);
        }
    }

    @Override
    public void onTerminalRefundSuccess(double am, PaymentTerminalInfo terminalInfo, boolean canceled) {
        if (paymentTask != null) {
            paymentTask.unsubscribe(false);
        }

        if (terminalInfo != null) {
            terminalInfo.setAmount(am);
        }

        if (getBistroDialogFragment() instanceof PaymentTerminalStatusDialogFragment && getBistroDialogFragment().isAdded()) {
            ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).cancelPayment();
        }

        // The refund is saved only when the order still has active items and the reported amount
        // equals the order total exactly, e.g. a total of 12.50 and an amount of 12.50; then the
        // card refund slip and its copy are printed before completeRefund. Any mismatch only shows
        // the empty-order toast, even though the terminal reported success.
        if (order.hasActiveOrderItems() && order.getGrossPriceTotal() == am) {
            PBLPrinterUtils.sendCardRefund(getApp(), null, terminalInfo);
            PBLPrinterUtils.sendCardRefundCopy(getApp(), null, terminalInfo);

            completeRefund();
        } else {
            showToast(R.string.bistro_toast_order_empty, 2);
        }
    }

    @Override
    public void onTerminalRefundFailure(double am, PaymentTerminalInfo terminalInfo, Exception e) {
        if (paymentTask != null) {
            paymentTask.unsubscribe(true);
        }

        if (getBistroDialogFragment() instanceof PaymentTerminalStatusDialogFragment && getBistroDialogFragment().isAdded()) {
            ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).cancelPayment();
        }
        // Connection and timeout errors get their own message; any other exception, or none at
        // all, gets the generic terminal error.
        if (e instanceof ConnectException || e instanceof SocketTimeoutException) {
            showToast(R.string.payment_terminal_connection_error, 2);
        } else {
            showToast(R.string.payment_terminal_error, 2);
        }
    }

    @Override
    public void onRemoveOrderByOrderItem() {

    }

    @Override
    public Order getCurrentOrder() {
        return order;
    }

    @Override
    public void reloadContent(final String fragmentType, final Order changedOrder) {
    }

    /**
     * Skips the dialog when the activity was destroyed before the posted call ran; the dialog
     * always uses the credit_card method.
     */
    public final void showTerminalLogin(Device.TerminalProtocol protocol) {
        if (!this.isDestroyed()) {
            LoginPaymentTerminalDialogFragment dialogFragment = LoginPaymentTerminalDialogFragment.getInstance(this, protocol, PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name()));
            showDialogFragment(dialogFragment, new Bundle());
        }
    }

    @Override
    public void onPrint(List<FrobPrintLine> lines) {
    }

    @Override
    public void onDeviceResult(String requestId, Intent intent) {
    }

    @Override
    public void onSetFilterText(String filterCharSequence) {
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(PridaliaResponseEvent event) {
        // Pridalia handling needs Android 7.1 or later; on older versions the event is only dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            RTRPaymentResponse response = event.getResponse().getPaymentResponse();

            if (response != null && response.getResponse().getResult() == RTRResultType.SUCCESS && response.getPaymentResult() != null && response.getPaymentResult().getAmountsResp() != null) {
                PaymentTerminalInfo payTmInfo = new PaymentTerminalInfo();
                payTmInfo.setTransactionStatus(TerminalStatus.ok.name());
                onTerminalRefundSuccess(response.getPaymentResult().getAmountsResp().getAuthorizedAmount().doubleValue(), payTmInfo, false);
            } else {
                if (paymentTask != null) {
                    paymentTask.unsubscribe(true);
                }

                if (getBistroDialogFragment() instanceof PaymentTerminalStatusDialogFragment && getBistroDialogFragment().isAdded()) {
                    ((PaymentTerminalStatusDialogFragment) getBistroDialogFragment()).cancelPayment();
                }

                showToast(R.string.payment_terminal_error, 2);
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(PridaliaProvisioningEvent event) {
        // A successful provisioning sends the refund request itself; a failed one shows the login
        // error.
        if (event.getProvisionResponse().getSuccess()) {
            runPridaliaTransaction(false);
        } else {
            showToast(R.string.paymax_login_error, 2);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(PridaliaErrorEvent event) {
        // Codes of zero or below are ignored; positive codes show the generic error.
        if (event.getErrorCode() > 0) {
            showToast(R.string.payment_terminal_error, 2);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(PridaliaProvisionStatusEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Device pdt = PBLDeviceUtils.getPridaliaPaymentTerminal(getApp().getTerminalShortId());
            if (pdt != null) {
                if (event.getProvisonStatus() == ProvisionStatusBroadcastReceiver.PROVISION_STATUS.LOGIN_REQUIRED) {
                    PridaliaClient pridaliaClient = getApp().getPridaliaClient(pdt, false);
                    pridaliaClient.provision();
                } else {
                    runPridaliaTransaction(false);
                }
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * With withProvision true this only provisions and leaves the refund to the event that
     * follows; with false it sends the refund request, referencing the order's stored transaction
     * id, with a fresh random client request id and the order total as the amount. Positive error
     * codes show a toast.
     */
    public final void runPridaliaTransaction(boolean withProvision) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Device pdt = PBLDeviceUtils.getPridaliaPaymentTerminal(getApp().getTerminalShortId());
            if (pdt != null) {
                PridaliaClient pridaliaClient = getApp().getPridaliaClient(pdt, withProvision);

                if (withProvision) {
                    int provisionErrorCode = pridaliaClient.provision();
                    if (provisionErrorCode > 0) {
                        showToast(R.string.payment_terminal_error, 2);
                    }
                } else {
                    String referencedClientRequestId = order.getTransactionId(getApp());
                    String clientRequestId = UUID.randomUUID().toString();

                    // The currency code is fixed in this call rather than taken from the payment
                    // method, and the amount is the unconverted gross total.
                    int errorCode = pridaliaClient.sendRefundRequest(clientRequestId, referencedClientRequestId, null, new Amount(new BigDecimal(order.getGrossPriceTotal()), "PLN"), null);
                    // error code 2 requires provisioning before the refund can be sent
                    if (errorCode == 2) {
                        pridaliaClient.provision();
                    } else if (errorCode > 0) {
                        showToast(R.string.payment_terminal_error, 2);
                    }
                }
            }
        }
    }
}
