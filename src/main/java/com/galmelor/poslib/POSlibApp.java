package com.galmelor.poslib;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.galmelor.poslib.activity.BaseLibActivity;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Business;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.enums.AppBuildType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.NotificationState;
import com.galmelor.poslib.interfaces.BaseOrderActivityInterface;
import com.galmelor.poslib.interfaces.EServiceDialogInterface;
import com.galmelor.poslib.interfaces.KitchenBroadcastReceiverInterface;
import com.galmelor.poslib.interfaces.OnAddInvoiceLoyaltyCard;
import com.galmelor.poslib.interfaces.OnConnectionChangeState;
import com.galmelor.poslib.interfaces.OnGetAppListener;
import com.galmelor.poslib.interfaces.OnNotificationChangeState;
import com.galmelor.poslib.interfaces.OnPusherChangeState;
import com.galmelor.poslib.printer.PrinterService;
import com.galmelor.poslib.sync.SyncJobService;
import com.galmelor.poslib.sync.SyncService;
import com.galmelor.poslib.tasks.ScanBarcodeContainer;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.BistroSoundManager;
import com.galmelor.poslib.utils.PBLCipherUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStorageUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PassableObjectContainer;
import com.ftdi.j2xx.D2xxManager;
import com.pusher.client.connection.ConnectionState;
import com.brirara.apiservice.aidl.DeviceService;
import com.galmelor.poslib.utils.viva.VivaPrinterService;
import com.sunmi.peripheral.printer.SunmiPrinterService;
import com.sunmi.printerx.PrinterSdk;

import java.security.Key;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import org.welroria.generated.MenuTableWelroRia;
import org.welroria.generated.PrinterTableWelroRia;
import org.welroria.generated.RoomTableWelroRia;
import org.welroria.generated.UserRolesTableWelroRia;

/**
 * The application base: it holds the state every screen, service and task shares (the anchored
 * location and terminal, the cashier, the users, the printers and devices seen, objects passed
 * between screens) and opens the storage and the database when the process starts. The app's own
 * Application class extends it.
 */
public abstract class POSlibApp extends Application implements OnGetAppListener {

    public static final String TAG = POSlibApp.class.getSimpleName();

    /**
     * How long, in milliseconds, the sync waits between two pulls when nothing is pending; the
     * back-end may change it (pull_interval).
     */
    public static long LONG_SYNC_INTERVAL = 60 * 1000L;

    protected static POSlibApp instance;

    protected static long minTime;

    protected static boolean activityVisible;

    protected final Map<String, PassableObjectContainer> passableObjects = new ConcurrentHashMap<>();

    protected final List<BistroDevice> connectedToNetworkDevices = Collections.synchronizedList(new ArrayList<>());

    protected final Set<UUID> savingOrders = Collections.synchronizedSet(new HashSet<>());

    protected final List<UsbDevice> usbDevices = Collections.synchronizedList(new ArrayList<>());

    protected ScheduledExecutorService threadPoolExecutor;

    protected PBLCipherUtils cipher;

    protected BistroSoundManager soundManager;

    protected Location currentLocation;

    protected User currentCashier;

    protected List<User> users = new ArrayList<>();

    protected List<Printer> printers;

    protected List<Room> rooms = new ArrayList<>();

    protected Room defaultRoom;

    protected Menu currentMenu;

    protected boolean menuChanged;

    protected Date lastSync;

    protected ConnectionState pusherState = ConnectionState.DISCONNECTED;

    protected boolean refreshingOrder;

    protected boolean visibleNetworkAlert;

    protected int cashReportCounter;

    protected Key snapshotsKey;

    /**
     * Handles of the printers built into some terminals (Sunmi, Sunmi PrinterX, ITCard, Viva),
     * set when their service is bound; null on any other device.
     */
    protected SunmiPrinterService sunmiPrinter;

    protected PrinterSdk.Printer sunmiPrinterX;

    protected DeviceService itCardService;

    protected VivaPrinterService vivaPrinterService;

    protected NotificationState notificationState = NotificationState.none;

    protected OnNotificationChangeState onNotificationChangeState;

    protected OnPusherChangeState pusherChangeStateListener;

    protected EServiceDialogInterface eServiceDialogInterface;

    protected D2xxManager usbDeviceManager;

    public static POSlibApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Scheduled as well as immediate tasks; idle threads end after a minute, as in a cached pool.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(32);
        executor.setKeepAliveTime(60, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        threadPoolExecutor = executor;
        cipher = new PBLCipherUtils();
        PBLStorageUtils.createPbStorage(this);
        BistroDatabaseHelper.getInstance(this);
        ScanBarcodeContainer.initScanBarcodeTask(this);
        Preferences preferences = Preferences.getPreferences();
        if (preferences != null) {
            minTime = preferences.getMinTime();
        }
    }

    @Override
    public POSlibApp getApp() {
        return this;
    }

    // ---------------------------------------------------------------- build and flavour

    /**
     * A debuggable build is the dev build; any other is the production build.
     */
    public static AppBuildType getBuildType() {
        POSlibApp app = instance;
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? AppBuildType.dev : AppBuildType.p;
    }

    public boolean isDev() {
        return getBuildType() == AppBuildType.dev;
    }

    public boolean isProd() {
        return getBuildType() == AppBuildType.p;
    }

    /**
     * The variants of the app (kiosk, table, walker, e-menu) are told apart by their subclass.
     */
    public boolean isPOSkiosk() {
        return false;
    }

    public boolean isPOStable() {
        return false;
    }

    public boolean isPOSwalker() {
        return false;
    }

    public boolean isEMenu() {
        return false;
    }

    /**
     * The version sent to the back-end with each request.
     */
    public String getAppVersionNumber() {
        try {
            return String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return "0";
        }
    }

    public String getBuildVersionName() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return "";
        }
    }

    // ---------------------------------------------------------------- activity visibility

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    // ---------------------------------------------------------------- time

    /**
     * The earliest time the back-end accepts (min_date when the terminal was anchored).
     */
    public static void setMinTime(long time) {
        minTime = time;
    }

    public static long getMinTime() {
        return minTime;
    }

    // ---------------------------------------------------------------- toasts

    /**
     * Shows a toast on the main thread; does nothing before the application has started.
     */
    public static void showToast(final String text, final int duration) {
        final POSlibApp app = instance;
        if (app == null || text == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, duration).show());
    }

    public static void showToast(int resId, int duration, Object... formatArgs) {
        if (instance != null) {
            showToast(instance.getString(resId, formatArgs), duration);
        }
    }

    // ---------------------------------------------------------------- location, terminal, business

    public Location getCurrentLocation() {
        if (currentLocation == null) {
            Preferences preferences = Preferences.getPreferences();
            if (preferences != null && preferences.location != null) {
                currentLocation = preferences.location;
            }
        }
        return currentLocation;
    }

    public void setCurrentLocation(Location location) {
        this.currentLocation = location;
    }

    public String getLocationId() {
        Location location = getCurrentLocation();
        return location != null && location.getId() != null ? location.getId().toString() : null;
    }

    /**
     * The terminal's short id given when it was anchored; null before that.
     */
    public static String getTerminalShortId() {
        Preferences preferences = Preferences.getPreferences();
        return preferences != null ? preferences.terminalShortId : null;
    }

    /**
     * The currency of the current location; empty when there is none.
     */
    public static String getLocationCurrency() {
        Location location = instance != null ? instance.getCurrentLocation() : null;
        return location != null && location.getCurrency() != null ? location.getCurrency() : "";
    }

    public Business getBusiness() {
        Location location = getCurrentLocation();
        return location != null ? location.getBusiness() : null;
    }

    /**
     * Logged in once the terminal is anchored and its preferences say so.
     */
    public boolean isLoggedIn() {
        Preferences preferences = Preferences.getPreferences();
        return preferences != null && preferences.logged;
    }

    // ---------------------------------------------------------------- users

    public User getCurrentCashier() {
        return currentCashier;
    }

    public void setCurrentCashier(User currentCashier) {
        this.currentCashier = currentCashier;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users != null ? users : new ArrayList<>();
    }

    // ---------------------------------------------------------------- rooms and menu

    public List<Room> getRooms() {
        return rooms;
    }

    public Room getDefaultRoom() {
        return defaultRoom;
    }

    public void setDefaultRoom(Room defaultRoom) {
        this.defaultRoom = defaultRoom;
    }

    /**
     * Reloads the active rooms; with resetDefault, or when the default room is gone, the first
     * room becomes the default.
     */
    public void initLocationRooms(boolean resetDefault) {
        List<Room> loaded = RoomTableWelroRia.get("active=1", null);
        rooms = loaded != null ? loaded : new ArrayList<>();
        if (resetDefault || defaultRoom == null || !rooms.contains(defaultRoom)) {
            defaultRoom = rooms.isEmpty() ? null : rooms.get(0);
        }
    }

    public Menu getCurrentMenu() {
        return currentMenu;
    }

    public void setCurrentMenu(Menu currentMenu) {
        this.currentMenu = currentMenu;
    }

    public boolean isMenuChanged() {
        return menuChanged;
    }

    public void setMenuChanged(boolean menuChanged) {
        this.menuChanged = menuChanged;
    }

    /**
     * Takes the menu of the stored preferences as the current one; without one, the menu chosen in
     * the settings (its stored id), else the location's default menu (first of its menus).
     */
    public void initMenu() {
        Preferences preferences = Preferences.getPreferences();
        Menu menu = preferences != null ? preferences.getMenu() : null;
        UUID menuId = PBLPreferencesUtils.getMenu();
        if (menu == null && menuId != null) {
            menu = MenuTableWelroRia.getMenu(menuId);
        }
        if (menu == null) {
            List<Menu> menus = PBLDbUtils.getMenus();
            menu = menus.isEmpty() ? null : menus.get(0);
        }
        currentMenu = menu;
    }

    // ---------------------------------------------------------------- printers and devices

    /**
     * The active printers known to this terminal, read from the database on first use.
     */
    public List<Printer> getPrinters() {
        if (printers == null) {
            List<Printer> loaded = PrinterTableWelroRia.get("active=1", null);
            printers = Collections.synchronizedList(loaded != null ? new ArrayList<>(loaded) : new ArrayList<>());
        }
        return printers;
    }

    public Printer getPrinter(UUID id) {
        if (id == null) {
            return null;
        }
        synchronized (getPrinters()) {
            for (Printer printer : printers) {
                if (id.equals(printer.getId())) {
                    return printer;
                }
            }
        }
        return null;
    }

    public void addPrinter(Printer printer) {
        getPrinters().add(printer);
    }

    /**
     * A row no newer than the printer held (this terminal's own change coming back on a pull) leaves
     * the held object, which the settings screens keep, in place; a newer one replaces it.
     */
    public void addOrReplacePrinter(Printer printer) {
        synchronized (getPrinters()) {
            Printer known = getPrinter(printer.getId());
            if (known != null && !printer.getUpdatedAt().after(known.getUpdatedAt())) {
                return;
            }
            removePrinter(printer);
            printers.add(printer);
        }
    }

    public void removePrinter(Printer printer) {
        synchronized (getPrinters()) {
            for (Iterator<Printer> it = printers.iterator(); it.hasNext(); ) {
                Printer known = it.next();
                if (known == printer || (known.getId() != null && known.getId().equals(printer.getId()))) {
                    it.remove();
                }
            }
        }
    }

    public List<BistroDevice> getConnectedToNetworkDevices() {
        return connectedToNetworkDevices;
    }

    public void addConnectedDevice(BistroDevice device) {
        synchronized (connectedToNetworkDevices) {
            removeInactiveDevice(device);
            connectedToNetworkDevices.add(device);
        }
    }

    public void removeInactiveDevice(BistroDevice device) {
        connectedToNetworkDevices.remove(device);
    }

    public void clearConnectedDevices() {
        connectedToNetworkDevices.clear();
    }

    /**
     * USB devices (printers, scales, readers) attached while the app runs.
     */
    public void addUsbDevice(UsbDevice device) {
        if (device != null && !usbDevices.contains(device)) {
            usbDevices.add(device);
        }
    }

    public List<UsbDevice> getUsbDevices() {
        return usbDevices;
    }

    /**
     * The activity the launcher starts.
     */
    public Class<?> getStartActivity() {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.toString(), e);
            return null;
        }
    }

    /**
     * Whether the fiscal service app that drives ObdeRa printers is installed.
     */
    public boolean isObdeRa() {
        return PBLUtils.isObdeRaInstalled(this);
    }

    // ---------------------------------------------------------------- objects passed between screens

    /**
     * Keeps an object under a key for the next screen; entries older than an hour are dropped
     * whenever a new one is added.
     */
    public void addPassableObject(String key, Object object) {
        for (Iterator<Map.Entry<String, PassableObjectContainer>> it = passableObjects.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue().isOld()) {
                it.remove();
            }
        }
        if (key != null) {
            passableObjects.put(key, new PassableObjectContainer(object));
        }
    }

    /**
     * Hands the object stored under the key over once: it is removed from the store.
     */
    public Object getPassableBean(String key) {
        PassableObjectContainer container = key != null ? passableObjects.remove(key) : null;
        return container != null ? container.getObject() : null;
    }

    /**
     * Stores the bean for the next screen and puts its key into the bundle under bundleKey.
     */
    public void prepareBeanToPass(Bundle bundle, AbstractBean bean, String bundleKey, String passKey) {
        if (bean != null) {
            // A null bean writes nothing, so the receiver finds no key in the bundle.
            addPassableObject(passKey, bean);
            bundle.putString(bundleKey, passKey);
        }
    }

    public void prepareBeanToPass(Intent intent, AbstractBean bean, String bundleKey, String passKey) {
        if (bean != null) {
            addPassableObject(passKey, bean);
            intent.putExtra(bundleKey, passKey);
        }
    }

    // ---------------------------------------------------------------- orders

    /**
     * Tells the kitchen screens, through the kitchen queue, that an order changed (handlerId: who
     * changed it, if known).
     */
    public void orderChanged(UUID orderId, UUID handlerId) {
        getKitchenBroadcastReceiver().orderChanged(orderId, handlerId);
    }

    public boolean isSaving(UUID orderId) {
        return orderId != null && savingOrders.contains(orderId);
    }

    public void setSaving(UUID orderId, boolean saving) {
        if (saving) {
            savingOrders.add(orderId);
        } else {
            savingOrders.remove(orderId);
        }
    }

    public boolean isRefreshingOrder() {
        return refreshingOrder;
    }

    public void setRefreshingOrder(boolean refreshingOrder) {
        this.refreshingOrder = refreshingOrder;
    }

    public int getCashReportCounter() {
        return cashReportCounter;
    }

    public void setCashReportCounter(int cashReportCounter) {
        this.cashReportCounter = cashReportCounter;
    }

    /**
     * Puts the card, with its client, on the order as the order's client; with a card type that
     * invoices automatically the client also becomes the invoice client. Returns true when the
     * card could not be added.
     */
    public boolean addLoyaltyCard(Order order, LoyaltyCard card, User waiter, OnAddInvoiceLoyaltyCard listener,
                                  boolean logIfError, BaseLibActivity activity) {
        if (order == null || card == null || card.getClient() == null) {
            if (logIfError) {
                Log.e(TAG, "loyalty card without a client cannot be added to the order");
            }
            return true;
        }
        PBLDbUtils.addOrderClient(order, card.getClient(), OrderClient.OrderClientType.client, this);
        order.getOrderClient().setCard(card);
        if (card.getCardType() != null && Boolean.TRUE.equals(card.getCardType().isAutomaticInvoice())) {
            order.addInvoiceAutomatic(card, waiter, this);
            if (listener != null) {
                listener.onAddInvoiceLoyaltyCard();
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- sync state

    public Date getLastSync() {
        return lastSync;
    }

    public void setLastSync(Date lastSync) {
        this.lastSync = lastSync;
    }

    public boolean isPusherConnected() {
        return pusherState == ConnectionState.CONNECTED;
    }

    public void setPusherState(ConnectionState pusherState) {
        this.pusherState = pusherState;
    }

    public boolean isVisibleNetworkAlert() {
        return visibleNetworkAlert;
    }

    public void setVisibleNetworkAlert(boolean visibleNetworkAlert) {
        this.visibleNetworkAlert = visibleNetworkAlert;
    }

    // ---------------------------------------------------------------- built-in printers

    public SunmiPrinterService getSunmiPrinter() {
        return sunmiPrinter;
    }

    public PrinterSdk.Printer getSunmiPrinterX() {
        return sunmiPrinterX;
    }

    public DeviceService getITCardService() {
        return itCardService;
    }

    public VivaPrinterService getVivaPrinterService() {
        return vivaPrinterService;
    }

    // ---------------------------------------------------------------- services

    public ScheduledExecutorService getThreadPoolExecutor() {
        return threadPoolExecutor;
    }

    public PBLCipherUtils getCipher() {
        return cipher;
    }

    public BistroSoundManager getSoundManager() {
        if (soundManager == null) {
            soundManager = new BistroSoundManager(this);
        }
        return soundManager;
    }

    /**
     * The AES key local snapshots are encrypted with: made once and kept in the config file, so
     * snapshots written before a restart can still be read.
     */
    public Key getSnapshotsKey() {
        if (snapshotsKey == null) {
            String stored = PBLStorageUtils.getValueForKey(PBLStorageUtils.CONFIG_FILE, "snapshots_key");
            byte[] raw;
            if (stored == null) {
                raw = new byte[16];
                new java.security.SecureRandom().nextBytes(raw);
                PBLStorageUtils.putKey(PBLStorageUtils.CONFIG_FILE, "snapshots_key", Base64.encodeToString(raw, Base64.NO_WRAP));
            } else {
                raw = Base64.decode(stored, Base64.NO_WRAP);
            }
            snapshotsKey = new SecretKeySpec(raw, "AES");
        }
        return snapshotsKey;
    }

    // ---------------------------------------------------------------- hooks the app's screens answer

    /** The order screen now open (the app keeps its screens), or null when none is. */
    public abstract BaseOrderActivityInterface getBaseOrderActivity();

    /**
     * Makes the order for a cart the back-end accepted (response of the cart submit) and hands it
     * to the order screen; position is where the cart's orders start in the screen's list.
     */
    public abstract Order handleCartSubmitResponse(JSONObject response, Cart cart, BaseOrderActivityInterface activity, User user, int position);

    /** The device clock is wrong (the back-end's time differs); recheck asks to check again later. */
    public abstract void runWrongTimeAlert(boolean recheck);

    /** The back-end could not be reached for a reason other than the clock. */
    public abstract void runApiAlert();

    /** These users' open work times are not valid on this terminal. */
    public abstract void runUserWorkTimeAlert(ArrayList<User> users);

    /** The fiscal printer refused an item of the sale (blocked for sale). */
    public abstract void runItemSaleBlockedAlert();

    /** Checks for cash reports left open that must be closed, and tells the user. */
    public abstract void checkReportToClose();

    /** The app's kitchen views, told about each changed order. */
    public abstract KitchenBroadcastReceiverInterface getKitchenBroadcastReceiver();

    /** Shows the freshness of the last sync on the open order screen. */
    public void refreshConnectionState() {
        BaseOrderActivityInterface activity = getBaseOrderActivity();
        if (activity instanceof OnConnectionChangeState) {
            ((OnConnectionChangeState) activity).onChangeState(com.galmelor.poslib.enums.ConnectionState.getConnectionState(getLastSync()));
        }
    }

    // ---------------------------------------------------------------- notifications and pusher

    public NotificationState getNotificationState() {
        return notificationState;
    }

    public void setNotificationState(NotificationState notificationState) {
        this.notificationState = notificationState;
    }

    public OnNotificationChangeState getOnNotificationChangeState() {
        return onNotificationChangeState;
    }

    public void setOnNotificationChangeState(OnNotificationChangeState onNotificationChangeState) {
        this.onNotificationChangeState = onNotificationChangeState;
    }

    public void setPusherChangeStateListener(OnPusherChangeState pusherChangeStateListener) {
        this.pusherChangeStateListener = pusherChangeStateListener;
    }

    /** Tells the listener (the info settings screen) the pusher's current state. */
    public void refreshPusherState() {
        if (pusherChangeStateListener != null) {
            pusherChangeStateListener.onChangeState(pusherState);
        }
    }

    // ---------------------------------------------------------------- services and devices

    public Class<?> getPrinterService() {
        return PrinterService.class;
    }

    public Class<?> getSyncService() {
        return SyncService.class;
    }

    /** Sends an action (with its extras) to the printer service. */
    public void sendPrinterIntents(String action, Bundle bundle) {
        Intent intent = new Intent(this, getPrinterService());
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startService(intent);
    }

    /** Schedules the next run of the sync job, one sync interval from now, when a network is up. */
    public void scheduleJob() {
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.schedule(new JobInfo.Builder(SyncJobService.JOB_ID, new ComponentName(this, SyncJobService.class))
                    .setMinimumLatency(LONG_SYNC_INTERVAL)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build());
        }
    }

    /** The FTDI manager of the USB printers, or null when the driver cannot start. */
    public D2xxManager getUsbDeviceManager() {
        if (usbDeviceManager == null) {
            try {
                usbDeviceManager = D2xxManager.getInstance(this);
            } catch (D2xxManager.D2xxException e) {
                Log.e(TAG, "FTDI driver", e);
            }
        }
        return usbDeviceManager;
    }

    /** Some printer of this terminal prints the payment terminal's receipts (mode PAYMAX). */
    public boolean isPaymaxPrinterOn() {
        for (Printer printer : getPrinters()) {
            if (printer.isActive() && printer.supportsMode(Mode.PAYMAX)) {
                return true;
            }
        }
        return false;
    }

    public EServiceDialogInterface getEServiceDialogInterface() {
        return eServiceDialogInterface;
    }

    public void setEServiceDialogInterface(EServiceDialogInterface eServiceDialogInterface) {
        this.eServiceDialogInterface = eServiceDialogInterface;
    }

    // ---------------------------------------------------------------- permissions

    /** The active user roles of the location, by position; callers keep those of this terminal. */
    public List<UserRoles> getUsersRolesForTerminal() {
        return UserRolesTableWelroRia.getFull("active=1", "position");
    }

    /**
     * Whether the action (permission fn on the object sobject) needs someone's authorisation: it
     * does unless the current cashier's role on this terminal grants it.
     */
    public boolean shouldAskForPermission(String fn, String sobject) {
        User cashier = getCurrentCashier();
        if (cashier != null) {
            for (UserRoles role : getUsersRolesForTerminal()) {
                if (role.isActive() && role.getUser() != null && cashier.getId().equals(role.getUser().getId())
                        && (role.getTerminalShortIds().isEmpty() || role.getTerminalShortIds().contains(getTerminalShortId()))) {
                    TerminalPermission permission = PBLDbUtils.getPermission(fn, sobject, role);
                    if (permission != null && permission.isActive()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
