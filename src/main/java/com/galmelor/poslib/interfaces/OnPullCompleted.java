package com.galmelor.poslib.interfaces;

import java.util.Map;

/**
 * Follows the pull of the tables during a sync.
 */
public interface OnPullCompleted {
    boolean isSyncing();

    void markError(String error);

    void markFinished(String table);

    void publish(int value);

    void publishMax(int value);

    void startSyncThread(Map<String, Long> syncStamps, String tabForSync);
}
