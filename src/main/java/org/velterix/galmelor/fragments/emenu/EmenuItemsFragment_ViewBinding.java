/*
 * Binds the items fragment's view fields to views found by id in the inflated layout, and clears
 * them again on unbind.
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

public class EmenuItemsFragment_ViewBinding implements Unbinder {
  public EmenuItemsFragment target;

  @UiThread
  public EmenuItemsFragment_ViewBinding(EmenuItemsFragment target, View source) {
    this.target = target;

    // Each required lookup fails with the given field description if the view is missing or of the
    // wrong type; return_container uses a plain lookup and may come back null.
    target.textLocalizationName = Utils.findRequiredViewAsType(source, R.id.localization_name, "field 'textLocalizationName'", TextView.class);
    target.categoriesRecycler = Utils.findRequiredViewAsType(source, R.id.categories_recycler, "field 'categoriesRecycler'", RecyclerView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.return_arrow, "field 'arrow'", ImageView.class);
    target.settingsReturn = Utils.findRequiredViewAsType(source, R.id.settings_return, "field 'settingsReturn'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.returnContainer = source.findViewById(R.id.return_container);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuItemsFragment target = this.target;
    // unbind works only once: a second call finds target already cleared and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the fragment keeps no references to the discarded views.
    target.textLocalizationName = null;
    target.categoriesRecycler = null;
    target.arrow = null;
    target.settingsReturn = null;
    target.description = null;
    target.returnContainer = null;
  }
}
