/*
 * Reads a Star printer's status over TCP in the background and passes the result to an
 * OnStarPrinterResponseListener. params[0] is the host appended to "TCP:" and params[1] the port
 * settings. The port is opened with a 10000 ms timeout, given 500 ms before the status read, and
 * released whenever it was opened. A StarIOPortException or null or empty parameters give the
 * listener a null result.
 */
package org.velterix.galmelor.tasks;

import android.util.Log;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnStarPrinterResponseListener;

import pl.aprilapps.ui.AaAsyncTask;

public class GetStarPrinterResponseTask extends AaAsyncTask<String, Void, GetStarPrinterResponseTask.StarPrinterResponse> {

    public static final String LOG_TAG = GetStarPrinterResponseTask.class.getSimpleName();
    public GalmelorApplication app;

    /**
     * Carries the read status; a null response instead of this object means the query failed.
     */
    public class StarPrinterResponse {
        public StarPrinterStatus status;

        public StarPrinterResponse(StarPrinterStatus status) {
            this.status = status;
        }
    }

    public GetStarPrinterResponseTask(OnStarPrinterResponseListener listener, GalmelorApplication app) {
        super(listener);
        this.app = app;
    }

    @Override
    public StarPrinterResponse doInBackground(String... params) {
        if (params == null || params.length == 0) {
            return null;
        }

        final String portName = "TCP:" + params[0];
        final String portSettings = params[1];

        StarIOPort port = null;
        try {
            port = StarIOPort.getPort(portName, portSettings, 10000, app);
            try {
                // An interrupted wait is only logged and the status read still goes ahead.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.i(LOG_TAG, e.toString(), e);
            }
            StarPrinterStatus status = port.retreiveStatus();
            return new StarPrinterResponse(status);
        } catch (StarIOPortException e) {
            Log.i(LOG_TAG, e.toString(), e);
        } finally {
            // The finally block releases the port even after the successful return above, and a
            // failure to release is only logged.
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException e) {
                    Log.i(LOG_TAG, e.toString(), e);
                }
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(StarPrinterResponse result) {
        getListener().onStarPrinterResponse(result);
        super.onPostExecute(result);
    }

    @Override
    public OnStarPrinterResponseListener getListener() {
        return (OnStarPrinterResponseListener) super.getListener();
    }
}
