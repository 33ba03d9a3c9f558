/*
 * Requests demo access data for an email, password and device id on a background thread and posts
 * the server's response to the listener on the main looper. subscribe stores the listener, sets
 * active and starts the thread. active is checked before posting and again at delivery.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.interfaces.OnSendRequestToGetDemoAccessDataListener;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.JSONConstants;
import com.galmelor.poslib.sync.SyncException;
import com.galmelor.poslib.sync.requests.login.GetDemoAccessDataRequest;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GetDemoAccessDataTask extends Thread implements
    Subscriber<OnSendRequestToGetDemoAccessDataListener>, Constants, JSONConstants {
  public static final String LOG_TAG = "GetDemoAccessDataTask";

  public final POSlibApp app;
  public final String email;
  public final String password;
  public final String deviceId;
  public final Handler handler;
  public final AtomicBoolean active = new AtomicBoolean();
  public OnSendRequestToGetDemoAccessDataListener listener;

  public GetDemoAccessDataTask(POSlibApp app, String email, String password,
      String deviceId) {
    this.app = app;
    this.email = email;
    this.password = password;
    this.deviceId = deviceId;
    this.handler = new Handler(Looper.getMainLooper());
  }

  public final void deliverResponse(JSONObject response) {
    if (this.active.get()) {
      listener.onGetResponse(response);
    }
  }

  @Override
  public void run() {
    long startTime = System.nanoTime();
    PBLUtils.setThreadName(this);

    JSONObject response = null;
    try {
      // In production the request is given an explicit endpoint; otherwise the request's default
      // constructor is used.
      GetDemoAccessDataRequest request = app.isProd() ? new GetDemoAccessDataRequest(app, email,
          password, deviceId, "https://demo-api.example") : new GetDemoAccessDataRequest(app, email,
          password, deviceId);
      response = request.getResponseObject();
      // A false or missing status becomes a SyncException so it is logged. response still holds
      // the server's object, so it is delivered anyway; only an exception before the assignment
      // leaves it null.
      if (!response.optBoolean("status")) {
        String message = response.optString("message");
        throw new SyncException("invalid sync response from server, message: " + message);
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, e.toString(), e);
    }
    // Logs the elapsed time of the request in nanoseconds.
    Log.i(LOG_TAG, "" + ((System.nanoTime() - startTime)));

    if (active.get()) {
      final JSONObject responseObject = response;
      handler.post(() -> deliverResponse(responseObject));
    }
  }

  @Override
  public void unsubscribe() {
    active.set(false);
  }

  @Override
  public void subscribe(OnSendRequestToGetDemoAccessDataListener listener) {
    this.listener = listener;
    this.active.set(true);
    start();
  }
}
