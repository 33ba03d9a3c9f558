/*
 * Finds each view of the set dialog in the inflated layout and stores it in the fragment's fields.
 * The close, next and cancel views call close(), next() and back() on the fragment, through
 * listeners that suppress rapid repeated clicks. unbind() clears the fields and detaches those
 * listeners; a second call throws.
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

public class EmenuSetDialogFragment_ViewBinding implements Unbinder {
  public EmenuSetDialogFragment target;

  public View closeButtonView;
  public View nextView;
  public View cancelView;

  @UiThread
  public EmenuSetDialogFragment_ViewBinding(final EmenuSetDialogFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout or the view has the wrong type, so a layout
    // mismatch fails when the dialog is bound rather than later.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close_button, "field 'closeButton' and method 'close'");
    target.closeButton = Utils.castView(view, R.id.close_button, "field 'closeButton'", ImageView.class);
    // The view is kept so unbind can detach its listener.
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'back'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider2 = Utils.findRequiredView(source, R.id.divider2, "field 'divider2'");
    target.background = Utils.findRequiredView(source, R.id.layout, "field 'background'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuSetDialogFragment target = this.target;
    // this.target is nulled below, so calling unbind twice reaches this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.title = null;
    target.closeButton = null;
    target.next = null;
    target.cancel = null;
    target.divider = null;
    target.divider2 = null;
    target.background = null;

    // Detaching the listeners stops the views from keeping the fragment reachable after unbinding.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
