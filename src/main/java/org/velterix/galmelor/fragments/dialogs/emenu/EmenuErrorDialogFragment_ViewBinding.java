/*
 * Connects the dialog's extra views to its fields right after the base bindings from
 * BistroErrorDialog_ViewBinding, and unbind clears them before the base unbind runs. Every lookup
 * here is required, so the layout must contain each id.
 */
package org.velterix.galmelor.fragments.dialogs.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog_ViewBinding;

public class EmenuErrorDialogFragment_ViewBinding extends BistroErrorDialog_ViewBinding
{
  public EmenuErrorDialogFragment target;

  @UiThread
  public EmenuErrorDialogFragment_ViewBinding(EmenuErrorDialogFragment target, View source)
  {
    super(target, source);

    this.target = target;

    // A required lookup throws an IllegalStateException naming the field when the id is missing,
    // and the typed form also checks the view's class.
    target.alertIcon = Utils.findRequiredViewAsType(source, R.id.alert_icon, "field 'alertIcon'", ImageView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.background, "field 'layout'", RelativeLayout.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider2 = Utils.findRequiredView(source, R.id.divider2, "field 'divider2'");
    target.paymentLabel = Utils.findRequiredViewAsType(source, R.id.payment_label, "field 'paymentLabel'", TextView.class);
    target.printLabel = Utils.findRequiredViewAsType(source, R.id.print_label, "field 'printLabel'", TextView.class);
  }

  @Override
  public void unbind()
  {
    EmenuErrorDialogFragment target = this.target;
    // Unbinding a second time throws, because the first call nulls target.
    if (target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.alertIcon = null;
    target.layout = null;
    target.divider = null;
    target.divider2 = null;
    target.paymentLabel = null;
    target.printLabel = null;

    super.unbind();
  }
}
