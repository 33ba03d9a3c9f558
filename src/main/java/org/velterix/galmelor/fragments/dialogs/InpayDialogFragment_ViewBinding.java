/*
 * Binds InpayDialogFragment's QR image, price and info text views and its cfd button into the
 * fragment's fields, and attaches debounced click listeners that call CFDButton, okButton and
 * cancelButton. Every view here is looked up as required, so a layout missing any of these ids
 * throws while the binding is being built. unbind reverses the work: it clears the fragment's
 * fields, detaches every listener and drops the stored views, and it may only run once.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class InpayDialogFragment_ViewBinding implements Unbinder {
  public InpayDialogFragment target;

  public View cfdButtonView;

  public View okButtonView;

  public View cancelButtonView;

  @UiThread
  public InpayDialogFragment_ViewBinding(final InpayDialogFragment target, View source) {
    this.target = target;

    View view;
    target.qrCode = Utils.findRequiredViewAsType(source, R.id.qr_code, "field 'qrCode'", ImageView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
    // The cfd button serves as both a field and a click target, so it is found once, cast for the
    // field and kept for unbinding.
    view = Utils.findRequiredView(source, R.id.button_cfd, "field 'cfdButton' and method 'CFDButton'");
    target.cfdButton = Utils.castView(view, R.id.button_cfd, "field 'cfdButton'", Button.class);
    cfdButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.CFDButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_ok, "method 'okButton'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.okButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'cancelButton'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InpayDialogFragment target = this.target;
    // A second unbind throws, because the first one has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrCode = null;
    target.price = null;
    target.info = null;
    target.cfdButton = null;

    // Detaching the listeners stops the views from holding the fragment through the anonymous
    // click handlers.
    cfdButtonView.setOnClickListener(null);
    cfdButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
