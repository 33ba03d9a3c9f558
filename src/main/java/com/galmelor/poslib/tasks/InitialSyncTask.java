package com.galmelor.poslib.tasks;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.interfaces.OnSyncingListener;

/**
 * The login screen's first pull of all tables into the local database after anchoring; the
 * preferences and location stored at anchoring stay, so the database is not recreated. With
 * allTables ("turbo") every table is pulled by its own task.
 */
public class InitialSyncTask extends AbstractSyncTask {

    public InitialSyncTask(POSlibApp app, OnSyncingListener listener, boolean allTables) {
        super(app, false, listener, allTables);
    }
}
