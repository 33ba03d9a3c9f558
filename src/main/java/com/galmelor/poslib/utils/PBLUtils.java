package com.galmelor.poslib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CursorAdapter;
import android.widget.Toast;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.ServiceChargeHelper;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.DirectReservation;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.InvoiceSettings;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.Payment;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.CallWaiterType;
import com.galmelor.poslib.enums.CartStatus;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.enums.NotificationState;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.interfaces.AbstractGroupedIngredient;
import com.galmelor.poslib.interfaces.BaseOrderActivityInterface;
import com.galmelor.poslib.interfaces.ClientsBasicInterface;
import com.galmelor.poslib.interfaces.OnNotMainThreadSaveInterface;
import com.galmelor.poslib.sync.OrderJSONHelper;
import com.galmelor.poslib.sync.SendOrderThread;
import com.galmelor.poslib.sync.SyncDeviceInputContainer;
import com.galmelor.poslib.sync.SyncDevicesInputThread;
import com.galmelor.poslib.sync.SyncDeviceSignalingThread;
import com.galmelor.poslib.tasks.RunnableHolder;
import com.galmelor.poslib.tasks.ScreenshotTask;

import androidx.core.content.ContextCompat;

import io.sentry.Sentry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.ClientTableWelroRia;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers: money rounding, dates as shown, module switches, threads and streams.
 */
public class PBLUtils {

    public static final String TAG = PBLUtils.class.getSimpleName();

    public static final String LOG_TAG = TAG;

    /**
     * The package of the fiscal service app the ObdeRa printers are driven through.
     */
    public static final String OBDERA_PACKAGE = "pl.obdera.fiscal";

    public static final String SECONDARY_ORDER_COUNTER = "pref_secondary_order_no_max";

    /**
     * Saves run one after another on this thread when they are asked for on the main thread.
     */
    protected static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor();

    // ---------------------------------------------------------------- rounding

    /**
     * Money is kept to two decimals, halves rounded away from zero.
     */
    public static double round(double value) {
        return roundTo(value, 2, RoundingMode.HALF_UP);
    }

    public static double round(Double value) {
        return value != null ? round(value.doubleValue()) : 0;
    }

    public static double roundDown(double value, int places) {
        return roundTo(value, places, RoundingMode.DOWN);
    }

    public static double roundUp(double value) {
        return roundTo(value, 2, RoundingMode.UP);
    }

    /**
     * Weights are kept to three decimals (grams).
     */
    public static double roundWeight(double value) {
        return roundTo(value, 3, RoundingMode.HALF_UP);
    }

    public static double roundTo(double value, int places, RoundingMode mode) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // BigDecimal.valueOf uses the shortest decimal form of the double, so 2.675 stays 2.675
        // and rounds to 2.68.
        return BigDecimal.valueOf(value).setScale(places, mode).doubleValue();
    }

    // ---------------------------------------------------------------- dates as shown

    public static String formatDate(Date date) {
        return date != null ? new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date) : "";
    }

    public static String formatDateTime(Date date) {
        return date != null ? new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date) : "";
    }

    public static String formatCurrentDateTime() {
        return formatDateTime(PBLDateUtils.getDate());
    }

    // ---------------------------------------------------------------- modules and users

    /**
     * A module is on unless the location lists it among its disabled modules.
     */
    public static boolean isModuleEnabled(DisabledModule.ModuleType type, Location location) {
        if (location == null || location.getDisabledModules() == null) {
            return true;
        }
        for (DisabledModule disabledModule : location.getDisabledModules()) {
            if (disabledModule != null && disabledModule.isActive() && disabledModule.getName() == type) {
                return false;
            }
        }
        return true;
    }

    /**
     * "Name Surname", or the e-mail when the user has no name.
     */
    public static String getUserFullName(User user) {
        if (user == null) {
            return "";
        }
        StringBuilder name = new StringBuilder();
        if (user.getName() != null) {
            name.append(user.getName().trim());
        }
        if (user.getSurname() != null && !user.getSurname().trim().isEmpty()) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(user.getSurname().trim());
        }
        return name.length() > 0 ? name.toString() : (user.getEmail() != null ? user.getEmail() : "");
    }

    public static String getLocaleString(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * A work time is not valid when it has no start, or ends before it starts.
     */
    public static boolean checkWorkTimeIsNotValid(WorkTime workTime) {
        return workTime.getStartsAt() == null
                || (workTime.getEndsAt() != null && workTime.getEndsAt().before(workTime.getStartsAt()));
    }

    // ---------------------------------------------------------------- database and saving

    public static BistroDatabaseHelper getDbHelper(POSlibApp app) {
        return BistroDatabaseHelper.getInstance(app);
    }

    /**
     * Runs target.save(params) off the main thread: queued when called on the main thread, run at
     * once on any other.
     */
    public static void executeSave(final OnNotMainThreadSaveInterface target, final Object... params) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SAVE_EXECUTOR.execute(() -> target.save(params));
        } else {
            target.save(params);
        }
    }

    /**
     * The UUID in the "id" column of the cursor's row at position (the adapters' and menus' row
     * position), or null.
     */
    public static UUID findId(Cursor cursor, int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        return id != null ? UUID.fromString(id) : null;
    }

    public static UUID findId(CursorAdapter adapter, int position) {
        return findId(adapter.getCursor(), position);
    }

    public static <T> T getObjectFromCollection(Collection<T> collection, int index) {
        if (collection == null || index < 0) {
            return null;
        }
        Iterator<T> it = collection.iterator();
        for (int i = 0; it.hasNext(); i++) {
            T next = it.next();
            if (i == index) {
                return next;
            }
        }
        return null;
    }

    /**
     * The bean of the collection with the given id, or null.
     */
    public static <T extends AbstractBean> T getObjectFromCollection(Collection<T> beans, UUID id) {
        if (beans != null && id != null) {
            for (T bean : beans) {
                if (bean != null && id.equals(bean.getId())) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * The app's default shared preferences.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The element at index in the set's iteration order (a LinkedHashMap's entries keep theirs),
     * or null.
     */
    public static <T> T getObjectFromSet(Set<T> set, int index) {
        return getObjectFromCollection(set, index);
    }

    /**
     * The first active bean, or null.
     */
    public static <T extends AbstractBean> T getFirstActiveBeanFromCollection(Collection<T> beans) {
        if (beans != null) {
            for (T bean : beans) {
                if (bean != null && Boolean.TRUE.equals(bean.isActive())) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * The names of an enum's constants in declaration order, as the settings lists show them
     * ("_" written "-"; valueOf takes them back with the "-" replaced).
     */
    public static String[] getEnumNames(Class<? extends Enum<?>> enumClass) {
        Enum<?>[] constants = enumClass.getEnumConstants();
        String[] names = new String[constants.length];
        for (int i = 0; i < constants.length; i++) {
            names[i] = constants[i].name().replace("_", "-");
        }
        return names;
    }

    // ---------------------------------------------------------------- views

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Every view under root, parents before their children.
     */
    public static List<View> getViews(ViewGroup root) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            views.add(child);
            if (child instanceof ViewGroup) {
                views.addAll(getViews((ViewGroup) child));
            }
        }
        return views;
    }

    public static List<View> getViewsByTagFromList(List<View> views, Object tag) {
        List<View> tagged = new ArrayList<>();
        if (views != null) {
            for (View view : views) {
                if (view != null && tag != null && tag.equals(view.getTag())) {
                    tagged.add(view);
                }
            }
        }
        return tagged;
    }

    public static int getProgressStatusIcon(ProgressStatus status) {
        if (status == null) {
            return R.drawable.progress_status_created_disabled;
        }
        switch (status) {
            case hold:
                return R.drawable.progress_status_hold_enabled;
            case taken:
                return R.drawable.progress_status_taken_disabled;
            case completed:
                return R.drawable.progress_status_completed_enabled;
            case enqueued:
                return R.drawable.progress_status_enqueued_disabled;
            case in_progress:
                return R.drawable.progress_status_inprogress_disabled;
            case paid:
                return R.drawable.progress_status_paid_disabled;
            case on_the_way:
                return R.drawable.progress_status_on_the_way_dark_gray;
            case rejected:
                return R.drawable.rejected_selected;
            default:
                return R.drawable.progress_status_created_disabled;
        }
    }

    /**
     * Sets a map up as the app's maps are: the tiles of the source chosen in the settings (the
     * "GalmeLor" source's own tile server is not known here, so it draws the OpenStreetMap tiles
     * Mapnik draws), touch zoom, and the view of the location's surroundings when it has
     * coordinates.
     */
    public static void prepareOsmMap(MapView map, POSlibApp app) {
        Configuration.getInstance().setUserAgentValue(app.getPackageName());
        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setMultiTouchControls(true);
        Location location = app.getCurrentLocation();
        if (location != null && location.getLatitude() != null && location.getLongitude() != null) {
            map.getController().setZoom(12.0);
            map.getController().setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
        }
    }

    // ---------------------------------------------------------------- invoices

    /**
     * A Polish tax number (NIP): ten digits (dashes and spaces aside) whose weighted sum of the
     * first nine, modulo 11, is the tenth.
     */
    public static boolean checkNipCorrectness(String nip) {
        if (nip == null) {
            return false;
        }
        String digits = nip.replace("-", "").replace(" ", "");
        if (!digits.matches("\\d{10}")) {
            return false;
        }
        int[] weights = {6, 5, 7, 2, 3, 4, 5, 6, 7};
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += weights[i] * (digits.charAt(i) - '0');
        }
        return sum % 11 == digits.charAt(9) - '0';
    }

    /**
     * An invoice needs the buyer's name, tax number and address (street, postal code, city).
     */
    public static boolean validateInvoiceClient(ClientsBasicInterface client) {
        return client != null && client.hasName() && client.hasNip() && client.hasFullStreet()
                && client.hasPostalCode() && client.hasCity();
    }

    /**
     * An invoice needs the seller's (the location's) name, tax number and address.
     */
    public static boolean validateInvoiceSettings(InvoiceSettings invoiceSettings) {
        return invoiceSettings != null && invoiceSettings.hasName() && invoiceSettings.hasNip()
                && invoiceSettings.hasStreet() && invoiceSettings.hasPostalCode() && invoiceSettings.hasCity();
    }

    // ---------------------------------------------------------------- discounts and ingredients

    /**
     * What a discount takes off a price: a share of it, an amount, or what brings it down to the
     * target amount; an increase comes out negative.
     */
    public static double getDiscountValue(double price, Discount discount) {
        return getDiscountValue(price, discount.getCalculationsBase(), discount.getPercent(), discount.getAmount(), false);
    }

    /**
     * The same for a discount applied to an order, which may also be marked as an increase.
     */
    public static double getDiscountValue(double price, AppliedDiscount discount) {
        return getDiscountValue(price, discount.getCalculationsBase(), discount.getPercent(), discount.getAmount(), discount.isIncrease());
    }

    private static double getDiscountValue(double price, Discount.CalcBase base, Double percent, Double amount, boolean increase) {
        double value;
        if (base == Discount.CalcBase.target) {
            value = Math.max(price - (amount != null ? amount : 0), 0);
        } else if (base == Discount.CalcBase.amount || base == Discount.CalcBase.amount_increase
                || (base == null && percent == null)) {
            value = amount != null ? amount : 0;
        } else {
            value = price * (percent != null ? percent : 0) / 100d;
        }
        boolean isIncrease = increase || base == Discount.CalcBase.amount_increase || base == Discount.CalcBase.percent_increase;
        return round(isIncrease ? -Math.abs(value) : value);
    }

    /**
     * Hands the order's progress status to its items, as the status dialog does: items that go to
     * no place stay as they are; the others take it while they have none, are still created or
     * are not stored yet, and a held order's items wait enqueued.
     */
    public static void setProgressStatus(Order order) {
        ProgressStatus status = order.getProgressStatus();
        if (status == null) {
            return;
        }
        for (OrderItem item : order.getOrderItems()) {
            if (!PlaceType.none.equals(item.getPlaceType()) && (item.getProgressStatus() == null
                    || item.getProgressStatus() == ProgressStatus.created || !PBLDbUtils.isBeanPersisted("order_items", item))) {
                item.setProgressStatus(status == ProgressStatus.hold ? ProgressStatus.enqueued : status);
            }
        }
    }

    /**
     * Of several automatic discounts, the one that comes with a loyalty card, or null.
     */
    public static Discount getAutomaticDiscountWithLoyaltyCard(List<Discount> discounts) {
        for (Discount discount : discounts) {
            if (discount.isLoyaltyCardRequired()) {
                return discount;
            }
        }
        return null;
    }

    public static boolean validateIngredientsNumber(Context context, List<IngredientGroupsItem> groups, OrderItem orderItem) {
        for (IngredientGroupsItem group : groups) {
            if (!validateIngredientsNumber(context, group, orderItem)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The ingredients an order item has in a group (included ones given back aside) lie between
     * the group's minimum and maximum, and none added is taken more times than one may be.
     */
    public static boolean validateIngredientsNumber(Context context, IngredientGroupsItem group, OrderItem orderItem) {
        int maxSingle = group.getMaxSingleIngredientsCount() != null ? group.getMaxSingleIngredientsCount() : 0;
        double count = 0;
        for (OrderItemIngredient ingredient : orderItem.getActiveOrderItemIngredients()) {
            if (!group.equals(ingredient.getIngredientsGroup(context)) || (ingredient.isIncluded() && ingredient.isReturned())) {
                continue;
            }
            if (maxSingle > 0 && !ingredient.isIncluded() && ingredient.getIngredientQuantity() > maxSingle) {
                return false;
            }
            count += ingredient.getIngredientQuantity();
        }
        return count >= (group.getMinIngredientsCount() != null ? group.getMinIngredientsCount() : 0)
                && (group.getMaxIngredientsCount() == null || count <= group.getMaxIngredientsCount());
    }

    // ---------------------------------------------------------------- device

    /**
     * The demo build shows demo data; its image paths are whole addresses.
     */
    public static boolean isDemo() {
        return PBLPreferencesUtils.getDemo();
    }

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isApi19Above() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Whether the app holds every runtime permission it needs on this Android version.
     */
    public static boolean isPermitted(Context context) {
        String[] permissions = isApi33Above() ? Constants.REQUIRED_PERMISSIONS_API33
                : isApi31Above() ? Constants.REQUIRED_PERMISSIONS_API31 : Constants.REQUIRED_PERMISSIONS;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isApi31Above() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public static boolean isApi33Above() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * A Novitus Next is a cash register with a built-in Android terminal.
     */
    public static boolean isNovitusNext() {
        return Build.MODEL != null && Build.MODEL.toUpperCase(Locale.ENGLISH).contains("NEXT")
                && Build.MANUFACTURER != null && Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).contains("NOVITUS");
    }

    /**
     * Whether the fiscal service app is installed next to this one.
     */
    public static boolean isObdeRaInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(OBDERA_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A code read by the device's built-in scanner, broadcast to the app: it goes the way of the
     * other barcode readers' numbers (the "data" extra, or the broadcast's only text).
     */
    public static void handleSunmiScanner(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String code = extras.getString("data");
        for (String key : extras.keySet()) {
            if (code == null && extras.get(key) instanceof String) {
                code = extras.getString(key);
            }
        }
        if (code != null && !code.trim().isEmpty()) {
            SyncDevicesInputThread.processNumber(new SyncDeviceInputContainer(code.trim(), DeviceType.barcode, null));
        }
    }

    /**
     * Sends the server, which asked for it, what the activity shows (its window drawn into a
     * bitmap).
     */
    public static void takeScreenshot(Activity activity, POSlibApp app) {
        View root = activity.getWindow().getDecorView().getRootView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screenshot));
            new ScreenshotTask(app, screenshot).start();
        }
    }

    /**
     * Once the terminal is logged in, its error reports say where they come from: the logged-in
     * account, the location, the terminal and the app version.
     */
    public static void prepareSentry(POSlibApp app) {
        io.sentry.protocol.User user = new io.sentry.protocol.User();
        Preferences preferences = Preferences.getPreferences();
        if (preferences != null) {
            user.setEmail(preferences.getLoggedUser());
        }
        user.setId(app.getLocationId());
        Sentry.setUser(user);
        Sentry.setTag("terminal_short_id", String.valueOf(POSlibApp.getTerminalShortId()));
        Sentry.setTag("app_version", String.valueOf(app.getAppVersionNumber()));
    }

    /**
     * Shows the caller window as a caller device does for an incoming call: the phone of the
     * client changed last is announced as a new call ("process_number", new_call). Nothing
     * happens when no client has a phone.
     */
    public static void showCaller(POSlibApp app) {
        Client client = ClientTableWelroRia.getFirst("active = 1 AND phone IS NOT NULL AND phone != ''", "updated_at DESC");
        if (client == null || TextUtils.isEmpty(client.getPhone())) {
            return;
        }
        Intent intent = new Intent("process_number");
        Bundle extras = new Bundle(3);
        extras.putString("bundle_number", client.getPhone());
        extras.putString("bundle_number_source", DeviceType.caller.name());
        extras.putString("bundle_number_action", ScannedBarcodeType.new_call.name());
        intent.putExtras(extras);
        app.sendBroadcast(intent);
    }

    /**
     * Opens the fiscal service app.
     */
    public static void startObdeRa(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(OBDERA_PACKAGE);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    /**
     * The round trip of one ping to host in milliseconds, as the system's ping reports it, or ""
     * when it reports none.
     */
    public static String ping(String host) throws IOException {
        Process process = new ProcessBuilder("ping", "-c", "1", "-w", "5", host).redirectErrorStream(true).start();
        Pattern time = Pattern.compile("time[=<]([0-9.]+)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = time.matcher(line);
                if (matcher.find()) {
                    return matcher.group(1);
                }
            }
        } finally {
            process.destroy();
        }
        return "";
    }

    // ---------------------------------------------------------------- threads and streams

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Names the running thread after the task, for logs and thread dumps.
     */
    public static void setThreadName(Object task) {
        Thread.currentThread().setName(task.getClass().getSimpleName());
    }

    public static void joinThread(Thread thread) {
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
        }
    }

    public static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
        }
    }
    /**
     * Tells the user when the order is worth more than its maximum price.
     */
    public static void checkMaxPriceAndShowToast(Order order, POSlibApp app) {
        if (order.getMaxPrice() != null && order.getGrossPriceTotal() > order.getMaxPrice()) {
            app.showToast(app.getString(R.string.max_price_exceeded), Toast.LENGTH_SHORT);
        }
    }

    /**
     * The regular size is stored under the name "normal" (or left empty).
     */
    public static boolean isNormalMealSize(String sizeName) {
        return sizeName == null || sizeName.trim().isEmpty() || "normal".equalsIgnoreCase(sizeName.trim());
    }
    /**
     * The next secondary order number; its count is stored in the app's preferences, where closing
     * a shift or tablet report sets it back to 0. The settings' spinners store positions: the prefix
     * (None, From 101, From 201) adds 0, 100 or 200; the count's "1 to 99" restarts after 99, its
     * None and Per shift run on until the report is closed.
     */
    public static int getSecondaryOrderNo(Context context) {
        int next = getSecondaryOrderNoWithoutPersist(context);
        getPreferences(context).edit().putInt(SECONDARY_ORDER_COUNTER, next - PBLPreferencesUtils.getSecondaryOrderNoPrefix(0) * 100).apply();
        return next;
    }

    /**
     * The number getSecondaryOrderNo would give, without taking it.
     */
    public static int getSecondaryOrderNoWithoutPersist(Context context) {
        int prefix = PBLPreferencesUtils.getSecondaryOrderNoPrefix(0) * 100;
        int mod = PBLPreferencesUtils.getSecondaryOrderNoMod(0) == 1 ? 99 : Integer.MAX_VALUE;
        return prefix + getPreferences(context).getInt(SECONDARY_ORDER_COUNTER, 0) % mod + 1;
    }

    // ---------------------------------------------------------------- clients

    /**
     * The client of an order as screens and printers show it: name and phone number, joined with
     * ", " (the phone of the linked client when the order's copy has none); null when neither is
     * known. The address is shown apart from it.
     */
    public static String getClientInfo(OrderClient orderClient, Context context) {
        if (orderClient == null) {
            return null;
        }
        StringBuilder info = new StringBuilder();
        if (orderClient.hasName() && !orderClient.getName().trim().isEmpty()) {
            info.append(orderClient.getName().trim());
        }
        String phone = orderClient.hasPhone() ? orderClient.getPhone()
                : orderClient.getClient() != null ? orderClient.getClient().getPhone() : null;
        if (!TextUtils.isEmpty(phone) && !phone.trim().isEmpty()) {
            if (info.length() > 0) {
                info.append(", ");
            }
            info.append(phone.trim());
        }
        return info.length() > 0 ? info.toString() : null;
    }

    /**
     * getClientInfo in the characters the fiscal and kitchen printers can print.
     */
    public static String getSanitizedClientInfo(OrderClient orderClient, Context context) {
        String info = getClientInfo(orderClient, context);
        return info != null ? PBLStringUtils.sanitizeFiscalWithCyrillic(info) : null;
    }

    // ---------------------------------------------------------------- menu

    /**
     * A group can be filled as configured when its options, each taken the most times allowed,
     * reach the group's minimum; an unset limit leaves it correct.
     */
    public static boolean isCorrectGroup(IngredientGroupsItem ingredientsItem, List<Ingredient> ingredients) {
        return isCorrectGroup(ingredientsItem, ingredients.size());
    }

    public static boolean isCorrectAbstractGroup(IngredientGroupsItem ingredientsItem, List<AbstractGroupedIngredient> ingredients) {
        return isCorrectGroup(ingredientsItem, ingredients.size());
    }

    private static boolean isCorrectGroup(IngredientGroupsItem ingredientsItem, int optionCount) {
        Integer min = ingredientsItem.getMinIngredientsCount();
        Integer maxSingle = ingredientsItem.getMaxSingleIngredientsCount();
        return min == null || maxSingle == null || (long) optionCount * maxSingle >= min;
    }

    // ---------------------------------------------------------------- sending orders

    /**
     * What the printers are told when an order is sent: the kitchen gets its new, changed and
     * (withdrawn: removed or reprinted) items, a delivery order its delivery note when
     * printDelivery, and the short number slip is printed when printShortNo.
     */
    public static Runnable getNotifyKitchenRunnable(final Order order, final boolean withdrawn, final boolean printDelivery,
                                                    final boolean printShortNo, final POSlibApp app) {
        return () -> {
            if (withdrawn || order.isKitchenNeeded()) {
                PBLPrinterUtils.sendNotifyKitchenIntents(app, order);
            }
            if (printDelivery && order.getTarget() == Target.delivery && !order.isDeliveryPrinted()) {
                PBLPrinterUtils.sendNotifyDeliveryIntents(app, order);
            }
            if (printShortNo) {
                PBLPrinterUtils.sendPrintOrderShortNo(app, order);
            }
        };
    }

    public static void sendOrderThread(Order order, SendOrderType sendOrderType, Date sendDate, RunnableHolder runnableHolder,
                                       boolean sendAction, BaseOrderActivityInterface activity, POSlibApp app) {
        sendOrderThread(order, sendOrderType, sendDate, runnableHolder, sendAction, true, activity, app);
    }

    /**
     * Saves and sends an order off the main thread: an order this call stores as held that has no
     * number yet is numbered first (numberOrder); when sendAction the order is stored at
     * sendDate (callers that pass false have stored it), then the pre-runnables print (unless
     * printOrder is false, as when an order is split), then every device of the local network
     * gets the order with its type, and the screens hear that it changed. While this runs the
     * order counts as being saved, so a pull does not overwrite it.
     */
    public static void sendOrderThread(final Order order, final SendOrderType sendOrderType, final Date sendDate,
                                       final RunnableHolder runnableHolder, final boolean sendAction, final boolean printOrder,
                                       final BaseOrderActivityInterface activity, final POSlibApp app) {
        if (sendAction && sendOrderType == SendOrderType.HELD && order.getOrderNo() == -1) {
            numberOrder(order, sendDate, app);
        }
        app.setSaving(order.getId(), true);
        app.getThreadPoolExecutor().execute(() -> {
            try {
                if (sendAction) {
                    PBLDbUtils.persistOrder(order, sendDate);
                }
                if (printOrder && runnableHolder != null) {
                    runnableHolder.executePreRunnables();
                }
                List<BistroDevice> devices = app.getConnectedToNetworkDevices();
                if (devices != null) {
                    for (BistroDevice device : devices) {
                        SyncDeviceSignalingThread.getExecutor().execute(
                                new SendOrderThread(new OrderJSONHelper(order), sendOrderType, device, app));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            } finally {
                app.setSaving(order.getId(), false);
                app.orderChanged(order.getId(), null);
                app.sendBroadcast(new Intent("action_reload_open_orders"));
            }
        });
    }

    /**
     * Gives an order still without them this terminal's next order number (with its created time),
     * a barcode and a short number.
     */
    public static void numberOrder(Order order, Date date, POSlibApp app) {
        if (order.getOrderNo() == -1) {
            order.setOrderNo(PBLDbUtils.getOrderNo());
            order.setCreatedAt(order.getFirstOrderItemDate(date));
        }
        if (order.getBarcode() == null) {
            order.generateOrderBarcode(app);
        }
        if (order.getSecondaryOrderNo() == -1) {
            order.setSecondaryOrderNo(app);
        }
    }

    // ---------------------------------------------------------------- payments

    /**
     * Records a payment of the order as the payment screen settled it (method, amount, change,
     * tip, the terminal's transaction, the loyalty card that paid), by the cashier; a payment that
     * pays the order off makes it paid (deposited for a deposit) with its payment time, and gives an
     * order still without them this terminal's next order number, a barcode and a short number. The order
     * is then stored, sent and printed (persistPayment). False when there is nothing to record.
     */
    public static boolean onPaymentTypeSelected(Order order, User cashier, PaymentSettings paymentSettings,
                                                BaseOrderActivityInterface activity) {
        if (order == null || paymentSettings == null || paymentSettings.getPaymentMethod() == null) {
            return false;
        }
        POSlibApp app = activity.getApp();
        Date date = PBLDateUtils.getDate();
        if (cashier != null) {
            if (order.getUser() == null) {
                order.setUser(cashier);
            }
            if (order.getCashier() == null) {
                order.setCashier(cashier);
            }
        }
        PaymentMethod paymentMethod = paymentSettings.getPaymentMethod();
        Payment payment = new Payment();
        payment.setId(paymentSettings.getPaymentId() != null ? paymentSettings.getPaymentId() : UUID.randomUUID());
        payment.setCreatedAt(date);
        payment.setPaymentType(paymentMethod.getType());
        payment.setCurrencyFactor(paymentMethod.getCurrencyFactor());
        payment.setReceiptType(paymentMethod.getReceiptType());
        payment.setMethod(paymentMethod);
        payment.setMethodName(paymentMethod.getName());
        payment.setDepletionType(paymentMethod.getDepletionType());
        payment.setOrder(order);
        payment.setCashier(cashier != null ? cashier : order.getCashier());
        payment.setTerminalShortId(POSlibApp.getTerminalShortId());
        payment.setAmount(paymentSettings.getAmount().setScale(2, RoundingMode.HALF_UP).doubleValue());
        payment.setChange(paymentSettings.getChange().setScale(2, RoundingMode.HALF_UP).doubleValue());
        payment.setSubtotalAmount(paymentSettings.getAmount().subtract(paymentSettings.getChange(), MathContext.DECIMAL64)
                .setScale(2, RoundingMode.HALF_UP).doubleValue());
        payment.setTipAmount(paymentSettings.getTip());
        payment.setLoyaltyCard(paymentSettings.getLoyaltyCard());
        payment.setDeposit(paymentSettings.isDeposit());
        payment.setStatus(paymentSettings.isDeposit() ? Status.deposit : Status.paid);
        if (paymentSettings.getPaymentTerminalInfo() != null) {
            payment.setPaymaxInfo(paymentSettings.getPaymentTerminalInfo());
        }
        order.setSynced(false);
        order.getPayments().add(payment);
        Order depositOrder = null;
        if (paymentSettings.isFullPayment()) {
            order.refreshPaidAt(date);
            order.propagatePaidAt(date);
            order.propagateStatus(paymentSettings.isDeposit() ? Status.deposit : Status.paid);
            Calc.calculateOrder(order);
            depositOrder = ServiceChargeHelper.processOrderOnPayment(order, app);
            numberOrder(order, date, app);
        } else {
            Calc.calculateOrder(order);
        }
        persistPayment(paymentSettings, order, depositOrder, activity);
        return true;
    }

    /**
     * Stores and sends an order after a payment (to the other devices as a payment once it is paid
     * off, else as held). Once it is paid off the printers get what comes after payment: the trial
     * printout for a trial order, else the deposit confirmation for a deposit or the receipt or
     * invoice (and its copy when asked); the kitchen its order, the delivery note and the short
     * number when they are printed after payment. Refundable deposits split off at payment
     * (depositOrder) go as an order of their own.
     */
    public static void persistPayment(final PaymentSettings paymentSettings, final Order order, final Order depositOrder,
                                      BaseOrderActivityInterface activity) {
        final POSlibApp app = activity.getApp();
        Date date = PBLDateUtils.getDate();
        RunnableHolder holder = new RunnableHolder();
        if (paymentSettings.isFullPayment()) {
            holder.addPreRunnables(() -> {
                if (paymentSettings.isTrial()) {
                    PBLPrinterUtils.sendPrintOrderTrialIntents(app, order, order.getCashier());
                } else if (paymentSettings.isDeposit()) {
                    PBLPrinterUtils.sendPrintDepositConfirmationIntents(app, order,
                            PBLDbUtils.getInvoiceSettings(app.getCurrentLocation()), paymentSettings.isDepositCopy());
                } else {
                    PBLPrinterUtils.printInvoiceOrReceipt(app, order, paymentSettings.isInvoiceCopy());
                }
            }, getNotifyKitchenRunnable(order, false, PBLPreferencesUtils.isPrintDeliveryAfterPay(),
                    PBLPrinterUtils.printShortNoAfterPay(order), app));
        }
        sendOrderThread(order, paymentSettings.isFullPayment() ? SendOrderType.PAYMENT : SendOrderType.HELD, date, holder,
                true, activity, app);
        if (depositOrder != null) {
            sendOrderThread(depositOrder, SendOrderType.PAYMENT, date,
                    new RunnableHolder().addPreRunnables(() -> PBLPrinterUtils.sendPrintRefundableDeposit(app, depositOrder)),
                    true, activity, app);
        }
    }

    // ---------------------------------------------------------------- user notifications

    /**
     * Toasts about other devices and the notification state for the cashier belong to the
     * cashier modules (terminal and terminal mini).
     */
    public static boolean isModuleForSyncToast() {
        Preferences preferences = Preferences.getPreferences();
        Integer module = preferences != null ? preferences.getModule() : null;
        return module != null && (module == Module.terminal.getIndex() || module == Module.terminal_mini.getIndex());
    }

    /**
     * The notification state after a new notification arrived: yours when it is meant for the
     * current cashier, others when it is for everybody, unchanged when it is not for the cashier
     * (or there is none); yours stays until the cashier has read it.
     */
    public static NotificationState checkNotificationState(POSlibApp app, UserNotification notification) {
        NotificationState current = app.getNotificationState() != null ? app.getNotificationState() : NotificationState.none;
        User cashier = app.getCurrentCashier();
        if (cashier == null || notification == null || Boolean.FALSE.equals(notification.isActive())) {
            return current;
        }
        NotificationState state = getNotificationState(cashier, notification.getType(), notification.getChannel(),
                notification.getSenderUser() != null ? notification.getSenderUser().getId().toString() : null,
                notification.getReceiverUserId() != null ? notification.getReceiverUserId().toString() : null);
        return state.ordinal() > current.ordinal() ? state : current;
    }

    /**
     * Works the notification state of a user out again from the notifications they have not
     * read (those newer than the user's read time of their channel), stores it in the app and
     * tells the screen that shows it; withInfo lets the screen tell the user about it.
     */
    public static void checkNotificationStateForUser(POSlibApp app, User user, boolean withInfo) {
        NotificationState state = NotificationState.none;
        if (user != null && user.getId() != null) {
            String userId = user.getId().toString();
            try (Cursor cursor = WelroRiaDatabaseHelper.getDB().rawQuery("SELECT n.notification_type, n.channel, n.sender_user_id, "
                    + "n.receiver_user_id FROM user_notifications n WHERE n.active=1 AND n.created_at > IFNULL((SELECT MAX(t.read_at) "
                    + "FROM user_notification_timestamps t WHERE t.active=1 AND t.user_id=? AND t.channel=n.channel), 0)",
                    new String[]{userId})) {
                while (cursor.moveToNext() && state != NotificationState.yours) {
                    UserNotification.UserAlertType type = null;
                    try {
                        type = cursor.getString(0) != null ? UserNotification.UserAlertType.valueOf(cursor.getString(0)) : null;
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, e.toString());
                    }
                    NotificationState rowState = getNotificationState(user, type, cursor.getString(1), cursor.getString(2), cursor.getString(3));
                    if (rowState.ordinal() > state.ordinal()) {
                        state = rowState;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
            }
        }
        app.setNotificationState(state);
        if (app.getOnNotificationChangeState() != null) {
            app.getOnNotificationChangeState().onNotificationState(state, withInfo);
        }
    }

    /**
     * What one notification means to a user, by the rules of the chat's channel counts: printer
     * and authorization entries, the user's own messages, private chats of others and entries
     * addressed to another user count for nothing; entries addressed to the user, their private
     * chats and the kitchen's answers to what they sent are theirs; the rest are for everybody.
     */
    private static NotificationState getNotificationState(User user, UserNotification.UserAlertType type, String channel,
                                                          String senderId, String receiverId) {
        String userId = user.getId().toString();
        boolean general = "notifications".equals(channel) || "online_notifications".equals(channel) || "reservations".equals(channel);
        if (type == UserNotification.UserAlertType.printer || type == UserNotification.UserAlertType.authorization
                || (!general && userId.equals(senderId))
                || (receiverId != null && !receiverId.equals(userId))) {
            return NotificationState.none;
        }
        if (userId.equals(receiverId)) {
            return NotificationState.yours;
        }
        if ("notifications".equals(channel) && type == UserNotification.UserAlertType.kitchen) {
            return userId.equals(senderId) ? NotificationState.yours : NotificationState.none;
        }
        if (channel != null && channel.startsWith("user_") && !channel.startsWith("user_role_")) {
            return channel.contains(userId) ? NotificationState.yours : NotificationState.none;
        }
        return NotificationState.others;
    }

    /**
     * Records an authorization: user `to` allowed cashier `from` the action sobjectFn on the
     * subject permissionName (as the permissions name them); details, when given, is the text
     * shown for it. The entry goes to the authorizations of the chat through the sync.
     */
    public static void generateAuthorizationUserNotification(POSlibApp app, User from, User to, String sobjectFn,
                                                             String permissionName, String details) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("action", sobjectFn);
            payload.put("subject", permissionName);
            if (from != null) {
                payload.put("cashier_id", from.getId().toString());
                payload.put("cashier_name", from.getFullNameOrEmail());
            }
            UserNotification notification = new UserNotification();
            notification.setType(UserNotification.UserAlertType.authorization);
            notification.setChannel("authorizations");
            notification.setSenderUser(to);
            notification.setMessage(details);
            notification.setPayload(payload.toString());
            notification.rewriteFromPayload();
            notification.persistWithTime(PBLDateUtils.getDate());
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * The chat entry for an incomplete cart taken from UpMenu: an online order of the client
     * (user), addressed to the cashier, which the cashier has to finish by hand.
     */
    public static void generateCartUpMenuNotification(POSlibApp app, User cashier, User user, Cart cart) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("target", cart.getTarget() != null ? cart.getTarget().name() : Target.delivery.name());
            payload.put("requested_at", AbstractBean.getDateFormat().format(cart.getSafePredictedDate()));
            payload.put("user_name", getUserFullName(user));
            payload.put("event", CallWaiterType.upmenu.name());
            payload.put("cart_id", cart.getId().toString());
            persistUpMenuNotification(app, cashier, user, cart.getId(), UserNotification.UserAlertType.public_api,
                    "online_notifications", payload);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * The chat entry for a reservation taken from UpMenu, in the reservations channel.
     */
    public static void generateReservationUpMenuNotification(POSlibApp app, User cashier, User user, DirectReservation reservation) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("guests_count", reservation.getGuestsCount() != null ? reservation.getGuestsCount() : 0);
            payload.put("starts_at", UserNotification.UTC_FORMAT.format(reservation.getRequestedAt() != null
                    ? reservation.getRequestedAt() : PBLDateUtils.getDate()));
            payload.put("client_name", getUserFullName(user));
            if (reservation.getStatus() == CartStatus.pending || reservation.getStatus() == CartStatus.rejected) {
                payload.put("status", reservation.getStatus().name());
            }
            if (!TextUtils.isEmpty(reservation.getNote())) {
                payload.put("comment", reservation.getNote());
            }
            payload.put("reservation_id", reservation.getId().toString());
            persistUpMenuNotification(app, cashier, user, reservation.getId(),
                    UserNotification.UserAlertType.reservation, "reservations", payload);
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    private static void persistUpMenuNotification(POSlibApp app, User cashier, User user, UUID contentId,
                                                  UserNotification.UserAlertType type, String channel, JSONObject payload) {
        UserNotification notification = new UserNotification();
        notification.setType(type);
        notification.setChannel(channel);
        notification.setSource(PushableAbstractBean.Source.upmenu);
        notification.setSenderUser(user);
        notification.setReceiverUserId(cashier != null ? cashier.getId() : null);
        notification.setContentId(contentId);
        notification.setPayload(payload.toString());
        notification.persistWithTime(PBLDateUtils.getDate());

        Intent intent = new Intent("action_sync_new_user_alerts");
        intent.putExtra("bundle_user_notifications", new JSONArray().put(notification.getId().toString()).toString());
        app.sendBroadcast(intent);
        app.setNotificationState(checkNotificationState(app, notification));
    }
}
