/*
 * Shows a non-cancelable alert dialog whose buttons, labels and click behaviour depend on an
 * AlertType and on optional extras such as a link, an order item, a printer or a payment amount.
 * onCreate restores these values through initData, from the arguments or else from the saved
 * state, using the same keys that onSaveInstanceState writes. onCreateView then applies the
 * per-type button setup in a fixed order, so later blocks override earlier labels. Each button
 * click either goes to an injected BistroDialogListener or runs type-specific work such as
 * smart-tap credits, printer intents, settings screens or rescheduled reminders. Most paths end in
 * clearAlertAndDismiss, which resets the application's per-type alert flags before dismissing.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.activity.BaseLibActivity;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.SmartSchankDevice;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.ObdeRaError;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.PaymentActivity;
import org.velterix.galmelor.fragments.settings.reports.CashReportTypeFragment;
import org.velterix.galmelor.fragments.settings.reports.NonFiscalizedOrdersReportFragment;
import org.velterix.galmelor.fragments.settings.reports.PrintReportFragment;
import org.velterix.galmelor.interfaces.BistroDialogListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderConfirmation;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.helpers.ConfirmInvoicePrint;
import org.welroria.generated.OrderTableWelroRia;

/**
 * The ok, cancel and retry buttons have no fixed meaning: their labels and visibility are set per
 * alert type in onCreateView, and each click handler branches on the same type.
 */
public class BistroErrorDialog extends BistroDialogFragment {

    @BindView(R.id.cancel_button)
    protected Button buttonCancel;

    @BindView(R.id.ok_button)
    protected Button buttonOk;

    @BindView(R.id.retry_button)
    protected Button buttonRetry;

    /**
     * The only view that may be missing from the inflated layout, so every write to it is guarded
     * by a null check; the title label and the three buttons are used without checks.
     */
    @BindView(R.id.message_label)
    @Nullable
    protected TextView messageLabel;

    @BindView(R.id.title_label)
    protected TextView titleLabel;

    /**
     * imageResourceId holds a drawable resource id as text and is read with Integer.parseInt;
     * printerId is a UUID string that initData resolves to a Printer through the application.
     */
    public String link, imageResourceId,printerId;
    /**
     * Used only by paymentAlert, and initData restores it only for that type.
     */
    public double amount;
    /**
     * Drives both the layout setup and the click handling; when null, none of the type branches
     * apply and clearAlertAndDismiss only dismisses.
     */
    protected AlertType type;
    protected GalmelorApplication app;
    /**
     * When set, every button click is forwarded to it instead of the built-in handling, and
     * clearAlertAndDismiss still runs afterwards.
     */
    protected BistroDialogListener onClickListener;
    /**
     * Approved on OK when no earlier OK branch matches, disapproved on cancel, and its presence
     * also makes onDismiss unlock the screen orientation.
     */
    public OnRemoveOrderConfirmation removeListener;
    protected Printer printer;
    protected String message, title, action;
    protected OrderItem orderItem;
    /**
     * unlockConditionally turns the retry button into an unlock action for locationPaidAlert and
     * makes retry open UnlockConditionallyDialog; disableCancelButton hides cancel for any type.
     */
    protected boolean unlockConditionally, disableCancelButton;
    /**
     * When checkTimeOffset is false, cancel is hidden for every type, and closing a timeAlert also
     * resets the application's running-time flag; initData reads the saved value only for
     * timeAlert, so other types keep the default true.
     */
    public boolean checkTimeOffset = true, showKeyboard = false;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all data
     * arrives through the bundle and the setters.
     */
    public BistroErrorDialog() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A retained instance keeps the fields set through setters, such as the listeners and the
        // printer, across configuration changes; onDestroyView relies on this flag.
        setRetainInstance(true);

        // app must be assigned before initData runs, because initData looks up the printer through
        // app.getPrinter.
        if (getBistroActivity() != null) {
            app = getBistroActivity().getApp();
        }
        else {
            // Without a hosting bistro activity the dialog closes itself, and app stays null.
            dismissAllowingStateLoss();
        }

        // Arguments take precedence over the saved state, and both use the keys written in
        // onSaveInstanceState; if both are null, initData dismisses the dialog.
        initData(arguments != null ? arguments : savedInstanceState);

        // Gives the listener a reference to this dialog, so the listener has to be set before
        // onCreate runs for this call to happen.
        if (onClickListener != null) {
            onClickListener.setContext(this);
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        // The TM layout and the default layout are both expected to provide the bound view ids,
        // except possibly the message label.
        if (getBistroActivity().isTm()) {
            v = inflater.inflate(R.layout.dialog_tm_error, container, false);
        } else {
            v = inflater.inflate(R.layout.dialog_error, container, false);
        }
        // The binding has to happen before any of the blocks below touch the button and label
        // fields.
        ButterKnife.bind(this, v);

        // Back presses and outside taps do not close the dialog; only clearOrderWarning and the
        // ASPA daily-report case turn this back on further down.
        setCancelable(false);

        if (title != null) {
            titleLabel.setText(title);
        }

        if (message != null && messageLabel != null) {
            messageLabel.setText(message);
            // LinkMovementMethod makes link spans inside the message respond to taps.
            messageLabel.setMovementMethod(LinkMovementMethod.getInstance());
            messageLabel.setClickable(true);
        }

        // The drawable is placed to the left of the message text, and the string has to be a
        // decimal resource id for parseInt to read it.
        if (imageResourceId != null && messageLabel != null) {
            messageLabel.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(
                    app, Integer.parseInt(imageResourceId)), null, null, null);
        }

        if (orderItem != null) {
            buttonOk.setText(R.string.error_smart_schank_button);
        }

        // This runs after the order-item block, so when both a link and an order item are present,
        // the OK label becomes the version-link text.
        if (link != null) {
            buttonOk.setText(R.string.error_version_link);
        }

        if (!checkTimeOffset) {
            buttonCancel.setVisibility(View.GONE);
        }

        if (type == AlertType.fiscalizationAlert) {
            buttonOk.setText(R.string.yes);
            buttonCancel.setText(R.string.no);
            buttonRetry.setVisibility(View.VISIBLE);
        }

        // The retry button replaces OK here, and for OBDERA printers the message may be extended
        // with the printer's decoded error.
        if(type == AlertType.nonFiscalizationAlert) {
            buttonOk.setVisibility(View.GONE);
            buttonRetry.setVisibility(View.VISIBLE);

            // The error detail is added only for OBDERA printers whose arguments carry a print
            // response; every other case shows the plain message.
            if(message != null && printer != null && printer.getProtocol() == Printer.Protocol.OBDERA && getArguments() != null) {
                if(getArguments().containsKey("dialog_print_response")){
                    try {
                        // All whitespace is stripped before the emptiness test, so a response made
                        // only of spaces or newlines falls through to the plain message.
                        if(!TextUtils.isEmpty(getArguments().getString("dialog_print_response", "").replaceAll("\\s+",""))) {
                            // The response is parsed as JSON; when it carries an errorCode, the
                            // decoded ObdeRa error text is appended under the original message,
                            // separated by a blank line.
                            JSONObject response = new JSONObject(getArguments().getString("dialog_print_response", "{}"));
                            if(response.has("errorCode")) {
                                // For example, with the message "Print failed", the label shows
                                // "Print failed", then a blank line, then the error-code label
                                // text followed by the text ObdeRaError derives from the response.
                                String errorMessage = message + "\n\n" + app.getString(R.string.obdera_error_code) + " " + ObdeRaError.getErrorMessage(getBistroActivity(),response);
                                if (message != null && messageLabel != null) {
                                    messageLabel.setText(errorMessage);
                                }
                            } else {
                                if (message != null && messageLabel != null) {
                                    messageLabel.setText(message);
                                }
                            }
                        } else {
                            if (message != null && messageLabel != null) {
                                messageLabel.setText(message);
                            }
                        }
                    } catch (Exception e) {
                        // A malformed JSON response ends up here; the label keeps the message that
                        // was already set when the message label was first filled.
                        Log.e("BistroPrinterError", e.toString(), e);
                    }
                } else {
                    if (message != null && messageLabel != null) {
                        messageLabel.setText(message);
                    }
                }
            } else {
                if (message != null && messageLabel != null) {
                    messageLabel.setText(message);
                }
            }
        }

        if (type == AlertType.appPrinterAlert) {
            buttonOk.setText(R.string.yes);
            buttonCancel.setText(R.string.no);
        }

        if (type == AlertType.userWorkTimesAlert) {
            buttonCancel.setVisibility(View.GONE);
        }

        if (disableCancelButton) {
            buttonCancel.setVisibility(View.GONE);
        }

        if (type == AlertType.printerStatusError) {
            buttonOk.setText(R.string.yes);
            buttonCancel.setText(R.string.no);
            buttonRetry.setVisibility(View.GONE);
        }

        // For cover and paper errors, retry is the only visible button and is labelled yes.
        if (type == AlertType.printerCoverError || type == AlertType.printerPaperError) {
            buttonOk.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
            buttonRetry.setText(R.string.yes);
            buttonRetry.setVisibility(View.VISIBLE);
        }

        if(type == AlertType.networkAlert || type == AlertType.memoryAlert) {
            buttonCancel.setVisibility(View.GONE);
        }

        if(type == AlertType.showAlertGetPrinterInfo) {
            buttonOk.setText(R.string.retry);
            buttonCancel.setText(R.string.cancel);
            buttonRetry.setVisibility(View.GONE);
        }

        if (type == AlertType.closeReportsAlert) {
            PBDisplayUtils.lockOrientation(getBistroActivity());
            // The preference defaults to 0, which selects the tablet-details label; any other
            // value selects the shift-details label.
            int cashReportType = PBLPreferencesUtils.getDefaultCashReportType(0);
            buttonOk.setText(cashReportType == 0 ? R.string.reports_dialog_fragment_tablet_details : R.string.reports_dialog_fragment_shift_details);
            buttonCancel.setText(R.string.cancel);
            buttonRetry.setVisibility(View.GONE);
        }

        if (type == AlertType.locationPaidAlert && getArguments() != null) {
            buttonCancel.setVisibility(View.GONE);
            buttonRetry.setVisibility(View.GONE);

            // This local variable hides the message field, and the CharSequence from the arguments
            // can carry styling that the String field would lose.
            CharSequence message = getArguments().getCharSequence("dialog_message_location_paid_alert");

            if (message != null && messageLabel != null) {
                messageLabel.setText(message);
            }

            // Retry is first hidden above and is shown again only as the conditional-unlock
            // action.
            if (unlockConditionally) {
                buttonRetry.setVisibility(View.VISIBLE);
                buttonRetry.setText(R.string.unlock_conditionally);
            }
        }

        if (type == AlertType.clearOrderWarning) {
            buttonOk.setText(R.string.open_order_details_remove_order);
            buttonCancel.setText(R.string.remove_last_order_item_dialog_confirm);

            // Only the title is shown for this warning, and the dialog becomes cancelable.
            if (messageLabel != null) {
                messageLabel.setVisibility(View.GONE);
            }

            buttonRetry.setVisibility(View.GONE);
            setCancelable(true);
        }

        if (type == AlertType.deleteOrderWarning || type == AlertType.payCollectiveOrder) {
            buttonOk.setText(R.string.yes);
            buttonCancel.setText(R.string.no);
            buttonRetry.setVisibility(View.GONE);
        }

        if (type == AlertType.unsyncedBeanInfo && messageLabel != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = getBistroActivity().getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);

            // Caps the message at half the screen height, so on a 1920-pixel-tall display the
            // label grows to at most 960 pixels.
            messageLabel.setMaxHeight(displayMetrics.heightPixels / 2);
        }

        if(type == AlertType.wifiAlert) {
            buttonCancel.setVisibility(View.VISIBLE);
            buttonRetry.setVisibility(View.GONE);
            buttonOk.setText(R.string.bistro_dialog_error_wifi_alert_connect);
        }

        // Requires printer to be set whenever the type is printDailyReport, because its protocol
        // is read here; for ASPA printers retry means the X report and OK means the Z report.
        if (type == AlertType.printDailyReport && printer.getProtocol() == Printer.Protocol.ASPA) {
            buttonRetry.setVisibility(View.VISIBLE);
            buttonRetry.setText(R.string.aspa_x_report);
            buttonOk.setText(R.string.aspa_z_report);
            buttonCancel.setVisibility(View.GONE);
            setCancelable(true);
        }

        setStyle(STYLE_NO_TITLE, 0);

        if(getDialog() != null && getDialog().getWindow() != null)
        {
            // A ColorDrawable with color 0 is fully transparent, so only the layout's own
            // background is visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }

        // This comes last so that its invoice labels override any label set by the type blocks
        // above.
        if(onClickListener instanceof ConfirmInvoicePrint ){
            buttonCancel.setText(R.string.invoice_try_again);
            buttonOk.setText(R.string.fiscal_print_invoice);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // With a retained instance, clearing the dismiss message stops the dialog from being
            // dismissed when its view is destroyed during a configuration change.
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // The orientation is unlocked for remove-order dialogs and for the closeReportsAlert lock.
        if ((removeListener != null || type == AlertType.closeReportsAlert) && getBistroActivity() != null) {
            PBLDisplayUtils.unlockOrientation(getBistroActivity());
        }
    }

    /**
     * Without a listener, smartShank and closeReportsAlert return early with a plain dismiss,
     * which skips the flag reset in clearAlertAndDismiss; every other case falls through to it.
     */
    @OnClick(R.id.cancel_button)
    public void onCancelClicked() {
        if (onClickListener == null) {
            if (type == AlertType.smartShank && orderItem != null) {
                Order order = orderItem.getOrder();
                // The order is refreshed first, so its room and that room's smart-tap settings
                // reflect the stored state.
                OrderTableWelroRia.refresh(order);
                SmartSchankDevice smartSchankDevice = null;
                if (order.getRoom() != null) {
                    Room room = order.getRoom();
                    room.refresh();
                    // A room device is used only when smart-tap is enabled, an IP is set and the
                    // port is positive; orders without a room fall back to the location-level
                    // device.
                    if (room.isSmartSchank() && room.getSmartSchankIP() != null && room.getSmartSchankPort() > 0) {
                        smartSchankDevice = app.getSmartSchankDeviceForRoom(room.getSmartSchankIP(), room.getSmartSchankPort());
                    }
                } else if (app.getCurrentLocation() != null && app.getCurrentLocation().isSmartSchank()) {
                    smartSchankDevice = app.getSmartSchankDevice();
                }

                if (smartSchankDevice != null) {
                    // Cancel releases the pending item on the device, while OK sends credits for
                    // it instead.
                    smartSchankDevice.setSmartSchankReleased(orderItem);
                }
                dismiss();
                return;

            } else if (type == AlertType.timeAlert && !checkTimeOffset) {
                app.setRunningTimeAndVisibleTimeAlert(false);

            } else if (type == AlertType.showAlertGetPrinterInfo) {
                PBLPrinterUtils.cancelGetPrinterInfo(printer, app);

            } else if (removeListener != null) {
                removeListener.disapprove();

            } else if (type == AlertType.closeReportsAlert) {
                // The reports reminder is queued again for five minutes later, and the
                // reports-to-close flag is not reset because this path skips clearAlertAndDismiss.
                app.getScheduleTaskExecutor().schedule(app.getAlertRunnable(AlertType.closeReportsAlert), 5, TimeUnit.MINUTES);
                dismiss();
                return;
            }

            clearAlertAndDismiss();
        }
        else {
            onClickListener.onClick(buttonCancel);
            clearAlertAndDismiss();
        }
    }

    /**
     * The checks run in order: link, then smartShank, then keyboard, then the alert types, and
     * finally the remove listener and the remaining types, so the first match wins.
     */
    @OnClick(R.id.ok_button)
    public void onOkClicked() {
        if (onClickListener == null) {
            if (link != null) {
                try {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    // Opens the link in a Custom Tab; if that fails, for example because no
                    // browser is available, a toast is shown instead.
                    customTabsIntent.launchUrl(getBistroActivity(), Uri.parse(link));
                }
                catch (Exception e) {
                    Log.e(LOG_TAG, e.toString());
                    showToast(R.string.no_browser_error, 2);
                }
            }
            else if (orderItem != null && type == AlertType.smartShank) {
                Order order = orderItem.getOrder();
                OrderTableWelroRia.refresh(order);
                SmartSchankDevice smartSchankDevice = null;
                if (order.getRoom() != null) {
                    Room room = order.getRoom();
                    room.refresh();
                    if (room.isSmartSchank() && room.getSmartSchankIP() != null && room.getSmartSchankPort() > 0) {
                        smartSchankDevice = app.getSmartSchankDeviceForRoom(room.getSmartSchankIP(), room.getSmartSchankPort());
                    }
                } else if (app.getCurrentLocation() != null && app.getCurrentLocation().isSmartSchank()) {
                    smartSchankDevice = app.getSmartSchankDevice();
                }

                if (smartSchankDevice != null) {
                    // Credits are sent for this single order item only.
                    smartSchankDevice.sendCredits(Collections.singletonList(orderItem));
                }
            }
            else {
                if (showKeyboard) {
                    InputMethodManager imm = (InputMethodManager)getBistroActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Shows the system input method picker rather than opening a keyboard
                    // directly.
                    imm.showInputMethodPicker();

                }
                else if (type == AlertType.timeAlert) {
                    try {
                        // Opens the system date settings; the result callback is empty, so nothing
                        // happens on return.
                        openActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), BaseLibActivity.class, intent -> {
                        });
                    }
                    catch (Exception e) {
                        Log.e(LOG_TAG, e.toString());
                        showToast(R.string.error_unknown_message, 2);
                    }

                    if (!checkTimeOffset) {
                        app.setRunningTimeAndVisibleTimeAlert(false);
                    }

                    dismiss();
                    return;

                } else if (type == AlertType.paymentAlert) {

                    // The same amount is handed to whichever of the two payment screens hosts the
                    // dialog; any other host ignores it.
                    if (getBistroActivity() instanceof PaymentActivity) {
                        ((PaymentActivity) getBistroActivity()).onMultiplePaymentConfirmed(amount);
                    } else if (getBistroActivity() instanceof LoyaltyCardActivity) {
                        ((LoyaltyCardActivity) getBistroActivity()).onMultiplePaymentConfirmed(amount);
                    }

                } else if(type == AlertType.showAlertGetPrinterInfo) {

                    // Sends the printer-info request again for the stored printer.
                    PBLPrinterUtils.sendGetPrinterInfoIntent(app, printer, -1, -1);

                } else if (type == AlertType.closeReportsAlert) {
                    // Like cancel, OK reschedules the reminder for five minutes later and then
                    // navigates, from the order screen to settings or within settings to the cash
                    // report type screen.
                    app.getScheduleTaskExecutor().schedule(app.getAlertRunnable(AlertType.closeReportsAlert), 5, TimeUnit.MINUTES);
                    if (getBistroActivity() instanceof ComposeOrderActivity) {
                        Intent closeReportsIntent = new Intent(getBistroActivity(), SettingsActivity.class);
                        closeReportsIntent.putExtra("tag_fragment_close_reports", true);
                        // The current order is attached so that it is carried over to the settings
                        // screen.
                        prepareCurrentOrderToPass(closeReportsIntent);
                        closeReportsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(closeReportsIntent);
                    } else if (getBistroActivity() instanceof SettingsActivity) {
                        Fragment currentSettingsFragment = ((SettingsActivity) getBistroActivity()).getCurrentSettingsFragment();
                        // The cash report type screen is not injected while a print report or
                        // non-fiscalized orders report is showing; without a current cashier, a
                        // toast is shown instead.
                        if (currentSettingsFragment != null && !(currentSettingsFragment instanceof PrintReportFragment) && !(currentSettingsFragment instanceof NonFiscalizedOrdersReportFragment)) {
                            User currentCashier = app.getCurrentCashier();
                            if (currentCashier != null && getBistroActivity() instanceof SettingsActivity) {
                                ((SettingsActivity) getBistroActivity()).injectSettingsFragment(CashReportTypeFragment.newInstance(currentCashier), true);
                            } else {
                                showToast(R.string.bistro_toast_no_cashier, 2);
                            }
                        }
                    }
                    dismiss();
                    return;

                } else if (type == AlertType.itemWithAddLoyaltyPointsAlert && order != null && getBistroActivity() instanceof DeliverySettlementActivity) {
                    ((DeliverySettlementActivity) getBistroActivity()).openPaymentActivity(order);
                } else {

                    // A remove listener takes precedence over the pay-collective, daily-report and
                    // wifi actions below.
                    if (removeListener != null) {
                        removeListener.approve();

                    } else if (type == AlertType.payCollectiveOrder) {
                        // The collective payment is triggered by an application-wide broadcast
                        // rather than by a direct call.
                        app.sendBroadcast(new Intent("action_pay_order_collective"));

                    } else if (type == AlertType.printDailyReport) {
                        PBLPrinterUtils.sendPrintDailyReportIntent(app, printer);

                    } else if(type == AlertType.wifiAlert) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }
            }
            clearAlertAndDismiss();
        }
        else {
            onClickListener.onClick(buttonOk);
            if (type == AlertType.fiscalizationAlert) {
                // For fiscalizationAlert the listener is dropped after this single click.
                onClickListener = null;
            }
            clearAlertAndDismiss();
        }
    }

    @OnClick(R.id.retry_button)
    public void onRetryClicked() {
        if (onClickListener != null) {
            onClickListener.onClick(buttonRetry);
            if (type == AlertType.fiscalizationAlert) {
                onClickListener = null;
            }
            clearAlertAndDismiss();
        }
        else {
            // Without a listener, retry has only two uses: the ASPA X report and conditional
            // unlocking; in both cases the dialog closes with dismissAllowingStateLoss and the
            // alert flags are not reset.
            if (type == AlertType.printDailyReport && printer.getProtocol() == Printer.Protocol.ASPA) {
                PBLPrinterUtils.sendPrintXDailyReportIntent(app, printer);
                dismissAllowingStateLoss();
            } else {
                if (unlockConditionally) {

                    UnlockConditionallyDialog dialog = new UnlockConditionallyDialog();
                    // The unlock dialog is shown through the activity before this dialog closes.
                    getBistroActivity().showDialogFragment(dialog, null);
                    dismissAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Resets the application's flags for the current type before dismissing; types without a case
     * here, and a null type, only dismiss.
     */
    public final void clearAlertAndDismiss() {
        if (type != null) {
            switch (type) {
                case versionAlert:
                    app.setVisibleVersionAlert(false);
                    break;

                case timeAlert:
                    app.setVisibleTimeAlert(false);

                    if (!checkTimeOffset) {
                        app.setRunningTimeAndVisibleTimeAlert(false);
                    }
                    break;

                case printerItemSaleBlocked:
                    app.setVisibleItemSaleBlockedAlert(false);
                    break;

                case networkAlert:
                    app.setVisibleNetworkAlert(false);
                    app.setVisibleInternetConnectionAlert(false);
                    app.setVisibleApiAlert(false);
                    // Besides the three network-related flags, the API counter is set back to 0.
                    app.setApiCounter(0);
                    break;

                case memoryAlert:
                    app.setVisibleMemoryAlert(false);
                    // Closing the memory alert also resets the user work-time alert flag.
                    app.setVisibleUserWorkTimeAlert(false);
                    break;

                case userWorkTimesAlert:
                    app.setVisibleUserWorkTimeAlert(false);
                    break;

                case closeReportsAlert:
                    app.setVisibleReportsToCloseAlert(false);
                    break;

                case locationPaidAlert:
                    app.setVisibleLocationPaidAlertBlockedPayment(false);
                    app.setVisibleLocationPaidAlertNotification(false);
                    break;
            }
        }
        dismiss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys mirror the ones initData reads, so the same bundle format serves both the
        // arguments and the saved state.
        outState.putString("dialog_title", title);
        outState.putString("dialog_message", message);
        outState.putString("dialog_image", imageResourceId);
        outState.putString("dialog_link", link);
        outState.putSerializable("dialog_alert", type);
        outState.putBoolean("dialog_check_time_offset", checkTimeOffset);
        outState.putBoolean("dialog_keyboard", showKeyboard);
        outState.putBoolean("dialog_disable_cancel", disableCancelButton);
        // The printer id key is written only when an id is present, and initData resolves the
        // printer only when this key exists or the type needs a printer.
        if(printerId != null) {
            outState.putString("bundle_printer_id", printerId);
        }

        outState.putDouble("dialog_amount", amount);
        if (orderItem != null) {
            outState.putSerializable("dialog_alert_order_item", orderItem);
        }
        if (action != null) {
            outState.putString("action_intent_action", action);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Works on any bundle with the saved-state keys; a null bundle closes the dialog, and the
     * printer lookup needs app to be assigned already.
     */
    public void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("dialog_title");
            message = savedInstanceState.getString("dialog_message");
            imageResourceId = savedInstanceState.getString("dialog_image");
            link = savedInstanceState.getString("dialog_link");
            type = (AlertType) savedInstanceState.getSerializable("dialog_alert");
            disableCancelButton = savedInstanceState.getBoolean("dialog_disable_cancel");

            if (type == AlertType.timeAlert) {
                // The saved flag is read only for timeAlert; every other type keeps the field's
                // current value.
                checkTimeOffset = savedInstanceState.getBoolean("dialog_check_time_offset");

            } else if (type == AlertType.paymentAlert) {
                amount = savedInstanceState.getDouble("dialog_amount");

            } else if (type == AlertType.showAlertGetPrinterInfo || type == AlertType.printDailyReport) {
                printerId = savedInstanceState.getString("bundle_printer_id");
                // The saved id must be a valid UUID string, and the printer is looked up again on
                // each restore instead of being read from the bundle.
                printer = app.getPrinter(UUID.fromString(printerId));
            }

            orderItem = (OrderItem) savedInstanceState.getSerializable("dialog_alert_order_item");

            showKeyboard = savedInstanceState.getBoolean("dialog_keyboard");
            action = savedInstanceState.getString("action_intent_action");

            // When the key is missing, the conditional unlock stays off.
            unlockConditionally = savedInstanceState.getBoolean("unlock_conditionally", false);

            // This resolves the printer for any type that saved an id, not only the two types
            // handled above.
            if(savedInstanceState.containsKey("bundle_printer_id")) {
                printerId = savedInstanceState.getString("bundle_printer_id");
                printer = app.getPrinter(UUID.fromString(printerId));
            }
        }
        else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Needs to be called before the dialog is created so that onCreate can pass this dialog to the
     * listener.
     */
    public void setOnClickListener(BistroDialogListener onClickListener) {this.onClickListener = onClickListener;}

    /**
     * The listener is returned as a View.OnClickListener, which BistroDialogListener has to extend
     * for this to compile.
     */
    public View.OnClickListener getOnClickListener() {return this.onClickListener;}

    public void setRemoveListener(OnRemoveOrderConfirmation removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Provides the printer for printer-based alerts when it is not restored through a saved
     * printer id.
     */
    public void setPrinter(Printer printer) { this.printer = printer; }

    public Printer getPrinter() { return printer; }
}
