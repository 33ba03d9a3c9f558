/*
 * Checks off the main thread whether the API can be reached and delivers the inverted answer,
 * where true means not reachable, on the main looper. subscribe stores the listener, sets active
 * and starts the thread. active is read before posting and again when the post runs, so
 * unsubscribing at either point stops the callback.
 */
package org.velterix.galmelor.tasks;

import android.os.Handler;
import android.os.Looper;

import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.utils.PBLNetworkUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.velterix.galmelor.GalmelorApplication;

public class CheckAPINotReachableTask extends Thread implements Subscriber<CheckAPINotReachableTask.CheckAPINotReachable> {

  public interface CheckAPINotReachable {
    void onCheckAPIReachable(boolean apiNotReachable);
  }

  public final GalmelorApplication app;
  public final AtomicBoolean active = new AtomicBoolean();
  public final Handler handler = new Handler(Looper.getMainLooper());
  public CheckAPINotReachable listener;

  public CheckAPINotReachableTask(GalmelorApplication app) {
    this.app = app;
  }

  public final void deliverResult(Boolean apiNotReachable) {
    if (active.get()) {
      listener.onCheckAPIReachable(apiNotReachable);
    }
  }

  public final void postResult(final Boolean apiNotReachable) {
    if (active.get()) {
      handler.post(() -> deliverResult(apiNotReachable));
    }
  }

  @Override
  public void run() {
    super.run();

    boolean apiNotReachable = false;
    // With no device connection the result is true and the API is not probed.
    if (!PBLNetworkUtils.isDeviceConnected(app)) {
      apiNotReachable = true;

    } else {
      boolean isApiReachable = PBLNetworkUtils.isAPIReachable(app);
      apiNotReachable = !isApiReachable;
    }

    postResult(apiNotReachable);
  }

  @Override
  public void unsubscribe() {
    active.set(false);
  }

  @Override
  public void subscribe(CheckAPINotReachable listener) {
    this.listener = listener;
    this.active.set(true);
    start();
  }
}
