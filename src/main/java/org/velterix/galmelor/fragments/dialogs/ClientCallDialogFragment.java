/*
 * Shows the dialog for a scanned phone number: the clients found for it, a choice of order target,
 * an optional invoice checkbox, and loyalty history with most-ordered items that can be added to
 * the current order. setContainer must supply the container and host activity before the view is
 * built. bindClientSelection then wires either the known-client listeners or the new-client
 * listeners, depending on whether the selected index points at a listed client. Known-client
 * choices save the client roles on the order, reload the host and dismiss. New-client choices open
 * the clients activity with the number prefilled. The two ready flags swallow the first spinner
 * callback after each rebinding.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.activity.BaseLibActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ClientsPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.fragments.tm.clients.TMClientDetailsFragment;
import org.velterix.galmelor.interfaces.OnMenuItemSelectedListener;
import org.velterix.galmelor.interfaces.loyalty.card.OnOrdersHistoryListener;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardOrdersHistoryAsyncTask;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.helpers.loyalty.card.LoyaltyCardMostOrderedItem;
import org.velterix.galmelor.utils.helpers.loyalty.card.LoyaltyCardOrdersHistoryContainer;
import org.velterix.galmelor.views.SpinnerWithSelectPrevious;
import org.welroria.generated.MealSizeTableWelroRia;

/**
 * Dialog fragment that also receives loyalty order-history results through
 * OnOrdersHistoryListener. The order field it assigns in refresh and setContainer is inherited.
 */
public class ClientCallDialogFragment extends BistroDialogFragment implements Constants, OnOrdersHistoryListener {
    @BindView(R.id.dialog_call_title) TextView title;
    @BindView(R.id.preorder) Button preorder;
    @BindView(R.id.delivery) Button delivery;
    @BindView(R.id.takeout) Button takeout;
    @BindView(R.id.client_name) TextView clientName;
    @BindView(R.id.client_address) TextView clientAddress;
    @BindView(R.id.spinner_preorder) SpinnerWithSelectPrevious preorderSpinner;
    @BindView(R.id.spinner_client) SpinnerWithSelectPrevious clientSpinner;
    @BindView(R.id.client_info) RelativeLayout clientInfo;
    @BindView(R.id.client_new_number) TextView clientNewNumber;
    @BindView(R.id.client_new_info) RelativeLayout clientNewInfo;
    @BindView(R.id.checkbox_invoice) CheckBox invoice;

    @BindView(R.id.text_last_order_items) TextView lastOrderItemsText;
    @BindView(R.id.text_last_order_price) TextView lastOrderPriceText;
    @BindView(R.id.table_layout_most_ordered_items) TableLayout mostOrderedItemsTableLayout;
    @BindView(R.id.tableRow28) RelativeLayout lastOrderInfo;
    @BindView(R.id.details_layout) LinearLayout details;

    /**
     * Host order activity, set by setContainer. onCreateView returns no view while it is null.
     */
    public BaseOrderActivity orderActivity;

    /**
     * Kept from onCreateView so history rows can be inflated later, when the asynchronous history
     * result arrives.
     */
    public LayoutInflater inflater;
    /**
     * Holds the scanned number, a matched object and the list of clients that the spinner and
     * buttons index into.
     */
    public ScannedBarcodeTypeContainer scannedBarcode;
    /**
     * Width of the client spinner as laid out, captured once. bindClientSpinner restores it after
     * collapsing the spinner to 1 pixel.
     */
    public int spinnerWidth;
    /**
     * Most recent history task. A new one is created on every bindClientSelection, and onDestroy
     * unsubscribes the one held here.
     */
    public LoyaltyCardOrdersHistoryAsyncTask ordersHistoryTask;
    /**
     * Becomes true once the lock-pattern screen returns a result, so later checks of the invoice
     * box skip the prompt.
     */
    public boolean invoicePermitted = false;
    /**
     * Reset by bindClientSelection. The first preorder-spinner callback after a reset only sets it
     * back to true and is otherwise ignored.
     */
    public boolean preorderSelectionReady = false;
    /**
     * Same role as the preorder flag, for the client spinner, so the callback fired by setting its
     * adapter or selection does not act as a user choice.
     */
    public boolean clientSelectionReady = false;
    /**
     * Index into scannedBarcode.getClients(). A value equal to the list size means the extra
     * new-address label that buildClientLabels appends.
     */
    public int selectedClientIndex = 0;

    /**
     * Reacts to a pick in the client list. A real client rebinds the panel. The last, extra label
     * opens the clients activity to add an address for the scanned number.
     */
    public final AdapterView.OnItemSelectedListener clientSpinnerListener =
            new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!clientSelectionReady) {
                clientSelectionReady = true;
                return;
            }

            // With 2 clients the labels are positions 0, 1 and 2. Positions 0 and 1 rebind, and
            // only position 2 (equal to the list size) reaches the intent below. With no matched
            // object every pick rebinds, and bindClientSelection then shows the new-client panel.
            if (scannedBarcode.getObject() == null || scannedBarcode.getClients().size() != position) {
                selectedClientIndex = position;
                bindClientSelection(position);
                return;
            }

            // The same activity class is used for the intent and for openActivityForResult. The
            // result goes to the host's handleOpenClients with request code 9464.
            Intent intent = new Intent(orderActivity, orderActivity.isTm() ? TMClientsActivity.class : ClientsPopupActivity.class);
            prepareCurrentOrderToPass(intent);
            // The casts to Serializable give both ternary branches one type, so a single putExtra
            // overload takes either the fragment name (TM) or the tab index 0.
            intent.putExtra("bundle_new_client", scannedBarcode.getNumber())
                    .putExtra("bundle_activity", ComposeOrderActivity.class.getSimpleName())
                    .putExtra("bundle_tab", orderActivity.isTm()
                            ? (Serializable) TMClientDetailsFragment.class.getSimpleName() : (Serializable) 0)
                    .setAction("action_activity_clients");
            ((BaseLibActivity) orderActivity).openActivityForResult(
                    intent,
                    orderActivity.isTm() ? TMClientsActivity.class : ClientsPopupActivity.class,
                    data -> orderActivity.handleOpenClients(data, 9464));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing here.
        }
    };

    /**
     * Used while a known client is shown. A real pick saves the selected client on the order with
     * the role for that position, then closes the dialog.
     */
    public final AdapterView.OnItemSelectedListener preorderWithClientListener =
            new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!preorderSelectionReady) {
                preorderSelectionReady = true;
                return;
            }

            // selectedClientIndex is below the list size here, because this listener is installed
            // only in bindClientSelection's known-client branch.
            Client recipient = scannedBarcode
                    .getClients()
                    .get(selectedClientIndex);
            Client preorderClient = null;
            Client cateringClient = null;
            Client visitorClient = null;
            // Position 0 fills cateringClient and position 1 fills preorderClient. Position 2
            // leaves both null, so only the recipient (and any invoice client) is saved.
            switch (position) {
                case 0:
                    cateringClient = recipient;
                    break;
                case 1:
                    preorderClient = recipient;
                    break;
                default:
                    break;
            }

            // The recipient doubles as the invoice client only when the box is checked and both
            // the client data and the current location's invoice settings validate. Otherwise null
            // is passed.
            Client invoiceClient = invoice.isChecked()
                    && PBLUtils.validateInvoiceClient(recipient)
                    && PBLUtils.validateInvoiceSettings(PBLDbUtils.getInvoiceSettings(getApp().getCurrentLocation()))
                    ? recipient
                    : null;

            // The role arguments are passed in this order: null for delivery, then invoice,
            // preorderClient, cateringClient, visitorClient, followed by the order's existing
            // target.
            ClientsPopupActivity.saveChangesOnOrderForClients(getApp(), orderActivity.getCurrentOrder(),
                    recipient, null, invoiceClient, preorderClient, cateringClient, visitorClient, orderActivity.getCurrentOrder().getTarget());

            orderActivity.reloadContent("action_update_order", null);
            // dismissAllowingStateLoss lets the dialog close even if the host has already saved
            // its instance state, where a plain dismiss would throw.
            dismissAllowingStateLoss();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing here.
        }
    };

    /**
     * Used when no known client is selected. Any real pick opens the clients activity to create a
     * client for the scanned number; nothing is saved on the order here.
     */
    public final AdapterView.OnItemSelectedListener preorderWithoutClientListener =
            new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!preorderSelectionReady) {
                preorderSelectionReady = true;
                return;
            }

            Intent intent = new Intent(orderActivity, orderActivity.isTm() ? TMClientsActivity.class : ClientsPopupActivity.class);
            prepareCurrentOrderToPass(intent);
            intent.putExtra("bundle_tab", orderActivity.isTm()
                            ? (Serializable) TMClientDetailsFragment.class.getSimpleName() : (Serializable) 0)
                    .putExtra("bundle_new_client", scannedBarcode.getNumber())
                    .putExtra("bundle_activity", ComposeOrderActivity.class.getSimpleName())
                    .setAction("action_activity_clients");
            ((BaseLibActivity) orderActivity).openActivityForResult(
                    intent,
                    orderActivity.isTm() ? TMClientsActivity.class : ClientsPopupActivity.class,
                    data -> orderActivity.handleOpenClients(data, 9464));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // do nothing here.
        }
    };

    /**
     * Shared by the delivery, preorder and takeout buttons while a known client is shown. The
     * pressed button's id decides which role the selected client fills.
     */
    public final View.OnClickListener clientButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a matched object there is no client list to index, so the click is ignored.
            if (scannedBarcode.getObject() == null) {
                return;
            }

            Client recipient = scannedBarcode.getClients().get(selectedClientIndex);

            Client deliveryClient = null;
            Client preorderClient = null;
            Client cateringClient = null;
            Client visitorClient  = null;

            if (v.getId() == R.id.delivery) {
                deliveryClient = recipient;
            } else if (v.getId() == R.id.preorder) {
                preorderClient = recipient;
            } else if (v.getId() == R.id.takeout) {
                cateringClient = recipient;
            }

            Client invoiceClient = invoice.isChecked()
                    && PBLUtils.validateInvoiceClient(recipient)
                    && PBLUtils.validateInvoiceSettings(PBLDbUtils.getInvoiceSettings(getApp().getCurrentLocation()))
                    ? recipient
                    : null;

            // Unlike the preorder spinner path, here the role arguments run delivery, invoice,
            // visitorClient, preorderClient, cateringClient.
            ClientsPopupActivity.saveChangesOnOrderForClients(getApp(), orderActivity.getCurrentOrder(),
                    recipient, deliveryClient, invoiceClient, visitorClient, preorderClient, cateringClient, orderActivity.getCurrentOrder().getTarget());

            orderActivity.reloadContent("action_update_order", null);

            dismissAllowingStateLoss();
        }
    };

    /**
     * Installed on all three target buttons while no known client is selected. Each opens the
     * clients activity with the scanned number prefilled.
     */
    public final View.OnClickListener newClientButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(orderActivity, orderActivity.isTm() ? TMClientsActivity.class : ClientsPopupActivity.class);
            prepareCurrentOrderToPass(intent);
            intent.putExtra("bundle_tab", orderActivity.isTm()
                            ? (Serializable) TMClientDetailsFragment.class.getSimpleName() : (Serializable) 0)
                    .putExtra("bundle_new_client", scannedBarcode.getNumber())
                    .putExtra("bundle_activity", ComposeOrderActivity.class.getSimpleName())
                    .setAction("action_activity_clients");
            ((BaseLibActivity) orderActivity).openActivityForResult(
                    intent,
                    orderActivity.isTm() ? TMClientsActivity.class : ClientsPopupActivity.class,
                    data -> orderActivity.handleOpenClients(data, 9464));
        }
    };

    /**
     * Builds the dialog. The view it returns depends on orderActivity being set and, for the
     * spinner contents, on scannedBarcode.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps scannedBarcode, orderActivity and the selection across
        // configuration changes, since none of them is saved in a Bundle.
        setRetainInstance(true);
        this.inflater = inflater;

        View view;
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        // Orientation stays locked while the dialog is up. onDismiss unlocks it.
        PBDisplayUtils.lockOrientation(orderActivity);
        // Back and outside touches do not close the dialog, so the close button or a completed
        // choice must dismiss it.
        setCancelable(false);

        if (orderActivity == null)
            return null;
        else {
            view = inflater.inflate(orderActivity.isTm() ? R.layout.dialog_tm_client_call : R.layout.dialog_client_call, container, false);
            ButterKnife.bind(this, view);

            PBDisplayUtils.fixCheckboxMargins(invoice, getApp());
            // Read before bindClientSpinner can ever shrink the spinner to 1 pixel.
            spinnerWidth = clientSpinner.getLayoutParams().width;

            if (scannedBarcode != null) {
                title.setText(getString(R.string.call_client_title,
                        PhoneNumberUtils.formatNumber(scannedBarcode.getNumber(), Locale.getDefault().getCountry())));

                // Three fixed entries; the preorder listeners act on their positions 0 to 2.
                ArrayAdapter<String> preorderSpinnerAdapter = new ArrayAdapter<>(orderActivity, R.layout.spinner_item_call,
                        new String[]{getString(R.string.target_pre_order), getString(R.string.target_catering), getString(R.string.client_client)});
                preorderSpinnerAdapter.setDropDownViewResource(orderActivity.isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_dropdown_item);
                preorderSpinner.setAdapter(preorderSpinnerAdapter);
                preorderSpinner.setSelection(0);
                // Runs before the client adapter is set. It resets both ready flags, so the
                // callbacks fired by the setSelection calls are swallowed.
                bindClientSelection(selectedClientIndex);

                List<Client> clients = scannedBarcode.getClients();

                clientSpinner.setVisibility(View.VISIBLE);
                // The array holds one label per client plus a final new-address label, so it has
                // clients.size() + 1 entries.
                ArrayAdapter<String> clientSpinnerAdapter = new ArrayAdapter<>(orderActivity, R.layout.spinner_item_call, buildClientLabels(clients));
                clientSpinnerAdapter.setDropDownViewResource(orderActivity.isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_dropdown_item);
                clientSpinner.setAdapter(clientSpinnerAdapter);
                clientSpinner.setSelection(selectedClientIndex);
                clientSpinner.setVisibility(View.VISIBLE);
                clientSpinner.getLayoutParams().width = spinnerWidth;
            }
        }
        if (getDialog() != null && getDialog().getWindow() != null){
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setStyle(STYLE_NO_TITLE, 0);
        // A spec of 0 is MeasureSpec UNSPECIFIED with size 0, so the view is measured at its
        // wanted size before being returned.
        view.measure(0, 0);

        return view;
    }

    /**
     * Bound to the close button. Dismissing triggers onDismiss, which unlocks orientation.
     */
    @OnClick(R.id.dialog_button_close)
    public void close() {
        dismiss();
    }

    @Override
    public void onDestroy() {
        // Stops the pending history task from calling back into a destroyed fragment.
        if (ordersHistoryTask != null) {
            ordersHistoryTask.unsubscribe();
        }

        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        PBLDisplayUtils.unlockOrientation(orderActivity);
        if (orderActivity instanceof ComposeOrderActivity ||
                orderActivity instanceof TMMainActivity) {
            // Only these two host types drop their reference to the dialog here.
            orderActivity.setBistroDialogFragment(null);
        }
    }

    /**
     * Fills the details area from loyalty history. It does nothing once the fragment is detached
     * or its activity is gone.
     */
    @Override
    public void onOrdersHistorySuccess(LoyaltyCardOrdersHistoryContainer ordersHistory, GalmelorApplication app) {
        if (!isAdded()) {
            return;
        }

        // Items are joined with a separator only between entries, so ["Pizza", "Cola"] becomes
        // "Pizza, Cola" with no trailing comma.
        StringBuilder itemsString = new StringBuilder();
        List<String> ret = ordersHistory.getLastOrderItemsString();
        if (ret != null) {
            Iterator<String> it = ret.iterator();
            while (it.hasNext()) {
                itemsString.append(it.next());
                if (it.hasNext()) {
                    itemsString.append(", ");
                }
            }
        }

        if (getBistroActivity() == null || getBistroActivity().isDestroyed()) {
            return;
        }

        details.setVisibility(View.VISIBLE);

        // An empty join, from a null or empty list, shows the "none" text and clears the price
        // instead of showing a zero value.
        if (!itemsString.toString().isEmpty()) {
            lastOrderItemsText.setText(itemsString.toString());
            lastOrderPriceText.setText(PBLStringUtils.getMoneyString(ordersHistory.getLastOrderValue(), app, true));
        } else {
            lastOrderItemsText.setText(getText(R.string.setting_info_none));
            lastOrderPriceText.setText("");
        }

        List<LoyaltyCardMostOrderedItem> items = ordersHistory.getMostOrderedItemsList();
        // Rows from an earlier result are cleared first, so a rebinding that starts a new task
        // does not stack rows.
        mostOrderedItemsTableLayout.removeAllViews();
        // A single placeholder row is shown with its compound drawables removed. Returning here
        // means no clickable item rows are added.
        if (items.isEmpty()) {
            View view = inflater.inflate(R.layout.most_ordered_items_view, mostOrderedItemsTableLayout, false);
            ((TextView) view.findViewById(R.id.text_most_often_ordered_item)).setText(getText(R.string.setting_info_none));
            mostOrderedItemsTableLayout.addView(view);
            ((TextView) view.findViewById(R.id.text_most_often_ordered_item)).setCompoundDrawables(null, null, null, null);
            return;
        }

        for (LoyaltyCardMostOrderedItem item : items) {
            addMostOrderedItemView(item.getItemName(), item.getCount(), item.getMealSizeId(), item.getSku());
        }
    }

    /**
     * Reuses an open dialog for a new container. The selection returns to the client already set
     * as the order recipient before the spinner is rebuilt.
     */
    public void refresh(ScannedBarcodeTypeContainer container) {
        this.scannedBarcode = container;
        this.order = orderActivity.getCurrentOrder();
        selectedClientIndex = findRecipientIndex();
        bindClientSpinner();
    }

    /**
     * Must run before the dialog is shown, since onCreateView and every listener read
     * orderActivity and scannedBarcode.
     */
    public void setContainer(ScannedBarcodeTypeContainer container, BaseOrderActivity activity) {
        this.scannedBarcode = container;
        this.orderActivity = activity;
        this.order = orderActivity.getCurrentOrder();
    }

    /**
     * Reloads the meal size's item or item set, with its tax, category and sizes, then hands it to
     * the host with quantity 1.0. When the item is unavailable, inactive, or the host is not a
     * menu listener, it shows an error toast instead.
     */
    public final void addMealSize(MealSize mealSize) {
        if (mealSize.getItem() != null) {
            Item item = mealSize.getItem();
            item.refresh();
            if (item.getCategory() != null) {
                item.getCategory().refresh();
            }
            item.getTax().refresh();
            // Only active sizes not hidden on the menu are attached to the item, selected by its
            // id.
            item.setSizes(PBLDbGetOrder.getMealSizes("active=1 AND hide_on_menu=0 AND item_id = '" + item.getId() + "'"));
            mealSize.setItem(item);
            if (item.isAvailable() && item.isActive() && getBistroActivity() instanceof OnMenuItemSelectedListener) {
                ((OnMenuItemSelectedListener)getBistroActivity()).onMenuItemSelected(item, mealSize, 1.0);
                showToast(R.string.recommendations_item_added, 0);
            } else {
                showToast(R.string.call_dialog_item_error, 2);
            }
        } else if(mealSize.getItemSet() != null) {
            ItemSet itemSet = mealSize.getItemSet();
            itemSet.refresh();
            if (itemSet.getTax() != null) {
                itemSet.getTax().refresh();
            }
            itemSet.getCategory().refresh();
            // The item set's sizes are looked up by set id alone, with no active or menu filter.
            itemSet.setMealSizes(PBLDbGetOrder.getMealSizes("item_set_id ='" + itemSet.getId() + "'"));
            mealSize.setItemSet(itemSet);
            if (itemSet.isAvailable() && itemSet.isActive() && getBistroActivity() instanceof OnMenuItemSelectedListener) {
                ((OnMenuItemSelectedListener)getBistroActivity()).onMenuItemSelected(itemSet, mealSize, 1.0);
                showToast(R.string.recommendations_item_added, 0);
            } else {
                showToast(R.string.call_dialog_item_error, 2);
            }
        }
    }

    /**
     * Adds one clickable row, such as "Pizza" with "x3". The meal size id goes in the tag and the
     * sku is captured for the fallback lookup in onMostOrderedItemClicked.
     */
    public final void addMostOrderedItemView(String name, int count, String mealSizeId, int sku){
        View view = inflater.inflate(orderActivity.isTm() ? R.layout.most_ordered_items_add_view_tm : R.layout.most_ordered_items_add_view, mostOrderedItemsTableLayout, false);
        ((TextView) view.findViewById(R.id.text_most_often_ordered_item)).setText(name);
        ((TextView) view.findViewById(R.id.text_most_often_ordered_count)).setText("x" + count);
        view.setTag(mealSizeId);
        view.setOnClickListener(v -> onMostOrderedItemClicked(sku, v));
        mostOrderedItemsTableLayout.addView(view);
    }

    /**
     * Returns the position in the scanned client list whose client equals the order recipient's
     * client. With clients [A, B, C] and recipient B it returns 1. It returns 0 when there is no
     * recipient or no match.
     */
    public final int findRecipientIndex() {
        OrderClient orderRecipient = order.getOrderRecipient();
        if (orderRecipient == null) {
            return 0;
        }

        int index = 0;

        for (Client client : scannedBarcode.getClients()) {
            if (client.equals(orderRecipient.getClient())) {
                return index;
            }

            ++index;
        }

        return 0;
    }

    /**
     * Each label is the name (or the email when there is no name) followed by ", " and the
     * one-line address, e.g. "Ann, Main St 5". With neither name nor email the address stands
     * alone. When both parts are empty, the client's broadest fallback text is used.
     */
    public final String[] buildClientLabels(List<Client> clients) {
        String[] labels = new String[clients.size() + 1];
        for (int i = 0; i < clients.size(); ++i) {
            Client c = clients.get(i);
            String label = "";
            if(c.hasName()){ label += c.getName(); }else
            if(c.hasEmail()) { label += c.getEmail(); }
            String addr = c.getAddressInOneLine(orderActivity);
            if (addr != null && ! addr.isEmpty()) {
                if (! label.isEmpty()) {
                    label += ", " + addr;
                } else {
                    label = addr;
                }
            }

            if (label.isEmpty()) {
                label = c.getNameOrEmailOrStreetOrNoteOrPhoneOrCity(orderActivity);
            }
            labels[i] = label;
        }

        // The extra last entry lets clientSpinnerListener recognise a request for a new address by
        // its position equalling clients.size().
        labels[clients.size()] = orderActivity.getString(R.string.call_dialog_new_address);

        return labels;
    }

    /**
     * Reconfigures the panel for the client at index. Both ready flags are reset so the next
     * callback from each spinner is ignored.
     */
    public final void bindClientSelection(int index) {
        clientSelectionReady = false;
        preorderSelectionReady = false;
        // An index at or past the list size, such as the new-address entry, is treated the same as
        // having no matched object.
        if (scannedBarcode.getObject() == null || scannedBarcode.getClients().size() <= index) {
            invoice.setVisibility(View.GONE);
            details.setVisibility(View.GONE);
            clientNewInfo.setVisibility(View.VISIBLE);
            clientInfo.setVisibility(View.GONE);
            clientNewNumber.setText(PhoneNumberUtils.formatNumber(scannedBarcode.getNumber(), Locale.getDefault().getCountry()));
            takeout.setOnClickListener(newClientButtonListener);
            delivery.setOnClickListener(newClientButtonListener);
            preorder.setOnClickListener(newClientButtonListener);
            // The client spinner listener is left as it was here; it is installed only in the
            // known-client branch below.
            preorderSpinner.setOnItemSelectedListener(preorderWithoutClientListener);
        } else {
            Client c = scannedBarcode.getClients().get(index);
            clientInfo.setVisibility(View.VISIBLE);
            clientNewInfo.setVisibility(View.GONE);
            clientName.setText(c.getNameOrEmailOrStreetOrNoteOrPhoneOrCity(orderActivity));
            clientAddress.setText(c.getAddressInOneLine(orderActivity));

            takeout.setOnClickListener(clientButtonListener);
            delivery.setOnClickListener(clientButtonListener);
            preorder.setOnClickListener(clientButtonListener);
            preorderSpinner.setOnItemSelectedListener(preorderWithClientListener);
            clientSpinner.setOnItemSelectedListener(clientSpinnerListener);

            // The invoice box is offered only when both the client and the location's invoice
            // settings validate. It stays hidden otherwise, and the save paths then find it
            // unchecked.
            if (PBLUtils.validateInvoiceClient(c) && PBLUtils.validateInvoiceSettings(PBLDbUtils.getInvoiceSettings(getApp().getCurrentLocation()))) {
                invoice.setOnCheckedChangeListener(this::onInvoiceCheckedChanged);
                invoice.setVisibility(View.VISIBLE);
            } else {
                invoice.setVisibility(View.GONE);
            }

            // A fresh history request for this client's id. Its result arrives in
            // onOrdersHistorySuccess.
            ordersHistoryTask = new LoyaltyCardOrdersHistoryAsyncTask(getApp(), c.getId().toString());
            ordersHistoryTask.subscribe(this);
        }
    }

    /**
     * Rebuilds the client list after refresh. When there is nothing to list, it hides the spinner,
     * keeping its slot but shrinking it to 1 pixel wide, and shows the new-client state.
     */
    private void bindClientSpinner() {
        if (scannedBarcode == null || scannedBarcode.getObject() == null || scannedBarcode.getClients().isEmpty()) {
            clientSpinner.setVisibility(View.INVISIBLE);
            clientSpinner.getLayoutParams().width = 1;
            bindClientSelection(selectedClientIndex);
            return;
        }

        // Cleared so the callback triggered by the new adapter and selection is swallowed.
        clientSelectionReady = false;
        List<Client> clients = scannedBarcode.getClients();

        ArrayAdapter<String> clientSpinnerAdapter = new ArrayAdapter<>(orderActivity, R.layout.spinner_item_call, buildClientLabels(clients));
        clientSpinnerAdapter.setDropDownViewResource(orderActivity.isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_dropdown_item);
        clientSpinner.setAdapter(clientSpinnerAdapter);
        clientSpinner.setSelection(selectedClientIndex);
        clientSpinner.setVisibility(View.VISIBLE);
        clientSpinner.getLayoutParams().width = spinnerWidth;
        // This also resets the flag just cleared above, so the earlier clear matters only if no
        // rebinding follows.
        bindClientSelection(selectedClientIndex);
    }

    /**
     * When invoice printing needs permission, checking the box opens the lock-pattern screen and
     * unchecks the box at once. The result callback marks permission granted and re-checks it, and
     * that second pass skips the prompt because invoicePermitted is now true.
     */
    public final void onInvoiceCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!invoicePermitted && isChecked && shouldAskForPermission("print_invoice",
                "Order", orderActivity.getCurrentOrder().getTransactionId())) {
            Intent i = LockPatternActivity.getOpeningIntent(orderActivity,
                    getString(R.string.pattern_operation_print_invoice), null,
                    "print_invoice", "Order", orderActivity.getCurrentOrder().getTransactionId());

            prepareBeanToPass(i, orderActivity.getCurrentOrder(), "bundle_order_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(orderActivity.getCurrentOrder().getId(), ClientsPopupActivity.class.getSimpleName()));

            openActivityForResult(i, LockPatternActivity.class, data -> {
                invoicePermitted = true;
                invoice.setChecked(true);
            });
            // The listener fires again for this uncheck, but with isChecked false, so the
            // condition fails and it does not loop.
            invoice.setChecked(false);
        }
    }

    /**
     * Opens the clients activity to edit the selected client, passing both the current order and
     * the client bean under an activity-pass key.
     */
    @OnClick(R.id.button_edit_client)
    public void editClient() {
        Intent intent = new Intent(orderActivity, orderActivity.isTm() ? TMClientsActivity.class : ClientsPopupActivity.class);
        prepareCurrentOrderToPass(intent);
        prepareBeanToPass(intent, (AbstractBean) scannedBarcode.getClients().get(selectedClientIndex), "client_for_edit_ID",
                PBLCommunicationUtils.getPassBetweenActivitiesKey(scannedBarcode.getClients().get(selectedClientIndex).getId(),
                        ClientCallDialogFragment.class.getSimpleName()));
        intent.putExtra("bundle_new_client", scannedBarcode.getNumber());
        intent.putExtra("bundle_activity", ComposeOrderActivity.class.getSimpleName());
        intent.setAction("action_activity_clients");
        ((BaseLibActivity) orderActivity).openActivityForResult(
                intent,
                orderActivity.isTm() ? TMClientsActivity.class : ClientsPopupActivity.class,
                data -> handleClientsResult(data));
    }

    /**
     * Forwards the edit result to the host with the same request code as the other
     * clients-activity paths.
     */
    public final void handleClientsResult(Intent data) {
        orderActivity.handleOpenClients(data, 9464);
    }

    /**
     * Looks up the meal size by the UUID in the row tag. If that one is missing or inactive, it
     * takes the first active meal size with the same sku, and shows an error toast if none exists.
     */
    public final void onMostOrderedItemClicked(int itemSku, View view) {
        // A tag that is not a valid UUID makes UUID.fromString throw. The catch below logs it and
        // nothing is added.
        try {
            MealSize mealSize = MealSizeTableWelroRia.getMealSize(UUID.fromString((String) view.getTag()));
            if (mealSize != null && mealSize.isActive()) {
                addMealSize(mealSize);
            } else {
                mealSize = MealSizeTableWelroRia.getFirst("active=1 AND sku=" + itemSku, null);
                if (mealSize != null) {
                    addMealSize(mealSize);
                } else {
                    showToast(R.string.call_dialog_item_error, 2);
                }
            }
        } catch (Exception e) {
            Log.e(ClientCallDialogFragment.class.getSimpleName(), e.toString(), e);
        }
    }
}
