/*
 * ButterKnife binder for StartAtTimeItemDialogFragment: it finds both buttons, stores them in the
 * fragment's fields and wires their clicks to startNow and scheduleStartAt through debouncing
 * listeners. It keeps the views in its own fields so unbind can remove the listeners after
 * clearing the fragment's references.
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

public class StartAtTimeItemDialogFragment_ViewBinding implements Unbinder {
  public StartAtTimeItemDialogFragment target;

  public View startNowView;
  public View scheduleStartAtView;

  @UiThread
  public StartAtTimeItemDialogFragment_ViewBinding(final StartAtTimeItemDialogFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.start_now, "field 'startNow' and method 'startNow'");
    target.startNow = Utils.castView(view, R.id.start_now, "field 'startNow'", Button.class);
    startNowView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap fires startNow only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startNow();
      }
    });
    view = Utils.findRequiredView(source, R.id.schedule_start_at, "field 'scheduleStartAt' and method 'scheduleStartAt'");
    target.scheduleStartAt = Utils.castView(view, R.id.schedule_start_at, "field 'scheduleStartAt'", Button.class);
    scheduleStartAtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scheduleStartAt();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StartAtTimeItemDialogFragment target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startNow = null;
    target.scheduleStartAt = null;

    startNowView.setOnClickListener(null);
    startNowView = null;
    scheduleStartAtView.setOnClickListener(null);
    scheduleStartAtView = null;
  }
}
