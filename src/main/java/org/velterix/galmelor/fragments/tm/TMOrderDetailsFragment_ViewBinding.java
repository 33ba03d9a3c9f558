/*
 * Binds twelve views of the order details layout into fields of TMOrderDetailsFragment and later
 * releases them. The constructor looks each view up by id inside the given source view and assigns
 * it to the fragment, while unbind sets the same fields back to null. The two lists have to stay
 * in step when a field is added or removed. unbind works once per binding object: it clears
 * target, so a second call throws.
 */
package org.velterix.galmelor.fragments.tm;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMOrderDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment between binding and unbind; a null value marks the binding as already
   * cleared.
   */
  public TMOrderDetailsFragment target;

  @UiThread
  public TMOrderDetailsFragment_ViewBinding(TMOrderDetailsFragment target, View source) {
    this.target = target;

    // Butter Knife's findRequiredViewAsType fails when the id is absent from source or the view is
    // not of the given class, and the quoted field description appears in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.current_order_items, "field 'recyclerView'", RecyclerView.class);
    target.noteInput = Utils.findRequiredViewAsType(source, R.id.current_order_note, "field 'noteInput'", TextView.class);
    target.noteBlock = Utils.findRequiredViewAsType(source, R.id.current_order_note_block, "field 'noteBlock'", RelativeLayout.class);
    target.orderClientInput = Utils.findRequiredViewAsType(source, R.id.current_order_client, "field 'orderClientInput'", TextView.class);
    target.orderClientBlock = Utils.findRequiredViewAsType(source, R.id.current_order_client_block, "field 'orderClientBlock'", RelativeLayout.class);
    // The recipient fields are bound to the current_order_delivery ids, so layout changes to the
    // delivery row affect them.
    target.orderRecipientInput = Utils.findRequiredViewAsType(source, R.id.current_order_delivery, "field 'orderRecipientInput'", TextView.class);
    target.orderRecipientBlock = Utils.findRequiredViewAsType(source, R.id.current_order_delivery_block, "field 'orderRecipientBlock'", RelativeLayout.class);
    target.orderPredictedTimeInput = Utils.findRequiredViewAsType(source, R.id.current_order_predicted_time, "field 'orderPredictedTimeInput'", TextView.class);
    target.orderPredictedTimeBlock = Utils.findRequiredViewAsType(source, R.id.current_order_predicted_time_block, "field 'orderPredictedTimeBlock'", RelativeLayout.class);
    target.collectiveBlock = Utils.findRequiredViewAsType(source, R.id.current_order_collective_block, "field 'collectiveBlock'", RelativeLayout.class);
    target.pagerBlock = Utils.findRequiredViewAsType(source, R.id.current_order_pager_block, "field 'pagerBlock'", RelativeLayout.class);
    target.pagerInput = Utils.findRequiredViewAsType(source, R.id.current_pager_label, "field 'pagerInput'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is taken so the fragment's fields can still be cleared after this.target is set
    // to null below.
    TMOrderDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before touching the fields makes any later unbind call fail at the check
    // above instead of repeating the work.
    this.target = null;

    target.recyclerView = null;
    target.noteInput = null;
    target.noteBlock = null;
    target.orderClientInput = null;
    target.orderClientBlock = null;
    target.orderRecipientInput = null;
    target.orderRecipientBlock = null;
    target.orderPredictedTimeInput = null;
    target.orderPredictedTimeBlock = null;
    target.collectiveBlock = null;
    target.pagerBlock = null;
    target.pagerInput = null;
  }
}
