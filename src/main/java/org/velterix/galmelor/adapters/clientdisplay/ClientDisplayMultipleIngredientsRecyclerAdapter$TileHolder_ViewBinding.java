/*
 * Looks up the name label, plus button, minus view and body of a tile holder in the inflated cell
 * and stores them in the holder's fields. unbind nulls those fields so the holder stops
 * referencing the views, and a second unbind throws IllegalStateException.
 */
package org.velterix.galmelor.adapters.clientdisplay;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ClientDisplayMultipleIngredientsRecyclerAdapter$TileHolder_ViewBinding implements Unbinder {
  public ClientDisplayMultipleIngredientsRecyclerAdapter.TileHolder target;

  @UiThread
  public ClientDisplayMultipleIngredientsRecyclerAdapter$TileHolder_ViewBinding(ClientDisplayMultipleIngredientsRecyclerAdapter.TileHolder target, View source) {
    this.target = target;

    // The name label and plus are cast to TextView because the adapter sets their text. Minus and
    // body stay plain Views because only visibility, background and state are set on them.
    target.text = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'text'", TextView.class);
    target.plus = Utils.findRequiredViewAsType(source, R.id.button_plus, "field 'plus'", TextView.class);
    target.minus = Utils.findRequiredView(source, R.id.button_minus, "field 'minus'");
    target.body = Utils.findRequiredView(source, R.id.body, "field 'body'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ClientDisplayMultipleIngredientsRecyclerAdapter.TileHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.plus = null;
    target.minus = null;
    target.body = null;
  }
}
