package com.galmelor.poslib.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.FirebaseContainer;
import com.galmelor.poslib.interfaces.OnInitialSyncCompleteListener;
import com.galmelor.poslib.interfaces.OnSyncingListener;
import com.galmelor.poslib.interfaces.SyncServiceInterface;
import com.galmelor.poslib.tasks.InitialSyncTask;
import com.galmelor.poslib.tasks.LoginSequenceTest;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.pusher.client.channel.PusherEvent;

import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.LoginActivity;
import org.welroria.generated.ItemTableWelroRia;
import org.welroria.generated.RoomTableWelroRia;
import org.welroria.generated.TableTableWelroRia;

import standin.backend.BackendServer;
import standin.backend.BackendStore;

/**
 * Table sync against the stand-in back-end: the login screen's initial sync, then one cycle of
 * the sync loop pushing a changed table and pulling it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class TableSyncTest {

    private BackendServer backend;
    private BackendStore store;
    private POSlibApp app;

    @Before
    public void anchorTerminal() throws Exception {
        store = BackendStore.load(Paths.get("stubs/backend/seed.json"));
        backend = new BackendServer(0, store);
        backend.start();
        app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        PBLPreferencesUtils.putURLServer(backend.getUrl());
        assertNotNull(LoginSequenceTest.loginAndAnchor(app));
    }

    @After
    public void stopBackend() {
        backend.stop();
        BistroDatabaseHelper.release();
        Preferences.removePreferences();
    }

    private OnInitialSyncCompleteListener.SyncStatus initialSync() throws InterruptedException {
        AtomicReference<OnInitialSyncCompleteListener.SyncStatus> status = new AtomicReference<>();
        InitialSyncTask task = new InitialSyncTask(app, new OnSyncingListener() {
            @Override
            public void setRunning(boolean running) {
            }

            @Override
            public void onInitialSyncComplete(OnInitialSyncCompleteListener.SyncStatus syncStatus) {
                status.set(syncStatus);
            }

            @Override
            public void onPercentUpdate(int percent) {
            }

            @Override
            public void onProgressBarUpdate(int percent) {
            }

            @Override
            public void setMaxprogress(int max) {
            }

            @Override
            public void recreateDB() {
            }

            @Override
            public com.galmelor.poslib.tasks.AbstractSyncTask getTask() {
                return null;
            }

            @Override
            public void setTask(com.galmelor.poslib.tasks.AbstractSyncTask task) {
            }

            @Override
            public void start() {
            }

            @Override
            public void cancel() {
            }

            @Override
            public boolean isRunning() {
                return true;
            }

            @Override
            public int getMaxprogress() {
                return 0;
            }

            @Override
            public android.widget.ProgressBar getProgressBar() {
                return null;
            }
        }, false);
        task.start();
        // the task posts its progress and its result to the main looper while it waits
        for (int i = 0; i < 600 && status.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return status.get();
    }

    @Test
    public void theInitialSyncPullsTheSeededTablesIntoTheLocalDatabase() throws Exception {
        assertTrue(initialSync().isSuccessful());

        int seededItems = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(Paths.get("stubs/backend/seed.json"))))
                .getAsJsonObject().getAsJsonObject("tables").getAsJsonArray("items").size();
        assertEquals(seededItems, ItemTableWelroRia.get("active=1", null).size());
        assertEquals(1, RoomTableWelroRia.get("active=1", null).size());
        List<Table> tables = TableTableWelroRia.get("active=1", null);
        assertEquals(1, tables.size());
        assertEquals("Table 1", tables.get(0).getName());
        assertTrue(tables.get(0).isSynced());
    }

    @Test
    public void aTableChangedOnTheDeviceIsPushedAndComesBackOnTheNextPull() throws Exception {
        assertTrue(initialSync().isSuccessful());
        // what the login screen does once the initial sync is done (LoginActivity)
        Preferences.getPreferences().setLogged(true).persist();
        Table table = TableTableWelroRia.get("active=1", null).get(0);
        long pulledOrder = table.getSyncOrder();

        table.setName("Window");
        table.setDataForPersist(PBLDateUtils.getDate());
        table.persist();

        SyncThread syncThread = new SyncThread(new RunningService(app), null);
        assertTrue(syncThread.pushPendingChanges());

        Table back = TableTableWelroRia.getTable(table.getId());
        assertEquals("Window", back.getName());
        assertTrue(back.isSynced());
        assertTrue(back.getSyncOrder() > pulledOrder);
    }

    @Test
    public void anOrderSavedOnTheDeviceIsPushedAndComesBackWithItsLines() throws Exception {
        assertTrue(initialSync().isSuccessful());
        Preferences.getPreferences().setLogged(true).persist();
        Order order = new Order(UUID.randomUUID());
        order.setTerminalShortId("T1");
        order.setCreatedAt(PBLDateUtils.getDate());
        order.setStatus(Status.open);
        order.setTarget(Target.table);
        OrderItem line = new OrderItem(UUID.randomUUID());
        line.setCreatedAt(order.getCreatedAt());
        line.setOrder(order);
        line.setQuantity(2);
        order.addOrderItem(line);
        PBLDbUtils.persistOrder(order, PBLDateUtils.getDate());

        assertTrue(new SyncThread(new RunningService(app), null).pushPendingChanges());

        assertEquals(0, PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id = ? AND is_synced = 0", order.getId().toString()));
        assertEquals(0, PBLDbUtils.count("SELECT COUNT(*) FROM order_items WHERE id = ? AND is_synced = 0", line.getId().toString()));
        // the pull of the same cycle brings the order back with the server's sync order
        assertTrue(PBLDbUtils.getOrder(order.getId()).getSyncOrder() > 0);
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM order_items WHERE order_id = ? AND sync_order_column > 0", order.getId().toString()));
    }

    @Test
    public void aLineSentToTheKitchenAgainOnAnotherTerminalKeepsTheLaterTimeOnThePull() throws Exception {
        assertTrue(initialSync().isSuccessful());
        Preferences.getPreferences().setLogged(true).persist();
        Order order = new Order(UUID.randomUUID());
        order.setTerminalShortId("T1");
        order.setCreatedAt(PBLDateUtils.getDate());
        order.setStatus(Status.open);
        order.setTarget(Target.table);
        OrderItem line = new OrderItem(UUID.randomUUID());
        line.setCreatedAt(order.getCreatedAt());
        line.setOrder(order);
        line.setQuantity(1);
        line.setKitchenNotifiedAt(new java.util.Date(order.getCreatedAt().getTime() - 600000L));
        order.addOrderItem(line);
        PBLDbUtils.persistOrder(order, PBLDateUtils.getDate());
        assertTrue(new SyncThread(new RunningService(app), null).pushPendingChanges());

        // another terminal sends the line to the kitchen again and pushes it
        Thread.sleep(20);
        com.google.gson.JsonObject resent = new com.google.gson.JsonObject();
        resent.addProperty("id", line.getId().toString());
        resent.addProperty("kitchen_notified_at", BackendStore.now());
        String later = store.save(null, "order_items", resent).get("kitchen_notified_at").getAsString();
        assertTrue(new SyncThread(new RunningService(app), null).pushPendingChanges());

        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.ENGLISH);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        assertEquals(format.parse(later), org.welroria.generated.OrderItemTableWelroRia.get("id=\"" + line.getId() + "\"", null).get(0).getKitchenNotifiedAt());
    }

    @Test
    public void invoiceSettingsWithoutAPaymentTermArePulledAndTheSyncGoesOn() throws Exception {
        assertTrue(initialSync().isSuccessful());
        Preferences.getPreferences().setLogged(true).persist();
        // the back office renames the location's invoice settings and clears their payment term
        com.google.gson.JsonObject changed = new com.google.gson.JsonObject();
        changed.addProperty("id", "1b8f2d20-62b5-4e3c-8d12-8a4f3b2c1d21");
        changed.addProperty("name", "Corner Bistro");
        changed.add("payment_term", com.google.gson.JsonNull.INSTANCE);
        store.save(null, "invoice_settings", changed);

        assertTrue(new SyncThread(new RunningService(app), null).pushPendingChanges());
        assertEquals("Corner Bistro", org.welroria.generated.InvoiceSettingsTableWelroRia
                .getInvoiceSettings(UUID.fromString("1b8f2d20-62b5-4e3c-8d12-8a4f3b2c1d21")).getName());
    }

    @Test
    public void theSyncJobPushesAChangeThenFinishesAndSchedulesTheNextJob() throws Exception {
        assertTrue(initialSync().isSuccessful());
        Preferences.getPreferences().setLogged(true).persist();
        Table table = TableTableWelroRia.get("active=1", null).get(0);
        table.setName("Terrace");
        table.setDataForPersist(PBLDateUtils.getDate());
        table.persist();

        SyncJobService service = Robolectric.buildService(SyncJobService.class).create().get();
        // the parameters the job scheduler hands the service
        assertTrue(service.onStartJob(JobParameters.CREATOR.createFromParcel(Parcel.obtain())));
        service.syncThread.join(30000);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TableTableWelroRia.getTable(table.getId()).isSynced());
        assertTrue(shadowOf(service).getIsJobFinished());
        assertNotNull(service.getSystemService(JobScheduler.class).getPendingJob(SyncJobService.JOB_ID));
    }

    @Test
    public void aPusherNotificationReachesTheScreensListeningForIt() throws Exception {
        // the order screens' receivers take pushed notifications under this action
        AtomicReference<FirebaseContainer> shown = new AtomicReference<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.set((FirebaseContainer) intent.getSerializableExtra("notification_data"));
            }
        }, new IntentFilter("notification_data"), Context.RECEIVER_NOT_EXPORTED);
        SyncServicePusher pusher = new SyncServicePusher(app);
        new NotificationEventListener(pusher).onEvent(new PusherEvent("notification", null, null,
                "{\"source\":\"all\",\"title\":\"Menu\",\"body\":\"New dishes\",\"assetsUrl\":\"\",\"url\":\"\"}"));
        pusher.disconnect();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Menu", shown.get().getTitle());
    }

    @Test
    public void aFirebaseMessageIsPostedOnTheChannelTheServiceCreates() {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Menu");
        data.putString("title", "Menu");
        GalmelorFirebaseMessagingService service = Robolectric.buildService(GalmelorFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // a notification on a channel that does not exist is dropped by the system
        assertNotNull(manager.getNotificationChannel(shadowOf(manager).getAllNotifications().get(0).getChannelId()));
    }

    @Test
    public void aLogoutStopsTheSyncServiceSoTheNextLoginStartsItsSyncAgain() throws Exception {
        RunningService service = new RunningService(app);
        // registered as SyncService registers its receiver
        ContextCompat.registerReceiver(app, new SyncReceiver(service), new IntentFilter("stop_syncing"), ContextCompat.RECEIVER_NOT_EXPORTED);
        Robolectric.buildActivity(LoginActivity.class).setup().get().finishLogout();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && service.isRunning(); i++) {
            Thread.sleep(100);
        }

        assertFalse(service.isRunning());
    }

    /** The sync loop's view of a started service. */
    static final class RunningService implements SyncServiceInterface {
        private final POSlibApp app;
        private volatile boolean running = true;

        RunningService(POSlibApp app) {
            this.app = app;
        }

        @Override
        public POSlibApp getApp() {
            return app;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public boolean isPeriodic() {
            return false;
        }

        @Override
        public void onJobFinished(JobParameters params) {
        }

        @Override
        public PowerManager.WakeLock getWakeLock() {
            return null;
        }

        @Override
        public void notifyFromPusher() {
        }

        @Override
        public void onLoadUsersListener(User currentCashier, List<User> users) {
        }
    }
}
