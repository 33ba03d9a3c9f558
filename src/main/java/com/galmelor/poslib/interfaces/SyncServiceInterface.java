package com.galmelor.poslib.interfaces;

import android.app.job.JobParameters;
import android.os.PowerManager;

/**
 * The service that runs synchronisation (the foreground service or the scheduled job), as the
 * sync thread and the sync receiver see it.
 */
public interface SyncServiceInterface extends OnLoadUsersListener {
    boolean isRunning();

    void setRunning(boolean running);

    boolean isPeriodic();

    void onJobFinished(JobParameters params);

    PowerManager.WakeLock getWakeLock();

    void notifyFromPusher();

    default void onDownloaderStarted() {
    }

    default void onDownloaderFinished() {
    }
}
