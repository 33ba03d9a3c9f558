/*
 * Connects six views of the categories fragment (label, grid, arrow, return text, background image
 * and header) to its fields by id. No click handlers are set. unbind() sets the six fields back to
 * null and throws IllegalStateException if it is called a second time.
 */
package org.velterix.galmelor.fragments.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuCategoriesFragment_ViewBinding implements Unbinder {
  public EmenuCategoriesFragment target;

  @UiThread
  public EmenuCategoriesFragment_ViewBinding(EmenuCategoriesFragment target, View source) {
    this.target = target;

    target.textLocalizationName = Utils.findRequiredViewAsType(source, R.id.localization_name, "field 'textLocalizationName'", TextView.class);
    // The grid is bound to R.id.categories_or_items, and any view with that id must be a
    // RecyclerView or the lookup fails.
    target.recyclerCategories = Utils.findRequiredViewAsType(source, R.id.categories_or_items, "field 'recyclerCategories'", RecyclerView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.return_arrow, "field 'arrow'", ImageView.class);
    target.settingsReturn = Utils.findRequiredViewAsType(source, R.id.settings_return, "field 'settingsReturn'", TextView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'background'", ImageView.class);
    // The header is bound as a plain View with no cast, so any view type with this id is accepted.
    target.header = Utils.findRequiredView(source, R.id.emenu_header, "field 'header'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuCategoriesFragment target = this.target;
    // Clearing this.target before the fields makes each later unbind() call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textLocalizationName = null;
    target.recyclerCategories = null;
    target.arrow = null;
    target.settingsReturn = null;
    target.background = null;
    target.header = null;
  }
}
