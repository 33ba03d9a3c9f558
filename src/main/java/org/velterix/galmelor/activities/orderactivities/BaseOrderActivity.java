/*
 * Base for the order screens: it keeps one current order, starts a new one whenever none exists,
 * and hands that order to the shared utility classes to add items, apply discounts, hold it and
 * send it. Two broadcast receivers turn app-wide events into work on the screen. Printer and
 * fiscalization errors become dialogs that static maps track per printer, and scanned codes or NFC
 * tags become cashier changes, code-assign dialogs or time-item overlays. Sync events go to
 * background handler threads or to the abstract reloadContent. Scan and overlay state lives in the
 * view model, so onCreate can redraw the overlays after recreation, while the auto logout, the
 * kitchen vibration and the local customer display follow the activity lifecycle.
 */
package org.velterix.galmelor.activities.orderactivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PresentationChannel;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.db.beans.VoucherCode;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.device.ClientDisplayLocalConnection;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.BroadcastHandlerType;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.FirebaseContainer;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.helpers.VoucherUsedEvent;
import com.galmelor.poslib.interfaces.BaseOrderActivityInterface;
import com.galmelor.poslib.interfaces.BistroActivityInterface;
import com.galmelor.poslib.interfaces.OnAddInvoiceLoyaltyCard;
import com.galmelor.poslib.interfaces.OnLoadUsersListener;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.sync.SyncService;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.PBLActivityUtils;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentSettings;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.ClientDisplayActivity;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.PresentationActivity;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.AutomaticDiscountsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ChatActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.CustomizeOrderItemPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.SplitOrdersPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.TablesPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.UsersPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.VouchersActivity;
import org.velterix.galmelor.activities.tm.TMItemDetailsActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.viewmodels.BaseOrderViewModel;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.fragments.clientdisplay.ClientDisplayEmptyFragment;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;
import org.velterix.galmelor.fragments.dialogs.BistroPrinterErrorDialog;
import org.velterix.galmelor.fragments.dialogs.CardConfirmationCopyDialogFragment;
import org.velterix.galmelor.fragments.dialogs.CloseFiscalReportRemindDialogFragment;
import org.velterix.galmelor.fragments.dialogs.CodeAssignDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ObderaInfoDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ObderaNewDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecommendedItemSetDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ScannedBarcodeDialogFragment;
import org.velterix.galmelor.interfaces.CheckTimeItemInterface;
import org.velterix.galmelor.interfaces.OnAssignTimeItem;
import org.velterix.galmelor.interfaces.OnRemoveOrderItemListener;
import org.velterix.galmelor.interfaces.OnRetrieveObjectByCodeFromScannerListener;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardAddPointsAsyncTask;
import org.velterix.galmelor.tasks.CodeAssignRequestTask;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.velterix.galmelor.tasks.GetSafeFullOrderTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBDbUtils;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBOrderUtils;
import org.velterix.galmelor.utils.handlers.BroadcastHandlerThread;
import org.velterix.galmelor.utils.helpers.ConfirmOrderFiscalizationClickListener;
import org.velterix.galmelor.utils.helpers.ErrorPrintingOnClickListener;
import org.velterix.galmelor.utils.helpers.RetryPrinterTransaction;
import org.welroria.generated.CartItemIngredientTableWelroRia;
import org.welroria.generated.CartItemTableWelroRia;
import org.welroria.generated.UserRolesTableWelroRia;

/**
 * Abstract because each screen must supply onDeviceResult and reloadContent. The empty result
 * hooks are reached through the handle forwarders, which look the screen up in the app's activity
 * pool by its class and call the hook on the instance found there.
 */
public abstract class BaseOrderActivity extends BistroActivity implements CardConfirmationCopyDialogFragment.OnCardConfirmationCopyDialogFragmentListener, OnLoadUsersListener, BistroActivityInterface, OnRetrieveObjectByCodeFromScannerListener, OnAddInvoiceLoyaltyCard, BaseOrderActivityInterface, OnRemoveOrderItemListener {
    /**
     * Static, so every order screen shares it: it maps a printer to the error dialog last opened
     * for it. A later failed transaction on the same printer is appended to a dialog still on
     * screen instead of opening a second one. This class only adds entries; a new dialog for the
     * same printer replaces the old value.
     */
    protected static Map<Printer, BistroErrorDialog> printerAlertDialogMap = new HashMap<>();
    /**
     * The same per-printer bookkeeping for fiscalization errors with an unknown outcome. Its
     * dialogs carry a ConfirmOrderFiscalizationClickListener, which collects order and transaction
     * pairs for the printer.
     */
    protected static Map<Printer, BistroErrorDialog> printerAlertDialogFiscalizationMap = new HashMap<>();
    /**
     * Set in onCreate from NfcAdapter.getDefaultAdapter, which gives null on a device without NFC;
     * onResume and onPause then skip reader mode entirely.
     */
    protected NfcAdapter mNfcAdapter;

    /**
     * Hosts the customer-facing presentation on a secondary display. showLocalPresentation creates
     * it and stopLocalPresentation destroys its presentation and sets it back to null, so null
     * means no presentation is shown.
     */
    public ClientDisplayEmptyFragment clientDisplayFragment;

    /**
     * Handles two actions that touch only the app, not the order: a screenshot request, which
     * captures this screen, and a scanner's decoded-data broadcast, which is passed unchanged to
     * PBLUtils.handleSunmiScanner.
     */
    protected BroadcastReceiver globalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_get_screenshot".equals(action)) {
                PBLUtils.takeScreenshot(BaseOrderActivity.this, getApp());
            } else if ("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED".equals(action)) {
                PBLUtils.handleSunmiScanner(intent);
            }
        }
    };
    /**
     * Main dispatcher for app broadcasts aimed at order screens. An intent without an action is
     * ignored, unknown actions fall into the empty default, and the early returns inside the cases
     * leave onReceive itself, not just the switch.
     */
    protected BroadcastReceiver orderReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case "action_new_cart":
                        onCartAction(BaseOrderActivity.this);
                        break;
                    case "action_new_call_waiter":
                        onCallWaiterAction(BaseOrderActivity.this);
                        break;
                    case "action_new_message":
                        onNewMessageAction(BaseOrderActivity.this);
                        break;
                    case "action_new_kitchen_notification":
                        // A sender that leaves out the count gets 1, so the kitchen overlay is
                        // refreshed with at least that number.
                        int count = intent.getIntExtra("count", 1);
                        onKitchenNotificationAction(BaseOrderActivity.this, count);
                        break;
                    case "action_new_reservation":
                        onNewReservationAction(BaseOrderActivity.this);
                        break;
                    case "action_new_reservation_online":
                        onNewReservationOnlineAction(BaseOrderActivity.this);
                        break;
                    case "notification_data":
                        // The action alone does nothing: only an intent that also carries the
                        // notification container extra is handled.
                        if (intent.hasExtra("notification_data")) {
                            onNotificationDataAction(BaseOrderActivity.this, (FirebaseContainer) intent.getSerializableExtra("notification_data"));
                        }
                        break;
                    case "action_card_paid":
                    case "action_weight":
                    case "action_cfd_event":
                    case "action_card_updated":
                    case "action_card_removed":
                    case "action_card_rejected":
                    case "action_card_removed_cancelled":
                        // Card reader, scale and customer-display events all go to the subclass's
                        // onDeviceResult together with the intent, which carries the details of
                        // the event.
                        onDeviceResult(action, intent);
                        break;
                    case "action_refresh_cart":
                    case "action_reload_open_orders":
                    case "action_update_booking_button":
                    case "action_hold_order":
                    case "action_disabled_module":
                    case "action_sync_service_users":
                    case "action_sync_remove_order":
                    case "action_sync_new_room":
                    case "action_reload_categories_and_items":
                    case "action_update_order":
                        // These actions need only a refresh. reloadContent receives the action
                        // name, so the subclass can decide what to reload, and no order is passed.
                        reloadContent(action, null);
                        break;
                    case "action_reload_avatar":
                        reloadContent(action, null);
                        break;
                    case "action_refresh_target":
                        // Retargets only an order that has not yet been stored in the orders table
                        // and whose target has not been reminded. Persisted orders and orders
                        // already reminded keep their target whatever the broadcast says.
                        if (getCurrentOrder() != null && !getCurrentOrder().isTargetReminded() && !PBLDbUtils.isBeanPersisted("orders", getCurrentOrder())) {
                            // Both extras hold Target ordinals and default to 0 when missing. An
                            // ordinal outside the enum's range throws
                            // ArrayIndexOutOfBoundsException here.
                            Target currentTarget = Target.values()[intent.getIntExtra("bundle_object1", 0)];
                            Target newTarget = Target.values()[intent.getIntExtra("bundle_object2", 0)];

                            // The change applies when the order still has the old target, or when
                            // it is without_table and the old target was delivery, table or
                            // catering. Example: the order is at without_table, the old target is
                            // table and the new one is delivery. The second condition holds, the
                            // new target is one of the three, and the order stays without_table.
                            if (currentTarget == getCurrentOrder().getTarget() || (getCurrentOrder().getTarget() == Target.without_table && (currentTarget == Target.delivery || currentTarget == Target.table || currentTarget == Target.catering))) {
                                // Delivery, table and catering are never assigned from this
                                // broadcast; they become without_table. Any other new target is
                                // copied onto the order, and then the whole screen reloads.
                                if (newTarget == Target.delivery || newTarget == Target.table || newTarget == Target.catering) {
                                    getCurrentOrder().setTarget(Target.without_table);
                                } else {
                                    getCurrentOrder().setTarget(newTarget);
                                }
                                reloadContent(null, null);
                            }
                        }
                        break;
                    case "action_show_alert_dialog":
                        Bundle bundle = intent.getExtras();
                        boolean skipAlert = false;
                        BistroErrorDialog bistroErrorDialog;


                        // The printer path and the plain path both need the extras, because the
                        // dialog is built from them.
                        if (bundle == null) {
                            return;
                        }
                        // With both printer and transaction ids the alert is a printer error. It
                        // is merged into the dialog already tracked for that printer, or it opens
                        // a new tracked dialog with a retry listener.
                        if (bundle.containsKey("bundle_printer_id") && bundle.containsKey("bundle_transaction_id")) {
                            String printerId = bundle.getString("bundle_printer_id");
                            String transactionId = bundle.getString("bundle_transaction_id");
                            if (printerId == null || transactionId == null) {
                                return;
                            }
                            // UUID.fromString throws on a malformed printer id. The printer and
                            // the transaction are then looked up in the app, and a miss on either
                            // drops the alert silently.
                            Printer printer = getApp().getPrinter(UUID.fromString(printerId));
                            Transaction transaction = (Transaction) getApp().getPassableBean(transactionId);
                            if (transaction == null || printer == null) {
                                return;
                            }
                            bistroErrorDialog = printerAlertDialogMap.get(printer);

                            if (bistroErrorDialog != null && bistroErrorDialog.isAdded()) {
                                // the dialog is already shown, only its message list grows
                                skipAlert = true;
                                // Only when addToTransactionList returns true does the dialog get
                                // another message built from this bundle. Either way skipAlert
                                // stays true, so no second dialog is shown.
                                if (((RetryPrinterTransaction) bistroErrorDialog.getOnClickListener()).addToTransactionList(transaction)) {
                                    ((BistroPrinterErrorDialog) bistroErrorDialog).addNewBistroPrinterErrorMessage(bundle);
                                }
                            } else {
                                // Reached when this printer has no dialog yet or its earlier
                                // dialog is no longer added. The new dialog gets a retry listener
                                // for this transaction and replaces any stale map entry.
                                bistroErrorDialog = BistroPrinterErrorDialog.newInstance(printer);
                                bistroErrorDialog.setOnClickListener(new RetryPrinterTransaction(printer, transaction));
                                printerAlertDialogMap.put(printer, bistroErrorDialog);
                            }
                        } else {
                            // Alerts without printer keys get a plain dialog that no map tracks.
                            // The time alert from runTimeAlert is one of these.
                            bistroErrorDialog = new BistroErrorDialog();
                        }

                        if (!skipAlert) {
                            // The action name travels in the dialog's bundle, so the dialog can
                            // tell which broadcast opened it.
                            bundle.putString("action_intent_action", intent.getAction());
                            showDialogFragment(bistroErrorDialog, bundle);
                        }
                        break;
                    case "action_show_alert_dialog_printing_errorn":
                        Bundle bundleFiscalizationErrorPrinting = intent.getExtras();
                        if (bundleFiscalizationErrorPrinting == null) {
                            return;
                        }

                        // Here the order id is optional, unlike the printer and transaction ids. A
                        // given order id that no longer resolves cancels the alert, just like a
                        // missing printer or transaction does.
                        String orderId = bundleFiscalizationErrorPrinting.getString("bundle_order_id");
                        String printerId = bundleFiscalizationErrorPrinting.getString("bundle_printer_id");
                        String transactionId = bundleFiscalizationErrorPrinting.getString("bundle_transaction_id");
                        Order passedOrder;

                        if (printerId == null || transactionId == null) {
                            return;
                        }
                        if (orderId != null) {
                            passedOrder = getApp().getPassableOrder(orderId);
                        } else {
                            passedOrder = null;
                        }
                        Printer printer = getApp().getPrinter(UUID.fromString(printerId));
                        Transaction transaction = (Transaction) getApp().getPassableBean(transactionId);
                        if (printer == null || transaction == null || (orderId != null && passedOrder == null)) {
                            return;
                        }
                        if (passedOrder != null) {
                            getApp().addPassableObject(orderId, passedOrder);
                        }

                        // Not cancelable, so the dialog can only be closed through its
                        // ErrorPrintingOnClickListener. Every such error opens its own dialog,
                        // because no map is kept for this action.
                        BistroErrorDialog bistroFiscalizationPrintingErrorDialog = new BistroErrorDialog();
                        bistroFiscalizationPrintingErrorDialog.setCancelable(false);
                        bistroFiscalizationPrintingErrorDialog.setOnClickListener(new ErrorPrintingOnClickListener(passedOrder, printer, transaction));
                        bundleFiscalizationErrorPrinting.putString("action_intent_action", intent.getAction());
                        showDialogFragment(bistroFiscalizationPrintingErrorDialog, bundleFiscalizationErrorPrinting);
                        break;
                    case "action_show_alert_dialog_fiscalization_unknown":
                        // The dialog below is shown only when this flag is set to false. The
                        // queue-blocked branch and the new-dialog branch set it to false; the
                        // branch that appends to an open dialog leaves it true, so no second
                        // dialog opens.
                        boolean showFiscalizationPrinterAlert = true;
                        Bundle bundleFiscalizationError = intent.getExtras();

                        if (bundleFiscalizationError == null) {
                            return;
                        }

                        String orderIdFiscalization = bundleFiscalizationError.getString("bundle_order_id");
                        String printerIdFiscalization = bundleFiscalizationError.getString("bundle_printer_id");
                        String transactionIdFiscalization = bundleFiscalizationError.getString("bundle_transaction_id");

                        // All three ids are required for this alert; if any one is missing, the
                        // alert is dropped before any lookup.
                        if (orderIdFiscalization == null || printerIdFiscalization == null || transactionIdFiscalization == null) {
                            return;
                        }

                        Order orderFiscalization = getApp().getPassableOrder(orderIdFiscalization);
                        Printer printerFiscalization = getApp().getPrinter(UUID.fromString(printerIdFiscalization));
                        Transaction transactionFiscalization = (Transaction) getApp().getPassableBean(transactionIdFiscalization);

                        if (transactionFiscalization == null || printerFiscalization == null) {
                            return;
                        }
                        BistroErrorDialog bistroErrorDialogFiscalization = printerAlertDialogFiscalizationMap.get(printerFiscalization);

                        // A blocked queue always gets a fresh dialog with the
                        // fiscalizationAlertQueue alert type. That dialog is not stored in the
                        // map, so a later error for the same printer does not append to it.
                        if (transactionFiscalization.isQueueBlocked()) {
                            bistroErrorDialogFiscalization = BistroPrinterErrorDialog.newInstance(printerFiscalization);
                            bistroErrorDialogFiscalization.setOnClickListener(new ConfirmOrderFiscalizationClickListener(orderFiscalization, transactionFiscalization, printerFiscalization, getCurrentCashier()));
                            showFiscalizationPrinterAlert = false;
                            bundleFiscalizationError.putSerializable("dialog_alert", AlertType.fiscalizationAlertQueue);
                        } else if (bistroErrorDialogFiscalization != null && bistroErrorDialogFiscalization.isAdded()) {
                            boolean isNewPrinter = ((ConfirmOrderFiscalizationClickListener) bistroErrorDialogFiscalization.getOnClickListener()).addToTransactionList(orderFiscalization, transactionFiscalization);

                            if (isNewPrinter) {
                                ((BistroPrinterErrorDialog) bistroErrorDialogFiscalization).addNewBistroPrinterErrorMessage(bundleFiscalizationError);
                            }
                        } else {
                            // First unknown-outcome error for this printer, or its earlier dialog
                            // has gone: a new dialog is tracked in the fiscalization map and
                            // shown.
                            bistroErrorDialogFiscalization = BistroPrinterErrorDialog.newInstance(printerFiscalization);
                            bistroErrorDialogFiscalization.setOnClickListener(new ConfirmOrderFiscalizationClickListener(orderFiscalization, transactionFiscalization, printerFiscalization, getCurrentCashier()));
                            printerAlertDialogFiscalizationMap.put(printerFiscalization, bistroErrorDialogFiscalization);
                            showFiscalizationPrinterAlert = false;
                        }
                        if (!showFiscalizationPrinterAlert) {
                            bundleFiscalizationError.putString("action_intent_action", intent.getAction());
                            showDialogFragment(bistroErrorDialogFiscalization, bundleFiscalizationError);
                        }
                        break;
                    case "action_find_object_by_scanner_show_progress":
                        // Paired with onPANRetrieved, which broadcasts the show action before an
                        // NFC number is processed. The loading dialog stays up until the hide
                        // action arrives.
                        showLoadingDialog(getString(R.string.please_wait));
                        break;
                    case "action_find_object_by_scanner_hide_progress":
                        hideLoadingDialog();
                        break;
                    case "action_scanned_object":
                        Bundle bundleExtras = intent.getExtras();

                        // A scanned POS caller object of type new_call or stop_call refreshes the
                        // caller overlay. Other types carried under that key are ignored.
                        if (bundleExtras != null && bundleExtras.containsKey("bundle_scanned_poscaller_object_id")) {
                            ScannedBarcodeTypeContainer scannedPOSCaller = (ScannedBarcodeTypeContainer) getApp().getPassableBean(bundleExtras.getString("bundle_scanned_poscaller_object_id"));

                            if (scannedPOSCaller != null) {
                                if (scannedPOSCaller.getType() == ScannedBarcodeType.new_call || scannedPOSCaller.getType() == ScannedBarcodeType.stop_call) {
                                    showOverlay(scannedPOSCaller);
                                }
                            }
                        }

                        // The scanned-object id is handled separately from the caller id, so one
                        // broadcast may drive both paths.
                        if (bundleExtras != null && bundleExtras.containsKey("bundle_scanned_object_id")) {
                            // With the lock pattern open, the scan only stamps the read time in
                            // the view model. The next condition excludes that screen, so nothing
                            // else happens for this scan.
                            if(getApp().bistroActivityPoolContainsBistroActivity(LockPatternActivity.class)) {
                                ((BaseOrderViewModel) getViewModel()).setLastNFCReadTime(PBLDateUtils.getDate());
                            }

                            // A scan is processed only if these hold: no payment, lock pattern or
                            // loyalty card screen is in the pool, the users popup is closed or is
                            // this very screen, and the view model accepts the read time.
                            if (!getApp().bistroActivityPoolContainsBistroActivity(PaymentActivity.class)
                                    && !getApp().bistroActivityPoolContainsBistroActivity(LockPatternActivity.class)
                                    && (!getApp().bistroActivityPoolContainsBistroActivity(UsersPopupActivity.class) || BaseOrderActivity.this instanceof UsersPopupActivity)
                                    && !getApp().bistroActivityPoolContainsBistroActivity(LoyaltyCardActivity.class)
                                    && ((BaseOrderViewModel) getViewModel()).isNFCReadTimeValid()) {

                                // The scanned object is taken from the app's passable beans by the
                                // id in the extras. A missing object skips straight to
                                // onDeviceResult.
                                ScannedBarcodeTypeContainer scannedObject = (ScannedBarcodeTypeContainer) getApp().getPassableBean(bundleExtras.getString("bundle_scanned_object_id"));

                                if (scannedObject != null) {
                                    // An unknown code is first offered as a time item to an open
                                    // customize popup or to the item details screen. Next it is
                                    // offered to this screen, if it implements
                                    // CheckTimeItemInterface. If no one accepts it, the preference
                                    // picks between the time-item overlay and the code-assign
                                    // dialog.
                                    if (scannedObject.getType() == ScannedBarcodeType.unknown) {
                                        if (getApp().bistroActivityPoolContainsBistroActivity(CustomizeOrderItemPopupActivity.class) || getApp().bistroActivityPoolContainsBistroActivity(TMItemDetailsActivity.class)) {
                                            OnAssignTimeItem popup = getApp().getBistroActivity(CustomizeOrderItemPopupActivity.class);

                                            if (popup == null) {
                                                popup = getApp().getBistroActivity(TMItemDetailsActivity.class);
                                            }
                                            if (popup == null || !popup.assignTimeItem(scannedObject.getNumber())) {
                                                if (!(BaseOrderActivity.this instanceof CheckTimeItemInterface) || !((CheckTimeItemInterface) BaseOrderActivity.this).assignTimeItem(scannedObject.getNumber())) {
                                                    if (PBLPreferencesUtils.isAssignTimeItem()) {
                                                        showTimeItemOverlay(scannedObject.getNumber());
                                                    } else {
                                                        showCodeAssignDialog(scannedObject);
                                                    }
                                                }
                                            }
                                        } else if (!(BaseOrderActivity.this instanceof CheckTimeItemInterface) || !((CheckTimeItemInterface) BaseOrderActivity.this).assignTimeItem(scannedObject.getNumber())) {
                                            if (PBLPreferencesUtils.isAssignTimeItem()) {
                                                showTimeItemOverlay(scannedObject.getNumber());
                                            } else {
                                                showCodeAssignDialog(scannedObject);
                                            }
                                        }
                                    } else if (scannedObject.getType() == ScannedBarcodeType.authorization) {
                                        // The e-menu, client display, kitchen and presentation
                                        // screens ignore authorization codes and return before the
                                        // object is stored again or passed on.
                                        if (BaseOrderActivity.this instanceof EmenuActivity || BaseOrderActivity.this instanceof ClientDisplayActivity || BaseOrderActivity.this instanceof KitchenActivity || BaseOrderActivity.this instanceof PresentationActivity) {
                                            return;
                                        }
                                        UserRoles userRole = ((UserRoles) scannedObject.getObject());
                                        // Only a role that may act as cashier on this terminal
                                        // changes the cashier. Any other role simply falls through
                                        // to the storing step below.
                                        if(userRole.canBeCashier(getApp().getTerminalShortId())) {
                                            boolean isCurrentlyWorking = userRole.getUser().isCurrentlyWorking();
                                            // The permission is looked up for the user's active
                                            // role. A user who is working needs
                                            // stop_cashier_worktime, and one who is not needs
                                            // start_cashier_worktime.
                                            UserRoles activeUserRole = UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + userRole.getUser().getId().toString() + "\"", null);
                                            TerminalPermission permission = PBLDbUtils.getPermission(isCurrentlyWorking ? "stop_cashier_worktime" : "start_cashier_worktime", "User", activeUserRole);

                                            // The lock pattern must confirm the change when there
                                            // is no permission, when it always asks for
                                            // confirmation, or when it is inactive. Otherwise the
                                            // user change runs at once.
                                            if (permission == null || permission.isAlwaysConfirm() || !permission.isActive()) {
                                                Intent startPatternActivity = LockPatternActivity.getOpeningIntent(
                                                        BaseOrderActivity.this,
                                                        isCurrentlyWorking ? getString(R.string.pattern_operation_stop_work_cashier) : getString(R.string.pattern_operation_start_work_cashier),
                                                        null,
                                                        isCurrentlyWorking ? "stop_cashier_worktime" : "start_cashier_worktime",
                                                        "User"
                                                );
                                                // The role and the user go to the pattern screen.
                                                // When it finishes, onChangeUserAction hands its
                                                // result to handleChangeUser, which reads the role
                                                // from it.
                                                startPatternActivity.putExtra("bundle_user_role", userRole);
                                                startPatternActivity.putExtra("bundle_user_popup_tab", userRole.getUser());

                                                openActivityForResult(startPatternActivity, LockPatternActivity.class, result -> onChangeUserAction(BaseOrderActivity.this, result));
                                                // Returning here skips both storing the object again
                                                // and the onDeviceResult call for this scan.
                                                return;
                                            } else {
                                                PBDbUtils.onUserChangeAction(userRole.getUser(), userRole, BaseOrderActivity.this, true);
                                            }
                                        }
                                    }

                                    // The object is stored again under its id before
                                    // onDeviceResult receives the same intent.
                                    getApp().addPassableObject(bundleExtras.getString("bundle_scanned_object_id"), scannedObject);
                                }
                                // Runs for every scan that passed the screen checks above, even
                                // when no object was found for the id.
                                onDeviceResult(action, intent);
                            }
                        }
                        break;
                    case "action_obdera_localhost_not_working":
                        // Shown with an empty bundle before the case below also checks whether a
                        // new printer dialog is due.
                        ObderaInfoDialogFragment dialogInfo = ObderaInfoDialogFragment.newInstance();
                        Bundle bundleNewObderaInfo = new Bundle();
                        showDialogFragment(dialogInfo, bundleNewObderaInfo);
                        // falls through to the new ObdeRa check
                    case "action_obdera_add_new":
                        // The new-ObdeRa dialog appears only when the device is ready for it
                        // and has no localhost ObdeRa printer yet.
                        if (PBLDeviceUtils.isReadyForObdeRa(getApp()) && !PBLDeviceUtils.hasObdeRaLocalhostPrinter(getApp())) {
                            ObderaNewDialogFragment dialog = ObderaNewDialogFragment.newInstance();
                            Bundle bundleNewObdera = new Bundle();
                            showDialogFragment(dialog, bundleNewObdera);
                        }
                        break;
                    case "action_sync_device_new_held_order":
                        // Each sync case starts a BroadcastHandlerThread whose type names where
                        // the event came from. Removals from a device and from the service share
                        // one type, and a removal from another activity has its own.
                        new BroadcastHandlerThread(BroadcastHandlerType.orderFromDevice, BaseOrderActivity.this, intent).start();
                        break;
                    case "action_sync_device_remove_order":
                    case "action_sync_service_remove_order":
                        new BroadcastHandlerThread(BroadcastHandlerType.removeOrderFromService, BaseOrderActivity.this, intent).start();
                        break;
                    case "action_sync_service_new_held_order":
                        new BroadcastHandlerThread(BroadcastHandlerType.orderFromService, BaseOrderActivity.this, intent).start();
                        break;
                    case "action_sync_activity_remove_order":
                        new BroadcastHandlerThread(BroadcastHandlerType.removeOrderFromOtherActivity, BaseOrderActivity.this, intent).start();
                        break;
                    case "close_fiscal_daily_report":
                        // The reminder to close the fiscal daily report is shown as a dialog with
                        // an empty bundle.
                        CloseFiscalReportRemindDialogFragment closeReportDialog = new CloseFiscalReportRemindDialogFragment();
                        Bundle bundleCloseReport = new Bundle();
                        showDialogFragment(closeReportDialog, bundleCloseReport);
                        break;
                    case "action_sync_new_user_alerts":
                        // The compose screen loads the user alerts itself, but only while no chat
                        // screen is open. A JSON parse failure is logged and those alerts are
                        // dropped. Every other screen just reloads with the action name.
                        if (BaseOrderActivity.this instanceof ComposeOrderActivity && !getApp().bistroActivityPoolContainsBistroActivity(ChatActivity.class)) {
                            String userNotifications = intent.getStringExtra("bundle_user_notifications");

                            try {
                                JSONArray userNotificationsArray = new JSONArray(userNotifications);

                                ((ComposeOrderActivity) BaseOrderActivity.this).loadUserNotifications(userNotificationsArray);
                            } catch (JSONException e) {
                                Log.e(getLogTag(), e.toString(), e);
                            }
                        } else {
                            reloadContent(action, null);
                        }
                        break;
                    case "action_pay_order_collective": {
                        // Opens the pay popup on whichever order screen this is. The TM screen
                        // needs both its main fragment and its order fragment, otherwise nothing
                        // happens.
                        if (BaseOrderActivity.this instanceof ComposeOrderActivity) {
                            ((ComposeOrderActivity) BaseOrderActivity.this).openPayPopup();
                        } else if (BaseOrderActivity.this instanceof TMMainActivity && ((TMMainActivity) BaseOrderActivity.this).getTmMainFragment() != null && ((TMMainActivity) BaseOrderActivity.this).getTmMainFragment().getTmOrderFragment() != null) {
                            ((TMMainActivity) BaseOrderActivity.this).getTmMainFragment().getTmOrderFragment().openPayPopup();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Packs the current order into a new bundle through prepareCurrentOrderToPass, for a screen
     * that returns it as its result.
     */
    public Bundle packDataToReturn() {
        Bundle bundle = new Bundle();
        prepareCurrentOrderToPass(bundle);
        return bundle;
    }

    /**
     * The card and the user come from the result extras under bundle_object_to_return and user. A
     * null intent, as from a cancelled screen, does nothing.
     */
    public void assignLoyaltyCardToOrder(Intent data) {
        if (data == null) {
            return;
        }
        LoyaltyCard loyaltyCard = (LoyaltyCard) data.getSerializableExtra("bundle_object_to_return");
        User user = (User) data.getSerializableExtra("user");
        PBActivityUtils.handleLoyaltyCard(loyaltyCard, user, this);
    }

    /**
     * Subclasses act here on card, scale and customer-display events, and on scanned objects that
     * passed the receiver's screen checks.
     */
    public abstract void onDeviceResult(String action, Intent data);

    /**
     * Does nothing here; handleBooking forwards to it on the pooled instance of this class.
     */
    public void booking(Intent data) {

    }

    /**
     * Switches the current cashier. A cashier who is already working has that work stopped first,
     * using the current order. A cashier report starts when the default report type is not 0, the
     * complement of startReports. Only then is the cashier set and a new cashier work time
     * started.
     */
    public void updateCashier(User cashier) {
        if (cashier.isCurrentlyWorking()) {
            PBLDbUtils.onWorkStopped(getCurrentOrder(), cashier, this, getApp());
        }
        if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0) {
            CashReportStartAsync.startCashierReport(getApp(), this, cashier, PBLDateUtils.getDate().getTime());
        }
        getApp().setCurrentCashier(cashier);
        PBLDbUtils.onWorkStarted(cashier, WorkTime.WorkType.cashier, getApp());
    }

    @Override
    public void refreshOpenOrderSize() {

    }

    /**
     * Recalculates the order after the vouchers screen returns, with gifts requested.
     */
    public void vouchers(Intent data) {
        updateOrder(true);
    }

    /**
     * Like the other empty hooks beside it, this does nothing here. The handle method of the
     * matching name finds the pooled instance of this class and calls the hook on it.
     */
    public void recommendations(Intent data) {

    }

    public void createSet(Intent data) {

    }

    public void customizeOrderItem(Intent data) {

    }

    public void pizza(Intent data) {

    }

    public void openPayment(Intent data) {

    }

    public void openTables(Intent data) {

    }

    public void openCartDetails(Intent data) {

    }

    public void openOrderDetails(Intent data) {

    }

    public void remindTablesFromHold(Intent data) {

    }

    public void remindTablesFromPay(Intent data) {

    }

    public void tablesFromRecentOrders(Intent data) {

    }

    public void paymentLoyaltyCard(Intent data) {

    }

    public void printTestRecipe(Intent data) {

    }

    /**
     * Defaults for screens that are neither the terminal nor the kitchen; those screens return
     * true instead.
     */
    @Override
    public boolean isTerminal() {
        return false;
    }

    @Override
    public boolean isKitchen() {
        return false;
    }

    public void emenuSimpleAccess(Intent data) {

    }

    /** The chat screen asked for (its result). */
    public void openChat(Intent data) {

    }

    /**
     * Every handle method follows this pattern: it resolves the instance the app pool holds for
     * this class and calls the matching hook on it. With no registered instance the data is
     * dropped. The cast holds because the lookup is by this class.
     */
    public void handleOpenChat(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.openChat(data);
        }
    }

    public void handleAssignLoyaltyCardToOrder(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.assignLoyaltyCardToOrder(data);
        }
    }

    public void handleAutomaticDiscount(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.automaticDiscount(data);
        }
    }

    public void handleBooking(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.booking(data);
        }
    }

    /**
     * PBActivityUtils.openSetCreator starts the set composer (9468) for a result: the composed set joins the order.
     * The terminal mini's open orders (TMOpenOrdersAdapter) start a cart's details (9510): the cart is accepted or
     * rejected as the details asked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9468 && resultCode == RESULT_OK) {
            handleCreateSet(data);
        } else if (requestCode == 9510 && resultCode == RESULT_OK) {
            handleOpenCartDetails(data);
        } else if (requestCode == 9519) {
            // the E-menu button's simple access (CustomizableButtonHandler): the guest's items
            // joined the current order on the e-menu's exit, which sets no result
            handleEmenuSimpleAccess(data);
        }
    }

    public void handleCreateSet(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.createSet(data);
        }
    }

    public void handleCustomizeOrderItem(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.customizeOrderItem(data);
        }
    }

    public void handleEmenuSimpleAccess(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.emenuSimpleAccess(data);
        }
    }

    public void handleOpenCartDetails(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.openCartDetails(data);
        }
    }

    public void handleOpenOrderDetails(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.openOrderDetails(data);
        }
    }

    public void handleOpenPayment(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.openPayment(data);
        }
    }

    public void handleOpenTables(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.openTables(data);
        }
    }

    public void handlePaymentLoyaltyCard(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.paymentLoyaltyCard(data);
        }
    }

    public void handlePizza(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.pizza(data);
        }
    }

    public void handlePrintTestRecipe(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.printTestRecipe(data);
        }
    }

    public void handleRecommendations(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.recommendations(data);
        }
    }

    public void handleRemindTablesFromHold(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.remindTablesFromHold(data);
        }
    }

    public void handleRemindTablesFromPay(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.remindTablesFromPay(data);
        }
    }

    public void handleTablesFromRecentOrders(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.tablesFromRecentOrders(data);
        }
    }

    public void handleVouchers(Intent data) {
        BaseOrderActivity activity = (BaseOrderActivity) getApp().getBistroActivity(getClass());
        if (activity != null) {
            activity.vouchers(data);
        }
    }

    @Override
    public Order startNewOrder() {
        // Replaces the current order with a fresh one from PBActivityUtils. It then broadcasts
        // action_sync_remove_order, which the order receiver of each registered screen turns into
        // a reloadContent call.
        setCurrentOrder(PBActivityUtils.getInstance().startNewOrder(this));
        Intent intent = new Intent("action_sync_remove_order");
        sendBroadcast(intent);
        return getCurrentOrder();
    }

    @Override
    public void onStop() {
        // The compose screen keeps the customer display through onStop and drops it in onDestroy;
        // every other screen drops it here.
        if (!(this instanceof ComposeOrderActivity)) {
            stopLocalPresentation();
        }
        super.onStop();
    }

    @Override
    public PBLActivityUtils getActivityUtils() {
        return PBActivityUtils.getInstance();
    }

    private void handleIntentNotification() {
        if (getIntent() != null && getIntent().hasExtra("notification_data")) { // notification passed with the launching intent
            handleNotificationIntent((FirebaseContainer) getIntent().getSerializableExtra("notification_data"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean is_new = false;

        // A screen without an order starts one. The flag restricts the default-room assignment
        // below to that new order.
        if (getCurrentOrder() == null) {
            startNewOrder();
            is_new = true;
        }

        // With the tables module on, the app loads the location's rooms only when it knows none
        // yet, and a new order then gets the default room. With the module off, the order is
        // detached from any room.
        if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, getApp().getCurrentLocation())) {
            if (getApp().getRooms().isEmpty()) {
                getApp().initLocationRooms(true);

                if (is_new) {
                    Order order = getCurrentOrder();

                    if (order != null) {
                        order.assignRoom(getApp().getDefaultRoom());
                    }
                }
            }
        } else {
            Order order = getCurrentOrder();

            if (order != null) {
                order.assignRoom(null);
            }
        }
        initNfcAdapter();

        // After recreation the overlays are redrawn from the view model: the info overlay for a
        // number, the time-item overlay for a code, and the up-menu overlay. On a first start the
        // number comes from the launching intent instead.
        if (savedInstanceState != null) {

            if (getNumber() != null) {
                showInfoOverlay(getCodeAssignTitle(), this instanceof OpenOrdersActivity);
            }

            if (getTimeItemCode() != null) {
                showTimeItemOverlay(getTimeItemCode());
            }

            if (getUpMenuIds() != null && !getUpMenuIds().isEmpty()) {
                // Only the first up-menu id is restored, as a cart item whose active ingredients
                // are loaded from the database.
                CartItem cartItem = CartItemTableWelroRia.getCartItem(UUID.fromString(getUpMenuIds().get(0)));

                if (cartItem != null) {
                    cartItem.setIngredients(CartItemIngredientTableWelroRia.get("active=1 AND cart_item_id='" + cartItem.getId() + "'", null));
                    // An item that is not ready shows the plain up-menu overlay. A ready item is
                    // split: ready ingredients stay on the item for the customize task, and the
                    // others go to the ingredients overlay. Example: three ingredients, one not
                    // ready, leave two on the item and one in the overlay.
                    if (!cartItem.isItemReady()) {
                        showUpmenuOverlay(getUpMenuIds());
                    } else {
                        List<CartItemIngredient> ingredientList = new ArrayList<>();
                        List<CartItemIngredient> upmenuList = new ArrayList<>();

                        for (CartItemIngredient ingredient : cartItem.getIngredients()) {
                            if (ingredient.isReady()) {
                                ingredientList.add(ingredient);
                            } else {
                                upmenuList.add(ingredient);
                            }
                        }
                        cartItem.setIngredients(ingredientList);
                        showUpMenuIngredientsOverlay(upmenuList);
                        // The cast requires the concrete screen to implement the task's listener;
                        // otherwise it throws ClassCastException. The task runs on the activity's
                        // thread pool.
                        getThreadPoolExecutor().execute(new CustomizeOrderItemIngredientsTask((CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener) this, cartItem, cartItem.getItem(), cartItem.getSize()));
                    }
                }
            }
        } else {
            setNumber(getIntent().getStringExtra("bundle_number"));

            if (getNumber() != null) {
                showInfoOverlay(getCodeAssignTitle(), this instanceof OpenOrdersActivity);
            }
        }
        // Posted to the main looper, so a notification in the launching intent is handled only
        // after onCreate returns.
        new Handler(Looper.getMainLooper()).post(this::handleIntentNotification);

        // Terminals that PBLDeviceUtils.isCFD accepts by their short id hide the navigation bar.
        if(PBLDeviceUtils.isCFD(getApp().getTerminalShortId())) {
            hideNavigationBar(true);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reader mode listens for NFC-A, B, F, V and barcode tags and skips the NDEF check, so
        // only the tag id is read. Devices from the excluded manufacturer skip reader mode here
        // and in onPause.
        if(mNfcAdapter != null && !Build.MANUFACTURER.equals("LANDI")) {
            mNfcAdapter.enableReaderMode(this, tag -> onNfcTagRead(tag), NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        }
        // Shows the customer display each time the screen resumes. An existing added fragment is
        // reused, so repeated resumes do not stack presentations.
        showLocalPresentation();
    }

    private void initNfcAdapter() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Mirrors onResume: the reader mode enabled there is disabled here under the same
        // conditions.
        if(mNfcAdapter != null && !Build.MANUFACTURER.equals("LANDI")) {
            mNfcAdapter.disableReaderMode(this);
        }
    }

    /**
     * Turns the tag id into a hex string, logs it at error level and feeds it into the same number
     * path as the other readers.
     */
    public final void onNfcTagRead(Tag tag) {
        Log.e(LOG_TAG, "Read NFC tag " + HexUtils.hexify(tag.getId(), false ));
        onPANRetrieved(HexUtils.hexify(tag.getId(), false));
    }

    /**
     * First broadcasts the show-progress action, which the order receiver turns into a loading
     * dialog. It then vibrates for 500 ms and broadcasts process_number with the number and nfc as
     * its source.
     */
    private void onPANRetrieved(String pan) {
        Intent intent = new Intent();
        intent.setAction("action_find_object_by_scanner_show_progress");
        getApp().sendBroadcast(intent);
        ((Vibrator) getApp().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);

        Intent broadcastIntent = new Intent("process_number");
        // The capacity of 2 matches the two extras that follow.
        Bundle bundle = new Bundle(2);
        bundle.putString("bundle_number", pan);
        bundle.putString("bundle_number_source", DeviceType.nfc.name());
        broadcastIntent.putExtras(bundle);
        getApp().sendBroadcast(broadcastIntent);
    }

    /**
     * Tags delivered by intent carry their id in EXTRA_ID. An intent without that extra is
     * ignored, so onNewIntent can pass every intent through here.
     */
    private void processTag(Intent intent) {
        byte[] tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);

        if (tagId != null) {
            onPANRetrieved(HexUtils.hexify(tagId, false));
        }
    }

    @Override
    public void onRetrievedObject(ScannedBarcodeType type, Object object, String code) {
        // Hands the found object, its type and the scanned code to PBActivityUtils, with this
        // screen as the target.
        PBActivityUtils.retrievedObject(type, object, code, BaseOrderActivity.this);
    }

    @Override
    public void onNotRetrievedObject(String code) {

    }

    /**
     * Stores the scale reading in the view model. If the barcode dialog is visible, it also shows
     * the weight there.
     */
    public void onRetrievedWeight(double weight) {
        ((BaseOrderViewModel) bistroViewModel).setOrderItemWeight(weight);

        if (getBistroDialogFragment() != null && getBistroDialogFragment() instanceof ScannedBarcodeDialogFragment && getBistroDialogFragment().isVisible()) {
            ((ScannedBarcodeDialogFragment) getBistroDialogFragment()).setItemWeight(weight);
        }
    }

    /**
     * Static, so code without a screen can raise the alert. The app flag allows one time alert at
     * a time: until it is set back to false, later calls do nothing. The broadcast has no printer
     * keys, so the order receiver opens a plain error dialog.
     */
    public static void runTimeAlert(GalmelorApplication application) {
        if (!application.isVisibleTimeAlert()) {
            application.setVisibleTimeAlert(true);
            Intent intent = new Intent();
            intent.setAction("action_show_alert_dialog");
            Bundle bundle = new Bundle();
            bundle.putString("dialog_title", application.getString(R.string.error_time_title));
            bundle.putString("dialog_message", application.getString(R.string.error_time));
            bundle.putString("dialog_image", String.valueOf(R.drawable.dialog_alert_time));
            bundle.putSerializable("dialog_alert", AlertType.timeAlert);
            bundle.putBoolean("dialog_check_time_offset", false);
            intent.putExtras(bundle);
            application.sendBroadcast(intent);
        }
    }

    /**
     * Acts only while no hold target is stored, which the -1 default signals. It stores 0 when the
     * tables module is enabled and 1 otherwise; a value already stored is left as it is.
     */
    public void migrateTargetPreferences() {
        if (PBLPreferencesUtils.getHoldOrderTarget(-1) == -1) {
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, getApp().getCurrentLocation())) {
                PBLPreferencesUtils.putHoldOrderTarget(0);
            } else {
                PBLPreferencesUtils.putHoldOrderTarget(1);
            }
        }
    }

    /**
     * The gifts flag is not read here. The current order is recalculated through
     * PBLActivityUtils.updateOrder whatever the flag is.
     */
    @Override
    public void updateOrder(boolean updateGifts) {
        PBLActivityUtils.updateOrder(getCurrentOrder(), getApp());
    }

    /**
     * Acts only when both orders exist and share an id. It copies the progress status to the order
     * and to each line and set member found by id in the updated order; set members are looked up
     * with the true flag. Lines missing there keep their status.
     */
    public void compareProgressStatus(Order order, Order updatedOrder) {
        if (order != null && updatedOrder != null && order.getId().equals(updatedOrder.getId())) {
            order.setProgressStatus(updatedOrder.getProgressStatus());

            for (OrderItem orderItem : order.getOrderItems()) {
                OrderItem updatedItem = updatedOrder.getOrderItem(orderItem.getId(), false);

                if (updatedItem != null) {
                    orderItem.setProgressStatus(updatedItem.getProgressStatus());
                }
                for (OrderItem sm : orderItem.getSetMembersToIterate()) {
                    OrderItem updatedSetMember = updatedOrder.getOrderItem(sm.getId(), true);

                    if (updatedSetMember != null) {
                        sm.setProgressStatus(updatedSetMember.getProgressStatus());
                    }
                }
            }
            updateOrder(true);
        }
    }

    public void holdCurrentOrder(boolean openNewOrder) {
        // While the split popup is in the pool, only that popup may hold the current order; every
        // other screen returns without holding.
        if (getApp().bistroActivityPoolContainsBistroActivity(SplitOrdersPopupActivity.class) && !(this instanceof SplitOrdersPopupActivity)) {
            return;
        }
        BaseOrderActivity.this.holdCurrentOrder(openNewOrder, getCurrentOrder());
    }

    @Override
    public void holdCurrentOrder(boolean openNewOrder, final Order order) {
        // Nothing is held for a null order or for one whose getOrderItems(false) list is empty.
        if (order == null || order.getOrderItems(false).isEmpty()) {
            return;
        }
        Order currentOrder = order;

        long startNano = System.nanoTime();
        User cashier = getApp().getCurrentCashier();

        // Without a logged-in cashier the hold is refused with a toast, and the order stays
        // current and unsent.
        if (cashier == null) {
            showToast(R.string.bistro_toast_no_cashier, 2);
            return;
        } else {
            // Missing authorship is filled with the cashier: the order's creator, unauthorized
            // discounts on the order and its lines, and the creators of lines and set members.
            // Existing values are kept, while user and cashier are always overwritten.
            if (currentOrder.getCreatorUser() == null) {
                currentOrder.setCreatorUser(cashier);
            }
            currentOrder.setUser(cashier);
            currentOrder.setCashier(cashier);

            for (AppliedDiscount ad : currentOrder.getActiveAppliedDiscountsForOrderAndOrderItems()) {
                if (ad.getAuthorizedByUser() == null) {
                    ad.setAuthorizedByUser(cashier);
                    ad.setAuthorizedBy(cashier.getFullNameOrEmail());
                }
            }

            for (OrderItem orderItem : currentOrder.getOrderItems()) {
                if (orderItem.getCreatedByUser() == null) {
                    orderItem.setCreatedByUser(cashier);
                }
                for (OrderItem sm : orderItem.getSetMembersToIterate()) {
                    if (sm.getCreatedByUser() == null) {
                        sm.setCreatedByUser(cashier);
                    }
                }
            }
        }

        // When isOldDate returns false, the time alert is raised and the order is neither sent nor
        // cleared, so it stays on screen.
        if (!PBLDateUtils.isOldDate()) {
            runTimeAlert(getApp());
        } else {
            Date sendDate = PBLDateUtils.getDate();

            // The compose and TM screens compensate lines when the preference allows it, which it
            // does by default. The order is recalculated only when compensateOrderItems returns
            // true.
            if ((this instanceof ComposeOrderActivity || this instanceof TMMainActivity) && PBLPreferencesUtils.getCompensateOrderItems(true) && currentOrder.compensateOrderItems(getApp(), false)) {
                Calc.calculateOrder(currentOrder);
            }
            if (openNewOrder) {
                // With a new order to follow, the kitchen notification runs as a pre-runnable of
                // the send. Its flags say whether delivery prints now, which is off when printing
                // waits for payment, and whether the short number prints after the hold.
                RunnableHolder runnableHolder = new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(currentOrder, false, !PBLPreferencesUtils.isPrintDeliveryAfterPay(), PBLPrinterUtils.printShortNoAfterHold(currentOrder)));
                // The send type is HELD when getOrderItems(true) has any line and REMOVE
                // otherwise, so an order with no lines in that list is sent as a removal.
                sendOrderThread(currentOrder, currentOrder.getOrderItems(true).size() > 0 ? SendOrderType.HELD : SendOrderType.REMOVE, sendDate, runnableHolder, true);
            } else {
                sendOrderThread(currentOrder, currentOrder.getOrderItems(true).size() > 0 ? SendOrderType.HELD : SendOrderType.REMOVE, sendDate);
            }
            // Clearing first makes sure the order just sent is no longer current; a fresh order
            // then replaces it and is recalculated.
            setCurrentOrder(null);
            startNewOrder();
            updateOrder(true);
            // Nanoseconds divided by 100000 give tenths of a millisecond: a hold that takes
            // 25,000,000 ns logs 250.
            Log.w("GalmeLor", "HoldCurrentOrder-BaseOrderActivity time: " + (System.nanoTime() - startNano) / 100000L);
        }
    }

    /**
     * Holds a given order for a given cashier without touching the current order. A null cashier
     * means nothing happens at all. Unlike holdCurrentOrder, a false isOldDate raises the time
     * alert but the order is still sent, always with the kitchen pre-runnable.
     */
    public void holdOrder(Order order, User cashier) {
        if (order == null || order.getOrderItems(false).size() == 0) {
            return;
        }
        long startNano = System.nanoTime();

        if (cashier != null) {
            if (order.getCreatorUser() == null) {
                order.setCreatorUser(cashier);
            }
            order.setUser(cashier);
            order.setCashier(cashier);

            for (AppliedDiscount ad : order.getActiveAppliedDiscountsForOrderAndOrderItems()) {
                if (ad.getAuthorizedByUser() == null) {
                    ad.setAuthorizedByUser(cashier);
                    ad.setAuthorizedBy(cashier.getFullNameOrEmail());
                }
            }

            for (OrderItem orderItem : order.getOrderItems()) {
                if (orderItem.getCreatedByUser() == null) {
                    orderItem.setCreatedByUser(cashier);
                }
                for (OrderItem sm : orderItem.getSetMembersToIterate()) {
                    if (sm.getCreatedByUser() == null) {
                        sm.setCreatedByUser(cashier);
                    }
                }
            }
            if (!PBLDateUtils.isOldDate()) {
                runTimeAlert(getApp());
            }
            Date sendDate = PBLDateUtils.getDate();
            RunnableHolder runnableHolder = new RunnableHolder().addPreRunnables(getNotifyKitchenRunnable(order, false, !PBLPreferencesUtils.isPrintDeliveryAfterPay(), PBLPrinterUtils.printShortNoAfterHold(order)));
            sendOrderThread(order, order.getOrderItems(true).size() > 0 ? SendOrderType.HELD : SendOrderType.REMOVE, sendDate, runnableHolder, true);
            Log.w("GalmeLor", "HoldOrder-BaseOrderActivity time: " + (System.nanoTime() - startNano) / 100000L);
        }
    }

    /**
     * The short overloads fill in the defaults: no runnable holder, sendAction true and printOrder
     * true. All of them end in PBLUtils.sendOrderThread with this screen and the app.
     */
    public void sendOrderThread(final Order order, final SendOrderType sendOrderType, final Date sendDate) {
        sendOrderThread(order, sendOrderType, sendDate, null, true);
    }

    @Override
    public void sendOrderThread(final Order order, final SendOrderType sendOrderType, final Date sendDate, final RunnableHolder runnableHolder, final boolean sendAction) {
        sendOrderThread(order, sendOrderType, sendDate, runnableHolder, sendAction, true);
    }

    @Override
    public void sendOrderThread(final Order order, final SendOrderType sendOrderType, final Date sendDate, final RunnableHolder runnableHolder, final boolean sendAction, boolean printOrder) {
        PBLUtils.sendOrderThread(order, sendOrderType, sendDate, runnableHolder, sendAction, printOrder, this, getApp());
    }

    /**
     * Called with the result of the automatic discounts chooser; it recalculates the order without
     * gifts.
     */
    public void automaticDiscount(Intent data) {
        updateOrder(false);
    }

    @Override
    public void updateFilterText(String filterText) {

    }

    /**
     * These accessors keep their state in the view model, not in fields. onCreate reads the
     * number, the time-item code and the up-menu ids back from there when the activity is
     * restored.
     */
    public View getInfoView() {
        return ((BaseOrderViewModel) bistroViewModel).getInfoView();
    }

    public void setInfoView(View infoView) {
        ((BaseOrderViewModel) bistroViewModel).setInfoView(infoView);
    }

    public View getTimeItemView() {
        return ((BaseOrderViewModel) bistroViewModel).getTimeItemView();
    }

    public void setTimeItemView(View infoView) {
        ((BaseOrderViewModel) bistroViewModel).setTimeItemView(infoView);
    }

    public void setOrderItemQuantity(double quantity) {
        ((BaseOrderViewModel) bistroViewModel).setOrderItemQuantity(quantity);
    }

    public int getOrderItemGuestNo() {
        return ((BaseOrderViewModel) bistroViewModel).getOrderItemGuestNo();
    }

    public double getOrderItemQuantity() {
        return ((BaseOrderViewModel) bistroViewModel).getOrderItemQuantity();
    }

    public double getOrderItemWeight() {
        return ((BaseOrderViewModel) bistroViewModel).getOrderItemWeight();
    }

    public void setOrderItemServedOrder(int servedOrder) {
        ((BaseOrderViewModel) bistroViewModel).setOrderItemServedOrder(servedOrder);
    }

    public void setOrderItemGuestNo(int guestNo) {
        ((BaseOrderViewModel) bistroViewModel).setOrderItemGuestNo(guestNo);
    }

    public int getOrderItemServedOrder() {
        return ((BaseOrderViewModel) bistroViewModel).getOrderItemServedOrder();
    }

    public String getMenuFilter() {
        return ((BaseOrderViewModel) bistroViewModel).getMenuFilter();
    }

    public void setMenuFilter(String menuFilter) {
        ((BaseOrderViewModel) bistroViewModel).setMenuFilter(menuFilter);
    }

    public List<String> getUpMenuIds() {
        return ((BaseOrderViewModel) bistroViewModel).getUpMenuIds();
    }

    public void setUpMenuIds(List<String> upMenuIds) {
        ((BaseOrderViewModel) bistroViewModel).setUpMenuIds(upMenuIds);
    }

    public View getUpMenuView() {
        return ((BaseOrderViewModel) bistroViewModel).getUpMenuView();
    }

    public void setUpMenuView(View upMenuView) {
        ((BaseOrderViewModel) bistroViewModel).setUpMenuView(upMenuView);
    }

    public String getTimeItemCode() {
        return ((BaseOrderViewModel) bistroViewModel).getTimeItemCode();
    }

    public void setTimeItemCode(String timeItemCode) {
        ((BaseOrderViewModel) bistroViewModel).setTimeItemCode(timeItemCode);
    }

    /**
     * The overlay window view is stored on the app, so all screens draw their POS caller, kitchen,
     * message, cart and reservation overlays into one shared view.
     */
    public void setWindowView(View windowView) {
        getApp().setWindowView(windowView);
    }

    @Override
    public void onMenuItemSelected(AbstractBean bean) {

    }

    public String getNumber() {
        return ((BaseOrderViewModel) bistroViewModel).getNumber();
    }

    public void setNumber(String number) {
        ((BaseOrderViewModel) bistroViewModel).setNumber(number);
    }

    public int getSelectedCategories() {
        return ((BaseOrderViewModel) bistroViewModel).getSelectedCategories();
    }

    public void setSelectedCategories(int selectedCategories) {
        ((BaseOrderViewModel) bistroViewModel).setSelectedCategories(selectedCategories);
    }

    public CodeAssignRequestTask getCodeAssignRequestTask() {
        return ((BaseOrderViewModel) bistroViewModel).getCodeAssignRequestTask();
    }

    public void setCodeAssignRequestTask(CodeAssignRequestTask codeAssignRequestTask) {
        ((BaseOrderViewModel) bistroViewModel).setCodeAssignRequestTask(codeAssignRequestTask);
    }

    public GetSafeFullOrderTask getGetSafeFullOrderTask() {
        return ((BaseOrderViewModel) bistroViewModel).getGetSafeFullOrderTask();
    }

    public void setGetSafeFullOrderTask(GetSafeFullOrderTask getSafeFullOrderTask) {
        ((BaseOrderViewModel) bistroViewModel).setGetSafeFullOrderTask(getSafeFullOrderTask);
    }

    public BistroDialogFragment getBistroDialogFragment() {
        return ((BaseOrderViewModel) bistroViewModel).getBistroDialogFragment();
    }

    public void setBistroDialogFragment(BistroDialogFragment bistroDialogFragment) {
        ((BaseOrderViewModel) bistroViewModel).setBistroDialogFragment(bistroDialogFragment);
    }

    public boolean isBarcodeScannerDialogVisible() {
        // True only while a ScannedBarcodeDialogFragment is the tracked dialog and is visible;
        // onRetrievedWeight uses the same test.
        return getBistroDialogFragment() != null && getBistroDialogFragment() instanceof ScannedBarcodeDialogFragment && getBistroDialogFragment().isVisible();
    }

    public void showCodeAssignDialog(ScannedBarcodeTypeContainer scannedContainer) {
        // Display-only screens never show the assign dialog. On other screens an added dialog is
        // dismissed first, allowing state loss, so only one tracked dialog exists.
        if (this instanceof EmenuActivity || this instanceof ClientDisplayActivity || this instanceof KitchenActivity || this instanceof PresentationActivity) {
            return;
        }
        if (getBistroDialogFragment() != null && getBistroDialogFragment().isAdded()) {
            getBistroDialogFragment().dismissAllowingStateLoss();
        }
        // An empty or null number leaves no dialog at all, since the previous one has already been
        // dismissed.
        if (!TextUtils.isEmpty(scannedContainer.getNumber())) {
            setBistroDialogFragment(new CodeAssignDialogFragment());
            Bundle bundle = new Bundle(2);
            bundle.putString("bundle_number", scannedContainer.getNumber());
            showDialogFragment(getBistroDialogFragment(), bundle);
        }
    }

    public final String getCodeAssignTitle() {
        // The compose and TM screens assign a code to an item, the tables popup assigns it to a
        // table, and every other screen to an order.
        return (this instanceof ComposeOrderActivity || this instanceof TMMainActivity ? getString(R.string.code_assign_item_title) : this instanceof TablesPopupActivity ? getString(R.string.code_assign_table_title) : getString(R.string.code_assign_order_title));
    }

    @Override
    public void addItemToOrder(OrderItem orderItem) {

    }

    @Override
    public OrderItem addItemToOrder(Item item, MealSize size, double quantity, int guestNo, int servedOrder) {
        // Builds and adds the line through PBActivityUtils with this screen as the target, and
        // returns the line it creates.
        return PBActivityUtils.addItemToOrder(item, size, quantity, guestNo, servedOrder, this);
    }

    public void showOverlay(ScannedBarcodeTypeContainer scannedOverlayObject) {
        // The caller overlay appears only while a compose, TM or delivery settlement screen is in
        // the pool.
        if (getApp().getBistroActivity(ComposeOrderActivity.class) == null && getApp().getBistroActivity(TMMainActivity.class) == null && getApp().getBistroActivity(DeliverySettlementActivity.class) == null) {
            return;
        }
        // From Android 6.0, drawing over other apps needs the overlay permission. Without it, the
        // settings screen for this package opens and showPosCallerWindow tries again on return; if
        // the permission is still denied, nothing is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), null, result -> {
                showPosCallerWindow(scannedOverlayObject, result);
            });
        } else {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            // The shared window view is refreshed, stored back on the app and filled with the
            // caller object, so repeated calls reuse the same overlay.
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);
            PBDisplayUtils.refreshPOSCaller(wv, getApp(), wm, scannedOverlayObject, scannedOverlayObject.getType());
        }
    }

    /**
     * Receives the settings screen's result, which it ignores: only the permission check decides
     * whether the caller overlay is drawn.
     */
    public final void showPosCallerWindow(ScannedBarcodeTypeContainer scannedOverlayObject, Intent data) {
        if (Settings.canDrawOverlays(this)) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);
            PBDisplayUtils.refreshPOSCaller(wv, getApp(), wm, scannedOverlayObject, scannedOverlayObject.getType());
        }
    }

    public void showInfoOverlay(String info, boolean orderBook) {
        // The loyalty card screen never shows the info overlay.
        if (this instanceof LoyaltyCardActivity) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), null, result -> {
                showInfoButtonWindow(info, orderBook, result);
            });
        } else
        {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            // A view that still has a window token is attached. It is removed first, so this
            // screen keeps only one info overlay and the view model holds the view on screen.
            if (getInfoView() != null && getInfoView().getWindowToken() != null) {
                windowManager.removeView(getInfoView());
            }
            View infoView = PBDisplayUtils.getInfoButton(this, info, windowManager);
            setInfoView(infoView);
            windowManager.addView(infoView, PBDisplayUtils.getInfoButtonLayout(orderBook));
        }
    }

    /**
     * Stops any ongoing vibration, including the kitchen pattern started by vibrateRepeatedly.
     */
    public void cancelVibration() {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).cancel();
    }

    public final void vibrateRepeatedly() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Ten 1000 ms timings read as off, on, off, on and so on: five one-second pulses over ten
        // seconds. The -1 repeat index means the pattern plays once.
        long[] patternTime = {1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(patternTime, -1));
        } else {
            vibrator.vibrate(patternTime, -1);
        }
        // The time is stored so that the kitchen overlay starts another vibration only once a
        // minute has passed since this one.
        lastVibrationTime = PBLDateUtils.getDate().getTime();
    }

    /**
     * The same runnable is passed to refreshKitchen and posted on the window view, so either can
     * start the pattern.
     */
    public final Runnable vibrationRunnable = this::vibrateRepeatedly;
    /**
     * Starts at creation time, so during the screen's first minute a kitchen notification does not
     * vibrate.
     */
    public long lastVibrationTime = PBLDateUtils.getDate().getTime();

    /**
     * Posted on the screen's handler by autoLogout and removed there and in onUserInteraction.
     */
    public final Runnable autoLogoutRunnable = this::logoutIdleCashier;

    /**
     * Returns the configured auto logout delay, -1 when it is turned off; a zero delay becomes one second.
     */
    public final long getAutoLogoutDelayTime() {
        final long delay = PBLPreferencesUtils.getAutoLogoutDelay(-1L);
        if (delay == -1L) {
            return -1L;
        }
        // A stored 0 gives 1000 ms, a stored 30000 stays 30000, and -1 disables the logout.
        return delay == 0L ? 1000L : delay;
    }

    /** The points given back for a removed line (the screens that track it keep their own). */
    public LoyaltyCardAddPointsAsyncTask loyaltyCardAddPointsAsyncTask;

    /** The last line was removed, and the order with it: the auto logout is started anew. */
    @Override
    public void onRemoveOrderByOrderItem() {
        autoLogout();
    }

    @Override
    public void setLoyaltyCardAddPointsAsyncTask(LoyaltyCardAddPointsAsyncTask loyaltyCardAddPointsAsyncTask) {
        this.loyaltyCardAddPointsAsyncTask = loyaltyCardAddPointsAsyncTask;
    }

    public void autoLogout() {
        // Any pending logout is removed first, so each call restarts the countdown instead of
        // queueing a second one. With the logout disabled, the call only cancels.
        getHandler().removeCallbacks(autoLogoutRunnable);
        final long delay = getAutoLogoutDelayTime();
        if (delay > 0) {
            getHandler().postDelayed(autoLogoutRunnable, delay);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        BaseOrderActivity currentActivity = getTopOrderActivity();
        final long delay = getAutoLogoutDelayTime();

        Log.d(LOG_TAG, getClass().getSimpleName() + ", onUserInteraction: " + delay);
        // Interaction cancels the top screen's pending logout only when its order has lines and
        // the delay exceeds 1000 ms. With a stored delay of 0, which becomes 1000, interaction
        // never cancels it.
        if (currentActivity != null && delay > 1000 && !currentActivity.getCurrentOrder().isOrderEmpty()) {
            currentActivity.getHandler().removeCallbacks(autoLogoutRunnable);
        }
    }

    public final BaseOrderActivity getTopOrderActivity() {
        // Only the last screen in the pool counts, and only if it is a compose or TM screen;
        // otherwise there is no top order screen and the callers do nothing.
        List<BistroActivity> bistroActivityList = getApp().getBistroActivityPool();

        if (!bistroActivityList.isEmpty()) {
            BistroActivity bistroActivity = bistroActivityList.get(bistroActivityList.size() - 1);

            if (bistroActivity instanceof ComposeOrderActivity || bistroActivity instanceof TMMainActivity) {
                return (BaseOrderActivity) bistroActivity;
            }
        }
        return null;
    }

    public final void logoutIdleCashier() {
        BaseOrderActivity currentActivity = getTopOrderActivity();

        if (currentActivity != null) {
            User cashier = currentActivity.getCurrentCashier();

            // Logs out only a working cashier whose order is empty and who has no visible tracked
            // dialog open. A cashier with lines in progress is never logged out here.
            if (cashier != null && cashier.isCurrentlyWorking() && currentActivity.getCurrentOrder().isOrderEmpty() && !(currentActivity.getBistroDialogFragment() != null && currentActivity.getBistroDialogFragment().isVisible())) {
                // The cashier's work is stopped and the cashier is cleared, then a work time of
                // type other starts, so the idle time is still recorded for that user.
                PBLDbUtils.onWorkStopped(currentActivity.getCurrentOrder(), cashier, currentActivity, getApp());
                currentActivity.setCurrentCashier(null);
                PBLDbUtils.onWorkStarted(cashier, WorkTime.WorkType.other, getApp());

                // The pattern screen opens with the login-pass extra, and its result goes to
                // handleLogCashierDirectly on the top screen.
                Intent intent = LockPatternActivity.getOpeningIntent(currentActivity, getString(R.string.pattern_log_cashier), null, null, null);

                intent.putExtra("bundle_login_pass", true);
                currentActivity.openActivityForResult(intent, LockPatternActivity.class, result -> currentActivity.handleLogCashierDirectly(result));
            }
        }
    }

    public final void showInfoButtonWindow(String info, boolean orderBook, Intent data) {
        // Called with the settings result, which it ignores. It also skips drawing when the screen
        // is finishing, since the user may have left while granting the permission.
        if (Settings.canDrawOverlays(this) && !isFinishing()) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            if (getInfoView() != null && getInfoView().getWindowToken() != null) {
                windowManager.removeView(getInfoView());
            }
            View infoView = PBDisplayUtils.getInfoButton(this, info, windowManager);
            setInfoView(infoView);
            windowManager.addView(infoView, PBDisplayUtils.getInfoButtonLayout(orderBook));
        }
    }

    public void showVoucherOverlay(String barcode) {
        // Replaces the info overlay with a voucher button for the barcode; the voucher button
        // shares the info view slot, so it replaces any info or rest overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), null, result -> {
                showVoucherWindow(barcode, result);
            });
        } else {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            if (getInfoView() != null && getInfoView().getWindowToken() != null) {
                windowManager.removeView(getInfoView());
            }
            View infoView = PBDisplayUtils.getVoucherButton(this, barcode, windowManager);
            setInfoView(infoView);

            WindowManager.LayoutParams lp = PBDisplayUtils.getInfoButtonLayout(false);
            // The layout takes this activity's window token, which ties the overlay to this
            // screen's window.
            lp.token = getWindow().getDecorView().getRootView().getWindowToken();
            windowManager.addView(infoView, lp);
        }
    }

    public final void showVoucherWindow(String barcode, Intent data) {
        if (!isFinishing() && Settings.canDrawOverlays(this)) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            if (getInfoView() != null && getInfoView().getWindowToken() != null) {
                windowManager.removeView(getInfoView());
            }
            View infoView = PBDisplayUtils.getVoucherButton(this, barcode, windowManager);
            setInfoView(infoView);

            WindowManager.LayoutParams lp = PBDisplayUtils.getInfoButtonLayout(false);
            lp.token = getWindow().getDecorView().getRootView().getWindowToken();
            windowManager.addView(infoView, lp);
        }
    }

    /**
     * Shows the rest amount in the info view slot and removes it again after 3000 ms.
     */
    public void showRestOverlay(double rest, boolean orderBook) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), null, result -> {
                showRestButtonWindow(rest, orderBook, result);
            });
        } else {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            if (getInfoView() != null && getInfoView().getWindowToken() != null) {
                windowManager.removeView(getInfoView());
            }
            View infoView = PBDisplayUtils.getRestButton(this, rest, windowManager);
            setInfoView(infoView);
            windowManager.addView(infoView, PBDisplayUtils.getInfoButtonLayout(orderBook));
            // The delayed removal is skipped when the screen is finishing or destroyed, or when
            // the view has already left the window, as happens when a newer info overlay replaced
            // it.
            infoView.postDelayed(() -> removeInfoButtonView(infoView, windowManager), 3000);
        }
    }

    public final void showRestButtonWindow(double rest, boolean orderBook, Intent data) {
        if (!isFinishing() && Settings.canDrawOverlays(this)) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            if (getInfoView() != null && getInfoView().getWindowToken() != null) {
                windowManager.removeView(getInfoView());
            }
            View infoView = PBDisplayUtils.getRestButton(this, rest, windowManager);
            setInfoView(infoView);
            windowManager.addView(infoView, PBDisplayUtils.getInfoButtonLayout(orderBook));
            infoView.postDelayed(() -> removeRestButtonView(infoView, windowManager), 3000);
        }
    }

    /**
     * Same guard as removeInfoButtonView; both clear the view model's info view after removing the
     * view.
     */
    public final void removeRestButtonView(View infoView, WindowManager windowManager) {
        if (!isDestroyed() && !isFinishing() && (infoView.getWindowToken() != null)) {
            windowManager.removeView(infoView);
            setInfoView(null);
        }
    }

    public void showUpmenuOverlay(List<String> ids) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), null, result -> {
                showUpMenuWindow(ids, result);
            });
        } else {
            // A null or empty id list draws nothing. Otherwise the previous up-menu view is
            // removed and the new button is attached with this activity's window token.
            if (ids != null && !ids.isEmpty()) {
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

                if (getUpMenuView() != null && getUpMenuView().getWindowToken() != null) {
                    windowManager.removeView(getUpMenuView());
                }
                View upmenuView = PBDisplayUtils.getUpMenuButton(this, ids, windowManager);
                setUpMenuView(upmenuView);

                WindowManager.LayoutParams lp = PBDisplayUtils.getInfoButtonLayout(false);
                lp.token = getWindow().getDecorView().getRootView().getWindowToken();
                windowManager.addView(upmenuView, lp);
            }
        }
    }

    public void showUpMenuIngredientsOverlay(List<CartItemIngredient> cartItemIngredients) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), null, result -> {
                showUpMenuIngredientsWindow(cartItemIngredients, result);
            });
        } else {
            // This overlay lists ingredients, but it is drawn only while the view model holds
            // up-menu ids, as onCreate sets them before restoring.
            if (getUpMenuIds() != null && !getUpMenuIds().isEmpty()) {
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

                if (getUpMenuView() != null && getUpMenuView().getWindowToken() != null) {
                    windowManager.removeView(getUpMenuView());
                }
                View upmenuView = PBDisplayUtils.getUpMenuButton(this, windowManager, cartItemIngredients);
                setUpMenuView(upmenuView);

                WindowManager.LayoutParams lp = PBDisplayUtils.getInfoButtonLayout(false);
                lp.token = getWindow().getDecorView().getRootView().getWindowToken();
                windowManager.addView(upmenuView, lp);
            }
        }
    }

    public final void showUpMenuWindow(List<String> ids, Intent data) {
        if (!isFinishing() && Settings.canDrawOverlays(this)) {
            if (ids != null && !ids.isEmpty()) {
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

                if (getUpMenuView() != null && getUpMenuView().getWindowToken() != null) {
                    windowManager.removeView(getUpMenuView());
                }
                View upmenuView = PBDisplayUtils.getUpMenuButton(this, ids, windowManager);
                setUpMenuView(upmenuView);

                WindowManager.LayoutParams lp = PBDisplayUtils.getInfoButtonLayout(false);
                lp.token = getWindow().getDecorView().getRootView().getWindowToken();
                windowManager.addView(upmenuView, lp);
            }
        }
    }

    public final void showUpMenuIngredientsWindow(List<CartItemIngredient> cartItemIngredients, Intent data) {
        if (!isFinishing() && Settings.canDrawOverlays(this)) {
            if (getUpMenuIds() != null && !getUpMenuIds().isEmpty()) {
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

                if (getUpMenuView() != null && getUpMenuView().getWindowToken() != null) {
                    windowManager.removeView(getUpMenuView());
                }
                View upmenuView = PBDisplayUtils.getUpMenuButton(this, windowManager, cartItemIngredients);
                setUpMenuView(upmenuView);

                WindowManager.LayoutParams lp = PBDisplayUtils.getInfoButtonLayout(false);
                lp.token = getWindow().getDecorView().getRootView().getWindowToken();
                windowManager.addView(upmenuView, lp);
            }
        }
    }

    public void showTimeItemOverlay(String barcode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), null, result -> {
                showTimeItemWindow(barcode, result);
            });
        } else {
            // A null barcode draws nothing. Otherwise the code is stored before drawing, so
            // onCreate can redraw the overlay after recreation.
            if (barcode == null) {
                return;
            }
            setTimeItemCode(barcode);
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            if (getTimeItemView() != null && getTimeItemView().getWindowToken() != null) {
                windowManager.removeView(getTimeItemView());
            }
            View infoView = PBDisplayUtils.getTimeItemButton(this, barcode, windowManager);
            setTimeItemView(infoView);

            WindowManager.LayoutParams lp = PBDisplayUtils.getInfoButtonLayout(false);
            lp.token = getWindow().getDecorView().getRootView().getWindowToken();
            windowManager.addView(infoView, lp);
        }
    }

    public final void showTimeItemWindow(String barcode, Intent data) {
        if (!isFinishing() && Settings.canDrawOverlays(this)) {
            if (barcode == null) {
                return;
            }
            setTimeItemCode(barcode);
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            if (getTimeItemView() != null && getTimeItemView().getWindowToken() != null) {
                windowManager.removeView(getTimeItemView());
            }
            View infoView = PBDisplayUtils.getTimeItemButton(this, barcode, windowManager);
            setTimeItemView(infoView);

            WindowManager.LayoutParams lp = PBDisplayUtils.getInfoButtonLayout(false);
            lp.token = getWindow().getDecorView().getRootView().getWindowToken();
            windowManager.addView(infoView, lp);
        }
    }

    public final void showCallWaiterOverlay() {
        // These notification overlays need a compose or TM screen in the pool. Like the caller
        // overlay, they refresh the shared window view the app holds.
        if (getApp().getBistroActivity(ComposeOrderActivity.class) == null && getApp().getBistroActivity(TMMainActivity.class) == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), null, result -> showCallWaiterWindow(result));
        } else {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);
            PBDisplayUtils.refreshCallWaiter(wv, getApp(), wm);
        }
    }

    public final void showKitchenOverlay(int notifyCount) {
        if (getApp().getBistroActivity(ComposeOrderActivity.class) == null && getApp().getBistroActivity(TMMainActivity.class) == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), null, result -> showKitchenWindow(notifyCount, result));
        } else {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);

            // Example: the last vibration was at t=0 and now is t=61 s, so the pattern starts now
            // and again at t=121 s. At t=30 s only the counter is refreshed.
            if (lastVibrationTime + 60000 < PBLDateUtils.getDate().getTime()) {
                wv.post(vibrationRunnable);
                wv.postDelayed(vibrationRunnable, 60000);
            }
            PBDisplayUtils.refreshKitchen(wv, getApp(), wm, notifyCount, vibrationRunnable);
        }
    }

    public final void showMessageOverlay() {
        if (getApp().getBistroActivity(ComposeOrderActivity.class) == null && getApp().getBistroActivity(TMMainActivity.class) == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), null, result -> showMessageWindow(result));
        } else {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);
            PBDisplayUtils.refreshMessage(wv, getApp(), wm);
        }
    }

    public final void showCartOverlay() {
        if (getApp().getBistroActivity(ComposeOrderActivity.class) == null && getApp().getBistroActivity(TMMainActivity.class) == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), null, result -> showCartWindow(result));
        } else {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);
            PBDisplayUtils.refreshCart(wv, getApp(), wm);
        }
    }

    public final void showReservationOverlay() {
        if (getApp().getBistroActivity(ComposeOrderActivity.class) == null && getApp().getBistroActivity(TMMainActivity.class) == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), null, result -> showReservationWindow(result));
        } else {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);
            PBDisplayUtils.refreshReservation(wv, getApp(), wm);
        }
    }

    public final void showReservationOnlineOverlay() {
        if (getApp().getBistroActivity(ComposeOrderActivity.class) == null && getApp().getBistroActivity(TMMainActivity.class) == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), null, result -> showReservationOnlineWindow(result));
        } else {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);
            PBDisplayUtils.refreshReservationOnline(wv, getApp(), wm);
        }
    }

    public final void showCallWaiterWindow(Intent data) {
        if (Settings.canDrawOverlays(this)) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);
            PBDisplayUtils.refreshCallWaiter(wv, getApp(), wm);
        }
    }

    public final void showKitchenWindow(int notifyCount, Intent data) {
        if (Settings.canDrawOverlays(this)) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);

            // Same minute rule as showKitchenOverlay; this path runs after the overlay permission
            // was asked for.
            if (lastVibrationTime + 60000 < PBLDateUtils.getDate().getTime()) {
                wv.post(vibrationRunnable);
                wv.postDelayed(vibrationRunnable, 60000);
            }
            PBDisplayUtils.refreshKitchen(wv, getApp(), wm, notifyCount, vibrationRunnable);
        }
    }

    public final void showMessageWindow(Intent data) {
        if (Settings.canDrawOverlays(this)) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);
            PBDisplayUtils.refreshMessage(wv, getApp(), wm);
        }
    }

    public final void showCartWindow(Intent data) {
        if (Settings.canDrawOverlays(this)) {
            final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);
            PBDisplayUtils.refreshCart(wv, getApp(), wm);
        }
    }

    public final void showReservationWindow(Intent data) {
        if (Settings.canDrawOverlays(this)) {
            final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);
            PBDisplayUtils.refreshReservation(wv, getApp(), wm);
        }
    }

    public final void showReservationOnlineWindow(Intent data) {
        if (Settings.canDrawOverlays(this)) {
            final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            LinearLayout wv = (LinearLayout) PBDisplayUtils.refreshView(getApp(), wm, getApp().getWindowView());
            getApp().setWindowView(wv);
            PBDisplayUtils.refreshReservationOnline(wv, getApp(), wm);
        }
    }

    public final void removeInfoButtonView(View infoView, WindowManager windowManager) {
        // Removes the view only while the screen is alive and the view is still attached, so a
        // late delayed call after a replacement or teardown does nothing.
        if (!isDestroyed() && !isFinishing() && (infoView.getWindowToken() != null)) {
            windowManager.removeView(infoView);
            setInfoView(null);
        }
    }

    public void checkItemSetRecommendations() {
        // Only with the preference on are automatic item sets looked up for the current menu and
        // order. A non-empty result is shown through a post to the handler.
        if (PBLPreferencesUtils.isCheckRecommendedItemSet()) {
            Map itemSetsMap = PBLDbUtils.getAutomaticItemSets(getApp().getCurrentMenu(), getCurrentOrder());

            if (!itemSetsMap.isEmpty()) {
                getHandler().post(() -> {
                    BaseOrderActivity.this.showRecommendedItemSets(itemSetsMap);
                });
            }
        }
    }

    public final void showRecommendedItemSets(Map itemSetsMap) {
        // An added recommendation dialog gets the new sets and refreshes; otherwise a new one is
        // shown at once, allowing state loss.
        RecommendedItemSetDialogFragment fragment = (RecommendedItemSetDialogFragment) getSupportFragmentManager().findFragmentByTag(RecommendedItemSetDialogFragment.class.getSimpleName());
        if (fragment != null && fragment.isAdded()) {
            fragment.setItemSets(itemSetsMap);
            fragment.refresh();
        } else {
            showNowDialogFragmentAllowingStateLoss(RecommendedItemSetDialogFragment.instance(itemSetsMap), null);
        }
    }

    public void checkAutomaticDiscount(OrderItem orderItem, RecommendationSource recommendationSource) {
        AppliedDiscount ad;
        VoucherCode vouch;
        Discount discount;
        User cashier;

        // Lines added normally or from a recommendation first try the code of an open vouchers
        // screen. Its discount is applied to the line through PBOrderUtils with the current
        // cashier in both roles.
        if (recommendationSource == RecommendationSource.normal || recommendationSource == RecommendationSource.fromRecommendation) {
            VouchersActivity vouchersActivity = getApp().getBistroActivity(VouchersActivity.class);

            if (vouchersActivity != null) {
                vouch = vouchersActivity.getVoucherCode();
                if (vouch != null) {
                    discount = vouch.getDiscount();
                    cashier = getCurrentCashier();
                    PBOrderUtils.onItemSelected(getApp(), null, getCurrentOrder(), orderItem, discount, null, true, cashier, cashier);
                    ad = orderItem.getActiveDiscount();
                    // If applying the voucher's discount left no active discount on the line, the
                    // voucher path is abandoned and the automatic discounts below are tried.
                    if (ad != null) {
                        ad.setVoucherCode(vouch.getCode());
                        ad.setVoucher(vouch);
                        ad.setVoucherName(vouch.getName());
                        // A voucher whose source is kekemeke marks the discount source as
                        // kekemeke, and any other voucher as voucher. The name comes from the
                        // voucher's discount when it has one, else from the voucher.
                        if (vouch.getSource() == PushableAbstractBean.Source.kekemeke) {
                            ad.setDiscountSource(AppliedDiscount.DiscountSource.kekemeke);
                        } else {
                            ad.setDiscountSource(AppliedDiscount.DiscountSource.voucher);
                        }
                        if (vouch.getDiscount() != null) {
                            ad.setName(vouch.getDiscount().getName());
                        } else {
                            ad.setName(vouch.getName());
                        }
                        ad.setLoyaltyCard(vouch.getLoyaltyCard());
                        // Posts a VoucherUsedEvent on the default EventBus and returns, so no
                        // automatic discount is added on top of the voucher.
                        EventBus.getDefault().post(new VoucherUsedEvent(vouch));
                        return;
                    }
                }
            }
        }
        // Automatic discounts are filtered for the order, the line and the current cashier. The
        // order is recalculated before any of them is chosen.
        List<Discount> automaticDiscountList = PBLDbUtils.getCashierAvailableAutomaticDiscounts(getApp(), getCurrentOrder(), orderItem, getCurrentCashier());

        if (!automaticDiscountList.isEmpty()) {
            Discount autoDiscount;
            Calc.calculateOrder(getCurrentOrder());

            // With several candidates, a discount tied to a loyalty card is applied directly.
            // Without one, the chooser screen opens with the order, the line and all candidates,
            // the first of them passed along, and its result reaches automaticDiscount.
            if (automaticDiscountList.size() > 1) {
                autoDiscount = PBLUtils.getAutomaticDiscountWithLoyaltyCard(automaticDiscountList);
                if (autoDiscount != null) {
                    cashier = getCurrentCashier();
                    PBOrderUtils.onItemSelected(getApp(), null, getCurrentOrder(), orderItem, autoDiscount, null, true, cashier, cashier);
                } else {
                    autoDiscount = automaticDiscountList.get(0);
                    Intent intent = new Intent(this, AutomaticDiscountsActivity.class);
                    prepareCurrentOrderToPass(intent);
                    prepareBeanToPass(intent, orderItem, "bundle_main_activity_item", PBLCommunicationUtils.getPassOrderItemToAutomaticDiscounts(orderItem.getId()));
                    prepareBeansToPass(intent, automaticDiscountList, "bundle_automatic_discounts", PBLCommunicationUtils.getPassAutomaticDiscounts(autoDiscount.getId()));
                    openActivityForResult(intent, AutomaticDiscountsActivity.class, result -> {
                        handleAutomaticDiscount(result);
                    });
                }
            } else {
                // A single candidate is applied to the line without asking.
                autoDiscount = automaticDiscountList.get(0);
                cashier = getCurrentCashier();
                PBOrderUtils.onItemSelected(getApp(), null, getCurrentOrder(), orderItem, autoDiscount, null, true, cashier, cashier);
            }
        }
    }

    @Override
    public void onUpdateOrderAfterAddInvoice() {
        updateOrder(false);
    }

    /**
     * Starts the sync service and the app's printer service with action_start_service. From
     * Android 8.0 they start as foreground services, which must then call startForeground quickly.
     */
    public void startServices() {
        Intent intentSyncService = new Intent(getApp(), SyncService.class);

        intentSyncService.addCategory(SyncService.LOG_TAG);
        intentSyncService.setAction("action_start_service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intentSyncService);
        } else {
            startService(intentSyncService);
        }

        Intent intentPrintService = new Intent(getApp(), getApp().getPrinterService());
        intentPrintService.setAction("action_start_service");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intentPrintService);
        } else {
            startService(intentPrintService);
        }
    }

    public void refreshPresentation(PresentationChannel channel) {
        // Changes the channel of the presentation handler and refreshes it. Any exception along
        // the fragment's chain is logged and swallowed, so a broken display cannot crash the
        // screen.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && clientDisplayFragment != null) {
                Log.d("ClientDisplayFragment", "refreshPresentation " + getSimpleName());
                clientDisplayFragment.getPresentation().getClientDisplayHelper().getPresentationHandler().setChannel(channel);
                clientDisplayFragment.getPresentation().getClientDisplayHelper().getPresentationHandler().refreshPresentation();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    @Override
    public void startReports(long time, User cashier, POSlibApp app) {
        // Runs the tablet report only for default report type 0. updateCashier covers the other
        // types with a cashier report.
        if (PBLPreferencesUtils.getDefaultCashReportType(0) == 0) {
            CashReportStartAsync.startTabletReport(time, cashier, app);
        }
    }

    public void showLocalPresentation() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A fragment is created only when a presentation display is found and no fragment
                // is added yet. Exceptions are logged, not thrown.
                Display display = ClientDisplayLocalConnection.hasPresentation(getApp());

                if (display != null) {
                    Log.d("ClientDisplayFragment", "showLocalPresentation " + getSimpleName());
                    if (clientDisplayFragment == null || !clientDisplayFragment.isAdded()) {
                        clientDisplayFragment = new ClientDisplayEmptyFragment(display);
                        clientDisplayFragment.showNowAllowingStateLoss(getSupportFragmentManager(), "clientDisplayEmptyFragment");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    public void stopLocalPresentation() {
        Log.d("ClientDisplayFragment", "stopLocalPresentation " + getSimpleName());
        // Destroys the presentation and forgets the fragment, so the next showLocalPresentation
        // builds a new one. On Android below 6.0 nothing is done.
        if (clientDisplayFragment != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            clientDisplayFragment.destroyPresentation();
            clientDisplayFragment = null;
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onAddInvoiceLoyaltyCard() {

    }

    @Override
    public void onDestroy() {
        // The compose screen drops its customer display here rather than in onStop. Attached
        // overlays are removed from the window manager before the activity goes away.
        if (this instanceof ComposeOrderActivity) {
            stopLocalPresentation();
        }
        if (getInfoView() != null && getInfoView().getWindowToken() != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(getInfoView());
        }

        if (getUpMenuView() != null && getUpMenuView().getWindowToken() != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(getUpMenuView());
            setUpMenuView(null);
        }

        if (getTimeItemView() != null && getTimeItemView().getWindowToken() != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(getTimeItemView());
        }

        // Unsubscribes a running full-order task, so it does not report back to a destroyed
        // screen.
        if (getGetSafeFullOrderTask() != null) {
            getGetSafeFullOrderTask().unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void showDialogFragment(DialogFragment dialogFragment, Bundle bundle) {
        // Any dialog passed in must be a BistroDialogFragment, or the cast throws
        // ClassCastException.
        super.showDialogFragment((BistroDialogFragment) dialogFragment, bundle);
    }

    @Override
    public BaseOrderActivity getCurrentFragmentActivity() {
        return this;
    }

    @Override
    public void onPaymentConfirmationCopyConfirmed(PaymentTerminalInfo paymentTerminalInfo, Order order) {
        // Prints the card confirmation copy, together with the order when one is given.
        if (order != null) {
            PBLPrinterUtils.sendCardConfirmationCopy(getApp(), order, paymentTerminalInfo);
        } else {
            PBLPrinterUtils.sendCardConfirmationCopy(getApp(), paymentTerminalInfo);
        }
    }

    @Override
    public void persistPayment(final PaymentSettings paymentSettings, final Order orderToSave, final Order currentOrder) {
        // The payment is persisted through PBLUtils, with this screen as the context for the
        // result.
        PBLUtils.persistPayment(paymentSettings, orderToSave, currentOrder, BaseOrderActivity.this);
    }

    @Override
    public void onLoadUsersListener(User user, List<User> list) {
        PBActivityUtils.onLoadUserAlerts(getApp(), this, list, user);
    }

    /**
     * Valid only on a PaymentActivity, otherwise the casts throw. refreshAfterPayment posts it
     * only for that screen, and only while the payment is unfinished.
     */
    public final void refreshPaymentActivity() {
        ((PaymentActivity) this).setupPaymentInfo();
        ((PaymentActivity) this).refreshSpinner();
        ((PaymentActivity) this).selectRequestedPaymentMethod();
    }

    @Override
    public void refreshAfterPayment(boolean paymentFinished) {
        if (this instanceof PaymentActivity && !paymentFinished) {
            getHandler().post(this::refreshPaymentActivity);
        }
    }

    @Override
    public void removeOrderFromOpenOrders(Order order, boolean setStatus) {
        if (order == null) {
            return;
        }
        // When the caller does not set the status itself, the order is marked taken. If it is the
        // current order, that is cleared and the screen reloads with the removed order.
        if (!setStatus) {
            order.setProgressStatus(ProgressStatus.taken);
        }
        if (getCurrentOrder() != null && order.getId().equals(getCurrentOrder().getId())) {
            setCurrentOrder(null);
            reloadContent("action_activity_remove_order_from_orders", order);
        }
        // A new order is started in either case, so the current order is replaced even when a
        // different order was removed.
        startNewOrder();
    }

    public void showCashierLoginReminder() {
        // Shows a toast reminding to log in a cashier when none is set; with a cashier it does
        // nothing.
        if (getCurrentCashier() == null) {
            showToast(R.string.printer_login_cashier, 0);
        }
    }

    @Override
    public abstract void reloadContent(String action, Order order);

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // Every new intent passes through processTag, for tags delivered by intent. A
            // notification container in the extras is then handled the same way as at launch.
            processTag(intent);

            if (intent.getExtras() != null && intent.getExtras().containsKey("notification_data")) {
                FirebaseContainer firebaseContainer = (FirebaseContainer) intent.getExtras().getSerializable("notification_data");

                if (firebaseContainer != null) {
                    handleNotificationIntent(firebaseContainer);
                }
            }
        }
    }

    @Override
    public boolean shouldAskForPermission(String permissionName, String triggerName, String triggerUuid) {
        return super.shouldAskForPermission(permissionName, triggerName, triggerUuid);
    }

    /**
     * Static entry points that the order receiver calls with its screen; each forwards to the
     * matching overlay or handler on that screen.
     */
    public static void onNotificationDataAction(BaseOrderActivity currentActivity, FirebaseContainer firebaseContainer) {
        currentActivity.handleNotificationIntent(firebaseContainer);
    }

    public static void onNewReservationAction(BaseOrderActivity currentActivity) {
        currentActivity.showReservationOverlay();
    }

    public static void onNewReservationOnlineAction(BaseOrderActivity currentActivity) {
        currentActivity.showReservationOnlineOverlay();
    }

    public static void onNewMessageAction(BaseOrderActivity currentActivity) {
        currentActivity.showMessageOverlay();
    }

    public static void onCallWaiterAction(BaseOrderActivity currentActivity) {
        currentActivity.showCallWaiterOverlay();
    }

    public static void onKitchenNotificationAction(BaseOrderActivity currentActivity, int count) {
        currentActivity.showKitchenOverlay(count);
    }

    public static void onCartAction(BaseOrderActivity currentActivity) {
        currentActivity.showCartOverlay();
    }

    /**
     * The lock pattern confirmed the cashier change a scanned authorisation code asked for: the
     * role travels in the result's extras ("bundle_user_role").
     */
    public void handleChangeUser(Intent data) {
        // A null result, or one without the role extra, leaves the cashier unchanged; a role
        // present in the result triggers the user change.
        UserRoles userRole = data != null ? (UserRoles) data.getSerializableExtra("bundle_user_role") : null;
        if (userRole != null) {
            PBDbUtils.onUserChangeAction(userRole.getUser(), userRole, this, true);
        }
    }

    public static void onChangeUserAction(BaseOrderActivity currentActivity, Intent data) {
        currentActivity.handleChangeUser(data);
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Return the live static maps rather than copies, so other code sees and can change the
     * dialogs tracked per printer.
     */
    public static Map<Printer, BistroErrorDialog> getPrinterAlertDialogFiscalizationMap() {
        return printerAlertDialogFiscalizationMap;
    }

    public static Map<Printer, BistroErrorDialog> getPrinterAlertDialogList() {
        return printerAlertDialogMap;
    }
}
