/*
 * Binds the search fragment's header, filter input, icons, background and dividers to views in its
 * layout, and unbind releases them. The constructor fills the fragment's fields from source, and
 * unbind nulls them again and may run only once.
 */
package org.velterix.galmelor.fragments.emenu;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuSearchFragment_ViewBinding implements Unbinder {
  public EmenuSearchFragment target;

  @UiThread
  public EmenuSearchFragment_ViewBinding(EmenuSearchFragment target, View source) {
    this.target = target;

    // Each lookup fails with the quoted description if the id is missing or has another view type.
    target.filterText = Utils.findRequiredViewAsType(source, R.id.edit_menu_filter, "field 'filterText'", EditText.class);
    target.imageClearFilter = Utils.findRequiredViewAsType(source, R.id.clear_menu_filter, "field 'imageClearFilter'", ImageView.class);
    target.textLocalizationName = Utils.findRequiredViewAsType(source, R.id.localization_name, "field 'textLocalizationName'", TextView.class);
    target.searchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'searchIcon'", ImageView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'background'", ImageView.class);
    // The dividers and headers are stored as plain Views, so no cast applies to them.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider2 = Utils.findRequiredView(source, R.id.divider2, "field 'divider2'");
    target.header = Utils.findRequiredView(source, R.id.emenu_header, "field 'header'");
    target.searchHeader = Utils.findRequiredView(source, R.id.search_header, "field 'searchHeader'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuSearchFragment target = this.target;
    // A second unbind throws because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to views from the layout this binding was
    // built on.
    target.filterText = null;
    target.imageClearFilter = null;
    target.textLocalizationName = null;
    target.searchIcon = null;
    target.background = null;
    target.divider = null;
    target.divider2 = null;
    target.header = null;
    target.searchHeader = null;
  }
}
