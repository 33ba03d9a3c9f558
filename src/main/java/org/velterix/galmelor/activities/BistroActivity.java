package org.velterix.galmelor.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.activity.BaseLibActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.helpers.FirebaseContainer;
import com.galmelor.poslib.interfaces.BistroActivityInterface;
import com.galmelor.poslib.utils.BistroSoundManager;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.viewmodels.BistroViewModel;
import org.velterix.galmelor.fragments.dialogs.BistroLoadingDialog;
import org.velterix.galmelor.fragments.dialogs.MaxPriceDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecommendedPaymentTypeDialogFragment;
import org.velterix.galmelor.fragments.terminal.OrderSummaryFragment;
import org.velterix.galmelor.fragments.terminal.NotificationDialogFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Base of every screen of the app: its view model (which holds the current order), the hand-over
 * of beans to the next screen, dialogs and fragments, the runtime permissions, the lock-pattern
 * requests in progress, and the hooks the result callbacks of the other screens end in.
 */
public abstract class BistroActivity extends BaseLibActivity implements BistroActivityInterface {
    public static final String LOG_TAG = BistroActivity.class.getSimpleName();
    public static final int REQUEST_PERMISSIONS = 19500;

    public BistroViewModel bistroViewModel;
    public View viewToHide;
    public View progressLayout;
    public final Runnable hideViewRunnable = this::hideViewToHide;

    private final Set<Integer> activeLockPatterns = new HashSet<>();
    private DialogFragment loadingDialog;
    private Bundle permissionsSavedInstanceState;
    private boolean visible;

    /** The activity's own view model; its order is the activity's current order. */
    public abstract BistroViewModel getViewModel();

    @Override
    public GalmelorApplication getApp() {
        return (GalmelorApplication) getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bistroViewModel = getViewModel();
        setBaseLibViewModel(bistroViewModel);
        // A screen started with an order (prepareCurrentOrderToPass: "bundle_order_id") works on it.
        if (bistroViewModel.getOrder() == null && getIntent() != null && getIntent().hasExtra("bundle_order_id")) {
            Order passedOrder = getApp().getPassableOrder(getIntent().getStringExtra("bundle_order_id"));
            if (passedOrder != null) {
                bistroViewModel.setOrder(passedOrder);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    public void onPause() {
        visible = false;
        super.onPause();
    }

    public boolean isVisible() {
        return visible;
    }

    public Order getCurrentOrder() {
        return bistroViewModel != null ? bistroViewModel.getOrder() : null;
    }

    public void setCurrentOrder(Order order) {
        bistroViewModel.setOrder(order);
    }

    public void setCurrentCashier(User user) {
        getApp().setCurrentCashier(user);
        updateCashier(user);
    }

    /** Called when the cashier changed; screens that show the cashier refresh it. */
    public void updateCashier(User user) {
    }

    /** The location's users. */
    public List<User> getUsers() {
        return getApp().getUsers();
    }

    public ExecutorService getThreadPoolExecutor() {
        return getApp().getThreadPoolExecutor();
    }

    public BistroSoundManager getSoundManager() {
        return getApp().getSoundManager();
    }

    /** The screen's class name, as the logs and the passing keys name it. */
    public String getSimpleName() {
        return getClass().getSimpleName();
    }

    public BistroActivity getCurrentFragmentActivity() {
        return this;
    }

    // ------------------------------------------------------------------ toasts

    @Override
    public void showToast(int resId, int duration) {
        POSlibApp.showToast(resId, duration);
    }

    public void showToast(int resId, int duration, Object... formatArgs) {
        POSlibApp.showToast(resId, duration, formatArgs);
    }

    @Override
    public void showToast(String text, int duration) {
        POSlibApp.showToast(text, duration);
    }

    // ------------------------------------------------------------------ passing beans on

    public void prepareBeanToPass(Bundle bundle, AbstractBean bean, String bundleKey, String passKey) {
        getApp().prepareBeanToPass(bundle, bean, bundleKey, passKey);
    }

    public void prepareBeanToPass(Intent intent, AbstractBean bean, String bundleKey, String passKey) {
        getApp().prepareBeanToPass(intent, bean, bundleKey, passKey);
    }

    /** Hands a list of beans to the next screen under one key. */
    public void prepareBeansToPass(Intent intent, List<? extends AbstractBean> beans, String intentKey, String passKey) {
        getApp().addPassableObject(passKey, beans);
        intent.putExtra(intentKey, passKey);
    }

    public void prepareObjectToPass(Bundle bundle, Object object, String bundleKey, String passKey) {
        getApp().addPassableObject(passKey, object);
        bundle.putString(bundleKey, passKey);
    }

    /** Hands the order to the next screen as its current order ("bundle_order_id"). */
    public void prepareOrderToPassAsCurrentOrder(Bundle bundle, Order order) {
        if (order != null) {
            prepareBeanToPass(bundle, order, "bundle_order_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), getClass().getSimpleName()));
        }
    }

    public void prepareCurrentOrderToPass(Bundle bundle) {
        prepareOrderToPassAsCurrentOrder(bundle, getCurrentOrder());
    }

    public void prepareCurrentOrderToPass(Intent intent) {
        Order order = getCurrentOrder();
        if (order != null) {
            prepareBeanToPass(intent, order, "bundle_order_id",
                    PBLCommunicationUtils.getPassBetweenActivitiesKey(order.getId(), getClass().getSimpleName()));
        }
    }

    /** Starts the screen for a result under the request code, with the action and the extras. */
    public void startActivityForResult(int requestCode, String action, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        if (action != null) {
            intent.setAction(action);
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /** Ends the screen with the result code, the action telling what it did, and the extras. */
    public void finishWithResult(int resultCode, String action, Bundle data) {
        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtras(data);
        }
        setResult(resultCode, intent);
        // the base finish: a screen's own finish() may end through this (BookingActivity, PaymentActivity)
        super.finish();
    }

    // ------------------------------------------------------------------ dialogs and fragments

    public void showDialogFragment(DialogFragment dialogFragment, Bundle bundle) {
        if (bundle != null) {
            dialogFragment.setArguments(bundle);
        }
        if (!getSupportFragmentManager().isStateSaved()) {
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
        }
    }

    /** Shows the dialog even after the state was saved (a broadcast may arrive then). */
    public void showDialogFragmentAllowingStateLoss(DialogFragment dialogFragment, Bundle bundle) {
        if (bundle != null) {
            dialogFragment.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction()
                .add(dialogFragment, dialogFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /** As showDialogFragmentAllowingStateLoss, the dialog being added at once. */
    public void showNowDialogFragmentAllowingStateLoss(DialogFragment dialogFragment, Bundle bundle) {
        if (bundle != null) {
            dialogFragment.setArguments(bundle);
        }
        getSupportFragmentManager().beginTransaction()
                .add(dialogFragment, dialogFragment.getClass().getSimpleName())
                .commitNowAllowingStateLoss();
    }

    public void showLoadingDialog(String message) {
        hideLoadingDialog();
        loadingDialog = BistroLoadingDialog.newInstance(message);
        showDialogFragment(loadingDialog, null);
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    /**
     * Puts the fragment into the container; enter/exit animations of -1 mean none. With replace
     * the container's fragment is swapped, else the fragment is added on top.
     */
    public void injectFragment(Fragment fragment, int containerId, int enterAnimation, int exitAnimation,
                               boolean addToBackStack, boolean replace) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (enterAnimation != -1 && exitAnimation != -1) {
            transaction.setCustomAnimations(enterAnimation, exitAnimation);
        }
        String tag = fragment.getClass().getSimpleName();
        if (replace) {
            transaction.replace(containerId, fragment, tag);
        } else {
            transaction.add(containerId, fragment, tag);
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /** Takes the fragment out of its container; enter/exit animations of -1 mean none. */
    public void removeFragment(Fragment fragment, int enterAnimation, int exitAnimation) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (enterAnimation != -1 && exitAnimation != -1) {
            transaction.setCustomAnimations(enterAnimation, exitAnimation);
        }
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    /** Shows a push notification the screen was opened with or received. */
    public void handleNotificationIntent(FirebaseContainer notification) {
        NotificationDialogFragment fragment = new NotificationDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("notification_data", notification);
        showDialogFragment(fragment, bundle);
    }

    /** The notification's OK: opens its address. */
    public void handleNotification(FirebaseContainer notification) {
        if (notification != null && notification.getUrl() != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notification.getUrl())));
        }
    }

    // ------------------------------------------------------------------ screen

    public void lockOrientationChanges() {
        setRequestedOrientation(isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void unlockOrientationChanges() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Full screen while the window has focus (kiosk screens). */
    public void hideNavigationBar(boolean hasFocus) {
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /** Finds the screen's progress_layout, which showProgressLayout and hideProgressLayout switch. */
    public void initializeProgressLayout() {
        progressLayout = findViewById(R.id.progress_layout);
    }

    public void showProgressLayout(String text, View... toHide) {
        if (progressLayout == null) {
            return;
        }
        progressLayout.setVisibility(View.VISIBLE);
        ImageView imageProgressView = progressLayout.findViewById(R.id.progress_view);
        if (imageProgressView != null && imageProgressView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) imageProgressView.getDrawable()).start();
        }
        TextView textView = progressLayout.findViewById(R.id.progress_label);
        if (textView != null && text != null) {
            textView.setText(text);
        }
        for (View view : toHide) {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void hideProgressLayout(View... toShow) {
        if (progressLayout == null) {
            return;
        }
        progressLayout.setVisibility(View.INVISIBLE);
        ImageView imageProgressView = progressLayout.findViewById(R.id.progress_view);
        if (imageProgressView != null && imageProgressView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) imageProgressView.getDrawable()).stop();
        }
        for (View view : toShow) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Shows a short hint under the anchor for three seconds. */
    public void showHintPopup(String hint, View anchor) {
        if (anchor == null) {
            return;
        }
        TextView text = new TextView(this);
        text.setText(hint);
        text.setBackgroundColor(Color.DKGRAY);
        text.setTextColor(Color.WHITE);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        anchor.post(() -> {
            if (!isFinishing() && anchor.getWindowToken() != null) {
                popup.showAsDropDown(anchor);
                anchor.postDelayed(popup::dismiss, 3000);
            }
        });
    }

    /** A touch in the corner shows the hidden view (e.g. the settings button) again. */
    public void showHiddenView() {
        if (viewToHide != null) {
            viewToHide.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the view that a touch in the corner shows for a while (e.g. the settings button). */
    public void hideViewToHide() {
        if (viewToHide != null) {
            viewToHide.setVisibility(View.INVISIBLE);
        }
    }

    /** Logs an uncaught exception of this process before the default handler ends it. */
    public void handleCrashes() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashLogger) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(previous));
    }

    private static class CrashLogger implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        CrashLogger(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
            Log.e(LOG_TAG, "Uncaught exception in " + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }

    /** Ends the terminal's session: back to the login screen (the launcher's), with the user data removed. */
    public void finishLogout() {
        Preferences preferences = Preferences.getPreferences();
        if (preferences != null) {
            preferences.setLogged(false).persist();
        }
        sendBroadcast(new Intent("stop_syncing"));
        getApp().removeUserData();
        startActivity(new Intent(this, getApp().getStartActivity()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /** Hides the soft keyboard that this view (an input field) opened. */
    public void hideKeyboard(View view) {
        android.view.inputmethod.InputMethodManager inputManager =
                (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null && view != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ------------------------------------------------------------------ permissions

    public boolean shouldAskForPermission(String permissionName, String triggerName, String triggerUuid) {
        return getApp().shouldAskForPermission(permissionName, triggerName);
    }

    /** The lock pattern opened for this request code is on screen (not opened twice). */
    public boolean isLockPatternActive(int requestCode) {
        return activeLockPatterns.contains(requestCode);
    }

    public void setLockPatternActive(boolean active, int requestCode) {
        if (active) {
            activeLockPatterns.add(requestCode);
        } else {
            activeLockPatterns.remove(requestCode);
        }
    }

    private String[] getRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Constants.REQUIRED_PERMISSIONS_API33;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Constants.REQUIRED_PERMISSIONS_API31;
        }
        return Constants.REQUIRED_PERMISSIONS;
    }

    /** Asks for the runtime permissions the app needs; ends in onPermissionGranted or onPermissionDenied. */
    public void checkPermissions(Bundle savedInstanceState) {
        permissionsSavedInstanceState = savedInstanceState;
        Set<String> missing = new HashSet<>();
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionGranted(savedInstanceState);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermissionDenied();
                return;
            }
        }
        onPermissionGranted(permissionsSavedInstanceState);
    }

    /** Back from the app's settings screen: asks again. */
    public void handlePermissions(Intent result) {
        checkPermissions(null);
    }

    public void onPermissionGranted(Bundle savedInstanceState) {
    }

    public void onPermissionDenied() {
    }

    // ------------------------------------------------------------------ kitchen

    public Runnable getNotifyKitchenRunnable(Order order) {
        return getNotifyKitchenRunnable(order, false);
    }

    public Runnable getNotifyKitchenRunnable(Order order, boolean withdrawn) {
        return getNotifyKitchenRunnable(order, withdrawn, !PBLPreferencesUtils.isPrintDeliveryAfterPay(), PBLPrinterUtils.printShortNoAfterHold(order));
    }

    public Runnable getNotifyKitchenRunnable(Order order, boolean withdrawn, boolean printDelivery, boolean printShortNo) {
        return PBLUtils.getNotifyKitchenRunnable(order, withdrawn, printDelivery, printShortNo, getApp());
    }

    // ------------------------------------------------------------------ results of other screens

    public void handleOpenClients(Intent data, int mode) {
        openClients(data, mode);
    }

    /** The clients screen asked for (mode: what it is opened for). */
    public void openClients(Intent data, int mode) {
    }

    public void handlePrevOrders(Intent data) {
        prevOrders(data);
    }

    /** The previous orders screen asked for. */
    public void prevOrders(Intent data) {
    }

    public void handleOpenLoyaltyCard(Intent data) {
        openLoyaltyCard(data);
    }

    /**
     * The loyalty card screen started with request code 9455 (payment options, order screen button) hands its order back.
     * The order screen's summary buttons that ask for the PIN first (CustomizableButtonHandler: max price 19488, group
     * 19526, recommended payment 19504, drawer 19531) do, once it is confirmed, what they do without one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9455 && resultCode == RESULT_OK) {
            handleOpenLoyaltyCard(data);
        } else if (resultCode == RESULT_OK && this instanceof ComposeOrderActivity) {
            ComposeOrderActivity order = (ComposeOrderActivity) this;
            OrderSummaryFragment summary = order.getOrderSummaryFragment();
            if (requestCode == 19488) {
                order.setBistroDialogFragment(new MaxPriceDialogFragment());
                order.getBistroDialogFragment().setTargetFragment(getSupportFragmentManager().findFragmentById(R.id.fragment_order_details), -1);
                order.getBistroDialogFragment().show(getSupportFragmentManager(), MaxPriceDialogFragment.class.getSimpleName());
            } else if (requestCode == 19526) {
                CustomizableButtonHandler.onGroupClick(order, getCurrentOrder());
                summary.refreshButtonState();
            } else if (requestCode == 19504) {
                summary.showDialog(RecommendedPaymentTypeDialogFragment.newInstance(summary), RecommendedPaymentTypeDialogFragment.class.getSimpleName());
            } else if (requestCode == 19531) {
                PBLPrinterUtils.sendOpenDrawer(getApp());
            }
        }
    }

    /** The loyalty card screen asked for. */
    public void openLoyaltyCard(Intent data) {
    }

    public void handleLogCashierDirectly(Intent data) {
        logCashierDirectly(data);
    }

    /** A cashier confirmed on the lock pattern becomes the current one. */
    public void logCashierDirectly(Intent data) {
        if (data != null && data.getSerializableExtra("user") != null) {
            setCurrentCashier((User) data.getSerializableExtra("user"));
        }
    }

    /** The user confirmed on the lock pattern takes the order over. */
    public void takeoverOrder(Intent data) {
    }

    /** A device screen (terminal, scale, printer) answered. */
    public void onDeviceResult(String device, Intent data) {
    }
}
