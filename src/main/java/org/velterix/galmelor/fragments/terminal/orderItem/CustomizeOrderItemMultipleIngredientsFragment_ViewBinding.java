package org.velterix.galmelor.fragments.terminal.orderItem;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CustomizeOrderItemMultipleIngredientsFragment_ViewBinding implements Unbinder {
  public CustomizeOrderItemMultipleIngredientsFragment target;

  @UiThread
  public CustomizeOrderItemMultipleIngredientsFragment_ViewBinding(CustomizeOrderItemMultipleIngredientsFragment target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomizeOrderItemMultipleIngredientsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}

