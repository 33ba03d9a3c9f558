package org.velterix.galmelor;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.AndroidVersion;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartClient;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.device.SmartSchankDevice;
import com.galmelor.poslib.device.terminal.factories.softpos.pridalia.PridaliaClient;
import com.galmelor.poslib.interfaces.BaseOrderActivityInterface;
import com.galmelor.poslib.interfaces.OnUserChangeListener;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.kiosk.KioskMode;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.adapters.kitchen.KitchenBroadcastReceiver;
import org.velterix.galmelor.tasks.GetDriversCoordinatesTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.helpers.EServiceDialogHandler;
import org.welroria.generated.CashReportTableWelroRia;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The app's Application (named in the manifest): the shared state of POSlibApp, the pool of the
 * app's open screens (kept by activity lifecycle callbacks), and the alerts it raises: each alert
 * is broadcast once ("action_show_alert_dialog", shown by the open screen as an error dialog) and
 * not again until the dialog clears its visible flag.
 */
public class GalmelorApplication extends POSlibApp {

    public static final String ACTION_SHOW_ALERT_DIALOG = "action_show_alert_dialog";

    /** The action the PeP payment app's integration service answers (PayAppIntegration binds it). */
    public static final String PAX_PEP_INTEGRATION_ACTION = "pl.dorlavio.payapp.app2app.PEP_INTEGRATION_PAYMENT";

    /** How often the drivers' positions are fetched while delivery settlement is open. */
    public static final long DRIVER_COORDINATES_PERIOD_SECONDS = 30;

    protected final List<BistroActivity> bistroActivityPool = new CopyOnWriteArrayList<>();

    protected ScheduledExecutorService scheduleTaskExecutor;

    /** Created in onCreate; the sync thread tells it of every pulled order. */
    protected KitchenBroadcastReceiver kitchenBroadcastReceiver;

    /** The SmartSchank taps in use, one per address ("ip:port"). */
    protected final Map<String, SmartSchankDevice> smartSchankDevices = new HashMap<>();

    /** Whether a PeP payment app (PAX terminal) answers the integration action on this device. */
    protected boolean paxPepService;

    /** The open order screen told when the logged-in user changes. */
    protected OnUserChangeListener listener;

    /** The repeated fetch of the drivers' positions (delivery settlement), null when stopped. */
    protected ScheduledFuture<?> driverCoordinatesTask;

    protected boolean visibleTimeAlert;
    protected boolean runningTimeAlert;
    protected boolean visibleApiAlert;
    protected boolean visibleVersionAlert;
    protected boolean visibleInternetConnectionAlert;
    protected boolean visibleItemSaleBlockedAlert;
    protected boolean visibleMemoryAlert;
    protected boolean visibleUserWorkTimeAlert;
    protected boolean visibleReportsToCloseAlert;
    protected boolean visibleLocationPaidAlertBlockedPayment;
    protected boolean visibleLocationPaidAlertNotification;
    protected int apiCounter;

    /** The kitchen display (KDS, client display) role of this device, null when it is none. */
    protected KitchenType kitchenType;

    /** The overlay the order screens keep on the window (buttons shown over other apps). */
    protected View windowView;

    protected boolean alertKitchenActive;

    protected boolean checkKioskMode;

    protected Toast lastToast;

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleTaskExecutor = Executors.newSingleThreadScheduledExecutor();
        kitchenBroadcastReceiver = new KitchenBroadcastReceiver(this);
        kitchenBroadcastReceiver.runBroadcast();
        setEServiceDialogInterface(new EServiceDialogHandler(this));
        paxPepService = getPackageManager().resolveService(new Intent(PAX_PEP_INTEGRATION_ACTION), 0) != null;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                if (activity instanceof BistroActivity) {
                    bistroActivityPool.add((BistroActivity) activity);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // the screen in front is the last of the pool
                if (activity instanceof BistroActivity && bistroActivityPool.remove(activity)) {
                    bistroActivityPool.add((BistroActivity) activity);
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                // a finishing screen is no longer open: its caller gets its result before its onDestroy
                if (activity.isFinishing()) {
                    bistroActivityPool.remove(activity);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                bistroActivityPool.remove(activity);
            }
        });
    }

    @Override
    public GalmelorApplication getApp() {
        return this;
    }

    /** Variants of the app (delivery, van seller) are told apart by their subclass, as in POSlibApp. */
    public boolean isPOSdelivery() {
        return false;
    }

    public boolean isVANSeller() {
        return false;
    }

    // ---------------------------------------------------------------- open screens

    /** The app's open screens, the one in front last. */
    public List<BistroActivity> getBistroActivityPool() {
        return bistroActivityPool;
    }

    /** The open screen of that class, or null. */
    @SuppressWarnings("unchecked")
    public <T extends BistroActivity> T getBistroActivity(Class<T> activityClass) {
        return (T) findBistroActivity(activityClass);
    }

    public boolean bistroActivityPoolContainsBistroActivity(Class<?> activityClass) {
        return findBistroActivity(activityClass) != null;
    }

    protected BistroActivity findBistroActivity(Class<?> activityClass) {
        for (int i = bistroActivityPool.size() - 1; i >= 0; i--) {
            BistroActivity activity = bistroActivityPool.get(i);
            if (activity.getClass() == activityClass) {
                return activity;
            }
        }
        return null;
    }

    public boolean isContainsActivity(String activitySimpleName) {
        for (BistroActivity activity : bistroActivityPool) {
            if (activity.getClass().getSimpleName().equals(activitySimpleName)) {
                return true;
            }
        }
        return false;
    }

    public void unregisterActivity(BistroActivity activity) {
        bistroActivityPool.remove(activity);
    }

    /** The order screen nearest the front, or null when none is open. */
    @Override
    public BaseOrderActivity getBaseOrderActivity() {
        for (int i = bistroActivityPool.size() - 1; i >= 0; i--) {
            BistroActivity activity = bistroActivityPool.get(i);
            if (activity instanceof BaseOrderActivity && !activity.isFinishing()) {
                return (BaseOrderActivity) activity;
            }
        }
        return null;
    }

    @Override
    public KitchenBroadcastReceiver getKitchenBroadcastReceiver() {
        return kitchenBroadcastReceiver;
    }

    /** The SmartSchank tap of the current location. */
    public SmartSchankDevice getSmartSchankDevice() {
        return getSmartSchankDeviceForRoom(getCurrentLocation().getSmartSchankIP(), getCurrentLocation().getSmartSchankPort());
    }

    /** The SmartSchank tap at that address (a room's own tap). */
    public synchronized SmartSchankDevice getSmartSchankDeviceForRoom(String ip, int port) {
        String key = ip + ":" + port;
        SmartSchankDevice device = smartSchankDevices.get(key);
        if (device == null) {
            device = new SmartSchankDevice(ip, port);
            smartSchankDevices.put(key, device);
        }
        return device;
    }

    public boolean getPaxPepService() {
        return paxPepService;
    }

    /** The SoftPos client of that Pridalia terminal (API 25+), null without its credential; refresh builds it anew. */
    public PridaliaClient getPridaliaClient(Device device, boolean refresh) {
        return PridaliaClient.Companion.getClient(this, device, refresh);
    }

    public void setListener(OnUserChangeListener listener) {
        this.listener = listener;
    }

    /** The open order screen is told of the new user on the main thread. */
    @Override
    public void setCurrentCashier(User currentCashier) {
        super.setCurrentCashier(currentCashier);
        final OnUserChangeListener userChangeListener = listener;
        if (userChangeListener != null) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(userChangeListener::onUserChange);
        }
    }

    /** Analytics events are only logged: the app ships no analytics service. */
    public void sendTrackEvent(String category, String action, String label) {
        Log.d("GalmelorApplication", "track: " + category + " / " + action + " / " + label);
    }

    public synchronized void startDriverCoordinatesTask() {
        if (driverCoordinatesTask == null) {
            driverCoordinatesTask = scheduleTaskExecutor.scheduleWithFixedDelay(new GetDriversCoordinatesTask(this), 0,
                    DRIVER_COORDINATES_PERIOD_SECONDS, TimeUnit.SECONDS);
        }
    }

    public synchronized void stopDriverCoordinatesTask() {
        if (driverCoordinatesTask != null) {
            driverCoordinatesTask.cancel(false);
            driverCoordinatesTask = null;
        }
    }

    public ScheduledExecutorService getScheduleTaskExecutor() {
        return scheduleTaskExecutor;
    }

    /** The image loader of the screens (user avatars, item pictures, notification images), set up on first use. */
    public ImageLoader getImageLoader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        return imageLoader;
    }

    /** The order handed to the next screen under the key (see BistroActivity.prepareCurrentOrderToPass). */
    public Order getPassableOrder(String key) {
        return (Order) getPassableBean(key);
    }

    public ExecutorService getExecutorService() {
        return getThreadPoolExecutor();
    }

    public SharedPreferences.Editor getPreferencesEditor() {
        return PreferenceManager.getDefaultSharedPreferences(this).edit();
    }

    /** Opens the database (the login screen does it before it reads the stored login). */
    public void initBistroDataBaseHelper() {
        BistroDatabaseHelper.getInstance(this);
    }

    /** Reloads the printers of the terminal from the database (after the initial sync). */
    public void retrievePrinter(String terminalShortId) {
        printers = null;
        getPrinters();
    }

    /** Stores the terminal's short id in the preferences, where getTerminalShortId reads it. */
    public void setTerminalShortId(String terminalShortId) {
        Preferences preferences = Preferences.getPreferences();
        if (preferences != null) {
            preferences.terminalShortId = terminalShortId;
            preferences.persist();
        }
    }

    /** Asks the sync receiver to record the current network connection (and to sync) now. */
    public void createNetworkInfo() {
        sendBroadcast(new Intent("action_create_network_info"));
    }

    // ---------------------------------------------------------------- rooms, menu, kitchen

    /** The rooms this terminal works for (settings); empty when none is chosen, which means all. */
    public List<Room> getSelectedRooms() {
        List<Room> selected = new ArrayList<>();
        try {
            List<String> ids = PBLPreferencesUtils.getSelectedRoomsList();
            if (ids != null) {
                for (Room room : getRooms()) {
                    if (room.getId() != null && ids.contains(room.getId().toString())) {
                        selected.add(room);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
        return selected;
    }

    /** The rooms this terminal works for (all when none is chosen), then "no room". */
    public List<Room> getSelectedRoomsWithNoRoom() {
        List<Room> rooms = getSelectedRooms();
        if (rooms.isEmpty()) {
            rooms.addAll(getRooms());
        }
        rooms.add(Room.noRoomInstance(this));
        return rooms;
    }

    /** Every room of the location, then "no room". */
    public List<Room> getRoomsWithNoRoom() {
        List<Room> rooms = new ArrayList<>(getRooms());
        rooms.add(Room.noRoomInstance(this));
        return rooms;
    }

    public String getCurrentMenuIdString() {
        return getCurrentMenu() != null && getCurrentMenu().getId() != null ? getCurrentMenu().getId().toString() : null;
    }

    public KitchenType getKitchenType() {
        return kitchenType;
    }

    public void setKitchenType(KitchenType kitchenType) {
        this.kitchenType = kitchenType;
    }

    public boolean isAlertKitchenActive() {
        return alertKitchenActive;
    }

    public void setAlertKitchenActive(boolean alertKitchenActive) {
        this.alertKitchenActive = alertKitchenActive;
    }

    // ---------------------------------------------------------------- screen

    public View getWindowView() {
        return windowView;
    }

    public void setWindowView(View windowView) {
        this.windowView = windowView;
    }

    public int getScreenWidthInPixels() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeightInPixels() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidthInDp() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    public int getScreenHeightInDp() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Math.round(metrics.heightPixels / metrics.density);
    }

    public void createToast(String text, int duration) {
        showToast(text, duration);
    }

    /** With replace, a toast of this kind still on screen gives way to the new one. */
    public void createToast(int resId, int duration, boolean replace) {
        final String text = getString(resId);
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (replace && lastToast != null) {
                lastToast.cancel();
            }
            lastToast = Toast.makeText(this, text, duration);
            lastToast.show();
        });
    }

    /** Kiosk mode is watched while the login screen is up: volume down there leaves it. */
    public boolean isCheckKioskMode() {
        return checkKioskMode;
    }

    public void setCheckKioskMode(boolean checkKioskMode) {
        this.checkKioskMode = checkKioskMode;
    }

    /**
     * Keeps the stored kiosk-mode flag true to the device: when Knox reports kiosk mode off (left
     * through volume down on the login screen, or never enabled), the preference is cleared. Without
     * Knox the flag is cleared too.
     */
    public void kioskModeCheck() {
        if (!PBLPreferencesUtils.getKioskModeEnabled(false)) return;
        boolean enabled;
        try {
            KioskMode kioskMode = EnterpriseDeviceManager.getInstance(this).getKioskMode();
            enabled = kioskMode != null && kioskMode.isKioskModeEnabled();
        } catch (Exception | Error e) {
            enabled = false;
        }
        if (!enabled) {
            PBLPreferencesUtils.putKioskModeEnabled(false);
        }
    }

    /**
     * Once the location permission is granted, an open screen is asked (as DriverLocationListener
     * does when the provider goes off) to prompt for the location settings while GPS is off.
     */
    public void checkLocation() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            sendBroadcast(new Intent("bundle_check_location_settings"));
        }
    }

    // ---------------------------------------------------------------- carts

    /**
     * The cart was accepted: its items become a new order of the order screen, for the cart's
     * room, table and target, taken by the user, which is saved and goes to the kitchen queue. A
     * web shop's cart brings its guest's name, phone and address: the order's recipient (or
     * takeout client, as the address's type says).
     */
    @Override
    public Order handleCartSubmitResponse(JSONObject response, Cart cart, BaseOrderActivityInterface activity, User user, int position) {
        Order order = activity.getActivityUtils().startNewOrderWithoutRefresh(activity);
        order.setSource(cart.getSource());
        order.setTarget(cart.getTarget());
        order.setRoom(cart.getRoom());
        if (cart.getRoom() != null) {
            order.setRoomCode(cart.getRoom().getCode());
            order.setRoomName(cart.getRoom().getName());
        }
        if (cart.getTable() != null && !cart.getTable().isNoTable()) {
            order.setTable(cart.getTable());
            order.setTableName(cart.getTable().getName());
            order.setTableNo(cart.getTable().getNumber());
        }
        order.setCashier(user);
        order.setUser(user);
        PBLEmenuUtils.addCartToEMenuOrder(order, cart, activity, 1);
        CartClient address = cart.getDeliveryAddress();
        if (address != null) {
            OrderClient recipient = new OrderClient(UUID.randomUUID());
            recipient.setOrder(order);
            recipient.setType(address.getType() != null ? address.getType() : OrderClient.OrderClientType.recipient);
            recipient.setName(address.getName());
            recipient.setPhone(address.getPhone());
            recipient.setEmail(address.getEmail());
            recipient.setStreet(address.getStreet());
            recipient.setBuildingNumber(address.getBuildingNumber());
            recipient.setApartamentNumber(address.getApartmentNumber());
            recipient.setFloorNumber(address.getFloorNumber());
            recipient.setPostCode(address.getPostCode());
            recipient.setCity(address.getCity());
            recipient.setLatitude(address.getLatitude());
            recipient.setLongitude(address.getLongitude());
            recipient.setUser(user);
            recipient.setCreatedAt(PBLDateUtils.getDate());
            recipient.setActive(true);
            order.setOrderClientOfType(recipient, recipient.getType());
        }
        order.setProgressStatus(ProgressStatus.enqueued);
        order.persistWithTime(PBLDateUtils.getDate());
        cart.setStatus(CartStatus.accepted);
        cart.persist();
        orderChanged(order.getId(), null);
        return order;
    }

    // ---------------------------------------------------------------- logout

    /** Logout: the cashier, the users and the objects waiting for the next screen are dropped. */
    public void removeUserData() {
        setCurrentCashier(null);
        setUsers(null);
        passableObjects.clear();
        currentMenu = null;
    }

    // ---------------------------------------------------------------- alerts

    /** Broadcasts the alert to the open screen, which shows it as an error dialog. */
    public void showAlert(AlertType type, String title, String message, int imageResId) {
        Intent intent = new Intent(ACTION_SHOW_ALERT_DIALOG);
        intent.setPackage(getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", title);
        bundle.putString("dialog_message", message);
        if (imageResId != 0) {
            bundle.putString("dialog_image", String.valueOf(imageResId));
        }
        bundle.putSerializable("dialog_alert", type);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /** After login: the user of an unpaid location is told so once (the dialog clears the flag). */
    public void runCheckLocationPaid() {
        Date now = PBLDateUtils.getDate();
        if (!visibleLocationPaidAlertNotification && PBActivityUtils.isLocationUnpaid(this, now)) {
            visibleLocationPaidAlertNotification = true;
            Intent intent = new Intent(ACTION_SHOW_ALERT_DIALOG);
            intent.setPackage(getPackageName());
            Bundle bundle = new Bundle();
            bundle.putString("dialog_title", getString(R.string.error_location_paid_payment_blocked_title));
            bundle.putCharSequence("dialog_message_location_paid_alert",
                    getString(R.string.error_location_paid_blocked_payment, com.galmelor.poslib.utils.PBLStringUtils.getDateTimeString(now)));
            bundle.putSerializable("dialog_alert", AlertType.locationPaidAlert);
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
    }

    /** Shows the alert of that type unless it is already on screen. */
    public Runnable getAlertRunnable(final AlertType type) {
        return () -> {
            switch (type) {
                case timeAlert:
                    runWrongTimeAlert(false);
                    break;
                case networkAlert:
                    runApiAlert();
                    break;
                case versionAlert:
                    runWrongVersionAlert();
                    break;
                case printerItemSaleBlocked:
                    runItemSaleBlockedAlert();
                    break;
                case closeReportsAlert:
                    checkReportToClose();
                    break;
                default:
                    showAlert(type, null, null, 0);
                    break;
            }
        };
    }

    /**
     * The device clock is wrong. With recheck the alert is shown again after a minute when the
     * clock was not set right meanwhile (the dialog clears runningTimeAlert when it is).
     */
    @Override
    public void runWrongTimeAlert(boolean recheck) {
        if (!visibleTimeAlert) {
            visibleTimeAlert = true;
            showAlert(AlertType.timeAlert, getString(R.string.error_time_title), getString(R.string.error_time), R.drawable.dialog_alert_time);
        }
        if (recheck && !runningTimeAlert) {
            runningTimeAlert = true;
            scheduleTaskExecutor.schedule(() -> {
                runningTimeAlert = false;
                runWrongTimeAlert(false);
            }, 1, java.util.concurrent.TimeUnit.MINUTES);
        }
    }

    @Override
    public void runApiAlert() {
        apiCounter++;
        if (!visibleApiAlert) {
            visibleApiAlert = true;
            showAlert(AlertType.networkAlert, getString(R.string.error_connection_api_title), getString(R.string.error_connection), R.drawable.dialog_alert_internet);
        }
    }

    public void runInternetConnectionAlert() {
        if (!visibleInternetConnectionAlert) {
            visibleInternetConnectionAlert = true;
            showAlert(AlertType.networkAlert, getString(R.string.error_connection_title), getString(R.string.error_connection_full), R.drawable.dialog_alert_internet);
        }
    }

    /** The back-end lists a newer version of the app for this build type than this one's versionCode. */
    public void runWrongVersionAlert() {
        AndroidVersion newest = PBLDbUtils.getLatestVersion(getBuildType());
        if (newest != null && Integer.parseInt(getAppVersionNumber()) < newest.getApplicationNumber() && !visibleVersionAlert) {
            visibleVersionAlert = true;
            showAlert(AlertType.versionAlert, getString(R.string.setting_info_galmelor_version_old), getString(R.string.error_version_link), 0);
        }
    }

    @Override
    public void runUserWorkTimeAlert(ArrayList<User> users) {
        if (!visibleUserWorkTimeAlert && users != null && !users.isEmpty()) {
            visibleUserWorkTimeAlert = true;
            StringBuilder names = new StringBuilder();
            for (User user : users) {
                if (names.length() > 0) {
                    names.append('\n');
                }
                names.append(user.getFullNameOrEmail());
            }
            showAlert(AlertType.userWorkTimesAlert, getString(R.string.report_cash_work_time_finished), names.toString(), R.drawable.dialog_alert_time);
        }
    }

    @Override
    public void runItemSaleBlockedAlert() {
        if (!visibleItemSaleBlockedAlert) {
            visibleItemSaleBlockedAlert = true;
            showAlert(AlertType.printerItemSaleBlocked, getString(R.string.error_fiscal_printer), null, 0);
        }
    }

    /** Cash reports of earlier days still open must be closed: the user is told once. */
    @Override
    public void checkReportToClose() {
        if (visibleReportsToCloseAlert || getTerminalShortId() == null) {
            return;
        }
        List<CashReport> open = CashReportTableWelroRia.get("active=1 AND finished=0", null);
        java.util.Calendar today = java.util.Calendar.getInstance();
        today.setTime(PBLDateUtils.getDate());
        today.set(java.util.Calendar.HOUR_OF_DAY, 0);
        today.set(java.util.Calendar.MINUTE, 0);
        today.set(java.util.Calendar.SECOND, 0);
        today.set(java.util.Calendar.MILLISECOND, 0);
        for (CashReport report : open) {
            if (report.getStartsAt() != null && report.getStartsAt().before(today.getTime())) {
                visibleReportsToCloseAlert = true;
                showAlert(AlertType.closeReportsAlert, getString(R.string.cash_report_warning), null, 0);
                return;
            }
        }
    }

    public boolean isVisibleTimeAlert() {
        return visibleTimeAlert;
    }

    public void setVisibleTimeAlert(boolean visibleTimeAlert) {
        this.visibleTimeAlert = visibleTimeAlert;
    }

    public void setRunningTimeAndVisibleTimeAlert(boolean value) {
        this.runningTimeAlert = value;
        this.visibleTimeAlert = value;
    }

    public void setVisibleApiAlert(boolean visibleApiAlert) {
        this.visibleApiAlert = visibleApiAlert;
    }

    public void setApiCounter(int apiCounter) {
        this.apiCounter = apiCounter;
    }

    public void setVisibleVersionAlert(boolean visibleVersionAlert) {
        this.visibleVersionAlert = visibleVersionAlert;
    }

    public void setVisibleInternetConnectionAlert(boolean visibleInternetConnectionAlert) {
        this.visibleInternetConnectionAlert = visibleInternetConnectionAlert;
    }

    public void setVisibleItemSaleBlockedAlert(boolean visibleItemSaleBlockedAlert) {
        this.visibleItemSaleBlockedAlert = visibleItemSaleBlockedAlert;
    }

    public void setVisibleMemoryAlert(boolean visibleMemoryAlert) {
        this.visibleMemoryAlert = visibleMemoryAlert;
    }

    public void setVisibleUserWorkTimeAlert(boolean visibleUserWorkTimeAlert) {
        this.visibleUserWorkTimeAlert = visibleUserWorkTimeAlert;
    }

    public void setVisibleReportsToCloseAlert(boolean visibleReportsToCloseAlert) {
        this.visibleReportsToCloseAlert = visibleReportsToCloseAlert;
    }

    public void setVisibleLocationPaidAlertBlockedPayment(boolean visible) {
        this.visibleLocationPaidAlertBlockedPayment = visible;
    }

    public void setVisibleLocationPaidAlertNotification(boolean visible) {
        this.visibleLocationPaidAlertNotification = visible;
    }
}
