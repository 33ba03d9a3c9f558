/*
 * Binds `EmenuSizesDialogFragment`'s views. The constructor finds each view in `source` by id and
 * stores it in the fragment's fields. It also wires Next and Cancel to the fragment's `next()` and
 * `close()` through debouncing click listeners. `unbind` nulls those fields, detaches the two
 * click listeners, and may run only once.
 */
package org.velterix.galmelor.fragments.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuSizesDialogFragment_ViewBinding implements Unbinder {
  public EmenuSizesDialogFragment target;

  public View nextView;

  public View cancelView;

  @UiThread
  public EmenuSizesDialogFragment_ViewBinding(final EmenuSizesDialogFragment target, View source) {
    this.target = target;

    View view;
    // `findRequiredViewAsType` fails when the id is missing or the view has another type; the
    // quoted field text names the field in that failure.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
    // The Next view is kept in `nextView` so `unbind` can detach its listener later; Cancel is
    // handled the same way below.
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
    nextView = view;
    // `DebouncingOnClickListener` drops repeated clicks that arrive together, which keeps a double
    // tap from calling `next()` twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'close'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.close();
      }
    });
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider2 = Utils.findRequiredView(source, R.id.divider2, "field 'divider2'");
    target.background = Utils.findRequiredView(source, R.id.layout, "field 'background'");
    target.pizzaSplitLayout = Utils.findRequiredView(source, R.id.split_pizza_row, "field 'pizzaSplitLayout'");
    target.splitName = Utils.findRequiredViewAsType(source, R.id.split_name, "field 'splitName'", TextView.class);
    target.decrease = Utils.findRequiredViewAsType(source, R.id.decrease, "field 'decrease'", ImageView.class);
    target.increase = Utils.findRequiredViewAsType(source, R.id.increase, "field 'increase'", ImageView.class);
    target.splitCountTextView = Utils.findRequiredViewAsType(source, R.id.split_count, "field 'splitCountTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuSizesDialogFragment target = this.target;
    // A second `unbind` call throws because `target` was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.title = null;
    target.next = null;
    target.cancel = null;
    target.divider = null;
    target.divider2 = null;
    target.background = null;
    target.pizzaSplitLayout = null;
    target.splitName = null;
    target.decrease = null;
    target.increase = null;
    target.splitCountTextView = null;

    // Removing the listeners drops the anonymous classes that capture the fragment, so the views
    // no longer refer to it.
    nextView.setOnClickListener(null);
    nextView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
