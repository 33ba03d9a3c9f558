/*
 * Binds ChangeMenuFragment's view fields to views found by id in the inflated layout and clears
 * them on unbind. The group, preview image and menu spinner use required lookups, which fail when
 * the view is missing. The size spinner uses an optional lookup that leaves the field null when
 * the layout lacks it.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.RadioRowsGroup;

public class ChangeMenuFragment_ViewBinding implements Unbinder {
  public ChangeMenuFragment target;

  @UiThread
  public ChangeMenuFragment_ViewBinding(ChangeMenuFragment target, View source) {
    this.target = target;

    target.changeMenuGroup = Utils.findRequiredViewAsType(source, R.id.group_change_menu, "field 'changeMenuGroup'", RadioRowsGroup.class);
    target.menuPreviewImage = Utils.findRequiredViewAsType(source, R.id.menu_preview_image, "field 'menuPreviewImage'", ImageView.class);
    target.changeMenuSpinner = Utils.findRequiredViewAsType(source, R.id.change_menu, "field 'changeMenuSpinner'", Spinner.class);
    target.menuSizeSpinner = Utils.findOptionalViewAsType(source, R.id.menu_size, "field 'menuSizeSpinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeMenuFragment target = this.target;
    // Each binding can be unbound only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.changeMenuGroup = null;
    target.menuPreviewImage = null;
    target.changeMenuSpinner = null;
    target.menuSizeSpinner = null;
  }
}
