/*
 * Runs as a long-lived background service that owns the sync thread, a partial wake lock and a
 * SyncReceiver registered for the actions in createIntentFilter. onCreate registers that receiver,
 * creates the wake lock, goes foreground on API 26 and above, and calls startSync; onStartCommand
 * calls startSync too, except for snapshot notices. startSync builds a new SyncThread only when
 * not already running and a user is logged in, while device threads are started on every call. The
 * receiver drives this class through SyncServiceInterface: notifyFromPusher wakes or flags the
 * sync thread, and setRunning reschedules tasks when the flag goes from false to true.
 */
package com.galmelor.poslib.sync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.OnLoadUsersListener;
import com.galmelor.poslib.interfaces.SyncServiceInterface;
import com.galmelor.poslib.tasks.VerifyPaymentTerminalTask;
import com.galmelor.poslib.tasks.VerifyPrinterTask;
import com.galmelor.poslib.utils.PBLStorageUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SyncService extends BistroService implements Constants, JSONConstants,
        OnLoadUsersListener,
        SyncServiceInterface {

    public static final String LOG_TAG = "SyncService";

    /**
     * Holds a reference back to this service; registered in onCreate and unregistered in
     * onDestroy.
     */
    public final BroadcastReceiver receiver = new SyncReceiver(this);
    /**
     * Written by lifecycle callbacks and by SyncReceiver.handleIntent on the executor thread;
     * volatile makes each write visible across those threads.
     */
    public volatile boolean running = false;

    /**
     * Null until onCreate, so getWakeLock returns null before then.
     */
    public PowerManager.WakeLock wakeLock;
    public SyncThread syncThread;

    public SyncService() {
        super();
    }

    @Override
    public boolean isPeriodic() {
        return true;
    }

    @Override
    public void onJobFinished(JobParameters params) {

    }

    private Notification createNotification() {

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The builder below passes the same id string; the two must match for the notification
            // to use this channel.
            String channelId = "86612";
            String channelName = SyncService.class.getName();
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel =
                        new NotificationChannel(channelId, channelName, importance);
                // Configure the notification channel.
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "86612")
                        .setOngoing(true)
                        .setContentTitle(getString(R.string.app_name))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentText(getText(R.string.settings_sync_background))
                        .setSound(null)
                        .setSmallIcon(getSmallIconResource())
                        .setTicker(getString(R.string.app_name));
        Intent notificationIntent = new Intent(getApp(), getApp().getStartActivity());

        // FLAG_IMMUTABLE exists from API 23, so older versions get only FLAG_UPDATE_CURRENT.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setContentIntent(PendingIntent.getActivity(getApp(), 0, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            builder.setContentIntent(PendingIntent.getActivity(getApp(), 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        builder.setLargeIcon(createLargeIcon());

        return builder.build();
    }

    /**
     * Each custom action added here is compared against in SyncReceiver.handleIntent; the receiver
     * sees no action that is not listed.
     */
    private static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("stop_syncing");
        intentFilter.addAction("sync_on_demand");
        intentFilter.addAction("sync_on_demand_pusher");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction("start_syncing");
        intentFilter.addAction("action_printer_changes");
        intentFilter.addAction("process_number");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("action_create_network_info");
        intentFilter.addAction("action_new_obdera");
        return intentFilter;
    }

    /**
     * The checks run in a fixed order and the first match wins, so an app reporting two flavors
     * gets the earlier icon.
     */
    private Bitmap createLargeIcon() {
        if (getApp().isPOSwalker()) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.poswalker_icon);
        } else if (getApp().isPOSkiosk()) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.poskiosk_icon);
        } else if (getApp().isPOStable()) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.postable_icon);
        } else if (getApp().isObdeRa()) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.obdera_icon);
        } else {
            return BitmapFactory.decodeResource(getResources(), R.drawable.galmelor_icon);
        }
    }

    private int getSmallIconResource() {
        if (this.getApp().isPOSwalker()) {
            return R.drawable.poswalker_logo;
        } else if (this.getApp().isPOSkiosk()) {
            return R.drawable.poskiosk_logo;
        } else if (this.getApp().isPOStable()) {
            return R.drawable.postable_logo;
        } else if (this.getApp().isObdeRa()) {
            return R.drawable.obdera_logo;
        } else {
            return R.drawable.postbistro_logo_white;
        }
    }

    public final void startSync() {
        // Runs on every call, before the running check, even when sync is already started.
        getApp().checkReportToClose();
        if (!isRunning() && getApp().isLoggedIn()) {
            Log.d(LOG_TAG, "starting sync service");
            try {
                // The set is cleared before reading, so after an IOException it stays empty and
                // sync still starts.
                PBLStorageUtils.SNAPSHOTS_COMPLETE.clear();
                PBLStorageUtils.SNAPSHOTS_COMPLETE.addAll(PBLStorageUtils.readSnapshotNames());
            } catch (IOException e) {
                Log.e(LOG_TAG, "error initializing snapshots in SyncService", e);
            }
            // On a first start syncThread is still null here, so setRunning skips scheduling and
            // scheduleTasks is called explicitly on the new thread below.
            setRunning(true);
            syncThread = new SyncThread(this, null);
            syncThread.start();
            syncThread.ensurePusher();
            syncThread.scheduleTasks();
        } else {
            Log.i(LOG_TAG, "sync service already started");
        }
        // Runs whether or not the branch above started a new sync thread.
        SyncDevicesUtils.startThreads(getApp());
    }

    @Override
    public PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void notifyFromPusher() {
        // Nothing exists to wake until startSync has created a thread.
        if (syncThread == null) {
            return;
        }
        // wake the idle sync thread, or mark a running sync as incomplete
        if (!syncThread.syncing) {
            // notify must be called while holding the monitor of the same lock object, or it
            // throws IllegalMonitorStateException.
            synchronized (syncThread.lock) {
                syncThread.lock.notify();
            }
        } else {
            syncThread.allSynced = false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = createIntentFilter();
        // Both verification tasks are scheduled 20 seconds after creation.
        VerifyPrinterTask.executeTask(new VerifyPrinterTask(getApp()), 20, TimeUnit.SECONDS);
        VerifyPaymentTerminalTask.executeTask(new VerifyPaymentTerminalTask(getApp()), 20, TimeUnit.SECONDS);
        Log.i(LOG_TAG, "onCreate");
        // Not exported, so other apps cannot send the custom actions; system broadcasts such as
        // screen on and off still arrive.
        ContextCompat.registerReceiver(this, receiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        PowerManager powerManager = (PowerManager) getSystemService(
                Context.POWER_SERVICE);
        // Created unheld; SyncReceiver acquires it on screen off (timed) and screen on
        // (indefinite).
        wakeLock = powerManager
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SYNCAPP:POSLock");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // onStartCommand uses the same id, so repeated calls replace this notification instead
            // of adding another.
            startForeground(1338, createNotification());
        }
        startSync();
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "stopping sync service");
        setRunning(false);
        // The lock may be held indefinitely after a screen-on event, so it is released before the
        // service goes away.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        stopForeground(true);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onLoadUsersListener(User currentCashier, List<User> users) {
        // Each lock is taken on the object the app holds before the call, that is, the one being
        // replaced.
        synchronized (getApp().getUsers()) {
            getApp().setUsers(users);
        }

        synchronized (getApp().getCurrentCashier()) {
            getApp().setCurrentCashier(currentCashier);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOG_TAG, "onStartCommand");
        // This action goes foreground and then falls through to startSync; only
        // "add_completed_snapshot" returns without starting sync.
        if (intent != null && "action_start_service".equals(intent.getAction())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(1338, createNotification());
            }
        } else if (intent != null && "add_completed_snapshot".equals(intent.getAction())) {
            String snapshotId = intent.getStringExtra("bundle_snapshot_id");
            if (snapshotId != null) {
                // Synchronized because startSync clears and refills the same shared set.
                synchronized (PBLStorageUtils.SNAPSHOTS_COMPLETE) {
                    PBLStorageUtils.SNAPSHOTS_COMPLETE.add(snapshotId);
                }
            }

            // START_STICKY lets the system recreate a killed service with a null intent, which the
            // null checks above allow for.
            return START_STICKY;
        }
        startSync();
        return START_STICKY;
    }

    @Override
    public void setRunning(boolean running) {
        // Tasks are rescheduled only on a false-to-true change, so repeated true calls do not
        // schedule again.
        if (this.running == false && running == true) {
            if (syncThread != null) {
                syncThread.scheduleTasks();
            }
        }
        if (!running) {
            // Any false call drops foreground state, including the "stop_syncing" broadcast, even
            // though the service itself keeps running.
            stopForeground(true);
        }
        // Assigned last so the transition check above compares against the previous value.
        this.running = running;
    }
}
