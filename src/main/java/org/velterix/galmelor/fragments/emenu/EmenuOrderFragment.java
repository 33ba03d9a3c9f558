/*
 * Runs the e-menu order screen. It lists the cart's parent items with their gross total and lets
 * the guest send the order or pay first by cash, through a single payment terminal, or with a
 * loyalty card reader. Item edits come in through onAddItem and onRemoveItem, which change the
 * activity's shared cart and the list adapter together and then recompute the total. A payment
 * starts at the order-and-pay button, passes through the payment type dialog into
 * onPaymentTypeSelected, and ends with a PaymentSettings stored on the cart, followed by
 * finishOrder, which sends the cart and returns to the menu. The dialogFragment field tracks the
 * dialog most recently opened, so terminal callbacks and cancelPayment know where to forward
 * events.
 */
package org.velterix.galmelor.fragments.emenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.device.terminal.factories.frob.FrobPrintLine;
import com.galmelor.poslib.enums.CallWaiterType;
import com.galmelor.poslib.enums.EmenuMode;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.enums.PaymentTerminalCount;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.interfaces.OnTerminalPayment;
import com.galmelor.poslib.tasks.PaymentTerminalTask;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PaymentSettings;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.adapters.emenu.CartItemsAdapter;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.LoginPaymentTerminalDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PaymentTerminalStatusDialogFragment;
import org.velterix.galmelor.fragments.dialogs.emenu.EmenuErrorDialogFragment;
import org.velterix.galmelor.fragments.dialogs.emenu.EmenuLoyaltyCardDialogFragment;
import org.velterix.galmelor.fragments.dialogs.emenu.EmenuPaymentTypeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.emenu.EmenuRemoveItemDialogFragment;
import org.velterix.galmelor.interfaces.emenu.OnCallWaiterListener;
import org.velterix.galmelor.interfaces.emenu.OnCartPayByLoyaltyCard;
import org.velterix.galmelor.tasks.emenu.EmenuCallWaiterAsyncTask;
import org.velterix.galmelor.utils.PBEmenuDisplayUtils;

/**
 * Listener for call-waiter results, cart item edits, payment terminal events, payment type choice
 * and loyalty card payment. Every handler reads or writes the cart held by emenuActivity, so that
 * field must be set in onCreateView before any callback can run.
 */
public class EmenuOrderFragment extends AbstractEmenuFragment implements OnCallWaiterListener, EmenuRemoveItemDialogFragment.EmenuCartChangeItemListener, OnTerminalPayment, EmenuPaymentTypeDialogFragment.EmenuPaymentTypeListener, OnCartPayByLoyaltyCard {

    @BindView(R.id.localization_name)
    TextView textLocalizationName;
    @BindView(R.id.order)
    TextView buttonOrder;
    @BindView(R.id.total_sum_label)
    TextView textTotalLabelSum;
    @BindView(R.id.total_sum)
    TextView textTotalSum;
    @BindView(R.id.order_and_pay) TextView buttonOrderAndPay;
    @BindView(R.id.background_image)
    ImageView background;
    @BindView(R.id.current_order_items)
    ListView listOrderItems;
    @BindView(R.id.emenu_header) View header;
    /**
     * Kept so that later item edits and refreshCart can find the none_items label, which is not
     * bound through ButterKnife.
     */
    public View rootView;
    /**
     * Replaced by a new instance on each refreshCart; onAddItem and onRemoveItem change the
     * current instance in place.
     */
    public CartItemsAdapter cartItemsAdapter;
    /**
     * Set from getBistroActivity in onCreateView; it owns the cart, the table, the e-menu user and
     * the dialogs shown after sending.
     */
    public EmenuActivity emenuActivity;
    /**
     * Created only for a cash payment when a table is known; unsubscribed in onDestroy.
     */
    public EmenuCallWaiterAsyncTask callWaiterTask;
    /**
     * Created in the credit card branch, restarted by onAuthorizationSuccess, and restored from
     * the status dialog after recreation; success, failure and not-supported callbacks each
     * unsubscribe it.
     */
    public PaymentTerminalTask paymentTerminalTask;
    /**
     * Holds the payment type, terminal status or loyalty card dialog opened last. Callbacks check
     * its type and isAdded before forwarding, so a dialog of another type or one no longer added
     * is left alone.
     */
    public BistroDialogFragment dialogFragment;

    @Override
    public int getRadioButtonId() {
        return R.id.order;
    }

    @Override
    public void onAddItem(CartItem item) {
        // The item goes into the cart's own list and gets a back-reference to that cart before it
        // reaches the adapter. The shown rows and the computed total only agree while the cart and
        // the adapter are both changed.
        emenuActivity.getCart().getCartItems().add(item);
        item.setCart(emenuActivity.getCart());
        cartItemsAdapter.add(item);
        cartItemsAdapter.notifyDataSetChanged();
        emenuActivity.refreshCart();
        updatePrice();
        // The empty label depends on the cart's parent items, not on all items. If the item just
        // added is not a parent, the label can still be shown.
        if (emenuActivity.getCart().getCartItemParents().isEmpty()) {
            rootView.findViewById(R.id.none_items).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrint(List<FrobPrintLine> receiptPrintLines) {
        //Not needed here
    }

    @Override
    public void onCallWaiterFailure() {
        emenuActivity.hideLoadingDialog();
        emenuActivity.showToast(R.string.emenu_cannot_call_waiter, 2);
    }

    @Override
    public void onCallWaiterSuccess() {
        emenuActivity.hideLoadingDialog();
        // finishOrder(true) sends the cart and opens the closing dialog, which includes the amount
        // to pay when the type is cash.
        finishOrder(true);
    }

    @Override
    public void onPaymentTypeSelected(PaymentType paymentType) {
        // Each branch stores the payment type on the cart first, because finishOrder reads it when
        // sending.
        switch (paymentType) {
            case cash:
                emenuActivity.getCart().setPaymentType(paymentType);
                Table table = emenuActivity.getTable();
                // Payment settings are stored before any waiter call starts, so whichever callback
                // follows, the cart already carries them.
                onCartPaidByCash(emenuActivity.getCart().getGrossPriceTotalWithDiscount());
                // With a table, the waiter is called and the result arrives in onCallWaiterSuccess
                // or onCallWaiterFailure. Without a table the flow goes straight to success, which
                // sends a preorder and tells the guest to go to the cashier.
                if (table != null) {
                    emenuActivity.showLoadingDialog(getString(R.string.emenu_find_table_loader_title));
                    callWaiterTask = new EmenuCallWaiterAsyncTask(getApp(), CallWaiterType.payment, table);
                    callWaiterTask.subscribe(this);
                } else {
                    onCallWaiterSuccess();
                }
                break;
            case credit_card:
                emenuActivity.getCart().setPaymentType(paymentType);
                // The card payment proceeds only when exactly one terminal is set up for this
                // device. With none or several, the type is stored but no task or dialog starts.
                if (PBLDeviceUtils.isPaymentTerminal(getApp().getTerminalShortId()) == PaymentTerminalCount.one) {
                    Device paymentTerminal = PBLDeviceUtils.getPaymentTerminal(getApp().getTerminalShortId());
                    // The method is looked up by the enum constant's name. The task is then built
                    // with the e-menu user and the table number, or 0 when there is no table.
                    PaymentMethod paymentMethod = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name());
                    // The terminal is charged the discounted gross total, as cash and loyalty card
                    // are. Changing the total here also changes what the status dialog shows,
                    // because that dialog is given the same value.
                    paymentTerminalTask = new PaymentTerminalTask(getApp(), emenuActivity.getCart().getGrossPriceTotalWithDiscount(), emenuActivity.getEmenuUser(),
                            null, 0.0, emenuActivity.getTable() != null ? emenuActivity.getTable().getNumber() : 0);
                    // The task starts before its status dialog is shown. The dialog gets the same
                    // task object, which is what lets it be restored from the dialog after a
                    // configuration change.
                    paymentTerminalTask.start(paymentTerminal, this, emenuActivity.getCart().getGrossPriceTotalWithDiscount(), paymentMethod);
                    dialogFragment = PaymentTerminalStatusDialogFragment.getInstance(this, paymentTerminalTask, paymentMethod);
                    Bundle args = new Bundle();
                    args.putDouble("dialog_amount_card", emenuActivity.getCart().getGrossPriceTotalWithDiscount());
                    showDialogFragment(dialogFragment, args);
                    // The screen saver is stopped while the terminal runs; finishOrder restarts it
                    // only in its toast branch.
                    getBistroActivity().cancelScreenSaver();
                }
                break;
            case loyalty_card:
                // The cart's type is stored as credit_card here, so finishOrder sends credit_card
                // for loyalty card payments too.
                emenuActivity.getCart().setPaymentType(PaymentType.credit_card);
                // The dialog opens only when a card reader is configured; otherwise nothing
                // happens. A completed card payment comes back through onCartPaidByLoyaltyCard.
                if (PBLDeviceUtils.isReader(getApp().getTerminalShortId(), getApp())) {
                    dialogFragment = EmenuLoyaltyCardDialogFragment.getInstance(emenuActivity.getEmenuUser(), this);
                    Bundle args = new Bundle();
                    args.putDouble("dialog_amount_card", emenuActivity.getCart().getGrossPriceTotalWithDiscount());
                    showDialogFragment(dialogFragment, args);
                }
                break;
        }
    }

    public void onCartPaidByCash(double amount) {
        // The amount comes from the cart's discounted gross total, rounded to 2 places HALF_UP;
        // for example, 12.3456 becomes 12.35.
        BigDecimal paidAmount = new BigDecimal(emenuActivity.getCart().getGrossPriceTotalWithDiscount()).setScale(2, RoundingMode.HALF_UP);
        PaymentMethod paymentMethod = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.cash.name());
        // The third argument marks the payment as covering the whole order. A fresh random id
        // identifies this payment, and no terminal info is attached.
        PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(), null, true, paidAmount, BigDecimal.ZERO, paymentMethod, null);
        paymentSettings
                .setInvoiceCopy(false)
                .setTrial(false)
                .setDeposit(false)
                .setDepositCopy(false);
        emenuActivity.getCart().setPaymentSettings(paymentSettings);
    }

    @Override
    public void onRemoveItem(CartItem item) {
        // This mirrors onAddItem: the cart and the adapter both lose the item before the total is
        // recomputed.
        emenuActivity.getCart().getCartItems().remove(item);
        cartItemsAdapter.remove(item);
        cartItemsAdapter.notifyDataSetChanged();
        emenuActivity.refreshCart();
        updatePrice();
        if (emenuActivity.getCart().getCartItemParents().isEmpty()) {
            rootView.findViewById(R.id.none_items).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emenu_order, container, false);
        // Binding must come before the styling below, and emenuActivity must be set before
        // refreshCart, which reads the cart and the bound list.
        ButterKnife.bind(this, rootView);
        emenuActivity = getBistroActivity();
        textLocalizationName.setTypeface(PBLEmenuDisplayUtils.getFont(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.title));
        textLocalizationName.setTextColor(PBLEmenuDisplayUtils.getTextColor(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.title));
        PBEmenuDisplayUtils.setBackgroundIcon(background, getApp());
        header.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(emenuActivity));
        refreshCart();

        buttonOrder.setOnClickListener(orderClickListener);
        buttonOrderAndPay.setOnClickListener(orderClickListener);
        // Simple access removes both buttons from the layout. The visibility checks below may
        // still set INVISIBLE on them afterwards.
        if(emenuActivity.isSimpleAccess()) {
            buttonOrder.setVisibility(View.GONE);
            buttonOrderAndPay.setVisibility(View.GONE);
        }

        buttonOrder.setTypeface(PBLEmenuDisplayUtils.getFont(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.cta));
        buttonOrder.setTextColor(PBLEmenuDisplayUtils.getTextColor(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.cta));

        buttonOrderAndPay.setTypeface(PBLEmenuDisplayUtils.getFont(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.button));
        buttonOrderAndPay.setTextColor(PBLEmenuDisplayUtils.getTextColor(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.button));

        PBLEmenuDisplayUtils.changeBackgroundCTA(buttonOrder, emenuActivity);
        PBLEmenuDisplayUtils.changeBackground(buttonOrderAndPay, emenuActivity);

        textTotalSum.setTypeface(PBLEmenuDisplayUtils.getFont(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.description));
        textTotalSum.setTextColor(PBLEmenuDisplayUtils.getTextColor(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.description));

        textTotalLabelSum.setTypeface(PBLEmenuDisplayUtils.getFont(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.label));
        textTotalLabelSum.setTextColor(PBLEmenuDisplayUtils.getTextColor(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.label));

        // Checked in order. If payment is disabled, only order-and-pay is hidden. Otherwise,
        // self-service mode, or order mode with only_order_with_payment, hides the plain order
        // button and gives order-and-pay the call-to-action style in place of its button style.
        if (!PBLEmenuUtils.checkEmenuOption(EmenuOption.payment)) {
            buttonOrderAndPay.setVisibility(View.INVISIBLE);
        } else if (PBLPreferencesUtils.getEmenuMode(EmenuMode.only_emenu) == EmenuMode.selfservice_emenu) {
            buttonOrder.setVisibility(View.INVISIBLE);
            PBLEmenuDisplayUtils.changeBackgroundCTA(buttonOrderAndPay, emenuActivity);
            buttonOrderAndPay.setTypeface(PBLEmenuDisplayUtils.getFont(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.cta));
            buttonOrderAndPay.setTextColor(PBLEmenuDisplayUtils.getTextColor(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.cta));
        } else if (PBLPreferencesUtils.getEmenuMode(EmenuMode.only_emenu) == EmenuMode.order_emenu && PBLEmenuUtils.checkEmenuOption(EmenuOption.only_order_with_payment)){
            buttonOrder.setVisibility(View.INVISIBLE);
            PBLEmenuDisplayUtils.changeBackgroundCTA(buttonOrderAndPay, emenuActivity);
            buttonOrderAndPay.setTypeface(PBLEmenuDisplayUtils.getFont(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.cta));
            buttonOrderAndPay.setTextColor(PBLEmenuDisplayUtils.getTextColor(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.cta));
        }

        // Once the cart's items are synced, order-and-pay is hidden whatever the checks above
        // decided, while the plain order button is unaffected.
        if (emenuActivity.getCart().isCartItemsSynced()) {
            buttonOrderAndPay.setVisibility(View.INVISIBLE);
        }

        // Only styled here; refreshCart and the item callbacks decide when it becomes visible.
        TextView emptyList = rootView.findViewById(R.id.none_items);
        emptyList.setTypeface(PBLEmenuDisplayUtils.getFont(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.description));
        emptyList.setTextColor(PBLEmenuDisplayUtils.getTextColor(emenuActivity, PBLEmenuDisplayUtils.eMenuViewType.description));
        // Reattach to dialogs restored after a configuration change
        if (savedInstanceState != null && getFragmentManager().findFragmentByTag(PaymentTerminalStatusDialogFragment.class.getSimpleName()) instanceof PaymentTerminalStatusDialogFragment) {
            ((PaymentTerminalStatusDialogFragment) getFragmentManager().findFragmentByTag(PaymentTerminalStatusDialogFragment.class.getSimpleName())).setListener(this);
            dialogFragment = (PaymentTerminalStatusDialogFragment) getFragmentManager().findFragmentByTag(PaymentTerminalStatusDialogFragment.class.getSimpleName());
            // Restoring the task from the dialog means later unsubscribe calls and
            // onAuthorizationSuccess act on the payment already running. The loyalty card branch
            // has no task to restore.
            paymentTerminalTask = (PaymentTerminalTask) ((PaymentTerminalStatusDialogFragment) dialogFragment).getTask();
        } else if (savedInstanceState != null && getFragmentManager().findFragmentByTag(EmenuLoyaltyCardDialogFragment.class.getSimpleName()) instanceof EmenuLoyaltyCardDialogFragment) {
            ((EmenuLoyaltyCardDialogFragment) getFragmentManager().findFragmentByTag(EmenuLoyaltyCardDialogFragment.class.getSimpleName())).setListener(this);
            dialogFragment = (EmenuLoyaltyCardDialogFragment) getFragmentManager().findFragmentByTag(EmenuLoyaltyCardDialogFragment.class.getSimpleName());
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Detaches this fragment from a waiter call that may still be pending, before the fragment
        // is destroyed.
        if (callWaiterTask != null) {
            callWaiterTask.unsubscribe();
        }
        super.onDestroy();
    }

    public void refreshCart() {
        // The total is recomputed first. A fresh adapter is then built from the cart's parent
        // items and replaces the list's old adapter.
        updatePrice();
        List<CartItem> cartItems = emenuActivity.getCart().getCartItemParents();
        if (cartItems.isEmpty()) {
            rootView.findViewById(R.id.none_items).setVisibility(View.VISIBLE);
        }
        cartItemsAdapter = new CartItemsAdapter(this, cartItems, emenuActivity.getCart());
        listOrderItems.setAdapter(cartItemsAdapter);
        // The same click listener is set again on both buttons; onCreateView has already set it
        // once.
        buttonOrder.setOnClickListener(orderClickListener);
        buttonOrderAndPay.setOnClickListener(orderClickListener);
    }

    public void updatePrice() {
        // calculateCart updates the cart's totals in place. The label shows getGrossPriceTotal,
        // while every payment path charges getGrossPriceTotalWithDiscount.
        PBLEmenuUtils.calculateCart(emenuActivity.getCart());
        textTotalSum.setText(PBLStringUtils.getSmallCapsStringForPrice(PBLStringUtils.getMoneyString(emenuActivity.getCart().getGrossPriceTotal(), getApp())));
    }

    public View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.order:
                    List<CartItem> cartItemsToNextPage = emenuActivity.getCart().getCartItemParents();
                    // Plain ordering needs at least one parent item and Cart.isCartItemsToSend to
                    // be true. It sends with showDialog false, so a toast appears instead of the
                    // closing dialog.
                    if ((cartItemsToNextPage.size() > 0) && Cart.isCartItemsToSend(cartItemsToNextPage)) {
                        finishOrder(false);
                    } else {
                        showToast(R.string.emenu_order_none_items, 2);
                    }
                    break;
                case R.id.order_and_pay:
                    // Order-and-pay only checks that parent items exist. The payment type dialog
                    // reports the guest's choice back into onPaymentTypeSelected.
                    if (emenuActivity.getCart().getCartItemParents().size() > 0) {
                        dialogFragment = EmenuPaymentTypeDialogFragment.newInstance(EmenuOrderFragment.this);
                        showDialogFragment(dialogFragment, null);
                    } else {
                        showToast(R.string.emenu_order_none_items, 2);
                    }
                    break;
            }
        }
    };

    public void cancelPayment() {
        // Only a status or payment type dialog that is still added is acted on; a loyalty card
        // dialog is left open.
        if (dialogFragment instanceof PaymentTerminalStatusDialogFragment && dialogFragment.isAdded()) {
            ((PaymentTerminalStatusDialogFragment) dialogFragment).cancelPayment();
        } else if (dialogFragment instanceof EmenuPaymentTypeDialogFragment && dialogFragment.isAdded()) {
            ((EmenuPaymentTypeDialogFragment) dialogFragment).dismiss();
        }
    }

    /**
     * Sends the cart, tells the guest what happens next, and always returns to the menu.
     */
    public final void finishOrder(boolean showDialog) {
        Cart cart = emenuActivity.getCart();
        // With no table the cart goes out as a preorder; otherwise it goes to the table's room
        // with the guest count from preferences. A null payment type, as after the plain order
        // button, is sent as cash.
        if (emenuActivity.getTable() == null) {
            emenuActivity.sendCartPreorder(cart.getPaymentType() != null ? cart.getPaymentType() : PaymentType.cash);
        } else {
            emenuActivity.sendCart(emenuActivity.getTable().getRoom(), emenuActivity.getTable(), cart.getPaymentType() != null ? cart.getPaymentType() : PaymentType.cash, PBLPreferencesUtils.getEmenuGuestCount());
        }

        POSlibApp posApp = getApp();
        // The dialog needs both the request and a live activity; otherwise a toast confirms the
        // send and the screen saver restarts.
        if (showDialog && !emenuActivity.isDestroyed()) {
            EmenuErrorDialogFragment emenuDialog = new EmenuErrorDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("dialog_title", emenuActivity.getString(R.string.delivery_settlement_payment_header_label));
            if (emenuActivity.getTable() != null) {
                bundle.putString("dialog_message", emenuActivity.getString(R.string.wait_for_waiter));
            } else {
                bundle.putString("dialog_message", emenuActivity.getString(R.string.go_to_cashier));
            }
            bundle.putBoolean("dialog_print_info", true);
            // The amount to pay is shown only for cash, since card and loyalty card payments are
            // already settled when the cart is sent.
            if (cart.getPaymentType() == PaymentType.cash) {
                bundle.putDouble("dialog_amount_cart", cart.getGrossPriceTotalWithDiscount());
            }
            emenuActivity.showDialogFragment(emenuDialog, bundle);
        } else {
            posApp.showToast(R.string.cart_send, 0);
            emenuActivity.restartScreenSaver();
        }
        emenuActivity.backToMenu();
    }

    @Override
    public void onTerminalInfo(String message) {
        // Terminal messages that arrive after the fragment is detached are dropped.
        if (isDetached()) {
            return;
        }
        if (dialogFragment instanceof PaymentTerminalStatusDialogFragment && dialogFragment.isAdded()) {
            ((PaymentTerminalStatusDialogFragment) dialogFragment).onInfo(message);
        }
    }

    @Override
    public void onTerminalNotSupported() {
        // The task is unsubscribed before the detached check, so it is released even when no UI
        // remains to update.
        if (paymentTerminalTask != null) {
            paymentTerminalTask.unsubscribe(true);
        }
        if (isDetached()) {
            return;
        }
        if (dialogFragment instanceof PaymentTerminalStatusDialogFragment && dialogFragment.isAdded()) {
            ((PaymentTerminalStatusDialogFragment) dialogFragment).cancelPayment();
        }
        PBLDisplayUtils.unlockOrientation(emenuActivity);
        showToast(R.string.terminal_not_supported, 2);
    }

    @Override
    public void onTerminalPaymentFailure(double amount, PaymentTerminalInfo terminalInfo, Exception exception, PaymentMethod paymentMethod) {
        // The task is unsubscribed with true here and on not-supported, and with false on success.
        if (paymentTerminalTask != null) {
            paymentTerminalTask.unsubscribe(true);
        }
        // The charged amount is copied onto the terminal info whenever one is supplied.
        if (terminalInfo != null) {
            terminalInfo.setAmount(amount);
        }
        // The status dialog is closed before the error dialog opens. No payment settings are
        // stored and finishOrder is not called, so the cart stays unsent.
        if (dialogFragment instanceof PaymentTerminalStatusDialogFragment && dialogFragment.isAdded()) {
            ((PaymentTerminalStatusDialogFragment) dialogFragment).cancelPayment();
        }
        if (isDetached()) {
            return;
        }
        EmenuErrorDialogFragment emenuDialog = new EmenuErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", emenuActivity.getString(R.string.payment_error_title_emenu));
        bundle.putString("dialog_message", emenuActivity.getString(R.string.payment_error_message_emenu));
        bundle.putBoolean("bundle_show_icon", true);
        emenuActivity.showDialogFragment(emenuDialog, bundle);
    }

    @Override
    public void onTerminalPaymentSuccess(double amount, PaymentTerminalInfo terminalInfo, PaymentMethod paymentMethod) {
        if (paymentTerminalTask != null) {
            paymentTerminalTask.unsubscribe(false);
        }
        if (terminalInfo != null) {
            terminalInfo.setAmount(amount);
        }
        if (dialogFragment instanceof PaymentTerminalStatusDialogFragment && dialogFragment.isAdded()) {
            ((PaymentTerminalStatusDialogFragment) dialogFragment).cancelPayment();
        }
        BigDecimal paidAmount = new BigDecimal(amount);
        // A positive tip is kept as its negated value. A missing terminal info or a tip of 0
        // leaves it null.
        BigDecimal tipValue = terminalInfo != null && terminalInfo.getTip() > 0.0 ?
                new BigDecimal(terminalInfo.getTip()).negate() : null;
        paidAmount = paidAmount.setScale(2, RoundingMode.HALF_UP);
        // The order total is rounded the same way as the paid amount, so the full-payment check
        // below compares two 2-place values.
        BigDecimal orderAmount = new BigDecimal(emenuActivity.getCart().getGrossPriceTotalWithDiscount()).setScale(2, RoundingMode.HALF_UP);
        // The payment counts as full only when the rounded paid amount equals the rounded discounted
        // gross total. Both are scaled to 2 places first, so float noise such as 19.999999 against 20.00
        // still matches.
        PaymentSettings paymentSettings = new PaymentSettings(UUID.randomUUID(), null, orderAmount.doubleValue() == paidAmount.doubleValue(), paidAmount, BigDecimal.ZERO, paymentMethod, terminalInfo);
        paymentSettings
                .setInvoiceCopy(false)
                .setTrial(false)
                .setDeposit(false)
                .setDepositCopy(false);
        // Negating again restores the terminal's tip, so a 2.50 tip becomes -2.50 and then 2.50 on
        // the settings. No tip leaves the settings' tip unset.
        if (tipValue != null && tipValue.doubleValue() < 0.0) {
            paymentSettings.setTip(tipValue.negate());
        }
        emenuActivity.getCart().setPaymentSettings(paymentSettings);
        // The cart is sent before the detached check, so a completed card payment always sends the
        // order. The success dialog is only skipped if the fragment is detached.
        finishOrder(false);
        if (isDetached()) {
            return;
        }
        EmenuErrorDialogFragment emenuDialog = new EmenuErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", emenuActivity.getString(R.string.payment_success_title_emenu));
        bundle.putString("dialog_message", emenuActivity.getString(R.string.payment_success_message_emenu));
        bundle.putBoolean("dialog_print_info", true);
        emenuActivity.showDialogFragment(emenuDialog, bundle);
    }

    @Override
    public void onTerminalProcessingPayment(boolean cancelled) {
        if (dialogFragment instanceof PaymentTerminalStatusDialogFragment && dialogFragment.isAdded()) {
            ((PaymentTerminalStatusDialogFragment) dialogFragment).processingPayment(cancelled);
        }
    }

    @Override
    public void onTerminalRequestAuthorization(Device.TerminalProtocol terminalProtocol, PaymentMethod paymentMethod) {
        if (isDetached()) {
            return;
        }
        // This local variable shadows the field, so dialogFragment keeps pointing at the status
        // dialog and terminal callbacks still reach it while the login dialog is open.
        LoginPaymentTerminalDialogFragment dialogFragment = LoginPaymentTerminalDialogFragment.getInstance(this,
                terminalProtocol, paymentMethod);
        showDialogFragment(dialogFragment, new Bundle());
    }

    @Override
    public void onAuthorizationSuccess(PaymentMethod paymentMethod) {
        // Restarts the existing task with the current discounted total. It needs
        // paymentTerminalTask to be set, either by the credit card branch or by the restore in
        // onCreateView.
        Device paymentTerminal = PBLDeviceUtils.getPaymentTerminal(getApp().getTerminalShortId());
        this.paymentTerminalTask.start(paymentTerminal, this, emenuActivity.getCart().getGrossPriceTotalWithDiscount(),
                paymentMethod);
    }

    @Override
    public void onCartPaidByLoyaltyCard(LoyaltyCard loyaltyCard, UUID paymentUID) {
        // Rounded like the cash amount: the discounted gross total to 2 places HALF_UP.
        BigDecimal paidAmount = new BigDecimal(emenuActivity.getCart().getGrossPriceTotalWithDiscount()).setScale(2, RoundingMode.HALF_UP);
        PaymentMethod paymentMethod = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.loyalty_card.name());
        // Unlike cash, the payment id comes from the loyalty card dialog, and the card is attached
        // to the settings before they are stored on the cart.
        PaymentSettings paymentSettings = new PaymentSettings(paymentUID, null, true, paidAmount, BigDecimal.ZERO, paymentMethod, null);
        paymentSettings
                .setInvoiceCopy(false)
                .setTrial(false)
                .setDeposit(false)
                .setDepositCopy(false);
        paymentSettings.setLoyaltyCard(loyaltyCard);
        emenuActivity.getCart().setPaymentSettings(paymentSettings);
        // The cart is sent before the detached check, just as after a terminal payment, so a
        // charged card always leads to a sent order.
        finishOrder(false);
        if (isDetached()) {
            return;
        }
        EmenuErrorDialogFragment emenuDialog = new EmenuErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", emenuActivity.getString(R.string.payment_success_title_emenu));
        bundle.putString("dialog_message", emenuActivity.getString(R.string.payment_success_message_emenu));
        bundle.putBoolean("dialog_print_info", true);
        emenuActivity.showDialogFragment(emenuDialog, bundle);
    }
}
