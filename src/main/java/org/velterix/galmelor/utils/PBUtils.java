/*
 * General bistro helpers: sending the user to the app settings page when a required permission has
 * no rationale, mapping order targets to drawable icons, Samsung Knox kiosk mode on and off,
 * device-admin removal, a background trial print of an order, and confirmation dialogs. The kiosk
 * switches record their new state through PBLPreferencesUtils. Each dialog helper fills the same
 * three Bundle keys, dialog_message, dialog_alert and dialog_title, and hands a BistroErrorDialog
 * to BistroActivity.showDialogFragment. All but one dialog are non-cancelable, and the three
 * remove-order dialogs lock orientation first.
 */
package org.velterix.galmelor.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.SnapshotType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLSnapshotUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.kiosk.KioskSetting;

import java.util.Date;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;
import org.velterix.galmelor.interfaces.OnRemoveOrderConfirmation;
import org.velterix.galmelor.kioskmode.DeviceAdministrator;

public class PBUtils extends PBLUtils {

    protected static final String LOG_TAG = "PBUtils";

    /**
     * Picks the permission list by API level: 33 and above, 31 and above, or older. At the first
     * permission for which the activity reports no rationale, it opens the app's system details
     * screen and sends both result callbacks to handlePermissions. If every permission reports a
     * rationale, the activity's own checkPermissions(null) runs instead. Every path returns false,
     * so the result reaches the caller only through those activity calls.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkPermissions(final BistroActivity bistroActivity) {
        Intent intent;
        // A null fragment for Uri.fromParts, which gives a plain package URI for this app.
        String dataIntent = null;
        
        if (isApi33Above()) {
            String[] requiredPermissions = Constants.REQUIRED_PERMISSIONS_API33;
            for (String val : requiredPermissions) {
                if (!bistroActivity.shouldShowRequestPermissionRationale(val)) {
                    intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", bistroActivity.getPackageName(), dataIntent));
                    bistroActivity.openActivityForResult(intent, null, result -> bistroActivity.handlePermissions(result), result -> bistroActivity.handlePermissions(result));
                    return false;
                }
            }
        } else if (isApi31Above()) {
            String[] requiredPermissions = Constants.REQUIRED_PERMISSIONS_API31;
            for (String val : requiredPermissions) {
                if (!bistroActivity.shouldShowRequestPermissionRationale(val)) {
                    intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", bistroActivity.getPackageName(), dataIntent));
                    bistroActivity.openActivityForResult(intent, null, result -> bistroActivity.handlePermissions(result), result -> bistroActivity.handlePermissions(result));
                    return false;
                }
            }
        } else {
            String[] requiredPermissions = Constants.REQUIRED_PERMISSIONS;
            for (String val : requiredPermissions) {
                if (!bistroActivity.shouldShowRequestPermissionRationale(val)) {
                    intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", bistroActivity.getPackageName(), dataIntent));
                    bistroActivity.openActivityForResult(intent, null, result -> bistroActivity.handlePermissions(result), result -> bistroActivity.handlePermissions(result));
                    return false;
                }
            }
        }
        bistroActivity.checkPermissions(null);
        return false;
    }
    
    /**
     * A null target and any unlisted target get the no-table icons. isTitle picks the tm_ title
     * icon over the split_orders one. Preorder has only the split_orders icon, whatever isTitle
     * is.
     */
    public static int getTargetIcon(Target target, boolean isTitle) {
        if(target == null){
            if(isTitle) return R.drawable.tm_no_table;
            else return R.drawable.split_orders_notable;

        } else switch (target) {
            case table: {
                if(isTitle) return R.drawable.tm_table;
                else return R.drawable.split_orders_table;
            }
            case takeout: {
                if(isTitle) return R.drawable.tm_takeout;
                else return R.drawable.split_orders_takeout;

            }
            case delivery: {
                if(isTitle) return R.drawable.tm_delivery;
                else return R.drawable.split_orders_delivery;

            }
            case catering: {
                if(isTitle) return R.drawable.tm_catering;
                else return R.drawable.split_orders_catering;

            }
            case preorder: return R.drawable.split_orders_preorder;
            default:
                if(isTitle) return R.drawable.tm_no_table;
                else return R.drawable.split_orders_notable;
        }
    }

    /**
     * Large variant for each target. Preorder has no big drawable here and reuses its split_orders
     * icon. A null or unlisted target gets the big no-table icon.
     */
    public static int getTargetBigIcon(Target target) {
        if(target == null) {
            return R.drawable.tm_no_table_big;
        } else switch (target) {
            case preorder: return R.drawable.split_orders_preorder;
            case table: return R.drawable.tm_table_big;
            case delivery: return R.drawable.tm_delivery_big;
            case takeout: return R.drawable.tm_takeout_big;
            case catering: return R.drawable.tm_catering_big;
            default: return R.drawable.tm_no_table_big;
        }
    }

    /**
     * Removes this app's DeviceAdministrator as an active device admin when it is one. A null
     * context or a missing policy service does nothing. The toast appears only when the context is
     * a BistroActivity. Any exception from the policy service is logged and swallowed.
     */
    public static void deactivateAdmin(Context context) {
        if (context == null) return;

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
                context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, DeviceAdministrator.class);

        if (devicePolicyManager != null) {
            try {
                if (devicePolicyManager.isAdminActive(componentName)) {
                    if (context instanceof BistroActivity)
                        ((BistroActivity) context).showToast(context.getString(R.string.settings_kiosk_mode_admin_disabled), 0);
                    devicePolicyManager.removeActiveAdmin(componentName);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString(), e);
            }
        }

    }

    /**
     * Returns an empty string when no Preferences are loaded.
     */
    public static String getTerminalShortId() {
        if (Preferences.getPreferences() != null) {
            return Preferences.getPreferences().getTerminalShortId();
        }
        return "";
    }

    /**
     * Acts only while kiosk mode is on. The eight interaction flags are set to true, the reverse
     * of kioskModeEnable, while navigationBar, wipeRecentTasks and clearAllNotifications are
     * false. The stored flag is cleared only after disableKioskMode returns, so an exception there
     * leaves it set.
     */
    public static void kioskModeDisable(KioskMode kioskMode) {
        if (kioskMode.isKioskModeEnabled()) {
            KioskSetting kioskSetting = new KioskSetting();
            kioskSetting.settingsChanges = true;
            kioskSetting.statusBarExpansion = true;
            kioskSetting.homeKey = true;
            kioskSetting.airCommand = true;
            kioskSetting.airView = true;
            kioskSetting.multiWindow = true;
            kioskSetting.smartClip = true;
            kioskSetting.taskManager = true;

            kioskSetting.navigationBar = false;
            kioskSetting.wipeRecentTasks = false;
            kioskSetting.clearAllNotifications = false;

            kioskMode.disableKioskMode(kioskSetting);

            PBLPreferencesUtils.putKioskModeEnabled(false);
        }
    }

    /**
     * Does nothing if kiosk mode is already on, so settings are not applied twice.
     */
    public static void kioskModeEnable(KioskMode kioskMode) {
        if (kioskMode.isKioskModeEnabled()) return;

        KioskSetting kioskSetting = new KioskSetting();
        kioskSetting.settingsChanges = false;
        kioskSetting.statusBarExpansion = false;
        kioskSetting.homeKey = false;
        kioskSetting.airCommand = false;
        kioskSetting.airView = false;
        kioskSetting.multiWindow = false;
        kioskSetting.smartClip = false;
        kioskSetting.taskManager = false;

        kioskSetting.navigationBar = false;
        // Unlike the disable path, recent tasks are wiped when kiosk mode starts.
        kioskSetting.wipeRecentTasks = true;


        // Notifications are cleared in a separate call. A failure there is only logged, so kiosk
        // mode is still enabled.
        try {
            kioskMode.clearAllNotifications();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.toString(), e);
        }
        kioskMode.enableKioskMode(kioskSetting);
        // Recorded only when enableKioskMode returns without throwing.
        PBLPreferencesUtils.putKioskModeEnabled(true);
    }

    /**
     * With no trial printer present, only a toast is shown. Otherwise a new thread marks the order
     * trial-printed, completes it if it has no user, persists it, and sends the trial print. It
     * may add a short-number print, then saves a trial snapshot. A null order makes the thread do
     * nothing, and any exception is logged and skips the remaining steps.
     */
    public static void onPrintTestRecipeConfirmed(final User user, final POSlibApp app, final Order currentOrder) {
        if (PBLPrinterUtils.isTrialPrinterPresent(app)) {

            new Thread() {

                @Override
                public void run() {
                    PBLUtils.setThreadName(this);
                    if (currentOrder != null) {
                        try {
                            currentOrder.setTrialAlreadyPrinted(user, app);
                            
                            // order without a user: assign the user and fill in missing numbers
                            if(currentOrder.getUser()==null){
                                
                                currentOrder.setUser(user);
                                currentOrder.setCashier(user);
                                Date currentDate = PBLDateUtils.getDate();
                                // -1 marks an order with no number yet. It gets the next number,
                                // and its creation time comes from getFirstOrderItemDate with the
                                // current date passed in.
                                if(currentOrder.getOrderNo() == -1){
                                    currentOrder.setOrderNo(PBLDbUtils.getOrderNo());
                                    currentOrder.setCreatedAt(currentOrder.getFirstOrderItemDate(currentDate));
                                    currentOrder.setUpdatedAt(currentDate);
                                }
                                
                                if(currentOrder.getBarcode() == null){
                                    currentOrder.generateOrderBarcode(app);
                            }
                            
                                // -1 again means the secondary number is unset.
                                if(currentOrder.getSecondaryOrderNo() == -1) {
                                    currentOrder.setSecondaryOrderNo(app);
                                }

                                currentOrder.propagateStatus(currentOrder.getStatus());
                            }
                            
                            // The first save of the order is written with progress status hold,
                            // then the earlier status is put back on the object in memory.
                            if(!PBLDbUtils.isBeanPersisted("orders",currentOrder)){
                                ProgressStatus ps = currentOrder.getProgressStatus();
                                currentOrder.setProgressStatus(ProgressStatus.hold);
                                PBLDbUtils.persistOrder(currentOrder, PBLDateUtils.getDate());
                                currentOrder.setProgressStatus(ps);
                            }else{
                                PBLDbUtils.persistOrder(currentOrder, PBLDateUtils.getDate());
                            }

                            // Print order trial
                            PBLPrinterUtils.sendPrintOrderTrialIntents(app, currentOrder, user);
                            
                            if (PBLPrinterUtils.printShortNoAfterPay(currentOrder))
                                PBLPrinterUtils.sendPrintOrderShortNo(app, currentOrder);

                            PBLSnapshotUtils.createSnapshot(currentOrder, SnapshotType.trial.name(), null, app, user);
                            

                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.toString(), e);
                        }

                    }
                }
            }.start();
        } else {
            app.showToast(R.string.printer_no_trial_printer_found, 0);
        }
    }

    /**
     * activity must be a BistroActivity, because it is cast before the dialog is shown.
     * setCancelable(false) keeps the back key from dismissing the dialog.
     */
    public static void showCollectivePayOrderDialog(Activity activity) {
        Bundle args = new Bundle();
        args.putString("dialog_message", activity.getString(R.string.collective_order_dialog_confirm));
        args.putSerializable("dialog_alert", AlertType.payCollectiveOrder);

        String title = activity.getString(R.string.collective_order_title);
        args.putString("dialog_title", title);
        BistroErrorDialog removeOrderDialog = new BistroErrorDialog();
        removeOrderDialog.setCancelable(false);
        ((BistroActivity) activity).showDialogFragment(removeOrderDialog, args);
    }

    /**
     * Locks orientation before showing, and attaches listener to the dialog.
     */
    public static void showRemoveOrderWithPaymentDialog(BistroActivity bistroActivity, OnRemoveOrderConfirmation listener) {
        Bundle args = new Bundle();
        args.putString("dialog_message", bistroActivity.getString(R.string.remove_order_with_payment_confirm));
        args.putSerializable("dialog_alert", AlertType.removePaymentAlert);
        String title = bistroActivity.getString(R.string.order_pay_part_title);
        args.putString("dialog_title", title);
        BistroErrorDialog removeOrderDialog = new BistroErrorDialog();
        PBDisplayUtils.lockOrientation(bistroActivity);
        removeOrderDialog.setRemoveListener(listener);
        removeOrderDialog.setCancelable(false);
        bistroActivity.showDialogFragment(removeOrderDialog, args);
    }

    /**
     * Shows the caller's message text. The same BistroActivity cast rule applies as in the
     * collective-pay dialog.
     */
    public static void showWifiAlertOrderDialog(Activity activity, String message) {
        Bundle args = new Bundle();
        args.putString("dialog_message", message);
        args.putSerializable("dialog_alert", AlertType.wifiAlert);
        String title = activity.getString(R.string.bistro_dialog_error_wifi_alert_title);
        args.putString("dialog_title", title);
        BistroErrorDialog removeOrderDialog = new BistroErrorDialog();
        removeOrderDialog.setCancelable(false);
        ((BistroActivity) activity).showDialogFragment(removeOrderDialog, args);
    }

    public static void showRemoveOrderDialog(BistroActivity bistroActivity, OnRemoveOrderConfirmation listener) {
        Bundle args = new Bundle();
        args.putString("dialog_message", bistroActivity.getString(R.string.remove_order_dialog_confirm));
        args.putSerializable("dialog_alert", AlertType.deleteOrderWarning);
        String title = bistroActivity.getString(R.string.order_removal_part_title);
        args.putString("dialog_title", title);
        BistroErrorDialog removeOrderDialog = new BistroErrorDialog();
        PBDisplayUtils.lockOrientation(bistroActivity);
        removeOrderDialog.setRemoveListener(listener);
        removeOrderDialog.setCancelable(false);
        bistroActivity.showDialogFragment(removeOrderDialog, args);
    }

    /**
     * Uses an empty message and the clearOrderWarning alert. It is the only cancelable dialog in
     * this class.
     */
    public static void showRemoveLastOrderItemDialog(BistroActivity bistroActivity, OnRemoveOrderConfirmation listener) {
        Bundle args = new Bundle();
        args.putString("dialog_message", "");
        args.putSerializable("dialog_alert", AlertType.clearOrderWarning);
        String title = bistroActivity.getString(R.string.order_removal_part_title);
        args.putString("dialog_title", title);
        PBDisplayUtils.lockOrientation(bistroActivity);
        BistroErrorDialog removeOrderDialog = new BistroErrorDialog();
        removeOrderDialog.setRemoveListener(listener);
        removeOrderDialog.setCancelable(true);
        bistroActivity.showDialogFragment(removeOrderDialog, args);
    }

    /**
     * Reuses the deleteOrderWarning alert type with color-picker texts, and unlike the
     * remove-order dialogs it does not lock orientation.
     */
    public static void showRestoreDefaultColorDialog(BistroActivity bistroActivity, OnRemoveOrderConfirmation listener) {
        Bundle args = new Bundle();
        args.putString("dialog_message",
                bistroActivity.getString(R.string.color_picker_restore_default_question));
        args.putSerializable("dialog_alert", AlertType.deleteOrderWarning);
        String title = bistroActivity.getString(R.string.color_picker_button);
        args.putString("dialog_title", title);
        BistroErrorDialog removeOrderDialog = new BistroErrorDialog();
        removeOrderDialog.setRemoveListener(listener);
        removeOrderDialog.setCancelable(false);
        bistroActivity.showDialogFragment(removeOrderDialog, args);
    }
}
