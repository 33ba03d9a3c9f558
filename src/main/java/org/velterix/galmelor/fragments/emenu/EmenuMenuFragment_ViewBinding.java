/*
 * Binds EmenuMenuFragment's four annotated view fields to views in its inflated layout, and clears
 * them again. The constructor looks up each view by id and type, and fails when one is missing or
 * of another type. unbind nulls the same fields and can run only once per binding.
 */
package org.velterix.galmelor.fragments.emenu;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuMenuFragment_ViewBinding implements Unbinder {
  public EmenuMenuFragment target;

  @UiThread
  public EmenuMenuFragment_ViewBinding(EmenuMenuFragment target, View source) {
    this.target = target;

    // The quoted description is used only to name the field in the error thrown when the lookup
    // fails.
    target.textLocalizationName = Utils.findRequiredViewAsType(source, R.id.localization_name, "field 'textLocalizationName'", TextView.class);
    target.gridMenus = Utils.findRequiredViewAsType(source, R.id.menu_container, "field 'gridMenus'", GridView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.localization_about, "field 'descriptionTextView'", TextView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'background'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuMenuFragment target = this.target;
    // A second unbind on the same binding throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textLocalizationName = null;
    target.gridMenus = null;
    target.descriptionTextView = null;
    target.background = null;
  }
}
