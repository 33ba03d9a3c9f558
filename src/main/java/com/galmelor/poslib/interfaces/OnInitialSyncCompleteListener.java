package com.galmelor.poslib.interfaces;

/**
 * Told when the first full sync has ended.
 */
public interface OnInitialSyncCompleteListener {
    void onInitialSyncComplete(SyncStatus syncStatus);

    /**
     * How the sync ended: success, or the error that stopped it.
     */
    class SyncStatus {
        public static final SyncStatus SUCCESS = new SyncStatus(true, null);

        public final boolean success;

        public final Exception exception;

        public SyncStatus(boolean success, Exception exception) {
            this.success = success;
            this.exception = exception;
        }

        public boolean isSuccessful() {
            return success;
        }
    }
}
