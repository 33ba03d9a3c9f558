package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class SetItemPriceDialogFragment_ViewBinding implements Unbinder {
  public SetItemPriceDialogFragment target;

  public View setPrice5View;
  public View setPrice10View;
  public View setPrice50View;
  public View setPrice100View;
  public View setPrice200View;
  public View buttonSetItemPriceView;

  @UiThread
  public SetItemPriceDialogFragment_ViewBinding(final SetItemPriceDialogFragment target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_item_price, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.set_price_5, "method 'clickPercentage'");
    setPrice5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickPercentage(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_price_10, "method 'clickPercentage'");
    setPrice10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickPercentage(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_price_50, "method 'clickPercentage'");
    setPrice50View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickPercentage(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_price_100, "method 'clickPercentage'");
    setPrice100View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickPercentage(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.set_price_200, "method 'clickPercentage'");
    setPrice200View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickPercentage(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_set_item_price, "method 'onSetItemPriceClicked'");
    buttonSetItemPriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSetItemPriceClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetItemPriceDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;

    setPrice5View.setOnClickListener(null);
    setPrice5View = null;
    setPrice10View.setOnClickListener(null);
    setPrice10View = null;
    setPrice50View.setOnClickListener(null);
    setPrice50View = null;
    setPrice100View.setOnClickListener(null);
    setPrice100View = null;
    setPrice200View.setOnClickListener(null);
    setPrice200View = null;
    buttonSetItemPriceView.setOnClickListener(null);
    buttonSetItemPriceView = null;
  }
}

