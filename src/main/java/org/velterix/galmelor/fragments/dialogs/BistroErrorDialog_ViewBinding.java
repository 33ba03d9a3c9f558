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

/**
 * Binds the error dialog's labels and its three buttons (cancel, ok, retry) and routes each click
 * to the dialog; the message label is optional. Subclass dialogs' bindings extend this one.
 */
public class BistroErrorDialog_ViewBinding implements Unbinder {
  public BistroErrorDialog target;

  public View cancelButtonView;

  public View okButtonView;

  public View retryButtonView;

  @UiThread
  public BistroErrorDialog_ViewBinding(final BistroErrorDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'buttonCancel' and method 'onCancelClicked'");
    target.buttonCancel = Utils.castView(view, R.id.cancel_button, "field 'buttonCancel'", Button.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'buttonOk' and method 'onOkClicked'");
    target.buttonOk = Utils.castView(view, R.id.ok_button, "field 'buttonOk'", Button.class);
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.retry_button, "field 'buttonRetry' and method 'onRetryClicked'");
    target.buttonRetry = Utils.castView(view, R.id.retry_button, "field 'buttonRetry'", Button.class);
    retryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryClicked();
      }
    });
    target.messageLabel = Utils.findOptionalViewAsType(source, R.id.message_label, "field 'messageLabel'", TextView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BistroErrorDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonCancel = null;
    target.buttonOk = null;
    target.buttonRetry = null;
    target.messageLabel = null;
    target.titleLabel = null;

    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
  }
}
