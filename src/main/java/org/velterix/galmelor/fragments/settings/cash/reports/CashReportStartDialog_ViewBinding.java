/*
 * Binds the four dialog views into CashReportStartDialog's fields and clears them again on unbind.
 * The constructor looks each view up by id and type, and findRequiredViewAsType throws if a view
 * is missing or has the wrong type.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CashReportStartDialog_ViewBinding implements Unbinder {
  public CashReportStartDialog target;

  @UiThread
  public CashReportStartDialog_ViewBinding(CashReportStartDialog target, View source) {
    this.target = target;

    target.buttonOk = Utils.findRequiredViewAsType(source, R.id.ok_button, "field 'buttonOk'", Button.class);
    target.buttonCancel = Utils.findRequiredViewAsType(source, R.id.cancel_button, "field 'buttonCancel'", Button.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleLabel'", TextView.class);
    target.messageLabel = Utils.findRequiredViewAsType(source, R.id.message_label, "field 'messageLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CashReportStartDialog target = this.target;
    // A second unbind throws, because the target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonOk = null;
    target.buttonCancel = null;
    target.titleLabel = null;
    target.messageLabel = null;
  }
}
