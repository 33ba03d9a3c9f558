package com.galmelor.poslib.sync;

/**
 * Marker implemented by the classes that read back-end JSON (SyncService and the demo access
 * screens).
 */
public interface JSONConstants {
}
