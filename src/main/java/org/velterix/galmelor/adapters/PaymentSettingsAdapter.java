/*
 * Backs the row of option buttons on the payment screen. It decides which options appear from the
 * location's enabled modules and the order's state, draws each row with its selected look, and
 * turns a tap into a dialog, a child activity or a local toggle. The constructor seeds the
 * deposit, invoiceCopy and depositCopy flags from the current order before it builds the list,
 * because the filter reads deposit. getView asks isButtonSelected for each row. After handleButton
 * changes state, it calls notifyDataSetChanged when only row looks change, or
 * notifyWithRefreshTypeList when the set of visible options may change.
 */
package org.velterix.galmelor.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.enums.PaymentOption;
import org.velterix.galmelor.fragments.dialogs.DepositDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DiscountsDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecommendedPaymentTypeDialogFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientDepositDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientDetailsFragment;
import org.velterix.galmelor.interfaces.OnRefreshRequestedPaymentMethod;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class PaymentSettingsAdapter extends BaseAdapter implements Constants, OnRefreshRequestedPaymentMethod {

    public LayoutInflater inflater;
    /**
     * Visible options in enum declaration order; it is rebuilt only through getFilteredTypesList,
     * so getCount, getItem and getView all index this same list.
     */
    public List<PaymentOption> filteredTypes;
    /**
     * Picks the compact row layout and the TM client screens instead of the full layout and the
     * popup screens.
     */
    public final boolean isMini;
    public PaymentActivity activity;
    public GalmelorApplication app;
    /**
     * Flipped only by the trial_receipt case of handleButton and read by isButtonSelected; nothing
     * here copies it onto the order.
     */
    public boolean trial = false;
    /**
     * Kept in step with the order's invoice-copy flag by setInvoiceCopy and the invoice_copy
     * toggle, so the row look and the order agree.
     */
    public boolean invoiceCopy = false;
    /**
     * Drives the deposit row's checked state and is one of the gates for showing deposit_copy.
     */
    public boolean deposit = false;
    public boolean depositCopy = false;

    public boolean isDepositCopy() {
        return depositCopy;
    }

    public boolean isTrial() {
        return trial;
    }

    public boolean isInvoiceCopy() {
        return invoiceCopy;
    }

    /**
     * Sets the adapter flag and the order flag together but does not notify, so the caller must
     * refresh the list for the row to show as checked.
     */
    public void setInvoiceCopy() {
        this.invoiceCopy = true;
        activity.getCurrentOrder().setInvoiceCopy(true);
    }

    public boolean isDeposit() {
        return deposit;
    }

    /**
     * Changes only the adapter flag; the option list is not re-filtered here, so deposit_copy
     * visibility updates on the next notifyWithRefreshTypeList.
     */
    public void setDeposit(boolean deposit) {
        this.deposit = deposit;
    }

    public PaymentSettingsAdapter(PaymentActivity activity, boolean isMini) {
        this.activity = activity;
        this.app = activity.getApp();
        this.isMini = isMini;
        this.inflater = LayoutInflater.from(app);
        // True only if a deposit was already added and the order has an invoice or a client; for
        // example, added deposit with a client but no invoice gives true, while added deposit with
        // neither gives false.
        deposit = (activity.getCurrentOrder().isAddedDeposit() &&
                (activity.getCurrentOrder().getOrderInvoice() != null || activity.getCurrentOrder().getOrderClient() != null));
        // The filter reads the deposit field, so it runs once deposit is set.
        this.filteredTypes = getFilteredTypesList();

        // A null on the order means no choice was ever stored, so the default is whether a
        // non-fiscal invoice printer is present; that default is kept only in the adapter until a
        // toggle writes it to the order.
        invoiceCopy = activity.getCurrentOrder().isInvoiceCopy() == null ? PBLPrinterUtils.isInvoiceNonFiscalPrinterPresent(app) :
                activity.getCurrentOrder().isInvoiceCopy();

        // A null deposit-copy value on the order counts as off.
        depositCopy = activity.getCurrentOrder().isDepositCopy() != null && activity.getCurrentOrder().isDepositCopy();
    }

    @Override
    public int getCount() {
        return filteredTypes.size();
    }

    @Override
    public PaymentOption getItem(int position) {
        return filteredTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the filtered list is rebuilt with
        // fewer or more options.
        return position;
    }

    /**
     * Each call inflates a new row, so every styling branch below starts from the layout's
     * defaults.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentOption paymentOption = filteredTypes.get(position);
        View v;
        if (isMini) {
            v = inflater.inflate(R.layout.listview_item_tm_button_type, parent, false);
        } else {
            v = inflater.inflate(R.layout.listview_item_button_type, parent, false);
        }
        // During delivery settlement every row except payment_type is grayed; in the full layout a
        // selected row's background set further down replaces this gray.
        if (activity.isFromDeliverySettlement() && paymentOption != PaymentOption.payment_type) {
            v.setBackgroundResource(R.color.emenu_gray_very_light);
        }
        TextView textView = (TextView) v.findViewById(R.id.name);
        textView.setText(PaymentOption.getTextForSelecetedButton(activity, paymentOption));
        // In the mini layout selection shows only as a checked box; the full layout also swaps the
        // background and turns the text white.
        if (isButtonSelected(paymentOption)) {
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.added_checkbox);
            checkBox.setChecked(true);
            if (!isMini) {
                v.setBackgroundResource(R.drawable.item_background_selected);
                textView.setTextColor(ContextCompat.getColor(app, R.color.white));
            }
        } else {
            textView.setTextColor(ContextCompat.getColor(app, R.color.list_item_font_color_name));
        }
        ImageView iconView = (ImageView) v.findViewById(R.id.icon);
        // The gray icon is used whether or not the row is selected.
        iconView.setImageResource(PaymentOption.getGrayIconId(paymentOption));
        return v;

    }

    /**
     * Walks every enum value and keeps it unless it is a gated option whose module is disabled for
     * the current location. Options without a gate always pass. For example, with invoices
     * disabled, invoice, corporate and invoice_copy are all dropped while the others remain.
     */
    public final List<PaymentOption> getFilteredTypesList() {
        List<PaymentOption> filteredTypes = new ArrayList<PaymentOption>();
        Location location = activity.getApp().getCurrentLocation();
        for (PaymentOption paymentOption : PaymentOption.values()) {
            // delivery needs the delivery_settlement module, and loyalty_card on the next line
            // needs loyalty_cards.
            if (paymentOption != PaymentOption.delivery || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, location)) {
                if (paymentOption != PaymentOption.loyalty_card || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.loyalty_cards, location)) {
                    // deposit and settle_deposit both depend on the deposits module.
                    if (paymentOption != PaymentOption.deposit || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, location)) {
                        if (paymentOption != PaymentOption.settle_deposit || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, location)) {
                            if (paymentOption != PaymentOption.invoice || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.invoices, location)) {
                                if (paymentOption != PaymentOption.corporate || PBLUtils.isModuleEnabled(DisabledModule.ModuleType.invoices, location)) {
                                    // invoice_copy also needs an invoice already attached to the
                                    // order, so it appears only after one is set.
                                    if (paymentOption != PaymentOption.invoice_copy || (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.invoices, location) && activity.getOrder().getOrderInvoice() != null)) {
                                        // trial_receipt is never added to the list.
                                        if (paymentOption != PaymentOption.trial_receipt) {
                                            // deposit_copy needs the deposits module, a deposit on
                                            // this adapter and no invoice on the order; an invoice
                                            // deposit therefore hides it.
                                            if (paymentOption != PaymentOption.deposit_copy || (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.deposits, location) && deposit && activity.getOrder().getOrderInvoice() == null)) {
                                                filteredTypes.add(paymentOption);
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

        return filteredTypes;
    }

    /**
     * With no order, every option reads as unselected. Options missing from the switch fall to the
     * default and read as unselected.
     */
    public final boolean isButtonSelected(PaymentOption paymentOption) {
        Order order = activity.getOrder();
        if (order != null) {
            switch (paymentOption) {
                case delivery:
                    return order.getTarget().equals(Target.delivery);
                case loyalty_card:
                    return order.isLoyaltyCard();
                case client:
                    return order.getOrderClient() != null;
                case discounts:
                    // Any non-zero global discount counts, including a negative one.
                    return order.getDiscountGlobal() != 0;
                case payment_type:
                    return order.getRequestedPaymentMethod() != null;
                case invoice:
                    return order.getOrderInvoice() != null;
                case trial_receipt:
                    return trial;
                case invoice_copy:
                    return invoiceCopy;
                case deposit:
                    return deposit;
                case settle_deposit:
                    // settle_deposit and corporate read the activity's current order rather than
                    // the order fetched above.
                    return activity.getCurrentOrder().getDepositToSettle() != null;
                case deposit_copy:
                    return depositCopy;
                case corporate:
                    return activity.getCurrentOrder().isCorporate();
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * A null order stops here with a toast before any option is handled.
     */
    public void handleButton(PaymentOption paymentOption) {
        Order order = activity.getOrder();
        if (order == null) {
            activity.showToast(R.string.bistro_toast_order_empty, 0);
            return;
        }
        switch (paymentOption) {
            case delivery:
                // delivery, client and invoice all require a logged-in cashier; without one the
                // lock-pattern screen opens under request code 19476 and the activity handles its
                // result.
                if (activity.getApp().getCurrentCashier() == null) {
                    Intent intent = LockPatternActivity.getOpeningIntent(activity,
                            activity.getString(R.string.pattern_log_cashier), null,
                            null, null);
                    activity.startActivityForResult(intent, 19476);
                } else {
                    activity.openDelivery();
                }
                break;
            case loyalty_card:
                Bundle loyaltyCard = new Bundle();
                activity.prepareCurrentOrderToPass(loyaltyCard);
                activity.startActivityForResult(9455, "action_activity_loyalty_card", LoyaltyCardActivity.class, loyaltyCard);
                break;
            case discounts:
                // Discounts can be edited only before any payment is recorded; once one exists, a
                // toast explains why instead.
                if (order.getPayments().isEmpty()) {
                    Bundle args = new Bundle();
                    activity.prepareOrderToPassAsCurrentOrder(args, order);
                    DiscountsDialogFragment fragment = new DiscountsDialogFragment();
                    fragment.setSettingsInterface(activity);
                    activity.showDialogFragment(fragment, args);
                } else {
                    activity.showToast(R.string.discount_multipayment_info, 0);
                }
                break;
            case client:
                if (activity.getApp().getCurrentCashier() == null) {
                    Intent intent = LockPatternActivity.getOpeningIntent(activity,
                            activity.getString(R.string.pattern_log_cashier), null,
                            null, null);
                    activity.startActivityForResult(intent, 19476);
                } else {
                    Bundle clients = new Bundle();
                    clients.putString("bundle_activity", ComposeOrderActivity.class.getSimpleName());
                    // The client screen receives its starting tab as a fragment class name in the
                    // mini layout and as index 0 in the full one.
                    if (isMini) {
                        clients.putString("bundle_tab", TMClientDetailsFragment.class.getSimpleName());
                    } else {
                        clients.putInt("bundle_tab", 0);
                    }
                    activity.prepareCurrentOrderToPass(clients);
                    activity.startActivityForResult(9464, "action_activity_clients", isMini ? TMClientsActivity.class : ClientsPopupActivity.class, clients);
                }
                break;
            case deposit:
                // Adding a deposit is refused once payments exist, and it also needs valid invoice
                // settings for the location. Orientation is locked before the deposit dialog
                // opens, and the dialog receives this adapter.
                if (deposit == false) {
                    if (order.getPayments().size() > 0) {
                        activity.showToast(app.getString(R.string.error_payment_rw), 2);
                        return;
                    } else {
                        if (PBLUtils.validateInvoiceSettings(PBLDbUtils.getInvoiceSettings(app.getCurrentLocation()))) {
                            PBDisplayUtils.lockOrientation(activity);
                            DepositDialogFragment depositFragment = DepositDialogFragment.newInstance(this);
                            activity.showDialogFragment(depositFragment, null);
                        } else {
                            activity.showToast(app.getString(R.string.client_location_data_incomplete_deposit), 2);
                        }
                    }

                } else {
                    // With payments present, removal is skipped, and break also skips the list
                    // refresh below.
                    if (order.getPayments().size() > 0) {
                        break;
                    }
                    order.setAddedDeposit(false);
                    deposit = false;
                    // An invoice already stored under order_clients is deactivated and saved with
                    // the current time before it is unlinked; an unsaved invoice is simply
                    // dropped.
                    if (order.getOrderInvoice() != null) {
                        if (PBLDbUtils.isBeanPersisted("order_clients", order.getOrderInvoice())) {
                            order.getOrderInvoice().setActive(false);
                            Date sendDate = PBLDateUtils.getDate();
                            order.getOrderInvoice().persistWithTime(sendDate);
                        }
                        order.setOrderInvoice(null);
                    }
                }
                // Re-filtering is needed because deposit_copy and invoice_copy visibility depend
                // on the deposit flag and the invoice just changed.
                notifyWithRefreshTypeList();
                break;
            case invoice_copy:
                // The adapter flag and the order flag flip together, so the two stay equal.
                invoiceCopy = !invoiceCopy;
                activity.getCurrentOrder().setInvoiceCopy(invoiceCopy);
                notifyDataSetChanged();
                break;
            case trial_receipt:
                trial = !trial;
                notifyDataSetChanged();
                break;
            case invoice:
                if (activity.getApp().getCurrentCashier() == null) {
                    Intent intent = LockPatternActivity.getOpeningIntent(activity,
                            activity.getString(R.string.pattern_log_cashier), null,
                            null, null);
                    activity.startActivityForResult(intent, 19476);
                } else {
                    activity.openInvoice();
                }
                break;
            case settle_deposit:
                // With no deposit chosen yet, a permission check keyed on the transaction id may
                // require the lock pattern (request 19509). Otherwise the client screen opens on
                // its deposit tab, a fragment name for TM or index 6, in settle mode under request
                // 9508.
                if (activity.getCurrentOrder().getDepositToSettle() == null) {
                    if (activity.shouldAskForPermission("settle_deposit", "Order",
                            activity.getCurrentOrder().getTransactionId())) {
                        Intent intent = LockPatternActivity.getOpeningIntent(activity,
                                activity.getString(R.string.pattern_settle_deposite), null,
                                "settle_deposit", "Order", activity.getCurrentOrder().getTransactionId());
                        activity.startActivityForResult(intent, 19509);
                    } else {
                        Intent clients = new Intent(activity, activity.isTm() ? TMClientsActivity.class : ClientsPopupActivity.class);
                        activity.prepareCurrentOrderToPass(clients);
                        clients.putExtra("bundle_tab", activity.isTm() ? (Serializable) TMClientDepositDetailsFragment.class.getSimpleName() : (Serializable) Integer.valueOf(6));
                        clients.putExtra("bundle_activity", PaymentActivity.class.getSimpleName());
                        clients.putExtra("bundle_settle_deposit", true);
                        clients.setAction("action_activity_clients");
                        activity.startActivityForResult(clients, 9508);
                    }
                } else {
                    // Deselecting clears the deposit and its discount, then the order is
                    // recalculated and the payment info redrawn so the totals shown match.
                    activity.getCurrentOrder().setDepositToSettle(null);
                    activity.getCurrentOrder().removeDepositDiscountIfPossible();
                    Calc.calculateOrder(activity.getCurrentOrder());
                    activity.setupPaymentInfo();
                }
                notifyWithRefreshTypeList();
                break;
            case deposit_copy:
                depositCopy = !depositCopy;
                activity.getCurrentOrder().setDepositCopy(depositCopy);
                notifyDataSetChanged();
                break;
            case corporate:
                // Toggles the flag stored on the order; the adapter keeps no copy, so
                // isButtonSelected reads it back from the order.
                activity.getCurrentOrder().setCorporate(!activity.getCurrentOrder().isCorporate());
                notifyDataSetChanged();
                break;
            case payment_type:

                // When permission is required the lock pattern opens under request 19504;
                // otherwise the recommended payment type dialog opens with this adapter, which is
                // later called back through onRefreshRequestPaymentMethod.
                if (activity.shouldAskForPermission("assign_requested_payment_method", "Order",
                        activity.getString(R.string.pattern_operation_assign_requested_payment_method))) {
                    Intent intent = LockPatternActivity.getOpeningIntent(activity,
                            activity.getString(R.string.pattern_operation_assign_requested_payment_method), null,
                            "assign_requested_payment_method", "Order", activity.getString(R.string.pattern_operation_assign_requested_payment_method));
                    activity.startActivityForResult(intent, 19504);
                } else {
                    Bundle payments = new Bundle();
                    activity.prepareOrderToPassAsCurrentOrder(payments, order);
                    activity.showDialogFragment(RecommendedPaymentTypeDialogFragment.newInstance(this), payments);
                }

                break;
        }

    }

    /**
     * Rebuilds the option list before notifying, so rows added or removed by a state change
     * appear; a plain notifyDataSetChanged only restyles the existing rows.
     */
    public void notifyWithRefreshTypeList() {
        this.filteredTypes = getFilteredTypesList();
        notifyDataSetChanged();
    }

    @Override
    public void onRefreshRequestPaymentMethod() {
        activity.selectRequestedPaymentMethod();
        notifyDataSetChanged();
    }
}
