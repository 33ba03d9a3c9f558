/*
 * Connects a tile holder to its layout and later disconnects it. The constructor fills the
 * holder's text, plus, minus and body fields, sends taps on minus to onRemoveClick and sends taps
 * on body to onAddClick. unbind reverses this once, clearing the fields and detaching both
 * listeners.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class MultipleIngredientsRecyclerAdapter$TileHolder_ViewBinding implements Unbinder {
  public MultipleIngredientsRecyclerAdapter.TileHolder target;

  /**
   * Kept so unbind can remove the click listener after the holder's own minus field has been
   * cleared; bodyView does the same for body.
   */
  public View minusView;

  public View bodyView;

  @UiThread
  public MultipleIngredientsRecyclerAdapter$TileHolder_ViewBinding(final MultipleIngredientsRecyclerAdapter.TileHolder target,
      View source) {
    this.target = target;

    View view;
    target.text = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'text'", TextView.class);
    target.plus = Utils.findRequiredViewAsType(source, R.id.button_plus, "field 'plus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_minus, "field 'minus' and method 'onRemoveClick'");
    target.minus = view;
    minusView = view;
    // Clicks go through ButterKnife's debouncing listener, which ignores a click that arrives
    // while it is still handling the one before.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.body, "field 'body' and method 'onAddClick'");
    target.body = view;
    bodyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MultipleIngredientsRecyclerAdapter.TileHolder target = this.target;
    // A second call to unbind throws here, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.plus = null;
    target.minus = null;
    target.body = null;

    minusView.setOnClickListener(null);
    minusView = null;
    bodyView.setOnClickListener(null);
    bodyView = null;
  }
}
