/*
 * Connects a CategoriesInItemHolder to its row by finding the required TextView with id name and
 * storing it in textCategoryName. unbind clears that field and drops the target, and a second
 * unbind throws because target is then null.
 */
package org.velterix.galmelor.adapters.emenu;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CategoriesInItemsAdapter$CategoriesInItemHolder_ViewBinding implements Unbinder {
  public CategoriesInItemsAdapter.CategoriesInItemHolder target;

  @UiThread
  public CategoriesInItemsAdapter$CategoriesInItemHolder_ViewBinding(
      CategoriesInItemsAdapter.CategoriesInItemHolder target, View source) {
    this.target = target;

    target.textCategoryName = Utils.findRequiredViewAsType(source, R.id.name, "field 'textCategoryName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoriesInItemsAdapter.CategoriesInItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textCategoryName = null;
  }
}
