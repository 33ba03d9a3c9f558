package com.galmelor.poslib.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.interfaces.OnGetAppListener;

/**
 * Base of the app's started services (SyncService, PrinterService): hands them the application
 * object. The services are started, never bound.
 */
public abstract class BistroService extends Service implements OnGetAppListener {

    @Override
    public POSlibApp getApp() {
        return (POSlibApp) getApplication();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
