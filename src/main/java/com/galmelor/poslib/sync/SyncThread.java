/*
 * Runs the terminal's background sync loop. A single thread pushes unsynced local rows to the
 * server, pulls changed tables back, stores them, and broadcasts intents so screens reload what
 * changed. Each pass of run holds this object's monitor, keeps cycles at least three seconds
 * apart, and gives the network work to Synchronizer's executor with a two-minute timeout. It then
 * runs timed housekeeping: item availability, module time tracking, printer connectivity and
 * closing paid orders. The volatile flags allSynced and payloadPending, set while pushing and
 * pulling, decide whether the next wait is short or long and whether a one-off job ends.
 * Separately, scheduleTasks starts an hourly user check and a daily fiscal reminder on a
 * one-thread scheduler, and completed snapshots are uploaded on the app's thread pool.
 */
package com.galmelor.poslib.sync;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

import com.galmelor.poslib.Configuration;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Category;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.DriverSchedule;
import com.galmelor.poslib.db.beans.DriverTask;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.KitchenAlert;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.db.beans.ModuleChanges;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.Reservation;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserNotification;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.ConnectionState;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.SyncHelpObject;
import com.galmelor.poslib.interfaces.CheckBeanInterface;
import com.galmelor.poslib.interfaces.CheckBeanOrderDependencyInterface;
import com.galmelor.poslib.interfaces.CheckBeanOrderItemDependencyInterface;
import com.galmelor.poslib.interfaces.OnSendingOrderListener;
import com.galmelor.poslib.interfaces.SyncServiceInterface;
import com.galmelor.poslib.tasks.ClosePaidOrdersTask;
import com.galmelor.poslib.tasks.LoadUsersTask;
import com.galmelor.poslib.tasks.RemoveRedundantBeansTask;
import com.galmelor.poslib.utils.AvailabilityUtils;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStorageUtils;
import com.galmelor.poslib.utils.PBLUtils;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.DisabledModuleTableWelroRia;
import org.welroria.generated.DiscountTableWelroRia;
import org.welroria.generated.ItemSetTableWelroRia;
import org.welroria.generated.ItemTableWelroRia;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.TableUtils;
import org.welroria.generated.UserNotificationTableWelroRia;

class SyncThread extends Thread implements Constants {

    /**
     * Serves as both the thread name and a log tag.
     */
    public final String threadName = SyncThread.class.getName();
    public final POSlibApp app;
    public final SyncServiceInterface service;
    /**
     * Alias of this object. run synchronizes and waits on it, so a notify on this object from a
     * thread holding its monitor ends a wait early and starts the next cycle.
     */
    public final SyncThread lock = this;
    public final JobParameters jobParams;
    /**
     * True while run is inside a cycle's push/pull. It is cleared after the cycle, or when a wait
     * is interrupted.
     */
    public volatile boolean syncing = false;
    /**
     * Reset to true at the start of each push/pull and set false as soon as any row is pushed or
     * pulled. Every failure path sets it back to true, so the loop falls back to its idle interval
     * instead of retrying every three seconds.
     */
    public volatile boolean allSynced = true;
    /**
     * True while the server has announced a payload whose tables still need pulling. Its sync
     * order is kept in preferences so pullAllTables can restore it after a restart.
     */
    public volatile boolean payloadPending = false;
    /**
     * Sync order of the pending payload; -1 means none is known.
     */
    public volatile long payloadSyncOrder = -1;

    /**
     * Time of the last Wi-Fi reset attempt in checkConnectivity. It spaces attempts by the
     * reconnect period.
     */
    public long lastReconnectAttemptTime = 0L;
    /**
     * Thread-safe set of table names, filled by fetchSyncOrderDiff and drained by
     * pullPendingOrders. Duplicate names from repeated diffs collapse into one entry.
     */
    public final Set<String> pendingTables = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Wall time of the last successful push/pull, in milliseconds. It stays zero until the first
     * success, which lets the first cycle skip the spacing wait in run.
     */
    public volatile long lastSyncTime = 0L;
    public ScheduledThreadPoolExecutor scheduler;
    /**
     * Starts at construction time, so the first printer check happens two minutes after the thread
     * is created.
     */
    public long lastPrinterCheckTime = System.currentTimeMillis();
    /**
     * Advanced only by hourlyTask, where it selects every sixth run for the bean cleanup.
     */
    public int cycleCount = 0;
    /**
     * These three remember when each timed check last ran. Null makes the availability refresh and
     * paid-order closing due on the first cycle, while module tracking only starts its clock.
     */
    public Date lastAvailabilityCheckTime;
    public Date lastModuleTrackTime;
    public Date lastClosePaidOrdersTime;
    /**
     * Created or replaced by ensurePusher, reconnected after every cycle, and disconnected once
     * the loop ends normally.
     */
    public SyncServicePusher pusher;
    /**
     * Scheduled hourly by scheduleTasks. It rebuilds the terminal's users from their work times,
     * passes the current cashier and the list to the service, broadcasts a user refresh and asks
     * the app to check the report to close.
     */
    public final Runnable hourlyTask = new Runnable() {
        @Override
        public void run() {
            LoadUsersTask loadUsersTask = new LoadUsersTask(service, app.getTerminalShortId());
            List<User> users = loadUsersTask.checkWorkTimes();
            loadUsersTask.handleResults(users);
            service.onLoadUsersListener(loadUsersTask.getCurrentCashier(), users);
            Intent intent = new Intent();
            intent.setAction("action_sync_service_users");
            app.sendBroadcast(intent);
            app.checkReportToClose();
            // cycleCount starts at zero, so the first run does the cleanup, then every sixth run
            // after it (counts 0, 6, 12). For example, count 5 does nothing extra and count 6
            // starts the RemoveRedundantBeansTask for the current location.
            if (cycleCount % 6 == 0) { // every sixth run
                RemoveRedundantBeansTask removeRedundantBeansTask = new RemoveRedundantBeansTask(app, app.getCurrentLocation());
                removeRedundantBeansTask.execute();
                Log.i(threadName, "checking beans");
            }
            cycleCount++;
        }
    };

    /**
     * Takes the app from the service. jobParams is the job reported finished when a one-off run
     * has nothing left to sync. The thread is named here, before it starts, so its logs are
     * identifiable.
     */
    public SyncThread(SyncServiceInterface service, JobParameters jobParams) {
        this.service = service;
        app = service.getApp();
        this.jobParams = jobParams;
        Log.i(SyncService.LOG_TAG, "start");
        setName(threadName);
    }

    /**
     * Sync fiscal reminder that should be executed once a day to remind user to close fiscal day
     */
    public final Runnable fiscalReminderTask = new Runnable() {
        @Override
        public void run() {
            // With the reminder on, a broadcast goes out only if a date from an earlier day is
            // saved and a fiscal printer is present; today's date is saved either way. For
            // example, the first run after enabling finds no date, sends nothing and saves today,
            // so the next day's run can remind. With the reminder off, the saved date is cleared
            // instead.
            if (PBLPreferencesUtils.getRemindCloseFiscalDailyReports()) {
                if (isFiscalDayPassed() && PBLPrinterUtils.isFiscalPrinterPresent(app)) {
                    app.sendBroadcast(new Intent("close_fiscal_daily_report"));
                    Log.i("FiscalReportRemind", "Send action close_fiscal_daily_report");
                }
                PBLPreferencesUtils.putRemindCloseFiscalDailyReportsLastDate(PBLDateUtils.getDate());
            } else {
                PBLPreferencesUtils.putRemindCloseFiscalDailyReportsLastDate(null);
                Log.i("FiscalReportRemind", "Clear date: ");
            }
        }
    };

    /**
     * Static pool shared by every instance. A cached pool creates threads on demand and reuses
     * idle ones.
     */
    public static final ExecutorService sharedExecutor = Executors.newCachedThreadPool();

    /**
     * Checks whether the current day is later than the day of the last saved reminder date.
     *
     * @return true if day has passed
     */
    public final boolean isFiscalDayPassed() {
        // No saved date means no reminder has run yet, so the day cannot count as passed.
        Date lastDate = PBLPreferencesUtils.getRemindCloseFiscalDailyReportsLastDate();
        if (lastDate == null) {
            return false;
        }
        Log.i("FiscalReportRemind", "Last saved date: " + JSONParser.formatISODate(lastDate));
        Calendar lastDay = PBLDateUtils.getDateAsDay(lastDate);
        Log.i("FiscalReportRemind", "Last saved day: " + JSONParser.formatISODate(lastDay.getTime()));
        Calendar currentDay = PBLDateUtils.getDateAsDay(PBLDateUtils.getDate());
        Log.i("FiscalReportRemind", "Current day: " + JSONParser.formatISODate(currentDay.getTime()));
        // Compares the day values that getDateAsDay builds from the saved date and from now. An
        // equal or earlier current day gives false.
        return currentDay.after(lastDay);
    }


    /**
     * Creates a pusher when there is none and replaces one that reports it is not available; an
     * available pusher is kept.
     */
    public void ensurePusher() {
        if (pusher == null) {
            pusher = new SyncServicePusher(app);
            return;
        }
        if (!pusher.isPusherAvailable()) {
            pusher = new SyncServicePusher(app);
        }
    }

    @Override
    public void run() {
        // Loops only while the service runs and a user is logged in. On a normal exit, the pusher
        // and scheduler are released below.
        while (service.isRunning() && app.isLoggedIn()) {
            // The whole cycle runs holding this object's monitor. Each wait releases it, so
            // another thread can lock it and notify to wake the loop early.
            synchronized (lock) {
                try {
                    syncing = true;
                    // Keeps cycles at least three seconds apart. For example, if the last success
                    // was 1,000 ms ago, the wait is 2,000 ms. Math.abs turns a negative gap, from
                    // a clock set back, into a positive one.
                    if (lastSyncTime > 0) {
                        long sleepTime = Math.abs(PBLDateUtils.getDate().getTime() - lastSyncTime);
                        if (sleepTime < (3 * 1000)) {
                            lock.wait((3 * 1000) - sleepTime);
                        }
                    }
                    runSyncCycle();
                    // The connection state is refreshed after every cycle, including failed or
                    // skipped ones.
                    app.refreshConnectionState();
                    syncing = false;
                    // Each housekeeping check keeps its own timer and returns early when it is not
                    // due, so calling them every cycle is cheap.
                    refreshAvailabilityIfDue();
                    trackModuleDuration();
                    checkPrinterConnection();
                    closePaidOrdersIfDue();
                    SyncCartThread.checkCart();

                    // A periodic service waits the long interval only when nothing moved and no
                    // payload is pending; otherwise it waits three seconds. A one-off job is
                    // reported finished, and the thread returns, once everything is synced.
                    if (service.isPeriodic()) {
                        lock.wait(allSynced && !payloadPending ? POSlibApp.LONG_SYNC_INTERVAL : (3 * 1000));
                    } else if (allSynced && !payloadPending) {
                        service.onJobFinished(jobParams);
                        return;
                    } else {
                        lock.wait(3 * 1000);
                    }
                } catch (InterruptedException e) {
                    Log.e(SyncService.LOG_TAG, "sync thread interrupted during sleep", e);
                    syncing = false;
                }
            }
        }
        // Runs only when the while condition fails, that is, when the service stopped or the user
        // logged out.
        if (pusher != null) {
            pusher.disconnect();
            pusher = null;
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
        Log.i(SyncService.LOG_TAG, "users checking is Shutdown ");
    }

    /**
     * Skips the cycle entirely when the device has no connection or no user is logged in.
     */
    public void runSyncCycle() {
        if (!PBLNetworkUtils.isDeviceConnected(app) || !app.isLoggedIn()) {
            return;
        }
        // The push/pull runs on Synchronizer's executor so this thread can bound it with a
        // two-minute timeout.
        Future<Boolean> pushResult = Synchronizer.getExecutor().submit(this::pushPendingChanges);
        try {
            Boolean syncState = pushResult.get(2, TimeUnit.MINUTES);
            // Only a true result records the sync time, both in the app and in lastSyncTime, and
            // queues a snapshot upload. A false result leaves the app's last-sync time unchanged,
            // which checkConnectivity uses to judge how stale syncing is.
            if (syncState) {
                app.setLastSync(PBLDateUtils.getDate());
                lastSyncTime = PBLDateUtils.getDate().getTime();
                // give each sync a chance to push snapshots
                schedulePushSnapshots();
            }
        } catch (TimeoutException e) {
            // On timeout the executor is replaced so a stuck task does not block later cycles. The
            // flags are reset so the loop takes its idle path, and the task is cancelled with
            // interruption.
            Synchronizer.shutdownAndCreateNewExecutor();
            payloadPending = false;
            allSynced = true;
            Log.e(SyncService.LOG_TAG, e.toString(), e);
            pushResult.cancel(true);
        } catch (Exception e) {
            payloadPending = false;
            allSynced = true;
            Log.e(SyncService.LOG_TAG, "error on snapshot push", e);
            pushResult.cancel(true);
        }
        // The reconnect and connectivity check follow every cycle, successful or not, and
        // listeners are told a cycle finished.
        if (pusher != null) {
            pusher.reconnect();
        }
        checkConnectivity();
        app.sendBroadcast(new Intent("action_sync_service_last_update"));
    }

    /**
     * Runs pushCompleteSnapshots on the app's pool, so snapshot uploads do not hold up the sync
     * loop.
     */
    public final void schedulePushSnapshots() {
        app.getThreadPoolExecutor().execute(this::pushCompleteSnapshots);
    }

    /**
     * Asks Synchronizer to compare the known payload sync order. A non-null result carries the new
     * sync order and a list of table names, which are added to pendingTables. A null result
     * changes nothing.
     */
    public final void fetchSyncOrderDiff() throws Exception {
        SyncHelpObject syncHelpObject = Synchronizer.compareSyncOrder(payloadSyncOrder, app);
        if (syncHelpObject != null) {
            payloadSyncOrder = syncHelpObject.getSyncOrder();
            //noinspection unchecked
            pendingTables.addAll((List) syncHelpObject.getObject());
        }
    }

    /**
     * Pulls only the tables named by the last sync-order diff.
     */
    public final void pullPendingOrders() throws Exception {
        if (!service.isRunning()) {
            return;
        }
        // With no pending tables the payload counts as done: the flag is cleared, the sync order
        // reset to -1 and the stored value removed, so pullAllTables will not restore it.
        if (pendingTables.isEmpty()) {
            payloadPending = false;
            payloadSyncOrder = -1;
            PBLPreferencesUtils.removeResponsePayload();
            return;
        }
        JSONObject response = Synchronizer.pullAllTables(PBLUtils.getDbHelper(app), pendingTables, app);

        JSONObject orderResults = response.getJSONObject("results");
        JSONArray orders = orderResults.optJSONArray("orders");
        // Only the orders array is stored here, whatever other tables the pending set named.
        if (orders != null && orders.length() != 0 && service.isRunning()) {
            persistPulledBeans(orders, "orders");
        }
        // The sync order is saved and the set cleared only after the orders were stored. An
        // exception above leaves the tables queued for the next try.
        PBLPreferencesUtils.putResponsePayload(payloadSyncOrder);
        pendingTables.clear();
    }

    /**
     * Pulls changes for all tables (a null table list) and stores each non-empty result, in the
     * order of PULLABLE_TABLES.
     */
    public final void pullAllTables() throws Exception {
        if (!service.isRunning()) {
            return;
        }
        JSONObject response = Synchronizer.pullAllTables(PBLUtils.getDbHelper(app), null, app);

        JSONObject results = response.getJSONObject("results");
        // Payload state is only set up when none is pending yet. A non-empty payload array marks
        // it pending and saves the current payloadSyncOrder. Otherwise, and when the key is
        // absent, a value saved earlier is restored: with 42 stored, payloadSyncOrder becomes 42
        // and the payload is pending again.
        if (!payloadPending) {
            if (response.has("payload")) {
                JSONArray payload = response.getJSONArray("payload");
                if (!JSONParser.parseArray(payload).isEmpty()) {
                    payloadPending = true;
                    PBLPreferencesUtils.putResponsePayload(payloadSyncOrder);
                } else {
                    String syncOrderTmp = PBLPreferencesUtils.getResponsePayload();
                    if (syncOrderTmp != null) {
                        payloadSyncOrder = Long.parseLong(syncOrderTmp);
                        payloadPending = true;
                    }
                }
            } else {
                String syncOrderTmp = PBLPreferencesUtils.getResponsePayload();
                if (syncOrderTmp != null) {
                    payloadSyncOrder = Long.parseLong(syncOrderTmp);
                    payloadPending = true;
                }
            }
        }
        if (response.has("tablesSummary")) {
            Log.i(SyncThread.class.getSimpleName(), "Tables have been pulled!: " + response.getString("tablesSummary"));
        }
        // Any table that returns rows clears allSynced. pushPendingChanges then skips the payload
        // step, and run waits only the short interval.
        for (String table : Configuration.PULLABLE_TABLES) {
            JSONArray items = results.optJSONArray(table);
            if (items != null && items.length() != 0 && service.isRunning()) {
                allSynced = false;
                persistPulledBeans(items, table);
            }
        }
    }

    /**
     * Pushes unsynced, writable rows of the nested root tables, oldest first, in small batches.
     */
    public final void pushNestedRootTables() throws Exception {
        if (!service.isRunning()) {
            return;
        }
        // One budget of five beans is shared across all tables per cycle. For example, if the
        // first table queues 3, the next fetches at most 2, and at zero or below the loop stops.
        // The budget shrinks by beans actually queued, not by rows read.
        int dataPushLimit = 5;
        for (String table : Configuration.NESTED_PUSH_ROOT_TABLES.keySet()) {
            if (dataPushLimit <= 0) {
                break;
            }
            List<PushableAbstractBean> beans = new ArrayList<>();
            List<? extends WelroRiaInterface> emptyTable;
            //additionally, bigger limit for notes, order_print_events and kitchen_alerts
            if (table.equals("order_print_events") || table.equals("notes") || table.equals("kitchen_alerts")) {
                // These three tables fetch four times the remaining budget, e.g. 20 rows on a full
                // budget. A single batch can therefore push the budget below zero and end the
                // loop.
                emptyTable = TableUtils.getEmptyTable(table, "is_synced =0 AND is_read_only = 0", "created_at ASC", dataPushLimit * 4, 0);
            } else {
                emptyTable = TableUtils.getEmptyTable(table, "is_synced =0 AND is_read_only =0", "created_at ASC", dataPushLimit, 0);
            }

            for (WelroRiaInterface item : emptyTable) {
                // Each row is refreshed before its order or order-item link is checked.
                item.refresh();
                //filter orderItem-dependent bean
                if (item instanceof CheckBeanOrderItemDependencyInterface && ((CheckBeanOrderItemDependencyInterface) item).getOrderItem() != null) {
                    // Rows tied to an order item or an order go through the queue helpers, which
                    // add them only once that parent is pushed.
                    queueOrderItemDependentBean(item, beans);
                    //filter order-dependent bean
                } else if (item instanceof CheckBeanOrderDependencyInterface && ((CheckBeanOrderDependencyInterface) item).getOrder() != null) {
                    queueOrderDependentBean(item, beans);
                } else {
                    // Rows without such a link join the batch directly.
                    beans.add((PushableAbstractBean) item);
                }
            }
            // The service may have stopped while rows were checked; in that case nothing is
            // pushed.
            if (!service.isRunning()) {
                return;
            }
            // An empty batch costs no budget and leaves allSynced as it is.
            if (beans.size() > 0) {
                allSynced = false;
                Synchronizer.pushNestedBeansMethod(table, beans, app);
                dataPushLimit -= beans.size();
            }
        }
    }

    /**
     * At most every two minutes (120,000 ms), starts the printer service with the check-connection
     * action. The request is not awaited, and lastPrinterCheckTime is updated right away.
     */
    public final void checkPrinterConnection() {
        if (System.currentTimeMillis() > (lastPrinterCheckTime + (2 * 60 * 1000))) {
            Intent connectivityCheck = new Intent(app, app.getPrinterService());
            connectivityCheck.setAction("org.velterix.galmelor.printer.ACTION_DEVICES_CHECK_CONNECTION");
            app.startService(connectivityCheck);
            lastPrinterCheckTime = System.currentTimeMillis();
        }
    }

    // true when more than one day has passed since the day of the last reminder
    public final boolean isFiscalReminderOverdue() {
        // Uses the same day comparison as isFiscalDayPassed, with a stricter threshold at the end.
        Date lastDate = PBLPreferencesUtils.getRemindCloseFiscalDailyReportsLastDate();
        if (lastDate == null) {
            return false;
        }
        Log.i("FiscalReportRemind", "Last saved date: " + JSONParser.formatISODate(lastDate));
        Calendar lastDay = PBLDateUtils.getDateAsDay(lastDate);
        Log.i("FiscalReportRemind", "Last saved day: " + JSONParser.formatISODate(lastDay.getTime()));
        Calendar currentDay = PBLDateUtils.getDateAsDay(PBLDateUtils.getDate());
        Log.i("FiscalReportRemind", "Current day: " + JSONParser.formatISODate(currentDay.getTime()));
        if (!currentDay.after(lastDay)) {
            return false;
        }
        // Counts as overdue only when the two day values are more than one whole day apart. For
        // example, a gap of two days gives toDays 2, so true; a gap of exactly one day gives 1, so
        // false.
        return TimeUnit.MILLISECONDS.toDays(currentDay.getTimeInMillis() - lastDay.getTimeInMillis()) > 1;
    }

    /**
     * Checks every active item, item set and discount against AvailabilityUtils and persists each
     * one whose stored availability differs from what applies now.
     */
    public final void refreshItemAvailability() {
        boolean changed = false;
        for (Item item : ItemTableWelroRia.get("active=1", null)) {
            boolean shouldBeAvailable = AvailabilityUtils.isAvailableNow(item);
            if (shouldBeAvailable != item.isAvailable()) {
                item.persist();
                changed = true;
            }
        }
        for (ItemSet itemSet : ItemSetTableWelroRia.get("active=1", null)) {
            boolean shouldBeAvailable = AvailabilityUtils.isAvailableNow(itemSet);
            if (shouldBeAvailable != itemSet.isAvailable()) {
                itemSet.persist();
                changed = true;
            }
        }
        for (Discount discount : DiscountTableWelroRia.get("active=1", null)) {
            boolean shouldBeAvailable = AvailabilityUtils.isAvailableNow(discount);
            if (shouldBeAvailable != discount.isAvailable()) {
                discount.persist();
            }
        }
        // The category and item reload broadcast follows item or item-set changes.
        if (changed) {
            Intent categoryReload = new Intent();
            categoryReload.setAction("action_reload_categories_and_items");
            app.sendBroadcast(categoryReload);
        }
    }

    /**
     * Runs the availability refresh when no check has run yet, or more than 15 minutes after the
     * stored check time.
     */
    public final void refreshAvailabilityIfDue() {
        Date now = PBLDateUtils.getDate();
        if (lastAvailabilityCheckTime != null && now.getTime() <= (lastAvailabilityCheckTime.getTime() + (15 * 60 * 1000))) {
            return;
        }
        // The stored time is cut to the start of the hour, with minutes and seconds zeroed and
        // milliseconds kept. For example, a check at 10:40 stores about 10:00, so any cycle after
        // about 10:15 is due again.
        Calendar cal = Calendar.getInstance();
        cal.setTime(PBLDateUtils.getDate());
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        lastAvailabilityCheckTime = cal.getTime();
        refreshItemAvailability();
    }

    /**
     * Tracks running time only for the kiosk and table modules; others return at once.
     */
    public final void trackModuleDuration() {
        if (!app.isPOSkiosk() && !app.isPOStable()) {
            return;
        }
        // The first call only starts the clock.
        if (lastModuleTrackTime == null) {
            lastModuleTrackTime = PBLDateUtils.getDate();
            return;
        }
        Date now = PBLDateUtils.getDate();
        // After more than 15 minutes, the elapsed milliseconds are added to the module's duration
        // and the clock restarts. For example, 16 minutes adds 960,000.
        long threshold = 15 * 60 * 1000;
        if (now.getTime() > (lastModuleTrackTime.getTime() + threshold)) {
            long sleepTime = now.getTime() - lastModuleTrackTime.getTime();
            lastModuleTrackTime = now;
            if (app.isPOSkiosk()) {
                ModuleChanges.changeModuleDuration(Module.poskiosk, app, (int) sleepTime);
            } else if (app.isPOStable()) {
                ModuleChanges.changeModuleDuration(Module.postable, app, (int) sleepTime);
            }
        }
    }

    /**
     * Decides whether an order-dependent row can be sent now, from a one-row lookup of its order's
     * push status.
     */
    public final void queueOrderDependentBean(WelroRiaInterface item, List<PushableAbstractBean> beans) {
        AbstractBean relatedOrder = ((CheckBeanOrderDependencyInterface) item).getOrder();
        if (relatedOrder == null) {
            return;
        }
        // There are three outcomes. If the order is pushed, the row joins the batch. If the order
        // exists but is not pushed, only updatedAt is refreshed and the row stays unsynced for a
        // later cycle. If the order is gone, the row no longer matches the is_read_only = 0 filter
        // in pushNestedRootTables.
        List<Order> relatedOrders = OrderTableWelroRia.getOrderPushStatus("id='" + relatedOrder.getId() + "'", null, 1, 0);
        if (!relatedOrders.isEmpty()) {
            if (relatedOrders.get(0).isPushed()) { // bean can be pushed (order is pushed)
                beans.add((PushableAbstractBean) item);
            } else { // bean should be pushed after Order
                ((PushableAbstractBean) item).setUpdatedAt(PBLDateUtils.getDate());
                item.persist();
            }
        } else { // order doesn't exist anymore, the bean will not be pushed thanks to setting it read-only
            ((PushableAbstractBean) item).setReadOnly(true);
            item.persist();
        }
    }

    /**
     * Gives the same three outcomes as queueOrderDependentBean, keyed on the order item instead of
     * the order.
     */
    public final void queueOrderItemDependentBean(WelroRiaInterface item, List<PushableAbstractBean> beans) {
        AbstractBean relatedOrderItem = ((CheckBeanOrderItemDependencyInterface) item).getOrderItem();
        if (relatedOrderItem == null) {
            return;
        }
        List<OrderItem> orderItems = OrderItemTableWelroRia.getOrderItemPushStatus("id='" + relatedOrderItem.getId() + "'", null, 1, 0);
        if (!orderItems.isEmpty()) {
            if (orderItems.get(0).isPushed()) { // bean can be pushed (orderItem is pushed)
                beans.add((PushableAbstractBean) item);
            } else { // bean should be pushed after OrderItem
                ((PushableAbstractBean) item).setUpdatedAt(PBLDateUtils.getDate());
                item.persist();
            }
        } else { // orderItem doesn't exist anymore, the bean will not be pushed thanks to setting it read-only
            ((PushableAbstractBean) item).setReadOnly(true);
            item.persist();
        }
    }

    /**
     * Closes paid orders at most once every 12 hours, and only when the last cycle left nothing
     * unsynced.
     */
    public final void closePaidOrdersIfDue() {
        if (!allSynced) return;

        Date now = PBLDateUtils.getDate();
        if (lastClosePaidOrdersTime != null && now.getTime() <= (lastClosePaidOrdersTime.getTime() + (12 * 60 * 60 * 1000))) {
            return;
        }

        Preferences preferences = Preferences.getPreferences();

        // Missing preferences, or a module other than terminal or terminal_mini, return before the
        // timestamp is set, so this check repeats every cycle.
        if (preferences == null || !(preferences.getModule() == Module.terminal.getIndex()
                || preferences.getModule() == Module.terminal_mini.getIndex())) {
            return;
        }

        // The timestamp is set before the task starts, so the next attempt waits 12 hours whatever
        // the task's outcome.
        lastClosePaidOrdersTime = PBLDateUtils.getDate();

        Set<ClosePaidOrdersTask.ClosePaidOrdersOptions> options = new HashSet<>();
        options.add(ClosePaidOrdersTask.ClosePaidOrdersOptions.withDelivery);
        options.add(ClosePaidOrdersTask.ClosePaidOrdersOptions.exceptQueueAndInProgress);
        options.add(ClosePaidOrdersTask.ClosePaidOrdersOptions.oldOrders);

        // The task is started through subscribe; its closed count is only logged.
        new ClosePaidOrdersTask(
                null,
                null,
                null,
                options,
                app
        ).subscribe(
                closedCount -> Log.e(ClosePaidOrdersTask.class.getSimpleName(), "Closed " + closedCount + " orders")
        );
    }

    /**
     * Null-safe id match used by persistPulledBeans. A null latest never matches.
     */
    public final boolean isSameOrder(UUID latest, UUID orderId) {
        return latest != null && latest.equals(orderId);
    }

    /**
     * Starts a new one-thread scheduler when there is none or the old one is shutting down or shut
     * down, then schedules the hourly and daily tasks on it. Each call adds new schedules to a
     * live scheduler.
     */
    public void scheduleTasks() {
        if (scheduler == null) {
            scheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        } else if (scheduler.isTerminated() || scheduler.isTerminating() || scheduler.isShutdown()) {
            scheduler = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
        }
        Calendar now = Calendar.getInstance();
        now.setTime(PBLDateUtils.getDate());
        int minutes = now.get(Calendar.MINUTE);

        // The first hourly run lines up with the next full hour. At 14:20 the delay is 40 minutes,
        // then every 60; at 14:00 sharp it is a full 60.
        scheduler.scheduleAtFixedRate(hourlyTask, 60 - minutes, 60, TimeUnit.MINUTES);
        Calendar date = PBLDateUtils.getDateAsDay(PBLDateUtils.getDate());
        date.add(Calendar.DAY_OF_MONTH, 1);
        // Milliseconds until the day value from getDateAsDay plus one day. Minus five minutes
        // below, a next day starting in 60 minutes gives 55 minutes (3,300,000 ms). One starting
        // in 2 minutes gives −3 minutes, which is clamped to 5,000 ms.
        long fiscalDelay = date.getTime().getTime() - now.getTime().getTime();
        // remind five minutes before the end of the day
        long diff = 5 * 60 * 1000;
        fiscalDelay -= diff;
        Log.i("FiscalReportRemind", "Setting executor: " + fiscalDelay + "ms");
        scheduler.scheduleAtFixedRate(fiscalReminderTask, fiscalDelay >= 5000 ? fiscalDelay : 5000, TimeUnit.DAYS.toMillis(1), TimeUnit.MILLISECONDS);
        // If earlier reminders were missed and the daily run is more than five minutes away, a
        // one-off reminder fires five seconds from now.
        if (isFiscalReminderOverdue() && fiscalDelay > diff) {
            Log.i("FiscalReportRemind", "Check now");
            scheduler.schedule(() -> sendFiscalReportReminder(), 5, TimeUnit.SECONDS);
        }
    }

    /**
     * Sends the close-fiscal-day broadcast when the reminder setting is on and a fiscal printer is
     * present. Unlike fiscalReminderTask, it leaves the saved date alone.
     */
    public final void sendFiscalReportReminder() {

        if (!PBLPreferencesUtils.getRemindCloseFiscalDailyReports() || !PBLPrinterUtils.isFiscalPrinterPresent(app)) {
            return;
        }
        app.sendBroadcast(new Intent("close_fiscal_daily_report"));
        Log.i("FiscalReportRemind", "Send now action close_fiscal_daily_report");
    }

    /**
     * Runs one push/pull pass for runSyncCycle and reports whether it succeeded. Not being logged
     * in counts as success.
     */
    public final Boolean pushPendingChanges() {
        try {
            if (!app.isLoggedIn()) {
                return true;
            }
            Log.w("TerminalSync", "sync");
            // The steps run in order: local changes are pushed first, then all tables are pulled.
            // The payload tables are fetched only when neither step moved data and a payload is
            // pending.
            allSynced = true;
            pushNestedRootTables();
            pullAllTables();
            if (allSynced && payloadPending) {
                fetchSyncOrderDiff();
                pullPendingOrders();
            }
        } catch (IllegalAccessException e) {
            Log.e(SyncPullTask.class.getName(), e.toString(), e);
            payloadPending = false;
            allSynced = true;
            return false;
        } catch (SSLHandshakeException e) {
            Log.e(SyncService.LOG_TAG, e.toString(), e);
            // A handshake message naming the certificate-path validator triggers the wrong-time
            // alert.
            if (e.getLocalizedMessage().contains("ExtCertPathValidatorException")) {
                app.runWrongTimeAlert(false);
            }
            payloadPending = false;
            allSynced = true;
            return false;
        } catch (IOException e) {
            // Network I/O failures show the API alert.
            app.runApiAlert();
            payloadPending = false;
            allSynced = true;
            return false;
        } catch (HandledSyncException e) {
            Log.e(SyncService.LOG_TAG, "error on push", e);
            payloadPending = false;
            allSynced = true;
            return false;
        } catch (Exception e) {
            payloadPending = false;
            allSynced = true;
            Log.e(SyncService.LOG_TAG, "error on push", e);
            app.showToast(R.string.bistro_error_push, 2);
            SentryEvent event = new SentryEvent(e);
            event.setLevel(SentryLevel.WARNING);
            Message message = new Message();
            message.setMessage(e.getMessage());
            event.setMessage(message);
            Sentry.captureEvent(event);
            return false;
        }
        return true;
    }

    /**
     * Uploads at most five completed snapshot files per call.
     */
    public final void pushCompleteSnapshots() {
        try {
            String[] snapshots;
            List<JSONObject> payloads = new LinkedList<>();
            List<String> payloadNames = new LinkedList<>();
            // The shared name set is touched only while holding its own monitor. Names are copied
            // out so the files are read without holding the lock.
            synchronized (PBLStorageUtils.SNAPSHOTS_COMPLETE) {
                if (PBLStorageUtils.SNAPSHOTS_COMPLETE.size() == 0) {
                    return;
                }
                snapshots = PBLStorageUtils.SNAPSHOTS_COMPLETE.toArray(new String[0]);
                // With eight queued names, the first five in array order form the batch and the
                // rest wait for a later call.
                if (snapshots.length > 5) {
                    snapshots = Arrays.copyOfRange(snapshots, 0, 5);
                }
            }
            for (String snapshot : snapshots) {
                JSONObject json = PBLStorageUtils.readSnapshot(snapshot, app);
                // Only snapshots addressed to the currently configured server are sent. Others are
                // dropped from the set and deleted from storage.
                if (json.has("destination_server") && json.getString("destination_server").equals(PBLPreferencesUtils.getURLServer("https://api.terminal-backend.example"))) {
                    payloads.add(json);
                    payloadNames.add(snapshot);
                } else {
                    synchronized (PBLStorageUtils.SNAPSHOTS_COMPLETE) {
                        PBLStorageUtils.SNAPSHOTS_COMPLETE.remove(snapshot);
                    }
                    PBLStorageUtils.deleteSnapshot(snapshot);
                }
            }

            // All taken names leave the set before the upload, so a concurrent call does not take
            // them again.
            synchronized (PBLStorageUtils.SNAPSHOTS_COMPLETE) {
                for (String snapshot : snapshots) {
                    PBLStorageUtils.SNAPSHOTS_COMPLETE.remove(snapshot);
                }
            }

            if (!payloads.isEmpty()) {
                // On a failed upload, only the kept names return to the set for a retry. On
                // success, every file in the batch is deleted.
                if (!Synchronizer.pushSnapshots(payloads, app)) {
                    synchronized (PBLStorageUtils.SNAPSHOTS_COMPLETE) {
                        PBLStorageUtils.SNAPSHOTS_COMPLETE.addAll(payloadNames);
                    }
                    return;
                }
                Log.i(SyncService.LOG_TAG, "successfully pushed " + snapshots.length + " snapshots");
                for (String fileName : snapshots) {
                    PBLStorageUtils.deleteSnapshot(fileName);
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed read, is logged and ends the call.
            Log.e(SyncService.LOG_TAG, e.toString(), e);
        }
    }

    /**
     * Stores one pulled table's rows, then sends one broadcast per kind of change, so screens
     * reload once per batch rather than once per row.
     */
    public final void persistPulledBeans(JSONArray items, String table) throws Exception {
        boolean roomChanged = false;
        boolean disabledModuleChanged = false;
        boolean deliveryChanged = false;
        boolean usersChanged = false;
        boolean itemsChanged = false;
        boolean newOrderReceived = false;
        boolean menuChanged = false;
        boolean vanSellerChanged = false;
        boolean reservationChanged = false;
        boolean avatarChanged = false;
        boolean orderChanged = false;
        boolean cashierAlertChanged = false;
        int kitchenAlertCount = 0;
        final Set<UUID> orderIds = new HashSet<>();
        Set<UUID> notifiedIds = new HashSet<>();
        UUID orderIdInProgress = null;
        for (int itemPosition = 0; itemPosition < items.length(); itemPosition++) {
            JSONObject result = items.getJSONObject(itemPosition);
            // Each row is parsed into its bean. Pushable beans are marked synced and writable,
            // since they come from the server.
            WelroRiaInterface bean = TableUtils.parseBean(table, result, AbstractBean.getDateFormat());
            if (bean instanceof PushableAbstractBean) {
                PushableAbstractBean pushable = (PushableAbstractBean) bean;
                pushable.setSynced(true);
                pushable.setReadOnly(false);
            }
            // This first chain only sets flags for the broadcasts after the loop; storing is
            // decided further down.
            if (bean instanceof UserRoles || bean instanceof WorkTime || bean instanceof User) {
                usersChanged = true;
            } else if (bean instanceof Location) {
                // Only a row equal to the current location replaces the app's location. The avatar
                // test fires when show-avatar differs, or the big avatar path appears, disappears
                // or changes. The terminal block and unlock flags are copied from the local
                // location, not taken from the row.
                if (bean.equals(app.getCurrentLocation())) {
                    Location location = (Location) bean;
                    location.setDisabledModules(DisabledModuleTableWelroRia.getAll(null, 0, 0));
                    location.getBusiness().refresh();
                    if (location.isShowAvatar() && !app.getCurrentLocation().isShowAvatar() || !location.isShowAvatar() && app.getCurrentLocation().isShowAvatar()
                            || location.getAvatarBigPath() != null && app.getCurrentLocation().getAvatarBigPath() == null
                            || location.getAvatarBigPath() != null && !location.getAvatarBigPath().equals(app.getCurrentLocation().getAvatarBigPath())
                            || location.getAvatarBigPath() == null && app.getCurrentLocation().getAvatarBigPath() != null) {
                        avatarChanged = true;
                    }
                    location.setTerminalBlocked(app.getCurrentLocation().isTerminalBlocked());
                    location.setAlreadyUnlocked(app.getCurrentLocation().isAlreadyUnlocked());
                    location.setTerminalBlockedThroughSubscription(app.getCurrentLocation().isTerminalBlockedThroughSubscription());
                    app.setCurrentLocation(location);
                    PBLEmenuUtils.setMeanPrice(location.isAveragePizzaPrice());
                }
            } else if (bean instanceof Item || bean instanceof ItemSet || bean instanceof Category || bean instanceof MealSize) {
                itemsChanged = true;
            } else if (bean instanceof Room) {
                roomChanged = true;
            } else if (bean instanceof Menu) {
                menuChanged = true;
            } else if (bean instanceof OrderClient && ((OrderClient) bean).getType().equals(OrderClient.OrderClientType.recipient)) {
                deliveryChanged = true;
            } else if (bean instanceof DisabledModule) {
                disabledModuleChanged = true;
            } else if (bean instanceof Reservation && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.booking, app.getCurrentLocation())) {
                // Reservation rows are broadcast at once, one per row, when booking is enabled.
                Intent reservationIntent = new Intent();
                reservationIntent.setAction("action_update_reservation");
                app.prepareBeanToPass(reservationIntent, (Reservation) bean, "bundle_reservation_id", PBLCommunicationUtils.getPassReservationFromSync((UUID) bean.getId()));
                app.sendBroadcast(reservationIntent);

                Intent updateBookingButton = new Intent();
                updateBookingButton.setAction("action_update_booking_button");
                app.sendBroadcast(updateBookingButton);
            } else if (bean instanceof DriverSchedule || bean instanceof DriverTask) {
                vanSellerChanged = true;
            } else if (bean instanceof KitchenAlert) {
                KitchenAlert kitchenAlert = (KitchenAlert) bean;
                // Counts the active kitchen alerts addressed to the current cashier. Inactive ones
                // still mark that cashier's alerts as changed.
                if (kitchenAlert.getType() == KitchenAlert.KitchenAlertType.kitchen_alert) {
                    AbstractBean currentCashier = app.getCurrentCashier();
                    if (currentCashier != null && currentCashier.equals(kitchenAlert.getUser())) {
                        if (kitchenAlert.isActive()) {
                            kitchenAlertCount++;
                        }
                        cashierAlertChanged = true;
                    }
                }
            }
            // Beans of an order the app is saving right now are not stored. The first such id is
            // remembered, so later beans of that order in this batch are skipped too, even if
            // saving ends meanwhile.
            boolean orderSaving = false;
            if (bean instanceof OnSendingOrderListener) {
                OnSendingOrderListener orderListenerBean = (OnSendingOrderListener) bean;
                UUID orderId = orderListenerBean.getOrderId();
                if (app.isSaving(orderId) || isSameOrder(orderIdInProgress, orderId)) {
                    orderIdInProgress = orderListenerBean.getOrderId();
                    orderSaving = true;
                }
            }

            if (orderSaving) { //order is in progress of saving
                Log.e(threadName, "ORDER SAVING, IGNORE PERSIST");
                continue;
            }

            // This second chain decides how the bean is stored.
            if (bean instanceof Order) {
                // A true result from verifyOrder flags a delivery change. Every pulled order sets
                // the new-order and order-changed flags.
                if (SyncServiceUtils.verifyOrder((Order) bean, app, false)) {
                    deliveryChanged = true;
                }
                if (app.isRefreshingOrder()) {
                    Intent refreshOrderIntent = new Intent();
                    refreshOrderIntent.setAction("action_refresh_order_id");
                    refreshOrderIntent.putExtra("bundle_order_id", bean.getId().toString());
                    app.sendBroadcast(refreshOrderIntent);
                }
                newOrderReceived = true;
                orderChanged = true;
            } else if (bean instanceof CheckBeanInterface) {
                // Beans checked by verifyBean yield an order id. The kitchen receiver is told once
                // per distinct id after the loop.
                UUID checkedOrderId = SyncServiceUtils.verifyBean((CheckBeanInterface) bean);
                if (checkedOrderId != null) {
                    orderIds.add(checkedOrderId);
                }
            } else if (bean instanceof Printer) {
                try {
                    // Printer changes run in a transaction. This terminal's active printers go to
                    // addOrReplacePrinter; its inactive ones are removed from the app and then
                    // stored. Other terminals' printers are just stored. A failure is logged, and
                    // the transaction still ends.
                    PBLDbUtils.beginTransaction();
                    if (app.getTerminalShortId().equals(((Printer) bean).getTerminalShortId())) {
                        if (((Printer) bean).isActive()) {
                            app.addOrReplacePrinter((Printer) bean);
                        } else {
                            app.removePrinter((Printer) bean);
                            bean.persist();
                        }
                    } else {
                        bean.persist();
                    }
                } catch (Exception exception) {
                    Log.e(SyncThread.class.getSimpleName(), exception.toString(), exception);
                } finally {
                    PBLDbUtils.endTransaction();
                }
            } else if (bean instanceof UserNotification) {
                UserNotification pullable = (UserNotification) bean;
                if (pullable.getType() == UserNotification.UserAlertType.public_api && pullable.getPublicApiTarget() == Target.reservation) {
                    reservationChanged = true;
                }
                if (pullable.getType() == UserNotification.UserAlertType.reservation && pullable.getReceiverUserId() == null && PBLPreferencesUtils.isShowReservation()) {
                    app.sendBroadcast(new Intent("action_new_reservation"));
                }
                // same message can exists on both server and device, so let check if is not dubbed
                UserNotification localBeanAlert = null;
                // Loads the local copy by id so the two versions can be compared.
                List<UserNotification> localAlerts = UserNotificationTableWelroRia.get("id=\"" + bean.getId() + "\"", null, 1, 0);
                if (!localAlerts.isEmpty()) {
                    localBeanAlert = localAlerts.get(0);
                }
                // A local displayed flag carries over, so the notification is not shown again.
                if (localBeanAlert != null && localBeanAlert.isDisplayed()) {
                    pullable.setDisplayed(true);
                }
                // If there is no local copy or the server copy is newer, it is rewritten from its
                // payload and stored; every type but authorization counts as new. Equal timestamps
                // only make the local row writable, raise its sync order if the server's is
                // higher, and announce kitchen types. Older server copies are ignored.
                if (localBeanAlert == null || localBeanAlert.getUpdatedAt().compareTo(pullable.getUpdatedAt()) < 0) {
                    if (pullable.getType() != UserNotification.UserAlertType.authorization) {
                        notifiedIds.add((UUID) bean.getId());
                    }
                    pullable.rewriteFromPayload();

                    if (BistroDatabaseHelper.getDatebase() != null) {
                        TableUtils.persist(bean);
                        app.setNotificationState(PBLUtils.checkNotificationState(app, pullable));
                    }
                } else if (localBeanAlert.getUpdatedAt().compareTo(pullable.getUpdatedAt()) == 0) {
                    WelroRiaUpdateBuilder values = new WelroRiaUpdateBuilder();
                    values.put("is_read_only", false);
                    if (localBeanAlert.getSyncOrder() < ((AbstractBean) bean).getSyncOrder()) {
                        values.put("sync_order_column", ((AbstractBean) bean).getSyncOrder());
                    }

                    if (pullable.getType() == UserNotification.UserAlertType.kitchen) {
                        notifiedIds.add((UUID) bean.getId());
                        app.setNotificationState(PBLUtils.checkNotificationState(app, pullable));
                    }
                    // The update matches on id and the old updated_at, so a row changed locally
                    // since it was read is left alone.
                    UserNotificationTableWelroRia.update(values, "id='" + localBeanAlert.getId() + "' AND updated_at=" + localBeanAlert.getUpdatedAt().getTime());
                }
            } else if (BistroDatabaseHelper.getDatebase() != null && bean != null) {
                TableUtils.persist(bean);
            }
        }
        // Broadcasts after the loop, each guarded by its flag and, where checked, by the module
        // being enabled.
        if (roomChanged && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, app.getCurrentLocation())) {
            app.initLocationRooms(false);
            Intent tableIntent = new Intent();
            tableIntent.setAction("action_sync_new_room");
            app.sendBroadcast(tableIntent);
        }
        if (disabledModuleChanged) {
            Intent disabledModuleIntent = new Intent();
            disabledModuleIntent.setAction("action_disabled_module");
            app.sendBroadcast(disabledModuleIntent);
        }
        if (deliveryChanged && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, app.getCurrentLocation())) {
            Intent activityDeliveryIntent = new Intent();
            activityDeliveryIntent.setAction("action_activity_delivery_settlement");
            app.sendBroadcast(activityDeliveryIntent);
        }
        if (usersChanged) {
            Intent servieUsersIntent = new Intent();
            servieUsersIntent.setAction("action_sync_service_users");
            app.sendBroadcast(servieUsersIntent);
        }
        if (itemsChanged) {
            Intent servieUsersIntent = new Intent();
            servieUsersIntent.setAction("action_reload_categories_and_items");
            app.sendBroadcast(servieUsersIntent);
        }
        if (menuChanged) {
            // The menu-changed flag is cleared before the menu is rebuilt.
            app.setMenuChanged(false);
            app.initMenu();
        }
        if (reservationChanged) {
            Intent reservationIntent = new Intent();
            reservationIntent.setAction("action_reload_reservation");
            app.sendBroadcast(reservationIntent);
        }
        if (avatarChanged) {
            Intent avatarIntent = new Intent();
            avatarIntent.setAction("action_reload_avatar");
            app.sendBroadcast(avatarIntent);
        }
        if (vanSellerChanged) {
            Intent intent = new Intent("action_refresh_van_seller");
            app.sendBroadcast(intent);
        }
        // The kitchen alert count is broadcast only when kitchen info is on.
        if (kitchenAlertCount > 0 && PBLPreferencesUtils.isKitchenInfo()) {
            Intent kitchenAlertServiceIntent = new Intent("action_new_kitchen_notification");
            kitchenAlertServiceIntent.putExtra("count", kitchenAlertCount);
            app.sendBroadcast(kitchenAlertServiceIntent);
        }
        // New notification ids are sent as a JSON array string. A registered state listener also
        // gets the current notification state.
        if (!notifiedIds.isEmpty() && PBLUtils.isModuleEnabled(DisabledModule.ModuleType.communicator, app.getCurrentLocation())) {
            JSONArray alertsIds = new JSONArray();
            for (UUID id : notifiedIds) {
                alertsIds.put(id.toString());
            }
            Intent intent = new Intent();
            intent.putExtra("bundle_user_notifications", alertsIds.toString());
            intent.setAction("action_sync_new_user_alerts");
            app.sendBroadcast(intent);
            if (app.getOnNotificationChangeState() != null) {
                app.getOnNotificationChangeState().onNotificationState(app.getNotificationState(), false);
            }
        }
        if (orderChanged || cashierAlertChanged) {
            Intent reloadOpenOrdersIntent = new Intent();
            reloadOpenOrdersIntent.setAction("action_reload_open_orders");
            app.sendBroadcast(reloadOpenOrdersIntent);
        }

        for (UUID orderId : orderIds) {
            app.getKitchenBroadcastReceiver().orderChanged(orderId, null);
        }

        // Sent on every call, carrying whether any order arrived in this batch.
        Intent intent = new Intent();
        intent.setAction("action_sync_service_last_update");
        intent.putExtra("bundle_new_order", newOrderReceived);
        app.sendBroadcast(intent);
    }

    /**
     * Probes the internet and toggles Wi-Fi when syncing has stalled.
     */
    public final void checkConnectivity() {
        try {
            if (app.getLastSync() != null) {
                long nowTime = System.currentTimeMillis();
                PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
                // All three conditions must hold: the last sync is older than the error period,
                // the screen is on, and the reconnect period has passed. The attempt is
                // time-stamped before probing, so a slow probe still counts.
                if (nowTime > (app.getLastSync().getTime() + ConnectionState.getErrorPeriod())
                        && powerManager.isScreenOn()
                        && nowTime > lastReconnectAttemptTime + ConnectionState.getReconnectPeriod()) {
                    lastReconnectAttemptTime = System.currentTimeMillis();
                    // Short timeouts limit how long the probe can block this thread. The response
                    // body is closed to release the connection.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(5, TimeUnit.SECONDS)
                            .build();
                    Request request = new Request.Builder()
                            .url("https://www.google.com/")
                            .build();
                    Call call = client.newCall(request);
                    Response response = null;
                    try {
                        response = call.execute();
                        if (response.body() != null) {
                            response.body().close();
                        }
                    } catch (IOException e) {
                        Log.e(threadName, e.toString(), e);
                    }
                    // No response, or a status outside 200–299, turns Wi-Fi off and on with
                    // five-second pauses. This holds the sync thread for about ten seconds, and
                    // failures are only logged.
                    if (response == null || !response.isSuccessful()) {
                        try {
                            WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
                            wifiManager.setWifiEnabled(false);
                            Thread.sleep((5 * 1000));
                            wifiManager.setWifiEnabled(true);
                            Thread.sleep((5 * 1000));
                        } catch (Exception e) {
                            Log.e(threadName, e.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(threadName, e.toString(), e);
        }
    }
}
