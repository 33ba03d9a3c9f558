/*
 * A click listener that is also handed the BistroDialogFragment it serves through setContext.
 */
package org.velterix.galmelor.interfaces;

import android.view.View;

import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;

public interface BistroDialogListener extends View.OnClickListener
{
  void setContext(BistroDialogFragment dialog);
}
