/*
 * Sends a loyalty card points charge on a single background thread and reports the outcome to an
 * OnPointsChanged listener on the main thread. safeExecute submits the request. doInBackground
 * checks connectivity, runs the request and parses its JSON into a LoyaltyCardFindParser.
 * onPostExecute then picks the success, not-changed or error callback from that result. A static
 * transaction id is shared by all instances: it is handed to the listener on success and replaced
 * with a fresh random id whenever a parsed response arrives, so it only stays the same across
 * attempts that got no parsed response.
 */
package org.velterix.galmelor.tasks.loyalty.card;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.helpers.LoyaltyCardFindParser;
import com.galmelor.poslib.sync.requests.BistroPostAuthorizedRequest;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardChargeRequest;
import com.galmelor.poslib.utils.PBLNetworkUtils;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.loyalty.card.OnPointsChanged;

public class LoyaltyCardChangePointsAsyncTask extends AsyncTask<BistroPostAuthorizedRequest, Void, LoyaltyCardFindParser> {
    /**
     * Static, so every task instance reads and replaces the same id; safeExecute(request, tId) can
     * set it from outside.
     */
    public static UUID transactionId = UUID.randomUUID();
    public OnPointsChanged listener;
    public GalmelorApplication application;
    /**
     * One thread and a SynchronousQueue with no capacity: while a charge is running, another
     * submission cannot wait in line and is rejected, which reaches the catch in safeExecute as an
     * exception.
     */
    public static final Executor EXECUTOR = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    
    public LoyaltyCardChangePointsAsyncTask(OnPointsChanged listener,
                                            GalmelorApplication application) {
        this.listener = listener;
        this.application = application;
    }

    /**
     * Any failure to start, such as rejection by the busy executor or running the same task
     * instance a second time, is logged and turned into onPointsChangedError. That callback is
     * posted to the main looper so the listener hears back on the UI thread.
     */
    public void safeExecute(LoyaltyCardChargeRequest bistroRequest) {
        try {
            this.executeOnExecutor(EXECUTOR, bistroRequest);
        } catch (Exception e){
            Log.e(LoyaltyCardChangePointsAsyncTask.class.getSimpleName(), e.toString(), e);
        
            new Handler(Looper.getMainLooper()).post(() -> {
                                                         if(listener != null) {
                                                             listener.onPointsChangedError();
                                                         }
                                                     });
        }
    }
    
    public void safeExecute(LoyaltyCardChargeRequest bistroRequest, UUID tId) {
        try {
            this.executeOnExecutor(EXECUTOR, bistroRequest);
            // The id is assigned only after the task has been submitted; if submission throws, the
            // shared id is left unchanged.
            transactionId = tId;
        } catch (Exception e){
            Log.e(LoyaltyCardChangePointsAsyncTask.class.getSimpleName(), e.toString(), e);
        
            new Handler(Looper.getMainLooper()).post(() -> {
                                                         if(listener != null) {
                                                             listener.onPointsChangedError();
                                                         }
                                                     });
        }
    }

    public UUID getTransactionId() {
        return transactionId;
    }

    @Override
    public LoyaltyCardFindParser doInBackground(BistroPostAuthorizedRequest... loyaltyCardRequest) {
        // With no connection or an unreachable API a toast is shown and null is returned, as also
        // happens when the request or parsing throws; onPostExecute maps null to
        // onPointsChangedError.
        if (PBLNetworkUtils.isDeviceConnected(application) && PBLNetworkUtils.isAPIReachable(application)) {
            try {
                JSONObject response = loyaltyCardRequest[0].getResponseObject();
                return new LoyaltyCardFindParser(response);
            } catch (Exception e) {
                Log.e(LoyaltyCardFindAsyncTask.class.getName(), e.toString(), e);
            }
        } else application.showToast(org.velterix.galmelor.R.string.error_connection_api_title, 2);
        return null;
    }

    @Override
    public void onPostExecute(LoyaltyCardFindParser o) {

        if (o != null) {
            if (o.getLoyaltyCard() != null) {
                listener.onPointsChanged(o.getLoyaltyCard(), transactionId);
            } else listener.onPointsNotChanged(o.getMessage());
            // Reset only after a parsed response, whether or not points changed; on a null result
            // the id is kept, so a retry reuses it.
            transactionId = UUID.randomUUID();
        } else listener.onPointsChangedError();
    }
}
