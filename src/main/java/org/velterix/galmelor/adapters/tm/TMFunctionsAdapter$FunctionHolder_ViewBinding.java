/*
 * Wires a FunctionHolder's six view fields to child views of its row and later clears them. The
 * constructor finds each id under source through ButterKnife's required lookups, which throw if a
 * view is missing or has another type. So a layout change that drops or retypes one of these ids
 * fails when the holder is created. unbind nulls the same fields and forgets the holder; this
 * class must stay in step with FunctionHolder's @BindView fields.
 */
package org.velterix.galmelor.adapters.tm;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.TimeTicker;

public class TMFunctionsAdapter$FunctionHolder_ViewBinding implements Unbinder {
  public TMFunctionsAdapter.FunctionHolder target;

  @UiThread
  public TMFunctionsAdapter$FunctionHolder_ViewBinding(TMFunctionsAdapter.FunctionHolder target,
      View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.checked = Utils.findRequiredViewAsType(source, R.id.checked, "field 'checked'", ImageView.class);
    target.timeTicker = Utils.findRequiredViewAsType(source, R.id.time_ticker, "field 'timeTicker'", TimeTicker.class);
    target.layout = Utils.findRequiredView(source, R.id.item_parent, "field 'layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TMFunctionsAdapter.FunctionHolder target = this.target;
    // A second unbind finds target already nulled by the first call and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
    target.description = null;
    target.checked = null;
    target.timeTicker = null;
    target.layout = null;
  }
}
