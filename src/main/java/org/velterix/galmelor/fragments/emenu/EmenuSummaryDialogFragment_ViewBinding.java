/*
 * Binds `EmenuSummaryDialogFragment`'s views. The constructor finds each view by id, stores it in
 * the fragment's fields, and wires the OK button to `ok()` through a debouncing click listener.
 * `unbind` nulls the fields, detaches that listener and throws if called again.
 */
package org.velterix.galmelor.fragments.emenu;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuSummaryDialogFragment_ViewBinding implements Unbinder {
  public EmenuSummaryDialogFragment target;

  public View okView;

  @UiThread
  public EmenuSummaryDialogFragment_ViewBinding(final EmenuSummaryDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
    // The OK view is kept in `okView` so `unbind` can remove its click listener; the debouncing
    // listener below drops repeated clicks that arrive together.
    view = Utils.findRequiredView(source, R.id.ok, "field 'ok' and method 'ok'");
    target.ok = Utils.castView(view, R.id.ok, "field 'ok'", TextView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.ok();
      }
    });
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider2 = Utils.findRequiredView(source, R.id.divider2, "field 'divider2'");
    target.background = Utils.findRequiredView(source, R.id.layout, "field 'background'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuSummaryDialogFragment target = this.target;
    // `target` is cleared on the first call, so a second `unbind` fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.title = null;
    target.ok = null;
    target.divider = null;
    target.divider2 = null;
    target.background = null;

    // Detaching the listener drops the anonymous class that captures the fragment.
    okView.setOnClickListener(null);
    okView = null;
  }
}
