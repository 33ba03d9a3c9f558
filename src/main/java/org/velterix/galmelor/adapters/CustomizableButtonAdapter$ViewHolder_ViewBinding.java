/*
 * Looks up the name label, checkbox and icon of a CustomizableButtonAdapter row by id and stores
 * them in the holder's fields. Binding fails if a view is missing or has another type, and unbind
 * later nulls those fields.
 */
package org.velterix.galmelor.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CustomizableButtonAdapter$ViewHolder_ViewBinding implements Unbinder {

  public CustomizableButtonAdapter.ViewHolder target;


  @UiThread
  public CustomizableButtonAdapter$ViewHolder_ViewBinding(CustomizableButtonAdapter.ViewHolder target, View source) {
    this.target = target;


    target.tvName = Utils.findRequiredViewAsType(source, R.id.name, "field 'tvName'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.added_checkbox, "field 'checkbox'", CheckBox.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);

  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizableButtonAdapter.ViewHolder target = this.target;
    // Target is nulled on the first unbind, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;



    target.tvName = null;
    target.checkbox = null;
    target.icon = null;

  }

}
