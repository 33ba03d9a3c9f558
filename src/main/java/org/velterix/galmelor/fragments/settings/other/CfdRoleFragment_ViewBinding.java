/*
 * ButterKnife binding that fills the fragment's channel spinner and three checkboxes from the
 * inflated view. Each lookup is required and throws an exception naming the field if the id is
 * missing or has another type. No click handler is wired here. unbind nulls the four fields and
 * throws if bindings were already cleared.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CfdRoleFragment_ViewBinding implements Unbinder {
  public CfdRoleFragment target;

  @UiThread
  public CfdRoleFragment_ViewBinding(CfdRoleFragment target, View source) {
    this.target = target;

    target.channel = Utils.findRequiredViewAsType(source, R.id.channel, "field 'channel'", Spinner.class);
    target.imageShowCheckbox = Utils.findRequiredViewAsType(source, R.id.image_show_checkbox, "field 'imageShowCheckbox'", CheckBox.class);
    target.defaultTextCheckbox = Utils.findRequiredViewAsType(source, R.id.default_text_checkbox, "field 'defaultTextCheckbox'", CheckBox.class);
    target.tipCheckbox = Utils.findRequiredViewAsType(source, R.id.tip_checkbox, "field 'tipCheckbox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the fields be cleared after this.target is nulled. A repeated unbind finds
    // null and throws.
    CfdRoleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.channel = null;
    target.imageShowCheckbox = null;
    target.defaultTextCheckbox = null;
    target.tipCheckbox = null;
  }
}
