/*
 * Binds BlikCodeDialogFragment's view fields and click methods to its layout. The constructor
 * looks up the required views and assigns them into the fragment's fields. It then attaches
 * debouncing click listeners that call CFDButton, okButton and cancelButton. unbind undoes all of
 * this exactly once.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class BlikCodeDialogFragment_ViewBinding implements Unbinder {
  public BlikCodeDialogFragment target;

  public View cfdButtonView;
  public View okButtonView;
  public View cancelButtonView;

  @UiThread
  public BlikCodeDialogFragment_ViewBinding(final BlikCodeDialogFragment target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.value, "field 'editText'", EditText.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_cfd, "field 'cfdButton' and method 'CFDButton'");
    target.cfdButton = Utils.castView(view, R.id.button_cfd, "field 'cfdButton'", Button.class);
    cfdButtonView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not call the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.CFDButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_ok, "method 'okButton'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'cancelButton'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BlikCodeDialogFragment target = this.target;
    // target is cleared first, so a second unbind call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.price = null;
    target.cfdButton = null;

    // The listeners are removed so that the views no longer hold the fragment after unbinding.
    cfdButtonView.setOnClickListener(null);
    cfdButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
