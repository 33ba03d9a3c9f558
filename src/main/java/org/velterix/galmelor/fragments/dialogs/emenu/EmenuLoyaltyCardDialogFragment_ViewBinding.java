/*
 * Binds the loyalty card dialog's progress bar, background and dividers after the base
 * BistroErrorDialog bindings, and unbind clears them before the base unbind.
 */
package org.velterix.galmelor.fragments.dialogs.emenu;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog_ViewBinding;

public class EmenuLoyaltyCardDialogFragment_ViewBinding extends BistroErrorDialog_ViewBinding
{
  public EmenuLoyaltyCardDialogFragment target;

  @UiThread
  public EmenuLoyaltyCardDialogFragment_ViewBinding(EmenuLoyaltyCardDialogFragment target,
      View source)
  {
    super(target, source);

    this.target = target;

    // Every lookup here is optional, so a layout without one of these ids leaves the field null
    // instead of throwing. The typed form still checks the class.
    target.bar = Utils.findOptionalViewAsType(source, R.id.progress, "field 'bar'", ProgressBar.class);
    target.layout = Utils.findOptionalViewAsType(source, R.id.background, "field 'layout'", RelativeLayout.class);
    target.divider = source.findViewById(R.id.divider);
    target.divider2 = source.findViewById(R.id.divider2);
  }

  @Override
  public void unbind()
  {
    EmenuLoyaltyCardDialogFragment target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null)
    {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.bar = null;
    target.layout = null;
    target.divider = null;
    target.divider2 = null;

    super.unbind();
  }
}
