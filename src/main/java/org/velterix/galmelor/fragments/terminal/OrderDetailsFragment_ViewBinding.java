/*
 * Assigns thirteen view fields of OrderDetailsFragment from an inflated layout and clears them
 * again on unbind; no click handlers are wired here. The note, client, recipient and predicted
 * time each come as a text view plus its enclosing RelativeLayout block. The rest are the items
 * list, the collective and pager blocks, the pager label and the avatar. Each binding may be
 * unbound only once.
 */
package org.velterix.galmelor.fragments.terminal;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class OrderDetailsFragment_ViewBinding implements Unbinder {
  public OrderDetailsFragment target;

  @UiThread
  public OrderDetailsFragment_ViewBinding(OrderDetailsFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.current_order_items, "field 'recyclerView'", RecyclerView.class);
    // Although named as an input, noteInput is bound as a plain TextView.
    target.noteInput = Utils.findRequiredViewAsType(source, R.id.current_order_note, "field 'noteInput'", TextView.class);
    target.noteBlock = Utils.findRequiredViewAsType(source, R.id.current_order_note_block, "field 'noteBlock'", RelativeLayout.class);
    target.orderClientInput = Utils.findRequiredViewAsType(source, R.id.current_order_client, "field 'orderClientInput'", TextView.class);
    target.orderClientBlock = Utils.findRequiredViewAsType(source, R.id.current_order_client_block, "field 'orderClientBlock'", RelativeLayout.class);
    // orderRecipientInput and its block map to the delivery ids, not to ids named after a
    // recipient.
    target.orderRecipientInput = Utils.findRequiredViewAsType(source, R.id.current_order_delivery, "field 'orderRecipientInput'", TextView.class);
    target.orderRecipientBlock = Utils.findRequiredViewAsType(source, R.id.current_order_delivery_block, "field 'orderRecipientBlock'", RelativeLayout.class);
    target.orderPredictedTimeInput = Utils.findRequiredViewAsType(source, R.id.current_order_predicted_time, "field 'orderPredictedTimeInput'", TextView.class);
    target.orderPredictedTimeBlock = Utils.findRequiredViewAsType(source, R.id.current_order_predicted_time_block, "field 'orderPredictedTimeBlock'", RelativeLayout.class);
    target.collectiveBlock = Utils.findRequiredViewAsType(source, R.id.current_order_collective_block, "field 'collectiveBlock'", RelativeLayout.class);
    target.pagerBlock = Utils.findRequiredViewAsType(source, R.id.current_order_pager_block, "field 'pagerBlock'", RelativeLayout.class);
    // pagerInput is the view with id current_pager_label, which lacks the current_order prefix
    // that its block id has.
    target.pagerInput = Utils.findRequiredViewAsType(source, R.id.current_pager_label, "field 'pagerInput'", TextView.class);
    // avatar is taken from the avatar_location id.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar_location, "field 'avatar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a later unbind throw above.
    this.target = null;

    // Nulling each field lets the detached views be collected while the fragment object lives on.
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
    target.avatar = null;
  }
}
