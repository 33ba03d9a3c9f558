package com.galmelor.poslib.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.Configuration;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.interfaces.OnInitialSyncCompleteListener;
import com.galmelor.poslib.interfaces.OnPullCompleted;
import com.galmelor.poslib.interfaces.OnSyncingListener;
import com.galmelor.poslib.sync.SyncException;
import com.galmelor.poslib.sync.SyncPullTask;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.welroria.WelroRiaDatabaseHelper;

public abstract class AbstractSyncTask extends Thread implements OnPullCompleted {

    public static final String TAG = AbstractSyncTask.class.getName();

    public final POSlibApp app;
    public final boolean recreateDatabase;
    public final OnSyncingListener listener;
    /**
     * Cleared by markError or by any exception in run; once it is false, the wait loop stops, no
     * further pulls are submitted and run reports failure.
     */
    public final AtomicBoolean running = new AtomicBoolean(true);
    /**
     * Pulls submitted but not yet confirmed by markFinished; both startSync methods increment it
     * before submitting.
     */
    public final AtomicInteger pendingTasks = new AtomicInteger(0);
    public final AtomicInteger publishedProgress = new AtomicInteger(0);
    /**
     * maxProgressTotal sums every publishMax value. finishedCount rises once per
     * addExpectedProgress call. expectedCount counts the pulls started by startSyncCountThread.
     * When the two counts match, the summed max goes to the listener and percent updates start to
     * pass.
     */
    public final AtomicInteger maxProgressTotal = new AtomicInteger(0);
    public final AtomicInteger finishedCount = new AtomicInteger(0);
    public final AtomicInteger expectedCount = new AtomicInteger(0);
    public final Handler mainHandler;
    public final ExecutorService executor;
    public final boolean allTables;

    public AbstractSyncTask(POSlibApp app, boolean recreateDatabase, OnSyncingListener listener, boolean allTables) {
        super();
        this.app = app;
        this.recreateDatabase = recreateDatabase;
        this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
        this.allTables = allTables;
        // The pool has 12 threads when every table gets its own job and 4 when tables are grouped;
        // its queue is unbounded, so extra jobs wait for a free thread.
        executor = Executors.newFixedThreadPool(allTables ? 12 : 4);
    }

    private boolean hasPendingTasks() {
        // Returns false as soon as running is cleared, so an error ends the wait even while other
        // pulls are still executing.
        return running.get() && pendingTasks.get() > 0;
    }

    private void markRunning() {
        listener.setRunning(true);
    }

    /**
     * Reached on the main thread through postInitialSyncComplete; it reports the status first and
     * only then clears the listener's running flag.
     */
    public final void notifySyncComplete(OnInitialSyncCompleteListener.SyncStatus status) {
        listener.onInitialSyncComplete(status);
        listener.setRunning(false);
    }

    public final void updateProgress(int percent) {
        listener.onPercentUpdate(percent);
        listener.onProgressBarUpdate(percent);
    }

    /**
     * Runs on the main thread because publishMax posts it, so the calls run one at a time in
     * posting order. Example: with expectedCount 3 and publishMax values 100, 50 and 20, the third
     * call makes finishedCount 3 and passes 170 to setMaxprogress.
     */
    public final void addExpectedProgress(int value) {
        maxProgressTotal.addAndGet(value);

        if (finishedCount.incrementAndGet() == expectedCount.get()) {
            listener.setMaxprogress(maxProgressTotal.get());
        }
    }

    public final void postInitialSyncComplete(final OnInitialSyncCompleteListener.SyncStatus syncStatus) {
        mainHandler.post(() -> notifySyncComplete(syncStatus));
    }

    @Override
    public boolean isSyncing() {
        return running.get();
    }

    @Override
    public void markError(String error) {
        running.set(false);
        Log.d(getClass().getSimpleName(), "Mark Error: " + error);
    }

    @Override
    public void markFinished(String table) {
        int pending = pendingTasks.decrementAndGet();
        Log.d(getClass().getSimpleName(), "Marked finish: " + table
                + ", currently working: " + pending + " tasks");
    }

    public void onProgressUpdate(int percent) {
        // Percent updates are dropped until every expected max has arrived, so the listener never
        // gets a percent before its max. publishedProgress still accumulates, so the first value
        // shown includes the earlier increments.
        if (finishedCount.get() == expectedCount.get()) {
            mainHandler.post(() -> updateProgress(percent));
        }
    }

    @Override
    public void publish(int value) {
        onProgressUpdate(publishedProgress.addAndGet(value));
    }

    @Override
    public void publishMax(int value) {
        mainHandler.post(() -> addExpectedProgress(value));
    }

    @Override
    public void run() {
        // The listener's running flag is set directly from this worker thread, before any pull is
        // submitted.
        markRunning();
        PBLUtils.setThreadName(this);

        try {
            long startNs = System.nanoTime();
            BistroDatabaseHelper dbHelper = PBLUtils.getDbHelper(app);
            // Recreation must come before setUpPragma and before any pull is submitted, so no job
            // writes to the old database.
            if (recreateDatabase) {
                dbHelper.recreateDatabase(WelroRiaDatabaseHelper.getDB());
            }

            dbHelper.setUpPragma();

            // With allTables, each PULLABLE_TABLES entry becomes its own counted pull, labelled
            // with its table name and starting at stamp 0.
            if (allTables) {
                for (String table : Configuration.PULLABLE_TABLES) {
                    Map<String, Long> tableStamps = new HashMap<>();
                    tableStamps.put(table, 0L);
                    startSyncCountThread(tableStamps, table);
                }
            } else {
                Map<String, Long> foreignTables = new HashMap<>();
                foreignTables.put("refund_settings", 0L);
                foreignTables.put("refund_reasons", 0L);
                foreignTables.put("discounts", 0L);
                foreignTables.put("payment_methods", 0L);
                foreignTables.put("slides", 0L);
                foreignTables.put("presentations", 0L);
                foreignTables.put("presentation_channels", 0L);
                foreignTables.put("presentation_channels_presentations", 0L);

                Map<String, Long> smallTables = new HashMap<>();
                smallTables.put("businesses", 0L);
                smallTables.put("locations", 0L);
                smallTables.put("disabled_modules", 0L);
                smallTables.put("client_groups", 0L);
                smallTables.put("taxes", 0L);
                smallTables.put("bank_accounts", 0L);
                smallTables.put("android_versions", 0L);
                smallTables.put("loyalty_card_thresholds", 0L);
                smallTables.put("loyalty_card_types", 0L);

                Map<String, Long> invoices = new HashMap<>();
                invoices.put("invoices", 0L);
                invoices.put("invoice_orders", 0L);
                invoices.put("invoice_settings", 0L);
                invoices.put("upmenu_settings", 0L);
                invoices.put("e_menu_settings", 0L);
                invoices.put("merchant_credentials", 0L);

                Map<String, Long> users = new HashMap<>();
                users.put("users", 0L);
                users.put("user_roles", 0L);
                users.put("user_role_permissions", 0L);
                users.put("terminal_permissions", 0L);
                users.put("user_permissions", 0L);

                Map<String, Long> rooms = new HashMap<>();
                rooms.put("rooms", 0L);
                rooms.put("tables", 0L);
                rooms.put("menus", 0L);
                rooms.put("meal_size_types", 0L);

                Map<String, Long> devices = new HashMap<>();
                devices.put("printers", 0L);
                devices.put("devices", 0L);


                // These six grouped pulls are counted, so expectedCount is at least 6 before the
                // per-table pulls are added.
                startSyncCountThread(foreignTables, "syncForeign");
                startSyncCountThread(smallTables, "smallTables");
                startSyncCountThread(invoices, "invoicesTables");
                startSyncCountThread(users, "usersTables");
                startSyncCountThread(rooms, "roomsTable");
                startSyncCountThread(devices, "devicesTable");

                // Any PULLABLE_TABLES entry missing from all six maps gets its own pull. For
                // example "taxes" is skipped here because smallTables holds it, while a table
                // absent from every map is submitted alone under its own name.
                for (String table : Configuration.PULLABLE_TABLES) {
                    boolean exists = false;
                    if (foreignTables.containsKey(table)
                            || smallTables.containsKey(table)
                            || invoices.containsKey(table)
                            || users.containsKey(table)
                            || rooms.containsKey(table)
                            || devices.containsKey(table)) {
                        exists = true;
                    }
                    if (!exists) {
                        Map<String, Long> tableStamps = new HashMap<>();
                        tableStamps.put(table, 0L);
                        startSyncCountThread(tableStamps, table);
                    }
                }
            }

            // Polls every 50 ms, because the executor is not shut down or awaited until the pulls end.
            while (hasPendingTasks()) {
                Thread.sleep(50);
            }

            Log.d("Sync time", "Total time: "
                    + ((System.nanoTime() - startNs) / 1000000) + "ms");

            // running is false here only after markError, and the SyncException thrown then is
            // caught just below, so both outcomes reach the listener through
            // postInitialSyncComplete.
            if (running.get()) {
                postInitialSyncComplete(OnInitialSyncCompleteListener.SyncStatus.SUCCESS);
            } else {
                throw new SyncException("SyncPullTask failed");
            }
        } catch (Exception e) {
            // Any failure, including an interrupted sleep or a failed database step, clears
            // running so that no further pulls are started. It then posts recreateDB and a failed
            // status that carries the exception, both on the main thread and in that order.
            Log.e(TAG, "error in sync task", e);
            running.set(false);
            mainHandler.post(listener::recreateDB);
            postInitialSyncComplete(
                    new OnInitialSyncCompleteListener.SyncStatus(false, e));
        } finally {
            // shutdown refuses new submissions but lets jobs already queued run to completion; it
            // does not wait for them.
            executor.shutdown();
        }
    }

    /**
     * Besides pendingTasks, this raises expectedCount, so addExpectedProgress waits for one more
     * publishMax before it sets the max. It does nothing once running is false.
     */
    public void startSyncCountThread(final Map<String, Long> syncStamps, final String tabForSync) {
        if (running.get()) {
            expectedCount.incrementAndGet();
            int pending = pendingTasks.incrementAndGet();
            Log.d(getClass().getSimpleName(), "startSyncCountThread: "
                    + tabForSync + ", currently working: " + pending + " tasks");
            executor.submit(new SyncPullTask(syncStamps, app, PBLUtils.getDbHelper(app),
                    this, tabForSync, true));
        }
    }

    @Override
    public void startSyncThread(final Map<String, Long> syncStamps, final String tabForSync) {
        if (running.get()) {
            int pending = pendingTasks.incrementAndGet();
            Log.d(getClass().getSimpleName(), "startSyncThread, currently working: "
                    + pending + " tasks");
            executor.submit(new SyncPullTask(syncStamps, app, PBLUtils.getDbHelper(app),
                    this, tabForSync, false));
        }
    }

}
