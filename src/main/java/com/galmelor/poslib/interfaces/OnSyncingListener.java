package com.galmelor.poslib.interfaces;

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
}
