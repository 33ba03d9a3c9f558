package org.velterix.galmelor.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.sync.Synchronizer;
import com.galmelor.poslib.tasks.LoadUsersTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;

import standin.backend.BackendServer;
import standin.backend.BackendStore;

/**
 * A user's session for screen tests: the stand-in back-end on a free port of 127.0.0.1, the sign-in
 * from the launcher (terms, login form, location) up to the module screen, and the next screens
 * started from the intents the app asked for.
 */
public class PosSession {

    public final BackendServer backend;
    public final GalmelorApplication app;

    public PosSession() throws Exception {
        backend = new BackendServer(0, BackendStore.load(Paths.get("stubs/backend/seed.json")));
        backend.start();
        app = (GalmelorApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    public void stop() {
        // the sync thread is static state of the app: stopped as at logout, it leaves the next test alone
        app.sendBroadcast(new Intent("stop_syncing"));
        idle();
        endSyncThreads();
        endUserLoads();
        backend.stop();
        BistroDatabaseHelper.release();
        Preferences.removePreferences();
    }

    /**
     * "stop_syncing" only marks the sync service stopped (later, on the receiver's executor); a
     * SyncThread sees it after its cycle (a push and pull on Synchronizer's executor) and the wait
     * that follows (up to a minute). Meanwhile it still opens the static database helper: after
     * release() it reopens the finished test's database, which the next test's app then keeps
     * (its launcher finds the stored login). Each is woken until it has ended, then the push it
     * left is waited for.
     */
    private static void endSyncThreads() {
        try {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (int i = 0; i < 600 && thread.isAlive() && thread.getName().equals("com.galmelor.poslib.sync.SyncThread"); i++) {
                    thread.interrupt();
                    thread.join(100);
                }
                assertFalse("a sync thread still runs", thread.isAlive() && thread.getName().equals("com.galmelor.poslib.sync.SyncThread"));
            }
            Synchronizer.getExecutor().submit(() -> { }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A screen's LoadUsersTask (a thread) posts its users to the main looper when done; one that ends
     * after the test would run on the next test's looper, laying out this test's screens there
     * before that test has its application. Each is awaited and its result delivered here.
     */
    private static void endUserLoads() {
        try {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof LoadUsersTask) {
                    thread.join(60_000);
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The launcher, the terms, the login form and the first location: ends on the module screen. */
    public LoginActivity signIn() throws Exception {
        LoginActivity activity = chooseFirstLocation("owner@example.com", "secret123");
        waitFor(() -> activity.findViewById(R.id.button_selection_menu) != null);
        return activity;
    }

    /** Builds (create, start, resume) the screen that {@code from} started last; checks its class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Draws a screen (or a dialog's window) into a PNG outside the repo; needs @GraphicsMode(NATIVE). */
    public static File snapshot(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(Math.max(root.getWidth(), 1280), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(root.getHeight(), 800), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return save(bitmap, name);
    }

    private static File save(Bitmap bitmap, String name) throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "galmelor-shots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static File snapshot(Activity activity, String name) throws Exception {
        return snapshot(activity.getWindow().getDecorView(), name);
    }

    /**
     * A dialog's window at its own size over grey (the screen behind it), so that a narrow or
     * see-through dialog shows as it is (drawn at a screen's size, every dialog looked wide).
     */
    public static File snapshot(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            return snapshot(root, name);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GRAY);
        root.draw(canvas);
        return save(bitmap, name);
    }

    /** From the module screen that {@link #signIn()} ends on: "Selection menu" opens the order screen. */
    public static ComposeOrderActivity openTerminal(LoginActivity login) {
        login.findViewById(R.id.button_selection_menu).performClick();
        return next(login, ComposeOrderActivity.class);
    }

    /**
     * The cashier lock that {@code from} opened for a result: picks Olga when the lock lists the
     * users, types the PIN and presses OK. When the lock accepts the PIN, its result goes back to
     * {@code from}; otherwise the lock stays open (use {@link #enterPin} to try again).
     */
    public static LockPatternActivity unlock(Activity from, String pin) {
        // the started-for-result list also holds the plain starts before it (requestCode -1)
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
            assertNotNull("no cashier lock started from " + from.getClass().getSimpleName(), started);
        } while (started.requestCode < 0);
        Intent intent = started.intent;
        assertEquals(LockPatternActivity.class.getName(), intent.getComponent().getClassName());
        LockPatternActivity lock = Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
        idle();
        if (lock.usersListLayout.getVisibility() == View.VISIBLE) {
            ListView users = lock.usersListView;
            for (int i = 0; i < users.getCount(); i++) {
                if ("Olga".equals(((User) users.getItemAtPosition(i)).getName())) {
                    shadowOf(users).performItemClick(i);
                }
            }
        }
        enterPin(from, lock, pin);
        return lock;
    }

    /** Types the PIN into the lock and presses OK; an accepted PIN's result goes back to {@code from}. */
    public static boolean enterPin(Activity from, LockPatternActivity lock, String pin) {
        ((EditText) lock.findViewById(R.id.view_lock_pin)).setText(pin);
        lock.findViewById(R.id.ok_button).performClick();
        idle();
        if (!lock.isFinishing()) {
            return false;
        }
        shadowOf(from).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        idle();
        return true;
    }

    /**
     * Creates the content providers the manifest declares, as Android does when the app's process
     * starts (Robolectric creates one only on the first query of its authority, and
     * BistroContentProvider names its URIs in onCreate).
     */
    @SuppressWarnings("unchecked")
    public void startProviders() throws Exception {
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    /**
     * Signs in as a seeded account whose role names a default module: the launcher, the terms, the
     * login form and the first location; ends when the login screen has started that module's screen
     * (take it with {@link #next}).
     */
    public LoginActivity signInWithModule(String email, String password) throws Exception {
        LoginActivity activity = chooseFirstLocation(email, password);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /** The launcher, the terms (when they show), the login form, then the first location is tapped. */
    public LoginActivity chooseFirstLocation(String email, String password) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        DialogFragment terms = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TermsDialogFragment");
        if (terms != null) {
            View termsView = terms.requireView();
            termsView.findViewById(R.id.switch_data_types).performClick();
            termsView.findViewById(R.id.switch_permission).performClick();
            termsView.findViewById(R.id.switch_regulations).performClick();
            termsView.findViewById(R.id.agree).performClick();
            idle();
        }
        PBLPreferencesUtils.putURLServer(backend.getUrl());
        ((EditText) activity.findViewById(R.id.edittext_username)).setText(email);
        ((EditText) activity.findViewById(R.id.edittext_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        waitFor(() -> activity.findViewById(R.id.list_locations) != null
                && ((ListView) activity.findViewById(R.id.list_locations)).getCount() > 0);
        shadowOf((ListView) activity.findViewById(R.id.list_locations)).performItemClick(0);
        return activity;
    }

    /** {@link #signInWithModule} with the seed's password. */
    public LoginActivity signInAs(String email) throws Exception {
        return signInWithModule(email, "secret123");
    }

    /**
     * Goes on as another device of the same location (the pickup board at the counter, say): the
     * sync of this one stops (as at logout) and its data goes as on a fresh install (database, stored
     * login, users and cashier); the stand-in back-end keeps its store. Sign in again after it.
     */
    public void otherDevice() {
        app.sendBroadcast(new Intent("stop_syncing"));
        idle();
        endSyncThreads();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens this device started are behind it
        }
        app.removeUserData();
        BistroDatabaseHelper.deleteDatabase(app);
    }

    /** Taps the category, then the item of that name in the order screen's menu grid. */
    public static void tapItem(ComposeOrderActivity order, int category, String name) throws Exception {
        GridView items = grid(order, category, name);
        int position = position(items, name);
        // a tap on a grid cell reaches the grid's item click listener this way
        items.performItemClick(items.getChildAt(position - items.getFirstVisiblePosition()), position, items.getItemIdAtPosition(position));
        idle();
    }

    /** Taps the category, then holds the item of that name: a press past the long-press time, which the grid turns into its item long click. */
    public static void holdItem(ComposeOrderActivity order, int category, String name) throws Exception {
        GridView items = grid(order, category, name);
        // a frame first: the grid lays out the category's cells (a press on data changed since its last layout makes no long press)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View cell = items.getChildAt(position(items, name) - items.getFirstVisiblePosition());
        press(items, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
    }

    /** A finger held on the view at (x, y), in its own coordinates, past the long-press time, then lifted. */
    public static void press(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The order screen's menu grid once the category's tap shows the item of that name. */
    private static GridView grid(ComposeOrderActivity order, int category, String name) throws Exception {
        ListView categories = order.findViewById(R.id.display_menu_list_categories);
        waitFor(() -> categories.getCount() > category);
        shadowOf(categories).performItemClick(category);
        GridView items = order.findViewById(R.id.display_menu_list_items);
        waitFor(() -> position(items, name) >= 0);
        return items;
    }

    /** {@link #tapItem} in the first category, then waits for its line: one more than the open order had before. */
    public static void addItem(ComposeOrderActivity order, String name) throws Exception {
        int before = lines(order);
        tapItem(order, 0, name);
        waitFor(() -> lines(order) == before + 1);
    }

    private static int lines(ComposeOrderActivity order) {
        return order.getCurrentOrder() == null || order.getCurrentOrder().getStatus() != Status.open
                ? 0 : order.getCurrentOrder().getOrderItems(true).size();
    }

    /** Hold on the order screen (the cashier's PIN when asked); waits for the next, empty order. */
    public static void hold(ComposeOrderActivity order) throws Exception {
        order.findViewById(R.id.button_hold).performClick();
        waitFor(() -> {
            pinWhenAsked(order);
            return order.getCurrentOrder().getOrderItems(true).isEmpty();
        });
    }

    /** The cashier's PIN 1234, when the screen asks for it. */
    public static void pinWhenAsked(Activity from) {
        ShadowActivity.IntentForResult lock = shadowOf(from).peekNextStartedActivityForResult();
        if (lock != null && LockPatternActivity.class.getName().equals(lock.intent.getComponent().getClassName())) {
            unlock(from, "1234");
        }
    }

    /** The position of the item of this name in the order screen's menu grid, -1 if it shows none. */
    public static int position(GridView items, String name) {
        for (int i = 0; i < items.getCount(); i++) {
            Cursor row = (Cursor) items.getItemAtPosition(i);
            if (name.equals(row.getString(row.getColumnIndex("name")))) {
                return i;
            }
        }
        return -1;
    }

    /** Android runs the sync service the order screen started; Robolectric needs it handed over. Returns it. */
    public com.galmelor.poslib.sync.SyncService runSyncService() {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
            assertNotNull("no sync service started", started);
        } while (!com.galmelor.poslib.sync.SyncService.class.getName().equals(started.getComponent().getClassName()));
        com.galmelor.poslib.sync.SyncService sync = Robolectric.buildService(com.galmelor.poslib.sync.SyncService.class, started).create().get();
        sync.onStartCommand(started, 0, 1);
        return sync;
    }

    /** Waits until the back-end holds what was pushed, then for the end of a sync round after it: its pull brings what the back-end made of it. */
    public void syncRoundAfter(BooleanSupplier pushed) throws InterruptedException {
        waitFor(pushed);
        Date after = PBLDateUtils.getDate();
        waitFor(() -> app.getLastSync() != null && app.getLastSync().after(after));
    }

    /** Every text shown under the view. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Hands a finished screen's result back to the screen that started it, as Android does. */
    public static void returnResult(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The colour drawn under a view: its own background's (the state shown) or, without one, the nearest parent's. */
    public static int under(View view) {
        while (view.getBackground() == null) {
            view = (View) view.getParent();
        }
        Drawable drawn = view.getBackground().getCurrent();
        return drawn instanceof ColorDrawable ? ((ColorDrawable) drawn).getColor() : ((GradientDrawable) drawn).getColor().getDefaultColor();
    }

    /** How a shown text's colour, laid over what is drawn under it, stands against that. */
    public static double contrast(TextView text) {
        int under = under(text), colour = text.getCurrentTextColor();
        float a = Color.alpha(colour) / 255f;
        int drawn = Color.rgb(Math.round(Color.red(colour) * a + Color.red(under) * (1 - a)),
                Math.round(Color.green(colour) * a + Color.green(under) * (1 - a)), Math.round(Color.blue(colour) * a + Color.blue(under) * (1 - a)));
        return org.velterix.galmelor.activities.orderactivities.emenu.EmenuMenuTest.contrast(under, drawn);
    }
}
