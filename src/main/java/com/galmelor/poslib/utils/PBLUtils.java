package com.galmelor.poslib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.interfaces.OnNotMainThreadSaveInterface;

import java.io.Closeable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared helpers: money rounding, dates as shown, module switches, threads and streams.
 */
public class PBLUtils {

    public static final String TAG = PBLUtils.class.getSimpleName();

    /**
     * The package of the fiscal service app the ObdeRa printers are driven through.
     */
    public static final String OBDERA_PACKAGE = "pl.obdera.fiscal";

    public static final String SECONDARY_ORDER_COUNTER = "pref_secondary_order_counter";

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
     * The UUID in the given column of the cursor's current row, or null.
     */
    public static UUID findId(Cursor cursor, int columnIndex) {
        String id = cursor.getString(columnIndex);
        return id != null ? UUID.fromString(id) : null;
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

    // ---------------------------------------------------------------- device

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isApi19Above() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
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
     * The next secondary order number, stored as the last one given: counts from prefix + 1 and
     * starts again after mod numbers (defaults 0 and 100).
     */
    public static int getSecondaryOrderNo(Context context) {
        int next = getSecondaryOrderNoWithoutPersist(context);
        PBLStorageUtils.putKey(PBLStorageUtils.SETTINGS_FILE, SECONDARY_ORDER_COUNTER, String.valueOf(next));
        return next;
    }

    /**
     * The number getSecondaryOrderNo would give, without taking it.
     */
    public static int getSecondaryOrderNoWithoutPersist(Context context) {
        int prefix = PBLPreferencesUtils.getSecondaryOrderNoPrefix(0);
        int mod = Math.max(1, PBLPreferencesUtils.getSecondaryOrderNoMod(100));
        int last = PBLStorageUtils.getIntValueForKeyWithDefault(PBLStorageUtils.SETTINGS_FILE, SECONDARY_ORDER_COUNTER, prefix);
        return prefix + ((last - prefix) % mod + mod) % mod + 1 > prefix + mod ? prefix + 1 : prefix + ((last - prefix) % mod + mod) % mod + 1;
    }
}
