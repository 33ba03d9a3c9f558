/*
 * Binds EmenuPizzaDialogFragment's views and wires its next and cancel buttons to the fragment's
 * next() and close() methods. Both click handlers are DebouncingOnClickListener instances, which
 * ignore clicks that arrive in quick succession after one is accepted, so a double tap does not
 * reach the listener twice. The button views are kept in fields so that unbind can detach their
 * listeners as well as null the fragment's fields.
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

public class EmenuPizzaDialogFragment_ViewBinding implements Unbinder {
  public EmenuPizzaDialogFragment target;

  public View nextView;

  public View cancelView;

  @UiThread
  public EmenuPizzaDialogFragment_ViewBinding(final EmenuPizzaDialogFragment target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
    // The view is found once untyped and then cast for the field, so the same instance gets both
    // the field and the click handler.
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'close'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider2 = Utils.findRequiredView(source, R.id.divider2, "field 'divider2'");
    target.background = Utils.findRequiredView(source, R.id.layout, "field 'background'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuPizzaDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.title = null;
    target.next = null;
    target.cancel = null;
    target.divider = null;
    target.divider2 = null;
    target.background = null;

    // Detaching the click listeners stops a later tap from calling into a fragment whose views
    // have been released.
    nextView.setOnClickListener(null);
    nextView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
