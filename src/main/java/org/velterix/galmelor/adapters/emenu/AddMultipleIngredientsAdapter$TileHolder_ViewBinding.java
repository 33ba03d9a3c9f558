/*
 * Looks up a tile holder's label, counter, minus, body and icon views in the inflated item view
 * and stores them in the holder's fields. It also attaches debounced click listeners that call
 * onRemoveClick and onAddClick on the holder. unbind reverses this: it nulls each holder field,
 * detaches both listeners and drops the kept view references, so it can run only once per binding.
 * Subclasses extend unbind and, as CallSuper requires, must call it.
 */
package org.velterix.galmelor.adapters.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AddMultipleIngredientsAdapter$TileHolder_ViewBinding implements Unbinder {
  public AddMultipleIngredientsAdapter.TileHolder tileTarget;

  public View minusView;

  public View bodyView;

  @UiThread
  public AddMultipleIngredientsAdapter$TileHolder_ViewBinding(final AddMultipleIngredientsAdapter.TileHolder target,
      View source) {
    this.tileTarget = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'text'", TextView.class);
    target.plus = Utils.findRequiredViewAsType(source, R.id.button_plus, "field 'plus'", TextView.class);
    // minusView and bodyView are kept only so unbind can remove the listeners attached here.
    View view;
    // findRequiredView throws if the id is missing from the inflated layout, so both tile layouts
    // must contain every id bound here.
    view = Utils.findRequiredView(source, R.id.button_minus, "field 'minus' and method 'onRemoveClick'");
    target.minus = view;
    minusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRemoveClick();
      }
    });

    view = Utils.findRequiredView(source, R.id.body, "field 'body' and method 'onAddClick'");
    target.body = view;
    bodyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAddClick();
      }
    });

    target.minusImageView = Utils.findRequiredViewAsType(source, R.id.minusImageView, "field 'minusImageView'", ImageView.class);
    target.increaseButton = Utils.findRequiredViewAsType(source, R.id.increase, "field 'increaseButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddMultipleIngredientsAdapter.TileHolder target = tileTarget;
    // A null tileTarget means unbind already ran, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    tileTarget = null;

    target.text = null;
    target.plus = null;
    target.minus = null;
    target.body = null;
    target.minusImageView = null;
    target.increaseButton = null;

    // Detaching the listeners stops taps on a recycled view from reaching a holder whose fields
    // are already null.
    minusView.setOnClickListener(null);
    minusView = null;
    bodyView.setOnClickListener(null);
    bodyView = null;
  }
}
