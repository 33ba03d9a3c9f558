/*
 * Sends a request to block or unblock a user on a background thread and reports the outcome
 * through the listener's handler. subscribe takes the application and handler from the listener's
 * activity, sets active and then starts the thread, so run can only use them after subscribe has
 * been called. unsubscribe only stops the callback; the request still runs to its end.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.util.Log;

import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.BlockClientRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnBlockClientListener;

public class BlockClientTask extends Thread implements Subscriber<OnBlockClientListener> {
  public OnBlockClientListener listener;
  public GalmelorApplication app;
  public Handler handler;
  /**
   * Read on the handler thread when the result is delivered, so a result that arrives after
   * unsubscribe is dropped.
   */
  public AtomicBoolean active = new AtomicBoolean();
  public User user;
  public boolean block;
  public Cart cart;

  public BlockClientTask(User user, Cart cart, boolean block) {
    this.user = user;
    this.block = block;
    this.cart = cart;
  }

  public final void postResult(final boolean success) {
    handler.post(() -> notifyResult(success));
  }

  public final void notifyResult(boolean success) {
    if (active.get()) {
      if (success)
        listener.onSuccess(cart, block);
      else
        listener.onError(cart);
    }
  }

  @Override
  public void run() {
    super.run();

    try {
      // Any exception here is logged and ends in onError. This includes a null user id, a failed
      // request or a missing "status" key.
      final BlockClientRequest request = new BlockClientRequest(app, user.getId().toString(), block);
      final JSONObject response = request.getResponseObject();

      if(response.getBoolean("status")) {
        postResult(true);
        return;
      }

    } catch (Exception e) {
      Log.e(BlockClientTask.class.getSimpleName(), e.toString(), e);
    }

    postResult(false);
  }

  @Override
  public void unsubscribe() {
    active.set(false);
  }

  @Override
  public void subscribe(OnBlockClientListener listener) {
    this.listener = listener;
    this.app = listener.getBistroActivity().getApp();
    this.handler = listener.getBistroActivity().getHandler();
    this.active.set(true);
    start();
  }
}
