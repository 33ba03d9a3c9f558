/*
 * Settles an order's deposit through a network request while the activity shows a loading dialog
 * with its orientation locked. execute posts startRequest to the activity handler, which locks
 * orientation, shows the dialog and starts the thread. run sends the request and posts
 * onRequestFinished back, which unlocks, hides the dialog and shows a toast for a network error or
 * a refused request. The constructor casts the activity to OnDepositSettled, so an activity that
 * does not implement it throws ClassCastException.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.util.Log;

import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.sync.requests.ClientDepositSettleRequest;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.interfaces.OnDepositSettled;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class ClientDepositSettleTask extends Thread {
  public final BaseOrderActivity activity;
  public final OnDepositSettled listener;
  public final Handler handler;
  public final Order order;
  public final BigDecimal amount;
  public final BigDecimal balance;

  /**
   * ok turns false on any exception, and failed turns true when the server answers status false.
   * When ok is false its toast is shown and the other check is skipped.
   */
  public boolean ok = true;
  public boolean failed = false;

  public ClientDepositSettleTask(BaseOrderActivity activity, Order order, BigDecimal amount,
      BigDecimal balance) {
    this.activity = activity;
    listener = (OnDepositSettled) activity;
    handler = activity.getHandler();
    this.amount = amount;
    this.balance = balance;
    this.order = order;
  }

  public final void onRequestFinished() {
    PBLDisplayUtils.unlockOrientation(activity);
    if (activity != null) activity.hideLoadingDialog();
    if (activity != null && !ok) {
      activity.showToast(R.string.setting_info_network_error, 2);
      return;
    } else if (activity != null && failed) {
      activity.showToast(R.string.client_deposit_request_failure, 2);
    }
  }

  public final void startRequest() {
    PBDisplayUtils.lockOrientation(activity);
    activity.showLoadingDialog(activity.getString(R.string.client_deposit_settling));
    start();
  }

  public void execute() {
    handler.post(this::startRequest);
  }

  @Override
  public void run() {
    PBLUtils.setThreadName(this);
    try {
      final ClientDepositSettleRequest request =
          new ClientDepositSettleRequest(Preferences.getPreferences().getAccessToken(),
              order.getDepositToSettle(), activity);
      final JSONObject response = request.getResponseObject();

      if (response.getBoolean("status")) {
        // Called on this worker thread, not the handler thread, and before the dialog is hidden.
        listener.depositSettled(amount, balance);
      } else {
        failed = true;
      }

    } catch (Exception e) {
      ok = false;
      Log.e(ClientDepositSettleTask.class.getSimpleName(), e.toString(), e);
    }

    handler.post(this::onRequestFinished);
  }
}
