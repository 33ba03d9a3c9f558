/*
 * Runs background sync as a JobScheduler job that is rescheduled after every run rather than being
 * periodic. onStartJob starts a SyncThread only when the connection state derived from the last
 * sync time is not good. The thread reports back through onJobFinished, which ends the job and
 * schedules the next one on the main thread. A broadcast receiver is registered for the service's
 * lifetime in onCreate and removed in onDestroy.
 */
package com.galmelor.poslib.sync;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ConnectionState;
import com.galmelor.poslib.interfaces.SyncServiceInterface;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SyncJobService extends JobService implements SyncServiceInterface, Constants {
    public static final String LOG_TAG = SyncJobService.class.getSimpleName();
    public static int JOB_ID=92706030;
    public final BroadcastReceiver serviceReceiver = new SyncReceiver(this);
    public SyncThread syncThread;
    /**
     * Volatile, so a value set on one thread is seen by other threads calling isRunning.
     */
    public volatile boolean running=false;


    public SyncJobService() {

    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e(LOG_TAG, "on start job: " + params.getJobId());

        // Returning true tells the scheduler that the work goes on in the thread until jobFinished
        // is called. The other path finishes at once and still schedules the next job, so the
        // chain of jobs continues.
        if (ConnectionState.getConnectionState(getApp().getLastSync()) != ConnectionState.good) {
            setRunning(true);
            syncThread = new SyncThread(this, params);
            syncThread.start();
            Log.e(LOG_TAG, "on start sync: " + params.getJobId());
            return true;
        }
        jobFinished(params, false);
        getApp().scheduleJob();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.e(LOG_TAG, "on stop job: " + params.getJobId());
        // Returning false asks the system not to retry this job, so the next run depends on the
        // scheduleJob call here.
        getApp().scheduleJob();
        return false;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("stop_syncing");
        filter.addAction("start_syncing");
        // RECEIVER_NOT_EXPORTED limits these actions to broadcasts from within the app.
        ContextCompat.registerReceiver(this, serviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        Log.e(LOG_TAG, "Service created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(LOG_TAG, "Service destroyed");
        setRunning(false);
        unregisterReceiver(serviceReceiver);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(LOG_TAG, "onStartCommand");
        return START_STICKY;
    }

    @Override
    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public POSlibApp getApp() {
        return (POSlibApp) getApplication();
    }

    @Override
    public void onDownloaderStarted() {

    }

    @Override
    public void onDownloaderFinished() {

    }

    @Override
    public void onJobFinished(final JobParameters params) {
        // jobFinished and scheduleJob are posted to the main looper, so they run there whichever
        // thread calls this method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                jobFinished(params, false);
                getApp().scheduleJob();
            }
        });
    }

    @Override
    public PowerManager.WakeLock getWakeLock() {
        return null;
    }

    @Override
    public boolean isPeriodic() {
        return false;
    }

    @Override
    public void notifyFromPusher() {

    }

    @Override
    public void onLoadUsersListener(User loggedUser, List<User> users) {
        // Each block locks the object the app currently holds and then replaces that object.
        synchronized (getApp().getUsers()) {
            getApp().setUsers(users);
        }
        synchronized (getApp().getCurrentCashier()) {
            getApp().setCurrentCashier(loggedUser);
        }
    }
}
