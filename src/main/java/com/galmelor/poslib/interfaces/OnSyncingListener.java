package com.galmelor.poslib.interfaces;

import android.widget.ProgressBar;

import com.galmelor.poslib.tasks.AbstractSyncTask;

/**
 * Follows the first full sync on screen.
 */
public interface OnSyncingListener {
    void setRunning(boolean running);

    void onInitialSyncComplete(OnInitialSyncCompleteListener.SyncStatus syncStatus);

    void onPercentUpdate(int percent);

    void onProgressBarUpdate(int percent);

    void setMaxprogress(int maxprogress);

    void recreateDB();

    /** The sync task this screen runs, and starting, cancelling and following it. */
    AbstractSyncTask getTask();

    void setTask(AbstractSyncTask task);

    void start();

    void cancel();

    boolean isRunning();

    int getMaxprogress();

    ProgressBar getProgressBar();
}
