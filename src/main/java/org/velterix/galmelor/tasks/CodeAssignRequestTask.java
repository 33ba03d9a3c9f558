/*
 * Assigns a code to an object, or clears it when deactivate is set, through a server request, then
 * stores the result on the object and tells the listener. Although it extends Thread it is not
 * started; subscribe hands it to one shared single-thread executor. Requests from every instance
 * therefore run one after another in submission order, and listener callbacks run on that executor
 * thread.
 */
package org.velterix.galmelor.tasks;

import android.util.Log;

import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.interfaces.Subscriber;
import com.galmelor.poslib.sync.requests.CodeAssignRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.interfaces.OnCodeAssignListener;

public class CodeAssignRequestTask extends Thread implements Subscriber<OnCodeAssignListener> {
  /**
   * Static and single-threaded, so one slow request delays every request queued after it.
   */
  public static final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final CodeAssign codeAssign;
  public final String code;
  public final GalmelorApplication app;
  public final boolean deactivate;
  public OnCodeAssignListener listener;
  public final AtomicBoolean active = new AtomicBoolean();

  public CodeAssignRequestTask(CodeAssign codeAssign, String code, GalmelorApplication app) {
    this.codeAssign = codeAssign;
    this.code = code;
    this.app = app;
    this.deactivate = false;
  }

  public CodeAssignRequestTask(CodeAssign codeAssign, String code, GalmelorApplication app,
      boolean deactivate) {
    this.codeAssign = codeAssign;
    this.code = code;
    this.app = app;
    this.deactivate = deactivate;
  }

  @Override
  public void run() {
    try {
      CodeAssignRequest request = new CodeAssignRequest(codeAssign, code, app, deactivate);
      JSONObject response = request.getResponseObject();

      boolean status = response.getBoolean("status");

      if (status) {
        if (deactivate) {
          // The number is stored even after unsubscribe; only the callback depends on active.
          codeAssign.persistNumber(null);
          if (active.get()) listener.onDeactivated(codeAssign);
        } else {
          codeAssign.persistNumber(code);
          if (active.get()) listener.onSuccess(codeAssign);
        }
      } else if (response.has("code") && "conflicting_record".equals(response.getString("code"))) {
        if (active.get()) listener.onConflict();
      } else {
        if (active.get()) listener.onFailed();
      }

    } catch (Exception e) {
      if (active.get()) listener.onFailed();
      Log.e(CodeAssignRequestTask.class.getSimpleName(), e.toString(), e);
    }
  }


  @Override
  public void unsubscribe() {
    active.set(false);
  }

  @Override
  public void subscribe(OnCodeAssignListener listener) {
    this.listener = listener;
    active.set(true);
    executor.submit(this);
  }
}
