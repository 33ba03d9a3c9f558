/*
 * Connects the title, ok, cancel and layout views of EmenuRemoveCartDialogFragment to its fields
 * when ButterKnife.bind runs. It wires the ok and cancel buttons to the fragment's ok() and
 * cancel(); unbind clears the fields and listeners again.
 */
package org.velterix.galmelor.fragments.dialogs.emenu;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuRemoveCartDialogFragment_ViewBinding implements Unbinder {
  public EmenuRemoveCartDialogFragment target;

  public View cancelView;

  public View okView;

  @UiThread
  public EmenuRemoveCartDialogFragment_ViewBinding(final EmenuRemoveCartDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
    // The countdown's callOnClick on ok arrives through this listener, so automatic and manual
    // confirmation both end in ok().
    view = Utils.findRequiredView(source, R.id.ok, "field 'ok' and method 'ok'");
    target.ok = Utils.castView(view, R.id.ok, "field 'ok'", TextView.class);
    okView = view;
    // Debouncing drops a second tap that arrives before the first is handled, so only one
    // broadcast is sent per burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok();
      }
    });
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.linear, "field 'mainLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'cancel'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuRemoveCartDialogFragment target = this.target;
    // Unbinding twice throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.ok = null;
    target.mainLayout = null;
    target.cancel = null;

    // Detaching the listeners means a late click cannot reach the fragment after unbinding.
    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
