/*
 * Binds the stop-time dialog's three buttons. Each view is looked up once, cast to Button and
 * stored in the fragment's field. It is also given a debounced listener that calls the fragment
 * method of the same name. The plain View references are kept here as well, so that unbind can
 * still remove the listeners after the fragment's fields are nulled.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class StopAtTimeItemDialogFragment_ViewBinding implements Unbinder {
  public StopAtTimeItemDialogFragment target;

  public View stopAsStartView;

  public View stopNowView;

  public View scheduleStopAtView;

  @UiThread
  public StopAtTimeItemDialogFragment_ViewBinding(final StopAtTimeItemDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the click handler, and the description names both
    // uses so an error for a missing id reports each one.
    view = Utils.findRequiredView(source, R.id.stop_as_start, "field 'stopAsStart' and method 'stopAsStart'");
    // castView throws if the view with this id is not a Button.
    target.stopAsStart = Utils.castView(view, R.id.stop_as_start, "field 'stopAsStart'", Button.class);
    stopAsStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopAsStart();
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_now, "field 'stopNow' and method 'stopNow'");
    target.stopNow = Utils.castView(view, R.id.stop_now, "field 'stopNow'", Button.class);
    stopNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopNow();
      }
    });
    view = Utils.findRequiredView(source, R.id.schedule_stop_at, "field 'scheduleStopAt' and method 'scheduleStopAt'");
    target.scheduleStopAt = Utils.castView(view, R.id.schedule_stop_at, "field 'scheduleStopAt'", Button.class);
    scheduleStopAtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scheduleStopAt();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StopAtTimeItemDialogFragment target = this.target;
    // Guards against a second unbind, because target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are nulled so the fragment stops referencing views from the destroyed
    // layout. The listeners are then removed through the copies held here.
    target.stopAsStart = null;
    target.stopNow = null;
    target.scheduleStopAt = null;

    stopAsStartView.setOnClickListener(null);
    stopAsStartView = null;
    stopNowView.setOnClickListener(null);
    stopNowView = null;
    scheduleStopAtView.setOnClickListener(null);
    scheduleStopAtView = null;
  }
}
