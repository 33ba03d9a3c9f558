/*
 * Connects a CategoriesHolder to the views inside its row. The constructor finds four required
 * views by id in the source view and stores them in the holder's fields, and unbind clears them
 * again. The target reference is the state both methods share.
 */
package org.velterix.galmelor.adapters.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.ShadowLayout;

public class CategoriesAdapter$CategoriesHolder_ViewBinding implements Unbinder {
  public CategoriesAdapter.CategoriesHolder target;

  @UiThread
  public CategoriesAdapter$CategoriesHolder_ViewBinding(CategoriesAdapter.CategoriesHolder target,
      View source) {
    this.target = target;

    // The quoted text names the field in the error ButterKnife raises when the id is missing or
    // the view has another type, so a layout without any of these four views fails here.
    target.imageCategory = Utils.findRequiredViewAsType(source, R.id.category_image, "field 'imageCategory'", ImageView.class);
    target.textCategoryName = Utils.findRequiredViewAsType(source, R.id.category_name, "field 'textCategoryName'", TextView.class);
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'menuLayout'", RelativeLayout.class);
    target.shadowLayout = Utils.findRequiredViewAsType(source, R.id.shadow_layout, "field 'shadowLayout'", ShadowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoriesAdapter.CategoriesHolder target = this.target;
    // The first unbind sets target to null, so a second call always ends at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageCategory = null;
    target.textCategoryName = null;
    target.menuLayout = null;
    target.shadowLayout = null;
  }
}
