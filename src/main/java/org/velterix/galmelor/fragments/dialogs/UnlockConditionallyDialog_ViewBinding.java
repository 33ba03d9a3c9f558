/*
 * Binds UnlockConditionallyDialog's five view fields from its inflated view and routes OK clicks
 * to onOkClicked. unbind clears all five fields and that listener, and throws if called again.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class UnlockConditionallyDialog_ViewBinding implements Unbinder {
  public UnlockConditionallyDialog target;

  public View okButtonView;

  @UiThread
  public UnlockConditionallyDialog_ViewBinding(final UnlockConditionallyDialog target,
      View source) {
    this.target = target;

    View view;
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleLabel'", TextView.class);
    target.messageLabel = Utils.findRequiredViewAsType(source, R.id.message_label, "field 'messageLabel'", TextView.class);
    // Only the OK button gets a listener; cancel and retry are bound as plain fields so the dialog
    // can hide them.
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'buttonOk' and method 'onOkClicked'");
    target.buttonOk = Utils.castView(view, R.id.ok_button, "field 'buttonOk'", Button.class);
    okButtonView = view;
    // Debouncing keeps a rapid double tap from calling onOkClicked, and so opening the lock
    // pattern screen, twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClicked();
      }
    });
    target.buttonCancel = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'buttonCancel'", Button.class);
    target.buttonRetry = Utils.findRequiredViewAsType(source, R.id.retry_button, "field 'buttonRetry'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the view fields be nulled after this.target is cleared.
    UnlockConditionallyDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleLabel = null;
    target.messageLabel = null;
    target.buttonOk = null;
    target.buttonCancel = null;
    target.buttonRetry = null;

    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
